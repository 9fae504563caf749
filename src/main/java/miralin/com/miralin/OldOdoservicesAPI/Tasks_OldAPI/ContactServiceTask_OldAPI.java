/*
 * Fetches trip statistics from the server and hands them to a listener. getStatistics builds an
 * AsyncTask that the caller must execute. Its background thread sends an authenticated GET and
 * packs the status code and body into a ServerResponse. onPostExecute then runs on the UI thread,
 * parses the body into Statistics_Trips and passes the result to the listener. The URL base and
 * the credentials are set on the inherited fields by the constructor and are only read when the
 * task runs.
 */
package miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI;

import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

import miralin.com.miralin.NewApi.API.APIMiralinURL;
import miralin.com.miralin.NewApi.API.Models.Statistics_Trips;
import miralin.com.miralin.NewApi.API.ServerResponse;

public class ContactServiceTask_OldAPI extends TaskAbstract_OldAPI implements APIMiralinURL {


    /**
     * Adds a statistics callback to the base listener; the listener set on this task must
     * implement it.
     */
    public interface ContactTaskListener_OldAPI extends TaskListener_OldAPI {
        void StatisticsReceive(Statistics_Trips statistics_trips);
    }



    /* ====================================================================================================================
        Attributs
       ====================================================================================================================*/

    private final String TAG = "DeviceServiceTask_OldAPI";

    /* ====================================================================================================================
        CONSTRUCTOR
       ====================================================================================================================*/

    public ContactServiceTask_OldAPI(String url_mode, String uuid, String pte) {
        // These are inherited fields, read later inside doInBackground, so they must be set before
        // the task executes.
        this.urlMode = url_mode;
        this.username = uuid;
        this.password = pte;
    }
    //Creation de la tache
    //Methode de creation des taches  ===============================================
    public AsyncTask<Void, Void, ServerResponse> getStatistics() {

        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {

                //On essaie de se connecter
                HttpURLConnection urlConnection = null;
                // The path is appended to urlMode as is, so urlMode should not end with a slash.
                URL url = createURL(urlMode + "/app/api/contactService/tripStatistics");
                urlConnection = connection(url);
                //On set les crentials
                urlConnection = setCredential(urlConnection);

                // Stays null unless the status is 200, so a ServerResponse for a failed call
                // carries no body.
                String responseContent = null;
                int responseCode = -1;

                //RECUPERATION DE LA REPONSE

                Log.d(TAG + ".getExpenses()", "Verification réponse du serveur");
                // Connecting happens here; the -1 set above is replaced by whatever this helper
                // returns.
                responseCode = getResponseCode(urlConnection);
                Log.i(TAG + ".getExpenses()", "Response Code: " + responseCode);

                //response code valide, le serveur a bien recu l'objet
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    responseContent = getRequestResponse(urlConnection);
                    Log.i(TAG + ".getExpenses()", "Request Response: " + responseContent);
                }

                // Closing the connection
                deconnection(urlConnection);

                return new ServerResponse(responseCode, responseContent);
            }

            @Override
            protected void onPostExecute(ServerResponse serverResponse) {
                super.onPostExecute(serverResponse);

                Statistics_Trips data = null;
                String error = null;

                //ANALYSE DE LA REPONSE

                if (serverResponse.getResponseCode() < 0) {
                    //todo tester quels sont les exceptions à ce niveau
                    error = serverResponse.getRequestResponse();
                } else {
                    // A negative code means no HTTP status was obtained; any other non-200 status
                    // is turned into a message by the base helper.
                    if (serverResponse.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        error = getServerError(serverResponse.getResponseCode(), TAG + " postExpense()");
                    }
                }

                // Parsing runs whatever the status. An exception is caught and printed and leaves
                // data null, so the listener then receives null.
                try {
                    data = Statistics_Trips.getStatisticsTripsFromData(serverResponse.getRequestResponse());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The cast fails at run time if the listener set on this task is not a
                // ContactTaskListener_OldAPI.
                if (listener != null) {
                    ((ContactTaskListener_OldAPI) listener).StatisticsReceive(data);
                }

            }
        };
    }

}
