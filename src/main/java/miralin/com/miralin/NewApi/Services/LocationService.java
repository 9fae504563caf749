/*
 * Runs as a foreground Android service that receives fused location fixes through a Google API
 * client. Depending on whether the app's activity reports itself in the foreground and on stored
 * preferences, it either hands each fix to the shared Location_Manager or records trips on its
 * own. In the background it detects a trip start from movement away from an anchor fix, stores
 * qualifying fixes as Nmea points in both nmeaList and the local database, and ends the trip when
 * inactivity timers expire. Each localisation profile rewrites one shared LocationRequest and
 * registers it again with the provider. When the service starts, binds or connects, points
 * recorded in the background are read back from the database and passed to Location_Manager.
 */
package miralin.com.miralin.NewApi.Services;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import miralin.com.miralin.MainActivity;
import miralin.com.miralin.MainActivity_OldAPI;
import miralin.com.miralin.NewApi.API.Models.Nmea;
import miralin.com.miralin.NewApi.API.Models.PositionData;
import miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI.LoggerRestfullAPIServiceTask;
import miralin.com.miralin.R;
import miralin.com.miralin.Tools.Console;
import miralin.com.miralin.Tools.DB_Manager;
import miralin.com.miralin.Tools.Location_Manager;

/**
 * The service acts as its own connection callback, failure listener and location listener. The
 * same object is therefore passed to the client builder and to every requestLocationUpdates and
 * removeLocationUpdates call, and removal only affects updates registered with this exact
 * listener.
 */
public class LocationService extends Service implements  GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    //-----------------------------------------------------------------------------------------//
    //---------------------------------------TOOLS---------------------------------------------//
    /*CONST*/
    private static final String TAG = "LocationService";
    private static final String LOGSERVICE = "#######";
    private static final boolean LOCATIONEMPTY = true;
    /*INSTANCE*/
    private static LocationService INSTANCE = new LocationService();
    /**
     * Set from Location_Manager in checkPermissionConfig, or from getCurrentLocation when still
     * null. isForeground and every database write in this class depend on it, so while it is null
     * the service behaves as if in background and writes no points or trips to the database.
     */
    private MainActivity activity;
    /*OTHER*/
    private boolean serviceIsStart;
    /**
     * True while a two-second auto-start confirmation is pending. checkForAutoStartInBackground
     * clears it when a fix falls back within 30 m of the anchor or below 2.22 m/s, which calls off
     * the pending start.
     */
    private boolean startAutoTimer;
    /**
     * Returns whatever INSTANCE holds. onCreate overwrites it with the service the system created,
     * so callers reach the running service only after onCreate has run.
     */
    public static LocationService getInstance(){
        return INSTANCE;
    }
    String noticiationText;
    String notificationTitle;
    private static int FOREGROUND_ID = 1338;

    /**
     * Replaced on each createNotificationChannel call. pushNotification and the startForeground
     * path below API 28 read its ID, so the channel must be created before those builders run.
     */
    private NotificationChannel channel;

    //-----------------------------------------------------------------------------------------//
    //---------------------------------LOCALISATION-------------------------------------------//
    private static final int LOCATION_INTERVAL = 1000;
    private static final float LOCATION_DISTANCE = 10f;
    /**
     * Profile codes 1 to 6 are chosen through setLocalisationConfig. currentLocalisationConfig
     * starts at the int default 0, which matches none of them, so the first fix that reaches a
     * profile check in onLocationChanged always switches profile.
     */
    private static final int IN_TRIP_CONFIG = 1;
    private static final int BATTERY_SAVER_CONFIG = 2;
    private static final int BACKGROUND_CONFIG = 3;
    private static final int IDLE_CONFIG = 4;
    private static final int LOOKING_FOR_MOVEMENT = 5;
    private static final int GET_CURRENT_POSITION = 6;
    /**
     * Last profile applied. onLocationChanged compares against it so that a profile is applied,
     * and the request registered again, only when the wanted profile differs from this one.
     */
    private int currentLocalisationConfig;
    /**
     * Built in onCreate or connectGoogleAPI. Connecting is asynchronous, and location updates are
     * requested from onConnected once the connection completes.
     */
    private GoogleApiClient mGoogleApiClient;
    private Geofence mGeofence;
    PendingIntent mGeofencePendingIntent;
    private GeofencingClient mGeofencingClient;
    private CountDownTimer locationChangeTimer;
    private Location lastLocationCaughtInBackground;

    //-----------------------------------------------------------------------------------------//
    //---------------------------------LOCALISATION AND TRIP-----------------------------------//
    private ArrayList<Location> tempLoc = new ArrayList<>();
    /**
     * Fixes seen while waiting for a background trip to start. The first one also becomes
     * firstLocation, the anchor that later fixes are measured from, and the list is cleared only
     * when a trip actually starts, so the anchor stays put until then.
     */
    private ArrayList<Location> autoStartLocation = new ArrayList<>();
    private float oldBearing = -1; // -1 meaning null.
    /**
     * Most recent fix passed to the background point check, kept even when unusable, so that
     * stopBackgroundTrip can build the end point from it.
     */
    Location currentLocation = null;
    private boolean firstShot = true;
    /**
     * Copy of Location_Manager's trip state, refreshed on foreground and battery-saver fixes; here
     * it only selects between the in-trip and idle profiles.
     */
    private boolean inTrip;
    /**
     * True between startBackgroundTrip and stopBackgroundTrip. This is the service's own trip flag
     * and is independent of inTrip.
     */
    private boolean inTripForBackground;
    /**
     * Raised when a background trip is closed with an end point or when synchBackgroundDatas
     * restarts tracking; the next synchBackgroundDatas asks Location_Manager to refresh its trip
     * count and lowers it.
     */
    private boolean notifyDashboardForTripNumber;
    private boolean notificationConfig = true;
    private boolean lowBatterySet;
    /**
     * Guards the one-time creation of the REST task in checkPermissionConfig.
     */
    private boolean autoSynchconfig = false;
    /**
     * True from the first tick of the two-minute auto-stop timer until it finishes. While set,
     * further stale in-trip fixes do not start another auto-stop countdown.
     */
    private boolean stopTimerIsRunning;
    private boolean tripHaveBeenSync;
    /**
     * Armed by a stale in-trip fix and disarmed whenever a point is stored. The auto-stop timer
     * ends the trip only if it is still armed when its two minutes run out.
     */
    private boolean stopTrip;
    private CountDownTimer stopTripTimer; // every-time a temp point is created, have to reset it to 5min.
    /**
     * Two-minute auto-stop countdown. The old one is cancelled before each replacement, so at most
     * one is active.
     */
    private CountDownTimer endTripTimer;
    private Location firstLocation;
    /**
     * Points read back from the database by getTripsFromDB. They are appended here, then handed to
     * Location_Manager and emptied in synchBackgroundDatas.
     */
    private ArrayList<Nmea> nmeasInDb = new ArrayList<>();

/*REST API */
private LoggerRestfullAPIServiceTask loggerRestfullAPIServiceTask;


    private LocationManager mLocationManager = null;

    /**
     * Points of the background trip in progress, in the order they were stored. stopBackgroundTrip
     * saves them as one trip and then empties the list; the in-trip point check reads its last
     * entry.
     */
    private ArrayList<Nmea> nmeaList = new ArrayList<>();

    /**
     * The single request that every profile rewrites in place; initLocationRequest replaces it
     * with a fresh one.
     */
    private LocationRequest mLocationRequest;
    private boolean isRunning;

    // Create and Destroy Services Functions
    @Override
    public void onCreate() {
        super.onCreate();
        // Publishes the system-created instance for getInstance before anything else runs, so
        // other classes reach this service.
        INSTANCE = this;
        // The client is only built here. Connecting happens in onStartCommand, onBind,
        // initLocationRequest or connectGoogleAPI.
        buildGoogleApiClient();
        stopLocationUpdate();
        //--------------------------------------------------
        //start notification
        try {
            // Promotes the service to foreground at once. A failure is logged and the service
            // carries on without a foreground notification.
            startForeground();
        } catch (Exception ex) {
            Console.writeToLogs(TAG, "Unable to set the notification channel");
        }
        Log.i(LOGSERVICE, "onCreate");
    }


    /**
     * Shared by the foreground notification and pushNotification, so both post on the same
     * minimum-importance channel.
     */
    String CHANNEL_ID = "background channel;"; //ID for a notification channel
    // Create the foreground service

    private void createNotificationChannel() {
        CharSequence name = "ODOmobile background";
        // IMPORTANCE_MIN keeps the channel's notifications silent and collapsed. Creating a
        // channel whose ID already exists does not add a second one, so the repeated calls from
        // startForeground and pushNotification reuse the same channel.
        int importance = NotificationManager.IMPORTANCE_MIN;
        channel = new NotificationChannel(CHANNEL_ID, name, importance);
        channel.setImportance(importance);
        // requireNonNull throws NullPointerException when the system returns no manager; the try
        // around startForeground in onCreate catches it.
        NotificationManager notificationManager = (NotificationManager) Objects.requireNonNull(getSystemService(NOTIFICATION_SERVICE));
        notificationManager.createNotificationChannel(channel);
    }


    /**
     * Chooses the platform builder on API 28 and above and the compat builder below it. Both paths
     * post notification ID 1001, and from API 29 the call also passes the location
     * foreground-service type.
     */
    public void startForeground() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            createNotificationChannel();
            Notification notification = new Notification.Builder(this, CHANNEL_ID)

                    .setContentTitle(this.getString(R.string.taking_position))
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setPriority(Notification.PRIORITY_LOW)
                    .setContentText(this.getString(R.string.updating_position))
                    .build();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                startForeground(1001, notification);
            else startForeground(1001, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);

            Console.writeToLogs("startForeground", "start foreground on a > 27 devices (" + Build.VERSION.SDK_INT + ")");
        } else {
            try {
                createNotificationChannel();
            } catch (Exception ex) {
                Console.writeToLogs(TAG, "Unable to set the notification channel");
            }
            try {
                Notification notification = new NotificationCompat.Builder(this)
                        .setContentTitle("Taking position")
                        .setChannelId(channel.getId())
                        .setPriority(Notification.PRIORITY_LOW)
                        .setVisibility(Notification.VISIBILITY_PRIVATE)
                        .setContentText("We are updating your position to be as more accurate that we can be").build();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                    startForeground(1001, notification);
                else startForeground(1001, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
                Console.writeToLogs("startForeground", "start foreground on a devices (" + Build.VERSION.SDK_INT + ")");
            } catch (Exception ex) {
                Console.writeToLogs(TAG, "Unable to set the notification buider");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                    startForeground(1001, null);
                else startForeground(1001, null, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
                Console.writeToLogs("startForeground", "start foreground on a devices (" + Build.VERSION.SDK_INT + ")");
            }
        }
    }


    DB_Manager db_manager;


    /**
     * Reconciles background recording with Location_Manager. It closes any open background trip
     * and has Location_Manager start tracking anew, refreshes the trip count if a trip ended or
     * began, then reads every stored point, forwards them and empties the buffers.
     * Location_Manager must exist because its context opens the database; every caller checks that
     * first.
     */
    public void synchBackgroundDatas() {
        // db_manager is only assigned here, so stopBackgroundTrip cannot save a trip record until
        // this method has run at least once.
        db_manager = DB_Manager.getInstance(Location_Manager.getInstance().getContext());
        if (this.inTripForBackground) { //trip have not ben terminated.
            // Closing here passes true, so the end point is written with type 43 and the whole
            // trip is stored before tracking restarts.
            stopBackgroundTrip(true);
            Location_Manager.getInstance().startTracking(true, false); // start a new trip.
            notifyDashboardForTripNumber = true;
        }
        if (notifyDashboardForTripNumber) {
            Console.writeToLogs("synchBackgroundDatas", "notifyDashboardForTripNumber = true");
            Location_Manager.getInstance().updateTripsNumber(); // trip have ben terminated or started in background.
            notifyDashboardForTripNumber = false;
        }
        // getTripsFromDB appends to nmeasInDb, so the list is emptied after each forward;
        // otherwise the next call would forward the same rows again.
        getTripsFromDB(db_manager.getAllPoints());
        if (nmeasInDb.size() > 0) {
            Location_Manager.getInstance().synchBackgroundLocation(nmeasInDb);
            nmeasInDb.clear();
        }
        // tempLoc holds the kept fixes that in-trip distance checks compare against. Once it is
        // cleared, the next in-trip fix after the first point is stored without a distance check.
        if (tempLoc != null && tempLoc.size() > 0) {
            tempLoc.clear();
            Console.writeToLogs("synchBackgroundDatas", "TempLoc got Clear");
        } else if (tempLoc == null) {
            Console.writeToLogs("synchBackgroundDatas", "unable to clear tempLoc temploc = null");
        } else if (tempLoc.size() <= 0) {
            Console.writeToLogs("synchBackgroundDatas", "unable to clear tempLoc temploc = empty");
        }
    }


    /**
     * When the app's task is removed, this schedules a one-shot restart of the service one second
     * later, unless the background localisation preference is off. The preference is only read
     * when Location_Manager exists; otherwise restart defaults to on.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        boolean backgroundEnable = true;
        if (Location_Manager.getInstance() != null) {
            SharedPreferences prefs = getBaseContext().getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
            backgroundEnable = prefs.getBoolean(MainActivity.BACKGROUND_LOCALISATION, true);
        }
        if (backgroundEnable) {
            Intent restartService = new Intent(getApplicationContext(), this.getClass());
            restartService.setPackage(getPackageName());
            // getService(deliver the pendingIntent with the flag PendingIntent.FLAG_ONE_SHOT)
            PendingIntent restartServicePI = PendingIntent.getService(
                    getApplicationContext(), 1, restartService,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            //Restart the service once it has been killed
            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            Console.writeToLogs("onTaskRemoved", "Task have been removed, trying to restart it");
            // ELAPSED_REALTIME does not wake the device, so on a sleeping device the restart fires
            // at the next wake-up.
            if (alarmService != null)
                alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);

        }
        super.onTaskRemoved(rootIntent);

    }

    /**
     * Check if service is currently running
     *
     * @return boolean
     */
    private boolean isServiceRunning() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        if (activityManager != null) {
            for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                if (this.getPackageName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs on every startService call. It syncs background data, loads credentials for the REST
     * task and connects the client if needed; location updates then begin in onConnected.
     * START_STICKY asks the system to recreate the service after it is killed, delivering a null
     * intent, which this method never reads.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isServiceRunning()) {
            startForeground();
            Console.writeToLogs("onStartCommand", "startCommand launch the service");
        } else {
            Console.writeToLogs("onStartCommand", "startCommand try to launch the service but it is already running");
        }

        Log.i(LOGSERVICE, "onStartCommand");
        if (Location_Manager.getInstance() != null) {
            synchBackgroundDatas();
            Console.writeToLogs("onStartCommand", "locations in backgrounds have been synch");
            tripHaveBeenSync = true;
            checkPermissionConfig();
            if (!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            }
        }
        return START_STICKY;
    }

    /**
     * Does the same sync and connect as onStartCommand but returns null, so no client can bind to
     * the service.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        if (Location_Manager.getInstance() != null) {
            synchBackgroundDatas();
            Console.writeToLogs("onStartCommand", "locations in backgrounds have been synch");
            tripHaveBeenSync = true;
            checkPermissionConfig();
            if (!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            }
        }
        return null;
    }

    /**
     * Called by the client once connect completes. It syncs background data again and registers
     * for updates only when the static location-access flag on MainActivity is set.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        //-----------------------------------------------------------------------------------------//
        //----------------------------------CHECK CONNECTED-----------------------------------------//
        if (connectionHint != null) {
            Log.i(LOGSERVICE, "onConnected" + connectionHint);
        }

        if (Location_Manager.getInstance() != null) {
            synchBackgroundDatas();
            Console.writeToLogs("onStartCommand", "locations in backgrounds have been synch");
            tripHaveBeenSync = true;
        }
        if (MainActivity.accessToLocation) {
            startLocationUpdate();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(LOGSERVICE, "onConnectionSuspended " + i);
    }

    /**
     * Routes each fix by mode. Branch order matters: the foreground branches require battery saver
     * off, and both battery-saver branches come before the background branch, so background trip
     * recording runs only with the app out of foreground and battery saver off. With battery saver
     * on, the first fix switches to the battery profile and later fixes are only validated by
     * Location_Manager.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (locationChangeTimer != null) {
            locationChangeTimer.cancel();
        }
        Log.i(LOGSERVICE, "lat " + location.getLatitude());
        Log.i(LOGSERVICE, "lng " + location.getLongitude());
        // The fix is stored in Location_Manager, and credentials are read again, only while
        // Location_Manager reports updates as active.
        if (Location_Manager.getInstance() != null && Location_Manager.getInstance().getStateLocationUpdate()) {
            Location_Manager.getInstance().setStateLocationUpdates(true);
            Location_Manager.getInstance().setLastLocation(location);
            checkPermissionConfig();
        }

        SharedPreferences prefs;
        prefs = getBaseContext().getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
        boolean backgroundEnable = prefs.getBoolean(MainActivity.BACKGROUND_LOCALISATION, true);
        // ----------------------------------------------------//
        if (isForeground(this.getPackageName()) && Location_Manager.getInstance() != null && !batterySaverOn(prefs)) {//Listen to how the app locating itself while in foreground
            // Points left from background recording are flushed first, so Location_Manager
            // receives them before it validates the new foreground fix.
            if (nmeasInDb != null && nmeasInDb.size() > 0)
                synchBackgroundDatas();
            Location_Manager.getInstance().checkLocationValidity(location);
            inTrip = Location_Manager.getInstance().getInTripState();
            // Example: Location_Manager reports a trip while the idle profile is active, so the
            // in-trip profile is applied; the next fix in the same trip matches the stored profile
            // and changes nothing.
            if (inTrip && currentLocalisationConfig != IN_TRIP_CONFIG) {
                setLocalisationConfig(IN_TRIP_CONFIG);
            } else if (!inTrip && currentLocalisationConfig != IDLE_CONFIG) {
                setLocalisationConfig(IDLE_CONFIG);
            }
            //---------------------------------------------------------//
        } else if (isForeground(this.getPackageName()) && Location_Manager.getInstance() == null && !batterySaverOn(prefs)) {
            Console.writeToLogs("LocationChange", "Location_Manager.getInstance(): " + (Location_Manager.getInstance() == null));
            //---------------------------------------------------------//
        } else if (batterySaverOn(prefs) && currentLocalisationConfig != BATTERY_SAVER_CONFIG && Location_Manager.getInstance() != null) {
            setLocalisationConfig(BATTERY_SAVER_CONFIG);
            inTrip = Location_Manager.getInstance().getInTripState();
            //---------------------------------------------------------//
        } else if (batterySaverOn(prefs)) {
            if (Location_Manager.getInstance() != null) {
                Location_Manager.getInstance().checkLocationValidity(location);
            }
        } else if (!isForeground(this.getPackageName())) { // App must be run in the Background
            //-----------------------------------------------------------------------------------------//
            //----------------------------------ON LOCATION UPDATE BACKGROUND---------------------------------------//
            if (backgroundEnable) { // if the background localisation option is enabled.
                // Any exception in background handling shows a short toast, is logged, and leads
                // to stopLocationUpdate, which removes updates only when auto-start is off.
                try {
                    if (inTripForBackground && currentLocalisationConfig != IN_TRIP_CONFIG) {
                        setLocalisationConfig(IN_TRIP_CONFIG);
                    } else if (!inTripForBackground && currentLocalisationConfig != IDLE_CONFIG) {
                        setLocalisationConfig(IDLE_CONFIG);
                    }
                    if (tempLoc != null) {
                        checkLocationValidityForBackgroundPoint(location);
                    }
                } catch (Exception ex) {
                    Toast.makeText(this, "crash", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, ex.toString());
                    Console.writeToLogs(TAG, ex.toString());
                    stopLocationUpdate();
                }
            } else { //this is autoStart Localisation
                // With background localisation off, updates continue only while auto-start is on,
                // and the point check is never run, so no background trip is recorded in this
                // mode.
                if (!prefs.getBoolean(MainActivity.AUTO_START_KEY, true))
                    stopLocationUpdate();
            }
        }
    }

    public boolean getInTripBackgroundState() {
        return inTripForBackground;
    }

    /**
     * Reads mode, username and password from preferences and refreshes activity from
     * Location_Manager. Only on its first call does it create the REST task for the push-position
     * endpoint with those values, so later credential changes do not reach that task.
     */
    private void checkPermissionConfig() {
        SharedPreferences prefs;
        prefs = getBaseContext().getSharedPreferences("com.miralin.MainActivity", MODE_PRIVATE);
        String mode = prefs.getString(MainActivity_OldAPI.MODE_KEY, "");
        String password = prefs.getString(MainActivity_OldAPI.PASSWORD_KEY, "");
        String username = prefs.getString(MainActivity_OldAPI.USERNAME_KEY, "");
        if (!prefs.getBoolean(MainActivity.NOTIFICATIONS_KEY, true) && notificationConfig) {
            notificationConfig = false;
        } else if (prefs.getBoolean(MainActivity.NOTIFICATIONS_KEY, true) && !notificationConfig) {
            notificationConfig = true;
        } else {
            notificationConfig = false;
        }


        if (Location_Manager.getInstance() != null) {
            activity = Location_Manager.getInstance().getActivity();
        }

        if (!autoSynchconfig) {
            autoSynchconfig = true;
            if (Location_Manager.getInstance() != null) {
                activity = Location_Manager.getInstance().getActivity();
            }
            loggerRestfullAPIServiceTask = new LoggerRestfullAPIServiceTask(mode, username, password, "/pushPositionData", null, "");
        }

    }


    /**
     * Decides whether a background fix becomes a stored trip point. Usable fixes outside a trip
     * feed the auto-start check. Inside a trip, a fix is stored when it lies at least 300 m from
     * the last kept fix, or has turned more than 15 degrees over at least 10 m; failing those
     * tests, it arms auto-stop.
     */
    private void checkLocationValidityForBackgroundPoint(Location location) {
        currentLocation = location; // Keep the location Object if need to creat a stop point.
        if (activity == null) {
            Console.writeToLogs("checkLocationValidityForBackgroundPoint", "Taking points without activity");
        }
        if (location != null && isUsable(location)) {
            // firstShot is set again by stopBackgroundTrip, so the first usable fix of every trip
            // becomes a stored point. Outside a trip nothing is stored.
            if (firstShot && inTripForBackground) { // if is a first START point.
                addPointToBackgroundTrip(location); // creat a start point, inside trip list and in local DB.
                oldBearing = location.getBearing();
                stopTrip = false;
                firstShot = false;
                Console.writeToLogs("checkLocationValidityForBackgroundPoint", "first point set");
            } else if (inTripForBackground) { // trip have started
                // -1 marks that no bearing has been kept yet. Example: a kept bearing of 90 and a
                // new one of 110 give 20, enough to store the fix when it is at least 10 m away
                // and moving.
                double bearingDifference = -1;
                if (oldBearing != -1) { // oldbearing is != null
                    bearingDifference = Math.abs(oldBearing - location.getBearing()); // difference between last point saved bearing and new point
                }
                Location tempLocation = new Location("TempLocation"); // TempLocation just to comparing speed
                tempLocation.setLatitude(nmeaList.get(nmeaList.size() - 1).getLatitude());
                tempLocation.setLongitude(nmeaList.get(nmeaList.size() - 1).getLongitude());
                if (tempLoc.size() > 0) { // tempLoc contain a list of location (START and STOP for every trip.)
                    Location oldTempLocation = tempLoc.get(tempLoc.size() - 1);
                    // Distance to the last kept fix, whether it was stored by
                    // addPointToBackgroundTrip, added by the auto-start timer or appended by
                    // stopBackgroundTrip.
                    float distance = location.distanceTo(oldTempLocation);
                    if (location.hasSpeed() && location.getSpeed() > 0) {
                        double speed = location.getSpeed();
                    } else {
                        calculateSpeedBetweenLocation(location, oldTempLocation);
                    }


                    // 2.22 m/s is about 8 km/h. Example: a fix 320 m from the last kept one at 5
                    // m/s is stored; at 250 m it falls through to the bearing test.
                    if (distance >= 300 && location.getSpeed() > 2.22) {//to avoid point still beeing send when device is immobil.
                        Console.writeToLogs("checkLocationValidityForBackgroundPoint()", "change with distance: " + distance);
                        Console.writeToLogs("checkLocationValidityForBackgroundPoint()", "change with distance (accuracy): " + location.getAccuracy());
                        Console.writeToLogs("checkLocationValidityForBackgroundPoint()", "change with distance (bearingDifference): " + bearingDifference);
                        if (!tempLoc.contains(location)) {
                            addPointToBackgroundTrip(location);/// new valid point.
                            oldBearing = location.getBearing();
                        }
                        stopTrip = false; // reset auto-stop feature.
                    } else if (bearingDifference != -1 && bearingDifference > 15 && distance >= 10 && location.hasSpeed() && location.getSpeed() > 2.22) {//to avoid point still beeing send when device is immobil.
                        Console.writeToLogs("checkLocationValidityForBackgroundPoint()", "change with bearing: " + bearingDifference);
                        if (!tempLoc.contains(location)) {
                            addPointToBackgroundTrip(location);/// new valid point.
                            oldBearing = location.getBearing();
                        }
                        stopTrip = false; // reset auto-stop feature.
                    } else if (tempLocation.getSpeed() - location.getSpeed() >= .3 && tempLocation.getSpeed() - location.getSpeed() <= 2.22/*8km/h*/) {//verify if deacceleration is still happening
                        Console.writeToLogs("checkLocationValidityForBackgroundPoint()", "background change with decrease of the speed: " + (oldTempLocation.getSpeed() - location.getSpeed()));
                        if (!tempLoc.contains(location)) {
                            addPointToBackgroundTrip(location);/// new valid point.
                            oldBearing = location.getBearing();
                        }
                        stopTrip = false; // reset auto-stop feature.
                    } else if (inTripForBackground && !stopTimerIsRunning) {
                        stopTrip = true; // activate the auto-stop feature
                        checkForAutoStopInBackground();
                    }
                } else { // TempLoc does not contain anything yet, add the point
                    if (!tempLoc.contains(location)) {
                        addPointToBackgroundTrip(location);/// new valid point.
                        oldBearing = location.getBearing();
                    }
                    stopTrip = false; // reset auto-stop feature.
                }

            } else if (!inTripForBackground) { // trip in not started yet
                checkForAutoStartInBackground(location);
            }
        } else if (inTripForBackground) { // location is missing or not usable while in trip
            if (location == null) {
                Console.writeToLogs("checkLocationValidityForBackgroundPoint", "location null");
            } else if (!isUsable(location)) {

                if (location.getAccuracy() < 85) { // this indicate that the application caught an inexact location, inexact location looks always the same location...so in the valide distance formate ; this make the position still beeing send even if the devise has stopped moving.
                    Console.writeToLogs("line 150: checkLocationValidity()", "Point reject, not enough accuracy: " + location.getAccuracy() + "Speed: " + location.getSpeed());
                }
            }
        }

    }

    /**
     * Stores one trip point. The fix is appended to tempLoc and converted to an Nmea of type 2
     * with speed in km/h. It is written to the database only when activity is set, but always
     * appended to nmeaList. Finally the five-minute inactivity timer that ends the trip is
     * restarted. Example: a fix at 12.5 m/s is stored with speed 45.
     */
    private void addPointToBackgroundTrip(Location location) {
        if (location != null) {
            this.tempLoc.add(location);

            Nmea nmea;
            //-----------------------------------------------------------------------------------------//
            //-----------------ADD THE POINT TO DB AND TO NMEA LIST --------------------------//
            nmea = new Nmea(new Date(location.getTime()), location.getLongitude(), location.getLatitude(), speedConversion(location.getSpeed()), location.getBearing(), "2");

            String positionDef;

            if (this.activity != null) {
                // The current point count becomes the position key passed with the insert; with 12
                // rows already stored, the new point is given 12.
                positionDef = String.valueOf(DB_Manager.getInstance(activity).getAllpointsCount().getCount());
                //add the point in db.
                DB_Manager.getInstance(activity).insertIndividualPoint(nmea, positionDef);
            } else {
                Console.writeToLogs("stopBackgroundTrip", "activity = null");
                Console.writeToLogs("stopBackgroundTrip", "activity = null");
            }

            nmeaList.add(nmea);


            if (activity != null) {
                Console.writeToLogs("isForeground", "isForeground: " + activity.getForeground());
            } else {
                Console.writeToLogs("isForeground", "isForeground: activity null");
            }
            // Cancelling first keeps at most one inactivity timer alive, so only a gap of 30000 *
            // 10 = 300000 ms with no stored point ends the trip.
            if (stopTripTimer != null) {
                stopTripTimer.cancel();
            }

            stopTripTimer = new CountDownTimer(30000 * 10, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() { // if no new point is added for 5 min the trip will end.
                    Console.writeToLogs("endTrip in addPoint", "Ending trips due to inactivity");
                    stopBackgroundTrip(true);
                }
            }.start();
        }
    }

    //---------------------------------------------------------------------------------------------------------------------//
    //--------------------------------------------------AUTO START BACKGROUND----------------------------------------------//
    //---------------------------------------------------------------------------------------------------------------------//

    private void checkForAutoStartInBackground(Location location) {
        if (location != null) {
            lastLocationCaughtInBackground = location;
        }
        // The first fix seen with an empty list becomes the fixed anchor. The list only empties
        // when a trip starts, so after each trip the next auto-start check anchors afresh.
        if (autoStartLocation.isEmpty()) {
            firstLocation = location;
            autoStartLocation.add(location);
        }
        float distance = firstLocation.distanceTo(location);
        if (location.hasSpeed() && location.getSpeed() > 0) {
            double locationSpeed = location.getSpeed();//will be in m/s per default
        } else {
            double speed = calculateSpeedBetweenLocation(location, lastLocationCaughtInBackground);
        }

        // Example: a fix 45 m from the anchor at 3 m/s with no timer pending starts the two-second
        // confirmation; a later fix 20 m away clears startAutoTimer and calls that start off. A
        // fix beyond 30 m while a timer is already pending changes nothing.
        if (distance >= 30 && location.getSpeed() >= 2.22 && !inTripForBackground && !startAutoTimer) {
            startAutoTimer = true;
            startAutoStartTimer(location);
        } else if (distance < 30 || location.getSpeed() < 2.22) {
            autoStartLocation.add(location);
            startAutoTimer = false;
        }
    }


    /**
     * Starts a 2000 * 60 ms auto-stop countdown, replacing any previous one. The trip ends only if
     * stopTrip is still set at the end, so a point stored in the meantime, which clears stopTrip,
     * lets the trip continue. stopTimerIsRunning is cleared at the end either way, so the next
     * stale fix can arm the countdown again.
     */
    private void checkForAutoStopInBackground() {// going to tripEnded after the timers has count to 0.
        if (endTripTimer != null) {
            endTripTimer.cancel();
        }
        endTripTimer = new CountDownTimer(2000 * 60, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (!stopTimerIsRunning)//activate the timer
                    stopTimerIsRunning = true;
            }

            @Override
            public void onFinish() { // if the auto-stop is still active after 2 min the trip will end.
                if (stopTrip) {
                    //save trip/
                    stopBackgroundTrip(true);
                    Console.writeToLogs("endTrip in addPoint", "Autostop Background end the trip");
                    cancel();
                }
                stopTimerIsRunning = false;
            }
        }.start();
    }


    private void startAutoStartTimer(final Location location) {

        // This is a two-second confirmation window. The captured location, not the latest fix,
        // becomes the trip's start point. A fix that clears startAutoTimer meanwhile calls the
        // start off.
        new CountDownTimer(2000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                Console.writeToLogs("onFinish", "User left radius. Starting trip in background !");
                // startBackgroundTrip stores the captured fix and switches to the in-trip profile;
                // the list and flag are then reset so the next trip anchors afresh.
                if (startAutoTimer) {
                    startBackgroundTrip(location);
                    autoStartLocation.clear();// we clear the list
                    tempLoc.add(location); //suppose to start a trip
                    oldBearing = location.getBearing();
                    startAutoTimer = false;
                    cancel();

                }
                Console.writeToLogs("onFinish", "startAutoTimer: " + startAutoTimer);

            }

        }.start();
    }

    /**
     * Straight-line distance in metres from the first to the last point of the trip in progress,
     * not the length of the path. With an empty list both locations stay at 0,0 and the result is
     * 0. Example: first and last points 1.2 km apart on a 3 km loop give about 1200.
     */
    public float getDistanceToShow() {
        Location start = new Location("");
        Location end = new Location("");
        if (nmeaList != null && nmeaList.size() > 0) {
            start.setLatitude(nmeaList.get(0).getLatitude());
            start.setLongitude(nmeaList.get(0).getLongitude());
            end.setLatitude(nmeaList.get(nmeaList.size() - 1).getLatitude());
            end.setLongitude(nmeaList.get(nmeaList.size() - 1).getLongitude());
        }

        return start.distanceTo(end);
    }

    private boolean moreThan5PointsTrips() { // this method ensure that trips does not contain less than 7 points including START and STOP points: or return false if the tips is to small.
        for (int i = nmeaList.size() - 5; i < nmeaList.size(); i++) {
            if (nmeaList.get(i).getDataType().equals("43")) {
                removeTripLessThan7Points(i);
                return false;
            }
        }
        return true;
    }

    private void removeTripLessThan7Points(int i) {
        ArrayList<Nmea> nmeaToBeRemoved = new ArrayList<>();
        int size = nmeaList.size();
        for (int j = size; j <= i; j--) {
            nmeaToBeRemoved.add(nmeaList.get(j));
        }
        nmeaList.remove(nmeaToBeRemoved);
    }

    /**
     * Ends the background trip. It clears the trip flag and rearms firstShot, then appends an end
     * point built from currentLocation (type 43 when reduceView, otherwise 2) if the trip has
     * points. It clears the app's notifications, saves nmeaList as one trip and empties it. With
     * an empty nmeaList no end point or trip is written, but the flags are still reset.
     */
    public void stopBackgroundTrip(boolean reduceView) {
        Console.writeToLogs("stopBackgroundTrip", " stopBackgroundTrip");

        firstShot = true;
        inTripForBackground = false;
        // Cancelled so that a pending five-minute inactivity timer cannot end a trip that has
        // already been closed here.
        if (stopTripTimer != null) {
            stopTripTimer.cancel();
        }
        if (nmeaList.size() >= 1) {

            if (currentLocation != null) {
                // Adding the end fix to tempLoc makes it the reference for later distance checks.
                tempLoc.add(currentLocation);
                Nmea end;
                if (reduceView) {
                    end = new Nmea(new Date(currentLocation.getTime()), currentLocation.getLongitude(), currentLocation.getLatitude(), speedConversion(currentLocation.getSpeed()), currentLocation.getBearing(), "43");
                    Console.writeToLogs("stopBackgroundTrip", " notifyDashboardForTripNumber = true;");
                } else {
                    end = new Nmea(new Date(currentLocation.getTime()), currentLocation.getLongitude(), currentLocation.getLatitude(), speedConversion(currentLocation.getSpeed()), currentLocation.getBearing(), "2");
                }
                Console.writeToLogs("stopBackgroundTrip", " notifyDashboardForTripNumber = true;");
                notifyDashboardForTripNumber = true;

                String positionDef;

                if (this.activity != null) {
                    positionDef = String.valueOf(DB_Manager.getInstance(activity).getAllpointsCount().getCount());
                    //add the point in db.
                    DB_Manager.getInstance(activity).insertIndividualPoint(end, positionDef);
                } else {
                    Console.writeToLogs("stopBackgroundTrip", "activity = null");
                }


                nmeaList.add(end);
            }
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            Console.writeToLogs("stopBackgroundTrip", "notification cleared");
            // cancelAll removes every notification this app posted, including the trip
            // notification with ID 1000 from pushNotification.
            notificationManager.cancelAll();
        } else {
            Console.writeToLogs("stopBackgroundTrip", "notificationManager is null");
        }


        // The trip record needs db_manager, which only synchBackgroundDatas sets, and activity for
        // the insert. Without either, no trip record is written, and the list is still cleared
        // below.
        if (db_manager != null) {
            if (nmeaList.size() >= 1) {
                PositionData positionData = new PositionData();
                positionData.setNmeas(nmeaList);
                if (this.activity != null) {
                    DB_Manager.getInstance(activity).insertNewTrip(positionData);
                    positionData.setTitle(db_manager.getAllTrips().getCount()); //uses the number of trips to number the trip
                } else {
                    Console.writeToLogs("stopBackgroundTrip", "activity = null");
                }
                Console.writeToLogs("stopBackgroundTrip", "nmeaList size: " + nmeaList.size());
            } else {
                Console.writeToLogs("stopBackgroundTrip", "stop trip, nmeaList empty");
            }

        } else Console.writeToLogs("stopBackgroundTrip", "stop trip, db_manager = null");
        nmeaList.clear();
    }


    private void startBackgroundTrip(Location beginningLocation) { // this method start the tracking of a new trip.
        // The flag is set before the point is stored and the in-trip profile is applied, so the
        // next fix follows the in-trip path; because firstShot is still true, that fix is also
        // stored as a first point.
        inTripForBackground = true;
        tripHaveBeenSync = false;
        addPointToBackgroundTrip(beginningLocation);
        setLocalisationConfig(IN_TRIP_CONFIG);
    }


    /**
     * A fix counts only with a reported accuracy of 75 m or better and a reported speed above 2.22
     * m/s. Example: accuracy 40 m at 3 m/s passes; the same fix at 2 m/s, or with no speed value,
     * is rejected.
     */
    private boolean isUsable(Location location) {
        return (location != null && location.hasAccuracy() && (location.getAccuracy() <= 75) && location.hasSpeed() && location.getSpeed() > 2.22);
    }


    /**
     * Average speed in m/s between two fixes; each time is cut to whole seconds before
     * subtracting. Example: 50 m between times 10500 ms and 12400 ms gives 12 - 10 = 2 s and 25
     * m/s, logged as 90 km/h. When both fixes fall in the same second the divisor is 0, and double
     * division then yields Infinity, or NaN if the distance is also 0.
     */
    public static double calculateSpeedBetweenLocation(Location end, Location start) {
        float distance = start.distanceTo(end);
        Date startDate = new Date(start.getTime());
        Date endDate = new Date(end.getTime());
        long timeElapse = endDate.getTime() / 1000 - startDate.getTime() / 1000;// to get time in second.
        double speed = ((double) distance / timeElapse);
        Console.writeToLogs("autoStart", "calculated speed km/h= " + (speed * 3.6));
        return speed;
    }

    /**
     * Posts a dismissible notification with the default notification sound and ID 1000 on the
     * background channel; the builder's empty channel ID is overridden by setChannelId. Posting ID
     * 1000 again replaces the earlier one and leaves the foreground notification with ID 1001
     * untouched.
     */
    public void pushNotification(String notificationTitle, String noticiationText, int counter, boolean toggle) {
        Notification notification;
        createNotificationChannel();
        Notification.Builder notificationBuilder = new Notification.Builder(this, "")
                .setSmallIcon(R.drawable.icon_trips_white)
                .setContentTitle(notificationTitle).setChannelId(channel.getId()).setShowWhen(true).setOngoing(false)
                .setContentText(noticiationText);


        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // Build the notification.
        notification = notificationBuilder.build();

        // Show the notification
        NotificationManager nMN = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nMN.notify(1000, notification);
    }


    private long findWhichCount() {
        long count = LOCATION_INTERVAL * 2;
        switch (currentLocalisationConfig) {
            case IN_TRIP_CONFIG:
                count = LOCATION_INTERVAL * 2;
                break;
            case BATTERY_SAVER_CONFIG:
                count = LOCATION_INTERVAL * 120;
                break;
            case BACKGROUND_CONFIG:
                count = LOCATION_INTERVAL * 30;
                break;
            case IDLE_CONFIG:
                count = LOCATION_INTERVAL * 30;
                break;
        }
        return count;
    }

    /**
     * Ignores its argument and reports the activity's own foreground flag. With no activity it
     * returns false, so the service treats itself as in background until activity is set.
     */
    public boolean isForeground(String myPackage) {
        if (activity != null) {
            return activity.getForeground();
        } else return false;
    }

    /**
     * This mutates the shared request in place. setLocalisationConfig registers it again.
     */
    private void changeLocalisationPriority(int intervale, int fastesIntervale, int smallestDisplacement, int priority) {
        if (mLocationRequest == null) {
            mLocationRequest = LocationRequest.create();

        }
        mLocationRequest.setPriority(priority);

        mLocationRequest.setInterval(intervale);
        mLocationRequest.setFastestInterval(fastesIntervale);
        mLocationRequest.setSmallestDisplacement(smallestDisplacement);
    }

    /**
     * Applies one profile to the shared request, records it, reports it to Location_Manager while
     * in foreground, and registers the request again. Worked values: IN_TRIP 2000 ms, fastest 0, 6
     * m, high accuracy; IDLE 120000 ms, fastest 1000 ms, 10 m, high accuracy; BATTERY_SAVER 120000
     * ms, fastest 10000 ms, balanced power.
     */
    public void setLocalisationConfig(int number) {
        Console.writeToLogs("setLocalisationConfig", "Localisation config change from " + currentLocalisationConfig + "to " + number);
        Context context = getBaseContext();
        int smallestDisplacement = 0;
        if (context != null) {

            SharedPreferences prefs = getBaseContext().getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
            boolean backgroundEnable = prefs.getBoolean(MainActivity.BACKGROUND_LOCALISATION, true);

            // Displacement is chosen by preference: background on gives 15 m, otherwise battery
            // saver gives 50 m, otherwise auto-start gives 5 m, and 50 m when none of these is
            // set. Only the battery-saver, background and default profiles use it; the fallbacks
            // after ?: apply only when there is no base context.
            if (backgroundEnable) {
                smallestDisplacement = 15;
            } else if (prefs.getBoolean(MainActivity.BATTERY_SAVER_KEY, false))
                smallestDisplacement = 50;
            else {
                if (prefs.getBoolean(MainActivity.AUTO_START_KEY, true))
                    smallestDisplacement = 5;
                else
                    smallestDisplacement = 50;
            }


        }
        switch (number) {
            case (IN_TRIP_CONFIG):
                changeLocalisationPriority(LOCATION_INTERVAL * 2, 0, 6, LocationRequest.PRIORITY_HIGH_ACCURACY);
                currentLocalisationConfig = IN_TRIP_CONFIG;
                break;

            case (BATTERY_SAVER_CONFIG):
                changeLocalisationPriority(LOCATION_INTERVAL * 120, LOCATION_INTERVAL * 10, smallestDisplacement == 0 ? 50 : smallestDisplacement, LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                currentLocalisationConfig = BATTERY_SAVER_CONFIG;
                break;

            case (BACKGROUND_CONFIG):
                changeLocalisationPriority(LOCATION_INTERVAL * 30, LOCATION_INTERVAL * 5, smallestDisplacement == 0 ? 5 : smallestDisplacement, LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                currentLocalisationConfig = BACKGROUND_CONFIG;
                break;

            case (IDLE_CONFIG)://STILL
                changeLocalisationPriority(LOCATION_INTERVAL * 60 * 2, LOCATION_INTERVAL, 10, LocationRequest.PRIORITY_HIGH_ACCURACY);
                currentLocalisationConfig = IDLE_CONFIG;
                break;

            case (LOOKING_FOR_MOVEMENT):
                changeLocalisationPriority(LOCATION_INTERVAL * 80, LOCATION_INTERVAL, 2, LocationRequest.PRIORITY_HIGH_ACCURACY);
                currentLocalisationConfig = LOOKING_FOR_MOVEMENT;
                break;


            case (GET_CURRENT_POSITION):
                // A zero interval and zero displacement ask for fixes as fast as the provider
                // delivers them.
                changeLocalisationPriority(0, 0, 0, LocationRequest.PRIORITY_HIGH_ACCURACY);
                currentLocalisationConfig = GET_CURRENT_POSITION;
                break;


            default:////CONFIG 0 == IN_TRIP_CONFIG
                changeLocalisationPriority(LOCATION_INTERVAL * 2, LOCATION_INTERVAL, smallestDisplacement, LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                currentLocalisationConfig = IN_TRIP_CONFIG;
                break;
        }
        // Location_Manager learns the new interval, fastest interval and priority only while the
        // activity reports itself in foreground.
        if (isForeground(getPackageName()) && (Location_Manager.getInstance() != null)) {

            Location_Manager.getInstance().setConfigButtonPressed(currentLocalisationConfig, mLocationRequest.getInterval(), mLocationRequest.getFastestInterval(), mLocationRequest.getPriority());
        }
        // The provider keeps a copy of the request it was given, so a changed request only takes
        // effect once it is registered again.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && MainActivity.accessToLocation) {
            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            } catch (SecurityException sx) {
                Log.d("Services setLocalisationConfig", "Permission");
            }
        }
    }

    /**
     * Debug text made of the profile code and the request's own string form.
     */
    public String getConfig() {
        return "config number is:" + currentLocalisationConfig + "   Location Request is: " + mLocationRequest;
    }


    private boolean batterySaverOn(SharedPreferences prefs) {
        return prefs.getBoolean(MainActivity.BATTERY_SAVER_KEY, false);
    }

    /**
     * stopLocationUpdate removes updates only when auto-start is off, so the removal is repeated
     * here unconditionally before the client disconnects.
     */
    @Override
    public void onDestroy() {
        stopLocationUpdate();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
        Log.i(LOGSERVICE, "onDestroy - Estou sendo destruido ");
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(LOGSERVICE, "onConnectionFailed ");
    }


    /**
     * Starts connecting if needed, replaces the request with a fresh one, applies the in-trip
     * profile, asks the activity for location permissions when one is set, then registers. connect
     * is asynchronous and returns before the connection completes, so setLocalisationConfig
     * registers only when the client was already connected.
     */
    public void initLocationRequest() {

        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }

        mLocationRequest = LocationRequest.create();
        // IN_TRIP_CONFIG: a 2000 ms interval at high accuracy.
        setLocalisationConfig(IN_TRIP_CONFIG);

        if (activity != null) {
            MainActivity.checkLocationPermission(activity, true);
            // From API 29 background location is a separate permission, so it is requested in
            // addition to foreground access.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MainActivity.checkBackgroundLocationPermission(activity, true);
            }
        }
        //---------------------------------------------------------------------//
        if (MainActivity.accessToLocation) {
            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            } catch (SecurityException sx) {
                Log.d("Services initLocationRequest", "Permission");
            }
        }

        try {
            // Location_Manager may not exist yet; the NullPointerException is caught and logged
            // instead of failing the request.
            Location_Manager.getInstance().setStateLocationUpdates(true);
        } catch (NullPointerException nex) {
            Console.writeToLogs("initLocationRequest", "Location_Manager was null");
        }

        Log.d("Services onLocationChanged", "Priority changed for localisation");
    }

    private void startLocationUpdate() {
        //-----------------------------------------------------------------------------------------//
        //----------------------------------PRIORITY HIGH ACCURACY-----------------------------------------//
        //---------------------------------------------------------------------//

        initLocationRequest();
        //---------------------------------------------------------------------//
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Returns when neither fine nor coarse permission is granted, leaving whatever
            // initLocationRequest registered.
            return;
        }
        // A second request with the same listener replaces the earlier registration rather than
        // adding another.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        try {
            Location_Manager.getInstance().setStateLocationUpdates(true);
        } catch (NullPointerException nex) {
            Console.writeToLogs("initLocationRequest", "Location_Manager was null");
        }
        //---------------------------------------------------------------------//
    }

    /**
     * Removes updates and tells Location_Manager they have stopped, but only when the client is
     * connected and the auto-start preference, which defaults to on, is off. With auto-start on,
     * updates keep running so a trip can still be detected.
     */
    public void stopLocationUpdate() {
        SharedPreferences prefs;
        prefs = getBaseContext().getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
        boolean localisationBackgroundEnable = prefs.getBoolean(MainActivity.BACKGROUND_LOCALISATION, true);
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected() && !prefs.getBoolean(MainActivity.AUTO_START_KEY, true)) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);

                if (Location_Manager.getInstance() != null) {
                    Location_Manager.getInstance().setStateLocationUpdates(false);
                }
            }
        }
    }


    /**
     * Builds the same client as buildGoogleApiClient but on a caller-supplied context;
     * connectGoogleAPI uses it when no client exists yet.
     */
    protected synchronized void buildGoogleApiClientForBoot(Context context) {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getBaseContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    private void initializeLocationManager() {
        Log.e(TAG, "initializeLocationManager");
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    /**
     * Reads every row of the cursor into parallel lists, then builds one Nmea per row in cursor
     * order and appends it to nmeasInDb. Rows are read with moveToNext from the cursor's current
     * position, so a cursor that has already been advanced yields only the remaining rows. A
     * missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    private void getTripsFromDB(Cursor dbCursor) {
        double latitude;
        double longitude;
        String tripName;
        Long time;
        Float bearing;
        Float speed;
        ArrayList<String> trips = new ArrayList<>();
        ArrayList<LatLng> latLngsPoints = new ArrayList<>();
        ArrayList<Long> locationTimes = new ArrayList<>();
        ArrayList<Float> locationBearings = new ArrayList<>();
        ArrayList<Float> locationSpeed = new ArrayList<>();
        ArrayList<String> dataTypes = new ArrayList<>();
        while (dbCursor.moveToNext()) {
            // for each row

            int latitudeColumn = dbCursor.getColumnIndexOrThrow("latitude");
            int longitudeColumn = dbCursor.getColumnIndexOrThrow("longitude");

            int timeColumn = dbCursor.getColumnIndexOrThrow("time");
            int tripNameColumn = dbCursor.getColumnIndexOrThrow("tripName");

            int bearingColumn = dbCursor.getColumnIndexOrThrow("bearing");
            int speedColumn = dbCursor.getColumnIndexOrThrow("speed");
            int typeColumn = dbCursor.getColumnIndexOrThrow("dataType");

            latitude = dbCursor.getDouble(latitudeColumn);
            longitude = dbCursor.getDouble(longitudeColumn);
            tripName = dbCursor.getString(tripNameColumn);
            time = dbCursor.getLong(timeColumn);
            bearing = dbCursor.getFloat(bearingColumn);
            speed = dbCursor.getFloat(speedColumn);

            latLngsPoints.add(new LatLng(latitude, longitude));
            trips.add(tripName);
            locationTimes.add(time);
            locationBearings.add(bearing);
            locationSpeed.add(speed);
            dataTypes.add(dbCursor.getString(typeColumn));
        }
        // Every row keeps the type it was stored with. If a constructor throws, null is appended in
        // that row's place.
        for (int j = 0; j < trips.size(); j++) {
            Nmea nmea = null;
            try {
                nmea = new Nmea(new Date(locationTimes.get(j)), latLngsPoints.get(j).longitude, latLngsPoints.get(j).latitude, locationSpeed.get(j), locationBearings.get(j), dataTypes.get(j));
            } catch (Exception nex) {

            }
            nmeasInDb.add(nmea);
        }

        Console.writeToLogs("getTripsFromDB", "NMea list: " + nmeasInDb.size());
    }

    /**
     * Builds a client on the given context only when none exists yet, then starts connecting;
     * onConnected runs once the connection completes.
     */
    public void connectGoogleAPI(Context context) {
        if (mGoogleApiClient == null) {
            buildGoogleApiClientForBoot(context);
        }
        if (!mGoogleApiClient.isConnected())
            mGoogleApiClient.connect();
    }




    /**
     * Keeps an activity that is already set and otherwise adopts the given one, then switches to
     * the zero-interval high-accuracy profile. With activity now set, isForeground can report
     * true, and Location_Manager may then be told of the change.
     */
    public void getCurrentLocation(MainActivity activity){
        if (this.activity == null){
            this.activity = activity;
        }
        setLocalisationConfig(GET_CURRENT_POSITION);

    }

    public static boolean getBackgroundLocations() {
        return true;
    }

    /**
     * Converts metres per second to kilometres per hour: 10 m/s gives 36.
     */
    private float speedConversion(float speedMS) {
        return speedMS * 3.6f;
    }
}
