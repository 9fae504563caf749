/*
 * Fetches the vehicle item resource using the access token held in the shared base-class field,
 * and announces success to the app by broadcast instead of through a listener. The constructor
 * keeps the Context used to address and send that broadcast. getVehiclesItem returns an AsyncTask
 * that has not been started. Its doInBackground performs the GET, reads the success or error body
 * and lets an httpStatus in the body replace the HTTP code, and onPostExecute acts only on a 200
 * with a body. mToken must be set first, for example by one of the TripsServiceTasks methods,
 * which assign it.
 */
package miralin.com.miralin.NewApi.API.Tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import miralin.com.miralin.NewApi.API.Models.Token;
import miralin.com.miralin.NewApi.API.Models.Vehicle;
import miralin.com.miralin.NewApi.API.ServerResponse;

import org.json.JSONObject;

public class VehicleServiceTasks extends TaskAbstract {

    /**
     * Holds the intent built for the most recent successful result.
     */
    private Intent intent;
    /**
     * Used for the package name and to send the broadcast, so it must still be usable when the
     * task finishes.
     */
    private Context context;

    public VehicleServiceTasks(Context mContext){
        this.context = mContext;
    }

    public AsyncTask<Void, Void, ServerResponse> getVehiclesItem() {
        return new AsyncTask<Void, Void, ServerResponse>() {
            Long result;

            @Override
            protected ServerResponse doInBackground(Void... params) {
                HttpURLConnection conn = null;
                int responseCode = -1;
                String responseData = null;
                try {
                    conn = (HttpURLConnection) new URL("http://dev3.tracking-api.example//api/v2/vehicles/item").openConnection();
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Content-Type", "application/json");
                    // Reads the static token inherited from the base class, not a parameter, so it
                    // must have been assigned before execute.
                    conn.setRequestProperty("Authorization", "Bearer " + mToken.getAccess_token());
                    try {
                        // A failure here is swallowed: the code stays -1 and the error stream is
                        // tried instead.
                        responseCode = conn.getResponseCode();

                    } catch (Exception e) {
                    }
                    try {
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            InputStreamReader iStreamReader = new InputStreamReader(conn.getInputStream());
                            BufferedReader bufferReader = new BufferedReader(iStreamReader, 8192);
                            responseData = "";
                            String line = "";
                            while ((line = bufferReader.readLine()) != null) {
                                responseData += line;
                            }
                            iStreamReader.close();
                        } else if (conn.getErrorStream() != null) {
                            InputStreamReader iStreamReader = new InputStreamReader(conn.getErrorStream());
                            BufferedReader bufferReader = new BufferedReader(iStreamReader, 8192);
                            responseData = "";
                            String line = "";
                            while ((line = bufferReader.readLine()) != null) {
                                responseData += line;
                            }
                            iStreamReader.close();
                        }
                    } catch (IOException e) {
                    }
                    // the status reported in the body takes precedence over the HTTP code
                    try {
                        JSONObject jsonInfo = new JSONObject(responseData);
                        responseCode = jsonInfo.getInt("httpStatus");

                    } catch (Exception e) {
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    Log.e("Appygram Example", "Error sending appygram", e);
                }
                return new ServerResponse(responseCode, responseData);
            }

            @Override
            protected void onPostExecute(ServerResponse serverResponse) {
                Log.d("onPostExecute", "result is: " + serverResponse.getRequestResponse());
                // Any other outcome, including -1, produces no broadcast and no callback.
                if (serverResponse.getRequestResponse() != null && serverResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    Vehicle.getVehiclesArrayFromData(serverResponse);
                    Log.d("OnPostExecute", "vehicles");
                    // Replaces the shared token with what Token.getTokenFromData builds from this
                    // same response body, so tasks that read mToken later use that value.
                    mToken = Token.getTokenFromData(serverResponse.getRequestResponse());
                    ///ENVIAR EL MENSAJE DE QUE YA SE OBTUVIERON LOS VEHICLES PERO ENVIAR LA LISTA
                    intent = new Intent("VEHICLES_GET_SUCCESS");
                    // setPackage limits delivery to receivers in this app's own package; the raw
                    // body travels in the "result" extra for them to parse.
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("result", serverResponse.getRequestResponse());
                    context.sendBroadcast(intent);
                }
            }
        };
    }

}
