/*
 * Builds and runs a settings dialog that reads and writes a SharedPreferences file through keys
 * defined in MainActivity. The constructor inflates the layout and wires listeners that keep
 * checkboxes consistent: only one of the two synch modes can be checked, and auto start works
 * against battery saver. It also reads paid-access state from the activity to hide the promo link
 * or disable options. show() copies the stored values into the widgets each time the dialog opens,
 * and the save button writes them back key by key before dismissing, while canceling or the cancel
 * button opens a confirmation dialog instead. The stop-time spinner and checkDefaultTimeValue
 * share one fixed order of labels, so a stored label maps back to its list position.
 */
package miralin.com.miralin.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import miralin.com.miralin.MainActivity;
import miralin.com.miralin.MainActivity_OldAPI;
import miralin.com.miralin.R;
import miralin.com.miralin.Tools.Console;

/**
 * All widgets are fields because listeners created in the constructor and in show() read and
 * change each other's boxes.
 */
public class Setting_Dialog extends AlertDialog
{
    private View content;
    private CheckBox auto_start_cbx, save_battery_chx, notification_cbx, loc_in_back_chx, auto_synch_no_wifi, auto_synch_wifi, ibeacon_chx, auto_synch_chx;
    private RelativeLayout auto_synch_type_layout, debug_layout;
    private Spinner stop_time_spnr;
    private EditText distance_min_value, bearing_value, accuracy_value;
    SharedPreferences prefs;
    Context context;
    private TextView phoneOptimisation_txtView;
    private ArrayList timeArray;
    private MainActivity activity;
    private boolean debugMode = false;
    /**
     * Guard flags for the background-location and battery-saver warnings. Each change event first
     * spends firstShown..., then onSettingDialogShow..., and only when both are false does a newly
     * checked box take the warning branch. They start true and are reset in the constructor from
     * each box's state at that point.
     */
    private boolean onSettingDialogShowForBatt = true, onSettingDialogShowForLoc = true, firstShownSaveBatt = true, firstShownLocDialogue = true;

    public Setting_Dialog(Context context, final MainActivity activity)
    {
        super(context);

        this.context = context;
        this.activity = activity;
        this.setCancelable(false);

        LayoutInflater inflater = LayoutInflater.from(context);
        content = inflater.inflate(R.layout.settings_dialog_layout, null);
        content.setLayoutParams(new ViewGroup.LayoutParams(100, 100));

        auto_start_cbx = ((CheckBox)content.findViewById(R.id.auto_start_chx));
        notification_cbx = ((CheckBox)content.findViewById(R.id.notifications));
        loc_in_back_chx = ((CheckBox)content.findViewById(R.id.loc_in_back_chx));

        TextView promo_code_txtView = ((TextView)content.findViewById(R.id.promo_code_tev));
        // The promo link stays visible unless the activity grants paying features outside a trial.
        // The casts throw ClassCastException if the activity is not a MainActivity_OldAPI.
        if(((MainActivity_OldAPI)activity).isHaveAccessToPayingFeatures() && !((MainActivity_OldAPI) activity).isInTrialPeriod())
            promo_code_txtView.setVisibility(View.GONE);

        promo_code_txtView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This dialog is dismissed without saving before the promo dialog opens, so edits
                // made here are dropped without the confirmation that canceling shows.
                Setting_Dialog.this.dismiss();
                new PromoCode_Dialog(context, activity, "").show();
            }
        });

        auto_synch_no_wifi = ((CheckBox)content.findViewById(R.id.auto_synch_without_wifi));
        auto_synch_wifi = ((CheckBox)content.findViewById(R.id.auto_synch_with_wifi));

        auto_start_cbx = ((CheckBox)content.findViewById(R.id.auto_start_chx));
        ibeacon_chx = ((CheckBox)content.findViewById(R.id.ibeacon_chx));
        save_battery_chx = ((CheckBox)content.findViewById(R.id.battery_saver_chx));
        distance_min_value = ((EditText)(content.findViewById(R.id.min_distance_value)));
        bearing_value = ((EditText)(content.findViewById(R.id.min_bearing_value)));
        accuracy_value = ((EditText)(content.findViewById(R.id.accurency_value)));
        debug_layout = ((RelativeLayout)(content.findViewById(R.id.debug_rlly)));

        // The two synch modes exclude each other: checking one unchecks the other, while
        // unchecking one leaves both off.
        auto_synch_wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                    auto_synch_no_wifi.setChecked(false);
            }
        });

        auto_synch_no_wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                    auto_synch_wifi.setChecked(false);
            }
        });


        // Background location and auto start can only be toggled with paying access. Disabled
        // boxes still show the checked state that show() loads.
        if(((MainActivity_OldAPI)activity).isHaveAccessToPayingFeatures())
        {
            loc_in_back_chx.setEnabled(true);
            auto_start_cbx.setEnabled(true);
        }
        else
        {
            loc_in_back_chx.setEnabled(false);
            auto_start_cbx.setEnabled(false);
        }

        ((ImageView)content.findViewById(R.id.info_notif)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new dialog is built on each tap. Its positive button has no listener, so it
                // only closes the dialog.
                AlertDialog informationDialog = new AlertDialog.Builder(context).create();
                informationDialog.setTitle("Informations");
                informationDialog.setMessage(context.getResources().getString(R.string.notification_info));
                informationDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
                informationDialog.setIcon(context.getResources().getDrawable(R.drawable.info_notif));
                informationDialog.show();
            }
        });

        this.setView(content);
        this.setTitle(R.string.action_settings);

        prefs = context.getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);

        Button validateBtn = (Button)content.findViewById(R.id.save_btn);
        Button cancelBtn = (Button)content.findViewById(R.id.cancel_btn);

        stop_time_spnr = (Spinner)content.findViewById(R.id.stop_time_spnr);

        auto_synch_chx = ((CheckBox)content.findViewById(R.id.auto_synch));
        auto_synch_type_layout = ((RelativeLayout)content.findViewById(R.id.syncronisation_type));

        // A long press on the synch box flips debugMode and shows or hides the debug layout.
        // Returning true consumes the press, so no click follows it.
        auto_synch_chx.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                debugMode = !debugMode;
                setDebugMode();
                return true;
            }
        });

        // Unchecking clears both mode boxes before hiding their layout, so a hidden mode cannot
        // stay checked.
        auto_synch_chx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                    auto_synch_type_layout.setVisibility(View.VISIBLE);
                else
                {
                    auto_synch_no_wifi.setChecked(false);
                    auto_synch_wifi.setChecked(false);

                    auto_synch_type_layout.setVisibility(View.GONE);
                }

            }
        });

        ArrayList testArray = new ArrayList<View>();

        for(int i = 0; i <= 6; i++)
            testArray.add(new View(context));

        // Order matters, because checkDefaultTimeValue returns indices into this list; for
        // example, "3 minutes" sits at index 4.
        ArrayList timeArray = new ArrayList<String>();
        timeArray.add("5 minutes");
        timeArray.add("4:30 minutes");
        timeArray.add("4 minutes");
        timeArray.add("3:30 minutes");
        timeArray.add("3 minutes");
        timeArray.add("2:30 minutes");
        timeArray.add("2 minutes");
        timeArray.add("1:30 minutes");
        timeArray.add("1 minute");
        ArrayAdapter<String> timeAdapter = new ArrayAdapter<String>(context, R.layout.support_simple_spinner_dropdown_item, timeArray);

        stop_time_spnr.setAdapter(timeAdapter);

        validateBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each setting uses its own edit().apply(). apply updates the in-memory
                // preferences at once, so the getInt reads in the logs below already see the new
                // numbers.
                prefs.edit().putBoolean(MainActivity.AUTO_START_KEY, auto_start_cbx.isChecked()).apply();
                prefs.edit().putBoolean(MainActivity.BATTERY_SAVER_KEY, save_battery_chx.isChecked()).apply();
                prefs.edit().putBoolean(MainActivity.NOTIFICATIONS_KEY, notification_cbx.isChecked()).apply();

                // Both synch flags are written as false whatever the boxes show. show() checks
                // auto_synch only when one of these keys is true.
                prefs.edit().putBoolean(MainActivity.AUTO_SYNCH_WITH_WIFI, false).apply();
                prefs.edit().putBoolean(MainActivity.AUTO_SYNCH_WITHOUT_WIFI, false).apply();
                prefs.edit().putBoolean(MainActivity.BACKGROUND_LOCALISATION, loc_in_back_chx.isChecked()).apply();


                prefs.edit().putBoolean(MainActivity.IBEACON, ibeacon_chx.isChecked()).apply();

                // Activation runs only for a checked box; unchecking stores false but calls
                // nothing here.
                if(ibeacon_chx.isChecked())
                    activity.IBeaconActivate();

                // The label itself is stored, not its position; show() maps it back through
                // checkDefaultTimeValue.
                prefs.edit().putString(MainActivity.STOP_TIME_KEY, (String)stop_time_spnr.getSelectedItem()).apply();
                // A field that does not parse as an int (empty, or too long for one) keeps its
                // saved value.
                putNumber(MainActivity.DISTANCE_MIN_VALUE, distance_min_value);
                putNumber(MainActivity.BEARING_VALUE, bearing_value);
                putNumber(MainActivity.ACCURACY_VALUE, accuracy_value);

                Console.writeToLogs("onClick()", "auto-start is : " + auto_start_cbx.isChecked());
                Console.writeToLogs("onClick()", "batterySaver is : " + save_battery_chx.isChecked());
                Console.writeToLogs("onClick()", "loc in back is : " + loc_in_back_chx.isChecked());
                Console.writeToLogs("onClick()", "notification : " + notification_cbx.isChecked());
                Console.writeToLogs("onClick()", "min distance value : " + prefs.getInt(MainActivity.DISTANCE_MIN_VALUE, 500));
                Console.writeToLogs("onClick()", "min bearing value : " + prefs.getInt(MainActivity.BEARING_VALUE, 20));
                Console.writeToLogs("onClick()", "accuracy value : " + prefs.getInt(MainActivity.ACCURACY_VALUE, 85));
                Console.writeToLogs("onClick()", "auto-stop time is : " + stop_time_spnr.getSelectedItem());
                Console.writeToLogs("onClick()", "IBeacon is : " + ibeacon_chx.isChecked());
                Setting_Dialog.this.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String msg = context.getString(R.string.modifications_lost);

                // Nothing is reset here; the confirmation dialog receives this dialog as its third
                // argument.
                Confirmation_Dialog confirmationDialog = new Confirmation_Dialog(context, msg, Setting_Dialog.this);
                confirmationDialog.show();
            }
        });


        // Checking auto start unchecks battery saver, which also runs that box's listener further
        // below.
        auto_start_cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                    save_battery_chx.setChecked(false);
            }
        });

        // Nothing has set this box yet, so its state comes from the inflated layout. If it is
        // unchecked, both battery flags go false and the very first check of the box already takes
        // the warning branch. If it is checked, two change events pass quietly first.
        if(save_battery_chx.isChecked() == false)
        {
            onSettingDialogShowForBatt = false;
            firstShownSaveBatt = false;
        }
        else
            onSettingDialogShowForBatt = true;

        if(loc_in_back_chx.isChecked() == false)
        {
            onSettingDialogShowForLoc = false;
            firstShownLocDialogue = false;
        }
        else
            onSettingDialogShowForLoc = true;

        loc_in_back_chx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // On the warning path, a newly checked box with both flags spent builds an
                // Error_Dialog with the battery requirement message. Any other event spends
                // firstShownLocDialogue first and then onSettingDialogShowForLoc.
                if(isChecked && !onSettingDialogShowForLoc && !firstShownLocDialogue)
                {
                    String msg = context.getString(R.string.batterie_requirement);
                    Error_Dialog error_dialog = new Error_Dialog(context, msg);
                }
                else
                {
                    if(firstShownLocDialogue)
                        firstShownLocDialogue = false;
                    else if(onSettingDialogShowForLoc)
                        onSettingDialogShowForLoc = false;
                }
            }
        });

        // Battery saver uses the same scheme, and its warning path also unchecks auto start.
        // Example: the box is checked at construction; show() loads false (event 1 spends
        // firstShown); the user checks it (event 2 spends onSettingDialogShow), unchecks it (no
        // effect), then checks it again and gets the warning with auto start cleared.
        save_battery_chx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked && !onSettingDialogShowForBatt && !firstShownSaveBatt)
                {
                    String msg = context.getString(R.string.battery_save_msg);
                    Error_Dialog error_dialog = new Error_Dialog(context, msg);
                    auto_start_cbx.setChecked(false);
                }
                else
                {
                    if(firstShownSaveBatt)
                        firstShownSaveBatt = false;
                    else if(onSettingDialogShowForBatt)
                        onSettingDialogShowForBatt = false;
                }
            }
        });

        // This runs when the dialog is canceled rather than dismissed. setCancelable(false) above
        // already stops the back key and outside touches from canceling it.
        this.setOnCancelListener(onCancelListener);
    }

    DialogInterface.OnCancelListener onCancelListener = new OnCancelListener()
    {
        @Override
        public void onCancel(DialogInterface dialog)
        {
            Log.d("OnCancel", "test cancel");
            Confirmation_Dialog confirmationDialog = new Confirmation_Dialog(context, context.getString(R.string.modifications_lost), Setting_Dialog.this);
            confirmationDialog.show();

            // setDebugMode re-applies the current debugMode without changing it.
            setDebugMode();
        }
    };

    /**
     * Hidden options are forced to fixed stored values before show() reads them back. Auto start
     * and background location are stored as true but their boxes are unchecked, so the loading
     * lines in show() then check them again from those true values.
     */
    private void checkVisibility()
    {

        if(auto_start_cbx.getVisibility() == View.GONE)
        {
            prefs.edit().putBoolean(MainActivity.AUTO_START_KEY, true).apply();
            auto_start_cbx.setChecked(false);
        }

        if(save_battery_chx.getVisibility() == View.GONE)
        {
            prefs.edit().putBoolean(MainActivity.BATTERY_SAVER_KEY, false).apply();
            save_battery_chx.setChecked(false);
        }

        if(notification_cbx.getVisibility() == View.GONE)
        {
            prefs.edit().putBoolean(MainActivity.NOTIFICATIONS_KEY, false).apply();
            notification_cbx.setChecked(false);
        }

        if(loc_in_back_chx.getVisibility() == View.GONE)
        {
            prefs.edit().putBoolean(MainActivity.BACKGROUND_LOCALISATION, true).apply();
            loc_in_back_chx.setChecked(false);
        }

        if(auto_synch_no_wifi.getVisibility() == View.GONE)
        {
            prefs.edit().putBoolean(MainActivity.AUTO_SYNCH_WITHOUT_WIFI, false).apply();
            auto_synch_no_wifi.setChecked(false);
        }

        if(auto_synch_wifi.getVisibility() == View.GONE)
        {
            prefs.edit().putBoolean(MainActivity.AUTO_SYNCH_WITH_WIFI, false).apply();
            auto_synch_wifi.setChecked(false);
        }

        if(ibeacon_chx.getVisibility() == View.GONE)
        {
            prefs.edit().putBoolean(MainActivity.IBEACON, false).apply();
            ibeacon_chx.setChecked(false);
        }
    }

    @Override
    public void show()
    {
        // super.show() comes first. The widgets are then filled from preferences, and every
        // setChecked here fires the constructor's listeners whenever a box's state changes.
        super.show();

        checkVisibility();

        checkDefaultTimeValue(prefs.getString(MainActivity.STOP_TIME_KEY, "3 minutes"));

        // Order counts here. If auto start loads true it unchecks battery saver; the next line
        // then sets battery saver from its own key, which may clear auto start again through the
        // warning path.
        auto_start_cbx.setChecked(prefs.getBoolean(MainActivity.AUTO_START_KEY, true));
        save_battery_chx.setChecked(prefs.getBoolean(MainActivity.BATTERY_SAVER_KEY, false));
        notification_cbx.setChecked(prefs.getBoolean(MainActivity.NOTIFICATIONS_KEY, false));
        loc_in_back_chx.setChecked(prefs.getBoolean(MainActivity.BACKGROUND_LOCALISATION, true));
        ibeacon_chx.setChecked(prefs.getBoolean(MainActivity.IBEACON, false));

        // The default "5 minutes" maps to position 0, and an unknown label also gives 0.
        stop_time_spnr.setSelection(checkDefaultTimeValue(prefs.getString(MainActivity.STOP_TIME_KEY, "5 minutes")));

        // Setting this box fires its listener, which either shows the mode layout or clears both
        // mode boxes and hides it.
        if(prefs.getBoolean(MainActivity.AUTO_SYNCH_WITHOUT_WIFI, false) || prefs.getBoolean(MainActivity.AUTO_SYNCH_WITH_WIFI, false))
            auto_synch_chx.setChecked(true);
        else
            auto_synch_chx.setChecked(false);

        // The defaults 500, 20 and 85 match the ones used when logging after a save.
        distance_min_value.setText(String.valueOf(prefs.getInt(MainActivity.DISTANCE_MIN_VALUE, 500)));
        bearing_value.setText(String.valueOf(prefs.getInt(MainActivity.BEARING_VALUE, 20)));
        accuracy_value.setText(String.valueOf(prefs.getInt(MainActivity.ACCURACY_VALUE, 85)));

        // This replaces the constructor's warning listener, so after the first show() toggling
        // background location runs no check. Notifications likewise gets a listener that does
        // nothing.
        loc_in_back_chx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

            }
        });

        notification_cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

            }
        });
    }

    /**
     * Integer.valueOf accepts an optional sign, so "-5" stores -5, and on NumberFormatException
     * nothing is written.
     */
    private void putNumber(String key, EditText field)
    {
        try
        {
            prefs.edit().putInt(key, Integer.valueOf(field.getText().toString())).apply();
        }
        catch(NumberFormatException e)
        {
            // the saved value stays
        }
    }

    /**
     * Visibility follows debugMode alone, so the layout is GONE whenever debugMode is false, as it
     * is at construction.
     */
    private void setDebugMode()
    {
        if(debugMode)
            debug_layout.setVisibility(View.VISIBLE);
        else
            debug_layout.setVisibility(View.GONE);
    }

    /**
     * This inverts the spinner's list order: a stored label returns its position, so "2:30
     * minutes" gives 5. Labels must match exactly, and any other string falls back to 0, the "5
     * minutes" entry. A null argument throws NullPointerException at the first equals.
     */
    private int checkDefaultTimeValue(String time)
    {
        if(time.equals("5 minutes"))
            return 0;
        else if(time.equals("4:30 minutes"))
            return 1;
        else if(time.equals("4 minutes"))
            return 2;
        else if(time.equals("3:30 minutes"))
            return 3;
        else if(time.equals("3 minutes"))
            return 4;
        else if(time.equals("2:30 minutes"))
            return 5;
        else if(time.equals("2 minutes"))
            return 6;
        else if(time.equals("1:30 minutes"))
            return 7;
        else if(time.equals("1 minute"))
            return 8;
        else
            return 0;
    }
}
