/*
 * Builds Android AsyncTasks that call a server's trip service over HTTP: one fetches a vehicle's
 * trips over a date range, one posts a full trip, and one posts an active-trip record made of a
 * vehicle id and a comment. Each task sends the request in doInBackground and packs the status
 * code and the body into a ServerResponse. The body is read only on HTTP 200. In onPostExecute the
 * task turns that into a result or an error message and hands both to the inherited listener, cast
 * to TripServiceTaskListener_OldAPI. Contacts and vehicles given to the constructor are shared
 * with getTrips for parsing. Every method returns its task unstarted, so the caller must execute
 * it.
 */
package miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import miralin.com.miralin.NewApi.API.APIMiralinURL;
import miralin.com.miralin.NewApi.API.ServerResponse;
import miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI.TripDTO_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Contact_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.TripFilter_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Trip_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.User_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Vehicle_OldAPI;

/**
 * Trips API Tasks list
 */

public class TripsServiceTask_OldAPI extends TaskAbstract_OldAPI implements APIMiralinURL {
    private final String TAG = "TripsServiceTask_OldAPI";


    /**
     * Kept by reference and passed, with vehicles, to the DTO adaptor so that parsed trips can be
     * linked to these objects.
     */
    private ArrayList<Contact_OldAPI> contacts;
    private ArrayList<Vehicle_OldAPI> vehicles;
    private User_OldAPI user;
    /**
     * When null, getTrips appends no filter parameters to the query.
     */
    private TripFilter_OldAPI tripFilter;

    public TripsServiceTask_OldAPI(String urlMode
            , String login
            , String password
            , User_OldAPI user
            , ArrayList<Contact_OldAPI> contacts
            , ArrayList<Vehicle_OldAPI> vehicles
            , TripFilter_OldAPI tripFilter) {
        super(urlMode, login, password);
        this.contacts = contacts;
        this.vehicles = vehicles;
        this.user = user;
        this.tripFilter = tripFilter;
    }

    /**
     * vehiculeId and both dates go straight into the query string; both dates must be non-null
     * because they are formatted without a check.
     */
    public AsyncTask<Void, Void, ServerResponse> getTrips(
            final int vehiculeId
            , final Date startDate
            , final Date endDate) {

        return new AsyncTask<Void, Void, ServerResponse>() {


            // Gives fourteen digits, year down to second on a 24-hour clock, in the device's
            // default time zone.
            private SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            private String METHOD_TAG = ".getTrips()";

            @Override
            protected ServerResponse doInBackground(Void... params) {
                String filterParam = "";
                // A contact id above zero filters on that contact; zero or a negative id sends the
                // literal contactId=null. For example, id 7 with includeNullContact true appends
                // &contactId=7&includeNullContact=true.
                if (tripFilter != null) {
                    // Les parametres du filtre sont ajoutes a la fin de l'URL
                    if (tripFilter.getContactId() > 0)
                        filterParam += "&contactId=" + tripFilter.getContactId();
                    else
                        filterParam += "&contactId=null";
                    filterParam += "&includeNullContact=" + tripFilter.isIncludeNullContact();
                }
                // vehicleId already follows the '?', so each filter part must start with '&' to
                // join the query correctly.
                HttpURLConnection connection = setCredential(connection(createURL(
                        urlMode + "/app/api/tripService/trips?vehicleId=" + vehiculeId
                                + "&startDate=" + format.format(startDate)
                                + "&endDate=" + format.format(endDate)
                                + filterParam // si aucun filtre precise, alors chaine vaut ""
                                ))
                );
                Log.d(TAG + METHOD_TAG, "Verification r\ufffdponse du serveur");
                int responseCode = getResponseCode(connection);
                Log.i(TAG + METHOD_TAG, "Response Code: " + responseCode);
                String requestResponse = null;
                // Any code other than 200 leaves requestResponse null, so onPostExecute sees only
                // the code.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    requestResponse = getRequestResponse(connection);
                    Log.i(TAG + METHOD_TAG, "Request Response: " + requestResponse);
                }

                // Runs on both paths, before the response is returned.
                deconnection(connection);

                return new ServerResponse(responseCode, requestResponse);
            }

            @Override
            protected void onPostExecute(ServerResponse response) {
                super.onPostExecute(response);

                // Both stay null unless set below, so a 200 with a null body reaches the listener
                // as (null, null).
                ArrayList<Trip_OldAPI> trips = null;
                String errorMessage = null;
                if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try {
                        String stringJsonTripDTOList = response.getRequestResponse();
                        if (stringJsonTripDTOList != null) {
                            Log.d(TAG + METHOD_TAG, "transformation JSON en Objet Trip");
                            // Parses the JSON list and resolves it against the constructor's
                            // contacts and vehicles. An exception thrown during parsing leaves
                            // trips null and becomes the error message.
                            trips = TripDTO_OldAPI.arrayListTripsDTOAdaptor(stringJsonTripDTOList, contacts, vehicles);
                            Log.i(TAG + METHOD_TAG, "trips " + trips);
                            if (trips != null) {
                                Log.i(TAG + METHOD_TAG, "trips contians " + trips.size());
                            }
                        }
                    } catch (Exception err) {
                        errorMessage = "TripDTO.arrayListTripsDTOAdaptor -> Erreur JSON du serveur" + err;
                        Log.e(TAG + METHOD_TAG, errorMessage);
                    }
                } else {
                    // Any non-200 code is turned into a message by the inherited getServerError.
                    errorMessage = getServerError(response.getResponseCode(), TAG + METHOD_TAG);
                }

                ((TripServiceTaskListener_OldAPI) listener).tripsObtained(errorMessage, trips);
            }
        };
    }


    /**
     * Serializes trip with Trip_OldAPI.toJson and posts it. On a 200, the same trip object passed
     * in is returned to the listener, because the response body is never parsed.
     */
    public AsyncTask<Void, Void, ServerResponse> postTrip(final Trip_OldAPI trip) {
        return new AsyncTask<Void, Void, ServerResponse>() {

            private String METHOD_TAG = ".postTrip()";

            @Override
            protected ServerResponse doInBackground(Void... params) {

                HttpURLConnection connection = setCredential(connection(createURL(
                        urlMode + "/app/api/tripService/trip"))
                );


                String jsonTrip = Trip_OldAPI.toJson(trip);
                Log.i(TAG + METHOD_TAG, "jsonTrip: " + jsonTrip);

                //Envoie en post le JSON du trip
                setRequestPost(connection, jsonTrip, true);

                Log.d(TAG + METHOD_TAG, "Verification r\ufffdponse du serveur");
                int responseCode = getResponseCode(connection);
                Log.i(TAG + METHOD_TAG, "Response Code: " + responseCode);
                String requestResponse = null;
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    requestResponse = getRequestResponse(connection);
                    Log.i(TAG + METHOD_TAG, "Request Response: " + requestResponse);
                }

                deconnection(connection);

                return new ServerResponse(responseCode, requestResponse);
            }

            @Override
            protected void onPostExecute(ServerResponse response) {
                super.onPostExecute(response);

                Trip_OldAPI tripPosted = null;
                String errorMessage = null;
                if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // Success is judged by the status code alone.
                    tripPosted = trip;
                } else {
                    errorMessage = getServerError(response.getResponseCode(), TAG + METHOD_TAG);
                }
                ((TripServiceTaskListener_OldAPI) listener).tripPosted(errorMessage, tripPosted);
            }
        };
    }



    /**
     * Posts only a vehicle id and a comment, so no Trip object is needed here.
     */
    public AsyncTask<Void, Void, ServerResponse> postActiveTrip(final int vehiculeId, final String comments) {
        return new AsyncTask<Void, Void, ServerResponse>() {

            private SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            private String METHOD_TAG = ".postActiveTrip()";

            @Override
            protected ServerResponse doInBackground(Void... params) {
                HttpURLConnection connection = setCredential(connection(createURL(
                        urlMode + "/app/api/tripService/activeTrip"))
                );

                // JSONObject.quote adds the surrounding quotes and escapes quotes and control
                // characters. String.valueOf turns a null comment into the text null, sent as a
                // quoted string rather than JSON null. Vehicle 3 with comment ok gives
                // {"idVehicle": 3, "comment": "ok"}.
                String jsonTrip = "{\"idVehicle\": " + vehiculeId + ", \"comment\": "
                        + JSONObject.quote(String.valueOf(comments)) + "}";
                Log.i(TAG + METHOD_TAG, "jsonTrip: " + jsonTrip);

                //Envoie en post le JSON du trip pour update
                setRequestPost(connection, jsonTrip, true);

                Log.d(TAG + METHOD_TAG, "Verification r\ufffdponse du serveur");
                int responseCode = getResponseCode(connection);
                Log.i(TAG + METHOD_TAG, "Response Code: " + responseCode);
                String requestResponse = null;
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    requestResponse = getRequestResponse(connection);
                    Log.i(TAG + METHOD_TAG, "Request Response: " + requestResponse);
                }

                deconnection(connection);

                return new ServerResponse(responseCode, requestResponse);
            }

            @Override
            protected void onPostExecute(ServerResponse response) {
                super.onPostExecute(response);

                // The outcome rests on the status code; unlike getTrips, the listener is called
                // only when one is set.
                String errorMessage = null;
                if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try {
                        String stringJsonTripDTOList = response.getRequestResponse();
                    } catch (Exception err) {
                        errorMessage = "TripDTO.arrayListTripsDTOAdaptor -> Erreur JSON du serveur" + err;
                        Log.e(TAG + METHOD_TAG, errorMessage);
                    }
                } else {
                    errorMessage = getServerError(response.getResponseCode(), TAG + METHOD_TAG);
                }
                // No trip comes back from this post, only its outcome
                if (hasListener())
                    ((TripServiceTaskListener_OldAPI) listener).tripPosted(errorMessage, null);
            }
        };
    }


    // Interface de retour de valeur dans l'activité
    public interface TripServiceTaskListener_OldAPI extends TaskListener_OldAPI {
        /**
         * Called from onPostExecute on the UI thread. error is null on success, and trips can be
         * null when the body was missing or could not be parsed.
         */
        void tripsObtained(String error, ArrayList<Trip_OldAPI> trips);

        /**
         * trip is the posted object on success and null on failure; from postActiveTrip it is
         * always null.
         */
        void tripPosted(String error, Trip_OldAPI trip);
    }
}
