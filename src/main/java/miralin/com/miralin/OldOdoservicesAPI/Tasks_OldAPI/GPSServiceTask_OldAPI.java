/*
 * Fetches a list of GPS devices from the server's gpsService with the stored credentials and hands
 * the parsed GPSOdo_OldAPI list to a GPSServiceTaskListener. getGPSList returns an unstarted
 * AsyncTask. Its doInBackground sends one request and reads the body whatever the code, and its
 * onPostExecute maps the code to a parsed list or a short error text.
 */
package miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI;

import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import miralin.com.miralin.NewApi.API.APIMiralinURL;
import miralin.com.miralin.NewApi.API.ServerResponse;
import miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI.GPSOdoDTO_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.GPSOdo_OldAPI;

/**
 * This class will interact with the gpsService on the server side
 */
public class GPSServiceTask_OldAPI extends TaskAbstract_OldAPI implements  APIMiralinURL {
    private final String TAG = "GPSServiceTask_OldAPI";

    /**
     * Hands the URL and credentials to the TaskAbstract_OldAPI constructor, and getGPSList later
     * reads the base URL from urlMode.
     */
    public GPSServiceTask_OldAPI(String url, String username, String password) {
        super(url, username, password);
    }

    public AsyncTask<Void, Void, ServerResponse> getGPSList(){
        // Returned unstarted, so the caller must execute it for the request to run.
        AsyncTask<Void, Void, ServerResponse> asyncTask = new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {
                HttpURLConnection connection;
                int responseCode;
                String requestResponse;

                connection = connection(createURL(urlMode + "/app/api//gpsService/devicesForContactIsDriver"));
                connection = setCredential(connection);

                Log.d(TAG + " -> getGPSList()", "Verification r\ufffdponse du serveur");

                //Response Code
                responseCode = getResponseCode(connection);
                Log.i(TAG + " -> getGPSList()", "Response Code: " + responseCode);

                // The body is read even when the code is not 200, and onPostExecute decides from
                // the code alone whether to parse it.
                requestResponse = getRequestResponse(connection);
                Log.i(TAG + " -> getGPSList()", "Request Response: " + requestResponse);

                deconnection(connection);

                return new ServerResponse(responseCode, requestResponse);
            }

            @Override
            protected void onPostExecute(ServerResponse serverResponse) {
                super.onPostExecute(serverResponse);

                String requestResponse = null;
                ArrayList<GPSOdo_OldAPI> gpsList = null;

                // Only a 200 is parsed. 401 and 503 get fixed texts, and any other code leaves
                // both the message and the list null.
                if(serverResponse.getResponseCode() == HttpURLConnection.HTTP_OK){

                    try{
                        gpsList = GPSOdoDTO_OldAPI.ArrayListGPSOdoDTOAdaptor(serverResponse.getRequestResponse());
                    } catch(Exception e){
                        // A parse failure leaves gpsList null and sets this message.
                        requestResponse = "GPSOdoDTO.ArrayListGPSOdoDTOAdaptor -> Erreur JSON du serveur";
                    }

                }else if(serverResponse.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED){
                    requestResponse = "GPSOdoDTO.ArrayListGPSOdoDTOAdaptor -> 401";
                }else if(serverResponse.getResponseCode() == HttpURLConnection.HTTP_UNAVAILABLE){
                    requestResponse = "GPSOdoDTO.ArrayListGPSOdoDTOAdaptor -> 503";
                }

                ((GPSServiceTaskListener) listener).GPSlistObtained(requestResponse, gpsList);
            }
        };
        return asyncTask;
    }

    public interface GPSServiceTaskListener extends TaskListener_OldAPI {
        /**
         * A null requestResponse does not by itself mean success, because unlisted error codes
         * also give null, so a non-null gpsList is what marks a parsed answer.
         */
        public abstract void GPSlistObtained(final String requestResponse, final ArrayList<GPSOdo_OldAPI> gpsList);
    }
}
