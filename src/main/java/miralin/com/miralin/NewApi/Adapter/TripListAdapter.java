/*
 * Shows trips as list rows with a type icon, start and end hour, duration, distance, street and
 * city, plus an expandable details panel with both addresses, the comments and a map. getView
 * inflates each row once, and setLayout binds its views into a ViewHolder. setListener then
 * attaches the click handlers and setInitialValue fills in the trip's values. The openedLayout
 * field is shared by every row, so opening one row's details hides the last one opened. Comments
 * take two dialogs: the comment button records commentTrip and opens Comment_Dialog, sendListener
 * reads the text and asks for confirmation, and confirmationListener hands the trip id and text to
 * the fragment.
 */
package miralin.com.miralin.NewApi.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import miralin.com.miralin.Dialogs.Comment_Dialog;
import miralin.com.miralin.Dialogs.Confirmation_Dialog;
import miralin.com.miralin.Fragments.Trips_Fragment;
import miralin.com.miralin.NewApi.API.Models.Trips;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Contact_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Trip_OldAPI;
import miralin.com.miralin.R;
import miralin.com.miralin.Tools.Console;
import miralin.com.miralin.Tools.DistanceConverter;


public class TripListAdapter extends ArrayAdapter<View> {
    private ArrayList<Trips> trips;
    private ArrayList<Trip_OldAPI> trips_OldAPI;
    /**
     * Set in getView to the trip of the most recently inflated row; setListener works from its own
     * local copy instead.
     */
    Trips currentTrip;
    /**
     * Details container currently expanded, shared across all rows so that only one panel stays
     * open at a time.
     */
    private FrameLayout openedLayout;

    private Comment_Dialog commentDialog;
    /**
     * Text read by sendListener from the comment dialog and later sent by confirmationListener.
     */
    private String comments;

    //Distance Converter attributes
    private Contact_OldAPI contact;
    /**
     * Taken from the contact when one is given; stays false (kilometres) when contact is null.
     */
    private boolean distanceUnitIsMile = false;

    private Trips_Fragment tripsFragment;

    /**
     * No objects are passed to ArrayAdapter; the row count and row data come from the trips list
     * through getCount and setLayout.
     */
    public TripListAdapter(Context context, int textViewResourceId, ArrayList<Trips> trips, Trips_Fragment tripsFragment, Contact_OldAPI contact) {
        super(context, textViewResourceId);
        this.trips = trips;
        this.tripsFragment = tripsFragment;

        if (contact != null) {
            distanceUnitIsMile = contact.isMiles();
            this.contact = contact;
        }
    }

    /**
     * Keeps the list in trips_OldAPI; the boolean parameter is not read and only tells this
     * overload apart from the other.
     */
    public TripListAdapter(Context context, int textViewResourceId, ArrayList<Trip_OldAPI> trips, Trips_Fragment tripsFragment, boolean oldApi) {
        super(context, textViewResourceId);
        trips_OldAPI = trips;
        this.tripsFragment = tripsFragment;
    }

    @Override
    public int getCount() {
        return trips.size();
    }

    @Override
    public View getView(final int innerPosition, View convertView, ViewGroup parent) {
        // Rows are built only on first inflation and recycled views are returned untouched, so
        // each position keeps the values and listeners bound to it.
        if (convertView == null) {
            currentTrip = trips.get(innerPosition);

            ViewHolder holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.trip_item_fragment_layout, null);
            this.setLayout(holder, convertView, innerPosition);
            convertView.setTag(holder);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    /**
     * Views must be looked up before setListener and setInitialValue run, because both read them
     * through the holder; setInitialValue may set businessTrip, which the type listener reads at
     * click time.
     */
    private void setLayout(final ViewHolder holder, View view, int position) {
        holder.address = trips.get(position).getStartAddress();


        holder.mImageView = (ImageView) view.findViewById(R.id.trip_type_imv);
        holder.mFavoriteImage = (ImageView) view.findViewById(R.id.favorite_trips);
        holder.mTripComment = (ImageView) view.findViewById(R.id.comments_trip_btn);
        holder.mTripExpenses = (ImageView) view.findViewById(R.id.expense_trip_btn);
        holder.mTripTags = (ImageView) view.findViewById(R.id.tag_trip_btn);

        holder.trip_info_layout = (RelativeLayout) view.findViewById(R.id.top_lyt);
        holder.details_container = (FrameLayout) view.findViewById(R.id.flyt_details_container);

        holder.mTripLocation = (TextView) view.findViewById(R.id.trip_location);
        holder.mDuration = (TextView) view.findViewById(R.id.time_trip_tev);
        holder.mDistance = (TextView) view.findViewById(R.id.distance_trip_tev);
        holder.mAddressView = (TextView) view.findViewById(R.id.street_tev);
        holder.mStartHour = (TextView) view.findViewById(R.id.start_hour_tev);
        holder.mPostal = (TextView) view.findViewById(R.id.city_tev);
        holder.mEndHour = (TextView) view.findViewById(R.id.end_hour_tev);

        holder.tripTyppe_layout = (RelativeLayout) view.findViewById(R.id.trip_location_icon_imv);

        setListener(holder, position);
        setInitialValue(holder, position);
    }

    private void setListener(final ViewHolder holder, int position) {
        final Trips currentTrip = trips.get(position);
        holder.tripTyppe_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the row between business and personal by changing only its icon, label and
                // holder flag; nothing here reports the change to the fragment.
                if (!holder.businessTrip) {
                    holder.mImageView.setBackground(getContext().getResources().getDrawable(R.drawable.icon_business_white));
                    holder.mTripLocation.setText(getContext().getResources().getString(R.string.buisiness));
                    holder.businessTrip = true;
                } else {
                    holder.mImageView.setBackground(getContext().getResources().getDrawable(R.drawable.icon_house_white));
                    holder.mTripLocation.setText(getContext().getResources().getString(R.string.personal));
                    holder.businessTrip = false;
                }
            }
        });

        holder.mTripComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send and confirmation listeners are shared by all rows, so the row's trip is
                // recorded here for confirmationListener to use.
                commentTrip = currentTrip;
                TripListAdapter.this.commentDialog = new Comment_Dialog(getContext(), getContext().getResources().getString(R.string.add_comment_trip), sendListener, null);
                commentDialog.show();
            }
        });

        holder.trip_info_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening hides the previously opened container first; after a close, openedLayout
                // still points at the closed one, and hiding it again on the next open changes
                // nothing.
                if (holder.details_container.getVisibility() == View.GONE) {
                    if (openedLayout != null) {
                        openedLayout.setVisibility(View.GONE);
                    }
                    openedLayout = holder.details_container;
                    // buildDetailsTripsLayout fills the panel and also makes it visible.
                    buildDetailsTripsLayout(holder, currentTrip);
                } else {
                    holder.details_container.setVisibility(View.GONE);
                }
            }
        });

        holder.mTripExpenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a confirmation dialog titled with the expenses string and a null third
                // argument.
                new Confirmation_Dialog(getContext(), getContext().getResources().getString(R.string.expenses), null).show();
            }
        });

        holder.mTripTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the expenses button, but with the title "Tags".
                new Confirmation_Dialog(getContext(), "Tags", null).show();
            }
        });
    }

    // The trip whose comment button was pressed last; a confirmed comment goes to it.
    private Trips commentTrip;
    /**
     * Closes the confirmation and then the comment dialog, and then passes the recorded trip's id
     * and the read text to the fragment. commentTrip is set whenever the comment dialog is open,
     * since only the comment button opens it.
     */
    private DialogInterface.OnClickListener confirmationListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {

            dialogInterface.dismiss();
            commentDialog.dismiss();
            tripsFragment.addCommentToTrip(commentTrip.getId(), TripListAdapter.this.comments);
        }
    };

    private View.OnClickListener sendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The clicked view belongs to the comment dialog, so its root view is the dialog's
            // window, which is where the comment field is looked up.
            EditText editText = (EditText) v.getRootView().findViewById(R.id.comments_edt);
            comments = editText.getText().toString();

            new Confirmation_Dialog(getContext(), getContext().getResources().getString(R.string.save_comment), null, confirmationListener).show();
        }
    };

    private void setInitialValue(ViewHolder holder, int position) {
        Trips trip = this.trips.get(position);
        //Set trip duration
        holder.mDuration.setText(String.valueOf(trip.getDuration() / 60));
        //Set start hour

        Date startDate = new Date(trip.getStartDate());
        // getStartDate is taken as epoch milliseconds and shown as 24-hour time in the device's
        // default time zone.
        String startHour = new SimpleDateFormat("HH:mm", Locale.CANADA).format(startDate);
        holder.mStartHour.setText(startHour);

        //Set end hour
        Date endDate = new Date(trip.getEndDate());
        String endHour = new SimpleDateFormat("HH:mm", Locale.CANADA).format(endDate);
        holder.mEndHour.setText(endHour);

        //Set address
        String[] splitAdress = trip.getStartAddress().split(", ");
        holder.mAddressView.setText(splitAdress[0]);
        //Set distance
        double distance = trip.getTotalDistance();
        // When the contact uses miles, the stored distance is converted from kilometres before it
        // is displayed.
        if (distanceUnitIsMile) {
            distance = DistanceConverter.kmToMile(distance);
            holder.mDistance.setText("Mi");
        }
        // A negative distance is shown as "-"; otherwise it gets two decimals in the default
        // locale, so 3.14159 shows as "3.14".
        if (distance < 0) {
            holder.mDistance.setText("-");
        } else {
            holder.mDistance.setText(String.format("%.2f", distance));
        }

        //Set city
        try {
            // An address with no ", " splits into one part, so index 1 throws and the city is left
            // blank.
            holder.mPostal.setText(splitAdress[1]);
        } catch (Exception ex) {
            holder.mPostal.setText("");
        }


        // A favorite id of 0 means the trip is not a favorite, so the star is hidden.
        if (trip.getFavoriteId() == 0) {
            holder.mFavoriteImage.setVisibility(View.GONE);
        }

        // Only the id "B" switches the row to business; any other id keeps the layout's default
        // icon and label, and businessTrip stays false.
        if (trip.getTripTypeId().equals("B")) {
            holder.mImageView.setBackground(getContext().getResources().getDrawable(R.drawable.icon_business_white));
            holder.businessTrip = true;
            holder.mTripLocation.setText(getContext().getResources().getString(R.string.buisiness));

        }

        // A missing end address, either null or the literal text "null", marks a trip still in
        // progress. This must run last because it overwrites the end hour, duration and distance
        // set above with placeholders and turns the row green.
        if (trip.getEndAddress() == null || trip.getEndAddress().equals("null")) {
            holder.trip_info_layout.setBackgroundColor(tripsFragment.getResources().getColor(R.color.green_in_trips));
            holder.mEndHour.setText("------");
            holder.mDuration.setText("-");
            holder.mDistance.setText("-");

        } else {

            holder.trip_info_layout.setBackgroundColor(tripsFragment.getResources().getColor(R.color.white));

        }
    }

    /**
     * Fills the row's details panel with both addresses, the trip's comments or a no-comments
     * text, and a map of its start and end points.
     */
    private void buildDetailsTripsLayout(ViewHolder holder, final Trips currentTrip) {
        FrameLayout detailsFrameLayout = holder.details_container;
        TextView tev_start_date = (TextView) detailsFrameLayout.findViewById(R.id.tev_details_start_date);
        tev_start_date.setText(currentTrip.getStartAddress());
        TextView tev_end_date = (TextView) detailsFrameLayout.findViewById(R.id.tev_details_end_date);

        if (currentTrip.getEndAddress() == null || currentTrip.getEndAddress().equals("null")) {
            tev_end_date.setText(tripsFragment.getString(R.string.trip_not_finished));
        } else {
            tev_end_date.setText(currentTrip.getEndAddress());
        }
        TextView comments = (TextView) detailsFrameLayout.findViewById(R.id.edt_comments);

        if (currentTrip.getComments() == null || currentTrip.getComments().equals("")) {
            comments.setText(R.string.no_comments);
        } else {
            comments.setText(currentTrip.getComments());
        }

        MapView mapView = (MapView) detailsFrameLayout.findViewById(R.id.map_lyt);
        // The MapView needs onCreate and onResume before it draws; they are called with no saved
        // state each time a panel is expanded.
        mapView.onCreate(null);
        mapView.onResume();

        mapView.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {

                // getStartL and getEndL are passed as latitude and getStartG and getEndG as
                // longitude.
                LatLng gLStart = new LatLng(currentTrip.getStartL(), currentTrip.getStartG());
                LatLng gLEnd = new LatLng(currentTrip.getEndL(), currentTrip.getEndG());

                googleMap.addMarker(new MarkerOptions().position(gLStart).title(getContext().getResources().getString(R.string.start_point))).showInfoWindow();

                if (currentTrip.getEndAddress() != null && !currentTrip.getEndAddress().equals("null")) {

                    googleMap.addMarker(new MarkerOptions().position(gLEnd).title(getContext().getResources().getString(R.string.end_point))).showInfoWindow();
                }

                // For a trip in progress the bounds hold only the start point, so the camera
                // centres on that single point; 40 is the padding in pixels around the bounds.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(gLStart);
                if (currentTrip.getEndAddress() != null && !currentTrip.getEndAddress().equals("null")) {
                    builder.include(gLEnd);
                }
                LatLngBounds bounds = builder.build();
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 40);

                // moveCamera with a bounds update throws if the map view has not been laid out
                // yet; the error is logged and the camera keeps its default position.
                try {
                    googleMap.moveCamera(cu);
                } catch (Exception ex) {
                    Console.writeToLogs("buildDetailsTripsLayout", ex.toString());
                }
            }
        });
        // The panel is shown at once, and the markers appear later when the map callback runs.
        holder.details_container.setVisibility(View.VISIBLE);
    }

    /**
     * Caches one row's views; businessTrip is that row's own type flag, set by setInitialValue and
     * flipped by the type click listener.
     */
    private class ViewHolder {
        private RelativeLayout trip_info_layout;
        private FrameLayout details_container;
        private RelativeLayout tripTyppe_layout;
        private ImageView mTripComment;
        private ImageView mTripExpenses;
        private ImageView mTripTags;

        private TextView mTripLocation;


        private ImageView mImageView;
        private TextView mDuration;
        private TextView mDistance;
        private TextView mAddressView;
        private TextView mStartHour;
        private TextView mPostal;
        private TextView mEndHour;
        private ImageView mFavoriteImage;

        private EditText mComment;

        private String address;
        private boolean businessTrip = false;


    }

    @Override
    public int getViewTypeCount() {
        // One view type per trip, with getItemViewType returning the position. This stops the list
        // from recycling a row into a different position, and getView relies on that. An empty
        // list still counts one type, the least a list view takes.
        return Math.max(1, trips.size());
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
