/*
 * Builds a cancelable dialog from the same infos_dialog layout as the help dialog and fills its
 * app-version field with this package's versionName, or "not accessible" if the lookup throws. It
 * also reads telephony identifiers and assembles a labelled device string from Build fields.
 */
package miralin.com.miralin.Dialogs;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import miralin.com.miralin.R;

public class Infos_Dialog extends AlertDialog {
    public Infos_Dialog(Context context) {
        super(context);
        setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.infos_dialog, null);
        TextView app_version = (TextView)view.findViewById(R.id.app_version);
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String serialNumber = "";
        String subscribeId = "";

        // Any exception from the permission check or the telephony calls is caught and ignored, so
        // both identifiers keep their initial values.
        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                serialNumber = mTelephonyMgr.getDeviceId();
                subscribeId = mTelephonyMgr.getSubscriberId();

            }
        }catch (Exception e) {
        }

        // Each line pairs a localized label with a Build value and ends with a newline, the last
        // one included.
        String vesion = context.getString(R.string.android_version) + Build.VERSION.RELEASE + "\n" +
                        context.getString(R.string.device_name) + Build.DEVICE + "\n" +
                        context.getString(R.string.model) + Build.MODEL + "\n" +
                        context.getString(R.string.marc) + Build.BRAND + "\n" ;
        String appVersionNumber = "";

            try {
                appVersionNumber = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                appVersionNumber = "not accessible";
            }

        app_version.setText(appVersionNumber);

        setView(view);

        // The dismiss listener is empty, so dismissing runs no extra code.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }
}
