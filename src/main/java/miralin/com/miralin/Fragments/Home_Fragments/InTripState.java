/*
 * Drives the in-trip screen: it finds the trip views in the given root view, wires their
 * listeners, and hands trip work to an InTrip_Controller that it creates with itself as a
 * collaborator. Public methods such as updateDistanceView, updateStartTime, setConfigButtonPressed
 * and setNotificationTripsNumber take values and render them into the views, while user actions
 * (trip type, sync, end trip) go out through the controller or the activity. State shared across
 * calls is the running distance with its formatted text, the trip start text, and mMap, which is
 * set only after the map dialog has been opened. Methods that touch views or the controller need
 * the constructor to have run with a non-null root view.
 */
package miralin.com.miralin.Fragments.Home_Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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

public class InTripState {

    private LinearLayout linearLayout;

    private View rootView;
    private MainActivity activity;

    /**
     * Two separate animation instances are loaded from the same resource, so the business and
     * personal layouts can be started and cleared on their own.
     */
    private Animation animBusiness;
    private Animation animPerso;

    private TextView buisiness_tev;
    private TextView personnal_tev;
    private ImageView buisiness_imv;
    private ImageView personnal_imv;
    private TextView distance_tev;
    private TextView last_trip_time_tev;
    private TextView trip_localisation_tev;
    private TextView priority_txtView;
    private RelativeLayout buisiness_lyt;
    private RelativeLayout personnal_lyt;


    private Button endTrip_btn;
    private Button config_btn_0;
    private Button config_btn_1;
    private Button config_btn_2;
    private Button config_btn_3;
    private Button config_btn_4;
    private GoogleMap mMap;
    private TextView min_interval_txtView;
    private TextView max_interval_txtView;
    private ImageButton synch_btn;
    private ImageButton cars_btn;
    private Button notification_trips_btn;
    private InTrip_Controller controller;
    private String formattedDistanceText;
    private String tripStartDate;
    /**
     * Running total built by updateDistanceView and zeroed by resetDistanceView; it is never reset
     * by the constructor beyond this initial value.
     */
    private float distance = 0;
    private boolean inTrip = false;

    /**
     * The listener is attached only to the end-trip button. With a null rootView no views are
     * bound, activity stays null, no controller is created and refreshConfiguration does nothing.
     */
    public InTripState(View rootView, View.OnClickListener listener) {

        this.rootView = rootView;

        if (rootView != null) {

            // The context must be a MainActivity or this cast throws ClassCastException; later it
            // is also cast to MainActivity_OldAPI, so the activity must be an instance of that
            // type too.
            this.activity = (MainActivity) rootView.getContext();

            buisiness_lyt = (RelativeLayout)rootView.findViewById(R.id.buisiness_lyt);
            buisiness_tev = (TextView) rootView.findViewById(R.id.buisiness_tev);
            animBusiness = AnimationUtils.loadAnimation(activity, R.anim.btn_anim);
            animPerso = AnimationUtils.loadAnimation(activity, R.anim.btn_anim);

            last_trip_time_tev = rootView.findViewById(R.id.last_trip_time);
            trip_localisation_tev = rootView.findViewById(R.id.trip_localisation_tev);
            buisiness_imv = (ImageView) rootView.findViewById(R.id.buisiness_imv);
            personnal_lyt = (RelativeLayout)rootView.findViewById(R.id.personal_lyt);
            personnal_tev = (TextView) rootView.findViewById(R.id.personal_tev);
            personnal_imv = (ImageView) rootView.findViewById(R.id.personal_imv);

            endTrip_btn = (Button)rootView.findViewById(R.id.end_trip_btn);

            config_btn_0 = (Button)rootView.findViewById(R.id.config_btn_0);
            config_btn_1 = (Button)rootView.findViewById(R.id.config_btn_1);
            config_btn_2 = (Button)rootView.findViewById(R.id.config_btn_2);
            config_btn_3 = (Button)rootView.findViewById(R.id.config_btn_3);
            config_btn_4 = (Button)rootView.findViewById(R.id.config_btn_4);
            max_interval_txtView = (TextView)rootView.findViewById(R.id.max_interval_txtView);
            min_interval_txtView = (TextView)rootView.findViewById(R.id.min_interval_txtView);
            priority_txtView = (TextView)rootView.findViewById(R.id.priority_txtView);

            synch_btn =  (ImageButton)rootView.findViewById(R.id.driver_btn);
            cars_btn = (ImageButton)rootView.findViewById(R.id.cars_btn);
            cars_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is shown before findViewById because its content layout is only
                    // inflated once it is shown; looking up the MapView earlier would return null.
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
                    mBuilder.setCancelable(true);
                    mBuilder.setView(R.layout.map_layout_dialog);
                    final AlertDialog alertDialog = mBuilder.create();
                    alertDialog.show();

                    MapView mapView = (MapView) alertDialog.findViewById(R.id.map);
                    // A MapView outside a fragment lifecycle must have onCreate and onResume
                    // forwarded by hand or it draws nothing; here the dialog's saved-state bundle
                    // is passed as its creation state.
                    mapView.onCreate(alertDialog.onSaveInstanceState());
                    mapView.onResume();
                    mapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            // Storing the map here is what lets addPointsToMap draw later; until
                            // this callback has fired once, mMap stays null and new points are
                            // ignored.
                            mMap = googleMap;

                            if (controller != null && controller.getNmeaList() != null) {

                                for (int i = 0; i < controller.getNmeaList().size(); i++) {
                                    // One marker per recorded point, titled "Point info" with a
                                    // "latitude, longitude" snippet shown by the adapter below.
                                    mMap.addMarker(new MarkerOptions().position(new LatLng(controller.getNmeaList().get(i).getLatitude(), controller.getNmeaList().get(i).getLongitude())).title("Point info").snippet(controller.getNmeaList().get(i).getLatitude() + ", " + controller.getNmeaList().get(i).getLongitude()));
                                }

                                ArrayList<LatLng> pointsList = new ArrayList<>();
                                for (int i = 0; i < controller.getNmeaList().size(); i++)
                                    pointsList.add(new LatLng(controller.getNmeaList().get(i).getLatitude(), controller.getNmeaList().get(i).getLongitude()));

                                // The red line joins the points in list order, so it follows the
                                // order in which the controller recorded them.
                                PolylineOptions polyOptions = new PolylineOptions().addAll(pointsList).color(Color.RED);
                                mMap.addPolyline(polyOptions);
                            }

                            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                                @Override
                                public View getInfoWindow(Marker arg0) {
                                    // Returning null here keeps the default info-window frame and
                                    // makes the map call getInfoContents for the inside.
                                    return null;
                                }

                                @Override
                                public View getInfoContents(Marker marker) {

                                    // Builds the contents in code: a bold, centred black title
                                    // above a grey snippet, stacked vertically.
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
            notification_trips_btn = (Button)rootView.findViewById(R.id.notification_inTrip_trips_btn);
            distance_tev = (TextView)rootView.findViewById(R.id.distance_tev);
            // Starts at "0.0", whereas later updates use two decimals, so the first distance
            // update changes the look to e.g. "0.00".
            distance_tev.setText(String.valueOf(0.0));

            buisiness_lyt.setOnClickListener(type_trip_touch_listener);
            personnal_lyt.setOnClickListener(type_trip_touch_listener);

            endTrip_btn.setOnClickListener(listener);
            synch_btn.setOnClickListener(synch_listener);
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            // Swallow the back key so the trip view cannot be left with it
            rootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-up of back is consumed; the key-down returns false and passes
                    // through.
                    if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
                        return true;
                    }
                    return false;
                }
            });


        }

        // The controller field has no initializer, so on construction it is null whenever an
        // activity was found; the controller then starts its location manager before the
        // configuration is read.
        if (controller == null && this.activity != null) {
            controller = new InTrip_Controller(this.activity.getBaseContext(), this, this.activity);
            controller.createLocationManager();
        } else if (this.activity != null && controller != null) {
            controller.createLocationManager();
        }
        refreshConfiguration();

        if (activity != null)
            ((MainActivity_OldAPI)activity).getMobileStatus();
    }

    /**
     * Forwards the stop flag to the controller; ignored when no controller exists.
     */
    public void setHasStopped(boolean hasStopped) {

        if (controller != null)
            controller.setHasStopped(hasStopped);

    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor attaches it to both layouts.
     */
    View.OnClickListener type_trip_touch_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The two checks are independent ifs, compared by view id; a click on any other view
            // does nothing.
            if(view.getId() == buisiness_lyt.getId()){
                Console.writeToLogs("OnClick()", "business clicked");
                setTripType("B");
            }
            if(view.getId() == personnal_lyt.getId()){
                Console.writeToLogs("OnClick()", "personal clicked");
                setTripType("P");}

        }
    };


    /**
     * The choice is sent to the controller before the UI changes. "B" selects business and any
     * other value selects personal; type must not be null, as equals is called on it.
     */
    public void setTripType(String type){

        controller.sendBusinessPersonal(type);
        if(type.equals("B"))
            selectTripType(buisiness_lyt);
        else
            selectTripType(personnal_lyt);

    }

    /**
     * All five buttons are reset to grey first, so exactly one is highlighted for positions 0 to 4
     * and none for any other position.
     */
    public void setConfigButtonPressed(int position, long maxInterval, long minInterval,int priority){

        unselectedAllConfigBtn();
        switch (position){
            case 0:{
                config_btn_0.setBackgroundColor(Color.BLUE);
                break;
            }case 1:{
                config_btn_1.setBackgroundColor(Color.BLUE);
                break;
            }case 2:{
                config_btn_2.setBackgroundColor(Color.BLUE);
                break;
            }case 3:{
                config_btn_3.setBackgroundColor(Color.BLUE);
                break;
            }case 4:{
                config_btn_4.setBackgroundColor(Color.BLUE);
                break;
            }
        }
        String priorityStringValue = "";
        // Unknown priority values leave the label empty, giving " priority: ".
        switch (priority){
            case LocationRequest.PRIORITY_HIGH_ACCURACY:{
                priorityStringValue = "High";
                break;
            }
            case LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY:{
                priorityStringValue = "Balanced";
                break;
            }
            case LocationRequest.PRIORITY_LOW_POWER:{
                priorityStringValue = "Low";
                break;
            }
            case LocationRequest.PRIORITY_NO_POWER:{
                priorityStringValue = "None";
                break;
            }
        }
        // Intervals are treated as milliseconds and cut by integer division, so 1500 shows as "1s"
        // and 999 as "0s".
        max_interval_txtView.setText(" Max interval: " + maxInterval/1000 + "s");
        min_interval_txtView.setText(" Min interval: " + minInterval/1000 + "s");
        priority_txtView.setText(" priority: " + priorityStringValue);

    }

    View.OnClickListener synch_listener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // If the activity reports an active trip, the controller is told to stop it before
            // syncing starts.
            if(activity.getInTripState()) {
                controller.setStopTrip(true);
            }

            activity.synch();
            // Hiding the badge assumes the sync handles the pending trips it announced;
            // setNotificationTripsNumber shows it again when the count is non-zero.
            notification_trips_btn.setVisibility(View.GONE);

        }
    };

    private void unselectedAllConfigBtn() {
        config_btn_0.setBackgroundResource(R.color.grey6);
        config_btn_1.setBackgroundResource(R.color.grey6);
        config_btn_2.setBackgroundResource(R.color.grey6);
        config_btn_3.setBackgroundResource(R.color.grey6);
        config_btn_4.setBackgroundResource(R.color.grey6);
    }

    /**
     * Same visual switch as setTripType without notifying the controller, for when the type comes
     * from elsewhere.
     */
    public void changeTypeLayout(String type) {

        if(type.equals("B"))
            selectTripType(buisiness_lyt);
        else
            selectTripType(personnal_lyt);

    }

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
     * The back-stack pop is attempted first and any failure is ignored, so the controller still
     * ends the trip. The flag is passed to the controller's endTrip; clickStopButton passes its
     * saveTrip value here.
     */
    public void stopTrip(boolean inTrip) {
        try {
            activity.getSupportFragmentManager().popBackStack();
        }
        catch (Exception e){
        }
        controller.endTrip(inTrip);
        // The controller clears the start time before the activity is told that no trip is
        // running.
        invalidateStartView();
        this.inTrip = false;
        activity.setInTrip_fragment(this.inTrip);

        // The notification switch is read from the "com.miralin.MainActivity" preferences file and
        // defaults to off when never set.
        SharedPreferences preferences_notification = activity.getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
        boolean notificationIsChecked = preferences_notification.getBoolean(MainActivity.NOTIFICATIONS_KEY, false);

        if (notificationIsChecked) {
            ((MainActivity_OldAPI)activity).pushNotification( activity.getString(R.string.new_trip), activity.getString(R.string.trip_finished), -1, true);
        }
    }


    /**
     * The selected state marks which layout is active: a layout that is already selected is left
     * untouched, and choosing one always deselects the other, so at most one is selected.
     */
    private void selectTripType(RelativeLayout layout) {

        if(layout.getId() == buisiness_lyt.getId()){
            if(!buisiness_lyt.isSelected()) {
                buisiness_lyt.setBackgroundColor(activity.getResources().getColor(R.color.green_stats));
                personnal_lyt.setBackground(activity.getResources().getDrawable(R.drawable.border_blue));
                buisiness_tev.setTextColor(activity.getResources().getColor(R.color.white));
                personnal_tev.setTextColor(activity.getResources().getColor(R.color.grey0));
                buisiness_imv.setBackground(activity.getResources().getDrawable(R.drawable.icon_trips_white));
                personnal_imv.setBackground(activity.getResources().getDrawable(R.drawable.icon_house));
                buisiness_lyt.setSelected(true);
                personnal_lyt.setSelected(false);
            }
        } else if(layout.getId() == personnal_lyt.getId()){
            if (!personnal_lyt.isSelected()) {
                // Only the personal branch is guarded; a failure here is logged and can leave the
                // two layouts partly restyled.
                try {
                    personnal_lyt.setBackgroundColor(activity.getResources().getColor(R.color.blue_log_in));
                    buisiness_lyt.setBackground(activity.getResources().getDrawable(R.drawable.border_blue));
                    personnal_tev.setTextColor(activity.getResources().getColor(R.color.white));
                    buisiness_tev.setTextColor(activity.getResources().getColor(R.color.grey0));
                    personnal_imv.setBackground(activity.getResources().getDrawable(R.drawable.icon_house_white));
                    buisiness_imv.setBackground(activity.getResources().getDrawable(R.drawable.icon_trips));
                    buisiness_lyt.setSelected(false);
                    personnal_lyt.setSelected(true);
                    Console.writeToLogs("selectTripType", "personnal selected");
                }
                catch (Exception e){
                    Console.writeToLogs("selectTripType()", e.toString());
                }
            }
        }

    }

    /**
     * Logs and asks the controller for the trip count, which can arrive back through
     * setNotificationTripsNumber.
     */
    public void updateTripsNumber() {

        Console.writeToLogs("onResume()", "updateTripsNumber");
        controller.updateTripsNumber();
    }

    public void refreshConfiguration(){
        if(controller != null){
            controller.getConfiguratrion();
        }
    }

    /**
     * Nothing happens until the map dialog has loaded. Though every point is converted, only the
     * last one gets a marker; an empty list throws IndexOutOfBoundsException at get(-1).
     */
    public void addPointsToMap(ArrayList<Nmea> points){
        if(mMap != null){

            ArrayList<LatLng> pointsList = new ArrayList<>();
            for(int i = 0 ; i < points.size();i++)
                pointsList.add(new LatLng(points.get(i).getLatitude(), points.get(i).getLongitude()));
            mMap.addMarker(new MarkerOptions().position(pointsList.get(pointsList.size()-1)));

        }
    }

    /**
     * Zero hides the badge; any other count, negatives included, shows "!" with text size 10 above
     * 9 and 12 otherwise, so 12 gives size 10 and 3 gives size 12.
     */
    public void setNotificationTripsNumber(int tripsNumber) {

        if(tripsNumber == 0)
            notification_trips_btn.setVisibility(View.GONE);
        else {
            notification_trips_btn.setVisibility(View.VISIBLE);
            if(tripsNumber > 9) {
                notification_trips_btn.setText("!");
                notification_trips_btn.setTextSize(10);
            }
            else{
                notification_trips_btn.setText("!");
                notification_trips_btn.setTextSize(12);
            }
        }
    }

    public void clickStopButton(boolean saveTrip){
        // The button's current label acts as the state check: the trip is stopped only while the
        // label equals the end_trip string.
        if(endTrip_btn.getText().toString().equals(activity.getResources().getString(R.string.end_trip)))
            stopTrip(saveTrip);

    }

    /**
     * Both methods only delegate; the controller decides the values and calls back into this
     * class.
     */
    public void invalidateDistanceView (){
        controller.updateDistanceView();
    }
    public void invalidateStartView(){
        controller.invalidateStartTime();
    }
    /**
     * Adds to the running total and reformats it: 1.234 then 2.5 gives 3.734, shown as "3.73".
     * String.format uses the default locale, so the separator may be a comma.
     */
    public void updateDistanceView(float distanceToAdd) {
        Console.writeToLogs("onFinish()", "Check distance");
        distance += distanceToAdd;

        formattedDistanceText = String.format("%.2f", distance);
        // A failure to set the text is logged and the total is still kept.
        try{
            distance_tev.setText(formattedDistanceText);
        }catch (Exception e){
            Console.writeToLogs("updateDistanceView", "Unable to set the distance of the trip");
        }
    }

    /**
     * Zeroes the total so the next trip starts from "0.00".
     */
    public void resetDistanceView() {
        distance = 0;
        formattedDistanceText = String.format("%.2f", distance);
        try{
            distance_tev.setText(formattedDistanceText);
        }catch (Exception e){
            Console.writeToLogs("updateDistanceView", "Unable to set the distance of the trip");
        }
    }

    /**
     * Returns null until updateDistanceView or resetDistanceView has run once.
     */
    public String getFormattedDistanceViewText (){
        return formattedDistanceText;
    }

    public void updateStartTime(String time) {

        // Keep only the part before the first comma
        String showed_time = time;
        // For example "10:15, more" becomes "10:15"; text without a comma is kept whole.
        if(showed_time != null && showed_time .contains(",")){
            showed_time = showed_time.substring(0,showed_time.indexOf(","));
        }
        try {
            // Both branches write the same text; a null time is concatenated as "null" and stored
            // as the start date.
            if(showed_time != null && !showed_time.equals("")) {
                last_trip_time_tev.setText(activity.getString(R.string.trip_start_at) + " " + showed_time);
                tripStartDate = showed_time;
            }
            else {
                last_trip_time_tev.setText(activity.getString(R.string.trip_start_at) + " " + showed_time);
                tripStartDate = showed_time;
            }
        }
        catch (Exception e){
            Console.writeToLogs("updateStartTime", "Unable to set the start time of the trip");
        }

    }

    /**
     * Only updates the local flag; unlike stopTrip it does not tell the activity.
     */
    public void setInTrip(boolean inTrip){
        this.inTrip = inTrip;
    }

    public void checkWifiUpdate() {
        try {
            SharedPreferences preferences_notification = activity.getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);

            boolean autoWifiConnectionISChecked = preferences_notification.getBoolean(MainActivity.AUTO_SYNCH_WITH_WIFI, false);
            boolean autoInternetConnectionISChecked = preferences_notification.getBoolean(MainActivity.AUTO_SYNCH_WITHOUT_WIFI, false);

            // Because && binds tighter than ||, isTCPComunication alone is enough to trigger the
            // sync, whatever the Wi-Fi preference. Either branch syncs by calling the sync
            // button's click handler, which also stops a running trip.
            if (autoWifiConnectionISChecked && activity != null && synch_btn != null && activity.isWifiAvailable(activity)
                    || activity.isTCPComunication()) {
                synch_btn.callOnClick();
            } else if (autoInternetConnectionISChecked && activity != null && synch_btn != null && activity.isInternetAvailable()
                    || activity.isTCPComunication()) {
                synch_btn.callOnClick();
            }
        } catch (Exception e) {
            Console.writeToLogs("checkWifiUpdate", "trips is finished");
        }
    }

    /**
     * Always asks the controller to start with true; there is no guard against starting twice
     * here.
     */
    public void startTrip() {

        controller.startTrip(true);
    }

    /**
     * Holds the last text passed to updateStartTime after the comma cut, or set directly by
     * setTripStartDate.
     */
    public String getTripStartDate() {
        return tripStartDate;
    }

    public void setTripStartDate(String tripStartDate) {
        this.tripStartDate = tripStartDate;
    }

    public LinearLayout getLinearLayout() {
        return linearLayout;
    }
}
