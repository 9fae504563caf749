/*
 * Guides the user through a four-panel setup wizard inside one AlertDialog: a location-permission
 * panel, a battery-optimisation panel, a battery-saver panel and a closing panel. The constructor
 * inflates the layout and caches every panel, button and icon. It then wires each fix button to a
 * request on the activity, and each next button or the skip text to the following panel. Finally
 * it calls askOptimisation once to mark each row as passing or failing. Panels move only forward,
 * by toggling visibility, and nothing is stored; the activity must be a MainActivity_OldAPI at
 * runtime because every fix handler and askOptimisation cast it.
 */
package miralin.com.miralin.Dialogs;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import miralin.com.miralin.MainActivity;
import miralin.com.miralin.MainActivity_OldAPI;
import miralin.com.miralin.R;
import miralin.com.miralin.Tools.Console;

public class PhoneOptimisationDialog extends AlertDialog {

    /**
     * The four panels, shown one after another; the show methods below swap their visibility.
     */
    private LinearLayout step0, step1, step2, finalStep;
    /**
     * Fields without a suffix belong to the battery-optimisation row (step1), the _2 fields to the
     * battery-saver row (step2) and the _0 fields to the location-permission row (step0), as
     * askOptimisation pairs them.
     */
    private Button  fix_btn, next_btn, fix_btn_2, next_btn_2, next_btn_0, fix_btn_0, finish_btn;
    private ImageView check_imv, close_imv, check_imv_2, close_imv_2, check_imv_0, close_imv_0, finish_imv;
    private TextView skip_text;


    public PhoneOptimisationDialog(final MainActivity activity) {
        super(activity);

        // Inflated with a null parent because setView supplies the dialog's own container for the
        // view.
        View view = this.getLayoutInflater().inflate(R.layout.phone_optimisation_dialog, null);
        this.setView(view);


        this.step0 = (LinearLayout)view.findViewById(R.id.phone_optimsation_step_0);
        this.step1 = (LinearLayout)view.findViewById(R.id.phone_optimsation_step_1);
        this.step2 = (LinearLayout)view.findViewById(R.id.phone_optimsation_step_2);
        this.finalStep = (LinearLayout)view.findViewById(R.id.phone_optimsation_final_step);

        this.fix_btn = (Button)view.findViewById(R.id.fix_btn);
        this.next_btn = (Button)view.findViewById(R.id.next_btn);
        this.check_imv = (ImageView)view.findViewById(R.id.check_imv);
        this.close_imv = (ImageView)view.findViewById(R.id.close_imv);

        this.fix_btn_2 = (Button)view.findViewById(R.id.fix_btn_step_2);
        this.next_btn_2 = (Button)view.findViewById(R.id.next_btn_step_2);
        this.check_imv_2 = (ImageView)view.findViewById(R.id.check_imv_2);
        this.close_imv_2 = (ImageView)view.findViewById(R.id.close_imv_2);

        this.next_btn_0 = (Button)view.findViewById(R.id.next_btn_step_0);
        this.fix_btn_0 = (Button)view.findViewById(R.id.fix_btn_step_0);
        this.check_imv_0 = (ImageView)view.findViewById(R.id.check_imv_0);
        this.close_imv_0 = (ImageView)view.findViewById(R.id.close_imv_0);

        this.finish_btn = (Button)view.findViewById(R.id.finish_btn);
        this.finish_imv = (ImageView)view.findViewById(R.id.finish_imv);
        this.skip_text = (TextView)view.findViewById(R.id.skip_text);

        // Skipping lands on the same panel as next_btn_0, but also writes a log line, so the logs
        // can tell a skipped permission step from a passed one.
        this.skip_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStep1();

                Console.writeToLogs("PhoneOptimisationDialog", "User skip permission step in phone optimisation");
            }
        });

        this.finish_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

            }
        });

        // Fix buttons only start the request on the activity; the dialog does not refresh its rows
        // afterwards, so they keep their state until askOptimisation is called again.
        this.fix_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity_OldAPI)activity).askBatterieOptimisation();
            }
        });

        this.fix_btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity_OldAPI)activity).askBatterySaver();
            }
        });

        this.fix_btn_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity_OldAPI)activity).askAllPermissions();
            }
        });

        this.next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStep2();
            }
        });

        this.next_btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFinalStep();
            }
        });

        this.next_btn_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStep1();
            }
        });

        // Must run after all the lookups above, since it toggles the cached views.
        askOptimisation(((MainActivity_OldAPI)activity));
    }

    private void showStep1()
    {
        this.step0.setVisibility(View.GONE);
        this.step1.setVisibility(View.VISIBLE);
    }

    /**
     * Only step1 is hidden here, so this relies on showStep1 having already hidden step0.
     */
    private void showStep2()
    {
        this.step1.setVisibility(View.GONE);
        this.step2.setVisibility(View.VISIBLE);

    }
    /**
     * Hides all three panels rather than just step2, so the closing panel shows alone whichever
     * panel was visible before.
     */
    private void showFinalStep()
    {
        this.step0.setVisibility(View.GONE);
        this.step1.setVisibility(View.GONE);
        this.step2.setVisibility(View.GONE);
        this.finalStep.setVisibility(View.VISIBLE);
    }

    /**
     * Recomputes all three rows from the activity's current checks, so calling it again redraws
     * them. Each row shows either the fix button with the close icon or the next button with the
     * check icon, never both. As a result, a user cannot leave step1 or step2 while its check
     * fails; only step0 also offers the skip text.
     */
    public void askOptimisation(MainActivity_OldAPI activity)
    {

        // Here true means a problem: for example, true shows fix_btn and close_imv and hides
        // next_btn and check_imv.
        if(activity.checkForBatteryOptimisation())
        {
            if(fix_btn != null && next_btn != null)
            {
                this.fix_btn.setVisibility(View.VISIBLE);
                this.close_imv.setVisibility(View.VISIBLE);
                this.next_btn.setVisibility(View.GONE);
                this.check_imv.setVisibility(View.GONE);
            }
        }
        else
        {
            if(fix_btn != null && next_btn != null)
            {
                this.fix_btn.setVisibility(View.GONE);
                this.close_imv.setVisibility(View.GONE);
                this.next_btn.setVisibility(View.VISIBLE);
                this.check_imv.setVisibility(View.VISIBLE);
            }
        }

        if(activity.checkForBatterySaver())
        {
            if(fix_btn_2 != null && next_btn_2 != null)
            {
                this.fix_btn_2.setVisibility(View.VISIBLE);
                this.close_imv_2.setVisibility(View.VISIBLE);
                this.next_btn_2.setVisibility(View.GONE);
                this.check_imv_2.setVisibility(View.GONE);
            }
        }
        else
        {
            if(fix_btn_2 != null && next_btn_2 != null)
            {
                this.fix_btn_2.setVisibility(View.GONE);
                this.close_imv_2.setVisibility(View.GONE);
                this.next_btn_2.setVisibility(View.VISIBLE);
                this.check_imv_2.setVisibility(View.VISIBLE);
            }
        }

        // The sense is reversed from the two checks above: true means the permissions are granted,
        // so next_btn_0 and check_imv_0 are shown.
        if(activity.checkForLocalisationPermissions())
        {
            if(fix_btn_0 != null && next_btn_0 != null)
            {
                this.fix_btn_0.setVisibility(View.GONE);
                this.close_imv_0.setVisibility(View.GONE);
                this.next_btn_0.setVisibility(View.VISIBLE);
                this.check_imv_0.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if(fix_btn_0 != null && next_btn_0 != null)
            {
                this.fix_btn_0.setVisibility(View.VISIBLE);
                this.close_imv_0.setVisibility(View.VISIBLE);
                this.next_btn_0.setVisibility(View.GONE);
                this.check_imv_0.setVisibility(View.GONE);
            }        }
    }
}
