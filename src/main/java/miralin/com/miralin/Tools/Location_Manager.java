/*
 * Filters incoming Location fixes and turns the accepted ones into Nmea points for the
 * controller's current trip, keeping them in nmeaList and writing each to the local database
 * through DB_Manager. checkLocationValidity is the main entry point. It drops fixes that fail
 * isUsable, then adds a point on the first fix, on enough distance, on a turn or on a drop in
 * speed, and otherwise may ask the controller to auto-stop. Outside a trip it may ask the
 * controller to auto-start. startTracking and stopTracking bracket a session and share state with
 * that path: lastLocation, firstShot, oldBearing, hasStopped, the invalid-point list and a
 * 5-second timer.
 */
package miralin.com.miralin.Tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import miralin.com.miralin.Dialogs.Loading_Dialog;
import miralin.com.miralin.MainActivity;
import miralin.com.miralin.NewApi.API.Models.Nmea;
import miralin.com.miralin.NewApi.Controllers.InTrip_Controller;
import miralin.com.miralin.NewApi.Services.LocationService;
import miralin.com.miralin.R;
import miralin.com.miralin.Tools.Enum.DataType;

public class Location_Manager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Set by every constructor call, so getInstance returns the most recently built instance, or
     * null before any is built.
     */
    private static Location_Manager SINGLETON = null;


    public static final Location_Manager getInstance() {
        return SINGLETON;
    }

    /**
     * Alternating wait and vibrate durations in milliseconds, the pattern format that Vibrator
     * accepts.
     */
    private static final long[] STARWARS_VIBRATE = new long[] {
            0, 500, 110, 500, 110, 450, 110, 200, 110, 170, 40, 450, 110, 200, 110, 170, 40, 500 };

    private static final int VIBRATE_TIME = 500;

    //ArrayList to save data
    private ArrayList<Nmea> nmeaList = new ArrayList<>();
    private ArrayList<String> timePointList = new ArrayList<>();
    private ArrayList<Long> timePointList_long = new ArrayList<>();
    private Date startTripTime;

    private Context context;

    private Location lastLocation;

    //Google API reference
    public GoogleApiClient mGoogleApiClient;
    //Location update request
    private LocationRequest mLocationRequest;
    private Vibrator vibrator;

    private CountDownTimer locationChangeTimer;

    SharedPreferences prefs;

    private boolean hasStop;


    //Last bearing saved
    private double oldBearing = -1;
    private boolean firstShot = true;
    private boolean highPriority;

    private boolean stateLocationUpdates;

    private InTrip_Controller controller;

    private boolean backGroundTripHaveBeenSynch;

    private boolean serviceIsStopped;

    /**
     * When context is null, only the singleton is registered; context, controller, prefs and
     * vibrator all stay null.
     */
    public Location_Manager(Context context, InTrip_Controller controller){
        SINGLETON = this;

        if(context != null) {
            this.context = context;
            this.controller = controller;

            prefs = context.getSharedPreferences(
                    "com.miralin.MainActivity", Context.MODE_PRIVATE);

            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

            Console.writeToLogs("Tracking" , "connect");
        }
    }

    public Context getContext(){
        return context;
    }

    /**
     * Guards the autoStop call in checkLocationValidity; startTracking resets it and setHasStop
     * sets it.
     */
    boolean hasStopped = false;


    /**
     * With inTrip and not testing, starting is delegated to controller.startTrip. In testing mode
     * a current location is requested and lastLocation is added directly. Without inTrip,
     * lastLocation becomes the first point and a 5-second timer is armed. If nothing cancels that
     * timer, it calls locationUpdateTakeTooLong and the controller auto-stops.
     */
    public void startTracking(boolean inTrip, boolean testing){
        // Cancels a timer left from an earlier session so that it cannot call autoStop after this
        // restart.
        if(locationChangeTimer != null)
            locationChangeTimer.cancel();

        Console.writeToLogs("Tracking" , "startTracking");

        // Each session starts with a new, empty in-memory point list.
        nmeaList = new ArrayList<>();

        if(inTrip){               // Handles a forced start after a stop
            if(!testing) {
                controller.startTrip(inTrip);
            }
            else{

                LocationService.getInstance().getCurrentLocation(getActivity());

                if (lastLocation != null) {
                    Console.writeToLogs("startTracking","force start lastLocation: " +
                            lastLocation.getLatitude() + "/" + lastLocation.getLongitude());
                    addPointToTrip(lastLocation, false);
                }
                else {
                    Console.writeToLogs("startTracking","force start lastLocation was null");
                }
            }
        }
        else{
            if(lastLocation != null && !nmeaList.contains(lastLocation)) {
                Console.writeToLogs("startTracking","lastLocation: " +
                        lastLocation.getLatitude() + "/" + lastLocation.getLongitude());
                addPointToTrip(lastLocation,false);
                // Ticks every second with nothing done on tick; only onFinish after 5000 ms
                // matters.
                locationChangeTimer = new CountDownTimer(5000, 1000) {
                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        locationUpdateTakeTooLong();
                        locationChangeTimer.cancel();
                    }
                }.start();
            }
        }
        // Logs the thresholds with the same defaults that checkLocationValidity and isUsable use:
        // 500 m distance, 20 degrees bearing, 85 m accuracy.
        Console.writeToLogs("startTracking", "min distance value: " + String.valueOf(prefs.getInt(MainActivity.DISTANCE_MIN_VALUE, 500)));
        Console.writeToLogs("startTracking", "bearing value: " + String.valueOf(prefs.getInt(MainActivity.BEARING_VALUE, 20)));
        Console.writeToLogs("startTracking", "accuracy value: " + String.valueOf(prefs.getInt(MainActivity.ACCURACY_VALUE, 85)));
        Console.writeToLogs("startTracking", "battery saver value: " + String.valueOf(prefs.getBoolean(MainActivity.BATTERY_SAVER_KEY, false)));
        Console.writeToLogs("startTracking", "IBeacon value: " + String.valueOf(prefs.getBoolean(MainActivity.IBEACON, false)));
        Console.writeToLogs("startTracking", "auto start value: " + String.valueOf(prefs.getBoolean(MainActivity.AUTO_START_KEY, true)));

        hasStopped = false;

        getBatteryLevel("battery at start:");

        // serviceIsStopped is set by stopTracking, so the controller is asked to start the
        // location service again only after such a stop.
        if(serviceIsStopped){
            controller.startLocationService();
            serviceIsStopped = false;
        }
    }

    /**
     * Adds lastLocation as the closing point, typed DataType.ENDTRIP. It then resets firstShot,
     * cancels the timer and clears startTripTime.
     */
    public void stopTracking(){
        Console.writeToLogs("Tracking","stopTracking");

        if(lastLocation != null && !nmeaList.contains(lastLocation)){
            Console.writeToLogs("stopTracking","lastLocation: " + lastLocation.getLatitude() + "/" + lastLocation.getLongitude());
            Console.writeToLogs("stopTracking","PositionData point: " + nmeaList.size());
            addPointToTrip(lastLocation, true);
        }
        else
            Console.writeToLogs("stopTracking","lastLocation = " + lastLocation + " nmeasList.contains(lastLocation) = " + nmeaList.contains(lastLocation));

        // The next usable fix inside a trip is then added without the distance, turn or speed
        // tests.
        firstShot = true;

        getBatteryLevel("battery at stop: ");

        // Defaults here are false, true, false and true. Only when battery saver, auto start,
        // iBeacon and background localisation are all off is the service flagged as stopped.
        if(!prefs.getBoolean(MainActivity.BATTERY_SAVER_KEY, false) &&
                !prefs.getBoolean(MainActivity.AUTO_START_KEY, true) && !prefs.getBoolean(MainActivity.IBEACON, false) &&
                !prefs.getBoolean(MainActivity.BACKGROUND_LOCALISATION, true)){
            Toast.makeText(context,"Location update off", Toast.LENGTH_SHORT).show();
            serviceIsStopped = true;
        }

        if(locationChangeTimer != null){
            locationChangeTimer.cancel();
        }

        // addPointToTrip sets this again once the list holds exactly one point.
        startTripTime = null;
    }

    public void setHighPriority(boolean highPriority) {
        this.highPriority = highPriority;
    }

    private void getBatteryLevel(String message){
        if(context != null) {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            Console.writeToLogs("startTracking" , message + batLevel);
        }
    }

    public void disconnectToGoogle(){
        Log.d("Tracking" , "disconnect");
    }

    public ArrayList<Nmea> getNmeaList() {
        return nmeaList;
    }

    public ArrayList<String> getTimePositionList() {
        return timePointList;
    }

    /**
     * Needs a reported accuracy at or under the preference (default 85 m) and a reported speed
     * above 2.22 m/s, about 8 km/h. With accuracy 40 m, a speed of 2.0 gives false and 3.0 gives
     * true; a fix without accuracy or speed always gives false.
     */
    private boolean isUsable(Location point){

        int accuracy = 85;

        if(prefs != null){
            accuracy =  prefs.getInt(MainActivity.ACCURACY_VALUE, 85);
        }

        if(point != null && point.hasAccuracy() && point.getAccuracy() <= accuracy) {
            if (!point.hasSpeed() || point.getSpeed() <= 2.22)
                return false;
            else
                return true;
        }
        return false;
    }

    public boolean getInTripState() {

        if(controller != null)
            return controller.getInTripState();

        return false;
    }

    /**
     * The passed list is only counted here. A loading dialog is created and dismissed at once, the
     * sync is marked done and the controller is asked to check for a Wi-Fi update.
     */
    public void synchBackgroundLocation(ArrayList<Nmea> nmeas){

        Console.writeToLogs("synchBackgroundLocation", "nmeas to synch : " + String.valueOf(nmeas.size()));

        Loading_Dialog load = new Loading_Dialog(context, context.getString(R.string.processing_data));

        Console.writeToLogs("synchBackgroundLocation", "Background datas in db: " + DB_Manager.getInstance(context).getAllPoints().getCount());

        load.dismiss();

        backGroundTripHaveBeenSynch = true;
        controller.checkWifiUpdate();
    }


/**
 * Feeds every Location of the first argument list through addPointToTrip on a background thread;
 * with no arguments it does nothing.
 */
public class SynchLocationsTask extends AsyncTask<ArrayList<Location>, String, String> {
    @Override
    protected String doInBackground(ArrayList<Location>... params) {

        for(int i =0; params.length > 0 && i<params[0].size(); i++){
            addPointToTrip(params[0].get(i),false);
        }

        return null;
    }
}

    public void setHasStop(boolean b) {
        this.hasStopped = b;
    }

    /**
     * Buffer filled by addToTempLocation and replayed into the trip by addTempLocation.
     */
    private ArrayList<Location> tempLocations = new ArrayList<Location>(){};

    /**
     * Rejected fixes counted since the last accepted point; addPointToTrip clears it, and more
     * than 20 during a trip ends the trip.
     */
    private ArrayList<Location> invalidPoint = new ArrayList<>();


    /**
     * Keeps the flag locally and forwards it to the controller.
     */
    public void setStateLocationUpdates(boolean b){
        stateLocationUpdates = b;
        controller.stateLocationUpdates(b);
    }

    public boolean getStateLocationUpdate(){

        return stateLocationUpdates;
    }

    /**
     * Reached from the startTracking timer when no cancel arrived within 5 seconds.
     */
    public void locationUpdateTakeTooLong() {
        controller.autoStop();
    }

    public MainActivity getActivity() {
        return controller.getActivity();
    }


    public void setDistance(float dis) {
        controller.setDistance(dis);
    }


    public void updateTripsNumber() {
        controller.updateDashboardTripsNumber();
    }

    public Date getStartTripTime() {
        return startTripTime;
    }


    public void setConfigButtonPressed(int diff, long nmeasSize, long nmeasParam, int inserted){
        controller.setConfigButtonPressed(diff, nmeasSize, nmeasParam, inserted);
    }

    /**
     * Only fixes that pass isUsable can add a point or start a trip. Rejected non-null fixes go to
     * invalidPoint, and null is ignored.
     */
    public void checkLocationValidity(Location location){

        //Point must be usable
        if(location != null && isUsable(location)){

            //on start trip
            if(firstShot && controller.getInTripState()) {
                // The first usable fix of a trip is stored without comparing it to earlier points.
                addPointToTrip(location, false);
                firstShot = false;
            }
            else{
                //any others points saved

                if(controller.getInTripState()) {

                    double angle = -1.0;

                    //Check if there is a turn
                    if (oldBearing != -1) {
                        // Plain absolute difference of bearings in degrees; for example 90 and 120
                        // give 30, which passes the default 20.
                        angle = Math.abs(oldBearing - location.getBearing());

                    }

                    if (nmeaList.size() > 0) {
                        //last PositionData point in ArrayList
                        Location tempLocation = new Location("TempLocation");
                        tempLocation.setLatitude(nmeaList.get(nmeaList.size() - 1).getLatitude());
                        tempLocation.setLongitude(nmeaList.get(nmeaList.size() - 1).getLongitude());
                        tempLocation.setSpeed(nmeaList.get(nmeaList.size() - 1).getSpeed() / 3.6f);

                        //Distance between current position and last
                        float distance = location.distanceTo(tempLocation);

                        // Read on each fix, so changed preferences apply from the next fix.
                        int bearingVal = prefs.getInt(MainActivity.BEARING_VALUE, 20);
                        int distanceVal = prefs.getInt(MainActivity.DISTANCE_MIN_VALUE, 500);

                        //Distance is the minimum between two points
                        if (distance >= distanceVal && location.getSpeed() > 2.22) {

                            Console.writeToLogs("checkLocationValidity()", "change with distance: " + distance);
                            Console.writeToLogs("checkLocationValidity()", "change with distance (accuracy): " + location.getAccuracy());
                            Console.writeToLogs("checkLocationValidity()", "change with distance (bearing): " + location.getBearing());

                            addPointToTrip(location, false);

                            //Turn is enough and significant difference in distance
                        } else if (angle != -1.0 && angle > bearingVal && distance >= 5 && location.hasSpeed() && location.getSpeed() > 2.22) {
                            Console.writeToLogs("checkLocationValidity()", "change with bearing: " + angle);
                            Console.writeToLogs("checkLocationValidity()", "change with bearing(dis): " + distance);
                            addPointToTrip(location, false);

                        } else if (tempLocation.getSpeed() - location.getSpeed() >= 1.4 &&
                                tempLocation.getSpeed() - location.getSpeed() <= 2.8) {
                            Console.writeToLogs("checkLocationValidity()", "change with decrease of the speed: " +
                                    (tempLocation.getSpeed() - location.getSpeed()));
                            addPointToTrip(location, false);
                        }
                        //Management of the stop
                        else if(prefs.getBoolean(MainActivity.AUTO_START_KEY, true) || prefs.getBoolean(MainActivity.IBEACON, false)) {
                            if(!hasStopped) {
                                controller.autoStop();
                                Console.writeToLogs("checkLocationValidity()", "AutoStop is launch, stopTrip:  " + true);
                            }
                        }
                    } else { //First PositionData point
                        // An empty list inside a trip takes the fix unconditionally.
                        addPointToTrip(location, false);
                    }
                }
                //If not in trip state
                else if(!controller.getInTripState() && prefs.getBoolean(MainActivity.AUTO_START_KEY, true)){
                    Console.writeToLogs("checkLocationValidity", "Not in trip state, start autostart logic");
                    controller.autoStart(location);
                }

            }
        }
        //Point problem
       else if(location != null){

            invalidPoint.add(location);

           // The 21st rejected fix since the last accepted one ends a trip in progress. The list
           // is then cleared so that counting starts over.
           if(invalidPoint.size() > 20 && getInTripState()){
                Console.writeToLogs("checkLocationValidity()", "invalidPoint had more than 20 points, stop trip");
               controller.endTrip(false);
               invalidPoint.clear();
           }

            if(location.hasAccuracy()){

                if(getInTripState()) {
                    // The logged reason is judged against a fixed 85 m, not against the accuracy
                    // preference.
                    if (location.getAccuracy() > 85)
                        Console.writeToLogs("line 150: checkLocationValidity()", "Point reject, not enough accuracy: " + location.getAccuracy() + " Speed: " + location.getSpeed());
                    else
                        Console.writeToLogs("line 150: checkLocationValidity()", "Point reject, not enough speed: " + location.getAccuracy() + " Speed: " + location.getSpeed());
                }
            }
            else{
                Console.writeToLogs("line 150: checkLocationValidity()", "Points reject, No accuracy");
            }
    }
    }



    /**
     * Replays the buffered fixes as ordinary trip points; any exception is only logged.
     */
    private void addTempLocation(){
        Console.writeToLogs("addTempLocation", "5 last point taken for the turn!");
        try {
            for(Location l : tempLocations) {
                addPointToTrip(l, false);
                Console.writeToLogs("tempLocation add:" , String.valueOf(l.getLatitude()) + "," + String.valueOf(l.getLongitude()));
            }
        }
        catch (Exception e){
            Console.writeToLogs("addTempLocation", "Unable to send the last 5 points" + e);
        }
    }


    //Adding up to 5 last point before the turn
    private void addToTempLocation(Location point){
        try{
            int nbPosition = tempLocations.size();
        }
        catch (Exception e){
            Console.writeToLogs("addToTempLocation", "Unable to do the swap " + e);
        }
        try {
            if (tempLocations.size() > 5) {
                tempLocations.clear();
                Console.writeToLogs("addToTempLocation", "Array is reset to a new, more than 5 points! The first is added");
                tempLocations.add(point);

            } else {
                tempLocations.add(point);
                Console.writeToLogs("addToTempLocation", "location add to the array");
            }
        }
        catch (Exception e){
            Console.writeToLogs("addToTempLocation", "Unable to add location to temps array" + e);
        }
    }

    //Point improved add to the trip
    private void addPointToTrip(Location l, boolean isEnded){


        if(l != null) {
            if(!controller.getInTripState())
              controller.startTrip(true);

            //A valid point clears the invalid point list
            if(invalidPoint.size() > 0){
                Console.writeToLogs("addPointToTrip", "invalidPoint got cleared");
                invalidPoint.clear();
            }

            setLastLocation(l);

            Console.writeToLogs("Tracking", "Points Added ");
            controller.setStopTrip(false);
            controller.setHasStopped(false);
            controller.setStopTimerToNull();
            Console.writeToLogs("Tracking()", "stopTrip:  " + isEnded);
            Nmea nmea;
            if (!isEnded)
                //PositionData Point generated
                nmea = new Nmea(new Date(l.getTime()), l.getLongitude(), l.getLatitude(), speedConversion(l.getSpeed()), l.getBearing(), "2");
            else {
                //PositionData generate for the last point
                nmea = new Nmea(new Date(l.getTime()), l.getLongitude(), l.getLatitude(), speedConversion(l.getSpeed()), l.getBearing(), DataType.ENDTRIP);
            }

            //Save nmeas in DB
            Cursor points = DB_Manager.getInstance(getActivity()).getAllpointsCount();
            String nmeasCount = String.valueOf(points.getCount());
            points.close();
            DB_Manager.getInstance(getActivity()).insertIndividualPoint(nmea, nmeasCount);

            // Relies on Nmea equality. A duplicate is kept out of the list, but it has already
            // been inserted into the database above.
            if(!nmeaList.contains(nmea))
                nmeaList.add(nmea);

            //first point reset the time (in case there is a big delay the first time getting a point
            if(nmeaList.size() == 1) {
                // Uses the current clock rather than the fix time, so a slow first fix does not
                // shift the start.
                startTripTime = new Date(Calendar.getInstance().getTimeInMillis());
                String date = DateFormat.format("dd MMM yyyy à hh:mm:ss a", new Date()).toString();
                controller.updateStartTime(date);
            }

            //Save last PositionData bearing
            oldBearing = l.getBearing();

            controller.updateDistanceView();

            Console.writeToLogs("Tracking" , "Positions " + nmea.getDate().getHours() + ":" + nmea.getDate().getMinutes() + ":" + nmea.getDate().getSeconds() + ", " + nmea.getLatitude() + ", "
                    + nmea.getLongitude() + ", " + nmea.getSpeed() + ", " + nmea.getDirection() + ", " + nmea.getComment() + ", " + nmea.getDataType());



            controller.updateTripsNumber();
            Console.writeToLogs("Tracking", "oldBearing " + String.valueOf(oldBearing));

            if(getActivity() != null) {
                Console.writeToLogs("isForeground", "isForground: " + getActivity().getForeground());
            }
            else {
                Console.writeToLogs("isForeground", "isForground: activity null");
            }
        }
        else{
            Console.writeToLogs("addPointToTrip", "Point without speed");
        }
    }

    public ArrayList<Long> getTimePointList_long() {
        return timePointList_long;
    }

    /**
     * Null is ignored, so the last known fix is kept.
     */
    public void setLastLocation(Location lastLocation){
        if(lastLocation != null)
            this.lastLocation = lastLocation;
    }

    //Converts m/s to km/h
    public float speedConversion(float val){
        // For example, 10 m/s gives 36 km/h.
        return (val*3.6f);
    }

    /**
     * Empty GoogleApiClient callbacks.
     */
    @Override
    @Deprecated
    public void onConnected(Bundle bundle) {
    }
    @Override
    @Deprecated
    public void onConnectionSuspended(int i) {
    }

    @Override
    @Deprecated
    public void onConnectionFailed(ConnectionResult result) {
    }

    /**
     * Only records the fix; filtering happens in checkLocationValidity.
     */
    @Override
    @Deprecated
    public void onLocationChanged(Location location) {
        if(location != null){

            lastLocation = location;
        }
    }

}
