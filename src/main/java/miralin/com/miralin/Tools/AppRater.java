/*
 * Decides at each launch whether to show a rate-the-app dialog. It keeps a launch count, the
 * first-launch time and an opt-out flag in the apprater shared preferences. app_launched counts
 * the launch and, after ten launches and one day since the first recorded launch, shows the
 * dialog. The dialog's buttons then write the user's choice through the same editor.
 */
package miralin.com.miralin.Tools;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import miralin.com.miralin.R;

public class AppRater {
    private final static String APP_TITLE = "ODOmobile";
    private final static String APP_PNAME = "miralin.com.odotracker";

    private final static int DAYS_UNTIL_PROMPT = 1; //Min number of days
    private final static int LAUNCHES_UNTIL_PROMPT = 10; //Min number of launches

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
        // Once the rate or no-thanks button has set this flag, launches are no longer counted.
        if (prefs.getBoolean("dontshowagain", false)) { return ; }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first launch has been stored yet, so the current time starts the waiting
        // period.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // One day is 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int. Once both
            // conditions hold, the dialog opens on each launch until a button changes the stored
            // state.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext, editor);
            }
        }

        // Runs after showRateDialog returns, since showing the dialog does not wait for a click;
        // it stores the new count and date.
        editor.apply();
    }

    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext);

        dialog.setContentView(R.layout.rate_dialog);
        dialog.setTitle(mContext.getResources().getString(R.string.rate) + APP_TITLE);

        Button posBtn = (Button) dialog.findViewById(R.id.rate_btn);
        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        Button remindBtn = (Button) dialog.findViewById(R.id.reming_me_btn);
        remindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Remind-me-later restarts the one-day wait by resetting the first-launch time.
                // The launch count stays at ten or more, so the dialog comes back on the first
                // launch after a day.
                Long date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
                editor.commit();
            }
        });

        Button noBtn = (Button) dialog.findViewById(R.id.no_thanks_btn);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
