/*
 * Shows an error message with a warning icon and a single OK button that closes it; the caller
 * still has to call show().
 */
package miralin.com.miralin.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import miralin.com.miralin.R;

public class Error_Dialog extends AlertDialog {
    public Error_Dialog(Context context, String errorMessage) {
        super(context);
        this.setIcon(R.drawable.icon_warning_sign);
        this.setMessage(errorMessage);
        // The button label reuses the cast_tracks_chooser_dialog_ok string resource.
        setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.cast_tracks_chooser_dialog_ok)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("OnClick", "YES");
                        dismiss();
                    }
                });
    }
}
