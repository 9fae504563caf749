/*
 * Shows saved favorite destinations from a list owned by the caller, one swipeable row each, and
 * hands row actions to a controller. getView inflates each row once and fills it with the radius
 * and an address split into street and postal parts. It wires four click targets: the edit icon
 * and its layout open an edit screen for that favorite, while the pin icon and its layout have the
 * controller show a loading dialog and move the map to the favorite's end point and radius. Each
 * position is its own view type, so a recycled row returns only to the favorite it was built for.
 * Opening one row's swipe layout closes the other visible rows.
 */
package miralin.com.miralin.OldApiAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import miralin.com.miralin.Dialogs.Loading_Dialog;
import miralin.com.miralin.Fragments.Favorite_Fragments.Edit_Favorite_Fragment;
import miralin.com.miralin.MainActivity;
import miralin.com.miralin.MainActivity_OldAPI;
import miralin.com.miralin.OldApiControllers.FavoriteController_OldAPI.FavoriteController_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Favorite_OldAPI;
import miralin.com.miralin.R;

public class FavoriteListAdapter_OldAPI extends ArrayAdapter<View> {

    /**
     * Caches a row's child views; it is stored with setTag and read back with getTag, both when a
     * row is recycled and by the swipe listener when it reaches sibling rows.
     */
    private class ViewHolder {
        private RelativeLayout tripTyppe_layout;
        private boolean businessTrip = false;
        private TextView mAddressView;
        private TextView mPostal;
        private TextView mRadius;
        SwipeRevealLayout swipeView;
        private String address;
        private RelativeLayout mEditlyt;
        private ImageView mEditBtn;
        private ImageView mLocalisation_btn;
        private RelativeLayout mLocalisationlyt;

    }

    private FavoriteController_OldAPI controller;
    /**
     * The caller's list is kept by reference, so getCount and the click handlers read whatever the
     * list holds at the time they run.
     */
    private ArrayList<Favorite_OldAPI> favorites;
    private int position;

    public FavoriteListAdapter_OldAPI(Context context, int resource, ArrayList<Favorite_OldAPI> favorites_, FavoriteController_OldAPI controller_)
    {
        // The superclass is given no items, so its own list stays empty and getCount reports the
        // favorites size instead.
        super(context, resource);

        favorites = favorites_;
        controller = controller_;

    }

    @Override
    public int getCount() {
        return this.favorites.size();
    }


    /**
     * One view type per row, matching getItemViewType, so a row is recycled only for its own
     * position; an empty list still counts one type.
     */
    @Override
    public int getViewTypeCount(){
        return Math.max(1, favorites.size());
    }
    @Override
    public int getItemViewType(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {

        View row = view;
        ViewHolder holder = null;

        // Listeners and text are bound only when a row is first inflated; this holds because
        // getItemViewType returns a recycled view only to the same position, so the captured
        // position still matches the row.
        if(row == null)
        {
            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            row = inflater.inflate(R.layout.favorite_item_fragment, null);

            holder.mRadius = (TextView) row.findViewById(R.id.radius_tev);

            holder.mEditlyt = (RelativeLayout) row.findViewById(R.id.edit_fav_lyt);
            holder.mEditBtn = (ImageButton) row.findViewById(R.id.edit_icon);
            // Shows a loading dialog, builds the edit fragment with the controller's listener and
            // the favorite at the captured position, switches to it through the activity, then
            // dismisses the dialog. The context must be a MainActivity that is also a
            // MainActivity_OldAPI, or the casts throw ClassCastException.
            holder.mEditBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Loading_Dialog loadingDialog = new Loading_Dialog(getContext(), getContext().getResources().getString(R.string.loading_favorite));
                    loadingDialog.show();
                    MainActivity activity = (MainActivity) getContext();

                    Edit_Favorite_Fragment fragment = new Edit_Favorite_Fragment();
                    fragment.setListener_OldAPI(controller.getListenerOldAPI(), (MainActivity_OldAPI) activity);
                    fragment.setCurrentFavorite_OldAPI(favorites.get(position));

                    activity.transition(fragment, "");

                    loadingDialog.dismiss();
                }
            });

            // Runs the same edit flow as the icon, so a tap on the surrounding layout acts like a
            // tap on the icon.
            holder.mEditlyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Loading_Dialog loadingDialog = new Loading_Dialog(getContext(), getContext().getResources().getString(R.string.loading_favorite));
                    loadingDialog.show();
                    MainActivity activity = (MainActivity) getContext();

                    Edit_Favorite_Fragment fragment = new Edit_Favorite_Fragment();
                    fragment.setListener_OldAPI(controller.getListenerOldAPI(), (MainActivity_OldAPI) activity);
                    fragment.setCurrentFavorite_OldAPI(favorites.get(position));

                    activity.transition(fragment, "");
                    loadingDialog.dismiss();
                }
            });

            holder.mLocalisation_btn = (ImageButton) row.findViewById(R.id.pin_icon);
            holder.mLocalisationlyt = (RelativeLayout) row.findViewById(R.id.localisation_lyt);

            // The controller shows its loading dialog first, then recenters the map on the
            // favorite's end coordinates with its circle radius.
            holder.mLocalisation_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    controller.showLoadingDialog();
                    LatLng endPoint = new LatLng(favorites.get(position).getEndLat(), favorites.get(position).getEndLng());
                    controller.updateMaps(endPoint,favorites.get(position).getEndCircleRadius());
                }
            });

            holder.mLocalisationlyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    controller.showLoadingDialog();
                    LatLng endPoint = new LatLng(favorites.get(position).getEndLat(), favorites.get(position).getEndLng());
                    controller.updateMaps(endPoint,favorites.get(position).getEndCircleRadius());
                }
            });

            this.position = position;

            holder.mAddressView = (TextView)row.findViewById(R.id.address_favorite_tev);
            holder.swipeView = (SwipeRevealLayout)row.findViewById(R.id.left_lyt);

            holder.mPostal = (TextView)row.findViewById(R.id.zip_code_tev);


            if(favorites.size() > 0)
            {

                holder.mRadius.setText(String.valueOf(favorites.get(position).getEndCircleRadius()) );
                String fullAddress = favorites.get(position).getEndAddress();

                // The address is split on comma-space: for "12 Main St, H2X 1Y4, Montreal" the
                // first part goes to the address view and the second to the postal view. An
                // address with no comma-space shows unknown text in both.
                if (fullAddress.contains(", ")){

                    String[] addressPartials = fullAddress.split(", ");

                    fullAddress = addressPartials[0];
                    holder.mAddressView.setText(fullAddress);
                    holder.mPostal.setText(addressPartials[1]);

                } else {

                    holder.mAddressView.setText(R.string.unknown);
                    holder.mPostal.setText("Unknown");
                }


            }

            row.setTag(holder);
        }
        else{ holder = (ViewHolder)row.getTag();}


        final ViewHolder finalHolder = holder;

       // The swipe listener is set again on every call, recycled or not, and replaces the one
       // already on that layout.
       finalHolder.swipeView.setSwipeListener(new SwipeRevealLayout.SimpleSwipeListener() {
           @Override
           public void onOpened(SwipeRevealLayout openedView) {

               // Checks the parent's first six children (indexes 0 to 5), compares each row view
               // with the opened layout and closes it if they differ. The open call after the loop
               // reopens the current row in case the scan closed it.
               for (int i = 0; i <= 5; i++) {
                   final View v = parent.getChildAt(i);

                   if (v != null) {

                       ViewHolder rowHolder = (ViewHolder) v.getTag();

                       if (v != openedView) {
                          rowHolder.swipeView.close(true);
                       }
                   }
               }

               finalHolder.swipeView.open(true);

           }

           @Override
           public void onClosed(SwipeRevealLayout closedView) {


           }

           @Override
           public void onSlide(SwipeRevealLayout swipeRevealLayout, float v) {

           }
       });

        return row;

    }

}
