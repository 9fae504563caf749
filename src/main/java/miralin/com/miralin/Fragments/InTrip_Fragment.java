/*
 * Runs the on-trip screen: it shows the trip's start time, running distance, business or personal
 * type and location settings, and forwards user actions to an InTrip_Controller that holds the
 * trip state and the recorded Nmea points. The view is inflated once and cached in rootView, so
 * later onCreateView calls reuse the same widgets and listeners. The controller drives the screen
 * back through the public methods (distance, start time, config buttons, animations, badge, map
 * points). onResume starts a trip through startTrip(false) when the controller reports none
 * running. Ending a trip pops the fragment, tells the controller and the activity, and may post a
 * notification.
 */
package miralin.com.miralin.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

import miralin.com.miralin.MainActivity;
import miralin.com.miralin.MainActivity_OldAPI;
import miralin.com.miralin.NewApi.API.Models.Nmea;
import miralin.com.miralin.NewApi.Controllers.InTrip_Controller;
import miralin.com.miralin.R;
import miralin.com.miralin.Tools.Console;

/**
 * Trip logic lives in the controller; onCreateView, onResume and most public methods call it
 * directly, so it must be set before they run.
 */
@Deprecated
public class InTrip_Fragment extends Fragment{

    private Button startTrip_btn;
    private TextView trip_localisation_tev;
    private TextView last_trip_time_tev;
    private TextView distance_tev;
    private RelativeLayout buisiness_lyt,personnal_lyt;
    private ImageView  buisiness_imv, personnal_imv;
    private ImageButton cars_btn, synch_btn;
    private TextView buisiness_tev,personnal_tev;
    /**
     * Running total shown in distance_tev; updateDistanceView adds each reported value to it.
     */
    private float distance = 0.0f;
    private boolean inTrip = false;
    private MainActivity activity;
    /**
     * Two separate Animation instances are loaded from the same resource, so each type layout can
     * be started and cleared independently.
     */
    private Animation animBusiness,animPerso;

    //Configurations
    private Button config_btn_0, config_btn_1, config_btn_2, config_btn_3, config_btn_4;
    private TextView max_interval_txtView, min_interval_txtView, priority_txtView;
    /**
     * Null until the map dialog has been opened and its map is ready; addPointsToMap does nothing
     * before then.
     */
    private GoogleMap mMap;

    /**
     * Cached view: once it is set, onCreateView skips inflation and all wiring and returns it
     * again.
     */
    private View rootView;
    private Button notification_trips_btn;

    private InTrip_Controller controller;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reassigned on every call, unlike the widget fields, which are set only on first
        // inflation.
        activity = (MainActivity) getActivity();

        if(rootView==null) {

            rootView = inflater.inflate(R.layout.in_trip_fragment_layout, container, false);
            buisiness_lyt = (RelativeLayout) rootView.findViewById(R.id.buisiness_lyt);
            buisiness_tev = (TextView) rootView.findViewById(R.id.buisiness_tev);


            //Animations
            animBusiness = AnimationUtils.loadAnimation(getActivity(),R.anim.btn_anim);
            animPerso = AnimationUtils.loadAnimation(getActivity(),R.anim.btn_anim);




            last_trip_time_tev = (TextView) rootView.findViewById(R.id.last_trip_time);
            trip_localisation_tev = (TextView) rootView.findViewById(R.id.trip_localisation_tev);
            buisiness_imv = (ImageView) rootView.findViewById(R.id.buisiness_imv);
            personnal_lyt = (RelativeLayout) rootView.findViewById(R.id.personal_lyt);
            personnal_tev = (TextView) rootView.findViewById(R.id.personal_tev);
            personnal_imv = (ImageView) rootView.findViewById(R.id.personal_imv);
            startTrip_btn = (Button) rootView.findViewById(R.id.start_trip_btn);



            config_btn_0 = (Button) rootView.findViewById(R.id.config_btn_0);
            config_btn_1 = (Button) rootView.findViewById(R.id.config_btn_1);
            config_btn_2 = (Button) rootView.findViewById(R.id.config_btn_2);
            config_btn_3 = (Button) rootView.findViewById(R.id.config_btn_3);
            config_btn_4 = (Button) rootView.findViewById(R.id.config_btn_4);

            max_interval_txtView = (TextView) rootView.findViewById(R.id.max_interval_txtView);
            min_interval_txtView = (TextView) rootView.findViewById(R.id.min_interval_txtView);
            priority_txtView = (TextView) rootView.findViewById(R.id.priority_txtView);

            synch_btn = (ImageButton) rootView.findViewById(R.id.driver_btn);

            cars_btn = (ImageButton) rootView.findViewById(R.id.cars_btn);
            cars_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each tap builds a new dialog and a new MapView, so the markers and the route
                    // are drawn from scratch every time.
                    AlertDialog.Builder mapDialog = new AlertDialog.Builder(activity);
                    mapDialog.setCancelable(true);
                    mapDialog.setView(R.layout.map_layout_dialog);
                    final AlertDialog alertMap = mapDialog.create();
                    alertMap.show();

                    MapView mapView = (MapView) alertMap.findViewById(R.id.map);
                    // A MapView inside a dialog gets no lifecycle calls from the fragment, so
                    // onCreate and onResume are forwarded by hand before the map is requested.
                    mapView.onCreate(alertMap.onSaveInstanceState());
                    mapView.onResume();

                    mapView.getMapAsync( new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            // Kept so addPointsToMap can later add the newest point to this same
                            // map.
                            mMap = googleMap;

                            if(controller!=null && controller.getNmeaList()!=null)
                            {

                                // One marker per recorded point, titled Point info with the
                                // coordinates as snippet, e.g. latitude 45.5 and longitude -73.6
                                // give the snippet "45.5, -73.6".
                                for (int i = 0; i < controller.getNmeaList().size(); i++) {

                                    mMap.addMarker(new MarkerOptions().position(new LatLng(controller.getNmeaList().get(i).getLatitude(), controller.getNmeaList().get(i).getLongitude()))
                                            .title("Point info")
                                            .snippet(controller.getNmeaList().get(i).getLatitude() + ", " + controller.getNmeaList().get(i).getLongitude()));


                                }

                                ArrayList<LatLng> list = new ArrayList<>();

                                // A second pass over the same list joins the points in recorded
                                // order into one red polyline tracing the route.
                                for (int j = 0; j < controller.getNmeaList().size(); j++) {

                                    list.add(new LatLng(controller.getNmeaList().get(j).getLatitude(), controller.getNmeaList().get(j).getLongitude()));

                                }
                                PolylineOptions polylineOptions = new PolylineOptions().addAll(list).color(Color.RED);
                                mMap.addPolyline(polylineOptions);

                            }




                            // Set even when there are no points, so markers added later by
                            // addPointsToMap use it too.
                            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                                @Override
                                public View getInfoWindow(Marker marker) {
                                    // Returning null keeps the default window frame and fills it
                                    // with the view from getInfoContents.
                                    return null;
                                }
                                @Override
                                public View getInfoContents(Marker marker) {
                                    // Builds a vertical box with the marker title in bold, centred
                                    // black text over the snippet in grey.
                                    LinearLayout info = new LinearLayout(activity);
                                    info.setOrientation(LinearLayout.VERTICAL);
                                    TextView title = new TextView(activity);
                                    title.setTextColor(Color.BLACK);
                                    title.setGravity(Gravity.CENTER);
                                    title.setTypeface(null, Typeface.BOLD);
                                    title.setText(marker.getTitle());
                                    TextView snippet = new TextView(activity);
                                    snippet.setTextColor(Color.GRAY);
                                    snippet.setText(marker.getSnippet());
                                    info.addView(title);
                                    info.addView(snippet);
                                    return info;

                                }
                            });
                        }
                    });

                }
            });

            notification_trips_btn = (Button) rootView.findViewById(R.id.notification_trips_btn);


            distance_tev = (TextView) rootView.findViewById(R.id.distance_tev);
            // Starts at 0.0; later updates from updateDistanceView use two decimals.
            distance_tev.setText(String.valueOf(0.0));



            // Business is the initial type, with the green background and the selected flag set,
            // so the first business tap leaves the screen unchanged in selectTripType.
            buisiness_lyt.setBackgroundColor(getResources().getColor(R.color.green_stats));

            buisiness_lyt.setSelected(true);



            buisiness_lyt.setOnClickListener(type_trip_touch_listener);
            personnal_lyt.setOnClickListener(type_trip_touch_listener);
            startTrip_btn.setOnClickListener(startTripButtonListener);
            synch_btn.setOnClickListener(synch_listener);
            // The root view must hold focus for the key listener below to receive key events.
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            rootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Consumes the release of the back key so it goes no further; every other key,
                    // and the back key's press, return false and pass on.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });



            if(controller == null){
                controller.createLocationManager();
            }else{
                controller.createLocationManager();
            }



        }
        // The controller is asked for its configuration on every onCreateView, whether the cached
        // view is reused or not.
        controller.getConfiguratrion();




        return rootView;
    }

    /**
     * Forwards the flag to the controller and does nothing when there is no controller.
     */
    public void setHasStopped(boolean hasStopped){
        if(controller!=null) {
            controller.setHasStopped(hasStopped);

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The controller resumes first, then the trips badge is refreshed.
        controller.onResume();
        updateTripsNumber();
        // When the activity no longer considers a trip active, this screen removes itself from the
        // back stack.
        if(!activity.getInTripState()){

            activity.getSupportFragmentManager().popBackStack();
        }



        // If the controller has no trip running, one is started with startTrip(false).
        if(!controller.getInTripState()){
            controller.startTrip(false);

        }




    }

    /**
     * Matches the clicked view by id; only the business and personal layouts get this listener.
     */
    View.OnClickListener type_trip_touch_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == buisiness_lyt.getId()) {
                Console.writeToLogs("OnClick()","business clicked");
                setTripType("B");
            }
            if (v.getId() == personnal_lyt.getId()) {
                Console.writeToLogs("OnClick()","personal clicked");
                setTripType("P");
            }
        }
    };

    /**
     * This function set the type of the current trip( B=Business P=personal)
     *
     * @param type "B" for business, anything else for personal
     */
    public void setTripType(String type) {
        // The type reaches the controller first, even when the fragment is detached and the
        // layouts are left unchanged.
        controller.sendBusinessPersonal(type);
        if(!isDetached()) {
            if (type.equals("B")) {
                selectTripType(buisiness_lyt);
            } else {
                selectTripType(personnal_lyt);
            }
        }
    }

    /**
     * Greys all five buttons, then paints the one at index selection (0 to 4) blue, so any other
     * value leaves none highlighted. The intervals arrive in milliseconds and show as whole
     * seconds, e.g. maxTime 15500 gives "Max interval: 15s".
     */
    public void setConfigButtonPressed(int selection, long maxTime, long minTime, int priority){
        //Set the clicked button.
        unselectedAllConfigBtn();
        switch (selection){
            case 0:
                config_btn_0.setBackgroundColor(Color.BLUE);
                break;
            case 1:
                config_btn_1.setBackgroundColor(Color.BLUE);
                break;
            case 2:
                config_btn_2.setBackgroundColor(Color.BLUE);
                break;
            case 3:
                config_btn_3.setBackgroundColor(Color.BLUE);
                break;
            case 4:
                config_btn_4.setBackgroundColor(Color.BLUE);
                break;
        }

        // Stays empty for a priority that matches none of the four LocationRequest constants.
        String priorityName = "";
        if(priority == LocationRequest.PRIORITY_HIGH_ACCURACY){
            priorityName = "High";
        }else if(priority == LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY){
            priorityName = "Balanced";
        }else if(priority == LocationRequest.PRIORITY_LOW_POWER){
            priorityName = "Low";
        }else if(priority == LocationRequest.PRIORITY_NO_POWER){
            priorityName = "None";
        }

        max_interval_txtView.setText(" Max interval: "+maxTime / 1000 + "s");
        min_interval_txtView.setText(" Min interval: "+minTime / 1000 + "s");
        priority_txtView.setText(" priority: "+priorityName);

    }

    /**
     * Resets all five buttons to grey6 so that only the one chosen next is blue.
     */
    private void unselectedAllConfigBtn(){

        config_btn_0.setBackgroundResource(R.color.grey6);
        config_btn_1.setBackgroundResource(R.color.grey6);
        config_btn_2.setBackgroundResource(R.color.grey6);
        config_btn_3.setBackgroundResource(R.color.grey6);
        config_btn_4.setBackgroundResource(R.color.grey6);
    }

    /**
     * Unlike setTripType, this only redraws the layouts and sends nothing to the controller; any
     * type other than B selects personal.
     */
    public void changeTypeLayout(String type) {
        if (type.equals("B")) {
            selectTripType(buisiness_lyt);
        } else {
            selectTripType(personnal_lyt);
        }
    }

    /**
     * The animation runs on the whole business layout until stopBusinessAnim clears it.
     */
    public void startBusinessAnim(){
        buisiness_lyt.startAnimation(animBusiness);
    }

    public void stopBusinessAnim(){
        buisiness_lyt.clearAnimation();
    }

    public void startpersoAnim(){
        personnal_lyt.startAnimation(animPerso);
    }

    public void stopPersoAnim(){
        personnal_lyt.clearAnimation();
    }

    /**
     * Tapping this button ends the current trip with status checking on; it never starts one.
     */
    View.OnClickListener startTripButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            stopTrip(true);
        }
    };

    /**
     * checkStatus is passed unchanged to controller.endTrip.
     */
    private void stopTrip(boolean checkStatus) {


        try{
            // Any exception from popping the back stack is ignored, so the trip is still ended
            // below.
            activity.getSupportFragmentManager().popBackStack();
        }catch (Exception e){


        }

        controller.endTrip(checkStatus);
        inTrip = false;

        // Tells the activity that the trip screen is no longer active.
        activity.setInTrip_fragment(false);

        // Same preferences file as checkWifiUpdate and Odomobile_Fragment; the notification flag
        // reads false when it was never saved.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
        boolean notification = sharedPreferences.getBoolean(MainActivity.NOTIFICATIONS_KEY, false);
        if(notification) {
            ((MainActivity_OldAPI) activity).pushNotification(getString(R.string.new_trip),getString(R.string.trip_finished),-1,true);
        }


    }

    /**
     * Does nothing when the given layout is already selected or the fragment is detached; each
     * branch sets one selected flag true and the other false, so exactly one of the two layouts
     * stays selected.
     */
    private void selectTripType(RelativeLayout layout) {

        if (layout.getId() == buisiness_lyt.getId()) {

            if(!isDetached()) {
                if (!buisiness_lyt.isSelected()) {
                    buisiness_lyt.setBackgroundColor(getResources().getColor(R.color.green_stats));
                    personnal_lyt.setBackground(getResources().getDrawable(R.drawable.border_blue));

                    buisiness_tev.setTextColor(getResources().getColor(R.color.white));
                    personnal_tev.setTextColor(getResources().getColor(R.color.grey0));

                    buisiness_imv.setBackground(getResources().getDrawable(R.drawable.icon_trips_white));
                    personnal_imv.setBackground(getResources().getDrawable(R.drawable.icon_house));

                    buisiness_lyt.setSelected(true);
                    personnal_lyt.setSelected(false);


                }
            }
        } else if (layout.getId() == personnal_lyt.getId()) {
            if(!isDetached()) {
                if (!personnal_lyt.isSelected()) {

                    // Errors while restyling for personal are logged instead of thrown.
                    try{
                        personnal_lyt.setBackgroundColor(getResources().getColor(R.color.blue_log_in));
                        buisiness_lyt.setBackground(getResources().getDrawable(R.drawable.border_blue));

                        personnal_tev.setTextColor(getResources().getColor(R.color.white));
                        buisiness_tev.setTextColor(getResources().getColor(R.color.grey0));

                        personnal_imv.setBackground(getResources().getDrawable(R.drawable.icon_house_white));
                        buisiness_imv.setBackground(getResources().getDrawable(R.drawable.icon_trips));

                        buisiness_lyt.setSelected(false);
                        personnal_lyt.setSelected(true);

                        Console.writeToLogs("selectTripType","personnal selected");
                    }catch (Exception e){
                        Console.writeToLogs("selectTripType()",e.toString());
                    }

                }
            }
        }


    }


    /**
     * The controller recalculates the count; onResume also calls this.
     */
    public void updateTripsNumber() {

        Console.writeToLogs("onResume()","updateTripsNumber");
        controller.updateTripsNumber();

    }

    /**
     * Builds the whole point list but marks only its last entry, so each call adds one marker for
     * the newest point. Nothing happens before the map exists or when the list is empty.
     */
    public void addPointsToMap(ArrayList<Nmea> tabNmea){

        if(mMap!= null){


            ArrayList<LatLng> list = new ArrayList<>();

            for(int j = 0; j < tabNmea.size(); j++){
                list.add(new LatLng(tabNmea.get(j).getLatitude(), tabNmea.get(j).getLongitude()));

            }
            // Mark the most recent point
            if(!list.isEmpty()) {
                mMap.addMarker(new MarkerOptions().position(list.get(list.size()-1) ));
            }

        }



    }



    /**
     * Zero hides the badge; any other count shows it with the text "!", sized 10 above 9 and 12
     * otherwise, e.g. 12 gives a size-10 mark and 3 a size-12 one.
     */
    public void setNotificationTripsNumber(int number){

        if(number == 0){

            notification_trips_btn.setVisibility(View.GONE);
        }else {
            notification_trips_btn.setVisibility(View.VISIBLE);

            if(number>9){
                notification_trips_btn.setText("!");
                notification_trips_btn.setTextSize(10);
            }else{
                notification_trips_btn.setText("!");
                notification_trips_btn.setTextSize(12);
            }
        }

    }

    /**
     * Starts a sync through the activity and hides the trips badge; checkWifiUpdate triggers it
     * through callOnClick.
     */
    View.OnClickListener synch_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.synch();
            notification_trips_btn.setVisibility(View.GONE);

        }
    };

    public void clickStopButton(boolean status) {
        // the trip can be stopped from  Main Activity
        if(isAdded()) {
            // Stops the trip only when the button shows the end-trip text.
            if (startTrip_btn.getText().toString().equals(getResources().getString(R.string.end_trip))) {
                stopTrip(status);
            }
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Adds value to the running total and shows it with two decimals in the default locale's
     * format, e.g. 1.234 followed by 0.5 shows 1.73.
     */
    public void updateDistanceView(float value){

        //Check distance.
        Console.writeToLogs("onFinish()","Check distance");

            distance+=value;

            distance_tev.setText(String.format("%.2f", distance));


    }

    /**
     * Cuts the text at its first comma, e.g. "08:15, extra" becomes "08:15", and sets the label
     * only while the fragment is added.
     */
    public void updateStartTime(String tripTime){

        if(tripTime.contains(",")){
            int index = tripTime.indexOf(",");
            tripTime = (String)tripTime.subSequence(0,index );
        }

        if(isAdded()) {
            last_trip_time_tev.setText(getString(R.string.trip_start_at) + " " + tripTime);
        }
    }

    public void setInTrip(boolean inTrip_) {
        this.inTrip = inTrip_;
    }

    public void checkWifiUpdate() {

        try {
            SharedPreferences prefs = getContext().getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
            // Both auto-sync flags read false when never saved; either one, together with
            // available Wi-Fi, is enough.
            boolean wifi = (prefs.getBoolean(MainActivity.AUTO_SYNCH_WITH_WIFI, false));
            boolean overWifi = (prefs.getBoolean(MainActivity.AUTO_SYNCH_WITHOUT_WIFI, false));

            // A TCP connection triggers the synch regardless of the Wi-Fi settings
            if (((wifi == true || overWifi == true) && activity != null && synch_btn != null && activity.isWifiAvailable(getContext()))
                    || activity.isTCPComunication()) {
                synch_btn.callOnClick();
            }
        }catch (Exception e){
            // Any failure, such as getContext returning null once the fragment is detached, is
            // only logged.
            Console.writeToLogs("checkWifiUpdate","trips is finished");

        }

    }
}
