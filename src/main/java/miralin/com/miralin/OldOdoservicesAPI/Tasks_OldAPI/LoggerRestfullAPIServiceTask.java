/*
 * Uploads recorded trips to the server's restfull service as NMEA XML through a chain of
 * AsyncTasks. authenticate sends the username and password in the URL path and, on HTTP 200, keeps
 * the Set-Cookie value in the cookies field. Its onPostExecute then starts PushPositionData, which
 * posts the trip at data[index] with that cookie and, on completion, advances index and starts
 * itself again until the last trip; after that it starts EndPositionData, which posts a closing
 * message and reports to the listener. The tasks share cookies, index and serviceEndUrl through
 * the instance, so authenticate must succeed first, and nothing is sent unless
 * MainActivity.usingOldAPI is set, because the XML is only built in that case.
 */
package miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import miralin.com.miralin.MainActivity;
import miralin.com.miralin.MainActivity_OldAPI;
import miralin.com.miralin.NewApi.API.Models.Nmea;
import miralin.com.miralin.NewApi.API.ServerResponse;
import miralin.com.miralin.NewApi.API.Tasks.TaskAbstract;
import miralin.com.miralin.NewApi.API.Tasks.TaskListener;
import miralin.com.miralin.Tools.Console;
import miralin.com.miralin.Tools.NMEAGenerator;

public class LoggerRestfullAPIServiceTask extends TaskAbstract {

    /************ URL REFERENCES ****************/
    private final String TAG = "LoggerRestfullAPIServiceTask";
    /**
     * Local code returned when no session cookie is held; it is not 200, so PushPositionData's
     * failure branch still moves through the remaining trips, and each of them, as well as the
     * closing step, also ends with 100.
     */
    private static final int OLD_API_TASK_ERROR_CODE_COOKIES_NULL = 100;
    private static final String COOKIES_KEY = "Set-Cookie";
    /**
     * Path appended after "/miralin-restfull" with no separator, so it carries its own leading
     * slash; EndPositionData overwrites it with "/endPositionData" and it is not restored.
     */
    private  String serviceEndUrl;
    /**
     * Session cookie from the last successful authenticate; null until then, and a failed
     * authenticate leaves the previous value in place.
     */
    private String cookies = null;
    /**
     * Index into data of the trip being pushed; it starts at 0, only grows and is never reset, not
     * even by setDatas.
     */
    int index = 0;

    /**
     * One inner list per trip; each push sends one inner list, and an empty one produces no
     * request.
     */
    private ArrayList<ArrayList<Nmea>> data;
    private String format;
    private String mode;

    /************ TASK LISTENER ****************/
    public interface restfullTaskListener extends TaskListener {
        /**
         * Called after every authenticate attempt, with a null error on 200 and the getServerError
         * text otherwise; the push chain is started independently of this callback.
         */
        void authenticateObtained(String error, String requestResponse, int code);
        /**
         * Called when the chain reaches its closing step, with that step's error (null on 200) and
         * the response of the last trip if that push succeeded, else null.
         */
        void pushPositionDataSended(String error, String requestResponse);
    }

    /************ CONSTRUCTOR ****************/
    public LoggerRestfullAPIServiceTask(String urlMode, String username, String passwd, String serviceEndUrl, ArrayList<ArrayList<Nmea>> data, String format) {
        // urlMode, username and password are fields of the TaskAbstract base; no request is made
        // until authenticate is executed.
        this.urlMode = urlMode;
        this.serviceEndUrl = serviceEndUrl;
        this.data = data;
        this.format = format;
        this.password = passwd;
        this.username = username;
    }


    public AsyncTask<Void, Void, ServerResponse> authenticate(final MainActivity activity) {
        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {

                // Credentials travel in the URL path, and Uri.encode escapes them so that, for
                // example, a password "a/b" becomes "a%2Fb" and cannot split the path. No
                // credentials header is set on this request.
                HttpURLConnection connection = TaskAbstract_OldAPI.connection(TaskAbstract_OldAPI.createURL(urlMode + "/miralin-restfull/authenticate/" + Uri.encode(username) + "/" + Uri.encode(password)));


                Log.d(TAG + " -> authenticate()", "Verification r\ufffdponse du serveur");
                int responseCode = TaskAbstract_OldAPI.getResponseCode(connection); //serveur
                Log.i(TAG + " -> authenticate()", "Response Code: " + responseCode);

                String requestResponse = null;
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // The cookie is captured only on 200, before the body is read and the
                    // connection closed; both push tasks later send it as the Cookie header.
                    cookies = connection.getHeaderField(COOKIES_KEY);
                    Log.i(TAG + " -> authenticate()", COOKIES_KEY + " received");
                    // récupération de la réponse du serveur
                    requestResponse = TaskAbstract_OldAPI.getRequestResponse(connection);
                    Log.i(TAG + " -> authenticate()", "Request Response: " + requestResponse);
                }

                // fermeture de la connection
                TaskAbstract_OldAPI.deconnection(connection);

                Console.writeToLogs("Authenticate", "code for Authenticate: " +responseCode);
                if (connection != null && connection.getErrorStream() != null) {
                    Console.writeToLogs("Authenticate", "reponse for Authenticate: " +connection.getErrorStream().toString());
                }

                return new ServerResponse(responseCode, requestResponse);
            }

            @Override
            protected void onPostExecute(ServerResponse result) {
                super.onPostExecute(result);
                String errorMessage = null;
                // On success the first push is started before the listener is told, and it runs
                // from index as it currently stands.
                if (result.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    Console.writeToLogs("Authenticate", "Authenticate success");
                    PushPositionData(activity).execute();
                } else {
                    Console.writeToLogs("Authenticate", "Authenticate fail: " +String.valueOf(result.getResponseCode()));
                    errorMessage = TaskAbstract_OldAPI.getServerError(result.getResponseCode(), TAG + " authenticate()");
                }

                if(listener != null)
                    ((restfullTaskListener)listener).authenticateObtained(errorMessage, result.getRequestResponse(), result.getResponseCode());
            }
        };
    }

    /**
     * Posts data[index] and chooses the next step in onPostExecute. Example with three trips:
     * indices 0, 1 and 2 are pushed in turn whatever each result; after index 2, since size minus
     * one is not greater than 2, EndPositionData starts.
     */
    public AsyncTask<Void, Void, ServerResponse> PushPositionData(final MainActivity activity) {
        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {

                HttpURLConnection connection = TaskAbstract_OldAPI.connection(TaskAbstract_OldAPI.createURL(urlMode + "/miralin-restfull" + serviceEndUrl));
                // Each push carries both the stored credentials and, below, the session cookie.
                connection = TaskAbstract_OldAPI.setCredential(connection);

                String requestResponse = null;
                int responseCode = -1;
                if (cookies != null) {
                    Log.d(TAG + " -> sendPushPosition()", "Ajout des cookies");
                    Log.i(TAG + " -> sendPushPosition()", COOKIES_KEY + " present");
                    connection.setRequestProperty("Cookie", cookies);

                    Log.i(TAG + " -> sendPushPosition()", "ODO device " + format);

                    String xml = null;
                    try {
                        // The activity is cast to MainActivity_OldAPI, and its selected GPS
                        // supplies the vehicle id and unit id embedded in the XML; any exception
                        // here, a failed cast included, leaves xml null.
                        if(MainActivity.usingOldAPI){
                            MainActivity_OldAPI activityOldAPI = (MainActivity_OldAPI)activity;
                            // An empty trip is skipped at this point, so no request goes out and
                            // the code stays -1.
                            if (data.get(index).size() > 0)
                                xml = NMEAGenerator.TripToNmea(data.get(index), activityOldAPI.getSelectedGps().getIdVehicule().intValue(), activityOldAPI.getSelectedGps().getUnitId(), true);
                        }
                    } catch (Exception exc) {
                        Console.writeToLogs(TAG + " -> sendPushPosition()", "Exception: " + exc.toString());
                    }

                    Log.i(TAG + "->sendPushPosition()", "xml:\n" + xml);

                    // With no XML the code stays -1, which onPostExecute treats as a failed push
                    // and moves past.
                    if (xml != null) {
                        connection = TaskAbstract_OldAPI.setRequestPostXML(connection, xml, true);

                        Console.writeToLogs(TAG + " -> sendPushPosition()", "Verification r\ufffdponse du serveur");
                        responseCode = TaskAbstract_OldAPI.getResponseCode(connection); //serveur
                        Console.writeToLogs(TAG + " -> sendPushPosition()", "Response Code: " + responseCode);

                        // récupération de la réponse du serveur
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            requestResponse = TaskAbstract_OldAPI.getRequestResponse(connection);
                            Console.writeToLogs(TAG + " -> sendPushPosition()", "Request Response: " + requestResponse);
                        } else {
                            // The body is read for refused pushes as well as accepted ones, so
                            // both end up in the logs and in the result.
                            requestResponse = TaskAbstract_OldAPI.getRequestResponse(connection);
                            Console.writeToLogs(TAG + " -> sendPushPosition()", "Request Response: " + requestResponse);
                        }
                    } else {
                        Console.writeToLogs(TAG + " -> sendPushPosition()", "XML = null");
                    }
                } else {
                    return new ServerResponse(OLD_API_TASK_ERROR_CODE_COOKIES_NULL, null);
                }
                TaskAbstract_OldAPI.deconnection(connection);

                return new ServerResponse(responseCode, requestResponse);
            }

            @Override
            protected void onPostExecute(ServerResponse result) {

                if (result.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String response = result.getRequestResponse();
                    Console.writeToLogs("PushPositionData", "Push Data success");

                    // On success the chain continues only while a listener is set; with none it
                    // stops here and EndPositionData never runs.
                    if (listener == null)
                        Console.writeToLogs("PushPositionData", "listener is null");
                    else if(data.size()-1 > index){
                        ++index;
                        PushPositionData(activity).execute();
                    }
                    else
                        EndPositionData(activity, response).execute();

                } else {
                    // A failed push never retries the same trip: both inner branches advance index
                    // and differ only in their log messages.
                    Console.writeToLogs("PushPositionData", "error= " + TaskAbstract_OldAPI.getServerError(result.getResponseCode(), TAG + " sendEndPosition()"));
                    if(data.size()-1 > index){
                        if(data.get(index).size() <= 0) {
                            // Echec mais pas sur la dernière valeur
                            ++index;
                            PushPositionData(activity).execute();
                            Console.writeToLogs("PushPositionData", "Push Data failed: " + String.valueOf(result.getResponseCode()) + ", no datas, retry with next index");
                        } else {
                            // Trip refused but not the last one: the next ones are still sent
                            ++index;
                            PushPositionData(activity).execute();
                            Console.writeToLogs("PushPositionData", "Push Data failed: " + String.valueOf(result.getResponseCode()) + ", trip refused, next index");
                        }
                    } else {
                        // A failure at the last index still runs the closing step, with no
                        // previous response.
                        EndPositionData(activity, null).execute();
                        Console.writeToLogs("PushPositionData", "Push Data failed: " + String.valueOf(result.getResponseCode()) + ", last index was empty, EndPushPosition begin");
                    }
                }
            }
        };
    }

    /**
     * Posts the closing message that ends the upload; previousResponse is not sent to the server
     * and is passed to the listener untouched.
     */
    public AsyncTask<Void, Void, ServerResponse> EndPositionData(final MainActivity activity, final String previousResponse) {
        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {

                // Overwriting the shared field also points any later PushPositionData on this
                // instance at this path.
                serviceEndUrl = "/endPositionData";

                HttpURLConnection connection = TaskAbstract_OldAPI.connection(TaskAbstract_OldAPI.createURL(urlMode + "/miralin-restfull" + serviceEndUrl));
                connection = TaskAbstract_OldAPI.setCredential(connection);

                String requestResponse = null;
                int responseCode = -1;
                if (cookies != null) {
                    Log.d(TAG + " -> sendPushPosition()", "Ajout des cookies");
                    Log.i(TAG + " -> sendPushPosition()", COOKIES_KEY + " present");
                    connection.setRequestProperty("Cookie", cookies);

                    Log.i(TAG + " -> sendPushPosition()", "ODO device " + format);

                    String xml = null;
                    try {
                        if(MainActivity.usingOldAPI) {
                            MainActivity_OldAPI activityOldAPI = (MainActivity_OldAPI)activity;
                            // The closing XML is built from no trip data and the false flag, with
                            // the same vehicle and unit ids as the pushes.
                            xml = NMEAGenerator.TripToNmea(null, activityOldAPI.getSelectedGps().getIdVehicule().intValue(), activityOldAPI.getSelectedGps().getUnitId(), false);
                        }
                    } catch (Exception exc) {
                        Log.e(TAG + " -> sendPushPosition()", "Exception: " + exc.toString());
                    }
                    Log.i(TAG + "->sendPushPosition()", "xml:\n" + "null");
                    // A null or empty XML sends nothing and leaves code -1, which the listener
                    // then receives as a getServerError message.
                    if (xml != null && !xml.isEmpty()) {
                        connection = TaskAbstract_OldAPI.setRequestPostXML(connection, xml, true);

                        Log.d(TAG + " -> sendPushPosition()", "Verification r\ufffdponse du serveur");
                        responseCode = TaskAbstract_OldAPI.getResponseCode(connection); //serveur
                        Log.i(TAG + " -> sendPushPosition()", "Response Code: " + responseCode);

                        // récupération de la réponse du serveur
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            requestResponse = TaskAbstract_OldAPI.getRequestResponse(connection);
                            Log.i(TAG + " -> sendPushPosition()", "Request Response: " + requestResponse);
                        }
                    }
                } else {
                    return new ServerResponse(OLD_API_TASK_ERROR_CODE_COOKIES_NULL, null);
                }

                TaskAbstract_OldAPI.deconnection(connection);
                return new ServerResponse(responseCode, requestResponse);
            }

            @Override
            protected void onPostExecute(ServerResponse result) {
                String errorMessage = null;
                // Any code other than 200, including 100 for a missing cookie and -1 when nothing
                // was sent, is reported as an error.
                if(result.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Console.writeToLogs("EndPositionData", "Push Data failed: " + String.valueOf(result.getResponseCode()));
                    errorMessage = TaskAbstract_OldAPI.getServerError(result.getResponseCode(), TAG + " sendEndPosition()");
                } else {
                    Console.writeToLogs("EndPositionData", "END Push Data success");
                }

                // Unlike the push step, this callback is skipped silently when no listener is set.
                if(listener != null) {
                    ((restfullTaskListener)listener).pushPositionDataSended(errorMessage, previousResponse);
                }
            }
        };
    }

    /**
     * Replaces the trip lists but leaves index as it is, so a new list is walked from the current
     * index.
     */
    public void setDatas(ArrayList<ArrayList<Nmea>> data){
        this.data = data;
    }
}
