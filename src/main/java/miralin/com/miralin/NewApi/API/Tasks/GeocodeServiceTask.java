/*
 * Resolves a free-text address to a Position through a geocoding endpoint, authorized with a
 * bearer token. getLocationFromAddress normalizes the address with parseString, appends it to the
 * URL path and returns an unstarted AsyncTask. Its doInBackground performs the GET and packs the
 * final status and raw body into a ServerResponse. onPostExecute then parses a Position and calls
 * positionObtained, or calls error without a code. The caller must call execute() on the returned
 * task.
 */
package miralin.com.miralin.NewApi.API.Tasks;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import miralin.com.miralin.NewApi.API.Models.Position;
import miralin.com.miralin.NewApi.API.Models.Token;
import miralin.com.miralin.NewApi.API.ServerResponse;
import miralin.com.miralin.Tools.Console;

import org.json.JSONObject;

public class GeocodeServiceTask extends TaskAbstract{

    /**
     * Callbacks run on the UI thread. error receives no status code, so the -1, non-200 and
     * null-body cases all look the same to the listener.
     */
    public interface GeocodeServiceTaskListener extends TaskListener {
        void error();
        void positionObtained(final String jsonData, Position position);
    }

    /**
     * Lowercases first so that capital accented letters such as É become é and are then mapped.
     * Spaces become %20 and the listed accented vowels lose their accents, so Rue de l'Église
     * becomes rue%20de%20l'eglise. Characters not listed, such as ç, are left as they are, and
     * toLowerCase follows the default locale.
     */
    private String parseString(String input){
        String result = input;
        result = result.toLowerCase();
        result = result.replace(" ", "%20");
        result = result.replace("é", "e");
        result = result.replace("ê", "e");
        result = result.replace("è", "e");
        result = result.replace("à", "a");
        result = result.replace("â", "a");
        result = result.replace("ï", "i");
        result = result.replace("î", "i");
        result = result.replace("ô", "o");
        return result;
    }

    public GeocodeServiceTask(){
    }


    /**
     * parseString runs inside doInBackground, so a null address throws a NullPointerException
     * there, which the IOException catch does not handle.
     */
    public AsyncTask<Void, Void, ServerResponse> getLocationFromAddress (final Token token,final String address){
        mToken=token;
        return new AsyncTask<Void, Void, ServerResponse>() {

            Long result;

            @Override
            protected ServerResponse doInBackground(final Void... params) {
                String result = null;
                int statusCode = -1;
                try {


                    // The normalized address becomes the last path segment, so any character
                    // parseString leaves unchanged goes into the URL as written.
                    URL url = new URL("http://dev3.service.example//api/v2/maps/geocode//"+ parseString(address));
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("GET");
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Authorization", "Bearer "+token.getAccess_token());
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
                    try{
                        JSONObject object  = new JSONObject(result);
                        // A numeric httpStatus in a JSON body replaces the HTTP code, while a null
                        // or non-JSON body leaves the HTTP code in place.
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

                // Success needs a non-null body and a final code of 200. If parsing fails, the
                // default Position built here is passed on with the raw JSON.
                if (result.getRequestResponse() != null && result.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    Position position = new Position();
                    try {
                       position = Position.transfertToPosition(result.getRequestResponse());
                    }
                    catch (Exception ex){
                    }
                    ((GeocodeServiceTaskListener) listener).positionObtained(result.getRequestResponse(), position);
                } else {
                    Console.writeToLogs("onPostExecute","erreur while getting the address" + result.getRequestResponse());
                    ((GeocodeServiceTaskListener) listener).error();
                }
            }

        };
    }

}
