/*
 * Builds AsyncTasks for the favorites REST endpoints, each authorized with a bearer token. One
 * task fetches recent favorites with GET, one sends a favorite as JSON with POST and one sends it
 * with PUT. Each task does the HTTP exchange in doInBackground and packs the final status code and
 * raw body into a ServerResponse. Then onPostExecute, on the UI thread, calls the matching
 * favoritesServiceListener success callback, or error with the code. Each factory method stores
 * the token in mToken and returns its task unstarted, so the caller must call execute() on it,
 * with a listener of this interface already in place.
 */
package miralin.com.miralin.NewApi.API.Tasks;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import miralin.com.miralin.NewApi.API.Models.Favorite;
import miralin.com.miralin.NewApi.API.Models.Token;
import miralin.com.miralin.NewApi.API.ServerResponse;
import miralin.com.miralin.Tools.Console;

import org.json.JSONObject;

public class FavoriteServiceTask extends TaskAbstract{

    /**
     * Every callback runs on the UI thread from onPostExecute. error gets the final status code,
     * which is -1 when no response code was obtained. favoriteAdd follows a successful POST or
     * PUT. recentFavoritesObtained gets both the raw JSON and the parsed list. onPostExecute casts
     * the listener to this interface, so a listener of another type throws ClassCastException
     * there.
     */
    public interface favoritesServiceListener extends TaskListener {
        void error(int code);
        void favoriteAdd();
        void recentFavoritesObtained(final String jsonData, ArrayList<Favorite>favorites);
    }

    public FavoriteServiceTask(){
    }

    /**
     * The access token is read from the token only when doInBackground runs, so whatever it holds
     * at execution time is what gets sent.
     */
    public AsyncTask<Void, Void, ServerResponse> getRecentFavorites (final Token token){
        mToken=token;
        return new AsyncTask<Void, Void, ServerResponse>() {

            Long result;

            @Override
            protected ServerResponse doInBackground(final Void... params) {
                String result = null;
                // Stays -1 when opening the connection or reading the response code throws an
                // IOException, and onPostExecute then reports error(-1).
                int statusCode = -1;
                try {

                    URL url = new URL("http://dev3.service.example//api/v2/favorites/recent/");
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("GET");
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Authorization", "Bearer "+token.getAccess_token());
                    // getResponseCode sends the GET and blocks until the status line arrives. Its
                    // value picks which stream is read below.
                    statusCode = con.getResponseCode();
                    String inputLine;
                    // read failures keep whatever body was read so far
                    try {
                        // A 200 body comes from getInputStream, while any other code reads
                        // getErrorStream. If the error stream is null, result stays null.
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = con.getInputStream();
                            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                            BufferedReader inputStreamBuffer = new BufferedReader(inputStreamReader, 8192);
                            result = "";
                            // readLine drops line breaks, so a body sent as the two lines ab and
                            // cd arrives as abcd. JSON parsing is not affected by this.
                            while((inputLine = inputStreamBuffer.readLine()) != null)
                                result += inputLine;
                            inputStreamReader.close();


                        } else if (con.getErrorStream() != null) {
                            InputStream errorStream = con.getErrorStream();
                            InputStreamReader errorStreamReader = new InputStreamReader(errorStream);
                            BufferedReader errorStreamBuffer = new BufferedReader(errorStreamReader, 8192);
                            result = "";
                            while((inputLine = errorStreamBuffer.readLine()) != null)
                                result += inputLine;
                            errorStreamReader.close();

                        }
                    } catch (IOException ex) {
                    }
                    try
                    {
                        // A numeric httpStatus field in the body overrides the HTTP code, so a 200
                        // reply whose body holds httpStatus 404 is treated as 404. A null or
                        // non-JSON body, or a missing field, throws here and is ignored, and the
                        // HTTP code stands.
                        JSONObject object = new JSONObject(result);
                        statusCode = object.getInt("httpStatus");
                    }
                    catch (Exception ex){}

                    con.disconnect();
                } catch (IOException e) {
                    Log.e("Appygram Example", "Error sending appygram", e);
                }
                // Reached both after a normal exchange and after the outer catch, so the response
                // may hold the -1 code and a null body.
                return new ServerResponse(statusCode, result);
            }

            @Override
            protected void onPostExecute(ServerResponse result) {
                Log.d("onPostExecute", "result is: " + result.getRequestResponse());
                // Success needs both a non-null body and a final code of 200. Anything else,
                // including the -1 case and an error body with a non-200 httpStatus, goes to
                // error.
                if (result.getRequestResponse() != null && result.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    ArrayList<Favorite> favorites = new ArrayList<Favorite>();
                    try {
                        // If parsing throws, the empty list built above is passed on, so the
                        // listener still gets the raw JSON but no favorites.
                        favorites = Favorite.transfertArrayToFavorites(result.getRequestResponse());
                    }
                    catch (Exception ex){
                    }
                    ((favoritesServiceListener) listener).recentFavoritesObtained(result.getRequestResponse(), favorites);
                } else {
                    ((favoritesServiceListener) listener).error(result.getResponseCode());
                    Console.writeToLogs("onPostExecute", "erreur while getting the expenses" + result.getRequestResponse());
                }
            }

        };
    }

    /**
     * Follows the same flow as getRecentFavorites, but writes the favorite as a JSON request body
     * with POST and reports success through favoriteAdd.
     */
    public AsyncTask<Void, Void, ServerResponse> postFavorite (final Favorite favorite, final Token token){
        mToken=token;
        return new AsyncTask<Void, Void, ServerResponse>() {

            Long result;

            @Override
            protected ServerResponse doInBackground(final Void... params) {
                HttpURLConnection con = null;
                String result = null;
                int statusCode = -1;
                try {

                    URL url = new URL("http://dev3.service.example//api/v2/favorites/android");

                    // Open Association of the url
                    con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Authorization", "Bearer "+token.getAccess_token());

                    // Permissions
                    con.setDoOutput(true);
                    con.setDoInput(true);
                    // Redirects are not followed, so a 3xx reply reaches the error path unless its
                    // body carries an httpStatus of 200.
                    con.setInstanceFollowRedirects(false);
                    con.setUseCaches(false);

                    // Send request
                    DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                    try {
                        // The favorite is serialized and written as UTF-8 bytes. If serializing
                        // throws, the exception is only logged and the request is still sent with
                        // whatever was written, possibly an empty body.
                        wr.write(Favorite.transfertToJson(favorite).toString().getBytes("UTF-8"));
                    }
                    catch (Exception ex){
                        Console.writeToLogs("postExpense", "error while transferring expense"+ ex);
                    }
                    wr.flush();
                    wr.close();
                    // Reading the response code completes the request, so the body must be fully
                    // written and the stream closed before this call.
                    statusCode = con.getResponseCode();
                    String inputLine;
                    // read failures keep whatever body was read so far
                    try {
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = con.getInputStream();
                            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                            BufferedReader inputStreamBuffer = new BufferedReader(inputStreamReader, 8192);
                            result = "";
                            while((inputLine = inputStreamBuffer.readLine()) != null)
                                result += inputLine;
                            inputStreamReader.close();

                        }else if (con.getErrorStream() != null) {
                            InputStream errorStream = con.getErrorStream();
                            InputStreamReader errorStreamReader = new InputStreamReader(errorStream);
                            BufferedReader errorStreamBuffer = new BufferedReader(errorStreamReader, 8192);
                            result = "";
                            while((inputLine = errorStreamBuffer.readLine()) != null)
                                result += inputLine;
                            errorStreamReader.close();
                        }
                    } catch (IOException ex) {
                    }
                    try{
                        JSONObject object  = new JSONObject(result);
                        // As in the GET task, an httpStatus field in a JSON body overrides the
                        // HTTP status, and parse failures leave the HTTP status in place.
                        statusCode = object.getInt("httpStatus");
                    }catch(Exception ex){
                    }
                    con.disconnect();
                } catch (IOException e) {
                    Log.e("Appygram Example", "Error sending appygram", e);
                }
                return new ServerResponse(statusCode, result);
            }

            @Override
            protected void onPostExecute(ServerResponse result) {

                Log.d("onPostExecute", "result is: " + result.getRequestResponse());

                // On success the response content is not parsed. Only the non-null body and the
                // 200 code decide the branch.
                if (result.getRequestResponse() != null && result.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    ((favoritesServiceListener) listener).favoriteAdd();

                } else {
                    ((favoritesServiceListener) listener).error(result.getResponseCode());
                    Console.writeToLogs("onPostExecute", "erreur while adding the favorites" + result.getRequestResponse());
                }
            }

        };
    }


    /**
     * Identical to postFavorite except that it uses PUT on the same endpoint. Success also calls
     * favoriteAdd, so the callback alone does not tell an update from an add.
     */
    public AsyncTask<Void, Void, ServerResponse> updateFavorite (final Favorite favorite, final Token token){
        mToken=token;
        return new AsyncTask<Void, Void, ServerResponse>() {

            Long result;

            @Override
            protected ServerResponse doInBackground(final Void... params) {
                HttpURLConnection con = null;
                String result = null;
                int statusCode = -1;
                try {

                    URL url = new URL("http://dev3.service.example//api/v2/favorites/android");

                    // Open Association of the url
                    con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("PUT");
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Authorization", "Bearer "+token.getAccess_token());

                    // Permissions
                    con.setDoOutput(true);
                    con.setDoInput(true);
                    con.setInstanceFollowRedirects(false);
                    con.setUseCaches(false);

                    // Send request
                    DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                    try {
                        // Same rule as the POST: a serialization failure is logged under the
                        // postExpense tag and the PUT is sent anyway.
                        wr.write(Favorite.transfertToJson(favorite).toString().getBytes("UTF-8"));
                    }
                    catch (Exception ex){
                        Console.writeToLogs("postExpense", "error while transferring expense"+ ex);
                    }
                    wr.flush();
                    wr.close();
                    statusCode = con.getResponseCode();
                    String inputLine;
                    // read failures keep whatever body was read so far
                    try {
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = con.getInputStream();
                            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                            BufferedReader inputStreamBuffer = new BufferedReader(inputStreamReader, 8192);
                            result = "";
                            while((inputLine = inputStreamBuffer.readLine()) != null)
                                result += inputLine;
                            inputStreamReader.close();

                        }else if (con.getErrorStream() != null) {
                            InputStream errorStream = con.getErrorStream();
                            InputStreamReader errorStreamReader = new InputStreamReader(errorStream);
                            BufferedReader errorStreamBuffer = new BufferedReader(errorStreamReader, 8192);
                            result = "";
                            while((inputLine = errorStreamBuffer.readLine()) != null)
                                result += inputLine;
                            errorStreamReader.close();
                        }
                    } catch (IOException ex) {
                    }
                    try{
                        JSONObject object  = new JSONObject(result);
                        // The JSON httpStatus overrides the HTTP status here too, so a PUT
                        // answered 200 can still be reported as an error.
                        statusCode = object.getInt("httpStatus");
                    }catch(Exception ex){
                    }
                    con.disconnect();
                } catch (IOException e) {
                    Log.e("Appygram Example", "Error sending appygram", e);
                }
                return new ServerResponse(statusCode, result);
            }

            @Override
            protected void onPostExecute(ServerResponse result) {

                Log.d("onPostExecute", "result is: " + result.getRequestResponse());

                if (result.getRequestResponse() != null && result.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    ((favoritesServiceListener) listener).favoriteAdd();

                } else {
                    ((favoritesServiceListener) listener).error(result.getResponseCode());
                    // Logs the raw body, which is null when the request never got a readable
                    // response.
                    Console.writeToLogs("onPostExecute", "erreur while updating the favorites" + result.getRequestResponse());
                }
            }

        };
    }
}
