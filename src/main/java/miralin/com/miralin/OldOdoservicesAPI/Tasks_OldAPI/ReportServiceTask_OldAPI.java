/*
 * Requests an expense report from the server. It builds a query-string URL from a validated form's
 * dates, enum query values, time zone and report type, then opens an authenticated connection
 * through the inherited helpers and reads the body on HTTP 200. doInBackground puts the status
 * code and the body or error text into a ServerResponse. onPostExecute, on the UI thread, passes
 * it to the listener as either an error or a report URL. The returned AsyncTask is not started
 * here, so the caller must execute it and set the listener before it finishes.
 */
package miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI;

import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

import miralin.com.miralin.NewApi.API.APIMiralinURL;
import miralin.com.miralin.NewApi.API.ServerResponse;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.ReportQueriesForm_OldAPI;

public class ReportServiceTask_OldAPI extends TaskAbstract_OldAPI implements APIMiralinURL {

    private final String TAG = "ReportServiceTask_OldAPI";

    public interface Listener extends TaskListener_OldAPI {
        /**
         * On HTTP 200 error is null and reportUrl holds the response body; on any other code
         * reportUrl is null and error holds the response text, which can itself be null.
         */
        void reportUrlReceived(String error, String reportUrl);
    }

    // constructor
    public ReportServiceTask_OldAPI(String urlMode, String login, String password){
        // username and password are assigned through the class name, so they are static: each new
        // instance overwrites the credentials that every existing instance of this class will
        // send.
        this.urlMode = urlMode;
        ReportServiceTask_OldAPI.username = login;
        ReportServiceTask_OldAPI.password = password;
    }

    public AsyncTask<Void, Void, ServerResponse> getExpenseReport(final ReportQueriesForm_OldAPI reportQueriesForm){
        return new AsyncTask<Void, Void, ServerResponse>() {

            @Override
            protected ServerResponse doInBackground(Void... params) {
                // Stays -1 when checkForm returns false, leaving jsonResponse null, so the
                // listener then gets null for both error and URL.
                int code = -1;
                String jsonResponse = null;

                try {
                    //  on vérifie que le formulaire est valide
                    if(ReportQueriesForm_OldAPI.checkForm(reportQueriesForm)){

                        // on initialise les variables pour la construction de l'URL
                        long startDate = reportQueriesForm.getStartDate();
                        long endDate = reportQueriesForm.getEndDate();
                        ReportQueriesForm_OldAPI.Language language = reportQueriesForm.getLanguage();
                        ReportQueriesForm_OldAPI.MileageUnit mileageUnit  = reportQueriesForm.getMileageUnit();
                        ReportQueriesForm_OldAPI.FileFormat fileFormat = reportQueriesForm.getFileFormat();
                        String timeZone = reportQueriesForm.getTimeZone();
                        ReportQueriesForm_OldAPI.ReportType reportType = reportQueriesForm.getReportType();

                        Log.d(".getExpenseReport()","form vehicle id : " + reportQueriesForm.getVehiculeId());

                        // For example, with startDate 1000 and endDate 2000 the query begins
                        // "expenses?startDate=1000&endDate=2000&language=", followed by the
                        // remaining parameters in this fixed order.
                        String stringURL = urlMode + "/app/api/reportController/expenses?startDate="
                                + startDate + "&endDate=" + endDate + "&language=" + language.getQueryValue() +
                                "&mileageUnit=" + mileageUnit.getQueryValue() + "&fileFormat="
                                + fileFormat.getQueryValue() + "&timeZone=" + timeZone + "&reportType=" + reportType.getQueryValue();

                        URL url = createURL(stringURL);

                        // grab new a new connection
                        HttpURLConnection connectionURL = connection(url);

                        // set credential
                        connectionURL = setCredential(connectionURL);

                        Log.d(TAG + ".getExpenseReport()",  "Verification r\ufffdponse du serveur");
                        code = getResponseCode(connectionURL);
                        Log.i (TAG + ".getExpenseReport()", "Response Code: " + code);
                        if(code == HttpURLConnection.HTTP_OK) {
                            jsonResponse = getRequestResponse(connectionURL);
                            Log.i(TAG + ".getExpenseReport()", "Request Response: " +
                                    jsonResponse + "Vehicle id:" + reportQueriesForm.getVehiculeId());
                        }else{
                            // Non-200 replies get a text from getServerError, which onPostExecute
                            // later hands to the listener as the error.
                            jsonResponse = getServerError(code, TAG + ".getExpenseReport()");
                        }
                        // Closed only after the body or error text has been read, because reading
                        // needs the open connection.
                        deconnection(connectionURL);
                    }
                } catch (ReportQueriesForm_OldAPI.ReportQueriesException e) {
                    // The exception text becomes the error string, and code -1 makes onPostExecute
                    // treat it as a failure.
                    jsonResponse = e.toString();
                    Log.d(TAG,"exception: " +e.toString());
                    code = -1;
                }
                return new ServerResponse(code, jsonResponse);
            }

            @Override
            protected void onPostExecute(ServerResponse serverResponse) {
                super.onPostExecute(serverResponse);
                String url = null;

                int code = serverResponse.getResponseCode();
                String error = null;

                // Any code other than 200, including -1, sends the stored text down the error
                // path.
                if(code != HttpURLConnection.HTTP_OK){
                    error = serverResponse.getRequestResponse();
                }else{
                    url = serverResponse.getRequestResponse();
                }

                // on renvoit les valeurs au listener
                if(listener != null){
                    ((Listener)listener).reportUrlReceived(error, url);
                }else{
                    Log.e(TAG + ".getExpenseReport()","listener null");
                }
            }
        };
    }



}
