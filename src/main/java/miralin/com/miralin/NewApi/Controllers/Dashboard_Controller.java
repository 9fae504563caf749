/*
 * Drives the dashboard's synchronisation of recorded positions and exposes trip statistics to the
 * home fragment. synch checks connectivity and the stored point count. When enough points are
 * stored, getTripsFromDB turns the database rows into Nmea points in the shared nmeas list. It
 * then either groups them into trips and pushes them through the REST logger task, or hands them
 * to the activity's TCP path. Completion comes back through loggerListener, which clears the
 * stored trips, refreshes the counter and re-enables the fragment's synch control. The statistics
 * getters read whatever Statistics_Trips was last passed to setStatistiqueTrips.
 */
package miralin.com.miralin.NewApi.Controllers;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import miralin.com.miralin.Dialogs.Error_Dialog;
import miralin.com.miralin.Fragments.Home_Fragments.Home_Fragment;
import miralin.com.miralin.MainActivity;
import miralin.com.miralin.MainActivity_OldAPI;
import miralin.com.miralin.NewApi.API.Models.Function;
import miralin.com.miralin.NewApi.API.Models.Nmea;
import miralin.com.miralin.NewApi.API.Models.Statistics_Trips;
import miralin.com.miralin.NewApi.API.Models.Token;
import miralin.com.miralin.NewApi.API.Tasks.DeviceServiceTask;
import miralin.com.miralin.NewApi.API.Tasks.TripsServiceTasks;
import miralin.com.miralin.NewApi.Services.LocationService;
import miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI.LoggerRestfullAPIServiceTask;
import miralin.com.miralin.R;
import miralin.com.miralin.Tools.Console;
import miralin.com.miralin.Tools.DB_Manager;

public class Dashboard_Controller {

    private Context context;
    /**
     * Stays null until setStatistiqueTrips is called, so the percentage, distance and duration
     * getters below must not run before that.
     */
    private Statistics_Trips statistics_trips;
    private TripsServiceTasks tripsServiceTasks;
    private DeviceServiceTask deviceServiceTask;
    private Home_Fragment fragment;
    /**
     * A new task is created on each push in getTripsFromDB, and loggerListener is attached to it
     * before it runs.
     */
    private LoggerRestfullAPIServiceTask restfullAPIServiceTask;

    /**
     * getTripsFromDB and setEndTrip append to it, and getTripsFromDB empties it once the points are
     * handed on, so each synch sends only what the database holds then.
     */
    ArrayList<Nmea> nmeas = new ArrayList<>();
    public Date dateSinceSubscriptionDialog = null;

    public Dashboard_Controller(Context context, Home_Fragment fragment){

        this.context = context;
        this.fragment = fragment;
        tripsServiceTasks = new TripsServiceTasks();
        deviceServiceTask = new DeviceServiceTask();

    }

    public void setStatistiqueTrips(Statistics_Trips statistics_trips){
        this.statistics_trips = statistics_trips;
    }


    public double getBusinessTripsPercentage(){
        return statistics_trips.getPercentageBusiness();
    }

    public double getPersonalTripsPercentage(){
        return statistics_trips.getPercentagePersonal();
    }

    public double getBuisnessDistance() { return statistics_trips.getDistanceBusiness(); }

    public double getTotalDuaration() { return statistics_trips.getTotalDuration(); }

    public double getPersoDistance() { return statistics_trips.getDistancePersonal(); }

    /**
     * Reads every remaining cursor row into parallel lists, one entry per row at the same index,
     * then builds one Nmea per row from those lists. The cursor is only moved forward, so a cursor
     * already past its last row yields no points; it is not closed here.
     */
    private  void getTripsFromDB(Cursor locationsCursor) {

        ArrayList<String> tripsName = new ArrayList<String>();
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        ArrayList<Long> times = new ArrayList<Long>();
        ArrayList<Float> bearing = new ArrayList<Float>();
        ArrayList<Float> speed = new ArrayList<Float>();
        ArrayList<String> comment = new ArrayList<String>();
        ArrayList<String> dataType = new ArrayList<String>();

        while(locationsCursor.moveToNext()) {
            // Column indexes are looked up again for each row; getColumnIndexOrThrow throws
            // IllegalArgumentException if any of these eight columns is missing from the query.
            int indexLatitude = locationsCursor.getColumnIndexOrThrow("latitude");
            int indexLongitude = locationsCursor.getColumnIndexOrThrow("longitude");
            int indexTime = locationsCursor.getColumnIndexOrThrow("time");
            int indexTrip = locationsCursor.getColumnIndexOrThrow("tripName");
            int indexBearing = locationsCursor.getColumnIndexOrThrow("bearing");
            int indexSpeed = locationsCursor.getColumnIndexOrThrow("speed");
            int indexComment = locationsCursor.getColumnIndexOrThrow("comment");
            int indexDataType = locationsCursor.getColumnIndexOrThrow("dataType");

            double latitude = locationsCursor.getDouble(indexLatitude);
            double longitude = locationsCursor.getDouble(indexLongitude);
            String tripName = locationsCursor.getString(indexTrip);
            Long time = locationsCursor.getLong(indexTime);
            Float bearings = locationsCursor.getFloat(indexBearing);
            Float speeds = locationsCursor.getFloat(indexSpeed);
            String comments = locationsCursor.getString(indexComment);
            String dataTypes = locationsCursor.getString(indexDataType);

            points.add(new LatLng(latitude,longitude));
            tripsName.add(tripName);
            times.add(time);
            bearing.add(bearings);
            speed.add(speeds);
            comment.add(comments);
            dataType.add(dataTypes);
        }

        for (int i = 0; i < tripsName.size(); i++) {

            // Stays null if building the point throws, and that null is still appended to nmeas,
            // so later steps check entries for null.
            Nmea nmea = null;

            try {
                Date date = new Date(times.get(i));
                double lon = points.get(i).longitude;
                double lat = points.get(i).latitude;
                float speedKnots = speed.get(i);
                float headingDegree = bearing.get(i);
                String pointDataType = dataType.get(i);
                nmea = new Nmea(date, lon, lat, speedKnots, headingDegree, pointDataType);
                try{

                    // Null or empty comments are not copied, leaving the point's comment as the
                    // Nmea constructor set it.
                    if (comment.get(i) != null && !comment.get(i).equals(""))
                        nmea.setComment(comment.get(i));

                }catch (Exception ex){}

            } catch (Exception e) {
            }
            nmeas.add(nmea);
        }

        Console.writeToLogs("getTripsFromDB", "Nmeas got from db: " + nmeas.size());

        comment.clear();
        MainActivity_OldAPI mainActivityOldAPI = null;
        MainActivity mainActivity = null;
        if (MainActivity.usingOldAPI)
            mainActivityOldAPI = (MainActivity_OldAPI) fragment.getActivity();
        else
            mainActivity = (MainActivity) fragment.getActivity();
        // Mode and credentials come from the same private preferences file that synch reads;
        // missing keys fall back to empty strings and are passed to the logger task unchanged.
        SharedPreferences share = fragment.getActivity().getSharedPreferences("com.miralin.MainActivity",context.MODE_PRIVATE);
        String mode = share.getString(MainActivity_OldAPI.MODE_KEY, "");
        String passwrd = share.getString(MainActivity_OldAPI.PASSWORD_KEY, "");
        String username = share.getString(MainActivity_OldAPI.USERNAME_KEY, "");
        // Whichever branch ran above, the activity is cast to MainActivity here, because its
        // isTCPComunication and nmeaToTCP choose and perform the transport.
        mainActivity = ((MainActivity) fragment.getActivity());
        // if TCP false so send with JSON, if TCP true so send with TCP
        if (!mainActivity.isTCPComunication()){
            // Working list for the group being built; trips collects the finished groups.
            ArrayList<Nmea> nmea = new ArrayList<>();
            ArrayList<ArrayList<Nmea>> trips = new ArrayList<ArrayList<Nmea>>();
            try{
                // sort array points by time
                nmeas.sort(new Comparator<Nmea>() {
                    @Override
                    public int compare(Nmea nmea1, Nmea nmea2) {
                        return Long.compare(nmea1.getDate().getTime(), nmea2.getDate().getTime());
                    }
                });
            }catch (Exception ex){ Console.writeToLogs("sort", "Unable to sort the array of points" + "Exception: " + ex); }
            for (Nmea point:
                    nmeas) {
                nmea.add(point);
                // A point whose data type is "43" closes the current group: a copy of the working
                // list, including that point, becomes a trip and the working list is cleared. For
                // example, points A, B, C, E1, D, E2, where only E1 and E2 have that type, give
                // the groups [A, B, C, E1] and [D, E2].
                if (point != null && point.getDataType() != null && point.getDataType().equals("43")) {
                    if (nmea.size() > 0){
                        // A null first point keeps the group from being stored, but its points are
                        // still cleared.
                        if (nmea.get(0) != null && !trips.contains(nmea.get(0))) {
                            ArrayList<Nmea> points1 = new ArrayList<>(nmea);
                            trips.add(points1);
                        } else {
                            Console.writeToLogs("synch()", "Trips already in the nmeas");
                        }
                        nmea.clear();
                    }
                }
                // Until a group has been stored, the working list object itself is put in trips,
                // so points with no "43" marker at all still go out as one trip. Being the same
                // object, that entry changes whenever the working list is filled or cleared; if
                // left empty, the size filter below drops it.
                if (trips.isEmpty())
                    trips.add(nmea);
            }
            ArrayList<ArrayList<Nmea>> tripsToDelete = new ArrayList<>();
            String comments = "";
            for (ArrayList<Nmea> trip :
                    trips) {
                // Groups of two points or fewer are dropped. A comment on the first point of a
                // dropped group moves to the first point of the next longer group. For example, if
                // [D, E2] carries a comment on D and is followed by [F, G, H, E3], D's comment is
                // set on F.
                if (trip.size() <= 2) {
                    if (trip.size() > 0 && trip.get(0) != null &&
                            trip.get(0).getComment() != null) {
                        comments = trip.get(0).getComment();
                        Console.writeToLogs("getTripsFromDB","Trips to delete size: " + trip.size());
                    }

                    tripsToDelete.add(trip);

                } else {
                    if  (!comments.equals("")) {
                        trip.get(0).setComment(comments);
                        comments = "";
                    }
                }
            }
            // remove the trips who have been filtered previously
            trips.removeAll(tripsToDelete);

            //sort trips
            trips.sort(new Comparator<ArrayList<Nmea>>() {
                @Override
                public int compare(ArrayList<Nmea> nmeaArrayList1, ArrayList<Nmea> nmeaArrayList2) {
                    return Long.compare(nmeaArrayList1.get(0).getDate().getTime(), nmeaArrayList2.get(0).getDate().getTime());
                }
            });
            // With nothing to push, the listener is called directly, so the stored trips are still
            // removed and the synch control is re-enabled just as after a push.
            if (trips.size() > 0) {
                // The task gets the mode, the credentials, the endpoint path and the grouped
                // trips. It authenticates through the activity first and reports back through
                // loggerListener.
                restfullAPIServiceTask = new LoggerRestfullAPIServiceTask(mode,username,passwrd,"/pushPositionData",trips,"");
                restfullAPIServiceTask.setListener(loggerListener);
                restfullAPIServiceTask.authenticate((MainActivity) fragment.getActivity()).execute();
            } else {
                // no push position data executed so still notify the synch is done
                loggerListener.pushPositionDataSended("no push", "no push");
            }
        } else {
            // The TCP path receives the whole collected list, ungrouped and unsorted, including
            // any null entries.
            mainActivity.nmeaToTCP(nmeas);
        }
        // Emptying the shared list after either transport keeps the next run from sending these
        // points again.
        nmeas.clear();

        Console.writeToLogs("synch()", DB_Manager.getInstance(context).getAllTrips() + " PositionData Synchronized");

        // Notification id 1000 is cancelled once the points have been handed on, not when the push
        // completes.
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(nMgr != null)
            nMgr.cancel(1000);

    }

    /**
     * Copies pending points into a batch. Once the loop index reaches 999, at the thousandth
     * point, the batch is removed from nmeas, passed to limitNmeasReach with the stored
     * credentials, and then emptied. The cursor is only passed through.
     */
    private void sendPositionData(Cursor cursor) {
        SharedPreferences share = fragment.getActivity().getSharedPreferences("com.miralin.MainActivity",context.MODE_PRIVATE);
        String mode = share.getString(MainActivity_OldAPI.MODE_KEY, "");
        String passwrd = share.getString(MainActivity_OldAPI.PASSWORD_KEY, "");
        String username = share.getString(MainActivity_OldAPI.USERNAME_KEY, "");
        ArrayList<Nmea> limitNmeas = new ArrayList<>();

        for (int i = 0; i < nmeas.size(); i++){
            limitNmeas.add(nmeas.get(i));
            if (i >= 999) {
                nmeas.removeAll(limitNmeas);
                limitNmeasReach(cursor, username, passwrd, limitNmeas);
                limitNmeas.clear();
                Console.writeToLogs("sendPushPosition", "limit Position Data Reach");
            }
        }
    }

    public void synch() {

        SharedPreferences share = null;
        // Preferences are read only when a fragment is attached; without them, the
        // nothing-to-synch message below is skipped.
        if (fragment != null)
            share  = fragment.getActivity().getSharedPreferences("com.miralin.MainActivity",context.MODE_PRIVATE);
        // If there is an active network connection, push al trips to the server
        if (isNetworkAvailable()) {

            Console.writeToLogs("synch()", DB_Manager.getInstance(context).getAllTrips() + " PositionData Synchronized");

            // All trips not synchronized are loaded from the db
            if (DB_Manager.getInstance(context).getAllPoints().getCount() > 5) {

                Toast.makeText(context, context.getResources().getString(R.string.inSynch), Toast.LENGTH_SHORT).show();
                // A fresh cursor from getAllPoints is passed in, so reading starts before its
                // first row.
                getTripsFromDB(DB_Manager.getInstance(context).getAllPoints());

                DB_Manager.getInstance(context).getAllPoints().getCount();
            } else if (share != null){

                // tell the user there is nothing to synch only when automatic synch without wifi is disabled
                if (!share.getBoolean(MainActivity_OldAPI.AUTO_SYNCH_WITHOUT_WIFI, false)){
                    Toast.makeText(context, context.getResources().getString(R.string.no_trips_synch), Toast.LENGTH_SHORT).show();
                    fragment.enableSynch();
                }
            }

            // If a trip is running in the background, end it

            if (LocationService.getInstance() != null && LocationService.getInstance().getInTripBackgroundState()) {
                // The background trip is stopped only after the stored points were read above.
                LocationService.getInstance().stopBackgroundTrip(true);

                Console.writeToLogs("synch", "LocationService.getInstance().getInTripBackgroundState() == true, end trip added");
            }
            else
                Console.writeToLogs("synch", "LocationService.getInstance().getInTripBackgroundState() == false");

            // The counter shows the number of stored trips here, while updateTripsNumber shows the
            // number of stored points.
            fragment.setNotificationTripsNumber(DB_Manager.getInstance(context).getAllTrips().getCount());

        } else {
            // Without a network, nothing is read or sent, and the synch control is re-enabled
            // before the dialog appears.
            Error_Dialog error_dialog = new Error_Dialog(context,context.getResources().getString(R.string.no_internet_connection));
            fragment.enableSynch();
            error_dialog.show();

        }
    }

    /**
     * Check the network connection
     * @return true if an active network is connected
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void postFunction(Function function, Token token) {
        // The task is built and started at once; nothing here waits for its result.
        deviceServiceTask.postFunctions(function,token).execute();
    }

    public void updateTripsNumber() {

        // Shows the stored point count only above four points and 0 otherwise: for example, 4
        // points show 0 and 7 points show 7. Each getAllPoints call runs the query again.
        if (DB_Manager.getInstance(context).getAllPoints().getCount() > 4)
            fragment.setNotificationTripsNumber(DB_Manager.getInstance(context).getAllPoints().getCount());
        else
            fragment.setNotificationTripsNumber(0);
    }

    public void postComment(String comment, Token mToken) {
        // Without a token, nothing is posted and no error is raised.
        if (mToken != null)
            tripsServiceTasks.postActiveTrip(comment,mToken).execute();
    }


    /**
     * Callbacks for the REST logger task started in getTripsFromDB; pushPositionDataSended is also
     * called directly when there is nothing to push.
     */
    LoggerRestfullAPIServiceTask.restfullTaskListener loggerListener = new LoggerRestfullAPIServiceTask.restfullTaskListener() {
        @Override
        public void authenticateObtained(String error, String requestResponse, int response) {
            // Any status other than 200 shows a generic error and re-enables synch, while a 200
            // needs no action here.
            if (response != 200) {
                Error_Dialog errorDialog = new Error_Dialog(context, fragment.getString(R.string.error));
                errorDialog.show();
                fragment.enableSynch();
            }
        }

        @Override
        public void pushPositionDataSended(String error, String requestResponse) {
            // Neither argument is inspected, so the stored trips are removed, the counter
            // refreshed and the synch control re-enabled whatever the push returned.
            DB_Manager.getInstance(context).removeTrips();
            updateTripsNumber();
            Toast.makeText(context, context.getResources().getString(R.string.trips_synch), Toast.LENGTH_SHORT).show();
            fragment.clearNotification();
            fragment.enableSynch();
        }
    };

    /**
     * An added point waits in nmeas until the next getTripsFromDB run, where the JSON path sorts
     * it among the database points by time.
     */
    public void setEndTrip(Nmea nmea) {
        nmeas.add(nmea);
    }

    private void limitNmeasReach(Cursor cursor, String username, String password, ArrayList<Nmea> nmeas) {
    }
}
