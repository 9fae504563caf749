/*
 * Resolves addresses to positions and coordinates to addresses through the server's map geocode
 * service. Each lookup is returned as an unstarted AsyncTask that the caller must execute. The
 * background step opens a connection under the base URL, applies the stored credentials, reads the
 * body only on HTTP 200 and closes the connection. The UI-thread step parses that body with
 * PositionDTO_OldAPI into a Position_OldAPI and reports it through the geocodeListener callbacks.
 * The two lookups build their error text differently: findLocation puts the server error text into
 * the response body itself, while findAddress leaves the body null and derives the message from
 * the code afterwards.
 */
package miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI;

import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;

import miralin.com.miralin.NewApi.API.APIMiralinURL;
import miralin.com.miralin.NewApi.API.ServerResponse;
import miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI.PositionDTO_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Position_OldAPI;
import miralin.com.miralin.Tools.Console;

public class GeocodeServiceTask_OldAPI extends TaskAbstract_OldAPI implements APIMiralinURL {

    /**
     * Prefix for log tags; method names are appended to it directly, as in
     * "GeocodeTaskfindLocation".
     */
    private String TAG = "GeocodeTask";

    /************ TASK LISTENER ****************/
    public interface geocodeListener extends TaskListener_OldAPI {
        /**
         * Callbacks run on the UI thread from onPostExecute. findLocation gets a null error
         * exactly when a position was parsed, whereas findAddress can get a position together with
         * a non-null error when the code was not 200 but the null body still parsed to something.
         */
        void findLocation(String error, Position_OldAPI adresse);
        void findAddress(String error, Position_OldAPI adresse);
    }

    /************ CONSTRUCTOR ****************/
    public GeocodeServiceTask_OldAPI(String urlMode, String username, String passwd) {
        // The base class keeps urlMode and the credentials; urlMode prefixes every request URL
        // here and setCredential applies the credentials to each connection.
        super(urlMode, username, passwd);
    }

    /**
     * Prepares an address for the URL path by lowercasing it, turning spaces into %20 and
     * stripping accents from the listed letters only; any other character passes through as is.
     * Example: "Rue Émile" lowercases to "rue émile" and becomes "rue%20emile". Lowercasing first
     * is what lets capital accented letters reach the lowercase replacements.
     */
    private String parseString(String word) {
        String words = word.toLowerCase();
        return words.replace(" ", "%20").replace("é", "e").replace("ê", "e").replace("è", "e").replace("à", "a").replace("â", "a").replace("ï", "i").replace("î", "i").replace("ô", "o");
    }


    /**
     * Recherche la position correspondant à une adresse
     *
     * @param address
     *                  adresse à rechercher
     *
     * @return la tâche de géocodage
     */
    public AsyncTask<Void, Void, ServerResponse> findLocation(final String address) {
        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {
                String requestResponse = null;
                int responseCode = -1;
                // A null address skips the request entirely, so the result carries code -1 and a
                // null body.
                if (address != null) {
                    // The prepared address goes into the path after /geocode/, not into a query
                    // string.
                    HttpURLConnection connection = connection(createURL(urlMode + "/app/api/mapService/geocode/" + parseString(address)));
                    connection = setCredential(connection);

                    Log.d(TAG + "findLocation", "Verification r\ufffdponse du serveur");
                    responseCode = getResponseCode(connection); //serveur
                    Log.i(TAG + "findLocation", "Response Code: " + responseCode);

                    // récupération de la réponse du serveur
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        requestResponse = getRequestResponse(connection);
                        Log.i(TAG + "findLocation", "Request Response: " + requestResponse);
                    }

                    // Any code other than 200 replaces the body with the getServerError text, so
                    // the parse step in onPostExecute sees that text instead of JSON.
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        requestResponse = getServerError(responseCode, TAG + " postFavorite()");
                    }

                    deconnection(connection);
                }
                Console.writeToLogs("Geocode: ", requestResponse);
                return new ServerResponse(responseCode, requestResponse);
            }

            @Override
            protected void onPostExecute(ServerResponse result) {
                super.onPostExecute(result);
                Position_OldAPI adresse;
                String errorMessage = null;
                try {
                    // Parsing runs even for refused requests and only an exception marks failure,
                    // so a parse that returns null without throwing reaches the listener with a
                    // null error message.
                    adresse = PositionDTO_OldAPI.transfertToPosition(result.getRequestResponse());
                } catch (Exception exc) {
                    exc.printStackTrace();
                    adresse = null;
                    // A refused request already holds its error message
                    errorMessage = result.getResponseCode() != HttpURLConnection.HTTP_OK ? result.getRequestResponse()
                            : "PositionDTO.transfertToPosition -> Erreur JSON du serveur " + exc;
                }
                // listener comes from the base class and is cast without a check, so it must
                // implement geocodeListener; with no listener the result is only logged.
                if(listener != null)
                {
                    if (adresse != null) {
                        ((geocodeListener)listener).findLocation(null, adresse);
                    }
                    else {
                        Log.e("onPostExecute", "favorite null");
                        ((geocodeListener)listener).findLocation(errorMessage, null);
                    }
                }
                else {
                    Log.e(TAG + "findLocation", "listener null");
                }
            }
        };
    }

    /**
     * Recherche l'adresse correspondant à des coordonnées
     *
     * @param longitude
     *                  longitude de la position
     * @param latitude
     *                  latitude de la position
     *
     * @return la tâche de géocodage inverse
     */
    public AsyncTask<Void, Void, ServerResponse> findAddress(final double longitude, final double latitude) {
        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {

                // Coordinates are concatenated through Double.toString, so 2.35 and 48.85 give
                // ?longitude=2.35&latitude=48.85, while a magnitude below 0.001 such as 0.0001 is
                // written as 1.0E-4.
                HttpURLConnection connection = connection(createURL(urlMode + "/app/api//mapService/geocode/?longitude=" + longitude + "&latitude=" + latitude));
                connection = setCredential(connection);

                Log.d(TAG + "findLocation", "Verification r\ufffdponse du serveur");
                int responseCode = getResponseCode(connection); //serveur
                Log.i(TAG + "findLocation", "Response Code: " + responseCode);

                // récupération de la réponse du serveur
                String requestResponse = null;
                // Unlike findLocation, a refused request leaves the body null here; the error text
                // is produced in onPostExecute from the code alone.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    requestResponse = getRequestResponse(connection);
                    Log.i(TAG + "findLocation", "Request Response: " + requestResponse);
                }

                deconnection(connection);

                return new ServerResponse(responseCode, requestResponse);
            }

            @Override
            protected void onPostExecute(ServerResponse result) {
                super.onPostExecute(result);
                int error = result.getResponseCode();
                String errorMessage = null;
                if (error != HttpURLConnection.HTTP_OK) {
                    errorMessage = getServerError(result.getResponseCode(), TAG + " postFavorite()");
                }

                Position_OldAPI adresse = null;
                try {
                    adresse = PositionDTO_OldAPI.transfertToPosition(result.getRequestResponse());
                } catch (Exception exc) {
                    exc.printStackTrace();
                    // A server error message takes precedence over the parse error, which is kept
                    // only when the code was 200.
                    if (errorMessage == null)
                        errorMessage = "PositionDTO.transfertToPosition -> Erreur JSON du serveur " + exc;
                }

                if(listener != null)
                {
                    // The error message is forwarded alongside a parsed address, so a non-200
                    // result can still deliver a position.
                    if (adresse != null) {
                        ((geocodeListener)listener).findAddress(errorMessage, adresse);
                    }
                    else {
                        Log.e("onPostExecute", "favorite null");
                        ((geocodeListener)listener).findAddress(errorMessage, null);
                    }
                }
                else {
                    Log.e(TAG + "findLocation", "listener null");
                }
            }
        };
    }
}
