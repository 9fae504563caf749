/*
 * Loads one day's trips from the old service for the selected vehicle and hands them to the trips
 * fragment. The constructor reads mode and credentials from preferences, builds a trips task with
 * the user, contacts, vehicles and filter, and a device task, then attaches the listener to the
 * trips task. setDate stores the date and, when a GPS is selected, calls getTripsForDay. Its
 * request returns through tripsObtained, which keeps the list and invalidates the fragment with
 * it. Posting a trip also goes through the trips task, and its reply is only logged.
 */
package miralin.com.miralin.OldApiControllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import miralin.com.miralin.Fragments.Trips_Fragment;
import miralin.com.miralin.MainActivity_OldAPI;
import miralin.com.miralin.NewApi.API.Models.Token;
import miralin.com.miralin.NewApi.API.Models.Trips;
import miralin.com.miralin.NewApi.API.Models.Vehicle;
import miralin.com.miralin.NewApi.Controllers.Trips_Controller;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Contact_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.TripFilter_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Trip_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.User_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Vehicle_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI.DeviceServiceTask_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI.TripsServiceTask_OldAPI;
import miralin.com.miralin.Tools.Console;

public class TripsController_OldAPI extends Trips_Controller {
    private TripsServiceTask_OldAPI serviceTask_oldAPI;
    private ArrayList<Trip_OldAPI> mTrips;
    private Trips_Fragment trips_fragment;
    private DeviceServiceTask_OldAPI deviceServiceTask_oldAPI;

    public TripsController_OldAPI(Context context, User_OldAPI user, ArrayList<Contact_OldAPI> contacts, ArrayList<Vehicle_OldAPI> vehicles, TripFilter_OldAPI filter, Trips_Fragment fragment) {
        trips_fragment = fragment;
        SharedPreferences prefs = context.getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
        String mode = prefs.getString(MainActivity_OldAPI.MODE_KEY, "");
        String password = prefs.getString(MainActivity_OldAPI.PASSWORD_KEY, "");
        String username = prefs.getString(MainActivity_OldAPI.USERNAME_KEY, "");
        serviceTask_oldAPI =  new TripsServiceTask_OldAPI(mode, username, password, user, contacts, vehicles, filter);
        deviceServiceTask_oldAPI = new DeviceServiceTask_OldAPI(mode, username, password);

        serviceTask_oldAPI.setListener(Trips_listener_oldAPI);
    }

    public TripsServiceTask_OldAPI getTripServiceTask() {
        return serviceTask_oldAPI;
    }

    TripsServiceTask_OldAPI.TripServiceTaskListener_OldAPI Trips_listener_oldAPI = new TripsServiceTask_OldAPI.TripServiceTaskListener_OldAPI() {
        @Override
        public void tripsObtained(String status, ArrayList<Trip_OldAPI> result) {
            // Each response replaces the whole stored list.
            mTrips = result;
            Console.writeToLogs("tripsObtained", "trips obtained for: " + TripsController_OldAPI.this.getCurrentDate().getTime());
            trips_fragment.invalidateListWithOldApi(mTrips);
        }

        @Override
        public void tripPosted(String status, Trip_OldAPI trip) {
            // Logs only a trip that came back non-null with a non-zero id.
            if (trip != null && trip.getTripId() != 0){
                Console.writeToLogs("Trips post", "trip post id: " + trip.getTripId());
            }
        }
    };

    @Override
    public void setVehicles(ArrayList<Vehicle> vehicles) {}

    @Override
    public void setDate(Calendar date, Token token, int managerId) {
        Log.d("setDate", "test");
        // Stored in the inherited field that getCurrentDate returns and getTripsForDay reads.
        currentDate = date;
        MainActivity_OldAPI mainActivityOldApi = (MainActivity_OldAPI) trips_fragment.getActivity();
        // Without a selected GPS the date is still stored, but no trips are fetched.
        if (mainActivityOldApi.getSelectedGps() != null ) {
            getTripsForDay(mainActivityOldApi.getSelectedGps().getIdVehicule());
        }
    }

    @Override
    public Calendar getCurrentDate() {
        return super.getCurrentDate();
    }

    public void postCommentOldAPI(Trip_OldAPI trip) {
        // Sends the whole trip through postTrip; the reply arrives in tripPosted.
        serviceTask_oldAPI.postTrip(trip).execute();
    }

    @Override
    public ArrayList<Trips> getmTrips() {
        // Always returns a new empty list; trips from this service reach the fragment through
        // invalidateListWithOldApi instead.
        return new ArrayList<Trips>();
    }

    public void getTripsForDay(int vehicleId){

        Calendar beginDate = Calendar.getInstance();
        // The range covers the day of the current date, from 00:00:01 to 23:59:59 below; for day D
        // that is D 00:00:01 through D 23:59:59.
        beginDate.set(getCurrentDate().get(Calendar.YEAR), getCurrentDate().get(Calendar.MONTH), getCurrentDate().get(Calendar.DATE), 0, 0, 1);

        Calendar endDate = Calendar.getInstance();
        endDate.set(getCurrentDate().get(Calendar.YEAR), getCurrentDate().get(Calendar.MONTH), getCurrentDate().get(Calendar.DATE), 23, 59, 59);

        // Both bounds are sent as Date objects together with the vehicle id.
        serviceTask_oldAPI.getTrips(vehicleId, new Date(beginDate.getTimeInMillis()), new Date(endDate.getTimeInMillis())).execute();

    }
}
