/*
 * Shows a free-trial notice as an AlertDialog with the caller's message and two buttons. The
 * positive button opens the subscription package dialog on the same context and activity, while
 * the negative button only closes this notice.
 */
package miralin.com.miralin.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import miralin.com.miralin.MainActivity;
import miralin.com.miralin.R;

public class AskSub_Dialog extends AlertDialog {
    private MainActivity activity;
    public AskSub_Dialog(final Context context, MainActivity activity, String message) {
        super(context);
        this.activity = activity;
        setTitle(context.getString(R.string.free_trial));
        setMessage(message);
        setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.subscribe)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("OnClick", "YES");
                        // The package dialog gets the subscribe theme and a null last argument;
                        // this notice is not closed here, since AlertDialog buttons close their
                        // own dialog after the listener runs.
                        Subscription_package_dialog subscription_package_dialog = new Subscription_package_dialog(context, R.style.AppTheme_subscribe, activity, null);
                        subscription_package_dialog.show();
                    }
                });
        setButton(AlertDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.cast_tracks_chooser_dialog_ok)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("OnClick", "YES");
                        dismiss();
                    }
                });
    }
}
