/*
 * Holds the state of the favorite being edited for the old API and saves it through the old
 * favorite service. The edit fragment calls the setters, which write straight into
 * currentFavorite, normalizing addresses to plain ASCII and mapping the force type to "B" or "P".
 * saveFavorite then posts the favorite when it has no id yet, or updates it otherwise, and reports
 * through the listener supplied with setListener. Address lookups go through a single geocode task
 * whose callback writes the result into the start or end field of the fragment, chosen by the
 * endAddressIsChanging flag.
 */
package miralin.com.miralin.OldApiControllers.FavoriteController_OldAPI;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Date;

import miralin.com.miralin.Fragments.Favorite_Fragments.Edit_Favorite_Fragment;
import miralin.com.miralin.MainActivity_OldAPI;
import miralin.com.miralin.NewApi.API.Models.Contact_Item;
import miralin.com.miralin.NewApi.API.Models.Token;
import miralin.com.miralin.NewApi.Controllers.Favorites_Controllers.Edit_Favorite_Controller;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Favorite_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Position_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Vehicle_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI.FavoriteServiceTask_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI.GeocodeServiceTask_OldAPI;

/**
 * Class EditFavoriteController_OldAPI
 * <p/>
 * This class extends the class Edit_Favorite_Controller, it provides a controller for the
 * class Edit_Favorite_Fragment to work with the old api.
 */
public class EditFavoriteController_OldAPI extends Edit_Favorite_Controller
{
    /**
     * Set by each geocode request so the shared callback knows which field the result belongs to;
     * when two lookups overlap, the flag reflects whichever was requested last.
     */
    private boolean endAddressIsChanging = true;

    Edit_Favorite_Fragment editFavoriteFragment;
    private GeocodeServiceTask_OldAPI geocodeServiceTask_oldAPI;
    private Favorite_OldAPI currentFavorite;
    private int contactId;
    FavoriteServiceTask_OldAPI.favoritesServiceListener_OldAPI listener;
    private FavoriteServiceTask_OldAPI favoriteServiceTask;
    /**
     * Vehicle ids accumulate across setVehicleIds_OldAPI calls; nothing here removes or
     * deduplicates them.
     */
    private ArrayList<Integer> idVehicleSelected = new ArrayList<>();

    /**
     * contactId is read from the activity's current contact once, at construction, and is attached
     * to every favorite this controller posts.
     */
    public EditFavoriteController_OldAPI(MainActivity_OldAPI activity, Edit_Favorite_Fragment editFavoriteFragment)
    {
        super(activity, editFavoriteFragment);
        this.editFavoriteFragment = editFavoriteFragment;
        contactId = activity.getCurrentContact_oldAPI().getIdContact();
        currentFavorite = new Favorite_OldAPI();

        SharedPreferences preferences = activity.getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
        String apiBaseUrl = preferences.getString(MainActivity_OldAPI.MODE_KEY, "");
        String password = preferences.getString(MainActivity_OldAPI.PASSWORD_KEY, "");
        String username = preferences.getString(MainActivity_OldAPI.USERNAME_KEY, "");

        favoriteServiceTask = new FavoriteServiceTask_OldAPI(apiBaseUrl, username, password);
        geocodeServiceTask_oldAPI = new GeocodeServiceTask_OldAPI(apiBaseUrl, username, password);
        geocodeServiceTask_oldAPI.setListener(geocodeListener);


    }

    public Favorite_OldAPI getCurrentFavorite_OldAPI()
    {
        return currentFavorite;
    }

    public void setListener(FavoriteServiceTask_OldAPI.favoritesServiceListener_OldAPI listener)
    {
        this.listener = listener;
    }

    /**
     * setListener must be called before this method, because the listener is both attached to the
     * task and, on the add path, invoked directly.
     */
    @Override
    public void saveFavorite(Token token, Contact_Item contact, boolean addToFav)
    {
        favoriteServiceTask.setListener(listener);

        // With addToFav true, only the listener is notified and no request is sent.
        if (addToFav)
        {
            listener.favoriteAdd();
        }

        if (!addToFav)
        {
            // An id of 0 or -1 marks a favorite not yet stored, so it is posted with the contact
            // id set; any other id is updated in place.
            if (currentFavorite.getIdFavorite() == 0 || currentFavorite.getIdFavorite() == -1)
            {
                currentFavorite.setIdContact(this.contactId);
                favoriteServiceTask.postFavorite(currentFavorite).execute();
            }
            else
            {
                favoriteServiceTask.updateFavorite(currentFavorite).execute();
            }

        }

    }


    /**
     * Sets the favorite properties of the current favorite according to a current favorite passed
     * as parameter.
     *
     * @param favorite_oldAPI to set as the current favorite.
     */
    public void setCurrentFavorite(Favorite_OldAPI favorite_oldAPI)
    {
        this.currentFavorite = favorite_oldAPI;
        Log.d("setCurrentFavorite()", "CurrentFavorite: " + currentFavorite);
    }

    @Override
    public void setForceType(int forceType)
    {
        // A force type of 0 maps to type "B"; every other value maps to "P".
        if (forceType == 0)
        {
            currentFavorite.setType("B");
        }

        else
        {
            currentFavorite.setType("P");
        }
    }

    @Override
    public String getVehicleDesc()
    {
        return null;
    }

    /**
     * Returns null when the fragment has no activity or when the activity's getVehicles() is null;
     * otherwise it returns the activity's old-API vehicle list.
     */
    public ArrayList<Vehicle_OldAPI> getVehiclesList_OldAPI()
    {
        MainActivity_OldAPI activity = (MainActivity_OldAPI) editFavoriteFragment.getActivity();

        if (activity == null || activity.getVehicles() == null)
        {
            return null;
        }

        return activity.getVehiclesOldAPI();
    }

    @Override
    public void setEndAdress(String endAddress)
    {
        // Null and empty input both store "", so the favorite never holds a null end address
        // through this setter.
        if (endAddress == null || endAddress.equals(""))
        {
            currentFavorite.setEndAddress("");
            return;
        }

        // NFD splits accented letters into a base letter and a combining mark, and the replace
        // then drops every non-ASCII character, so "Rue Émile" becomes "Rue Emile", and characters
        // with no ASCII base disappear entirely.
        String endAddressNormalize = Normalizer.normalize(endAddress, Normalizer.Form.NFD);
        endAddressNormalize = endAddressNormalize.replaceAll("[^\\p{ASCII}]", "");

        currentFavorite.setEndAddress(endAddressNormalize);
    }

    @Override
    public void setStartAddress(String startAddress)
    {
        // As with the end address, null or empty input stores "" and skips normalization.
        if (startAddress == null || startAddress.equals(""))
        {
            currentFavorite.setStartAddress("");
            return;
        }


        String startAddressNormalize = Normalizer.normalize(startAddress, Normalizer.Form.NFD);
        startAddressNormalize = startAddressNormalize.replaceAll("[^\\p{ASCII}]", "");

        currentFavorite.setStartAddress(startAddressNormalize);
    }


    @Override
    public void setStartRadius(int startRadius)
    {
        currentFavorite.setStartCircleRadius(startRadius);
    }

    public void setVehicleIds_OldAPI(Integer vehicleId)
    {
        idVehicleSelected.add(vehicleId);
        currentFavorite.setIdVehicles(idVehicleSelected);

    }

    @Override
    public void getEndAddressFromGeocode(String address, Token token)
    {
        // End-address lookups always send a request, even for an empty string, unlike the
        // start-address path.
        this.endAddressIsChanging = true;
        geocodeServiceTask_oldAPI.findLocation(address).execute();
    }

    @Override
    public void setDateFrom(long date)
    {
        // A date of 0 clears the favorite's date instead of storing the epoch.
        if (date == 0)
        {
            currentFavorite.setDate(null);
        }
        else
        {
            currentFavorite.setDate(new Date(date));
        }
    }

    @Override
    public void getStartAddressFromGeocode(String startAddress, Token token)
    {
        endAddressIsChanging = false;
        // An empty start address clears the fragment's start position directly, with no geocode
        // request.
        if (startAddress == null || startAddress.equals(""))
        {

            editFavoriteFragment.setStartAddress_OldAPI(null);

        }
        else
        {
            geocodeServiceTask_oldAPI.findLocation(startAddress).execute();
        }
    }

    @Override
    public int getEndRadius()
    {
        return currentFavorite.getEndCircleRadius();
    }

    @Override
    public void setEndLogbook(String endLogbook)
    {
        currentFavorite.setEndLogbookAddress(endLogbook);
    }


    /**
     * Sets the address of StartLogbook of the current favorite with a given string.
     *
     * @param startLogbook to set as StartlogbookAddress.
     */
    @Override
    public void setStartLogbook(String startLogbook)
    {
        currentFavorite.setStartLogbookAddress(startLogbook);
    }

    /**
     * Sets the comments of the current favorite with a given string.
     *
     * @param comments = {@link String} to set the comments with.
     */
    @Override
    public void setcomments(String comments)
    {
        currentFavorite.setComments(comments);
    }


    @Override
    public void setEndRadius(int endRadiusProgress)
    {
        currentFavorite.setEndCircleRadius(endRadiusProgress);
    }

    /**
     * Receives every geocode result; findLocation forwards the position to the end or start field
     * depending on endAddressIsChanging, and findAddress does nothing.
     */
    private GeocodeServiceTask_OldAPI.geocodeListener geocodeListener = new GeocodeServiceTask_OldAPI.geocodeListener()
    {

        @Override
        public void findLocation(String address, Position_OldAPI location)
        {
            if (endAddressIsChanging == true)
            {
                editFavoriteFragment.setEndAddress_OldAPI(location);
            }
            else
            {
                editFavoriteFragment.setStartAddress_OldAPI(location);
            }
        }

        @Override
        public void findAddress(String location, Position_OldAPI address)
        {

        }
    };

}
