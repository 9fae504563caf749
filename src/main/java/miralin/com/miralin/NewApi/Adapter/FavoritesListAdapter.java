/*
 * Shows saved favorites as swipeable rows, each with its end radius and its destination split into
 * address and postal text. The edit icon and the edit area both open an edit fragment for that
 * favorite through the hosting MainActivity. The pin icon and the location area both have the
 * controller show a loading dialog and move the map to the favorite's end point and radius.
 * Opening one row's swipe layout closes the layouts of the other rows on screen. The caller's
 * favorites list and controller are read here but never modified.
 */
package miralin.com.miralin.NewApi.Adapter;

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
import miralin.com.miralin.NewApi.API.Models.Favorite;
import miralin.com.miralin.NewApi.Controllers.Favorites_Controllers.FavoritesController;
import miralin.com.miralin.R;

public class FavoritesListAdapter extends ArrayAdapter<View> {

    //region VARIABLES
    private ArrayList<Favorite> favorites;
    private int position;
    private FavoritesController controller;
    //endregion
    public FavoritesListAdapter(Context context, int resource, ArrayList<Favorite> favs, FavoritesController fc) {
        // The base adapter gets no items, so getCount reports the size of the favorites list,
        // which is kept by reference.
        super(context, resource);
        favorites = favs;
        controller = fc;
    }
    @Override
    public int getCount() {
        return favorites.size();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * The list gives no row back for reuse, so getView always builds the row of its own position.
     */
    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int pos, View v, final ViewGroup parent) {

        ViewHolder viewHolder;
        View view;
        if(v == null) {
            viewHolder = new ViewHolder();
            LayoutInflater vi = LayoutInflater.from(getContext());
            view = vi.inflate(R.layout.favorite_item_fragment, null);
            // A final copy of the position lets every click listener built below act on this row's
            // favorite.
            final int position = pos;
            viewHolder.mRadius = (TextView) view.findViewById(R.id.radius_tev);
            //region FIND & SET LISTENERS
            viewHolder.mEditlyt = (RelativeLayout)view.findViewById(R.id.edit_fav_lyt);
            viewHolder.mEditBtn = (ImageButton)view.findViewById(R.id.edit_icon);

            viewHolder.mEditBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loading dialog is shown and dismissed within the same click, around the
                    // transition; the context must be a MainActivity, or the cast throws
                    // ClassCastException.
                    Loading_Dialog pdialog = new Loading_Dialog(getContext(), getContext().getResources().getString(R.string.loading_favorite));
                    pdialog.show();

                    MainActivity MainContext = (MainActivity) getContext();

                    Edit_Favorite_Fragment nextFrag = new Edit_Favorite_Fragment();
                    nextFrag.setListener(controller.getListener());
                    nextFrag.setCurrentFavorite(favorites.get(position));
                    MainContext.transition(nextFrag, "");

                    pdialog.dismiss();
                }
            });
            // Repeats the edit button's steps, so tapping the surrounding area does the same as
            // tapping the icon.
            viewHolder.mEditlyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //region LAUNCHING FRAGMENTS & INTENT
                    Loading_Dialog pdialog = new Loading_Dialog(getContext(), getContext().getResources().getString(R.string.loading_favorite));
                    pdialog.show();

                    MainActivity MainContext = (MainActivity) getContext();

                    Edit_Favorite_Fragment nextFrag = new Edit_Favorite_Fragment();
                    nextFrag.setListener(controller.getListener());
                    nextFrag.setCurrentFavorite(favorites.get(position));
                    MainContext.transition(nextFrag, "");

                    pdialog.dismiss();
//                endregion
                }
            });

            viewHolder.mLocalisation_btn = (ImageButton)view.findViewById(R.id.pin_icon);
            viewHolder.mLocalisationlyt = (RelativeLayout) view.findViewById(R.id.localisation_lyt);
            viewHolder.mLocalisation_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The controller shows its loading dialog first, then gets the favorite's end
                    // latitude, longitude and radius.
                    controller.showLoadingDialog();
                    LatLng dest = new LatLng(favorites.get(position).getEndLatitude(),favorites.get(position).getEndLongitude());
                    controller.updateMaps(dest, favorites.get(position).getEndRadius());
                }
            });
            // The location area repeats the pin icon's steps.
            viewHolder.mLocalisationlyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.showLoadingDialog();
                    LatLng dest = new LatLng(favorites.get(position).getEndLatitude(),favorites.get(position).getEndLongitude());
                    controller.updateMaps(dest, favorites.get(position).getEndRadius());
                }
            });

            this.position = position;
            viewHolder.mAddressView = (TextView) view.findViewById(R.id.address_favorite_tev);
            viewHolder.swipeView = (SwipeRevealLayout) view.findViewById(R.id.left_lyt);
            // The tag is the holder object itself, so fields set after this line are still reached
            // through getTag.
            view.setTag(viewHolder);
            viewHolder.mPostal = (TextView) view.findViewById(R.id.zip_code_tev);

            if (favorites.size() > 0){
                viewHolder.mRadius.setText(String.valueOf(favorites.get(position).getEndRadius()));
                String address = favorites.get(position).getDestination();
                // The destination is split on ", ": "A, B, C" puts A in the address view and B in
                // the postal view, and C is not shown.
                if(address.contains(", ")){
                    String[] split = address.split(", ");
                    viewHolder.mAddressView.setText(split[0]);
                    viewHolder.mPostal.setText(split[1]);
                }
                else{
                    // A destination without ", " shows the unknown string as the address and the
                    // literal Unknown as the postal text.
                    viewHolder.mAddressView.setText(R.string.unknown);
                    viewHolder.mPostal.setText("Unknown");
                }
            }
//            endregion
        }
        else{
            view = v;
            viewHolder = (ViewHolder) v.getTag();
        }

        // A final copy lets the swipe listener reopen this row's layout.
        final ViewHolder holder = viewHolder;
        /* add listener to the swipe view */
        viewHolder.swipeView.setSwipeListener(new SwipeRevealLayout.SimpleSwipeListener() {
            @Override
            public void onOpened(SwipeRevealLayout view) {
                // Checks child indices 0 to 5 of the list and closes the swipe layout of each
                // child that is not the opened layout. Each child found must carry a ViewHolder as
                // its tag, because its swipeView is read without a null check.
                for(int i = 0; i <= 5; i++){

                    View child = parent.getChildAt(i);
                    if(child != null){
                        ViewHolder h = (ViewHolder) child.getTag();
                        if(child ==  view){
                        }
                        else
                            h.swipeView.close(true);
                    }
                }
                // After the others are closed, this row's own layout is opened.
                holder.swipeView.open(true);

            }

            @Override
            public void onClosed(SwipeRevealLayout view) {
            }
            @Override
            public void onSlide(SwipeRevealLayout view, float slideOffset) {
            }
        });
        return view;
    }

    /**
     * Keeps a row's looked-up views, its swipe layout included, and is stored as the row's tag so
     * the swipe listener can reach other rows' layouts.
     */
    private class ViewHolder{
        private TextView mAddressView;
        private TextView mRadius;
        private String address;
        private RelativeLayout mEditlyt;
        private ImageView mEditBtn;
        private ImageView mLocalisation_btn;
        private RelativeLayout  mLocalisationlyt;
        private TextView mPostal;


        private boolean businessTrip = false;
        private RelativeLayout tripTyppe_layout;
        SwipeRevealLayout swipeView;
    }
}
