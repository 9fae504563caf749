/*
 * Home screen that switches one view between a dashboard layout and an in-trip layout, and hands
 * the contents of each to DashboardState and InTripState. Both helpers share one click listener:
 * the end button stops the trip, and the start button either starts one or, when start is
 * disabled, asks for location permission. Most public methods forward activity events to the
 * current helper and skip the call while that helper is null. onResume and the saved-state
 * callbacks match the visible layout to the activity's in-trip flag, using alreadyInTripState to
 * remember which layout was last shown.
 */
package miralin.com.miralin.Fragments.Home_Fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

import miralin.com.miralin.MainActivity;
import miralin.com.miralin.MainActivity_OldAPI;
import miralin.com.miralin.NewApi.API.Models.Nmea;
import miralin.com.miralin.NewApi.API.Models.Statistics_Trips;
import miralin.com.miralin.R;
import miralin.com.miralin.Tools.Console;

public class Home_Fragment extends Fragment {

    private LinearLayout dashboardLinearLayout,InTripLinearLayout;
    private boolean tripStartTime;
    private InTripState inTripState;
    private DashboardState dashboardState;
    private View rootView;
    private MainActivity activity;
    private Statistics_Trips statistics_trips;
    /**
     * True after setTripState and false after setDashboardState; onResume compares it with the
     * activity's trip flag to decide whether to switch layouts.
     */
    private boolean alreadyInTripState;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

         // Re-read on every call, so the cached view always works with the current activity.
         activity = (MainActivity) getActivity();

        if (rootView == null) {
            // Inflate the layout for this fragment
             rootView = inflater.inflate(R.layout.home_fragment_dashboard, container, false);

            dashboardLinearLayout = (LinearLayout) rootView.findViewById(R.id.dashboardLinerLayout);
            InTripLinearLayout = (LinearLayout) rootView.findViewById(R.id.linearInTripFragment);


            inTripState = new InTripState(rootView, startEndTripButtonListener);
            dashboardState = new DashboardState(rootView, Home_Fragment.this, startEndTripButtonListener);

        }else{
            // When the view is reused, the trip views are redrawn instead of the helpers being
            // rebuilt.
            inTripState.invalidateDistanceView();
            inTripState.invalidateStartView();

        }


        // The fragment always starts on the dashboard; onViewStateRestored or onResume may switch
        // to the trip layout afterwards.
        setDashboardState();


        // If is free plan, disable all payment features
        if(!((MainActivity_OldAPI)activity).isHaveAccessToPayingFeatures()){
            // Called after setDashboardState so the helper built just above gets the restriction.
            // The check above also needs the activity to be a MainActivity_OldAPI.
            haveAccessPaymentFeatures(false);
        }

        return rootView;
    }

    public void synch(){
        if (dashboardState != null)
            dashboardState.synch();
    }

    public void hideLoading(){
        dashboardState.hideLoading();
    }

    public void changeTripState(boolean inTrip){
       if(inTrip){
           setTripState();
       }else
           setDashboardState();
    }

    public void updateTripDistance(float distance){
        if(inTripState != null)
            inTripState.updateDistanceView(distance);
    }
    public void checkWifiUpdate(){
        if(dashboardState != null)
            dashboardState.checkWifiToUpdate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // These keys are read back in onViewStateRestored.
        outState.putBoolean("IN_TRIP", activity.getInTripState());
        outState.putString("TRIP_START_TIME", inTripState.getTripStartDate());
        super.onSaveInstanceState(outState);
    }

    @Override public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // The layout is switched only while the trip layout is hidden, so a trip screen that
            // is already showing is not set up again.
            if(savedInstanceState.getBoolean("IN_TRIP") && InTripLinearLayout.getVisibility() == View.GONE )
                setTripState();

            // The saved start time is restored whether or not a trip was in progress.
            inTripState.updateStartTime(savedInstanceState.getString("TRIP_START_TIME"));
        }

    }

    // Controller for the start trip and end trip buttons
    View.OnClickListener startEndTripButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {






            // The end button stops the trip at once with stopTrip(true). The start button either
            // starts a trip or, if start is disabled, asks for permissions.
            if(v.getId() == R.id.end_trip_btn){
                // Right away finish the trip
                inTripState.stopTrip(true);
            }
            // If it is the start trip button
            else if (v.getId() == R.id.start_trip_btn) {


                // If we are able to start a trip
                if(dashboardState.getStartEnable()){
                // If we are not already in a trip
                    if(!activity.getInTripState()){
                        // The activity's trip flag is set before the trip starts. If a trip is
                        // already running, the else branch only shows its layout and starts
                        // nothing new.
                        activity.setInTrip_fragment(true); // Set in trip state

                        inTripState.startTrip();
                        setTripState();

                    }else{
                        setTripState();
                    }

                }else{
                    // Check if needed permission are granted
                    MainActivity.checkLocationPermission(activity, true);

                    // Background location permission is a separate request only from Android 10
                    // (API Q) onwards.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                        MainActivity.checkBackgroundLocationPermission(activity,true );

                    }
                }
            }

        }
    };



    /***
     * Set InTripFragment as the current visible state layout
     */
    public void setTripState(){
        // The flag is set before the null check, so it records the trip layout even when the
        // layouts are missing and nothing is shown.
        alreadyInTripState = true;
        if(InTripLinearLayout != null && dashboardLinearLayout != null) {
            dashboardLinearLayout.setVisibility(View.GONE);
            InTripLinearLayout.setVisibility(View.VISIBLE);
            Console.writeToLogs("setTripState", "InTripLinearLayout is visible and dashboardLinearLayout is gone");
        }
        else
            Console.writeToLogs("setTripState", "InTripLinearLayout or InTripLinearLayout is null");

        // A missing trip helper is rebuilt; an existing one only reloads its configuration.
        if(inTripState ==null){
            inTripState = new InTripState(rootView, startEndTripButtonListener);
        }else{
            inTripState.refreshConfiguration();
        }

    }


    /**
     * Set DashboardFragment as the current visible state layout
     */
    public void setDashboardState(){
        // Unlike setTripState, this does not null-check the layouts, so onCreateView must have
        // run. A new DashboardState is built on every call and asked to load the trip count and
        // overall stats.
        alreadyInTripState = false;
        dashboardLinearLayout.setVisibility(View.VISIBLE);
        InTripLinearLayout.setVisibility(View.GONE);


        dashboardState = new DashboardState(rootView, Home_Fragment.this, startEndTripButtonListener);
        dashboardState.updateTripsNumber();
        dashboardState.getOverallStats();


        // The activity can ask for an extra trip-count update, which runs on the newly built
        // helper.
        if(activity.getUpdateTripNumber()) {
            Console.writeToLogs("setDashboardState", "updateDashboardTripNumber in setDashboard");
            updateDashboardTripNumber();
        }
    }




    public void setStartEnable(boolean startEnable){
            if(dashboardState != null)
                dashboardState.setStartEnable(startEnable);
    }

    public void addCircleToMap(LatLng latLng, int radius) {
        if(dashboardState != null)
            dashboardState.addCircleToMap(latLng, radius);
    }

    public void setStateLocationUpdates(boolean isOn){
        if(dashboardState != null)
            dashboardState.setStateLocationUpdates(isOn);
    }

    public void setendTrip(Nmea nmea) {
       if(dashboardState != null) {
           dashboardState.setendTrip(nmea);
       }else if(rootView != null){
           // Without a dashboard state, one is built through setDashboardState before the trip end
           // is passed on; that needs the view.
           setDashboardState();
           dashboardState.setendTrip(nmea);
       }
    }

    public void setStatisticTrips(Statistics_Trips statisticTrips){
        this.statistics_trips = statisticTrips;
        if(dashboardState != null)
            dashboardState.setStatisticTrips(statisticTrips);
    }

    public void setNotificationTripsNumber(int size){

        // The count is shown only from 5 upwards. For example, size 7 shows 7 and builds a helper
        // if none exists; size 3 clears the count to 0, and only on an existing helper.
        if(size >=5) {
            if (dashboardState == null) {
                dashboardState = new DashboardState(rootView, Home_Fragment.this, startEndTripButtonListener);
            }

            dashboardState.setNotificationTripsNumber(size);
        }else if (dashboardState != null) {
            dashboardState.setNotificationTripsNumber(0);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // The four cases: not in trip but the trip layout was last shown gives dashboard; in trip
        // but it was not shown gives trip layout; not in trip otherwise reloads the dashboard; in
        // trip with the trip layout already shown changes nothing.
        if(!activity.getInTripState() && alreadyInTripState){
            setDashboardState();

        }else if (activity.getInTripState() && !alreadyInTripState){
            setTripState();
        }else if (!activity.getInTripState()){
            setDashboardState();
        }
    }

    public void haveAccessPaymentFeatures(boolean haveAccess){
        if(dashboardState != null)
            dashboardState.haveAccessPaymentFeatures(haveAccess);
    }

    public void setTripType(String tripType){

        inTripState.setTripType(tripType);

    }

    /**
     * Holds the last value passed to setStatisticTrips, or null before the first one, typed as
     * Object.
     */
    public Object getStatistics() {
        return statistics_trips;
    }

    /**
     * Returns an empty string while no trip helper exists.
     */
    public String getTripStartTime(){
        if(inTripState != null)
            return inTripState.getTripStartDate();
        else
            return "";
    }

    public void updateTripStartTime(String updatedStartTime) {
        inTripState.updateStartTime(updatedStartTime);
    }

    public void updateDashboardTripNumber(){
        if(dashboardState != null)
            dashboardState.updateTripsNumber();
    }

    public void clearNotification() {
        activity.clearNotification();
    }

    public void refreshStats() {

        // Statistics are refreshed only while the dashboard layout is the one showing.
        if(dashboardState != null)
            if(!alreadyInTripState)
                dashboardState.refreshStatisticsCircles();

    }

    public void enableSynch() {
        if(dashboardState != null)
            dashboardState.enableSynch();
    }
}
