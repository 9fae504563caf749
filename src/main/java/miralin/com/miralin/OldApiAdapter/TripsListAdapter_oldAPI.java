/*
 * Shows a list of trips from the older trip service, one inflated row per trip, each with a
 * details panel that expands to show a map and notes. getView inflates a row only when no recycled
 * view is given; setLayout binds the row's views into a holder, setListener attaches the click
 * handlers, and setInitialValue fills in the texts. Tapping the type icon switches the trip
 * between business and personal and posts the change through the service task. The comment button
 * opens a dialog whose send button stores the typed text in a shared field and asks for
 * confirmation before the fragment saves it. Only one details panel stays open at a time, tracked
 * through the openedLayout field.
 */
package miralin.com.miralin.OldApiAdapter;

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
import java.util.Calendar;
import java.util.Locale;

import miralin.com.miralin.Dialogs.Comment_Dialog;
import miralin.com.miralin.Dialogs.Confirmation_Dialog;
import miralin.com.miralin.Fragments.Trips_Fragment;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Contact_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Trip_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI.TripsServiceTask_OldAPI;
import miralin.com.miralin.R;
import miralin.com.miralin.Tools.Console;
import miralin.com.miralin.Tools.DistanceConverter;

/**
 * The adapter is typed on View, but getCount and getView read from the trip list, so rows never
 * come from the adapter's own item store, which the constructor leaves empty.
 */
public class TripsListAdapter_oldAPI extends ArrayAdapter<View> {
    /**
     * Kept by reference and not copied, so changes the caller makes to this list are reflected in
     * getCount.
     */
    private ArrayList<Trip_OldAPI> trips_OldAPI;
    private Trips_Fragment tripsFragment;
    /**
     * Stays false, meaning kilometres, unless a non-null contact sets it in the constructor.
     */
    private boolean distanceUnitIsMile = false;
    /**
     * Details container of the row expanded last; it is hidden when another row expands.
     */
    private FrameLayout openedLayout;
    private Comment_Dialog commentDialog;
    /**
     * Shared by all rows and replaced on every comment click and every details expansion;
     * sendListener shows whatever value was assigned last.
     */
    private DialogInterface.OnClickListener confirmationListener;
    private TripsServiceTask_OldAPI tripsServiceTask_oldAPI;
    private Contact_OldAPI contact;
    /**
     * Set in getView to the trip of each newly inflated row; the row listeners capture their own
     * local trip instead, because later rows overwrite this field.
     */
    private Trip_OldAPI currentTrip;
    /**
     * Written by sendListener from the dialog text and read when the confirmation is accepted.
     */
    private String comments;

    public TripsListAdapter_oldAPI(Context context, int resource, ArrayList<Trip_OldAPI> list,
                                   Trips_Fragment frag, TripsServiceTask_OldAPI tripsServiceTask_OldAPI, Contact_OldAPI contactOldAPI) {
        // No items are passed to the superclass; the row count comes from getCount.
        super(context, resource);
        this.trips_OldAPI = list;
        this.tripsFragment = frag;
        this.tripsServiceTask_oldAPI = tripsServiceTask_OldAPI;
        // A null contact keeps the kilometre default and leaves the contact field null.
        if (contactOldAPI != null) {
            distanceUnitIsMile = contactOldAPI.isMiles();
            this.contact = contactOldAPI;
        }
    }

    @Override
    public int getCount() {

        return trips_OldAPI.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Because getItemViewType returns the position, a recycled view passed in was built for
        // this same position, so it is returned as it is, without rebinding.
        if (convertView == null) {
            currentTrip = trips_OldAPI.get(position);
            ViewHolder mainViewHolder = new ViewHolder();
            // Inflated with a null parent, so the row's root layout parameters come from the list
            // when the row is attached.
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.trip_item_fragment_layout, null);
            setLayout(mainViewHolder, contentView, position);

            // The holder goes in the tag so the recycle branch can reach it.
            contentView.setTag(mainViewHolder);
            convertView = contentView;
        } else {
            ViewHolder existingViewHolder = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    private void setLayout(final ViewHolder holder, View contentView, final int position) {
        holder.address = trips_OldAPI.get(position).getStartAddress();
        holder.mImageView = contentView.findViewById(R.id.trip_type_imv);
        holder.mDistance_unit = contentView.findViewById(R.id.distanceUnit_tev);
        holder.mFavoriteImage = contentView.findViewById(R.id.favorite_trips);
        holder.mTripComment = contentView.findViewById(R.id.comments_trip_btn);
        holder.mTripExpenses = contentView.findViewById(R.id.expense_trip_btn);
        holder.mTripTags = contentView.findViewById(R.id.tag_trip_btn);
        holder.trip_info_layout = contentView.findViewById(R.id.top_lyt);
        holder.details_container = contentView.findViewById(R.id.flyt_details_container);
        holder.mTripLocation = contentView.findViewById(R.id.trip_location);
        holder.mDuration = contentView.findViewById(R.id.time_trip_tev);
        holder.mDistance = contentView.findViewById(R.id.distance_trip_tev);
        holder.mAddressView = contentView.findViewById(R.id.street_tev);
        holder.mStartHour = contentView.findViewById(R.id.start_hour_tev);
        holder.mPostal = contentView.findViewById(R.id.city_tev);
        holder.mEndHour = contentView.findViewById(R.id.end_hour_tev);
        holder.mWarningSign = contentView.findViewById(R.id.warningTripSign_imv);
        holder.tripTyppe_layout = contentView.findViewById(R.id.trip_location_icon_imv);

        // Every view must be looked up before these calls, because both dereference the holder
        // fields.
        setListener(holder, position);
        setInitialValue(holder, position);
    }


    private void setListener(final ViewHolder holder, final int position) {
        // Each row's handlers act on this final local, which is bound to the row's own position.
        final Trip_OldAPI currentTrip = trips_OldAPI.get(position);
        holder.tripTyppe_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle between business and personal trip and send the change
                if (!holder.businessTrip) {
                    holder.mImageView.setBackground(getContext().getResources().getDrawable(R.drawable.icon_business_white));
                    holder.mTripLocation.setText(getContext().getResources().getString(R.string.buisiness));
                    holder.businessTrip = true;
                    // Uses the same "B" code that setInitialValue tests; the trip object changes
                    // first, then the post task is started with the new type.
                    currentTrip.setTripType("B");
                    tripsServiceTask_oldAPI.postTrip(currentTrip).execute();
                } else {
                    holder.mImageView.setBackground(getContext().getResources().getDrawable(R.drawable.icon_house_white));
                    holder.mTripLocation.setText(getContext().getResources().getString(R.string.personal));
                    holder.businessTrip = false;
                    currentTrip.setTripType("P");
                    tripsServiceTask_oldAPI.postTrip(currentTrip).execute();
                }
            }
        });

        holder.mTripComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt on each click so that confirming saves this row's trip; it is stored in
                // the field because the shared sendListener opens the confirmation with it.
                confirmationListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        commentDialog.dismiss();
                        currentTrip.setComments(comments);
                        tripsFragment.addCommentToTrip_OldAPI(currentTrip);
                    }
                };
                // The dialog is kept in a field so the confirmation listener can dismiss it after
                // saving.
                commentDialog = new Comment_Dialog(getContext(), getContext().getResources().getString(R.string.add_comment_trip), sendListener, currentTrip);
                commentDialog.show();
            }
        });
        holder.trip_info_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding first hides the panel opened before; collapsing this row leaves
                // openedLayout pointing to it, and hiding an already hidden panel later has no
                // effect.
                if (holder.details_container.getVisibility() == View.GONE) {
                    if (openedLayout != null) {
                        openedLayout.setVisibility(View.GONE);
                    }
                    openedLayout = holder.details_container;
                    buildDetailsTripsLayout(holder, currentTrip);
                } else holder.details_container.setVisibility(View.GONE);
            }
        });
        holder.mTripExpenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the expenses and the tags buttons open a dialog that has only a title and
                // no listener.
                new Confirmation_Dialog(getContext(), getContext().getResources().getString(R.string.expenses), null).show();
            }
        });
        holder.mTripTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Confirmation_Dialog(getContext(), "Tags", null).show();
            }
        });
    }

    private View.OnClickListener sendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The edit text is found from the root of the clicked button's view tree, which is the
            // comment dialog's layout.
            EditText edt = ((EditText) v.getRootView().findViewById(R.id.comments_edt));
            comments = edt.getText().toString();
            new Confirmation_Dialog(getContext(), getContext().getResources().getString(R.string.save_comment), null, confirmationListener).show();
        }
    };

    /**
     * Gives a two-digit hour and minute; Calendar.HOUR is the 12-hour field, so 21:05 gives
     * "09:05", and a null calendar gives "--".
     */
    private String formatWithLeadingZero(Calendar cal) {
        String toFormat;
        if (cal != null) {
            toFormat = String.format("%02d:%02d", cal.get(Calendar.HOUR), cal.get(Calendar.MINUTE));
        } else {
            toFormat = "--";
        }
        return toFormat;
    }

    private void setInitialValue(final ViewHolder holder, final int position) {
        Trip_OldAPI tripOldAPI = trips_OldAPI.get(position);
        // The duration is divided by 60 before it is shown.
        holder.mDuration.setText(String.valueOf(tripOldAPI.getDuration() /60));
        double distance = tripOldAPI.getDistance();
        // Only the mile case converts the value and sets the unit label; in kilometres the label
        // keeps its layout text.
        if (distanceUnitIsMile) {
            distance = DistanceConverter.kmToMile(distance);
            holder.mDistance_unit.setText("Mi");
        }
        // A negative distance shows a dash; otherwise two decimals in the default locale, so 3.456
        // gives "3.46", or "3,46" where a comma is the decimal mark.
        if (distance < 0) {
            holder.mDistance.setText("-");
        } else {
            holder.mDistance.setText(String.format("%.2f", distance));
        }
        Calendar calendar = Calendar.getInstance();

        // HH is the 24-hour field; a fixed locale keeps the digits and format the same on every
        // device.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm",
                Locale.CANADA);
        // Both the start and end dates are needed here, and again in the equal-time check below.
        String date = simpleDateFormat.format(tripOldAPI.getStartDate());
        holder.mStartHour.setText(date);

        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm",
                Locale.CANADA);
        String date2 = simpleDateFormat2.format(tripOldAPI.getEndDate());
        holder.mEndHour.setText(date2);

        // The end address splits on ", " into street, then two parts joined for the city line. For
        // example, "12 Main St, Ottawa, ON K1A" gives "12 Main St" and "Ottawa, ON K1A". With
        // fewer than three parts the index throws and the city line is left empty, and parts past
        // the third are dropped. A null end address, as an unfinished trip may have, leaves both
        // lines empty.
        String[] addresses = (tripOldAPI.getEndAddress() != null ? tripOldAPI.getEndAddress() : "").split(", ");
        holder.mAddressView.setText(addresses[0]);
        try{
            holder.mPostal.setText(addresses[1] +", "+addresses[2]);
        }catch (Exception ex){
            holder.mPostal.setText("");
        }

        // A favourite id of 0 hides the star; any other id keeps the layout's default visibility.
        if (tripOldAPI.getIdFavorite() == 0) {
            holder.mFavoriteImage.setVisibility(View.GONE);
        }
        // Only "B" switches to the business icon and text; any other type keeps the layout
        // defaults and leaves businessTrip false, which the toggle listener reads.
        if (tripOldAPI.getTripType().equals("B")) {
            holder.mImageView.setBackground(getContext().getResources().getDrawable(R.drawable.icon_business_white));
            holder.businessTrip = true;
            holder.mTripLocation.setText(getContext().getResources().getString(R.string.buisiness));
        }
        // Status 5 gets a green background and overwrites the end hour, duration and distance set
        // above with dashes, so this step must come after them; every other status gets white.
        if (tripOldAPI.getIdStatus() != 5) {
            holder.trip_info_layout.setBackgroundColor(tripsFragment.getResources().getColor(R.color.white));
        } else {
            holder.trip_info_layout.setBackgroundColor(tripsFragment.getResources().getColor(R.color.green_in_trips));
            holder.mEndHour.setText("------");
            holder.mDuration.setText("-");
            holder.mDistance.setText("-");
        }

        // Start and end at the same instant show the warning sign; otherwise it keeps its layout
        // visibility.
        if (tripOldAPI.getStartDate().getTime() == tripOldAPI.getEndDate().getTime()){
            holder.mWarningSign.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the row's details panel and its map, then makes the panel visible at the end.
     */
    private void buildDetailsTripsLayout(ViewHolder holder, final Trip_OldAPI currentTrip) {
        FrameLayout detailsLayout = holder.details_container;
        TextView startDate = detailsLayout.findViewById(R.id.tev_details_start_date);

        String[] address_start = currentTrip.getStartAddress().split(", ");

        startDate.setText(currentTrip.getStartAddress());
        TextView endDate = detailsLayout.findViewById(R.id.tev_details_end_date);

        // A missing end address, whether null or the literal text "null", shows the not-finished
        // message.
        if (currentTrip.getEndAddress() != null && !currentTrip.getEndAddress().equals("null")) {

            endDate.setText(currentTrip.getEndAddress());
        } else endDate.setText(tripsFragment.getString(R.string.trip_not_finished));

        TextView tripNotes = detailsLayout.findViewById(R.id.edt_comments);
        // Null or empty comments show the no-comments string.
        if (currentTrip.getComments() != null && !currentTrip.getComments().equals("")) {
            tripNotes.setText(currentTrip.getComments());
        } else tripNotes.setText(R.string.no_comments);
        // Expanding a row also points the shared confirmation listener at this trip; the next
        // comment click replaces it again before its dialog opens.
        confirmationListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                commentDialog.dismiss();
                currentTrip.setComments(comments);
                tripsFragment.addCommentToTrip_OldAPI(currentTrip);

            }
        };

        MapView mMapLyt = detailsLayout.findViewById(R.id.map_lyt);
        // The adapter has no lifecycle callbacks, so the map view's onCreate and onResume are
        // called here, before getMapAsync, so that the map can render.
        mMapLyt.onCreate(null);
        mMapLyt.onResume();
        mMapLyt.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                LatLng start = new LatLng(currentTrip.getStartLocation().getLongitude(), currentTrip.getStartLocation().getLatitude());
                LatLng finish = new LatLng(currentTrip.getEndLocation().getLongitude(), currentTrip.getEndLocation().getLatitude());
                googleMap.addMarker(new MarkerOptions().position(start).title("Start")).showInfoWindow();
                // The end marker uses the same unfinished test as the end-address text above, so
                // unfinished trips show only the start marker.
                if (currentTrip.getEndAddress() != null && !currentTrip.getEndAddress().equals("null"))
                    googleMap.addMarker(new MarkerOptions().position(finish).title("End")).showInfoWindow();

                // For an unfinished trip the bounds contain only the start point, so the camera
                // frames that single point.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(start);
                if (currentTrip.getEndAddress() != null && !currentTrip.getEndAddress().equals("null"))
                    builder.include(finish);
                LatLngBounds bounds = builder.build();
                // Padding in pixels is kept between the bounds and the map edges.
                int padding = 100;
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                // A camera move on bounds can throw when the map has not been laid out yet; the
                // failure is logged and the map keeps its default camera.
                try {
                    googleMap.moveCamera(cu);
                } catch (Exception ex) {
                    Console.writeToLogs("buildDetailsTripsLayout", ex.toString());
                }
            }
        });
        holder.details_container.setVisibility(View.VISIBLE);
    }

    /**
     * The view type count equals the number of trips so that every position can have its own type,
     * and is one for an empty list, the least a list view takes. getItemViewType must stay below
     * this count, which holds because positions run from 0 to size minus one.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, trips_OldAPI.size());

    }

    // Each row has its own view type, so row views are never reused for other trips
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * One holder per inflated row, stored in the row's tag, holding its views and whether the row
     * currently shows a business trip.
     */
    private class ViewHolder {
        private String address;
        private ImageView mImageView;
        private TextView mDuration;
        private TextView mDistance;
        private TextView mDistance_unit;
        private TextView mTripLocation;
        private TextView mAddressView;
        private TextView mStartHour;
        private TextView mEndHour;
        private ImageView mFavoriteImage;
        private ImageView mTripComment;
        private ImageView mTripExpenses;
        private ImageView mTripTags;
        private TextView mPostal;
        private EditText mComment;
        private RelativeLayout trip_info_layout;
        private FrameLayout details_container;
        public ImageView mWarningSign;
        private RelativeLayout tripTyppe_layout;
        /**
         * Set to true only by a "B" trip in setInitialValue or by the toggle listener, which also
         * sets it back to false.
         */
        private boolean businessTrip = false;
    }
}
