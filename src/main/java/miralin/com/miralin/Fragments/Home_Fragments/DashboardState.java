/*
 * Drives a dashboard screen inside a home fragment's root view. The constructor looks up the
 * views, attaches their listeners and picks a controller for the new or the old API. Callers then
 * use the public methods to show trip statistics, switch the start and synch buttons on or off,
 * and show a trip badge. Statistics go from setStatisticTrips through convertStatistics into text
 * fields and three animated arcs. The activity comes from the root view's context and is cast to
 * both MainActivity and MainActivity_OldAPI. Most methods read fields set in the constructor, so
 * they assume it was given a non-null root view.
 */
package miralin.com.miralin.Fragments.Home_Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import miralin.com.miralin.Dialogs.Comment_Dialog;
import miralin.com.miralin.Dialogs.Confirmation_Dialog;
import miralin.com.miralin.Dialogs.Loading_Dialog;
import miralin.com.miralin.MainActivity;
import miralin.com.miralin.MainActivity_OldAPI;
import miralin.com.miralin.NewApi.API.Models.Function;
import miralin.com.miralin.NewApi.API.Models.Nmea;
import miralin.com.miralin.NewApi.API.Models.Statistics_Trips;
import miralin.com.miralin.NewApi.Controllers.Dashboard_Controller;
import miralin.com.miralin.OldApiControllers.DashboardController_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Contact_OldAPI;
import miralin.com.miralin.R;
import miralin.com.miralin.Tools.Circle;
import miralin.com.miralin.Tools.CircleAngleAnimation;
import miralin.com.miralin.Tools.Console;
import miralin.com.miralin.Tools.DB_Manager;
import miralin.com.miralin.Tools.DistanceConverter;

public class DashboardState {

    /**
     * Written only by setStartEnable and read by getStartEnable; stays true unless setStartEnable
     * is called.
     */
    private boolean startEnable = true; // by default
    /**
     * Replaced by the map handed to the map dialog each time the car button opens it.
     */
    private GoogleMap mMap;
    /**
     * Holds either a Dashboard_Controller or a DashboardController_OldAPI, chosen by
     * MainActivity.usingOldAPI; the old-API type must be assignable to this field, and
     * refreshStatisticsCircles casts it back.
     */
    private Dashboard_Controller controller;
    private LinearLayout linearLayout;
    private LinearLayout LinearLayoutInTripsFragment;
    private Button fct_1_btn;
    private Button fct_2_btn;
    private ToggleButton tcp_toggle;
    private ToggleButton live_toggle;
    private TextView perso_tev;
    private TextView business_tev;
    private TextView distance_perso_tev;
    private TextView distance_business_tev;
    private TextView expensesTotal_tev;
    private Button notification_trips_btn;
    private Button start_trips_btn;
    private ImageView cars_btn;
    private ProgressBar progressBar;
    private RelativeLayout loadingLayout;
    private View rootView;
    private Animation animLoadingSpinner;
    private TextView loadingText;
    /**
     * Taken from the root view's context; the casts to MainActivity_OldAPI elsewhere only succeed
     * if this same object is also of that type.
     */
    private MainActivity activity;
    /**
     * Set by addCircleToMap and drawn the next time the map dialog becomes ready; null means no
     * circle.
     */
    private CircleOptions circleOptions;
    private Circle stats_circle_blue;
    private Circle stats_circle_green;
    private Circle stats_circle_grey;
    private View stats_circle_view_blue;
    private View stats_circle_view_green;
    private View stats_circle_view_grey;
    private Home_Fragment home_fragment;
    private ImageButton synch_btn;
    private ImageButton comment_btn;
    private Loading_Dialog loading_dialog;
    private CheckBox location_update_chbox;
    /**
     * Kept in a field so the confirmation listener built in sendListener can dismiss it after the
     * comment is saved.
     */
    private Comment_Dialog commentDialog;
    private DialogInterface.OnClickListener confirmationListener;

    /**
     * blue_text_stat shows the business percentage and green_text_stat the personal one;
     * currentDate_tev shows today's date as day/month/year.
     */
    private TextView blue_text_stat,green_text_stat,currentDate_tev;

    /**
     * When rootView is null, only the fragment is stored; every view, the controller and the
     * activity stay null, so getMobileStatus is skipped too.
     */
    public DashboardState(View rootView, Home_Fragment home_fragment_init, View.OnClickListener start_trip_listener)
    {
        home_fragment = home_fragment_init;

        // Views declaration
        this.rootView = rootView;

        if(this.rootView!=null)
        {
            linearLayout = (LinearLayout) this.rootView.findViewById(R.id.dashboardLinerLayout);
            LinearLayoutInTripsFragment = (LinearLayout) this.rootView.findViewById(R.id.linearInTripFragment);
            fct_1_btn = (Button) this.rootView.findViewById(R.id.fct1_btn);
            fct_2_btn = (Button) this.rootView.findViewById(R.id.fct2_btn);
            location_update_chbox = (CheckBox) this.rootView.findViewById(R.id.location_update_chbox);
            tcp_toggle = (ToggleButton) this.rootView.findViewById(R.id.tcp_toggle);
            live_toggle = (ToggleButton) this.rootView.findViewById(R.id.live_toggle);
            // The two toggles exclude each other. Turning live on unchecks tcp, which fires the
            // tcp listener with false and sets the point index to -1. Turning tcp on unchecks
            // live, which fires the live listener with false. A listener only fires when the
            // checked state actually changes.
            live_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // activity is assigned further down in this constructor; this works because
                    // the listener only runs on a later user action.
                    activity.setTCPComunication(isChecked);
                    if(isChecked==true)
                        tcp_toggle.setChecked(false);
                }
            });
            tcp_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // Checking tcp restarts the simulated trip from point index 0; unchecking it
                    // sets the index to -1.
                    if(isChecked)
                    {
                        live_toggle.setChecked(false);
                        activity.setPointIndex(0);
                        activity.startSimulateTrip();

                    }
                    else
                    {
                        activity.setPointIndex(-1);
                    }
                }
            });
            blue_text_stat = (TextView) this.rootView.findViewById(R.id.business_stat) ;
            green_text_stat  = (TextView) this.rootView.findViewById(R.id.personal_stat) ;
            currentDate_tev = (TextView) this.rootView.findViewById(R.id.current_date_tev);
            Calendar cal = Calendar.getInstance();
            int monthIndex = cal.get(Calendar.MONTH);
            // Calendar months are zero-based; the shown date uses the one-based month
            if(monthIndex==11)
                currentDate_tev.setText(cal.get(Calendar.DAY_OF_MONTH)+"/12/"+cal.get(Calendar.YEAR));
            else
            {
                // The day is read before the calendar moves, because adding a month can clamp it
                // (31 January becomes the end of February). After one month is added, the
                // zero-based index of the next month equals the one-based number of the current
                // one: in March the index is 2, after adding it is 3, and 3 is shown. December is
                // handled apart because adding a month there gives index 0 in the following year.
                int date = cal.get(Calendar.DAY_OF_MONTH);
                cal.add(Calendar.MONTH, 1);
                int month = cal.get(Calendar.MONTH);
                int year = cal.get(Calendar.YEAR);
                currentDate_tev.setText(date+"/"+month+"/"+year);
                // Moves the local calendar back to the current month after the values are read.
                cal.add(Calendar.MONTH, -1);
            }

            start_trips_btn = (Button) this.rootView.findViewById(R.id.start_trip_btn);
            cars_btn = (ImageButton) this.rootView.findViewById(R.id.cars_btn);

            notification_trips_btn = (Button) this.rootView.findViewById(R.id.notification_trips_btn) ;

            distance_business_tev = (TextView) this.rootView.findViewById(R.id.buisiness_distance_tev);
            perso_tev = (TextView) this.rootView.findViewById(R.id.perso_tev);
            business_tev = (TextView) this.rootView.findViewById(R.id.business_tev);
            distance_perso_tev = (TextView) this.rootView.findViewById(R.id.perso_diatance_tev);
            synch_btn = (ImageButton) this.rootView.findViewById(R.id.synch_btn);
            comment_btn = (ImageButton) this.rootView.findViewById(R.id.comments_btn);
            progressBar = (ProgressBar) this.rootView.findViewById(R.id.progress_bar);
            animLoadingSpinner = AnimationUtils.loadAnimation(this.rootView.getContext(), R.anim.anim_loading_spinner);
            loadingText = (TextView) this.rootView.findViewById(R.id.loading_text);
            expensesTotal_tev = (TextView) this.rootView.findViewById(R.id.expenses_total_tev);
            loadingLayout = (RelativeLayout) this.rootView.findViewById(R.id.progress_lyt);
            // showLoading copies this text into its dialog, so it decides what the loading dialog
            // says.
            loadingText.setText(R.string.loading_account_infos);
            activity = (MainActivity) this.rootView.getContext();

            if(!MainActivity.usingOldAPI)
                controller = new Dashboard_Controller(activity,home_fragment);
            else
                controller = new DashboardController_OldAPI(activity,home_fragment);

           // Without paying-feature access, setStartEnable is not called here, so startEnable
           // keeps its default of true and the button keeps its layout look.
           if(((MainActivity_OldAPI)activity).isHaveAccessToPayingFeatures())
               // with access to paying features, starting a trip depends on location access
               setStartEnable(MainActivity.accessToLocation);

            // synch_listener is a field initializer; those run before the constructor body, so it
            // is already set here.
            synch_btn.setOnClickListener(this.synch_listener);
            comment_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // A new comment dialog is built on each tap and stored in the field, replacing
                    // the previous one; sendListener handles its send action.
                    commentDialog = new Comment_Dialog(rootView.getContext(),activity.getString(R.string.comments),sendListener,null);
                    commentDialog.show();

                }
            });
            // The start-trip behaviour belongs to the caller; clickStartButton triggers this same
            // listener.
            start_trips_btn.setOnClickListener(start_trip_listener);

            // Setting listener on car button
            cars_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Opens a cancelable dialog with a map of the activity's recorded points, plus
                    // the circle from addCircleToMap if one is set.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setCancelable(true);

                    builder.setView(R.layout.map_layout_dialog);

                    final AlertDialog alertDialog = builder.create();
                    // The dialog is shown before its views are looked up, because an AlertDialog
                    // installs its content view when it is shown.
                    alertDialog.show();
                    // Collects every point marker so the hide button can switch them all; the
                    // polyline and circle are not in it.
                    final ArrayList<Marker> markers = new ArrayList<>();

                    Button button = (Button) alertDialog.findViewById(R.id.hide_btn);
                    MapView mapView = (MapView) alertDialog.findViewById(R.id.map);

                    // A MapView inside a dialog gets no lifecycle calls from the activity, so
                    // onCreate and onResume are forwarded here before the map is requested.
                    mapView.onCreate(alertDialog.onSaveInstanceState());
                    mapView.onResume();
                    mapView.getMapAsync(new OnMapReadyCallback()
                    {

                        @Override
                        public void onMapReady(final GoogleMap googleMap)
                        {
                            mMap = googleMap;
                            // With no points list, no markers or line are drawn, but the circle is
                            // still added below.
                            if(activity.getNmeasList()!=null)
                            {
                                for (int i = 0; i < activity.getNmeasList().size(); i++)
                                {
                                    //Markers dans la carte
                                    if (activity.getNmeasList().size() != 0)
                                    {
                                        // The first point gets a green marker and the rest use the
                                        // default marker. Each snippet shows the latitude and
                                        // longitude joined by a comma.
                                        if (i == 0) //Le premier point est différent (Start)
                                        {
                                            markers.add(mMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(activity.getNmeasList().get(i).getLatitude(), activity.getNmeasList().get(i).getLongitude()))
                                                    .title("Point info")
                                                    .snippet(activity.getNmeasList().get(i).getLatitude() + ", " + activity.getNmeasList().get(i).getLongitude())
                                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))));
                                        } else //Les autres points
                                        {
                                            markers.add(mMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(activity.getNmeasList().get(i).getLatitude(), activity.getNmeasList().get(i).getLongitude()))
                                                    .title("Point info")
                                                    .snippet(activity.getNmeasList().get(i).getLatitude() + ", " + activity.getNmeasList().get(i).getLongitude())));
                                        }
                                    }
                                }

                                // The red polyline joins the points in list order, so it follows
                                // the recorded path from start to end.
                                ArrayList<LatLng> line = new ArrayList<LatLng>();
                                for (int i = 0; i < activity.getNmeasList().size(); i++)
                                {
                                    line.add(new LatLng(activity.getNmeasList().get(i).getLatitude(), activity.getNmeasList().get(i).getLongitude()));

                                }
                                mMap.addPolyline(new PolylineOptions()
                                        .addAll(line)
                                        .color(Color.RED));
                            }
                            if (circleOptions != null)
                            {
                                mMap.addCircle(circleOptions);
                            }

                            // getInfoWindow returns null, so the Maps library keeps its default
                            // window frame and fills it with the view from getInfoContents.
                            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
                            {

                                // Use default InfoWindow frame
                                @Override
                                public View getInfoWindow(Marker marker) {
                                    return null;
                                }

                                // Defines the contents of the InfoWindow
                                @Override
                                public View getInfoContents(Marker marker)
                                {

                                   // Builds a vertical layout with a bold, centered black title
                                   // over a grey snippet holding the coordinates.
                                   LinearLayout info = new LinearLayout(activity);
                                   info.setOrientation(LinearLayout.VERTICAL);
                                   TextView title = new TextView(activity);
                                   title.setTextColor(Color.BLACK);
                                   title.setGravity(Gravity.CENTER);
                                   title.setTypeface(null, Typeface.BOLD);
                                   title.setText(marker.getTitle());
                                   TextView snippet = new TextView (activity);
                                   snippet.setTextColor(Color.GRAY);
                                    snippet.setText(marker.getSnippet());
                                   info.addView(title);
                                   info.addView(snippet);
                                    return info;

                                }

                            });
                            if (button != null)
                            {
                                button.setOnClickListener(new View.OnClickListener()
                                {

                                    @Override
                                    public void onClick(View v)
                                    {

                                        // Each marker is flipped on its own. They all start
                                        // visible, so they hide and show together unless they get
                                        // out of step.
                                        for (Marker m : markers)
                                        {
                                            if (m.isVisible())
                                            {
                                                m.setVisible(false);
                                            }
                                            else m.setVisible(true);
                                        }
                                    }

                                });
                            }
                        }

                    });

                }
            });

            fct_1_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {

                    // The tapped function button gets the darker colour and the other one the
                    // lighter colour. Both buttons post the same kind of Function with unit -1 and
                    // coordinates 0,0 under the activity's token; only the data type string
                    // differs.
                    fct_1_btn.setBackgroundColor(activity.getResources().getColor(R.color.blue_log_in));
                    fct_2_btn.setBackgroundColor(activity.getResources().getColor(R.color.wallet_holo_blue_light));

                    Function func = new Function();
                    func.setDataType("22");
                    func.setUnitId(-1L);
                    func.setLatitude(0.0);
                    func.setLongitude(0.0);
                    controller.postFunction(func, activity.getToken());
                }
            });

            fct_2_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {

                    fct_2_btn.setBackgroundColor(activity.getResources().getColor(R.color.blue_log_in));
                    fct_1_btn.setBackgroundColor(activity.getResources().getColor(R.color.wallet_holo_blue_light));
                    Function func = new Function();
                    // Same request as the first function button, but with data type "44".
                    func.setDataType("44");
                    func.setUnitId(-1L);
                    func.setLatitude(0.0);
                    func.setLongitude(0.0);
                    controller.postFunction(func, activity.getToken());
                }
            });

            // The controller is built a second time and replaces the instance from above. The
            // listeners read the field when they run, so all later calls go to this instance.
            if(!MainActivity.usingOldAPI)
                controller = new Dashboard_Controller(activity,home_fragment);
            else
                controller =new DashboardController_OldAPI(activity,home_fragment);

            // This only does something under the old API: it resets the arcs and asks for overall
            // statistics.
            refreshStatisticsCircles();

        }
        // activity is null only when rootView was null, since it is assigned only inside the block
        // above.
        if(activity!=null )
            ((MainActivity_OldAPI)activity).getMobileStatus();
    }

    public void setStateLocationUpdates(boolean stateLocationUpdates) {
    }

    /**
     * v is the send button inside the comment dialog, so its root view holds the comment field.
     * The text is read only when the user confirms, so edits made while the confirmation is open
     * are saved. The comment is stored only through confirmationListener, which closes both
     * dialogs and then inserts the text into the database.
     */
    private View.OnClickListener sendListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            final EditText comment_edt = v.getRootView().findViewById(R.id.comments_edt);
            confirmationListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    commentDialog.dismiss();
                    DB_Manager.getInstance(activity).insertNextComment(comment_edt.getText().toString());

                }
            };
            Confirmation_Dialog dialog = new Confirmation_Dialog(activity,activity.getResources().getString(R.string.save_comment),null,confirmationListener);

            dialog.show();
        }
    };

    /**
     * This only stores the options; nothing is drawn until the map dialog opens. The radius is in
     * meters, and the fill is opaque blue.
     */
    public void addCircleToMap(LatLng latLng, int radius)
    {
        // Each call replaces the previous options, so the map shows at most the last circle set.
        circleOptions = new CircleOptions()
                .center(latLng)
                .radius(radius)
                .fillColor(Color.BLUE);
    }

    /**
     * businessPercent and persoPercent are fractions between 0 and 1, since they are multiplied by
     * 100 for display. totalDistance is used as a number of hours: multiplied by businessPercent
     * and 3600, it gives the business share in seconds.
     */
    public void convertStatistics(double businessPercent,double persoPercent,double businessDistance,double totalDistance, double expensesTotal)
    {

        NumberFormat currencyformat;
        // If the first configured locale's country is CA, amounts use the default locale's
        // currency format; otherwise they use US formatting.
        if(activity.getResources().getConfiguration().getLocales().get(0).getCountry().equals("CA"))
        {
            currencyformat =NumberFormat.getCurrencyInstance();
        }
        else
        {
            currencyformat =NumberFormat.getCurrencyInstance(Locale.US);
        }


        int timeParts[];

        // For example, 2.5 and 0.6 give 5400 seconds, which is 1 h 30 min and shows as "01h30";
        // 0.1 and 0.5 give 180 seconds and show as "03 min". The result goes into
        // distance_perso_tev below.
        timeParts = splitToComponentTimes(new BigDecimal(totalDistance*businessPercent*3600, MathContext.DECIMAL64));

        String strMin = String.valueOf(timeParts[1]);
        String strHours = String.valueOf(timeParts[0]);

        if(timeParts[1]<10)
            strMin = String.format("%02d",timeParts[1]);

        // timeParts[0] holds hours. The hour prefix appears only when there is at least one full
        // hour; otherwise only minutes are shown, padded to two digits.
        if(timeParts[0]>0)
        {
            if(timeParts[0]<10)
                strHours = String.format("%02d",timeParts[0]);

            strMin = strHours+"h"+strMin;
        }
        else
        {
            strMin +=" min";
        }

        // Looked up again because the miles branch below changes the labels of these two views.
        perso_tev = (TextView) rootView.findViewById(R.id.perso_tev);
        business_tev = (TextView) rootView.findViewById(R.id.business_tev) ;
        // roundDouble rounds to a whole number with DecimalFormat's default half-even rule: 62.5
        // becomes 62 and 63.5 becomes 64. The int casts further down therefore lose nothing.
        businessPercent = roundDouble(businessPercent * 100);
        persoPercent = roundDouble(persoPercent * 100);
        // The business distance rounded to whole kilometres; safeLongToInt throws if the rounded
        // value falls outside the int range.
        int busi = safeLongToInt(Math.round(businessDistance));

        if (blue_text_stat != null){
            blue_text_stat.setText(String.valueOf(((int)businessPercent)));
            green_text_stat.setText(String.valueOf(((int) persoPercent)));

            Contact_OldAPI contact_oldAPI = ((MainActivity_OldAPI)activity).getCurrentContact_oldAPI();
            String distanceText = null;
            // When the current contact prefers miles, the distance is converted, shown with "mi"
            // and the labels switch to their miles strings. Otherwise the kilometre value is shown
            // with "km" and the labels stay as they are.
            if (contact_oldAPI!=null && contact_oldAPI.isMiles())
            {

                double buisness  = DistanceConverter.kmToMile(businessDistance);
                double total     = DistanceConverter.kmToMile(totalDistance);

                int distBiz =  safeLongToInt(Math.round(buisness));


                perso_tev.setText(R.string.perso_miles);
                business_tev.setText(R.string.business_miles);

                distanceText = String.valueOf(distBiz)+" "+"mi";
                distance_business_tev.setText(distanceText);

            }
            else
            {
                distanceText = String.valueOf(busi)+" "+"km";
                distance_business_tev.setText(distanceText);

            }



            distance_perso_tev.setText(strMin);

        }
        if (rootView != null)
        {
            // The personal share is passed as green and the business share as blue, matching the
            // text colours above.
            updateCircle((int) persoPercent, (int) businessPercent);
            // Zero or negative totals are shown as a formatted zero, for example "$0.00" with US
            // formatting.
            if (expensesTotal>0)
            {
                expensesTotal_tev.setText(currencyformat.format(expensesTotal));

            }
            else
            {
                expensesTotal_tev.setText(currencyformat.format(0));

            }
        }
    }
    /**
     * Splits a number of seconds into {hours, minutes, seconds}. longValue drops any fraction, and
     * integer division truncates toward zero, so 3725.9 gives {1, 2, 5} and -90 gives {0, -1,
     * -30}.
     */
    public static int[] splitToComponentTimes(BigDecimal seconds) {
        long longVal = seconds.longValue();
        int hours = (int) longVal / 3600;
        int remainder = (int) longVal - hours * 3600;
        int mins = remainder / 60;
        remainder = remainder - mins * 60;
        int secs = remainder;

        return new int[]{hours , mins , secs};
    }
    /**
     * Narrows a long to an int, throwing IllegalArgumentException instead of silently wrapping
     * when the value does not fit.
     */
    public static int safeLongToInt(long l)
    {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE)
        {
            throw new IllegalArgumentException
                    (l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }

    /**
     * The statistics are stored in the controller before its getters are read, so the displayed
     * values come from statistics, which must not be null because its total cost is read.
     */
    public void setStatisticTrips(Statistics_Trips statistics)
    {
        if (controller != null)
        {
            controller.setStatistiqueTrips(statistics);
            // The fourth argument is the controller's total duration, which convertStatistics
            // treats as hours for the duration text; the expenses come straight from statistics.
            convertStatistics(controller.getBusinessTripsPercentage(), controller.getPersonalTripsPercentage(), controller.getBuisnessDistance(), controller.getTotalDuaration(), statistics.getTotalCost());
            Log.d("statisticTrips()","business trips distance: "+controller.getBuisnessDistance());
        }else Log.d("statisticTrips()","Controller NULL, impossible to set statistics");
    }

    /**
     * Formats with the "#" pattern, which keeps no decimals, and parses the result back; 33.4
     * gives 33.0.
     */
    double roundDouble(double decimal)
    {
        DecimalFormat df = new DecimalFormat("#");
        return Double.valueOf(df.format(decimal));
    }

    /**
     * Disables and greys the synch button before starting a sync, so further taps have no effect
     * until enableSynch restores it. When controller is null, nothing happens and the notification
     * is not cleared.
     */
    View.OnClickListener synch_listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(controller!=null)
            {

               v.setBackground(home_fragment.getResources().getDrawable(R.drawable.disable_round_btn));
                v.setEnabled(false);
                controller.synch();
                activity.clearNotification();

            }
        }
    };

    /**
     * Goes through the button's listener; callOnClick runs it directly without a touch event. The
     * notification is cleared here even when the listener skipped its work because controller was
     * null.
     */
    public void synch(){
        synch_btn.callOnClick();
        activity.clearNotification();
    }

    /**
     * Sets the colours of the three arcs, then animates each from the percentages. green and blue
     * are whole percentages; a sum above 100 would push the green arc past a full turn.
     */
    private void updateCircle( int green , int blue)
    {
        Circle circleBlue = (Circle) rootView.findViewById(R.id.circleBlue);
        circleBlue.setColor(activity.getResources().getColor(R.color.blue_log_in));
        Circle circleGreen = (Circle) rootView.findViewById(R.id.circleGreen);
        circleGreen.setColor(activity.getResources().getColor(R.color.green_stats));
        Circle circleGrey = (Circle) rootView.findViewById(R.id.circleGrey);
        circleGrey.setColor(activity.getResources().getColor(R.color.grey0));



        Console.writeToLogs("updateCircle", String.valueOf(green));
        Console.writeToLogs("updateCircle", String.valueOf(green*360/100));

        // The blue arc, drawn on top, shows the blue share; the green arc under it covers both
        // shares. For example green 40 and blue 50 give 180 and 324 degrees, leaving 36 degrees of
        // the full grey ring visible.
        int blueAngle  = crossProductPourcentageToAngle(blue);
        int greenAngle = crossProductPourcentageToAngle(green+blue);

        // The grey ring always sweeps the full 360 degrees as a background. All three animations
        // last 1000 ms so they finish together.
        CircleAngleAnimation animation = new CircleAngleAnimation(circleGrey, 360);
        animation.setDuration(1000);
        circleGrey.startAnimation(animation);

        CircleAngleAnimation animation2 = new CircleAngleAnimation(circleBlue, blueAngle);
        animation2.setDuration(1000);
        circleBlue.startAnimation(animation2);

        CircleAngleAnimation animation3 = new CircleAngleAnimation(circleGreen, greenAngle);
        animation3.setDuration(1000);
        circleGreen.startAnimation(animation3);
    }
    /**
     * Integer maths with the multiplication done first: 33 gives 11880 / 100 = 118 degrees, with
     * the fraction dropped.
     */
    private int crossProductPourcentageToAngle(int p)
    {
        return  360 * p/100;
    }

    /**
     * After asking the controller to update the trip count, the activity's data is marked as not
     * synched.
     */
    public void updateTripsNumber()
    {
        Console.writeToLogs("onResume()", "updateTripsNumber");
        if (controller != null)
        {
            controller.updateTripsNumber();
            activity.setdatasSynched(false);
        }
    }

    /**
     * Enabled gives a blue button with the start label. Disabled gives a grey button whose label
     * shows location_disabled only when location access is missing, and the start label otherwise.
     * clickStartButton tests this label, not the enabled flag.
     */
    public void setStartEnable(boolean enabled)
    {
        startEnable = enabled;
        if(startEnable)
        {
            start_trips_btn.setBackgroundColor(activity.getResources().getColor(R.color.blue_start));
            start_trips_btn.setEnabled(enabled);
            start_trips_btn.setText(R.string.start_trip);
        }
        else
        {
            start_trips_btn.setBackgroundColor(activity.getResources().getColor(R.color.grey4));
            start_trips_btn.setEnabled(enabled);
            if(!MainActivity.accessToLocation)
            {
                start_trips_btn.setText(R.string.location_disabled);
            }
            else
                start_trips_btn.setText(R.string.start_trip);
        }
    }

    /**
     * A new dialog is made on each call and only the newest is kept, so hideLoading dismisses only
     * that one.
     */
    public void showLoading()
    {
        loading_dialog = new Loading_Dialog(activity,loadingText.getText().toString());
        loading_dialog.show();
    }

    /**
     * Under the new API this does nothing. Under the old API the three arcs are reset to 0
     * degrees; these animations have no duration set, so the reset is immediate. The controller is
     * then asked for overall statistics.
     */
    public void refreshStatisticsCircles()
    {
        if(MainActivity.usingOldAPI)
        {
            DashboardController_OldAPI ctrl = (DashboardController_OldAPI)controller;
            if(ctrl!=null)
            {
                Circle circleBlue = (Circle) rootView.findViewById(R.id.circleBlue);
                circleBlue.setColor(activity.getResources().getColor(R.color.blue_log_in));
                Circle circleGreen = (Circle) rootView.findViewById(R.id.circleGreen);
                circleGreen.setColor(activity.getResources().getColor(R.color.green_stats));
                Circle circleGrey = (Circle) rootView.findViewById(R.id.circleGrey);
                circleGrey.setColor(activity.getResources().getColor(R.color.grey0));
                CircleAngleAnimation animation = new CircleAngleAnimation(circleGrey, 0);
                circleGrey.startAnimation(animation);

                CircleAngleAnimation animation2 = new CircleAngleAnimation(circleBlue, 0);
                circleBlue.startAnimation(animation2);

                CircleAngleAnimation animation3 = new CircleAngleAnimation(circleGreen,0);
                circleGreen.startAnimation(animation3);

                ctrl.getOverallStatistics();
            }

        }

    }

    /**
     * Safe before the first showLoading, when no dialog exists yet.
     */
    public void hideLoading()
    {
        if(loading_dialog!=null)
            loading_dialog.dismiss();
    }

    /**
     * Syncs through the button when either auto-synch preference is set (both default to false)
     * and Wi-Fi is available. It also syncs whenever TCP communication is on, whatever the
     * preferences say.
     */
    public void checkWifiToUpdate()
    {
        if(activity!=null)
        {
            SharedPreferences sp = activity.getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
            boolean autoSynchWithWifi = sp.getBoolean(MainActivity.AUTO_SYNCH_WITH_WIFI, false);
            boolean autoSynchWithoutWifi = sp.getBoolean(MainActivity.AUTO_SYNCH_WITHOUT_WIFI, false);
            if(((autoSynchWithWifi || autoSynchWithoutWifi) && activity != null && synch_btn!=null && activity.isWifiAvailable(activity)) || activity.isTCPComunication())
            {
                synch_btn.callOnClick();
            }

        }

    }
    public void clickStartButton(){
        // Triggers the start listener only while the label is the start text, so nothing happens
        // while location_disabled is shown.
        if(start_trips_btn.getText().toString().equals(activity.getResources().getString(R.string.start_trip))){
            start_trips_btn.callOnClick();
        }
    }

    /**
     * Zero hides the badge. Any other value, including a negative one, shows "!", with size 10
     * above 9 and size 12 otherwise: 12 gives size 10 and 3 gives size 12.
     */
    public void setNotificationTripsNumber(int number){
        if(number == 0){
            notification_trips_btn.setVisibility(View.GONE);
        }
        else{
            notification_trips_btn.setVisibility(View.VISIBLE);
            if(number > 9){
                notification_trips_btn.setText("!");
                notification_trips_btn.setTextSize(10);
            }
            else{
                notification_trips_btn.setText("!");
                notification_trips_btn.setTextSize(12);
            }
        }
    }
    /**
     * Forwards the final point of a trip to the controller; this needs a controller, so it needs a
     * non-null root view at construction.
     */
    public void setendTrip(Nmea nmea)
    {
        controller.setEndTrip(nmea);
    }

    /**
     * Same as refreshStatisticsCircles, so it only does something under the old API.
     */
    public void getOverallStats()
    {
        refreshStatisticsCircles();
    }

    /**
     * Calls the controller directly, so unlike synch() it neither disables the synch button nor
     * clears the notification.
     */
    public void synchForTcp()
    {
        controller.synch();
    }

    public boolean getStartEnable()
    {
        return  startEnable;
    }

    public void enableSynch()
    {
        // Through the activity: an upload may end after the fragment has left it.
        synch_btn.setBackground(activity.getResources().getDrawable(R.drawable.round_btn));
        // Undoes the disabling done by synch_listener. Alpha is not touched here, so
        // haveAccessPaymentFeatures sets it itself.
        synch_btn.setEnabled(true);
    }

    /**
     * The synch button's enabled flag stands for the current access state, so each branch runs
     * only on a change. With access and a disabled button, start, synch and comment are enabled at
     * full alpha. Without access and an enabled button, they are disabled at half alpha. A sync in
     * progress leaves the button disabled, so a call with true then enables it again, and a call
     * with false changes nothing.
     */
    public void haveAccessPaymentFeatures(boolean enableStart)
    {
        if(enableStart && !synch_btn.isEnabled())
        {
            setStartEnable(true);
            enableSynch();
            synch_btn.setEnabled(true);
            synch_btn.setAlpha(1f);

            comment_btn.setEnabled(true);
            comment_btn.setAlpha(1f);
        }
        else if(!enableStart &&  synch_btn.isEnabled())
        {
            setStartEnable(false);
            synch_btn.setEnabled(false);
            synch_btn.setAlpha(.5f);

            comment_btn.setEnabled(false);
            comment_btn.setAlpha(.5f);
        }
    }
}
