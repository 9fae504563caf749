/*
 * Asks the user to confirm, with yes and cancel or back buttons. One constructor also closes a
 * second dialog on yes. The other runs a caller-supplied yes listener or, without one, shows a
 * notice that the comments were not sent.
 */
package miralin.com.miralin.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import miralin.com.miralin.R;

public class Confirmation_Dialog extends AlertDialog {

    /**
     * dialogToConfirm may be null; then yes only closes this dialog.
     */
    public Confirmation_Dialog(Context context, String message, final AlertDialog dialogToConfirm) {
        super(context);
        setMessage(message);
        setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.YES)
        , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("OnClick", "YES");
                        dismiss();
                        // Closing the confirmed dialog as well lets one yes end both, while cancel
                        // leaves it open underneath.
                        if(dialogToConfirm != null){dialogToConfirm.dismiss();}
                    }
                });
        setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("OnClick", "CANCEL");
                        dismiss();
                    }
                });
    }

    /**
     * With a null listener, yes reports by toast that the comments were not sent and closes only
     * this dialog.
     */
    public Confirmation_Dialog(final Context context, String message, final AlertDialog dialogToConfirm, DialogInterface.OnClickListener onClickListener) {
        super(context);
        setMessage(message);
        if(onClickListener != null){
            // The caller's listener fully replaces the default action; AlertDialog still closes
            // the dialog after any of its buttons is clicked.
            setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.YES)
                    , onClickListener);
        }else{
            setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.YES)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(context, "comments not sended", Toast.LENGTH_LONG).show();
                            dismiss();
                        }
                    });
        }
        // Back only closes this dialog.
        setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.BACK)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("OnClick", "CANCEL");
                        dismiss();
                    }
                });
    }
}
