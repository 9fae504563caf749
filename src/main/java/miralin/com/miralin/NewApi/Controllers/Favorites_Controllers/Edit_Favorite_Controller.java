/*
 * Collects the edits for one favorite into a Favorite object, geocodes typed start and end
 * addresses for the fragment, and sends the result to the favorite service. The fragment calls
 * setters that write into currentFavorite, then calls saveFavorite, which either posts a new
 * favorite or updates an existing one. Service results go to the listener set through setListener.
 * All geocode lookups share one task and one listener, and the endAddressIsChanging flag decides
 * whether a result fills the fragment's end address or its start address.
 */
package miralin.com.miralin.NewApi.Controllers.Favorites_Controllers;

import android.util.Log;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Date;

import miralin.com.miralin.Fragments.Favorite_Fragments.Edit_Favorite_Fragment;
import miralin.com.miralin.MainActivity;
import miralin.com.miralin.NewApi.API.Models.Contact_Item;
import miralin.com.miralin.NewApi.API.Models.Favorite;
import miralin.com.miralin.NewApi.API.Models.Position;
import miralin.com.miralin.NewApi.API.Models.Token;
import miralin.com.miralin.NewApi.API.Models.Vehicle;
import miralin.com.miralin.NewApi.API.Tasks.FavoriteServiceTask;
import miralin.com.miralin.NewApi.API.Tasks.GeocodeServiceTask;

public class Edit_Favorite_Controller {
    private Edit_Favorite_Fragment editFavoriteFragment;
    /**
     * Starts as an empty Favorite so the setters can be used before setCurrentFavorite is called.
     */
    private Favorite currentFavorite;

    private GeocodeServiceTask geocodeServiceTask;

    /**
     * Read when a geocode result arrives, not when it was requested, so only one lookup should be
     * in flight at a time. If a second lookup starts before the first returns, the first result
     * goes to the side chosen by the second.
     */
    private boolean endAddressIsChanging = true;

    private MainActivity activity;

    private FavoriteServiceTask services;
    private FavoriteServiceTask.favoritesServiceListener listener;

    public Edit_Favorite_Controller(MainActivity activity, Edit_Favorite_Fragment editFavoriteFragment) {
        // The activity is read from the fragment rather than taken from the parameter. If the
        // fragment is not yet attached this is null, and setActivity or getVehiclesList can fill
        // it in later.
        this.activity = (MainActivity) editFavoriteFragment.getActivity();
        this.editFavoriteFragment = editFavoriteFragment;
        currentFavorite = new Favorite();
        services = new FavoriteServiceTask();
        geocodeServiceTask = new GeocodeServiceTask();
        // The geocode listener is registered once here and reused by every lookup this controller
        // starts.
        geocodeServiceTask.setListener(geocodeServiceListener);
    }

    public void setCurrentFavorite(Favorite currentFavorite) {
        this.currentFavorite = currentFavorite;
        Log.d("setCurrentFavorite()", "CurrentFavorite: " + currentFavorite);
    }

    public void setForceType(int favorite_type) {
        // Only 0 gives "B". 1 and any other value, negative ones included, give "P".
        if (favorite_type == 0) {
            currentFavorite.setType("B"); //0 = Business
        } else {
            currentFavorite.setType("P");// 1 = Private
        }
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    public void setListener(FavoriteServiceTask.favoritesServiceListener listener) {
        this.listener = listener;
    }

    public void setEndAdress(String endAdress) {
        // Null and empty input both store an empty destination rather than null.
        if (endAdress != null && !endAdress.equals("")) {
            // NFD splits each accented letter into a base letter plus a combining mark, and the
            // regex then removes every non-ASCII character, so "Zürich" is stored as "Zurich".
            // Letters with no ASCII base are dropped entirely.
            String normalized = Normalizer.normalize(endAdress, Normalizer.Form.NFD);
            normalized = normalized.replaceAll("[^\\p{ASCII}]", "");
            currentFavorite.setDestination(normalized);
        } else {
            currentFavorite.setDestination("");
        }
    }

    public void setStartRadius(int radius) {
        currentFavorite.setStartRadius(radius);
    }

    public void setVehicleIds(String ids) {
        currentFavorite.setVehicleIds(ids);
    }

    public String getVehicleDesc() {
        return currentFavorite.getVehicleIds();
    }

    public void getEndAddressFromGeocode(String adress, Token aToken) {
        // Set before execute so the listener routes the returned position to the end address.
        endAddressIsChanging = true;
        geocodeServiceTask.getLocationFromAddress(aToken, adress).execute();
    }

    /**
     * Unlike the end lookup, a null or empty start address skips the service and clears the
     * fragment's start address at once.
     */
    public void getStartAddressFromGeocode(String adress, Token aToken) {
        endAddressIsChanging = false;
        if (adress != null && !adress.equals("")) {
            geocodeServiceTask.getLocationFromAddress(aToken, adress).execute();
        } else {
            editFavoriteFragment.setStartAddress(null);
        }
    }

    /**
     * Routes both success and failure by endAddressIsChanging. On error, the fragment receives
     * null for that side.
     */
    private GeocodeServiceTask.GeocodeServiceTaskListener geocodeServiceListener = new GeocodeServiceTask.GeocodeServiceTaskListener() {
        @Override
        public void positionObtained(String adress, Position position) {
            if (endAddressIsChanging) {
                editFavoriteFragment.setEndAddress(position);
            } else {
                editFavoriteFragment.setStartAddress(position);
            }
        }

        @Override
        public void error() {
            if (endAddressIsChanging) {
                editFavoriteFragment.setEndAddress(null);
            } else {
                editFavoriteFragment.setStartAddress(null);
            }
        }
    };

    public int getEndRadius() {
        return currentFavorite.getEndRadius();
    }

    public void setEndLogbook(String endlogbook) {
        currentFavorite.setEndLogbook(endlogbook);
    }

    public void setStartLogbook(String startLogbook) {
        currentFavorite.setStartLogbook(startLogbook);
    }

    public void setcomments(String comment) {
        currentFavorite.setComment(comment);
    }

    public void setEndRadius(int radius) {
        currentFavorite.setEndRadius(radius);
    }

    public void setDateFrom(long currentTimeMillis) {
        // Zero means no start date, so applyFrom is cleared to null. Any other value is taken as
        // epoch milliseconds.
        if (currentTimeMillis == 0) {
            currentFavorite.setApplyFrom(null);
        } else {
            currentFavorite.setApplyFrom(new Date(currentTimeMillis));
        }
    }

    /**
     * When addToFav is true, the listener is only told a favorite was added and nothing is
     * sent. The listener must be set beforehand, because it is used in both branches.
     */
    public void saveFavorite(Token aToken, Contact_Item mContact, boolean addToFav) {
        // The service listener is set again on every save, so results reach whatever listener is
        // current at that moment.
        services.setListener(listener);
        if (addToFav) {
            listener.favoriteAdd();
        } else {
            if (currentFavorite != null) {

                // A favorite without a type is sent as "NA".
                if (currentFavorite.getType() == null) {
                    currentFavorite.setType("NA");
                }
                // An id of 0 or -1 means the favorite was never saved on the server
                if (currentFavorite.getId() == 0 ||
                        currentFavorite.getId() == -1) {
                    // The contact id is attached only when posting a new favorite. Updates keep
                    // the contact id already stored on the favorite.
                    currentFavorite.setContactId(mContact.getId());
                    services.postFavorite(currentFavorite, aToken).execute();
                } else {
                    services.updateFavorite(currentFavorite, aToken).execute();
                }
            }
        }
    }

    public Favorite getCurrentFavorite() {
        return currentFavorite;
    }

    public ArrayList<Vehicle> getVehiclesList() {
        if (activity == null) {
            activity = (MainActivity) editFavoriteFragment.getActivity();
        }
        // Returns null when the fragment is not attached or the activity holds no vehicle list, so
        // callers must check the result.
        if (activity != null && activity.getVehicles() != null) {
            return activity.getVehicles();
        } else {
            return null;
        }
    }

    /**
     * Strips accents the same way as setEndAdress before storing the departure.
     */
    public void setStartAddress(String startAddress) {
        String normalized = Normalizer.normalize(startAddress, Normalizer.Form.NFD);
        normalized = normalized.replaceAll("[^\\p{ASCII}]", "");
        currentFavorite.setDeparture(normalized);
    }

    public int getStartRdius() {
        return currentFavorite.getStartRadius();
    }

}
