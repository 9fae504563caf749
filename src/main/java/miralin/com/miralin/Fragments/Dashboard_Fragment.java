/*
 * Drives a dashboard screen. It shows trip statistics as text and three animated rings, lets the
 * user start a trip, sync, comment or send a function code, and opens a map dialog that plots the
 * host activity's recorded points. The view is inflated and wired only once, and most behaviour is
 * delegated to the hosting MainActivity and to the controller field. Statistics come in through
 * setStatisticTrips: they are handed to the controller, the percentages and distances are read
 * back from it, the text views are filled, and updateCircle animates the rings. The public methods
 * that touch views only work after onCreateView has run, because every view field is first
 * assigned there.
 */
package miralin.com.miralin.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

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
import miralin.com.miralin.R;
import miralin.com.miralin.Tools.Circle;
import miralin.com.miralin.Tools.CircleAngleAnimation;
import miralin.com.miralin.Tools.Console;

@Deprecated
public class Dashboard_Fragment extends Fragment {
    private LinearLayout InTripLinearLayout;
    private MainActivity activity;
    private Animation animLoadingSpinner;
    private TextView blue_text_stat;
    private ImageView cars_btn;
    /**
     * Latest circle set by addCircleToMap. It is only drawn when the map dialog is opened
     * afterwards.
     */
    private CircleOptions circleOptions;
    private Comment_Dialog commentDialog;
    private ImageButton comment_btn;
    private DialogInterface.OnClickListener confirmationListener;
    private Dashboard_Controller controller;
    private TextView currentDate_tev;
    private LinearLayout dashboardLinearLayout;
    private TextView distance_business_tev;
    private TextView distance_perso_tev;
    private TextView expensesTotal_tev;
    private Button fct_1_btn;
    private Button fct_2_btn;
    private TextView green_text_stat;
    private ToggleButton live_toggle;
    private RelativeLayout loadingLayout;
    private TextView loadingText;
    private Loading_Dialog loading_dialog;
    private CheckBox location_update_chbox;
    /**
     * Replaced by the map of the most recently opened map dialog, each time that map becomes
     * ready.
     */
    private GoogleMap mMap;
    private Button notification_trips_btn;
    private ProgressBar progressBar;
    private View rootView;
    private Button start_trips_btn;
    private Circle stats_circle_blue;
    private Circle stats_circle_green;
    private Circle stats_circle_grey;
    private View stats_circle_view_blue;
    private View stats_circle_view_green;
    private View stats_circle_view_grey;
    private ImageButton synch_btn;
    private ToggleButton tcp_toggle;
    /**
     * When false, a tap on the start button asks for location permissions instead of starting a
     * trip. setStartEnable keeps the button's colour and label in step with this flag.
     */
    private boolean startEnable = true;
    /**
     * Used as the send action of the comment dialog. The EditText is looked up from the tapped
     * view's root, which is the dialog's own hierarchy, but its text is only read once the user
     * confirms.
     */
    private View.OnClickListener sendListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final EditText comment_edt = (EditText) view.getRootView().findViewById(R.id.comments_edt);
            // Rebuilt on every send tap. Confirming dismisses the confirmation dialog and then the
            // comment dialog before posting the text with the activity's token.
            confirmationListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    commentDialog.dismiss();
                    controller.postComment(comment_edt.getText().toString(), activity.getToken());
                }
            };
            Confirmation_Dialog confirmation_dialog = new Confirmation_Dialog(getContext(), getContext().getResources().getString(R.string.save_comment), null, confirmationListener);
            confirmation_dialog.show();
        }
    };
    /**
     * Runs on a user tap, and also programmatically through callOnClick from synch() and
     * checkWifiToUpdate. It does nothing while controller is null.
     */
    View.OnClickListener synch_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (controller != null) {
                controller.synch();
            }
        }
    };
    View.OnClickListener start_btn_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The enabled path has two cases. Outside a trip, it shows the in-trip fragment and
            // may push a notification. Already in a trip, it only shows the fragment again.
            if (startEnable) {
                if (!activity.getInTripState()) {
                    activity.setInTrip_fragment(true);
                    // A notification is pushed only if the notifications flag in this
                    // shared-preferences file is true, defaulting to false. The cast to
                    // MainActivity_OldAPI throws if the activity is not that subclass. That
                    // exception, like any other, is caught and only logged.
                    if (activity.getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE).getBoolean(MainActivity.NOTIFICATIONS_KEY, false)) {
                        try {
                            ((MainActivity_OldAPI) activity).pushNotification(getString(R.string.rooling), getString(R.string.in_trip), Color.argb(102, 153, 51, 1), false);
                            return;
                        } catch (Exception e) {
                            Console.writeToLogs("start_btn_listener", "Unable to push the notification");
                            return;
                        }
                    }
                    return;
                }
                activity.setInTrip_fragment(true);
                return;
            }
            // The button is disabled here, so the tap requests location permission. On Android 10
            // and above, background location permission is requested as well.
            MainActivity.checkLocationPermission(activity, true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MainActivity.checkBackgroundLocationPermission(activity, true);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached for the fragment's life. Later onCreateView calls return the same
        // view, so listeners are not re-attached and the date is not refreshed.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.home_fragment_dashboard, container, false);
            this.dashboardLinearLayout = (LinearLayout) this.rootView.findViewById(R.id.dashboardLinerLayout);
            this.InTripLinearLayout = (LinearLayout) this.rootView.findViewById(R.id.linearInTripFragment);
            this.fct_1_btn = (Button) this.rootView.findViewById(R.id.fct1_btn);
            this.fct_2_btn = (Button) this.rootView.findViewById(R.id.fct2_btn);
            this.tcp_toggle = (ToggleButton) this.rootView.findViewById(R.id.tcp_toggle);
            this.live_toggle = (ToggleButton) this.rootView.findViewById(R.id.live_toggle);
            // The two toggles exclude each other. Checking one unchecks the other, which fires the
            // other's listener with false. Here that means the TCP toggle's unchecked path resets
            // the point index to -1.
            this.live_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    activity.setTCPComunication(isChecked);
                    if (isChecked) {
                        tcp_toggle.setChecked(false);
                    }
                }
            });
            // Checking this resets the point index to 0 and starts a simulated trip. It also
            // unchecks the live toggle, whose listener then turns TCP communication off.
            // Unchecking sets the point index to -1.
            this.tcp_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        live_toggle.setChecked(false);
                        activity.setPointIndex(0);
                        activity.startSimulateTrip();
                        return;
                    }
                    activity.setPointIndex(-1);
                }
            });
            this.blue_text_stat = (TextView) this.rootView.findViewById(R.id.business_stat);
            this.green_text_stat = (TextView) this.rootView.findViewById(R.id.personal_stat);
            this.currentDate_tev = (TextView) this.rootView.findViewById(R.id.current_date_tev);
            Calendar cal = Calendar.getInstance();
            // Nothing is zero-padded: day 3 with month index 1 shows "3/2/" followed by the year.
            // December gets the same result through the literal "12".
            if (cal.get(Calendar.MONTH) == 11) {
                this.currentDate_tev.setText(cal.get(Calendar.DAY_OF_MONTH) + "/12/" + cal.get(Calendar.YEAR));
            } else {
                // Calendar months are zero-based
                this.currentDate_tev.setText(cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR));
            }
            this.start_trips_btn = (Button) this.rootView.findViewById(R.id.start_trip_btn);
            this.cars_btn = (ImageButton) this.rootView.findViewById(R.id.cars_btn);
            this.notification_trips_btn = (Button) this.rootView.findViewById(R.id.notification_trips_btn);
            this.distance_business_tev = (TextView) this.rootView.findViewById(R.id.buisiness_distance_tev);
            this.distance_perso_tev = (TextView) this.rootView.findViewById(R.id.perso_diatance_tev);
            this.synch_btn = (ImageButton) this.rootView.findViewById(R.id.synch_btn);
            this.comment_btn = (ImageButton) this.rootView.findViewById(R.id.comments_btn);
            this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.progress_bar);
            this.animLoadingSpinner = AnimationUtils.loadAnimation(getContext(), R.anim.anim_loading_spinner);
            this.loadingText = (TextView) this.rootView.findViewById(R.id.loading_text);
            this.expensesTotal_tev = (TextView) this.rootView.findViewById(R.id.expenses_total_tev);
            this.loadingLayout = (RelativeLayout) this.rootView.findViewById(R.id.progress_lyt);
            // This text is also the message that showLoading passes to the loading dialog.
            this.loadingText.setText(R.string.loading_account_infos);
            this.synch_btn.setOnClickListener(this.synch_listener);
            this.comment_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new dialog is created on each tap and stored, so that the confirmation
                    // handler in sendListener can dismiss it.
                    commentDialog = new Comment_Dialog(getContext(), getString(R.string.comments), sendListener, null);
                    commentDialog.show();
                }
            });
            this.start_trips_btn.setOnClickListener(this.start_btn_listener);
            // The listeners above read activity at click time, so assigning it after wiring them
            // is enough. It must come before checkWifiToUpdate at the end, which uses it.
            this.activity = (MainActivity) getActivity();
            this.cars_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setView(R.layout.map_layout_dialog);
                    final AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    // Collects the markers placed on this dialog's map so that the hide button can
                    // toggle them later.
                    final ArrayList<Marker> markers = new ArrayList<>();
                    Button hideBtn = (Button) alertDialog.findViewById(R.id.hide_btn);
                    MapView mMapView = (MapView) alertDialog.findViewById(R.id.map);
                    // A MapView needs its lifecycle calls forwarded by its host. Here only
                    // onCreate, using the dialog's saved state, and onResume are forwarded.
                    mMapView.onCreate(alertDialog.onSaveInstanceState());
                    mMapView.onResume();
                    mMapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            mMap = googleMap;
                            // If the activity has no point list, no markers or line are drawn, but
                            // the circle and the info window adapter are still set up.
                            if (activity.getNmeasList() != null) {
                                for (int i = 0; i < activity.getNmeasList().size(); i++) {
                                    if (activity.getNmeasList().size() != 0) {
                                        // The first point gets a green marker to mark the start.
                                        // Later points use the default red marker.
                                        if (i == 0) {
                                            markers.add(mMap.addMarker(new MarkerOptions().position(new LatLng(activity.getNmeasList().get(i).getLatitude(), activity.getNmeasList().get(i).getLongitude())).title("Point info").snippet(activity.getNmeasList().get(i).getLatitude() + ", " + activity.getNmeasList().get(i).getLongitude()).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))));
                                        } else {
                                            markers.add(mMap.addMarker(new MarkerOptions().position(new LatLng(activity.getNmeasList().get(i).getLatitude(), activity.getNmeasList().get(i).getLongitude())).title("Point info").snippet(activity.getNmeasList().get(i).getLatitude() + ", " + activity.getNmeasList().get(i).getLongitude())));
                                        }
                                    }
                                }
                                // The polyline joins every point in list order.
                                ArrayList<LatLng> line = new ArrayList<>();
                                for (int i = 0; i < activity.getNmeasList().size(); i++) {
                                    line.add(new LatLng(activity.getNmeasList().get(i).getLatitude(), activity.getNmeasList().get(i).getLongitude()));
                                }
                                mMap.addPolyline(new PolylineOptions().addAll(line).color(Color.RED));
                            }
                            // Draws the circle most recently stored by addCircleToMap, if there is
                            // one.
                            if (circleOptions != null) {
                                mMap.addCircle(circleOptions);
                            }
                            // Returning null from getInfoWindow keeps the default window frame.
                            // getInfoContents fills it with a bold, centred black title and a grey
                            // snippet holding "latitude, longitude".
                            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                                @Override
                                public View getInfoWindow(Marker arg0) {
                                    return null;
                                }

                                @Override
                                public View getInfoContents(Marker marker) {
                                    Context context = activity;
                                    LinearLayout info = new LinearLayout(context);
                                    info.setOrientation(LinearLayout.VERTICAL);
                                    TextView title = new TextView(context);
                                    title.setTextColor(Color.BLACK);
                                    title.setGravity(Gravity.CENTER);
                                    title.setTypeface(null, Typeface.BOLD);
                                    title.setText(marker.getTitle());
                                    TextView snippet = new TextView(context);
                                    snippet.setTextColor(Color.GRAY);
                                    snippet.setText(marker.getSnippet());
                                    info.addView(title);
                                    info.addView(snippet);
                                    return info;
                                }
                            });
                            // Each tap flips every marker's visibility on its own. The polyline
                            // and the circle stay visible.
                            if (hideBtn != null) {
                                hideBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Iterator<Marker> it = markers.iterator();
                                        while (it.hasNext()) {
                                            Marker marker = it.next();
                                            if (marker.isVisible()) {
                                                marker.setVisible(false);
                                            } else {
                                                marker.setVisible(true);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            });
            // The tapped function button gets the highlight colour and the other is reset. A
            // Function with data type "22", unit id -1 and coordinates 0,0 is then posted with the
            // activity's token.
            this.fct_1_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fct_1_btn.setBackgroundColor(getResources().getColor(R.color.blue_log_in));
                    fct_2_btn.setBackgroundColor(getResources().getColor(R.color.wallet_holo_blue_light));
                    Function fct = new Function();
                    fct.setDataType("22");
                    fct.setUnitId(-1L);
                    fct.setLatitude(0.0d);
                    fct.setLongitude(0.0d);
                    controller.postFunction(fct, activity.getToken());
                }
            });
            // Mirrors the first function button, but highlights this button and posts data type
            // "44".
            this.fct_2_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fct_2_btn.setBackgroundColor(getResources().getColor(R.color.blue_log_in));
                    fct_1_btn.setBackgroundColor(getResources().getColor(R.color.wallet_holo_blue_light));
                    Function fct = new Function();
                    fct.setDataType("44");
                    fct.setUnitId(-1L);
                    fct.setLatitude(0.0d);
                    fct.setLongitude(0.0d);
                    controller.postFunction(fct, activity.getToken());
                }
            });
            // May start a sync as soon as the view is first created, depending on the auto-sync
            // preferences, Wi-Fi and TCP state.
            checkWifiToUpdate();
        }
        return this.rootView;
    }

    /**
     * Only stores the options. The radius is in metres, as CircleOptions expects, and the fill is
     * blue. Nothing appears until the map dialog is opened again.
     */
    public void addCircleToMap(LatLng center, int r) {
        this.circleOptions = new CircleOptions().center(center).radius(r).fillColor(Color.BLUE);
    }

    /**
     * Each percentage comes back from the controller as a fraction, is scaled by 100, rounded and
     * cast to int. For example, 0.456 becomes 45.6, then 46. Distances are truncated by the int
     * cast. With a null controller nothing is updated and only a log line is written.
     */
    public void setStatisticTrips(Statistics_Trips statistics_trips) {
        if (this.controller != null) {
            this.controller.setStatistiqueTrips(statistics_trips);
            double businessPercent = roundDouble(this.controller.getBusinessTripsPercentage() * 100.0d);
            this.blue_text_stat.setText(String.valueOf((int) businessPercent));
            double personalPercent = roundDouble(this.controller.getPersonalTripsPercentage() * 100.0d);
            this.green_text_stat.setText(String.valueOf((int) personalPercent));
            updateCircle((int) personalPercent, (int) businessPercent);
            this.distance_business_tev.setText(String.valueOf((int) this.controller.getBuisnessDistance()));
            this.distance_perso_tev.setText(String.valueOf((int) this.controller.getPersoDistance()));
            // A total cost of -1 leaves the previous expenses text unchanged. Any other value is
            // formatted with two decimals in the default locale.
            if (statistics_trips.getTotalCost() != -1.0d) {
                this.expensesTotal_tev.setText(String.format("%.2f", statistics_trips.getTotalCost()));
            }
            Log.d("statisticTrips()", "business trips distance: " + this.controller.getBuisnessDistance());
            return;
        }
        Log.d("statisticTrips()", "Controller NULL, impossible to set statistics");
    }

    /**
     * The "#" pattern rounds to a whole number with DecimalFormat's default half-even rule. So
     * 45.5 gives 46 but 44.5 gives 44, and the string is then parsed back to a double.
     */
    double roundDouble(double toRound) {
        return Double.valueOf(new DecimalFormat("#").format(toRound));
    }

    /**
     * Goes through the same path as a tap on the sync button, then clears the activity's
     * notification.
     */
    public void synch() {
        this.synch_btn.callOnClick();
        this.activity.clearNotification();
    }

    /**
     * The grey ring always animates to a full 360°. The blue ring, drawn on top, goes to the
     * business share and the green ring to the personal plus business total, so green shows past
     * blue's arc. For example, personal 30 and business 50 give blue 180° and green 288°.
     */
    private void updateCircle(int perso, int business) {
        this.stats_circle_blue = (Circle) this.rootView.findViewById(R.id.circleBlue);
        this.stats_circle_blue.setColor(getResources().getColor(R.color.blue_log_in));
        this.stats_circle_green = (Circle) this.rootView.findViewById(R.id.circleGreen);
        this.stats_circle_green.setColor(getResources().getColor(R.color.green_stats));
        this.stats_circle_grey = (Circle) this.rootView.findViewById(R.id.circleGrey);
        this.stats_circle_grey.setColor(getResources().getColor(R.color.grey0));
        // These log lines record the personal value and its angle. The angle is not used for
        // drawing.
        Console.writeToLogs("updateCircle", String.valueOf(perso));
        Console.writeToLogs("updateCircle", String.valueOf((perso * 360) / 100));
        int bluePourcentage = crossProductPourcentageToAngle(business);
        int greenPourcentage = crossProductPourcentageToAngle(perso + business);
        // All three rings animate together over 1000 ms, starting from whatever angles they
        // currently hold.
        CircleAngleAnimation animation = new CircleAngleAnimation(this.stats_circle_grey, 360);
        animation.setDuration(1000L);
        this.stats_circle_grey.startAnimation(animation);
        CircleAngleAnimation animation2 = new CircleAngleAnimation(this.stats_circle_blue, bluePourcentage);
        animation2.setDuration(1000L);
        this.stats_circle_blue.startAnimation(animation2);
        CircleAngleAnimation animation3 = new CircleAngleAnimation(this.stats_circle_green, greenPourcentage);
        animation3.setDuration(1000L);
        this.stats_circle_green.startAnimation(animation3);
    }

    /**
     * Multiplying before dividing keeps integer precision, and the remainder is truncated. For
     * example, 45 gives 16200 / 100 = 162, and 33 gives 11880 / 100 = 118.
     */
    private int crossProductPourcentageToAngle(int value) {
        return (value * 360) / 100;
    }

    /**
     * Only writes a log entry.
     */
    public void updateTripsNumber() {
        Console.writeToLogs("onResume()", "updateTripsNumber");
    }

    @Override
    public void onResume() {
        super.onResume();
        this.activity.getInTripState();
        // Statistics are refreshed every time the fragment resumes.
        getOverallStats();
    }

    /**
     * When disabled, the label depends on location access. Without access it shows the
     * location-disabled text, which stops clickStartButton from matching. With access it keeps the
     * start text, so clickStartButton still clicks and the tap then requests permissions.
     */
    public void setStartEnable(boolean enable) {
        this.startEnable = enable;
        if (this.startEnable) {
            this.start_trips_btn.setBackgroundColor(getResources().getColor(R.color.blue_start));
            this.start_trips_btn.setText(R.string.start_trip);
            return;
        }
        this.start_trips_btn.setBackgroundColor(getResources().getColor(R.color.grey4));
        if (!MainActivity.accessToLocation) {
            this.start_trips_btn.setText(R.string.location_disabled);
        } else {
            this.start_trips_btn.setText(R.string.start_trip);
        }
    }

    /**
     * Each call creates a new dialog and overwrites the field, so hideLoading dismisses only the
     * most recent one.
     */
    public void showLoading() {
        this.loading_dialog = new Loading_Dialog(getContext(), this.loadingText.getText().toString());
        this.loading_dialog.show();
    }

    private void refreshStatisticsCircles() {
        DashboardController_OldAPI oldApiController;
        // This only runs in old-API mode with a non-null controller. In that mode the controller
        // must be a DashboardController_OldAPI, or the cast throws. Casting null passes, and the
        // null check then skips the body.
        if (MainActivity.usingOldAPI && (oldApiController = (DashboardController_OldAPI) this.controller) != null) {
            this.stats_circle_blue = (Circle) this.rootView.findViewById(R.id.circleBlue);
            this.stats_circle_blue.setColor(getResources().getColor(R.color.blue_log_in));
            this.stats_circle_green = (Circle) this.rootView.findViewById(R.id.circleGreen);
            this.stats_circle_green.setColor(getResources().getColor(R.color.green_stats));
            this.stats_circle_grey = (Circle) this.rootView.findViewById(R.id.circleGrey);
            this.stats_circle_grey.setColor(getResources().getColor(R.color.grey0));
            // These reset animations set no duration, so the rings jump to 0° before the overall
            // statistics are requested.
            CircleAngleAnimation animation0 = new CircleAngleAnimation(this.stats_circle_grey, 0);
            this.stats_circle_grey.startAnimation(animation0);
            CircleAngleAnimation animation1 = new CircleAngleAnimation(this.stats_circle_blue, 0);
            this.stats_circle_blue.startAnimation(animation1);
            CircleAngleAnimation animation2 = new CircleAngleAnimation(this.stats_circle_green, 0);
            this.stats_circle_green.startAnimation(animation2);
            oldApiController.getOverallStatistics();
        }
    }

    public void hideLoading() {
        if (this.loading_dialog != null) {
            this.loading_dialog.dismiss();
        }
    }

    /**
     * Nothing happens without a context. A sync is triggered when either auto-sync preference is
     * on, the activity and sync button exist, and Wi-Fi is available. It is also triggered
     * whenever the activity reports TCP communication, regardless of the preferences.
     */
    public void checkWifiToUpdate() {
        if (getContext() != null) {
            SharedPreferences preferences = getContext().getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
            boolean wifi_cb_enable = preferences.getBoolean(MainActivity.AUTO_SYNCH_WITH_WIFI, false);
            boolean no_wifi_cb_enable = preferences.getBoolean(MainActivity.AUTO_SYNCH_WITHOUT_WIFI, false);
            if (((wifi_cb_enable || no_wifi_cb_enable) && this.activity != null && this.synch_btn != null && this.activity.isWifiAvailable(getContext())) || this.activity.isTCPComunication()) {
                this.synch_btn.callOnClick();
            }
        }
    }

    /**
     * Clicks only when the label equals the start-trip text, comparing against the current
     * locale's string. The location-disabled label is skipped.
     */
    public void clickStartButton() {
        if (getResources().getString(R.string.start_trip).equals(this.start_trips_btn.getText().toString())) {
            this.start_trips_btn.callOnClick();
        }
    }

    public void setNotificationTripsNumber(int number) {
        // Any non-zero count shows "!", with smaller text above 9.
        if (number == 0) {
            this.notification_trips_btn.setVisibility(View.GONE);
            return;
        }
        this.notification_trips_btn.setVisibility(View.VISIBLE);
        if (number > 9) {
            this.notification_trips_btn.setText("!");
            this.notification_trips_btn.setTextSize(10.0f);
            return;
        }
        this.notification_trips_btn.setText("!");
        this.notification_trips_btn.setTextSize(12.0f);
    }

    private String getFormattedTime() {
        // Nothing is zero-padded, so 9:05:03 comes out as "9:5:3". Each part reads its own
        // Calendar instance.
        return String.valueOf(Calendar.getInstance().getTime().getHours()) + ":" + String.valueOf(Calendar.getInstance().getTime().getMinutes()) + ":" + String.valueOf(Calendar.getInstance().getTime().getSeconds());
    }

    public void setendTrip(Nmea nmea) {
        // Passes the end point straight to the controller, which must already be set.
        this.controller.setEndTrip(nmea);
    }

    public void getOverallStats() {
        refreshStatisticsCircles();
    }

    public void synchForTcp() {
        // Unlike synch(), this calls the controller directly. It does not go through the button's
        // null check and does not clear the notification.
        this.controller.synch();
    }

    public void setStateLocationUpdates(boolean state) {
        // Does nothing while the checkbox field is null.
        if (this.location_update_chbox != null) {
            this.location_update_chbox.setChecked(state);
        }
    }

    public void setInTripState() {
        // Swaps the dashboard layout for the in-trip layout. setDashboardState below does the
        // reverse, and both need the views from onCreateView.
        this.dashboardLinearLayout.setVisibility(View.GONE);
        this.InTripLinearLayout.setVisibility(View.VISIBLE);
    }

    public void setDashboardState() {
        this.dashboardLinearLayout.setVisibility(View.VISIBLE);
        this.InTripLinearLayout.setVisibility(View.GONE);
    }
}
