/*
 * Saves, updates and fetches recent favorites on the server's favorite service. It sends JSON
 * built by FavoriteDTO_OldAPI and uses the inherited connection, credential and response helpers.
 * Each method returns an unstarted AsyncTask whose doInBackground makes one request and whose
 * onPostExecute reports to a favoritesServiceListener_OldAPI. Saves and updates both end in
 * favoriteAdd or error(code), and the list fetch ends in recentFavoritesObtained. The base URL is
 * the inherited urlMode, set by the constructor.
 */
package miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI;

import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import miralin.com.miralin.NewApi.API.APIMiralinURL;
import miralin.com.miralin.NewApi.API.ServerResponse;
import miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI.FavoriteDTO_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Favorite_OldAPI;

/**
 * This class will interact with the FavoriteService on the server side
 */

public class FavoriteServiceTask_OldAPI extends TaskAbstract_OldAPI implements APIMiralinURL {

    private String TAG = "FavoriteServiceTask_OldAPI";

    /**
     * Stores the base URL in the inherited urlMode and the credentials that setCredential adds to
     * every request.
     */
    public FavoriteServiceTask_OldAPI(String url, String username, String password){
        this.urlMode = url;
        this.password = password;
        this.username = username;
    }

    public AsyncTask<Void, Void, ServerResponse> postFavorite(final Favorite_OldAPI favoriteObj){
        // Returned unstarted, so the caller must execute it.
        AsyncTask<Void, Void, ServerResponse> asyncTask = new AsyncTask<Void, Void, ServerResponse>() {

            @Override
            protected ServerResponse doInBackground(Void... params)
            {
                HttpURLConnection connection;
                int responseCode;
                String requestResponse = null;

                // An id of -1 or 0 sends the favorite to save. Any other id, for example 42, goes
                // to update, and both use the same setRequestPost call.
                if(favoriteObj.getIdFavorite() == -1 || favoriteObj.getIdFavorite() == 0){
                    connection = connection(createURL(urlMode+"/app/api/favoriteService/save"));
                }else
                    connection = connection(createURL(urlMode+"/app/api/favoriteService/update"));

                connection = setCredential(connection);

                boolean transfertRep = true;
                try {
                    String jsonFavorite = FavoriteDTO_OldAPI.transfertToJson(favoriteObj).toString();
                    // Only the first 500 characters of the JSON are logged; the full text is sent.
                    int limit = jsonFavorite.length();
                    if(limit > 500)
                        limit = 500;
                    Log.i(TAG + "postFavorite", "jsonFavorite: " + jsonFavorite.substring(0, limit));
                    setRequestPost(connection, jsonFavorite, transfertRep);
                }catch (Exception e){
                    // A JSON failure is only logged, and the code still goes on to read the
                    // response code.
                    Log.e(TAG + "postFavorite", "EXception on JSON FavoriteDTO "+ e.toString());
                }

                Log.d(TAG + "postFavorite", "Verification r\ufffdponse du serveur");

                //Response Code
                responseCode = getResponseCode(connection);
                Log.i(TAG + "postFavorite", "Response Code: " + responseCode);

                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    requestResponse = getRequestResponse(connection);
                }
                // A non-200 answer replaces the body with getServerError text, though
                // onPostExecute passes only the code on to error.
                if(responseCode != HttpURLConnection.HTTP_OK){
                    requestResponse = getServerError(responseCode, TAG+ " postFavorite()");
                }
                deconnection(connection);

                return new ServerResponse(responseCode,requestResponse);
            }

            @Override
            protected void onPostExecute(ServerResponse serverResponse) {
                super.onPostExecute(serverResponse);

                // A refused save goes to error with its response code, a saved one to favoriteAdd.
                if(listener != null && serverResponse.getResponseCode() != HttpURLConnection.HTTP_OK)
                    ((favoritesServiceListener_OldAPI) listener).error(serverResponse.getResponseCode());
                else if(listener != null)
                    ((favoritesServiceListener_OldAPI) listener).favoriteAdd();
                else
                    Log.e(TAG + "postFavorite", "listener null");
            }
        };
        return asyncTask;
    }

    public AsyncTask<Void, Void, ServerResponse> updateFavorite(final Favorite_OldAPI favoriteObj){
        // Unlike postFavorite, this always targets update and sends the JSON through setRequestPut
        // instead of setRequestPost.
        AsyncTask<Void, Void, ServerResponse> asyncTask = new AsyncTask<Void, Void, ServerResponse>() {

            @Override
            protected ServerResponse doInBackground(Void... params)
            {
                HttpURLConnection connection;
                int responseCode;
                String requestResponse = null;

                connection = connection(createURL(urlMode+"/app/api/favoriteService/update"));
                connection = setCredential(connection);

                boolean transfertRep = true;
                try {
                    String jsonFavorite = FavoriteDTO_OldAPI.transfertToJson(favoriteObj).toString();
                    int limit = jsonFavorite.length();
                    if(limit > 500)
                        limit = 500;
                    Log.i(TAG + "updateFavorite", "jsonFavorite: " + jsonFavorite.substring(0, limit));
                    setRequestPut(connection, jsonFavorite, transfertRep);
                }catch (Exception e){
                    Log.e(TAG + "updateFavorite", "EXception on JSON FavoriteDTO "+ e.toString());
                }

                Log.d(TAG + "updateFavorite", "Verification r\ufffdponse du serveur");

                //Response Code
                responseCode = getResponseCode(connection);
                Log.i(TAG + "updateFavorite", "Response Code: " + responseCode);

                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    // The body is read only on 200 and otherwise stays null in the ServerResponse.
                    requestResponse = getRequestResponse(connection);
                }
                deconnection(connection);

                return new ServerResponse(responseCode,requestResponse);
            }

            @Override
            protected void onPostExecute(ServerResponse serverResponse) {
                super.onPostExecute(serverResponse);

                if(serverResponse.getResponseCode() != HttpURLConnection.HTTP_OK){
                    getServerError(serverResponse.getResponseCode(), TAG+ " postFavorite()");
                }
                // The update also reports back through favoriteAdd, or through error when refused.
                if(listener != null && serverResponse.getResponseCode() != HttpURLConnection.HTTP_OK)
                    ((favoritesServiceListener_OldAPI) listener).error(serverResponse.getResponseCode());
                else if(listener != null)
                    ((favoritesServiceListener_OldAPI) listener).favoriteAdd();
                else
                    Log.e(TAG + "updateFavorite", "listener null");
            }
        };
        return asyncTask;
    }

    public AsyncTask<Void, Void, ServerResponse> getFavoriteList(final int idContact){
        // Fetches recent favorites. idContact is not put into the URL and is only checked when the
        // answer is not 200.
        AsyncTask<Void, Void, ServerResponse> asyncTask = new AsyncTask<Void, Void, ServerResponse>() {

            @Override
            protected ServerResponse doInBackground(Void... params) {
                HttpURLConnection connection = null;
                int responseCode;
                String requestResponse = null;

                // The request has no query parameters, so which favorites come back depends on the
                // credentials set next.
                connection = connection(createURL(urlMode+"/app/api/favoriteService/recent"));
                connection = setCredential(connection);
                Log.d(TAG+"postFavorite", "Verification r\ufffdponse du serveur");

                //Response Code
                responseCode = getResponseCode(connection);
                Log.i(TAG + "postFavorite", "Response Code: " + responseCode);

                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    requestResponse = getRequestResponse(connection);
                    Log.i(TAG + "postFavorite", "Request Response: " + requestResponse);
                }else if(idContact <=0){
                    requestResponse = "Bad id Favorite";
                }

                deconnection(connection);

                return new ServerResponse(responseCode,requestResponse);
            }

            @Override
            protected void onPostExecute(ServerResponse serverResponse) {
                super.onPostExecute(serverResponse);

                String errorMessage = null;
                // errorMessage stays null only for a 200 answer.
                if(serverResponse.getResponseCode() != HttpURLConnection.HTTP_OK){
                    errorMessage = getServerError(serverResponse.getResponseCode(), TAG+ " postFavorite()");
                }else
                    errorMessage = null;

                // Starts as an empty list, so a parse failure hands the listener an empty list
                // rather than null. The body of a failed request is still passed to the parser.
                ArrayList<Favorite_OldAPI> favorites = new ArrayList<Favorite_OldAPI>();
                try {
                    favorites = FavoriteDTO_OldAPI.transfertArrayToFavorites(serverResponse.getRequestResponse());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(listener != null){
                    // Only a null result from the parser stops the callback, and that case is
                    // logged instead.
                    if(favorites != null){
                        ((favoritesServiceListener_OldAPI) listener).recentFavoritesObtained(errorMessage,favorites);
                    }else
                        Log.e("onPostExecute","favorite null");
                }
                else
                    Log.e(TAG+"postFavorite", "listener null");
            }
        };
        return asyncTask;
    }

    public interface favoritesServiceListener_OldAPI extends TaskListener_OldAPI {
        /**
         * errorMessage is null on a 200 answer, and favorites may be empty when parsing failed.
         */
        public abstract void recentFavoritesObtained(final String errorMessage, final ArrayList<Favorite_OldAPI> favorites);
        public abstract void favoriteAdd();
        /**
         * Receives the raw HTTP code of a refused save or update.
         */
        public abstract void error(int codeError);
    }
}
