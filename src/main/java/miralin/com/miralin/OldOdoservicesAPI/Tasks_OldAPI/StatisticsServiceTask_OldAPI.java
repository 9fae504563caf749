/*
 * Fetches overall trip statistics for a vehicle and user. It posts a JSON body built from the two
 * ids to the statistics endpoint with the stored credentials, then parses the reply into a
 * Statistics_Trips object for the listener. doInBackground does the network work and returns
 * status and body in a ServerResponse, and onPostExecute parses it on the UI thread. Parsing is
 * tried whatever the status code, so the listener may receive null. The caller must execute the
 * returned AsyncTask and set the listener beforehand.
 */
package miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

import miralin.com.miralin.NewApi.API.APIMiralinURL;
import miralin.com.miralin.NewApi.API.Models.Statistics_Trips;
import miralin.com.miralin.NewApi.API.ServerResponse;
import miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI.StatisticsDTO_OldAPI;
import miralin.com.miralin.Tools.Console;

public class StatisticsServiceTask_OldAPI extends TaskAbstract_OldAPI implements APIMiralinURL {
    private final String TAG = "StatisticsServiceTask_OldAPI";

    public interface StatisticTaskListener_OldAPI extends TaskListener_OldAPI {
        void StatisticsReceive(Statistics_Trips statisticsTrips);
    }

    // constructor
    public StatisticsServiceTask_OldAPI(String urlMode, String login, String password) {
        this.urlMode = urlMode;
        // Static credentials, shared by every instance of this class, are overwritten on each
        // construction.
        StatisticsServiceTask_OldAPI.username = login;
        StatisticsServiceTask_OldAPI.password = password;

    }

    public AsyncTask<Void, Void, ServerResponse> getOverallStats(final int idVehicle, final int idUserContact){
        return new AsyncTask<Void,Void,ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {
                int code;
                String jsonResponse = null;

                // --- COMMUNICATION WITH THE SERVER TO GET THE OVERALL STATISTICS FOR THE VEHICLE AND USER ---
                String stringURL = urlMode + "/app/api/statistics";
                URL url = createURL(stringURL);
                // grab new a new connection
                HttpURLConnection connectionURL = connection(url);
                // set credential
                connectionURL = setCredential(connectionURL);


                // data to pass to the server
                try {
                    // If building or sending the JSON throws, the exception is only logged and the
                    // code still goes on to read a response code.
                    JSONObject JSONParameters = StatisticsDTO_OldAPI.transfertToJson(idVehicle, idUserContact);
                    String jsonString = JSONParameters.toString();
                    int length = jsonString.length();
                    // Caps the logged text at 500 characters: a 1200-character body logs its first
                    // 500 characters, and a 300-character body logs all of it.
                    if(length > 500)length = 500;
                    Log.i(TAG + "postExpense", "jsonTrip: " + jsonString.substring(0, length));
                    setRequestPost(connectionURL, jsonString, true);
                } catch (Exception e) {
                    Log.e(TAG + "postExpense","EXception on JSON EXPENSE_DTO " + e.toString());
                }

                Log.d(TAG + "postExpense",  "Verification r\ufffdponse du serveur");
                // Read after the POST body is written, because the body must be sent before the
                // server replies.
                code = getResponseCode(connectionURL);
                Log.i (TAG + "postExpense", "Response Code: " + code);

                if(code == HttpURLConnection.HTTP_OK){
                    // value that gets returned, it containt the real JSON
                    jsonResponse = getRequestResponse(connectionURL);

                } else{ // code != 200
                    // an error occurred try to read the error stream
                    try {
                        // If the error stream is missing or reading it throws, the exception is
                        // swallowed and jsonResponse stays null.
                        jsonResponse = connectionURL.getErrorStream().toString();
                    }catch (Exception e){}

                }
                deconnection(connectionURL);
                Console.writeToLogs("getOverallStats", "Code for the stats is: " + code);
                // Return the response from the server
                return new ServerResponse(code, jsonResponse);
            }

            @Override
            protected void onPostExecute(ServerResponse serverResponse) {
                super.onPostExecute(serverResponse);

                int code = serverResponse.getResponseCode();

                // A non-200 code goes to getServerError, but parsing below still runs on the same
                // response body.
                if(code != HttpURLConnection.HTTP_OK){
                    getServerError(code, TAG + " postExpense()");
                }

                // transformer les JSON statistics en objet
                Statistics_Trips statsObject = null;
                try {
                    // A parse exception is printed and leaves statsObject null, and that null is
                    // what the listener receives.
                    statsObject = Statistics_Trips.getStatisticsTripsFromData(serverResponse.getRequestResponse());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // send data to the listener
                if(listener != null){
                    ((StatisticTaskListener_OldAPI)listener).StatisticsReceive(statsObject);
                }else{
                    Log.e(TAG + "postExpense","listener null");
                }
            }
        };
    }
}
