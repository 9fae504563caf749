/*
 * Shows a titled comment box for a trip, prefilled with the trip's existing comments when present.
 * The send button runs the caller's listener, and nothing here closes the dialog on send, while
 * cancel only dismisses.
 */
package miralin.com.miralin.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Trip_OldAPI;
import miralin.com.miralin.R;

public class Comment_Dialog extends AlertDialog {
    public Comment_Dialog(final Context context, String title, View.OnClickListener onClickListener, Trip_OldAPI trip_oldAPI) {
        super(context);
        View v = getLayoutInflater().inflate(R.layout.comment_layout_dialog, null);
        setView(v);
        TextView title_txt = (TextView) v.findViewById(R.id.comment_title);
        Button send_btn = (Button) v.findViewById(R.id.send_btn);
        Button cancel_btn = (Button) v.findViewById(R.id.cancel_btn);
        EditText comments_edt = (EditText) v.findViewById(R.id.comments_edt);
        send_btn.setOnClickListener(onClickListener);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A null trip or null comments leave the field empty, so the same dialog serves for a new
        // comment.
        if (trip_oldAPI != null) {
            if (trip_oldAPI.getComments() != null) {
                comments_edt.setText(trip_oldAPI.getComments());
            }
        }
        title_txt.setText(title);
    }
}
