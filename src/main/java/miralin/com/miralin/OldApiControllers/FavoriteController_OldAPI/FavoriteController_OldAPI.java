/*
 * Loads the recent favorites of the current contact through the old favorite service and shows
 * them in the favorites fragment. The constructor reads the contact id and the stored base url and
 * credentials, then builds a service task wired to favoritesServiceListener. getRecentFavorite
 * starts a list request, whose callback hands the result to the fragment. The same listener is
 * exposed by getListenerOldAPI so an edit controller can report an added favorite here, which
 * refreshes the list and pops the back stack.
 */
package miralin.com.miralin.OldApiControllers.FavoriteController_OldAPI;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import miralin.com.miralin.Fragments.Favorite_Fragments.Favorites_Fragment;
import miralin.com.miralin.MainActivity;
import miralin.com.miralin.MainActivity_OldAPI;
import miralin.com.miralin.NewApi.API.Models.Token;
import miralin.com.miralin.NewApi.Controllers.Favorites_Controllers.FavoritesController;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Favorite_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI.FavoriteServiceTask_OldAPI;

/**
 * Class FavoriteController_OldAPI
 * <p/>
 * This class extends the class FavoritesController, it provides listeners to perform
 * the required actions on the fragment Favorites_Fragment.
 */
public class FavoriteController_OldAPI extends FavoritesController
{
    /**
     * Captured once in the constructor, so every list request uses the contact that was current at
     * that time.
     */
    private int idContact;

    private FavoriteServiceTask_OldAPI favoriteServiceTask;
    MainActivity_OldAPI activity_oldAPI;
    private Favorites_Fragment favorites_fragment;

    private FavoriteServiceTask_OldAPI.favoritesServiceListener_OldAPI favoritesServiceListener = new FavoriteServiceTask_OldAPI.favoritesServiceListener_OldAPI()
    {
        @Override
        public void recentFavoritesObtained(String json, ArrayList<Favorite_OldAPI> recentFavoritesList_OldAPI)
        {
            favorites_fragment.invalidateFavoritesList_OldAPI(recentFavoritesList_OldAPI);
        }

        // An added favorite refreshes the list and pops the top back-stack entry, returning from
        // the screen that saved it.
        @Override
        public void favoriteAdd()
        {
            favorites_fragment.refresh();
            activity_oldAPI.getSupportFragmentManager().popBackStack();
        }

        @Override
        public void error(int codeError)
        {
        }
    };


    public FavoriteController_OldAPI(Favorites_Fragment favoritesFragment, MainActivity activity)
    {
        super(favoritesFragment, activity);
        this.favorites_fragment = favoritesFragment;
        // The activity must be a MainActivity_OldAPI; the cast and the contact lookup both happen
        // before any request is made.
        this.activity_oldAPI = (MainActivity_OldAPI) activity;
        idContact = activity_oldAPI.getCurrentContact_oldAPI().getIdContact();
        // setup favorite service task to perform favorite requests
        SharedPreferences preferences = activity.getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
        String apiBaseUrl = preferences.getString(MainActivity_OldAPI.MODE_KEY, "");
        String username = preferences.getString(MainActivity_OldAPI.USERNAME_KEY, "");
        String password = preferences.getString(MainActivity_OldAPI.PASSWORD_KEY, "");

        favoriteServiceTask = new FavoriteServiceTask_OldAPI(apiBaseUrl, username, password);
        favoriteServiceTask.setListener(favoritesServiceListener);
    }

    /**
     * Handing this listener to EditFavoriteController_OldAPI.setListener routes its save results
     * into this controller's fragment.
     */
    public FavoriteServiceTask_OldAPI.favoritesServiceListener_OldAPI getListenerOldAPI()
    {
        return favoritesServiceListener;
    }

    @Override
    public void getRecentFavorite(Token token)
    {
        // Each call builds and executes a new request for idContact; the result arrives in
        // recentFavoritesObtained.
        this.favoriteServiceTask.getFavoriteList(idContact).execute();
    }
}
