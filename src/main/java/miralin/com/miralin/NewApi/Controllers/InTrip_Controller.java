package miralin.com.miralin.NewApi.Controllers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.CountDownTimer;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import miralin.com.miralin.Fragments.Home_Fragments.InTripState;
import miralin.com.miralin.MainActivity;
import miralin.com.miralin.MainActivity_OldAPI;
import miralin.com.miralin.NewApi.API.Models.Function;
import miralin.com.miralin.NewApi.API.Models.Nmea;
import miralin.com.miralin.NewApi.API.Models.PositionData;
import miralin.com.miralin.NewApi.API.Models.Token;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.ControllerConfiguration_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI.DevicesTask_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI.LoggerRestfullAPIServiceTask;
import miralin.com.miralin.R;
import miralin.com.miralin.Tools.Console;
import miralin.com.miralin.Tools.DB_Manager;
import miralin.com.miralin.Tools.GeofenceTransitionsIntentService;
import miralin.com.miralin.Tools.Location_Manager;

/*** Controller for InTripState.class**/


public class InTrip_Controller implements
        ResultCallback<Status>, OnCompleteListener<Void> {

private boolean inTripStateB = false; // Basicaly say if the trip has started or not
DevicesTask_OldAPI deviceTask_oldAPI; // For controller configuration - old controller API
private ControllerConfiguration_OldAPI ctrCongfig; // configuration of the current controller
private Location_Manager location_manager;
private Context context;
private InTripState inTripState; // pretty much the UI part of the trip, the buttons for ex.
private MainActivity activity; // if usingOldApi == true the act is MainActivity_OldAPI
private ArrayList<Nmea> nmeaList; // list of points of the trip
private ArrayList<String> timePositionList; // times of the trip positions
private Location firstLocation; // the first location of the auto start radius
private CountDownTimer endTripTimer; // After the trip has stopped for the time from checkTimeAutoStop(), it clicks the stop button
private CountDownTimer mStopTimer;
private boolean stopTrip; // this basicaly tells me is the location has stopped so i can handle the time for autostop
private GeofencingClient mGeofencingClient;
private Geofence mGeofence;
private boolean startAutoTimer; // says if the 2 seconds auto start timer has started, also checked in autoStart()
PendingIntent mGeofencePendingIntent;

//the arraylist of locations from auto start radius
private ArrayList<Location> autoStartLocation = new ArrayList<Location>() {};

/**
 * This runs 60 s with 5 s ticks and only logs when it finishes. endTrip, setStopTrip(true) and
 * low-accuracy fixes cancel it.
 */
private CountDownTimer myCountDownTimer = new CountDownTimer(60000, 5000) {

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        Console.writeToLogs("onFinish", "User didnt leave region, regetting point");
    }
};


/**
 * we have to get the controller config for each machine
 *
 * @param context
 * @param inTripState
 * @param activity
 */
public InTrip_Controller(final Context context, final InTripState inTripState, final MainActivity activity) {
    super();
    this.context = context;
    this.inTripState = inTripState;
    this.activity = activity;

    // The stored credentials default to empty strings when they were never saved.
    if (MainActivity.usingOldAPI) {
        // get the saved login info
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
        String mode = sharedPreferences.getString(MainActivity_OldAPI.MODE_KEY, "");
        String pass = sharedPreferences.getString(MainActivity_OldAPI.PASSWORD_KEY, "");
        String user = sharedPreferences.getString(MainActivity_OldAPI.USERNAME_KEY, "");

        deviceTask_oldAPI = new DevicesTask_OldAPI(mode, user, pass);
        deviceTask_oldAPI.setListener(listener);

        this.activity = (MainActivity_OldAPI) activity;
    }
    // we need to create the geofencingClien to use for AutoStart (radius)
    mGeofencingClient = LocationServices.getGeofencingClient(activity);
}

/**
 * Create the location manager that tracks the location
 */
public void createLocationManager() {
    // The manager is created once. Later calls keep the same instance and its point list.
    if (location_manager == null) {
        location_manager = new Location_Manager(context, this);

    }
}

public ArrayList<Nmea> getNmeaList() {
    // This needs createLocationManager to have run, or location_manager is null.
    return location_manager.getNmeaList();
}

public ArrayList<String> getTimeList() {
    return location_manager.getTimePositionList();
}


public void updateDistanceView() {
    // This needs at least two points. Otherwise the view shows 0. The value shown is the gap
    // between the last two points, not the trip total.
    if (location_manager.getNmeaList() != null && location_manager.getNmeaList().size() > 1) {
        float[] diff = new float[3];
        // calculate the distance between the last 2 points
        Location.distanceBetween(location_manager.getNmeaList().get(location_manager.getNmeaList().size() - 1).getLatitude(),
                location_manager.getNmeaList().get(location_manager.getNmeaList().size() - 1).getLongitude(),
                location_manager.getNmeaList().get(location_manager.getNmeaList().size() - 2).getLatitude(),
                location_manager.getNmeaList().get(location_manager.getNmeaList().size() - 2).getLongitude(),
                diff);
        // and update the distance view
        inTripState.updateDistanceView(diff[0] / 1000);
    } else {
        inTripState.updateDistanceView(0);
    }

    inTripState.addPointsToMap(location_manager.getNmeaList());
}


public void updateDistanceView(float distance) {
    // The distance is given in metres and shown in km.
    inTripState.updateDistanceView(distance / 1000);
}


// set the text i need to the button , Trip or Business ETC
public void setConfigButtonPressed(int leftB, long leftTime, long rightTime, int rightB) {
    inTripState.setConfigButtonPressed(leftB, leftTime, rightTime, rightB);
}

public void startTrip(boolean setTime) {
    inTripStateB = true;


    if (setTime) {
        // Tracking is started here only when setTime is true.
        location_manager.startTracking(setTime, true);
    }
    inTripState.resetDistanceView();
    location_manager.setHasStop(false);

    // get the saved user preference on notifications
    SharedPreferences sharedPreferences = activity.getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
    boolean notificationsState = sharedPreferences.getBoolean(MainActivity.NOTIFICATIONS_KEY, false);
    // Notifications are off unless the user turned them on. Alpha 102 out of 255 gives about 40%
    // opacity.
    if (notificationsState) {
        ((MainActivity_OldAPI) activity).pushNotification(activity.getString(R.string.rooling), activity.getString(R.string.in_trip), Color.argb(102, 153, 51, 1), false);
    }
}

private String getFormattedTime() {
    // Fields are not zero-padded, so 09:05:03 comes out as 9:5:3.
    return String.valueOf(Calendar.getInstance().getTime().getHours()) + ":"
            + String.valueOf(Calendar.getInstance().getTime().getMinutes()) + ":" + String.valueOf(Calendar.getInstance().getTime().getSeconds());
}

// get the controller config from server and set it
public void getConfiguratrion() {

    // Like every other MainActivity_OldAPI cast in this class, this throws ClassCastException if
    // the activity is a plain MainActivity.
    if (((MainActivity_OldAPI) activity).getSelectedGps() != null) {
        try {
            // Any failure is ignored and the previous configuration stays in use.
            deviceTask_oldAPI.getConfiguration(((MainActivity_OldAPI) activity).getSelectedGps().getIdGps()).execute();
        } catch (Exception e) {
        }
    }
}

public void synch() {
    // write the logs
    Console.writeToLogs("synch()", DB_Manager.getInstance(context).getAllTrips().getCount() + " PositionData Synchronized");

    // remove all the trips from db
    DB_Manager.getInstance(context).removeTrips();
    // set the tripsNumber to fragment DB
    inTripState.setNotificationTripsNumber(DB_Manager.getInstance(context).getAllTrips().getCount());
    activity.clearNotification();

}

public void updateTripsNumber() {
    if (DB_Manager.getInstance(context).getAllTrips().getCount() > 0) {
        inTripState.setNotificationTripsNumber(DB_Manager.getInstance(context).getAllTrips().getCount());
    } else {
        inTripState.setNotificationTripsNumber(0);
    }
}

/**
 * Removes the points from the current trip size up to tripSize from the trip
 *
 * @param tripSize the last index of the points to remove
 */
private void removeTripLessThan7Points(int tripSize) {
    ArrayList<Nmea> listToDelete = new ArrayList<Nmea>();
    for (int i = location_manager.getNmeaList().size(); i <= tripSize; i++) {
        listToDelete.add(location_manager.getNmeaList().get(i));
    }
    location_manager.getNmeaList().remove(listToDelete);
}

/**
 * Ends the current trip and saves its points
 *
 * @param business
 */
public void endTrip(boolean business) {

    // The 60 s field timer is cancelled so it cannot fire after the trip has ended.
    myCountDownTimer.cancel();
    location_manager.stopTracking();   // stop tracking the location
    // While a TCP exchange is in progress the trip stays open (inTripStateB stays true) and
    // nothing is saved. Tracking is still stopped above.
    if (!activity.isTCPComunication()) { // do everything only if there is not a TCP in progress
        inTripStateB = false;
        nmeaList = location_manager.getNmeaList();
        timePositionList = location_manager.getTimePositionList();
        // set the nmeaList and timeList from InTripState to MainActivity Method
        activity.setNmeasList(nmeaList);
        activity.setTimePositionList(timePositionList);

        Console.writeToLogs("endTrip", "endTrip");
        inTripState.resetDistanceView();
        if (nmeaList.size() > 0) { // just for sure
            pushEndTrip(location_manager.getNmeaList().get(nmeaList.size() - 1), nmeaList.size()); // Push end trip with the last position + a data_type 43
            Console.writeToLogs("endTrip", "updateDashboardTripsNumber from endtrip");
            updateDashboardTripsNumber();
        } else {
            pushEndTrip(null, nmeaList.size());
            Console.writeToLogs("pushEndTrip", "pushEndTrip did not work, nmea size" + nmeaList.size());
        }
        // The whole trip is stored as one row. Its title is the row count before the insert, so
        // with 3 rows stored the new trip gets title 3.
        if (nmeaList.size() >= 1) {
            PositionData newTrip = new PositionData();
            newTrip.setNmeas(nmeaList);
            newTrip.setTitle(DB_Manager.getInstance(context).getAllTrips().getCount());
            DB_Manager.getInstance(context).insertNewTrip(newTrip);
        }


    }
    // moreThan5PointsTrips always returns true, so this log line is never written.
    if (!moreThan5PointsTrips()) {
        Console.writeToLogs("endTrip foreground", "Foreground trips do not have more than 7 points");
    }
    checkWifiUpdate();     // check if there is Wifi at the end of the trip to send the db data;

}


public void addPointToDb(Nmea nmea) {
    PositionData positionData = new PositionData();
    final ArrayList<Nmea> listNmea = new ArrayList<Nmea>();
    listNmea.add(nmea);
    positionData.setNmeas(listNmea);
    // Each point becomes its own single-point row, titled with the row count before the insert.
    positionData.setTitle(DB_Manager.getInstance(context).getAllTrips().getCount());
    DB_Manager.getInstance(context).insertNewTrip(positionData);
}


/**
 * When call the end from brand new trip, we have to push some points to the server
 * <p>
 * The rul to specifiate end is 43
 */
private void pushEndTrip(Nmea mLastPosition, int nmeaSize) {
    // This sets data type 43 on the caller's Nmea object itself, which is the last element of the
    // trip list, so the trip saved afterwards in endTrip also ends with a type 43 point.
    if (mLastPosition != null) {
        ArrayList<Nmea> nmeaList = new ArrayList<Nmea>();
        mLastPosition.setDataType("43");

        /*** the OLDAPI***/
        activity.setEndTrip(mLastPosition);// set the last position for pushing to server on endTrip
    } else {
        Console.writeToLogs("pushEndTrip", "pushEndTrip did not work, nmea size" + nmeaSize);
    }
}

/**
 * @return the state of the trip
 */
public boolean getInTripState() {
    return this.inTripStateB;
}

/**
 * Start Auto start ( User the radius to start caclulating ) then also start a timer of 2 seconds
 *
 * @param actualLocation only taking in 1 point and validating it here
 */

public void autoStart(Location actualLocation) {
    // get the saved value for the accuracy and then use Location to start
    SharedPreferences sharedPreferences = activity.getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
    // The anchor is taken from the first fix after the list was emptied. The list is emptied when
    // an auto-started trip begins and by setStopTrip(true).
    if (autoStartLocation.isEmpty()) {
        firstLocation = actualLocation; // this is set only once
        autoStartLocation.add(actualLocation);
        Console.writeToLogs("autoStart", "Radius set");
    } else {
        // Obtain the distance between the points, based on the first one.
        int accurracy = sharedPreferences.getInt(MainActivity.ACCURACY_VALUE, 85);
        if (actualLocation.getAccuracy() <= accurracy) {
            float distance = firstLocation.distanceTo(actualLocation);
            // 30 m from the anchor at 2.22 m/s or more (2.22 × 3.6 ≈ 8 km/h) starts the 2 s timer.
            // startAutoTimer stops a second timer from starting while one is pending.
            if (distance >= 30 && actualLocation.getSpeed() >= 2.22 && !inTripStateB && !startAutoTimer) {
                startAutoTimer = true;
                Console.writeToLogs("autoStart", "Distance between the points is long enough to start the trip");
                startAutoStart(distance);
            } else if (distance < 30 || actualLocation.getSpeed() < 2.22) {
                autoStartLocation.add(actualLocation);
                startAutoTimer = false;
            }

        } else { // if the location is not accurate enough > cancel the timer and reset startAutoTimer
            // This cancels only the 60 s field timer. The 2 s start timer is a local variable in
            // startAutoStart.
            myCountDownTimer.cancel();
            startAutoTimer = false;
            Console.writeToLogs("autoStart", "Not enough accuracy " + actualLocation.getAccuracy());
        }

    }
}

/**
 * After the user left the radius we wait 2 seconds before starting the trip
 */
private void startAutoStart(final float distanceBetween) {

//Timer of only 2 seconds, the trip starts at the end if startAutoTimer is still set

    CountDownTimer myCountDownTimer = new CountDownTimer(2000, 1000) {
        @Override
        public void onFinish() {
            Console.writeToLogs("onFinish", "User left radius. Starting trip !");
            Console.writeToLogs("onFinish", "distancebetweenLocs: " + distanceBetween);
            // The state is checked again because a trip may have started some other way during the
            // 2 s wait.
            if (!inTripStateB && startAutoTimer) {
                startTrip(true);
                activity.setInTrip_fragment(true);
                inTripStateB = true;
                autoStartLocation.clear();
                startAutoTimer = false;
                Console.writeToLogs("onFinish", "distanceBetween: " + distanceBetween);
            }
        }

        @Override
        public void onTick(long l) {
        }
    };
    myCountDownTimer.start();
}

/**
 * We set up a geofence on the first received location and
 * response if the user get out of geofence it started the trip
 *
 * @param actualLocation
 */
private void setGeofenceForAutoStart(Location actualLocation) {
    this.mGeofence = new Geofence.Builder()
            .setRequestId("Test")
            .setCircularRegion(
                    actualLocation.getLatitude(),
                    actualLocation.getLongitude(),
                    1
            )
            .setExpirationDuration(2000)
            .setLoiteringDelay(1000)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL)
            .build();

    LatLng center = new LatLng(
            actualLocation.getLatitude(),
            actualLocation.getLongitude()
    );
    activity.addCircleToMap(center, 1);

    try {
        if (mGeofence != null) {
            // This needs createLocationManager to have run first, since it reads
            // location_manager.mGoogleApiClient.
            LocationServices.GeofencingApi.addGeofences(
                    location_manager.mGoogleApiClient,
                    getGeofencingRequest(),
                    getGeofencePendingIntent()
            ).setResultCallback(this);
        }

        try {
            mGeofencingClient.addGeofences(getGeofencingRequest(), getGeofencePendingIntent())
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Console.writeToLogs("onSuccess()", " ");
                            // Success here means the geofence was registered, not that the user
                            // left it, so the trip starts as soon as registration succeeds.
                            // startTrip(false) does not start tracking.
                            startTrip(false);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Console.writeToLogs("onFailure()", "Did not exit the geofence at time");
                }
            }).addOnCompleteListener(this);

        } catch (Exception e) {
            Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
        }
    } catch (SecurityException securityException) {
    }

}

@Deprecated
private double meterDistanceBetweenPoints(double TrLat, double TrLong, double TmpLat, double TmpLong) {
    double PI_RAD = 57.29578f; // degrees per radian
    double ry1 = TrLat / PI_RAD;
    double rx1 = TrLong / PI_RAD;
    double ry2 = TmpLat / PI_RAD;
    double rx2 = TmpLong / PI_RAD;
    // This applies the spherical law of cosines on a sphere of radius 6,366,000 m to inputs in
    // degrees. One degree of latitude gives about 111,107 m.
    return Math.acos(Math.cos(ry1) * Math.cos(rx1) * Math.cos(ry2) * Math.cos(rx2)
            + Math.cos(ry1) * Math.sin(rx1) * Math.cos(ry2) * Math.sin(rx2) + Math.sin(ry1) * Math.sin(ry2)
    ) * 6366000;
}


private GeofencingRequest getGeofencingRequest() {
    GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
    // INITIAL_TRIGGER_ENTER fires at once if the device is already inside the fence when it is
    // added.
    builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
    ArrayList<Geofence> list = new ArrayList<Geofence>();
    list.add(mGeofence);

    builder.addGeofences(list);
    return builder.build();
}


/**
 * Gets a PendingIntent to be sent for each geofence transition.
 * Note that using the same PendingIntent object helps GoogleApiClient remove geofences by
 * Intent in the unlikely event that you need to remove geofences before the PendingIntent is
 * triggered for the first time.
 */
private PendingIntent getGeofencePendingIntent() {
    // Reuse the PendingIntent if we already have it.
    if (mGeofencePendingIntent != null) {
        return mGeofencePendingIntent;
    }
    Intent intent = new Intent(activity, GeofenceTransitionsIntentService.class);
    // We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when
    // calling addGeofences()
    mGeofencePendingIntent = PendingIntent.getService(activity, 0, intent, PendingIntent.
            FLAG_UPDATE_CURRENT);
    return mGeofencePendingIntent;
}


public void setHighPriority(boolean highPriority){
    if(location_manager != null){
        location_manager.setHighPriority(highPriority);
    }
}

/**
 * We send a function with data type 4 (Business) or 45 (Personal)
 */
public void sendBusinessPersonal(String businessPersonal) {

    // The function carries no position: time now, coordinates 0.0.
    Nmea nmea = new Nmea(new Date(Calendar.getInstance().getTimeInMillis()), 0.0, 0.0, 0, 0, "");
    Function function = new Function();

    // Any value other than "B" is sent as Personal. The argument must not be null.
    if (businessPersonal.equals("B")) { // set data_type 4, Business
        nmea.setDataType("4");
        function.setDataType("4");
    } else {
        nmea.setDataType("45"); // Personal
        function.setDataType("45");
    }
    // The -1 unit id is replaced below by the unit of the selected GPS, so getSelectedGps() must
    // not be null here.
    function.setUnitId(-1);
    function.setLatitude(0.0);
    function.setLongitude(0.0);
    /*** the OLDAPI***/
    function.setUnitId(((MainActivity_OldAPI) activity).getSelectedGps().getUnitId());
    deviceTask_oldAPI.postFunction(function, ((MainActivity_OldAPI) activity).getSelectedGps().getIdGps()).execute();

}


public void postFunction(Function function, Token token) {}

/**
 * Returns the auto-stop time in milliseconds from the saved setting
 */

private long checkTimeAutoStop() {
    long time;
    // get the saved value for autoStop
    SharedPreferences sharedPreferences = context.getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
    String autoStopTimeValue = sharedPreferences.getString(MainActivity.STOP_TIME_KEY, "5 minutes");

    Console.writeToLogs("checkLocationValidity()", "AutoStart is :" + autoStopTimeValue);
    // Labels must match exactly. Any other label, including one not listed such as "2 minutes",
    // falls back to 300000 ms (5 min).
    switch (autoStopTimeValue) {
        case "5 minutes":
            time = 300000;

            break;
        case "4 minutes":
            time = 240000;

            break;
        case "3 minutes":
            time = 180000;

            break;
        case "1 minute":
            time = 60000;

            break;
        case "1:30 minutes":
            time = 90000;

            break;
        case "2:30 minutes":
            time = 150000;

            break;
        case "3:30 minutes":
            time = 210000;

            break;
        case "4:30 minutes":
            time = 270000;

            break;
        default:
            time = 300000;

            break;
    }
    return time;
}


public void setStopTrip(boolean value) {
    stopTrip = value;
    if (stopTrip) { // clear the timer for auto-start (radius)
        myCountDownTimer.cancel();
        autoStartLocation.clear();
    }
}

/**
 * Starts the timer for the auto stop
 */
public void autoStop() {
    Console.writeToLogs("OnCall", "Timer for stopTrip start");
    location_manager.setHasStop(true);
    startAutoStop();
}

/**
 * Starts a timer that stops the trip if it is still stopped when the time from checkTimeAutoStop() is over
 */
private void startAutoStop() {

    final long time = checkTimeAutoStop();

    // Only one auto-stop countdown may run. A new stop restarts the full wait instead of adding a
    // second timer.
    if (endTripTimer != null) {
        endTripTimer.cancel();
    }
    // Besides setting the flag, this cancels the 60 s field timer and clears the auto-start
    // points.
    setStopTrip(true);
    endTripTimer = new CountDownTimer(time, 1000) {
        public void onTick(long millisUntilFinished) {
            // If movement resumes (stopTrip false), the timer cancels itself on the next tick,
            // within about 1 s.
            if (!stopTrip) {
                this.cancel();
            }
        }

        public void onFinish() {
            Console.writeToLogs("autoStop()", "inTripState: " + String.valueOf(inTripState));
            Console.writeToLogs("autoStop()", "stopTrip: " + String.valueOf(stopTrip));
            // The trip closes only if it is still running and still stopped when the time runs
            // out.
            if (inTripStateB && stopTrip) {

                inTripState.clickStopButton(false);

                Toast.makeText(context, R.string.trip_closed, Toast.LENGTH_LONG).show();

                Console.writeToLogs("autoStop()", "Auto-stop");
                mStopTimer = null;

                this.cancel();

            } else if (!stopTrip) {
                this.cancel();
            }
        }
    }.start();
}

/**
 * Gets the controller configuration and updates the trip type layout
 */
public void onResume() {
    // get the configuratrion of the controller whenever the fragment is opened
    if (deviceTask_oldAPI != null) {

        getConfiguratrion();
    }
    // This applies the configuration from an earlier fetch. The listener applies the same mapping
    // when a configuration arrives.
    if (ctrCongfig != null) {

        // "4" means Business and "45" means Personal, the same codes that sendBusinessPersonal
        // sends. Other values leave the layout as it is. getTripOn() must not return null.
        if (ctrCongfig.getTripOn().equals("4")) {
            inTripState.changeTypeLayout("B");
        } else if (ctrCongfig.getTripOn().equals("45")) {
            inTripState.changeTypeLayout("P");
        }
    }
}

public void updateStartTime(String time) {
    inTripState.updateStartTime(time);
}

// gets the time, if is not null updates the startTime txtView with Date/time now
public void invalidateStartTime() {
    if (location_manager.getStartTripTime() != null) {
        // This shows the current clock time in 12-hour form, e.g. "02:05:09 PM", not the stored
        // start time.
        String formatedDate = (DateFormat.format("hh:mm:ss a", new java.util.Date()).toString());
        inTripState.updateStartTime(formatedDate);
    } else {
        inTripState.updateStartTime("");
    }
}

@Override
public void onComplete(Task<Void> task) {

}


@Override
public void onResult(Status status) {
    if (status.isSuccess()) {
        Toast.makeText(activity, "Geofences Added", Toast.LENGTH_SHORT).show();
        Console.writeToLogs("onResult", "Geofences Added");
    }
}


/**
 * Listener for deviceTask from old Api
 */

DevicesTask_OldAPI.DeviceControllerTaskListener listener = new DevicesTask_OldAPI.DeviceControllerTaskListener() {
    // This field hides the outer location_manager inside this listener.
    private Location_Manager location_manager;

    @Override
    public void ConfigurationObtained(String result, ControllerConfiguration_OldAPI config) {

        // set the config of current controller
        ctrCongfig = config;
        if (ctrCongfig != null) {

                if (ctrCongfig.getTripOn().equals("4")) {
                    inTripState.changeTypeLayout("B");
                } else if (ctrCongfig.getTripOn().equals("45")) {
                    inTripState.changeTypeLayout("P");
                }

        }

    }

    @Override
    public void FunctionSended(String result, ControllerConfiguration_OldAPI sent) {
        // The reply to a posted function is the device's configuration
        if (sent != null)
            ConfigurationObtained(result, sent);
    }

    @Override
    public void CommentSended(String type, int errorCode, String result) {

    }
};

/**
 * Listener for the logger task from old Api
 */
LoggerRestfullAPIServiceTask.restfullTaskListener loggerListener = new LoggerRestfullAPIServiceTask.restfullTaskListener() {
    @Override
    public void pushPositionDataSended(String error, String requestResponse) {
        Console.writeToLogs("pushPositionDataSended", "Error during push");
    }

    @Override
    public void authenticateObtained(String error, String requestResponse, int code) {

    }
};

//############################################################   GETTERS and SETTERS for InTripState and MainActivity############################################################

public Location_Manager getLocationManager() {
    return this.location_manager;
}

public MainActivity getActivity() {
    return activity;
}

public void checkWifiUpdate() {
    inTripState.checkWifiUpdate();
}

public void setStopTimerToNull() {
    if (mStopTimer != null) {
        mStopTimer.cancel();
        mStopTimer = null;
    }
}


public void setHasStopped(boolean hasStopped) {
    location_manager.setHasStop(hasStopped);
}

public void startLocationService() {
    activity.startLocationService();
}


public void stopLocationService() {
    activity.stopLocationService();
}

public void stateLocationUpdates(boolean hasStarted) {
    activity.setStateLocationUpdates(hasStarted);
}


public void setDistance(float distance) {
    updateDistanceView(distance);
}

// the check of the foreground trips, always passes
private boolean moreThan5PointsTrips() {
    return true;
}

public void updateDashboardTripsNumber() {
    activity.updateDashboardTripNumber();
}


}
