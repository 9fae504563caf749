/*
 * Shows a dialog the user cannot dismiss, with an animated progress bar and a caller-supplied
 * description inflated from the loading_dialog layout.
 */
package miralin.com.miralin.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import miralin.com.miralin.R;

public class Loading_Dialog extends AlertDialog {

    Context context;
    /**
     * Holds the animation loaded from anim_loading_spinner and started on the progress bar.
     */
    private Animation animLoadingSpinner;

    public Loading_Dialog(Context context, String description) {
        super(context);
        this.context = context;

        // Back presses and outside touches do nothing, so whoever shows this dialog must call
        // dismiss when the work ends.
        setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);

        ProgressBar mLoadingSpin = (ProgressBar) v.findViewById(R.id.progress_bar);
        TextView mTextDescription = (TextView)v.findViewById(R.id.loading_text);

        // load and set animation to a loading spinner
        animLoadingSpinner = AnimationUtils.loadAnimation(getContext(), R.anim.anim_loading_spinner);
        mLoadingSpin.startAnimation(animLoadingSpinner);
        mTextDescription.setText(description);

        setView(v);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

}
