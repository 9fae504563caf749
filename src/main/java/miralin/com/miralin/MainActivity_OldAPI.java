/*
 * Runs the main screen for accounts served by the older backend. It reads the user, device list,
 * contacts, vehicles and trip filter from the launching intent, then picks a phone-type device to
 * track. It builds statistics and subscription tasks from the mode and credentials saved in the
 * "com.miralin.MainActivity" preferences. Statistics results go to the home fragment through a
 * listener, and subscription status comes back through statusReceive, which switches paying
 * features, location updates and the auto-start and background-location preferences.
 * getSavedInstance must run before getOverallStats, and the notification channel must exist before
 * pushNotification is called.
 */
package miralin.com.miralin;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.TaskStackBuilder;

import com.google.android.play.core.appupdate.AppUpdateManager;

import java.util.ArrayList;
import java.util.Locale;

import miralin.com.miralin.Dialogs.AskSub_Dialog;
import miralin.com.miralin.Dialogs.Error_Dialog;
import miralin.com.miralin.Dialogs.Loading_Dialog;
import miralin.com.miralin.Dialogs.PhoneOptimisationDialog;
import miralin.com.miralin.Fragments.Home_Fragments.Home_Fragment;
import miralin.com.miralin.NewApi.API.Models.Statistics_Trips;
import miralin.com.miralin.NewApi.Services.LocationService;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Contact_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.GPSOdo_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.MobileStatus_OldApi;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.SubscriptionPackage_OldApi;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.TripFilter_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.User_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Vehicle_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI.StatisticsServiceTask_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI.SubscriptionsServiceTask_OldApi;
import miralin.com.miralin.Tools.Console;
import miralin.com.miralin.Tools.ForceUpdateController;
import miralin.com.miralin.Tools.Location_Manager;

/**
 * Registers itself with the subscription task in onCreate, so every status reply arrives in
 * statusReceive; the other listener callbacks are empty.
 */
public class MainActivity_OldAPI extends MainActivity implements SubscriptionsServiceTask_OldApi.SubscriptionServiceTaskListener {

    private String tag = "MainActivity";

    /**
     * These are filled by getSavedInstance only when the matching intent extra is present, so any
     * of them can stay null; each null is logged rather than treated as an error.
     */
    ArrayList<GPSOdo_OldAPI> gpses = null;
    GPSOdo_OldAPI selectedGps = null;
    ArrayList<Contact_OldAPI> contacts = null;
    Contact_OldAPI currentContact = null;
    ArrayList<Vehicle_OldAPI> vehicles = null;
    TripFilter_OldAPI tripFilter = null;
    private User_OldAPI user;

    /**
     * Intent extra keys that getSavedInstance reads back, so whoever starts this activity must put
     * its data under exactly these strings.
     */
    public static final String USER = "extra user";
    public static final String GPSES = "extra gpses";
    public static final String EXTERNAL_CONTACTS = "extra external contacts";
    public static final String CONTACT = "extra contact";
    public static final String VEHICLES = "extra vehicles";
    public static final String TRIP_FILTER = "extra tripFilter";
    public static final String SELECTED_GPS = "extra selected gps";
    /**
     * Keys into the "com.miralin.MainActivity" preferences; onCreate reads the mode, username and
     * password with them to build both service tasks.
     */
    public static String MODE_KEY = "mode key";
    public static String REMEMBER_ME = "remember me key";
    public static String USERNAME_KEY = "username key";
    public static String PASSWORD_KEY = "password key";

    private static final int VIBRATE_TIME = 500;
    private static final long[] STARWARS_VIBRATE = new long[] {0, 500, 110, 500, 110, 450, 110, 200, 110,
            170, 40, 450, 110, 200, 110, 170, 40, 500};

    private SubscriptionsServiceTask_OldApi subscriptionsServiceTask;


    private Vibrator vibrator;
    private boolean getStatistic = true;
    private Error_Dialog no_android_device_dialog = null;
    /**
     * Starts as true and only changes through setHaveAccessToPayingFeatures, usually driven by
     * statusReceive.
     */
    private boolean haveAccessToPayingFeatures = true;
    private boolean trialPeriod = false;
    /**
     * Keeps the trial dialog to one showing per activity instance, even if several TRIAL_PERIOD
     * statuses arrive.
     */
    private boolean trialDialogAlreadyShown = false;

    private AppUpdateManager appUpdateManager;
    /**
     * Passed to ForceUpdateController and matched again in onActivityResult to recognise the
     * update flow's result.
     */
    private int MY_REQUEST_CODE = 100;

    /**
     * Static so launchPhoneOptimisationCheck, which is static, can store it, and so onResume can
     * re-run its checks when the user comes back from a settings screen.
     */
    private static PhoneOptimisationDialog phoneOptimisationDialog;

    StatisticsServiceTask_OldAPI statisticsServiceTask_oldAPI;

    private static String CHANNEL_ID = "TRIPS_NOTIFICATION_ID";
    private static int CHANNEL_NAME = R.string.trip_notification;

    private CountDownTimer statisticsCallTimer;

    /**
     * Set by createTripNotificationChannel during onCreate; pushNotification reads its id, so
     * notifications can only be posted after onCreate.
     */
    private NotificationChannel tripNotificationChannel;

    /**
     * Sets the inherited usingOldAPI flag at construction, before MainActivity's lifecycle methods
     * run, so shared code can branch on it from the first callback.
     */
    public MainActivity_OldAPI(){
        super();
        usingOldAPI = true;
        if(loading_dialog != null){
            loading_dialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate because building a dialog needs the activity context to be
        // set up.
        loading_dialog = new Loading_Dialog(this, getString(R.string.loading_account_infos));

        // Must run here, before onResume, because getOverallStats needs selectedGps and
        // currentContact. It may also show the blocking no-device dialog.
        getSavedInstance();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);



        SharedPreferences settings = this.getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
        // Empty strings are the defaults, so both tasks are still built when nothing was saved,
        // just with empty credentials.
        String mode = settings.getString(MODE_KEY, "");
        String password = settings.getString(PASSWORD_KEY, "");
        String username = settings.getString(USERNAME_KEY,"");

        subscriptionsServiceTask = new SubscriptionsServiceTask_OldApi(mode,username, password);
        subscriptionsServiceTask.setListener(this);


        // The flag defaults to true, so the optimisation dialog appears on the very first launch
        // and then never again once false is stored.
        Boolean isFirstLaunch = settings.getBoolean("FIRST_LAUNCH", true);
        if (isFirstLaunch){
            MainActivity_OldAPI.launchPhoneOptimisationCheck(this);
            settings.edit().putBoolean("FIRST_LAUNCH", false).apply();
        }


        statisticsServiceTask_oldAPI = new StatisticsServiceTask_OldAPI(mode,username, password);
        statisticsServiceTask_oldAPI.setListener(statisticTaskListener_oldAPI);

        // Creating the channel here, ahead of any pushNotification call, guarantees
        // tripNotificationChannel is non-null when a notification is built.
        createTripNotificationChannel();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any notification posted under id 1 when the screen is created.
        notificationManager.cancel(1);


        checkForBatteryOptimisation();
        checkForBatterySaver();




    }


    /**
     * Returns true when the user still has a battery step to do. On non-Huawei devices that means
     * the app is not exempt from battery optimisation. On Huawei devices it means the
     * "huawei_settings" flag, set by askBatterieOptimisation's button, is still false. Example: a
     * Huawei phone whose flag is unset gives true; a Pixel that is already exempt gives false. On
     * a non-Huawei device with no PowerManager the result is false.
     */
    public boolean checkForBatteryOptimisation(){
        String packageName = getPackageName();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null && !pm.isIgnoringBatteryOptimizations(packageName) && !"huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            return true;
        }

        SharedPreferences sharedPreferences = getSharedPreferences("com.miralin.MainActivity", MODE_PRIVATE);
        //on huawei devices the auto start settings page is used instead of the battery optimisation one
        if("huawei".equalsIgnoreCase(Build.MANUFACTURER) && !sharedPreferences.getBoolean("huawei_settings", false)){
            return true;
        }

        return false;
    }
    /**
     * True while the system battery saver is on.
     */
    public boolean checkForBatterySaver(){
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        return pm.isPowerSaveMode();

    }

    /**
     * The permission flags are inherited fields. From Android 10 (Q) both foreground and
     * background location must be granted; below Q the foreground flag alone decides.
     */
    public boolean checkForAccessPermissions(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            if(!accessToBackgroundLocation || !accessToLocation){
                return false;
            }else
                return true;
        }else{
            if(!accessToLocation){
                return false;
            }else
                return true;

        }
    }
    /**
     * Background location is only requested on Q and later, the same split used by
     * checkForAccessPermissions.
     */
    public void askAllPermissions(){
        checkLocationPermission(this, false);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            checkBackgroundLocationPermission(this, false);
        }
    }
    /**
     * Huawei devices get an explanatory dialog, and the button opens the vendor auto-start screen.
     * The activity name depends on whether the device runs Android P or newer. Other devices get
     * the system request to ignore battery optimisation, sent only when the app is not already
     * exempt.
     */
    public void askBatterieOptimisation(){
        if("huawei".equalsIgnoreCase(Build.MANUFACTURER) ) {

            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle("Huawei");
            builder1.setMessage(R.string.huawei_text);
            builder1.setPositiveButton(R.string.open_setting, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent();
                    SharedPreferences sharedPreferences = getSharedPreferences("com.miralin.MainActivity", MODE_PRIVATE);
                    // Stored before launching the screen, so checkForBatteryOptimisation reports
                    // the step as done even if the user leaves the settings page without changing
                    // anything.
                    sharedPreferences.edit().putBoolean("huawei_settings", true).apply();
                    intent.setComponent(new ComponentName("com.huawei.systemmanager", Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                            "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity" : "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"));
                    startActivity(intent);
                }
            });
            AlertDialog alert11 = builder1.create();
            alert11.show();

        }else{
            Intent intent = new Intent();
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm != null && !pm.isIgnoringBatteryOptimizations(packageName)) {

                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            }
        }
    }
    public void askBatterySaver(){
        // Opens the system battery usage screen, where the user can turn battery saver off;
        // checkForBatterySaver reflects the result.
        Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        startActivity(intent);
    }

    /**
     * check devices state and throw any possible problems onto screen
     */
    public static void launchPhoneOptimisationCheck(MainActivity mainActivity){
        // The cast means the argument must really be a MainActivity_OldAPI instance, otherwise a
        // ClassCastException is thrown.
        phoneOptimisationDialog = new PhoneOptimisationDialog((MainActivity_OldAPI) mainActivity);
        phoneOptimisationDialog.show();
    }

    /**
     * Low importance keeps trip notifications from popping up. Android keeps an existing channel's
     * light and vibration settings, so re-creating it on each launch only refreshes its name and
     * description.
     */
    private void createTripNotificationChannel(){
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String name = getResources().getString(R.string.trip_notification);
        String description = getResources().getString(R.string.trip_notification);
        int importance = NotificationManager.IMPORTANCE_LOW;
        tripNotificationChannel = new NotificationChannel("ODOmobile",name,importance);
        tripNotificationChannel.setDescription(description);
        tripNotificationChannel.enableLights(true);
        tripNotificationChannel.setLightColor(Color.RED);
        tripNotificationChannel.enableVibration(true);
        tripNotificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        notificationManager.createNotificationChannel(tripNotificationChannel);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences sharedPreferences = getSharedPreferences("com.miralin.MainActivity", MODE_PRIVATE);
        // The preference defaults to true, so the location service is stopped only when background
        // localisation was explicitly turned off, for example by
        // setHaveAccessToPayingFeatures(false).
        if(!sharedPreferences.getBoolean(BACKGROUND_LOCALISATION, true)) {
            stopLocationService();
            Console.writeToLogs("onDestroy", "Stop location, background permission is false");
        }
      }

    /**
     *
     * @param title  title of the notification
     * @param text   text of the notification
     * @param tripNumber  trip number (unused)
     * @param isSynch  if this notification is for the synchro or not
     */
    public void pushNotification(String title, String text, final int tripNumber, boolean isSynch){

        // The empty channel id given to the constructor is replaced by setChannelId right after,
        // so the notification lands on the trip channel.
        Notification.Builder builder = new Notification.Builder(this, "")
                .setSmallIcon(R.drawable.icon_trips_white)
                .setContentTitle(title)
                .setChannelId(tripNotificationChannel.getId())
                .setShowWhen(true)
                .setOngoing(false)
                .setContentText(text);



        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(notificationSound);
        // Tapping the notification reopens this activity with the current extras plus the trip
        // state and the trip number. getSavedInstance reads IN_TRIP_STATE back, and onNewIntent
        // swaps the intent when the activity already exists.
        Intent mNotifyIntent = new Intent(this, MainActivity_OldAPI.class); //add extras as needed for opening up from notification
        Bundle extras = getIntent().getExtras();
        if(extras != null)
            mNotifyIntent.putExtras(getIntent().getExtras());
        mNotifyIntent.putExtra("IN_TRIP_STATE", getInTripState());
        mNotifyIntent.putExtra("SHOWN_NOTIFICATION", getUpdateTripNumber());
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(mNotifyIntent);
        PendingIntent resultIntent;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {//flag_immutable
            // Android 12 (S) and later require an explicit mutability flag. FLAG_UPDATE_CURRENT
            // with request code 0 means each new notification rewrites the extras of the earlier
            // pending intent instead of creating a second one.
            resultIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            resultIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        builder.setContentIntent(resultIntent);

        // Trip notifications offer two broadcast actions. They share request code 12345 but still
        // stay distinct pending intents because their actions differ, and Android compares the
        // action when matching intents.
        if(!isSynch) {
            Intent businessIntent = new Intent();
            businessIntent.setAction("BUSINESS_ACTION");
            PendingIntent businessPendingIntent;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                businessPendingIntent = PendingIntent.getBroadcast(this, 12345, businessIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }else {
                businessPendingIntent = PendingIntent.getBroadcast(this, 12345, businessIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            builder.addAction(R.drawable.icon_business_notification,getString(R.string.buisiness),businessPendingIntent);
            builder.setAutoCancel(true);
            Intent personalIntent = new Intent();
            personalIntent.setAction("PERSONAL_ACTION");
            PendingIntent personalPendingIntent;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                personalPendingIntent = PendingIntent.getBroadcast(this, 12345, personalIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }else {
                personalPendingIntent = PendingIntent.getBroadcast(this, 12345, personalIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            builder.addAction(R.drawable.icon_house_notification,getString(R.string.personal),personalPendingIntent);
            builder.setAutoCancel(true);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancelling and re-posting under id 1000 replaces any previous trip or sync
            // notification rather than stacking a second one.
            notificationManager.cancel(1000);
            notificationManager.notify(1000,builder.build() );
        }else{
            Intent synchIntent = new Intent();
            synchIntent.setAction("SYNCH_ACTION");
            PendingIntent synchPendingIntent;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                synchPendingIntent = PendingIntent.getBroadcast(this, 12345, synchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }else {
                synchPendingIntent = PendingIntent.getBroadcast(this, 12345, synchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            builder.addAction(R.drawable.synch_notification_icon,"Synchronisation",synchPendingIntent);
            builder.setAutoCancel(true);
            builder.setOngoing(false);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Uses the same id 1000 without a cancel, so a sync notification updates whatever
            // notification already holds that id.
            notificationManager.notify(1000,builder.build() );

        }
    }





    /**
     * Does nothing unless the task, the current contact and the selected device are all set, which
     * getSavedInstance decides. The stats task is only executed when the one returned by
     * getOverallStats is not already RUNNING. A device with no vehicle id logs the user out,
     * because stats are keyed by vehicle and contact.
     */
    public void getOverallStats(){

        if (statisticsServiceTask_oldAPI != null && currentContact != null && selectedGps != null) {
            if(selectedGps.getIdVehicule() != null) {
                if (statisticsServiceTask_oldAPI.getOverallStats(selectedGps.getIdVehicule(), currentContact.getIdContact()).getStatus() != AsyncTask.Status.RUNNING) {

                    statisticsServiceTask_oldAPI.getOverallStats(selectedGps.getIdVehicule(), currentContact.getIdContact()).execute();
                }
            }else if(getSelectedGps().getIdVehicule() == null){
                logout();
                Toast.makeText(this, "Device not associated to a driver or a vehicle",Toast.LENGTH_LONG).show();

            }
        }

    }
    /**
     * Receives overall stats from the statistics task. A result with zero business and zero
     * personal percentage is logged with the vehicle and contact ids used, to help trace empty
     * stats. The result is then handed to the home fragment, and the loading dialog is hidden.
     */
    private StatisticsServiceTask_OldAPI.StatisticTaskListener_OldAPI statisticTaskListener_oldAPI = new StatisticsServiceTask_OldAPI.StatisticTaskListener_OldAPI() {
        @Override
        public void StatisticsReceive(Statistics_Trips statisticsTrips) {
            if(statisticsTrips.getPercentageBusiness() == 0 && statisticsTrips.getPercentagePersonal() == 0 ){
                Console.writeToLogs("StatisticsReceive", "Statistics stats are at 0");
                Console.writeToLogs("StatisticsReceive", "idVehicle = for stats "+ selectedGps.getIdVehicule());
                Console.writeToLogs("StatisticsReceive", "idContact for stats = " + currentContact.getIdContact());
            }

            if(home_fragment != null){
                home_fragment.setStatisticTrips(statisticsTrips);

            }
            if(loadingDialog != null){
                loading_dialog.hide();
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The later getIntent call in pushNotification therefore copies the newest extras into the
        // next notification.
        setIntent(intent);//keeps the extras of intents coming from notifications available through getIntent()
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Stats are fetched only outside a trip and only when the fragment has none yet, so
        // resuming a screen that already shows stats makes no network call. When no fragment
        // exists, a new Home_Fragment is created and stats are requested for it.
        if(!getInTripState() && home_fragment != null && home_fragment.getStatistics() == null) {
            getOverallStats();
            Console.writeToLogs("OnResumeOldAPI", "Refresh stats");
        }else if (getInTripState()){
            Console.writeToLogs("OnResumeOldAPI","InTripState: "+getInTripState());
        }else if (home_fragment == null){
            Console.writeToLogs("OnResumeOldAPI", "home_fragment == null");
            home_fragment = new Home_Fragment();
            getOverallStats();
        }else if(home_fragment.getStatistics() != null){
            Console.writeToLogs("OnResumeOldAPI", "home_fragment.getStatistics() != null");
        }


        // A placeholder dialog with an empty message is created so getMobileStatus, which needs a
        // non-null dialog that is not showing, can run even when getSavedInstance found a phone
        // device.
        if (no_android_device_dialog == null) {
            no_android_device_dialog = new Error_Dialog(this, "");
        }
        // Re-runs the optimisation checks when the user returns while the dialog is still open, so
        // it can reflect changes made in settings.
        if(phoneOptimisationDialog != null && phoneOptimisationDialog.isShowing())
            phoneOptimisationDialog.askOptimisation(this);



    }
    /**
     * Skips the request while the no-device dialog is showing or missing, so no status call is
     * made for a session that is about to log out. The reply arrives in statusReceive.
     */
    public void getMobileStatus(){
        if (no_android_device_dialog != null && !no_android_device_dialog.isShowing()) {
            subscriptionsServiceTask.getMobileStatus().execute();
        }
    }

    /**
     * Reads each extra only when present, then picks the first device whose model, ignoring case,
     * is "android", "iphone" or "mobile". Once one is chosen the later branches leave it alone.
     * Example: models GPS, Android, iPhone select the Android entry. Every device model must be
     * non-null for this loop. A non-empty list with no phone model shows a dialog that cannot be
     * cancelled, and its only button logs out. An empty or missing list shows nothing and leaves
     * selectedGps null.
     */
    private void getSavedInstance() {
        Intent savedInstance = getIntent();
        if (savedInstance.hasExtra(USER))
            user = savedInstance.getParcelableExtra(USER);
        if (user == null)
            Log.e(tag, "null user");

        if (savedInstance.hasExtra(GPSES))
            gpses = savedInstance.getParcelableArrayListExtra(GPSES);
        if (gpses == null)
            Log.e(tag, "null gpses");

        if(savedInstance.hasExtra("IN_TRIP_STATE")){
            // IN_TRIP_STATE is only present when the activity was opened from a notification
            // posted by pushNotification.
            setInTrip_fragment(savedInstance.getBooleanExtra("IN_TRIP_STATE", false));
        }

        if (savedInstance.hasExtra(EXTERNAL_CONTACTS))
            contacts = savedInstance.getParcelableArrayListExtra(EXTERNAL_CONTACTS);
        if (contacts == null)
            Log.e(tag, "null contacts");


        if (savedInstance.hasExtra(VEHICLES))
            vehicles = savedInstance.getParcelableArrayListExtra(VEHICLES);
        if (vehicles == null)
            Log.e(tag, "null vehicles");


        if (savedInstance.hasExtra(CONTACT))
            currentContact = savedInstance.getParcelableExtra(CONTACT);
        if (currentContact == null)
            Log.e(tag, "null currentContact");


        if (savedInstance.hasExtra(TRIP_FILTER))
            tripFilter = savedInstance.getParcelableExtra(TRIP_FILTER);
        if (tripFilter == null)
            Log.e(tag, "null tripFilter");

        if (gpses != null && gpses.size() >= 1) {
            for (GPSOdo_OldAPI g : gpses) {
                if ((g.getModel().toLowerCase().equals("android") || g.getModel().toLowerCase().equals("iphone") || g.getModel().toLowerCase().equals("mobile")) && selectedGps == null) {
                    selectedGps = g;
                } else if (selectedGps != null) {
                    // don't touch it ...
                } else {
                    selectedGps = null;
                }
            }
            if (selectedGps == null) {
                no_android_device_dialog = new Error_Dialog(this, getString(R.string.no_devices));
                no_android_device_dialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.cast_tracks_chooser_dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("OnClick", "YES");
                        logout();
                        dialog.dismiss();
                    }
                });
                no_android_device_dialog.setCancelable(false);
                no_android_device_dialog.show();

            }
        }
    }


    /**
     * These getters return the activity's own fields, so changes made by callers to the lists are
     * seen here too.
     */
    public ArrayList<GPSOdo_OldAPI> getGpsList() {
        return this.gpses;
    }

    public GPSOdo_OldAPI getSelectedGps() {
        return this.selectedGps;
    }

    public Contact_OldAPI getCurrentContact_oldAPI() {
        return this.currentContact;
    }

    public ArrayList<Vehicle_OldAPI> getVehiclesOldAPI() {
        return this.vehicles;
    }

    public ArrayList<Contact_OldAPI> getContacts_oldApi() {
        return this.contacts;
    }

    public TripFilter_OldAPI getTripFilter_oldAPI() {
        return this.tripFilter;
    }

    public User_OldAPI getUserOldAPI() {
        return this.user;
    }

    public boolean isInTrialPeriod() {
        return trialPeriod;
    }

    /**
     * Normally set through statusReceive, which also sets it back to false for ACCESS and
     * NO_ACCESS replies.
     */
    public void setTrialPeriod(boolean trialPeriod) {
        this.trialPeriod = trialPeriod;
    }

    public boolean isHaveAccessToPayingFeatures() {
        return haveAccessToPayingFeatures;
    }

    public void checkForUpdate() {
        // The result of the update flow comes back in onActivityResult under MY_REQUEST_CODE.
        new ForceUpdateController(this, MY_REQUEST_CODE).checkForUpdate(1);
    }

    /**
     * The dismiss counter is read before super runs. Each cancelled update adds one until the
     * stored count exceeds 3; from then on each cancel starts the update check again and the count
     * stays put. Example: counts 0 to 3 become 1 to 4 on cancel, and the next cancel at 4
     * re-launches the check. A successful update resets the count to 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.miralin.MainActivity", MODE_PRIVATE);
        int dismissALlowUpdateCounter = sharedPreferences.getInt(MainActivity.DISMISS_UPDATE_COUNT,0);
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == MY_REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                if(dismissALlowUpdateCounter > 3){
                    new ForceUpdateController(this, MY_REQUEST_CODE).checkForUpdate(1);
                }else{
                    sharedPreferences.edit().putInt(MainActivity.DISMISS_UPDATE_COUNT, dismissALlowUpdateCounter+1).apply();
                }
                Console.writeToLogs("onActivityResult", "update cancel");
            }else{
                Console.writeToLogs("onActivityResult", "update worked");
                sharedPreferences.edit().putInt(MainActivity.DISMISS_UPDATE_COUNT, 0).apply();
            }
        }
    }

    /**
     * Granting access starts location through the background-permission check when LocationService
     * is not running, turns on location updates, and forces auto-start and background localisation
     * to true if either was off. Removing access asks about a subscription, stops location updates
     * and turns both preferences off. Both preferences default to true, so the first revoke always
     * writes them.
     */
    public void setHaveAccessToPayingFeatures(boolean haveAccessToPayingFeatures) {
        this.haveAccessToPayingFeatures = haveAccessToPayingFeatures;
        SharedPreferences sharedPreferences = getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
        if(home_fragment != null)
            this.home_fragment.haveAccessPaymentFeatures(haveAccessToPayingFeatures);
        if(haveAccessToPayingFeatures){
            if(!isMyServiceRunning(LocationService.class)){
                checkBackgroundLocationPermission(this,true);
                Console.writeToLogs("setHaveAccessToPayingFeatures", "start location access to paying features");
            }
            if (Location_Manager.getInstance() != null && !Location_Manager.getInstance().getStateLocationUpdate()) {
                Location_Manager.getInstance().setStateLocationUpdates(true);
                Console.writeToLogs("setHaveAccessToPayingFeatures", "state location set to true");
            }else if(Location_Manager.getInstance() == null){
                Console.writeToLogs("setHaveAccessToPayingFeatures", "trying to set location update to true but location manager is null");
            }
            if(!sharedPreferences.getBoolean(MainActivity.AUTO_START_KEY, true) || !sharedPreferences.getBoolean(MainActivity.BACKGROUND_LOCALISATION, true)) {
                sharedPreferences.edit().putBoolean(MainActivity.AUTO_START_KEY, true).apply();
                sharedPreferences.edit().putBoolean(MainActivity.BACKGROUND_LOCALISATION, true).apply();
                if (Location_Manager.getInstance() != null)
                    Location_Manager.getInstance().setStateLocationUpdates(true);
                Console.writeToLogs("setHaveAccessToPayingFeatures", "setting auto start, background localisation to true, state location updates and locationService to true");
            }

        }else{
            checkIfSubscriptionDialogNeeded(this);
            if (Location_Manager.getInstance() != null)
                Location_Manager.getInstance().setStateLocationUpdates(false);
            if(sharedPreferences.getBoolean(MainActivity.AUTO_START_KEY, true) || sharedPreferences.getBoolean(MainActivity.BACKGROUND_LOCALISATION, true)) {
                sharedPreferences.edit().putBoolean(MainActivity.AUTO_START_KEY, false).apply();
                sharedPreferences.edit().putBoolean(MainActivity.BACKGROUND_LOCALISATION, false).apply();
                Console.writeToLogs("setHaveAccessToPayingFeatures", "setting auto start & background localisation to false");
            }

        }
    }

    /**
     * Matches by class name against running services. On recent Android versions this list only
     * holds the app's own services, which is enough here because the check targets this app's
     * LocationService.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any error forces no-access first, even when the status text says ACCESS. LOGOUT shows a
     * dialog that cannot be cancelled and whose button logs out, unless a no-device dialog is
     * already on screen. TRIAL_PERIOD grants access and marks the trial. Any other status string
     * changes nothing.
     */
    @Override
    public void statusReceive(MobileStatus_OldApi status, String error) {

        if (status.getStatus().equals("NO_ACCESS") || error != null) {
            setHaveAccessToPayingFeatures(false);
            trialPeriod = false;
        }
        else if (status.getStatus().equals("ACCESS")) {
            setHaveAccessToPayingFeatures(true);
            trialPeriod = false;
        } else if (status.getStatus().equals("LOGOUT")) {
            if(no_android_device_dialog != null && !no_android_device_dialog.isShowing()){
                no_android_device_dialog = new Error_Dialog(this, getString(R.string.no_devices));
                no_android_device_dialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.cast_tracks_chooser_dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("OnClick", "YES");
                        logout();
                        dialog.dismiss();
                    }
                });
                no_android_device_dialog.setCancelable(false);
                no_android_device_dialog.show();
            }else if (no_android_device_dialog == null){
                no_android_device_dialog = new Error_Dialog(this, getString(R.string.no_devices));
                no_android_device_dialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.cast_tracks_chooser_dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("OnClick", "YES");
                        logout();
                        dialog.dismiss();
                    }
                });
                no_android_device_dialog.setCancelable(false);
                no_android_device_dialog.show();

            }
        } else if (status.getStatus().equals("TRIAL_PERIOD")) {
            setHaveAccessToPayingFeatures(true);
            trialPeriod = true;
            String message;
            // getDisplayLanguage names the language in the default locale's own language, so a
            // French device yields exactly "français" and gets the French message; every other
            // language gets English.
            if (Locale.getDefault().getDisplayLanguage().equals("fran\u00e7ais")) {
                message=status.getMessageFr();
            } else {
                message=status.getMessageEn();
            }

            if (!trialDialogAlreadyShown) {

                // Shown only for the first trial status this instance receives; the flag is set
                // afterwards whether or not the dialog was shown.
                AskSub_Dialog subDialog = new AskSub_Dialog(this, this, message);
                subDialog.show();

            }
            trialDialogAlreadyShown = true;
        }

    }

    /**
     * The remaining subscription callbacks are required by the listener interface and do nothing
     * on this screen.
     */
    @Override
    public void subscriptionPackageReceive(ArrayList<SubscriptionPackage_OldApi> subs, String error) {

    }

    @Override
    public void contactSubscriptionReceive(String s, String s1, String s2, String s3) {

    }

    @Override
    public void promoCodeResponseReceive(String s, String s1, int i) {

    }

    @Override
    public void subAssociated(String s) {

    }

    @Override
    public void subscriptionCheckResult() {
    }
}
