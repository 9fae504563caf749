/*
 * Loads the recent favorites for the favorites screen and reacts to favorite service events.
 * getRecentFavorite starts the request. The listener built here keeps the returned list, redraws
 * the fragment and reports add and error events. getListener exposes it so other code can hand it
 * to a service.
 */
package miralin.com.miralin.NewApi.Controllers.Favorites_Controllers;

import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import miralin.com.miralin.Dialogs.Error_Dialog;
import miralin.com.miralin.Fragments.Favorite_Fragments.Favorites_Fragment;
import miralin.com.miralin.MainActivity;
import miralin.com.miralin.NewApi.API.Models.Favorite;
import miralin.com.miralin.NewApi.API.Models.Token;
import miralin.com.miralin.NewApi.API.Tasks.FavoriteServiceTask;
import miralin.com.miralin.R;
import miralin.com.miralin.Tools.Console;

public class FavoritesController {

    Favorites_Fragment favoritesFragment;

    private MainActivity activity;
    private FavoriteServiceTask favoriteServiceTask;
    private ArrayList<Favorite> mFavorites;

    public FavoritesController(Favorites_Fragment favoritesFragment, MainActivity activity){
        this.favoritesFragment=favoritesFragment;
        this.activity = activity;
        favoriteServiceTask = new FavoriteServiceTask();
        // The task's listener is set once, so every result of getRecentFavorite arrives in
        // favoritesServiceListener below.
        favoriteServiceTask.setListener(favoritesServiceListener);
    }


    public void showLoadingDialog(){
        favoritesFragment.showLoadingDialog();
    }

    public void getRecentFavorite(Token token){
        favoriteServiceTask.getRecentFavorites(token).execute();
    }

    private FavoriteServiceTask.favoritesServiceListener favoritesServiceListener = new FavoriteServiceTask.favoritesServiceListener() {
        @Override
        public void recentFavoritesObtained(String warnings, ArrayList<Favorite> favorites_list) {
                // The list is kept so getFavorites returns the last result. Before the first
                // response, getFavorites returns null.
                mFavorites = favorites_list;
                favoritesFragment.invalidateFavoritesList(favorites_list);
                Toast.makeText(favoritesFragment.getContext(),"Favorite obtained", Toast.LENGTH_SHORT).show();
                Console.writeToLogs("recentFavoritesObtained","favorites nbr: "+favorites_list.size());
            }

        @Override
        public void favoriteAdd() {
            // After an add, the list is reloaded and the top entry is popped from the activity's
            // back stack.
            favoritesFragment.refresh();
            activity.getSupportFragmentManager().popBackStack();
        }

        @Override
        public void error(int code) {
            // Refresh is stopped first so the loading indicator ends whatever the error. Code -1
            // shows the no-connection message, and any other code shows the generic error.
            favoritesFragment.stopRefresh();
            if(code == -1){
                new Error_Dialog(favoritesFragment.getContext(),favoritesFragment.getString(R.string.no_internet_connection)).show();
            }else{
                new Error_Dialog(favoritesFragment.getContext(),favoritesFragment.getString(R.string.error)).show();

            }
        }
    };

    public void updateMaps(LatLng position, int radius) {
        favoritesFragment.updateMaps(position,radius);
    }

    public ArrayList<Favorite> getFavorites() {
        return mFavorites;
    }

    public FavoriteServiceTask.favoritesServiceListener getListener() {
        return favoritesServiceListener;
    }
}
