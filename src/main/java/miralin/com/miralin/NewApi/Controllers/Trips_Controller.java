package miralin.com.miralin.NewApi.Controllers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import miralin.com.miralin.Dialogs.Error_Dialog;
import miralin.com.miralin.Fragments.Trips_Fragment;
import miralin.com.miralin.NewApi.API.Models.Token;
import miralin.com.miralin.NewApi.API.Models.Trips;
import miralin.com.miralin.NewApi.API.Models.Vehicle;
import miralin.com.miralin.NewApi.API.Tasks.TripsServiceTasks;
import miralin.com.miralin.R;
import miralin.com.miralin.Tools.Console;

/**
 * Loads the trips of the current day for the trips fragment and posts trip comments.
 */
public class Trips_Controller {

    /**
     * The day shown; today until a date is set.
     */
    protected Calendar currentDate = Calendar.getInstance();

    private Trips_Fragment tripsFragment;
    private ArrayList<Vehicle> vehicles;
    private TripsServiceTasks tripsServiceTasks;
    private ArrayList<Trips> mTrips;

    /**
     * For subclasses that load the trips through another service.
     */
    public Trips_Controller() {
    }

    public Trips_Controller(Trips_Fragment tripsFragment, ArrayList<Vehicle> vehicles, Token token) {
        this.tripsFragment = tripsFragment;
        this.vehicles = vehicles;
        tripsServiceTasks = new TripsServiceTasks();
        tripsServiceTasks.setListener(tripServiceTaskListener);
    }

    private TripsServiceTasks.TripServiceTaskListener tripServiceTaskListener = new TripsServiceTasks.TripServiceTaskListener() {
        @Override
        public void tripsObtained(String result, ArrayList<Trips> trips) {
            // Cached for getmTrips, which returns null until the first list has arrived.
            mTrips = trips;
            Console.writeToLogs("tripsObtained", "trips nbr: " + trips.size());
            if (tripsFragment.isFragmentUIActive()) {
                tripsFragment.invalidateList(trips);
            }
        }

        @Override
        public void error(int responseCode) {
            tripsFragment.stopLoadingAnim();
            tripsFragment.stopRefresh();
            // A code of -1 shows the no-connection message. Every other code shows the generic
            // error.
            if (tripsFragment.isFragmentUIActive()) {
                if (responseCode == -1) {
                    new Error_Dialog(tripsFragment.getContext(), tripsFragment.getString(R.string.no_internet_connection)).show();
                } else {
                    new Error_Dialog(tripsFragment.getContext(), tripsFragment.getString(R.string.error)).show();
                }
            }
        }

        @Override
        public void commentAdd() {
            // The day is reloaded so the list shows the new comment.
            tripsFragment.refresh();
        }
    };

    public Calendar getCurrentDate() {
        return currentDate;
    }

    public void setDate(Calendar date, Token token, int managerId) {
        currentDate = date;
        getTripsForDay(managerId, token);
    }

    public void setVehicles(ArrayList<Vehicle> vehicles) {
        this.vehicles = vehicles;
    }

    public ArrayList<Trips> getmTrips() {
        return mTrips;
    }

    public void postComment(int idTrip, String comment, Token token) {
        tripsServiceTasks.postComment(idTrip, comment, token).execute();
    }

    /**
     * Asks for the trips of the contact on every vehicle for the current local day, from 00:00:01
     * to 23:59:59.
     */
    public void getTripsForDay(int contactId, Token token) {
        Calendar beginDate = Calendar.getInstance();
        beginDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE), 0, 0, 1);

        Calendar endDate = Calendar.getInstance();
        endDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE), 23, 59, 59);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        // The vehicle ids are sent as a comma-separated list.
        String vehicleIds = "";
        if (vehicles != null) {
            for (Vehicle vehicle : vehicles) {
                vehicleIds += (vehicleIds.equals("") ? "" : ",") + vehicle.getId();
            }
        }

        tripsServiceTasks.getTrip(contactId, vehicleIds, sdf.format(beginDate.getTime()), sdf.format(endDate.getTime()), token).execute();
    }
}
