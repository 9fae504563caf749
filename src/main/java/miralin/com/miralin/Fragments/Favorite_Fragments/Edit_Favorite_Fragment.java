/*
 * Edits one favorite (a destination with a radius, an optional start with its own radius, logbook
 * labels, a comment, a forced trip type, an apply-from date and a vehicle choice) over a Google
 * map. The controller must be created first through setListener or setListener_OldAPI, since
 * setCurrentFavorite and all later steps dereference it. When the map is ready, setLayout finds
 * the views, wires handlers and fills them from the current favorite. That fill asks the
 * controller to geocode addresses, and the resulting positions come back through setEndAddress and
 * setStartAddress, which draw markers and circles and move the camera. The static
 * MainActivity.usingOldAPI flag picks the old-API branch at each step.
 */
package miralin.com.miralin.Fragments.Favorite_Fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import miralin.com.miralin.Dialogs.Loading_Dialog;
import miralin.com.miralin.MainActivity;
import miralin.com.miralin.MainActivity_OldAPI;
import miralin.com.miralin.NewApi.API.Models.Favorite;
import miralin.com.miralin.NewApi.API.Models.Position;
import miralin.com.miralin.NewApi.API.Tasks.FavoriteServiceTask;
import miralin.com.miralin.NewApi.Adapter.StateVehicleAdapter;
import miralin.com.miralin.NewApi.Adapter.VehiclesItemsAdapter;
import miralin.com.miralin.NewApi.Controllers.Favorites_Controllers.Edit_Favorite_Controller;
import miralin.com.miralin.OldApiControllers.FavoriteController_OldAPI.EditFavoriteController_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Favorite_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Position_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI.FavoriteServiceTask_OldAPI;
import miralin.com.miralin.R;
import miralin.com.miralin.Tools.Console;

/**
 * Owns a MapView rather than a map fragment, so the lifecycle overrides at the bottom must keep
 * forwarding their calls to it.
 */
public class Edit_Favorite_Fragment extends Fragment {

    /**
     * Assigned only inside onMapReady; the drawing methods below dereference it without a check.
     */
    private GoogleMap mGoogleMap;

    private MapView mMapView;
    /**
     * At most one start and one end marker exist: each setter removes the old marker before adding
     * the new one.
     */
    private Marker startMarker;
    private Marker endMarker;

    /**
     * Same single-instance rule as the markers; endCircle's center is also the camera target in
     * updateCameraToFit.
     */
    private Circle startCircle;
    private Circle endCircle;

    /**
     * Sections shown or hidden by the three checkboxes' handlers in setEventListener.
     */
    private LinearLayout startAddress_layout;
    private RelativeLayout vehicles_layout;
    private LinearLayout existingTrips_layout;
    private LinearLayout forceType_layout;

    private CheckBox startAddress_chbx;
    private CheckBox forceType_chbx;
    private CheckBox existingTrips_chbx;

    /**
     * Created by setListener or setListener_OldAPI; in old-API mode it holds an
     * EditFavoriteController_OldAPI, which is why the code casts it to that type.
     */
    private Edit_Favorite_Controller edit_controller;

    private EditText startAddress_edt;
    private EditText startLogBookAddress_edt;
    private EditText endAddress_edt;
    private EditText endLogBookAddress_edt;
    private EditText startRadius_edt;
    private EditText endRadius_edt;

    private Spinner vehicles_spnr;
    private Spinner forceType_spr;
    private TextView dateFrom_edt;

    /**
     * Last geocoded start position, kept so setEndAddress can redraw the start after the end
     * resolves; the old-API setter stores a converted copy here.
     */
    private Position mStartAddressPosition;
    private EditText comment_edt;

    private Button save_btn;
    private Button cancel_btn;


    private TextView veh_tev;
    /**
     * Created by the fill methods only when an end address exists; the address setters hide it
     * once a position has been drawn.
     */
    private Loading_Dialog loading_dialog;


	/**
	 * Rows for the VehiclesItemsAdapter: an "all vehicles" row first, then vehicle rows with a
	 * nonzero id.
	 */
	ArrayList<StateVehicleAdapter>  vehicleRows = new ArrayList<StateVehicleAdapter>();

    /**
     * Hides the activity's tab layout (onDestroy shows it again) and starts the map; all other
     * view setup is deferred to the map callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.favorite_edit_fragment, container, false);
        ( (MainActivity) getActivity() ).getTabLayout().setVisibility(View.GONE);

        mMapView = (MapView) rootView.findViewById(R.id.map_lyt);
        // A null bundle, so no saved map state is restored; onResume follows at once so the map
        // starts drawing.
        mMapView.onCreate(null);
        mMapView.onResume();
        // setLayout runs only here, so fields such as save_btn and the EditTexts stay null until
        // the map is ready.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                mGoogleMap = map;
                setLayout(rootView);
            }
        });


        // The root must hold focus to receive key events; Back on key-up pops the back stack and
        // is consumed, while other keys pass on unhandled.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                }
                return false;
            }
        } );


        return rootView;
    }

    /**
     * Order matters: setEventListener runs last because it ends by filling fields from the
     * favorite, which needs every view looked up and the buttons found.
     */
    private void setLayout(View v){
        setDestinationLayout(v);
        setStartAddressLayout(v);
        setDetailsLayout(v);
        save_btn = (Button) v.findViewById(R.id.save_favorite);
        cancel_btn = (Button) v.findViewById(R.id.cancel_favorite);

        setEventListener();
    }

    /**
     * A null favorite is ignored; the controller must already exist or this throws.
     */
    public void setCurrentFavorite(Favorite favorite){
        if(favorite != null)
            edit_controller.setCurrentFavorite(favorite);
    }

    /**
     * Needs the controller created by setListener_OldAPI, otherwise the cast fails.
     */
    public void setCurrentFavorite_OldAPI(Favorite_OldAPI favorite){
        if(favorite != null)
            ((EditFavoriteController_OldAPI) edit_controller).setCurrentFavorite(favorite);
    }

    private void setStartAddressLayout(View v){

        startAddress_chbx = (CheckBox) v.findViewById(R.id.start_adress_chbx);
        startAddress_layout = (LinearLayout) v.findViewById(R.id.start_lay);
        startAddress_edt = (EditText) v.findViewById(R.id.start_edt);
        startLogBookAddress_edt = (EditText) v.findViewById(R.id.start_logBook_address);
        startRadius_edt = (EditText) v.findViewById(R.id.start_rayon_edt);

        // Default start radius; fillIfEdit replaces it when the favorite has a nonzero one.
        startRadius_edt.setText("250");

    }

    private void setDestinationLayout(View v){
        endAddress_edt = (EditText) v.findViewById(R.id.dest_edt);
        endLogBookAddress_edt = (EditText) v.findViewById(R.id.end_logBook_address);
        endRadius_edt = (EditText) v.findViewById(R.id.rayon_edt);

        endRadius_edt.setText("250");
    }

    /**
     * Builds a plain description adapter for the vehicle spinner, or a single "no vehicle found"
     * entry when no list exists, then sets up the force-type spinner and the detail views.
     * fillVehicleSpinner may afterwards replace this adapter with a VehiclesItemsAdapter.
     */
    private void setDetailsLayout(View v){
        vehicles_spnr = (Spinner) v.findViewById(R.id.vehicle_spinner);

        List<String> vehicles;

        // The old-API branch tolerates a null controller; the new-API branch below dereferences it
        // directly.
        if(MainActivity.usingOldAPI){
            if(edit_controller != null) {
                if(((EditFavoriteController_OldAPI)
                        edit_controller).getVehiclesList_OldAPI() != null) {
                    vehicles = new ArrayList<>();
                    for (int i = 0;
                         i < ((EditFavoriteController_OldAPI)
                                 edit_controller).getVehiclesList_OldAPI().size(); i++) {
                        vehicles.add(((EditFavoriteController_OldAPI)
                                edit_controller).getVehiclesList_OldAPI().
                                get(i).getDescription());
                    }
                }else{
                    vehicles = new ArrayList<>();
                    vehicles.add(getString(R.string.no_vehicle_found));
                }
            }else{
                vehicles = new ArrayList<>();
                vehicles.add(getString(R.string.no_vehicle_found));
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                    getContext(),
                    R.layout.support_simple_spinner_dropdown_item, vehicles);

            vehicles_spnr.setAdapter(dataAdapter);

        } else {
            if (edit_controller.getVehiclesList() != null)
            {
                vehicles = new ArrayList<>();
                for (int i = 0; i < edit_controller.getVehiclesList().size(); i++)
                {
                    vehicles.add(edit_controller.getVehiclesList().get(i).getDescription());
                }
            } else
            {
                vehicles = new ArrayList<>();
                vehicles.add(getString(R.string.no_vehicle_found));
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>( getContext(),
                                               R.layout.support_simple_spinner_dropdown_item,
                                               vehicles );

            vehicles_spnr.setAdapter( dataAdapter );
        }

        vehicles_layout = (RelativeLayout) v.findViewById(R.id.vehicle_layout);

        // The listener is attached before a fill method may swap the adapter; setAdapter does not
        // remove it.
        vehicles_spnr.setOnItemSelectedListener(vehicleSelectedListener);

        forceType_chbx = (CheckBox) v.findViewById(R.id.force_type_chbx);
        forceType_spr = (Spinner) v.findViewById(R.id.force_type_spnr);

        // Index 0 is business and 1 is personal; the spinner position is stored as the force type,
        // and fillIfEdit_OldAPI maps type "P" back to index 1.
        List<String> forceType = new ArrayList<String>();
        forceType.add(getString(R.string.buisiness));
        forceType.add(getString(R.string.personal));

        ArrayAdapter<String> fT_dataAdapter = new ArrayAdapter<String>(getContext(),
                R.layout.support_simple_spinner_dropdown_item, forceType);

        forceType_spr.setAdapter(fT_dataAdapter);

        existingTrips_chbx = (CheckBox) v.findViewById(R.id.pass_trip_chbx);
        forceType_layout = (LinearLayout) v.findViewById(R.id.force_type_lay);
        existingTrips_layout = (LinearLayout) v.findViewById(R.id.pass_trip_lay);
        dateFrom_edt = (TextView) v.findViewById(R.id.pass_trip_edt);
        comment_edt = (EditText) v.findViewById(R.id.comments_edt);
		// veh_tev must be found before the fill call below, which passes it into the vehicle
		// adapter.
		veh_tev = (TextView) v.findViewById(R.id.spinner_tev);
		
		if(MainActivity.usingOldAPI){
            fillVehicleSpinner_OldAPI();
        }else{
            fillVehicleSpinner();
        }

    }

    /**
     * With no vehicle list and a favorite not set to all vehicles, it only sets the "all vehicles"
     * label as the vehicle id when no description is held. Otherwise it builds rows only when the
     * list has at least two entries, and only the activity's selected GPS vehicle is added after
     * the "all" row.
     */
    private void fillVehicleSpinner_OldAPI(){
        if (((EditFavoriteController_OldAPI)
                edit_controller).getVehiclesList_OldAPI() == null &&
                !((EditFavoriteController_OldAPI) edit_controller)
                        .getCurrentFavorite_OldAPI().
                        getAllVehicles()){
            if(edit_controller.getVehicleDesc()==null) {
                String[] vehicle = new String[]{getResources().
                        getString(R.string.all_vehicles)};
                ((EditFavoriteController_OldAPI) edit_controller).
                        setVehicleIds(vehicle[0]);
                Log.e("fillVehicleSpinner()", "controller.getVehicle() == null");
            }

        } else {
            vehicles_spnr.setPrompt(getResources().
                    getString(R.string.selected_vehicle));

            // The array is used only as a size check: a list of 3 gives length 2 and proceeds, a
            // list of 1 gives length 0 and is just logged, and a null or empty list leaves it
            // null, so the spinner keeps its earlier adapter.
            String[] vehicles = null;
            if (((EditFavoriteController_OldAPI) edit_controller).getVehiclesList_OldAPI() != null
                    && ((EditFavoriteController_OldAPI) edit_controller).getVehiclesList_OldAPI().size() > 0) {
                vehicles = new String[((EditFavoriteController_OldAPI)
                        edit_controller).getVehiclesList_OldAPI().size() - 1];
            }

            if (vehicles == null || vehicles.length == 0) {
                Log.e("fillVehicleSpinner()", "vehicles.lenght == 0");

            }else{
                StateVehicleAdapter alls = new StateVehicleAdapter();
                alls.setTitle(getResources().getString(R.string.all_vehicles));
                vehicleRows.add(alls);
                // This branch requires the host activity to be a MainActivity_OldAPI.
                MainActivity_OldAPI activity = (MainActivity_OldAPI) getActivity();
                StateVehicleAdapter selected = new StateVehicleAdapter();
                selected.setSelected(false);
                selected.setTitle(activity.getSelectedGps().getModel());
                selected.setId(activity.getSelectedGps().getIdVehicule());
                if(selected.getId() != 0)
                    vehicleRows.add(selected);

                VehiclesItemsAdapter vehicleitemAd = null;
                vehicleitemAd = new VehiclesItemsAdapter(getActivity(),
                        R.layout.veh_spinner_items, vehicleRows, veh_tev,
                        edit_controller);

                // Either preselect the "all" row or let the adapter mark the favorite's own
                // vehicles.
                if (((EditFavoriteController_OldAPI)
                        edit_controller).getCurrentFavorite_OldAPI().
                        getAllVehicles())
                    vehicleitemAd.setToAllVehicles();
                else
                    vehicleitemAd.findSelectedVehicles();

                vehicles_spnr.setAdapter(vehicleitemAd);
            }
        }
    }

    /**
     * New-API version of the vehicle fill: the same two-entry minimum applies, but every listed
     * vehicle with a nonzero id gets a row. For example, a list with ids 0, 5 and 7 yields the
     * rows all, 5 and 7.
     */
    private void fillVehicleSpinner() {

        if (edit_controller.getVehiclesList() == null &&
                !edit_controller.getCurrentFavorite()
                        .getAllVehicles()){
            if(edit_controller.getVehicleDesc() == null) {
                String[] vehicle = new String[]{getResources().getString(R.string.all_vehicles)};
                edit_controller.setVehicleIds(vehicle[0]);
                Log.e("fillVehicleSpinner()", "controller.getVehicle() == null");
            }

        } else {
            vehicles_spnr.setPrompt(getResources().getString(R.string.selected_vehicle));

            String[] vehicles = null;
            if (edit_controller.getVehiclesList() != null && edit_controller.getVehiclesList().size() > 0) {
                vehicles = new String[edit_controller.getVehiclesList().size() - 1];
            }

            if (vehicles == null || vehicles.length == 0) {
                Log.e("fillVehicleSpinner()", "vehicles.lenght == 0");

            }else{
                StateVehicleAdapter alls = new StateVehicleAdapter();
                alls.setTitle(getResources().getString(R.string.all_vehicles));
                vehicleRows.add(alls);

                for (int i = 0; i<edit_controller.getVehiclesList().size(); i++) {
                    StateVehicleAdapter selected = new StateVehicleAdapter();
                    selected.setSelected(false);
                    selected.setTitle(edit_controller.getVehiclesList().get(i).getDescription());
                    selected.setId(edit_controller.getVehiclesList().get(i).getId());
                    if(selected.getId() != 0)
                        vehicleRows.add(selected);
                }

                VehiclesItemsAdapter vehicleitemAd = null;
                vehicleitemAd = new VehiclesItemsAdapter(getActivity(), R.layout.veh_spinner_items, vehicleRows, veh_tev, edit_controller);

                if (edit_controller.getCurrentFavorite().getAllVehicles())
                    vehicleitemAd.setToAllVehicles();
                else
                    vehicleitemAd.findSelectedVehicles();

                vehicles_spnr.setAdapter(vehicleitemAd);
            }
        }
    }

    /**
     * Wires the checkboxes, buttons, focus-loss saves, date picker and force-type spinner, then
     * fills the fields. The fill comes last so that its setChecked calls run these handlers and
     * reveal the matching sections.
     */
    private void setEventListener() {
        startAddress_chbx.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    startAddress_layout.setVisibility(View.VISIBLE);
                } else {
                    // Unchecking clears all three start fields; updateStartCircle(null) draws
                    // nothing, and re-geocoding the end lets setEndAddress redraw the map with an
                    // empty start.
                    startAddress_layout.setVisibility(View.GONE);
                    startRadius_edt.setText("");
                    startLogBookAddress_edt.setText("");
                    startAddress_edt.setText("");

                    MainActivity activity = (MainActivity) getActivity();

                    updateStartCircle(null);
                    edit_controller.getEndAddressFromGeocode(endAddress_edt.getText().toString(), activity.getToken());
                }
            }
        });

        forceType_chbx.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    forceType_layout.setVisibility(View.VISIBLE);
                } else {
                    forceType_layout.setVisibility(View.GONE);
                }
            }
        });

        existingTrips_chbx.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    existingTrips_layout.setVisibility(View.VISIBLE);
                } else {
                    existingTrips_layout.setVisibility(View.GONE);
                    // Zero is what the controller is given for "no apply-from date".
                    edit_controller.setDateFrom(0);
                }
            }
        });


        save_btn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity activity = (MainActivity) getActivity();
                // Values reach the controller only after validation passes; start fields are
                // pushed only while the start section is checked.
                if (checkAvailability()) {
                    edit_controller.setEndRadius(Integer.valueOf(endRadius_edt.getText().toString()));
                    edit_controller.setEndLogbook(endLogBookAddress_edt.getText().toString());
                    edit_controller.setcomments(comment_edt.getText().toString());


                    if (startAddress_chbx.isChecked()) {
                        edit_controller.setStartAddress(startAddress_edt.getText().toString());
                        edit_controller.setStartLogbook(startLogBookAddress_edt.getText().toString());
                        edit_controller.setStartRadius(Integer.valueOf(startRadius_edt.getText().toString()));
                    }

                    // The final argument false marks a save; Cancel below reuses the same method
                    // with true and no token or contact.
                    edit_controller.saveFavorite(activity.getToken(), activity.getAuthenticateContact(), false);
                }
            }
        });

        cancel_btn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_controller.saveFavorite(null, null, true);
            }
        });


        // Leaving the field starts a geocode; its result comes back through setEndAddress or
        // setEndAddress_OldAPI.
        endAddress_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    MainActivity activity = (MainActivity) getActivity();
                    edit_controller.getEndAddressFromGeocode(endAddress_edt.getText().toString(), activity.getToken());
                }
            }
        });

        startAddress_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    MainActivity activity = (MainActivity) getActivity();
                    edit_controller.getStartAddressFromGeocode(startAddress_edt.getText().toString(), activity.getToken());
                }
            }
        });

        startLogBookAddress_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    edit_controller.setStartLogbook(startLogBookAddress_edt.getText().toString());
                }
            }
        });

        endLogBookAddress_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    edit_controller.setEndLogbook(endLogBookAddress_edt.getText().toString());
                }
            }
        });

        // Changing the start radius stores it but does not redraw the start circle; the end radius
        // handler below does redraw its circle.
        startRadius_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // An emptied field keeps the last radius; Save then asks for one.
                if (!hasFocus && startRadius_edt.getText().length() > 0) {
                    edit_controller.setStartRadius(Integer.valueOf(startRadius_edt.getText().toString()));
                }
            }
        });

        endRadius_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && endRadius_edt.getText().length() > 0) {
                    edit_controller.setEndRadius(Integer.valueOf(endRadius_edt.getText().toString()));
                    // The circle and zoom follow the new radius only once an end position has been
                    // drawn.
                    if (endCircle != null) {
                        endCircle.setRadius(edit_controller.getEndRadius());
                        updateCameraToFit(edit_controller.getEndRadius());
                    }
                }
            }
        });

        // The picker opens on today, cannot go past now, and has a fixed earliest date set below;
        // the pick is handled by datePickerListener.
        final View.OnClickListener dateListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog pickerDialog = new DatePickerDialog(getContext(),
                        datePickerListener, year, month,day);
                pickerDialog.getDatePicker().setMaxDate(new Date().getTime());

                Calendar min = Calendar.getInstance();
                min.set(Calendar.YEAR, 2008);
                min.set(Calendar.MONTH, Calendar.JANUARY);
                min.set(Calendar.DAY_OF_MONTH, 1);

                pickerDialog.getDatePicker().setMinDate(min.getTimeInMillis());

                pickerDialog.show();
            }
        };

        dateFrom_edt.setOnClickListener(dateListener);

        comment_edt.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    edit_controller.setcomments(comment_edt.getText().toString());
                }
            }
        });

        forceType_spr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position itself is the stored force type (0 business, 1 personal).
                edit_controller.setForceType(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if(MainActivity.usingOldAPI)
            fillIfEdit_OldAPI();
        else
            fillIfEdit();

    }

    /**
     * Loads the old-API favorite into the form. An id of 0 becomes -1, and zero radii become 250
     * in the favorite while the fields keep their default text. A non-empty end address hides the
     * vehicle section. The end and start addresses are sent to the geocoder, and the loading
     * dialog is dismissed at the end of this same method.
     */
    private void fillIfEdit_OldAPI(){
        Favorite_OldAPI current = ((EditFavoriteController_OldAPI) edit_controller).getCurrentFavorite_OldAPI();
        endAddress_edt.setText(current.getEndAddress());
        if (!endAddress_edt.getText().toString().equals(""))
            vehicles_layout.setVisibility(View.GONE);
        // Zero is rewritten as -1 before anything else reads the id.
        if (current.getIdFavorite() == 0)
            current.setIdFavorite(-1);

        if (current.getEndLogbookAddress() != null)
            endLogBookAddress_edt.setText(current.getEndLogbookAddress());

        if (current.getEndCircleRadius() != 0)
            endRadius_edt.setText(String.valueOf(current.getEndCircleRadius()));
        else
            current.setEndCircleRadius(250);

        // Checking the box runs its handler, which shows the force-type section.
        if (current.getType() != null && !current.getType().equals("")) {
            forceType_chbx.setChecked(true);
        }

        if (current.getComments() != null && !current.getComments().equals("")) {
            comment_edt.setText(current.getComments());
        }

        if (current.getFavDate() != null) {
            existingTrips_chbx.setChecked(true);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(current.getFavDate().getTime());
            // Calendar.MONTH counts from 0, so the shown month is one more. A stored month
            // index 2 is shown as 3; year and day stay.
            dateFrom_edt.setText(calendar.get(Calendar.YEAR) + "." + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DAY_OF_MONTH));
        }


        // The geocode runs before the dialog is created; its result is expected later through
        // setEndAddress_OldAPI.
        if (!endAddress_edt.getText().toString().equals("")) {

            MainActivity activity = (MainActivity) getActivity();
            edit_controller.getEndAddressFromGeocode(endAddress_edt.getText().toString(), activity.getToken());
            loading_dialog = new Loading_Dialog(getContext(),
                    getString(R.string.loading_address));
            loading_dialog.setCancelable(false);
            loading_dialog.show();
        }


        if (current.getStartCircleRadius() != 0)
            startRadius_edt.setText(String.valueOf(current.getStartCircleRadius()));
        else
            current.setStartCircleRadius(250);

        // A start address checks the start box, which reveals that section, and triggers its own
        // geocode.
        if (current.getStartAddress() != null && current.getStartAddress().length() > 0) {
            startAddress_chbx.setChecked(true);
            startAddress_edt.setText(current.getStartAddress());

            MainActivity activity = (MainActivity) getActivity();
            edit_controller.getStartAddressFromGeocode(((
                    EditFavoriteController_OldAPI) edit_controller)
                    .getCurrentFavorite_OldAPI().getStartAddress(), activity.getToken());

        } else {
            startAddress_chbx.setChecked(false);
        }

        if (current.getStartLogbookAddress() != null && current.getStartLogbookAddress().length() > 0) {
            startLogBookAddress_edt.setText(edit_controller.getCurrentFavorite().getStartLogbook());
        }

        // Null type becomes "", so later reads see an empty string; "P" selects personal, and any
        // other value selects business.
        if (current.getType() == null) {
            current.setType("");
        } else if (current.getType().equals("P")) {
            forceType_spr.setSelection(1);
        } else {
            forceType_spr.setSelection(0);
        }

        if(loading_dialog != null){
            loading_dialog.dismiss();
        }
    }

    /**
     * New-API version of the fill. It neither touches the favorite id nor hides the vehicle
     * section, and it leaves the loading dialog to be hidden by setEndAddress or setStartAddress.
     */
    private void fillIfEdit(){
        endAddress_edt.setText(edit_controller.getCurrentFavorite().getDestination());

        if (edit_controller.getCurrentFavorite().getEndLogbook() != null)
            endLogBookAddress_edt.setText(edit_controller.getCurrentFavorite().getEndLogbook());

        // A zero end radius is stored as 250 to match the default text, so circles drawn from the
        // controller get a nonzero radius.
        if (edit_controller.getCurrentFavorite().getEndRadius() != 0)
            endRadius_edt.setText(String.valueOf(edit_controller.getCurrentFavorite().getEndRadius()));
        else
            edit_controller.getCurrentFavorite().setEndRadius(250);

        if (edit_controller.getCurrentFavorite().getType() != null && !edit_controller.getCurrentFavorite().getType().equals("")){
            forceType_chbx.setChecked(true);
        }

        if (edit_controller.getCurrentFavorite().getComment() != null && !edit_controller.getCurrentFavorite().getComment().equals("")){
            comment_edt.setText(edit_controller.getCurrentFavorite().getComment());
        }

        if (edit_controller.getCurrentFavorite().getApplyFrom() != null){
            existingTrips_chbx.setChecked(true);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(edit_controller.getCurrentFavorite().getApplyFrom().getTime());
            // Same one-based month display as in fillIfEdit_OldAPI.
            dateFrom_edt.setText(calendar.get(Calendar.YEAR) + "." + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DAY_OF_MONTH));
        }


        if (!endAddress_edt.getText().toString().equals("")) {

            MainActivity activity = (MainActivity) getActivity();
            edit_controller.getEndAddressFromGeocode(endAddress_edt.getText().toString(), activity.getToken());

            loading_dialog = new Loading_Dialog(getContext(),
                    getString(R.string.loading_address));
            loading_dialog.setCancelable(false);
            loading_dialog.show();
        }


        if (edit_controller.getCurrentFavorite().getStartRadius() != 0)
            startRadius_edt.setText(String.valueOf(edit_controller.getCurrentFavorite().getStartRadius()));
        else
            edit_controller.getCurrentFavorite().setStartRadius(250);

        // Only a non-empty departure checks the start box and starts a start geocode; otherwise
        // the box is set unchecked.
        if (edit_controller.getCurrentFavorite().getDeparture() != null && edit_controller.getCurrentFavorite().getDeparture().length() > 0) {
            startAddress_chbx.setChecked(true);
            startAddress_edt.setText(edit_controller.getCurrentFavorite().getDeparture());

            MainActivity activity = (MainActivity) getActivity();
            edit_controller.getStartAddressFromGeocode(edit_controller.getCurrentFavorite().getDeparture(), activity.getToken());
        } else {
            startAddress_chbx.setChecked(false);
        }

        if (edit_controller.getCurrentFavorite().getStartLogbook() != null
                && edit_controller.getCurrentFavorite().getStartLogbook().length() > 0) {
            startLogBookAddress_edt.setText(edit_controller.getCurrentFavorite().getStartLogbook());
        }
    }
    /**
     * Handles the picked date: it sends the controller a timestamp one day after the pick, then
     * shows the picked date itself.
     */
    DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {


            Calendar calendar = Calendar.getInstance();
            // Only the date parts are set, so the time of day stays the current one.
            calendar.set(Calendar.YEAR, selectedYear);
            calendar.set(Calendar.MONTH, selectedMonth);
            calendar.set(Calendar.DAY_OF_MONTH, selectedDay);

            // One day is added before storing: picking the 10th stores a time on the 11th.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            edit_controller.setDateFrom(calendar.getTimeInMillis());

            // The extra day is taken back, so the picked date is shown with a one-based month.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            dateFrom_edt.setText(calendar.get(Calendar.YEAR) + "." + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DAY_OF_MONTH));


        }
    };


    /**
     * Each call builds a fresh controller around this fragment and drops any earlier one; it must
     * run before setCurrentFavorite and before the map callback.
     */
    public void setListener(FavoriteServiceTask.favoritesServiceListener listener) {
        edit_controller = new Edit_Favorite_Controller((MainActivity) getActivity(), this);
        edit_controller.setListener(listener);
    }

    /**
     * The controller is stored in the shared field, and the old-API code paths cast it back to
     * this type.
     */
    public void setListener_OldAPI(FavoriteServiceTask_OldAPI.
            favoritesServiceListener_OldAPI listener,
                                   MainActivity_OldAPI activity) {
        edit_controller = new EditFavoriteController_OldAPI(activity,
                this);
        ((EditFavoriteController_OldAPI) edit_controller).setListener(listener);
    }

    /**
     * With a position, it redraws the end circle and marker, records the coordinates in the
     * old-API favorite, zooms to the end radius and closes the keyboard; without one, it marks the
     * end field in error. Either way it then redraws the start from the cached position. With no
     * start text or cache, it calls the null path of setStartAddress_OldAPI, which flags the start
     * field.
     */
    public void setEndAddress_OldAPI(Position_OldAPI p){
        if (p != null) {
            LatLng loc = new LatLng(p.getLatitude(), p.getLongitude());
            // Drawn before the marker so that updateCameraToFit below has an end circle to center
            // on.
            updateEndCircle(loc);

            ((EditFavoriteController_OldAPI)
                    edit_controller).getCurrentFavorite_OldAPI().setEndLat(loc.latitude);
            ((EditFavoriteController_OldAPI)
                    edit_controller).getCurrentFavorite_OldAPI().setEndLng(loc.longitude);

            endAddress_edt.setText(p.getFormattedAddress());
            edit_controller.setEndAdress(p.getFormattedAddress());

            if (endMarker != null)
                endMarker.remove();

            endMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(loc)
                    .draggable(false));
            updateCameraToFit(edit_controller.getEndRadius());

            // getActivity() is null once detached, and the resulting exception is caught here so
            // the keyboard step is just skipped.
            View view = null;
            try {
                view = getActivity().getCurrentFocus();
            } catch (Exception e) {
                Console.writeToLogs("setEndAddress", "view is null");
            }

            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } else {
            endAddress_edt.setError(getString(R.string.error_loading_address));
        }

        // The cached Position is converted back to the old type to reuse the old-API start setter.
        if (startAddress_edt.getText().length() != 0 && mStartAddressPosition != null)
            setStartAddress_OldAPI(Position_OldAPI.positionToOldPosition(mStartAddressPosition));
        else {
            setStartAddress_OldAPI(null);
            if(loading_dialog != null){
                loading_dialog.hide();
            }
        }

    }


    /**
     * Same flow as the old-API end setter, but without a start it only hides the loading dialog
     * and leaves the start field without an error.
     */
    public void setEndAddress(Position p) {
        if (p != null) {
            LatLng loc = new LatLng(p.getLatitude(), p.getLongitude());
            updateEndCircle(loc);

            edit_controller.getCurrentFavorite().setEndLatitude(loc.latitude);
            edit_controller.getCurrentFavorite().setEndLongitude(loc.longitude);

            endAddress_edt.setText(p.getFormattedAddress());
            edit_controller.setEndAdress(p.getFormattedAddress());

            if (endMarker != null)
                endMarker.remove();

            endMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(loc)
                    .draggable(false));
            updateCameraToFit(edit_controller.getEndRadius());

            View view = null;
            try {
                view = getActivity().getCurrentFocus();
            } catch (Exception e) {
                Console.writeToLogs("setEndAddress", "view is null");
            }


            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } else {
            endAddress_edt.setError(getString(R.string.error_loading_address));
        }

        if (startAddress_edt.getText().length() != 0 && mStartAddressPosition != null)
            setStartAddress(mStartAddressPosition);
        else {
            if(loading_dialog != null){
                loading_dialog.hide();
            }
        }
    }

    /**
     * Replaces the end circle, using the controller's current end radius; the second fillColor
     * call overrides the first.
     */
    private void updateEndCircle(LatLng loc) {
        if (endCircle != null)
            endCircle.remove();

        endCircle = mGoogleMap.addCircle(new CircleOptions()
                .center(loc)
                .radius(edit_controller.getEndRadius())
                .fillColor(Color.BLUE)
                .strokeColor(Color.TRANSPARENT)
                .fillColor(0x550000FF));
    }

    /**
     * The old circle is removed only when a new location is given, so a null location leaves the
     * map unchanged. Radii below 250 are raised to 250 and written back to the field but not to
     * the controller; for example, a stored 100 draws 250 and the field shows 250.
     */
    private void updateStartCircle(LatLng loc) {
        if (startCircle != null && loc != null)
            startCircle.remove();

        if (loc != null) {
            int radius = edit_controller.getStartRdius();

            if( radius < 250 )
            {
                radius = 250;
                startRadius_edt.setText( String.valueOf( radius ) );
            }

            startCircle = mGoogleMap.addCircle(new CircleOptions()
                    .center(loc)
                    .radius(radius)
                    .fillColor(Color.BLUE)
                    .strokeColor(Color.TRANSPARENT)
                    .fillColor(0x550000FF));
        }
    }

    /**
     * Converts the old-API position into a Position and caches it, updates the text, controller
     * and favorite coordinates, closes the keyboard, and redraws the start. A null position keeps
     * the previous cache.
     */
    public void setStartAddress_OldAPI(Position_OldAPI p) {
        Position position = new Position();

        if (p != null) {
            position.setAltitude(p.getAltitude());
            position.setFormattedAddress(p.getFormattedAddress());
            position.setLatitude(p.getLatitude());
            position.setLongitude(p.getLongitude());
            mStartAddressPosition = position;

            startAddress_edt.setText(p.getFormattedAddress());
            edit_controller.setStartAddress(p.getFormattedAddress());

            LatLng loc = new LatLng(p.getLatitude(), p.getLongitude());
            ((EditFavoriteController_OldAPI)
                    edit_controller).getCurrentFavorite_OldAPI().setStartLat(loc.latitude);
            ((EditFavoriteController_OldAPI)
                    edit_controller).getCurrentFavorite_OldAPI().setStartLng(loc.longitude);

            View view = null;
            try {
                view = getActivity().getCurrentFocus();
            } catch (Exception e) {
                Console.writeToLogs("setStartAddress", "No view found");
            }

            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }


            if (startMarker != null)
                startMarker.remove();

            // The marker must exist before updateCameraWithBound, which reads startMarker's
            // position.
            startMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(loc)
                    .draggable(false));
            updateStartCircle(loc);
            updateCameraWithBound(loc);

            if(loading_dialog != null){
                loading_dialog.hide();
            }
        } else {
            // With no start, the camera falls back to the end circle, at the controller's end
            // radius (the field may be empty).
            updateCameraToFit(edit_controller.getEndRadius());
            edit_controller.setStartAddress("");
            startAddress_edt.setError(getString(R.string.error_loading_address));
        }



    }


    /**
     * Caches even a null position, so after a failed start geocode setEndAddress no longer redraws
     * any start.
     */
    public void setStartAddress(Position p) {

        mStartAddressPosition = p;

        if (p != null) {

            startAddress_edt.setText(p.getFormattedAddress());
            edit_controller.setStartAddress(p.getFormattedAddress());

            LatLng loc = new LatLng(p.getLatitude(), p.getLongitude());

            View view = null;
            try {
                view = getActivity().getCurrentFocus();
            } catch (Exception e) {
                Console.writeToLogs("setStartAddress", "No view found");
            }

            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }


            if (startMarker != null)
                startMarker.remove();

            startMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(loc)
                    .draggable(false));
            // The circle is drawn here and drawn again inside updateCameraWithBound; each call
            // removes the previous circle first.
            updateStartCircle(loc);
            updateCameraWithBound(loc);

            if(loading_dialog != null){
                loading_dialog.hide();
            }
        } else {
            updateCameraToFit(edit_controller.getEndRadius());
            edit_controller.setStartAddress("");
            startAddress_edt.setError(getString(R.string.error_loading_address));
        }



    }


    private void clearMaps() {
        mGoogleMap.clear();
    }


    /**
     * Maps the radius to a zoom level: up to 100 gives 18, up to 500 gives 15, up to 1000 gives
     * 14, and anything else, including 0 or negative values, gives 13. For example, 250 gives 15.
     * It does nothing until an end circle exists.
     */
    private void updateCameraToFit(int radius) {
        int zoom = 13;

        if (radius <= 100 && radius > 0) {
            zoom = 18;
        } else if (radius > 100 && radius <= 500) {
            zoom = 15;
        } else if (radius > 500 && radius <= 1000) {
            zoom = 14;
        }

        if (endCircle != null) {
            CameraUpdate update = CameraUpdateFactory
                    .newLatLngZoom(endCircle.getCenter(), zoom);


            mGoogleMap.moveCamera(update);
        }
    }

    /**
     * Frames both markers with 10 pixels of padding. With no end marker yet, one is placed at the
     * given location, the start itself, so the bounds shrink to that point. Both circles are
     * redrawn from the marker positions.
     */
    private void updateCameraWithBound(LatLng loc) {

        LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();

        boundBuilder.include(startMarker.getPosition());

        if (endMarker == null)
            endMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(loc)
                    .draggable(false));

        boundBuilder.include(endMarker.getPosition());

        LatLngBounds bounds = boundBuilder.build();


        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 10);
        updateEndCircle(endMarker.getPosition());
        updateStartCircle(startMarker.getPosition());

        mGoogleMap.moveCamera(cu);
    }

    /**
     * Checks run in order and stop at the first failure, which sets an error, focuses that field
     * and returns false. The order is: end address present; end radius present and at least 10;
     * then a comment or end logbook label, or a start logbook label while the start box is
     * checked; then, if checked, a start address and a start radius of at least 10.
     */
    private boolean checkAvailability() {

        clearErrors();

        if (endAddress_edt.getText().length() <= 0) {
            endAddress_edt.setError(getString(R.string.error_empty_field));
            endAddress_edt.requestFocus();

            return false;
        } else {

            if (endRadius_edt.getText().length() <= 0 || Integer.valueOf(endRadius_edt.getText().toString()) < 10) {

                endRadius_edt.setError(getString(R.string.radius_min));
                endRadius_edt.requestFocus();

                return false;
            } else {


                // With both comment and end logbook empty, only a checked start box with a filled
                // start logbook lets the check continue.
                if (comment_edt.getText().length() <= 0
                        && endLogBookAddress_edt.getText().length() <= 0) {


                    if (startAddress_chbx.isChecked() && startLogBookAddress_edt.getText().length() <= 0) {
                        comment_edt.setError(getString(R.string.error_empty_field));
                        endLogBookAddress_edt.setError(getString(R.string.error_empty_field));
                        startLogBookAddress_edt.setError(getString(R.string.error_empty_field));

                        comment_edt.requestFocus();

                        return false;
                    } else if (!startAddress_chbx.isChecked()) {
                        comment_edt.setError(getString(R.string.error_empty_field));
                        endLogBookAddress_edt.setError(getString(R.string.error_empty_field));

                        comment_edt.requestFocus();

                        return false;
                    }
                }

                if (startAddress_chbx.isChecked()){
                    if(startAddress_edt.getText().length() <= 0){

                        startAddress_edt.setError(getString(R.string.error_empty_field));
                        startAddress_edt.requestFocus();

                        return false;

                    }else{
                        if(startRadius_edt.getText().length() <= 0 || Integer.valueOf(startRadius_edt.getText().toString()) < 10) {

                            startRadius_edt.setError(getString(R.string.radius_min));
                            startRadius_edt.requestFocus();

                            return false;
                        }else{
                            return true;
                        }
                    }
                }

                return true;
            }
        }
    }

    /**
     * Clears the error on every field checkAvailability can mark, so only the current failure
     * shows.
     */
    private void clearErrors() {
        endRadius_edt.setError(null);
        endAddress_edt.setError(null);
        comment_edt.setError(null);
        endLogBookAddress_edt.setError(null);
        startLogBookAddress_edt.setError(null);
        startRadius_edt.setError(null);
        startAddress_edt.setError(null);
        save_btn.setError(null);
    }

    /**
     * MapView needs each host lifecycle call forwarded to it; here it resumes after the fragment
     * and pauses before it.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    /**
     * Restores the tab layout hidden in onCreateView before tearing down the map.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MainActivity) getActivity()).getTabLayout().setVisibility(View.VISIBLE);
        mMapView.onDestroy();
    }

    private AdapterView.OnItemSelectedListener vehicleSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 1 maps to the id "-1". Any other position is used directly as an index into
            // the old-API vehicle list, so the spinner rows must line up with that list. Without
            // that list (or in new-API mode) no vehicle id is set here.
            if(position == 1){
                edit_controller.setVehicleIds("-1");

            }else if(MainActivity.usingOldAPI && ((EditFavoriteController_OldAPI) edit_controller).getVehiclesList_OldAPI() != null){
                ((EditFavoriteController_OldAPI) edit_controller).
                        setVehicleIds_OldAPI(((EditFavoriteController_OldAPI)
                                edit_controller).getVehiclesList_OldAPI().get(position).getIdVehicle());
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

}
