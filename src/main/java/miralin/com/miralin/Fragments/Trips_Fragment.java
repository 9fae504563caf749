/*
 * Shows one day's trips for the user's vehicles, with a date picker, pull-to-refresh and trip
 * comments. onCreateView builds the view once and creates either a Trips_Controller or a
 * TripsController_OldAPI, depending on MainActivity.usingOldAPI. Every date change goes through
 * updateDateView, which writes the date text and hands the calendar to the controller's setDate.
 * The trips themselves are applied through invalidateList or invalidateListWithOldApi. These swap
 * the list adapter, toggle the empty-state text, and stop both the loading dialog and the swipe
 * spinner. The controller must exist before any date change, refresh or comment call.
 */
package miralin.com.miralin.Fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import miralin.com.miralin.Dialogs.Loading_Dialog;
import miralin.com.miralin.MainActivity;
import miralin.com.miralin.MainActivity_OldAPI;
import miralin.com.miralin.NewApi.API.Models.Trips;
import miralin.com.miralin.NewApi.Adapter.TripListAdapter;
import miralin.com.miralin.NewApi.Controllers.Trips_Controller;
import miralin.com.miralin.OldApiAdapter.TripsListAdapter_oldAPI;
import miralin.com.miralin.OldApiControllers.TripsController_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Trip_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Vehicle_OldAPI;
import miralin.com.miralin.R;

public class Trips_Fragment extends Fragment {

    private View rootView;
    private TextView date_tev, no_trips_tev;
    private RelativeLayout date_layout;
    private ImageView calendar_imv;
    private ListView trip_list;
    private Spinner cars_spr;
    /**
     * Holds the current date and performs loading and commenting. In old-API mode it holds a
     * TripsController_OldAPI, which the old-API methods below cast back to.
     */
    private Trips_Controller trips_controller;
    private MainActivity activity;
    private SwipeRefreshLayout swipeContainer;
    private ProgressBar progressBar;
    private TextView loadingText;
    private Animation animLoadingSpinner;
    /**
     * Replaced on each startLoadingAnim, so stopLoadingAnim can only dismiss the most recently
     * created dialog.
     */
    Loading_Dialog loading_dialog;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState){
        // The inflated view is cached across onCreateView calls, so views, listeners and the
        // controller are built once. The key listener, spinner setup and date display below run
        // again on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.trip_fragment_layout, container, false);
            setHasOptionsMenu(true);
            date_tev = (TextView) rootView.findViewById(R.id.date_tev);
            no_trips_tev = (TextView) rootView.findViewById(R.id.no_trips_tev);
            date_layout = (RelativeLayout) rootView.findViewById(R.id.date_layout);
            calendar_imv = (ImageView) rootView.findViewById(R.id.calendar_imv);
            trip_list = (ListView) rootView.findViewById(R.id.trip_list_listView);
            cars_spr = (Spinner) rootView.findViewById(R.id.cars_spnr_expenses);

            date_layout.setOnClickListener(dateListener);
            calendar_imv.setOnClickListener(dateListener);
            date_tev.setOnClickListener(dateListener);

            progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
            loadingText = (TextView) rootView.findViewById(R.id.loading_text);
            loadingText.setText(R.string.loading_trips);
            animLoadingSpinner = AnimationUtils.loadAnimation(getContext(), R.anim.anim_loading_spinner);
            swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeContainer.setRefreshing(true);
                    // Re-requests the date already held by the controller. Passing isRefresh keeps
                    // the blocking loading dialog away, since the swipe spinner already shows
                    // progress.
                    updateDateView(trips_controller.getCurrentDate(), true, false);
                }
            });

            activity = (MainActivity) getActivity();
            if (!MainActivity.usingOldAPI) {
                trips_controller = new Trips_Controller(this, activity.getVehicles(), activity.getToken());
            }
            else {
                trips_controller = new TripsController_OldAPI(getContext(),((MainActivity_OldAPI)activity).getUserOldAPI(), ((MainActivity_OldAPI)activity).getContacts_oldApi(), ((MainActivity_OldAPI)activity).getVehiclesOldAPI(), ((MainActivity_OldAPI)activity).getTripFilter_oldAPI(), this);
            }
        }

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key is consumed; the press itself returns false and
                // still propagates.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                    return true;
                }
                return false;
            }
        } );

        final MainActivity_OldAPI activity = (MainActivity_OldAPI) getActivity();
        if (activity != null && activity.getVehiclesOldAPI() != null && MainActivity.usingOldAPI) {
                ArrayList<String> gpsStrings = new ArrayList<>();
                // Only vehicles whose id equals the selected GPS's id are listed. With no selected
                // GPS the spinner gets an empty list.
                for (Vehicle_OldAPI gps : activity.getVehiclesOldAPI()) {
                    if (activity.getSelectedGps() != null && gps.getIdVehicle() == activity.getSelectedGps().getIdVehicule())
                        gpsStrings.add(gps.getDescription());
                }
                ArrayAdapter<String> adapterGps = new ArrayAdapter<String>(getContext(), R.layout.support_simple_spinner_dropdown_item, gpsStrings);
                cars_spr.setAdapter(adapterGps);
                // The prompt is cleared first, so the check below always passes and the prompt
                // becomes the selected GPS's model whenever one exists.
                cars_spr.setPrompt("");

                if (cars_spr.getPrompt() == null || cars_spr.getPrompt().equals("")) {
                    if (activity.getSelectedGps() != null)
                        cars_spr.setPrompt(activity.getSelectedGps().getModel());
                }

                cars_spr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
                        // The first child is the spinner's visible selection view; it is recolored
                        // before the list is reloaded for the chosen item.
                        if (parent.getChildAt(0) != null)
                            ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.grey0));
                        refresh();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
        }

        // isInitial suppresses the loading dialog on first display.
        updateDateView(trips_controller.getCurrentDate(), false, true);
        if (this.activity != null)
            ((MainActivity_OldAPI) this.activity).getMobileStatus();
        return rootView;
    }

    public void invalidateList (ArrayList<Trips> trips) {
        // On an empty list the old adapter is left in place, but hiding the ListView below keeps
        // those stale rows out of sight.
        if (trips.size() > 0) {
            TripListAdapter tripListAdapter = new TripListAdapter(getContext(), R.layout.trip_item_fragment_layout,trips, this, ((MainActivity_OldAPI) activity).getCurrentContact_oldAPI());
            trip_list.setAdapter(tripListAdapter);
            no_trips_tev.setVisibility(View.GONE);
        } else {
            no_trips_tev.setVisibility(View.VISIBLE);
        }

        if (trips.size() == 0)
            trip_list.setVisibility(View.GONE);
        else
            trip_list.setVisibility(View.VISIBLE);

        // Both progress indicators are cleared whichever way the request was started: dialog for a
        // picked date, swipe spinner for a refresh.
        stopLoadingAnim();
        swipeContainer.setRefreshing(false);
    }

    public void invalidateListWithOldApi (ArrayList<Trip_OldAPI> trips) {
        // A null result is treated like an empty one for the empty-state text. Unlike the empty
        // case, it leaves the list's visibility unchanged.
        if (trips != null) {
            if (trips.size() > 0) {
                TripsListAdapter_oldAPI tripListAdapter_oldAPI = new TripsListAdapter_oldAPI(getContext(), R.layout.trip_item_fragment_layout, trips, this, ((TripsController_OldAPI) trips_controller).getTripServiceTask(),((MainActivity_OldAPI) activity).getCurrentContact_oldAPI());
                trip_list.setAdapter(tripListAdapter_oldAPI);
                no_trips_tev.setVisibility(View.GONE);
            } else  {
                no_trips_tev.setVisibility(View.VISIBLE);
            }

            if (trips.size() == 0)
                trip_list.setVisibility(View.GONE);
            else
                trip_list.setVisibility(View.VISIBLE);

            stopLoadingAnim();
            swipeContainer.setRefreshing(false);
        }
        else {
            stopLoadingAnim();
            swipeContainer.setRefreshing(false);
            no_trips_tev.setVisibility(View.VISIBLE);
        }
    }

    public void firstInvalidate () {
        // Runs only while the controller has no trips loaded yet, showing and requesting today.
        if (trips_controller != null && trips_controller.getmTrips() == null) {
            updateDateView(Calendar.getInstance(), false, true);
            if (activity.getAuthenticateContact() != null)
                trips_controller.setDate(Calendar.getInstance(), activity.getToken(), activity.getAuthenticateContact().getId());
        }
    }

    public void refresh(){
        swipeContainer.setRefreshing(true);
        updateDateView(trips_controller.getCurrentDate(), true, false);
    }

    public void stopRefresh () {
        if (swipeContainer != null)
            swipeContainer.setRefreshing(false);
    }

    public boolean isFragmentUIActive() {
        // True only while the fragment is attached to an activity and not being removed or
        // detached.
        return isAdded() && !isDetached() && !isRemoving();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem item = menu.findItem(R.id.action);
        // The shared action item is hidden on this screen.
        item.setVisible(false);
        item.setTitle("Add trips");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves item handling to the activity or other fragments.
        return false;
    }


    DatePickerDialog.OnDateSetListener datePickerListener
            = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            // Starts from now, so the chosen year, month and day keep the current time of day.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, selectedYear);
            calendar.set(Calendar.MONTH, selectedMonth);
            calendar.set(Calendar.DAY_OF_MONTH, selectedDay);

            updateDateView(calendar, false, false);
        }
    };

    private void updateDateView(Calendar myCalendar, boolean isRefresh, boolean isInitial) {
        // Calendar months are zero-based, so December (11) is printed directly as 12 rather than
        // shifted, which would roll the year.
        if (myCalendar.get(Calendar.MONTH) == 11) {
            date_tev.setText(myCalendar.get(Calendar.DAY_OF_MONTH) + "/12/" + myCalendar.get(Calendar.YEAR)); // Month object will contain Month-1
        }else {
            int nbOfDay = myCalendar.get(Calendar.DAY_OF_MONTH);
            // For other months one month is added just to read a one-based number; for example, a
            // MONTH field of 2 then prints as 3.
            myCalendar.add(Calendar.MONTH, +1);
            date_tev.setText(nbOfDay + "/" + myCalendar.get(Calendar.MONTH) + "/" + myCalendar.get(Calendar.YEAR)); // Month object will contain Month-1
            myCalendar.add(Calendar.MONTH, -1);
            // Resets the day after shifting back, because the shift can clamp it. For example,
            // January 31 plus one month becomes February 28 or 29, and minus one month gives
            // January 28; setting nbOfDay restores the 31.
            myCalendar.set(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), nbOfDay);
        }

        // In old-API mode a missing contact is allowed and sent as a null token with id -1. In
        // new-API mode nothing is requested until a contact exists.
        if (activity.getAuthenticateContact() != null || MainActivity.usingOldAPI) {
            if (MainActivity.usingOldAPI && activity.getAuthenticateContact() == null)
                trips_controller.setDate(myCalendar, null, -1);
            else
                trips_controller.setDate(myCalendar, activity.getToken(), activity.getAuthenticateContact().getId());

            // The modal loading dialog appears only for dates the user picks, not for refreshes or
            // the first display.
            if (!isRefresh && !isInitial) {
                startLoadingAnim();
            }
        }
    }

    private View.OnClickListener dateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // to record selected date for future use, we are using Calendar class.
            final Calendar myCalendar = trips_controller.getCurrentDate();

            // DatePickerDialog is open to select date
            DatePickerDialog taskDate = new DatePickerDialog(getContext(), datePickerListener,
                    myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));

            // Days after now cannot be picked.
            taskDate.getDatePicker().setMaxDate(new Date().getTime());

            // Fixes the earliest selectable day; the time of day stays the current one.
            Calendar dueCal = Calendar.getInstance();
            dueCal.set(Calendar.YEAR, 2008);
            dueCal.set(Calendar.MONTH, Calendar.JANUARY);
            dueCal.set(Calendar.DAY_OF_MONTH, 1);
            taskDate.getDatePicker().setMinDate(dueCal.getTimeInMillis());

            // The neutral button skips the picker and loads today, using the calendar obtained
            // from getCurrentDate with its day fields reset.
            taskDate.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.today), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    myCalendar.set(Calendar.getInstance().get(Calendar.YEAR),Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                    updateDateView(myCalendar, false, false);
                }
            });

            taskDate.show();
        }
    };

    private void startLoadingAnim (){
        // A new dialog is created on each call with the trips loading message.
        loading_dialog = new Loading_Dialog(getContext(), getString(R.string.loading_trips));
        loading_dialog.show();
    }

    public void stopLoadingAnim (){
        // Safe to call when no dialog was ever shown or it was already dismissed.
        if (loading_dialog!= null && loading_dialog.isShowing()){
            loading_dialog.dismiss();
        }
    }

    public void addCommentToTrip(int idTrip, String observation) {
        // Delegates to the controller with the activity's token; used by the new-API list adapter
        // path.
        trips_controller.postComment(idTrip, observation, activity.getToken());
    }

    /**
     * The cast succeeds only when the controller was created in the old-API branch of
     * onCreateView.
     */
    public void addCommentToTrip_OldAPI (Trip_OldAPI Trip_oldAPI) {
        ((TripsController_OldAPI) trips_controller).postCommentOldAPI(Trip_oldAPI);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The returned state is not used here.
        isFragmentUIActive();
    }

    public void getTrips() {
        // Requires an authenticated contact on the activity, since its id is read without a null
        // check.
        if (trips_controller != null)
           trips_controller.getTripsForDay(activity.getAuthenticateContact().getId(), activity.getToken());
    }
}
