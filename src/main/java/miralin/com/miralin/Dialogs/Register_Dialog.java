/*
 * Shows a cancelable dialog built from the register_dialog layout, with one positive button that
 * only closes it; it reads and saves nothing.
 */
package miralin.com.miralin.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import miralin.com.miralin.R;

public class Register_Dialog extends AlertDialog {

    Context context;

    public Register_Dialog(final Context context) {
        super(context);
        this.setCancelable(true);

        this.setView(LayoutInflater.from(context).inflate(R.layout.register_dialog, null));

        // The label reuses the cast_tracks_chooser_dialog_ok string resource.
        this.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.cast_tracks_chooser_dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dismiss();
            }
        });
    }
}
