/*
 * Shows the user's saved favorites in a swipe-to-refresh list above a small map preview, and
 * offers an options-menu action that opens a screen to add a favorite. onCreateView builds the
 * view once and picks a new-API or old-API controller from MainActivity.usingOldAPI. The
 * controller fetches favorites with the activity's token and hands them back through
 * invalidateFavoritesList or its old-API twin, which install an adapter, toggle the empty-state
 * text and stop both spinners. updateMaps draws a marker and radius circle for a given point and
 * hides the dialog opened by showLoadingDialog, while the MapView follows the fragment's resume,
 * pause and destroy.
 */
package miralin.com.miralin.Fragments.Favorite_Fragments;

import android.content.DialogInterface;
import android.graphics.Color;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import miralin.com.miralin.Dialogs.Confirmation_Dialog;
import miralin.com.miralin.Dialogs.Loading_Dialog;
import miralin.com.miralin.MainActivity;
import miralin.com.miralin.MainActivity_OldAPI;
import miralin.com.miralin.NewApi.API.Models.Favorite;
import miralin.com.miralin.NewApi.Adapter.FavoritesListAdapter;
import miralin.com.miralin.NewApi.Controllers.Favorites_Controllers.FavoritesController;
import miralin.com.miralin.OldApiAdapter.FavoriteListAdapter_OldAPI;
import miralin.com.miralin.OldApiControllers.FavoriteController_OldAPI.FavoriteController_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Favorite_OldAPI;
import miralin.com.miralin.R;

public class Favorites_Fragment extends Fragment {

    private ListView favorites_listView;
    private FavoritesController favoritesController;
    private TextView loadingText, noFavoriteTev;
    private ProgressBar progressBar;
    private Animation animLoadingSpinner;
    private Loading_Dialog loading_dialog;
    private GoogleMap mGoogleMap;
    private MapView mMapView;
    /**
     * Kept across onCreateView calls, so inflation, controller creation and the refresh listener
     * happen only once per fragment instance; later calls reuse this view.
     */
    private View rootView;
    private SwipeRefreshLayout swipeContainer;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.favorite_fragment_layout, container, false);
            setHasOptionsMenu(true);
            favorites_listView = (ListView) rootView.findViewById(R.id.favorites_listView);

            // The old-API controller is stored in the same FavoritesController field, so it must
            // be assignable to it; invalidateFavoritesList_OldAPI and the add-favorite action cast
            // it back to FavoriteController_OldAPI.
            if (!MainActivity.usingOldAPI) {
                favoritesController = new FavoritesController(this, (MainActivity) getActivity());
            }else {
                favoritesController = new FavoriteController_OldAPI(this, (MainActivity) getActivity());
            }

            progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
            loadingText = (TextView) rootView.findViewById(R.id.loading_text);
            noFavoriteTev = (TextView) rootView.findViewById(R.id.no_favorite_tev);
            loadingText.setText(getString(R.string.loading_favorite));
            animLoadingSpinner = AnimationUtils.loadAnimation(getContext(), R.anim.anim_loading_spinner);

            swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
            // Setup refresh listener which triggers new data loading
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeContainer.setRefreshing(true);

                    // Passing refreshing=true keeps getRecentFavorite from starting the centre
                    // spinner, since the swipe indicator already shows progress.
                    getRecentFavorite(true,false);

                }
            });
        }

        // A null favorites list means nothing has loaded yet, so the fetch runs as an initial
        // load, which also skips the spinner animation.
        if(favoritesController != null){
            if(favoritesController.getFavorites() == null) {
                getRecentFavorite(false,true);
            }
        }




        // Consume back key releases so this fragment keeps its view
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the release of the back key is consumed; ACTION_DOWN and every other key
                // return false and go on to other handlers.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    return true;
                }
                return false;
            }
        });

        mMapView = (MapView) rootView.findViewById(R.id.map_lyt);
        // The MapView is started here with no saved state and resumed at once. It is paused and
        // resumed with this fragment, and destroyed with it.
        mMapView.onCreate(null);
        mMapView.onResume();

        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                // With gestures off the map is a static preview. mGoogleMap stays null until this
                // callback runs, so updateMaps needs the map to be ready first.
                mGoogleMap.getUiSettings().setAllGesturesEnabled(false);



            }
        });

        return rootView;
    }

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

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Clearing first leaves only one marker and circle on the map. The radius is in metres, as
     * CircleOptions expects, and zoom 15 is street level. The second fillColor call replaces the
     * first, so the circle gets a translucent blue fill (alpha 0x55) with no outline.
     */
    public void updateMaps(LatLng latLng, int radius){
        mGoogleMap.clear();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15.0f);
        mGoogleMap.addMarker(new MarkerOptions().position(latLng));
        mGoogleMap.addCircle(new CircleOptions().center(latLng).radius(radius).fillColor(Color.BLUE).strokeColor(Color.TRANSPARENT).fillColor(0x550000FF));
        mGoogleMap.moveCamera(cameraUpdate);
        hideLoadingDialog();

    }

    /**
     * Each call builds a new dialog and keeps only the newest in loading_dialog; that one is the
     * dialog hideLoadingDialog hides.
     */
    public void showLoadingDialog(){
        loading_dialog = new Loading_Dialog(getContext(), getString(R.string.loading_address));
        loading_dialog.show();
    }

    public void hideLoadingDialog(){
        if(loading_dialog != null)
            loading_dialog.hide();
    }

    /**
     * Ends only the swipe indicator and leaves the list as it is; the null check covers calls made
     * before onCreateView has built the view.
     */
    public void stopRefresh(){
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
        }
    }

    @Override
    public  void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        // The menu must already contain R.id.action; this fragment only makes it visible and sets
        // its title.
        MenuItem item = menu.findItem(R.id.action);
        item.setVisible(true);
        item.setTitle(getString(R.string.add_favorite));


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The add action first asks for confirmation. On Yes, the edit screen gets the
        // controller's listener, so its result reaches the same controller. On the old API, the
        // controller is cast to FavoriteController_OldAPI and the activity to MainActivity_OldAPI,
        // so both must be of those types.
        switch(item.getItemId()){
            case R.id.action:
                Confirmation_Dialog confirmation_dialog = new Confirmation_Dialog(getContext(), getString(R.string.add_favorite_to_account), null);
                confirmation_dialog.setTitle(getString(R.string.add_favorite));
                confirmation_dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.YES), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        MainActivity mainActivity = (MainActivity) getActivity();
                        Edit_Favorite_Fragment edit_favorite_fragment = new Edit_Favorite_Fragment();

                        if(MainActivity.usingOldAPI){
                            edit_favorite_fragment.setListener_OldAPI(((FavoriteController_OldAPI) favoritesController).getListenerOldAPI(), (MainActivity_OldAPI) mainActivity);
                        }else {
                            edit_favorite_fragment.setListener(favoritesController.getListener());
                        }

                         mainActivity.transition(edit_favorite_fragment, "");
                    }
                });

                confirmation_dialog.show();
                // Returning false marks the item as not consumed, so other menu handlers still see
                // it.
                return false;
        }


        return false;
    }

    /**
     * Shows the centre spinner and loading text. stopLoadingAnim hides them and is called whenever
     * a list is installed.
     */
    private void startLoadingAnim(){
        progressBar.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        progressBar.startAnimation(animLoadingSpinner);
    }

    private void stopLoadingAnim(){
        progressBar.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
    }

    /**
     * A new adapter is built on every call, bound to the controller so rows can act through it.
     * For example, an empty list gives getCount() 0, which hides the ListView and shows
     * noFavoriteTev instead.
     */
    public void invalidateFavoritesList(ArrayList<Favorite> favorites){
        FavoritesListAdapter adapter = new FavoritesListAdapter(getContext(), R.layout.favorite_item_fragment, favorites, favoritesController);
        favorites_listView.setAdapter(adapter);
        if(adapter.getCount() == 0){
            favorites_listView.setVisibility(View.GONE);
            noFavoriteTev.setVisibility(View.VISIBLE);
        }else{
            favorites_listView.setVisibility(View.VISIBLE);
            noFavoriteTev.setVisibility(View.GONE);

        }

        swipeContainer.setRefreshing(false);

        stopLoadingAnim();
    }

    /**
     * Same flow as invalidateFavoritesList for old-API models; it assumes favoritesController was
     * created as a FavoriteController_OldAPI.
     */
    public void invalidateFavoritesList_OldAPI(ArrayList<Favorite_OldAPI> favorites){
        FavoriteController_OldAPI favoriteController_oldAPI = (FavoriteController_OldAPI) favoritesController;
        FavoriteListAdapter_OldAPI adapter = new FavoriteListAdapter_OldAPI(getContext(), R.layout.favorite_item_fragment, favorites, favoriteController_oldAPI);
        favorites_listView.setAdapter(adapter);
        if(adapter.getCount() == 0){
            favorites_listView.setVisibility(View.GONE);
            noFavoriteTev.setVisibility(View.VISIBLE);
        }else{
            favorites_listView.setVisibility(View.VISIBLE);
            noFavoriteTev.setVisibility(View.GONE);

        }

        swipeContainer.setRefreshing(false);

        stopLoadingAnim();
    }

    /**
     * The spinner starts only when both flags are false. refresh() and a swipe pass (true, false),
     * and the first load passes (false, true), so neither of these starts it.
     */
    private void getRecentFavorite(boolean refreshing, boolean initialLoad){
        MainActivity mainActivity = (MainActivity) getActivity();
        if(MainActivity.usingOldAPI){
            favoritesController.getRecentFavorite(mainActivity.getToken());
        }else {
            favoritesController.getRecentFavorite(mainActivity.getToken());
        }

        if(!refreshing && !initialLoad )
            startLoadingAnim();
    }

    /**
     * Lets other code trigger a reload that looks like a swipe: the indicator is turned on before
     * the fetch.
     */
    public void refresh(){
        swipeContainer.setRefreshing(true);
        getRecentFavorite(true, false);
    }



}
