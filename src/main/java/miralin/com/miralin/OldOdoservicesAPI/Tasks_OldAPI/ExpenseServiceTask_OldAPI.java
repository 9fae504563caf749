/*
 * Talks to the server's expense service over HTTP with the stored credentials: it lists a
 * vehicle's expenses for a date range, deletes one expense by id and posts a new expense. Each
 * public method only builds and returns an AsyncTask, which the caller must execute.
 * doInBackground then makes at most one request and wraps the code and body in a ServerResponse.
 * onPostExecute turns that into an error message or model objects for the
 * ExpenseServiceTaskListener in the inherited listener field. Connection setup, credentials,
 * reading the body and error text come from the inherited TaskAbstract_OldAPI helpers, and a
 * response code of -1 is set when an input check fails and no request is made.
 */
package miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI;

import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import miralin.com.miralin.NewApi.API.APIMiralinURL;
import miralin.com.miralin.NewApi.API.ServerResponse;
import miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI.ExpenseDTO_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Expense_oldApi;

/**
 * This class will interact with the expenseService on the server side
 */
public class ExpenseServiceTask_OldAPI extends TaskAbstract_OldAPI implements  APIMiralinURL{
    private final String TAG = "ExpenseServiceTask_OldAPI";
    /**
     * Message handed to the listener as errorMessage when deleteExpenses gets an id of zero or
     * less.
     */
    public final static String EXCEPTION_BAD_ID_EXPENSE = "id expense <= 0";
    /**
     * getExpenses sends no request unless the vehicle id and both dates are positive.
     */
    public final static String EXCEPTION_BAD_ID_VEHICLE = "id vehicle <= 0";
    public final static String EXCEPTION_BAD_START_DATE = "id start date <= 0";
    public final static String EXCEPTION_BAD_END_DATE = "id end date <= 0";
    /**
     * Base server URL from the constructor. getExpenses and deleteExpenses prefix it to their
     * service paths, while postExpense uses its own mode parameter, which hides this field.
     */
    private String mode;


    /**
     * Sets the inherited credentials that setCredential adds to every request made by this task.
     */
    public ExpenseServiceTask_OldAPI(String url, String username, String password){
            this.mode = url;
            this.password = password;
            this.username = username;
    }

    //region GET
    public AsyncTask<Void, Void, ServerResponse> getExpenses(final int idVehicle, final long startDate, final long endDate){

    // Returned unstarted, so nothing is fetched until the caller executes it. startDate and
    // endDate are epoch milliseconds, and results arrive through expensesReceived.
    AsyncTask<Void, Void, ServerResponse> asyncTask = new AsyncTask<Void, Void, ServerResponse>() {
        @Override
            protected ServerResponse doInBackground(Void... params) {
            HttpURLConnection connection;
            int responseCode =-1;
            String jsonExpenses = null;
            // If any of the three values is zero or less, responseCode stays -1 and the body stays
            // null, and onPostExecute passes that on as the error message.
            if(idVehicle > 0 && startDate > 0 && endDate > 0){

                // SimpleDateFormat uses the device's default time zone, so each bound is the local
                // calendar day of its timestamp.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

                // The time of day in the inputs is dropped: the start becomes yyyyMMdd plus 000000
                // and the end yyyyMMdd plus 235900. With the same day for both, the request covers
                // that day from midnight to 23:59.
                String start = sdf.format(new Date(startDate))+"000000";
                String end = sdf.format(new Date(endDate))+"235900";

                // The query sends the vehicle id as idVehicule, both bounds, and
                // loadAttachment=true.
                connection = connection(createURL(mode+"/app/api/expenseService/expenses?idVehicule="+idVehicle+"&startDate="+start+"&endDate="+end+"&loadAttachment=true"));
                connection = setCredential(connection);
                Log.d(TAG + ".getExpenses()", "Verification r\ufffdponse du serveur");

                // getResponseCode sends the GET, and the body is read only when the server answers
                // 200.
                responseCode = getResponseCode(connection);
                Log.i(TAG + ".getExpenses()", "Response Code: " + responseCode);

                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    jsonExpenses = getRequestResponse(connection);
                    Log.i(TAG + ".getExpenses()", "Request Response: " + jsonExpenses);
                }else if(idVehicle <= 0){
                    jsonExpenses = EXCEPTION_BAD_ID_VEHICLE;
                }else if(startDate <= 0){
                    jsonExpenses = EXCEPTION_BAD_START_DATE;
                }else if(endDate <= 0){
                    jsonExpenses = EXCEPTION_BAD_END_DATE;
                }
                // Runs only inside the positive-input branch, which is the only path that opens a
                // connection.
                deconnection(connection);
            }
            return new ServerResponse(responseCode,jsonExpenses);
            }

        @Override
        protected void onPostExecute(ServerResponse serverResponse) {
            super.onPostExecute(serverResponse);
            String errorMessage = null;
            ArrayList<Expense_oldApi> expenses = null;

            // A negative code means the input check failed and no request was sent.
            if(serverResponse.getResponseCode() < 0 ){
                errorMessage = serverResponse.getRequestResponse();
            }else if(serverResponse.getResponseCode() == HttpURLConnection.HTTP_OK){
                try {
                    // A parse failure is only printed, so the listener then gets a null list
                    // together with a null error message.
                    expenses = ExpenseDTO_OldAPI.arrayListExpensesDTOAdaptor(serverResponse.getRequestResponse());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // Any other HTTP code becomes the text built by the shared getServerError helper.
                errorMessage = getServerError(serverResponse.getResponseCode(), TAG + " postExpense()");
            }

            // With no listener registered, the result is dropped without a log entry.
            if(listener != null)
                ((ExpenseServiceTaskListener) listener).expensesReceived(errorMessage, expenses);
        }
    };
    return asyncTask;
    }
//function : delete one expense by its ID
//parameter : ID Expense simple Id int
    public AsyncTask<Void, Void, ServerResponse>  deleteExpenses(final int idExpense){

        // Returned unstarted. The outcome arrives through expenseDelete, where a null errorMessage
        // means the server answered 200.
        AsyncTask<Void, Void, ServerResponse> asyncTask = new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {
                HttpURLConnection connection;
                int responseCode =-1;
                String requestResponse = null;

                if(idExpense > 0){
                    connection = connection(createURL(mode + "/app/api/expenseService/expense?idExpense="+idExpense));
                    connection = setCredential(connection);

                    // Must run before getResponseCode, which is the call that sends the request.
                    setRequestDelete(connection);

                    Log.d(TAG+".deleteExpenses()", "Verification r\ufffdponse du serveur");

                    //Response Code
                    responseCode = getResponseCode(connection);
                    Log.i(TAG + ".deleteExpenses()", "Response Code: " + responseCode);

                    if (responseCode == HttpURLConnection.HTTP_OK)
                    {
                        requestResponse = getRequestResponse(connection);
                        Log.i(TAG + ".deleteExpenses()", "Request Response: " + requestResponse);
                    }

                    deconnection(connection);
                }else{
                    // An id of zero or less skips the request and carries EXCEPTION_BAD_ID_EXPENSE
                    // as the body, which onPostExecute forwards as the error.
                    responseCode = -1;
                    requestResponse = EXCEPTION_BAD_ID_EXPENSE;
                }
                return new ServerResponse(responseCode,requestResponse);
            }

            @Override
            protected void onPostExecute(ServerResponse serverResponse) {
                super.onPostExecute(serverResponse);

                String errorMessage = null;

                if(serverResponse.getResponseCode() < 0){
                   errorMessage = serverResponse.getRequestResponse();
                }else if(serverResponse.getResponseCode() != HttpURLConnection.HTTP_OK){
                    errorMessage = getServerError(serverResponse.getResponseCode(), TAG + " postExpense()");
                }

                if (listener != null) {
                    ((ExpenseServiceTaskListener) listener).expenseDelete(errorMessage);
                }else {
                    Log.e(TAG+".deleteExpenses()","listener null");
                }
            }
        };
        return asyncTask;
    }
    //endregion

    //region POST
//function : POST a new Expense in the data base
//parameter : Expense_oldApi
    public AsyncTask<Void, Void, ServerResponse> postExpense(final Expense_oldApi expense, final String mode){
            // Sends the expense as JSON to the expense endpoint under the mode passed here, not
            // the field. The result arrives through expensePosted.
            AsyncTask<Void, Void, ServerResponse> asyncTask = new AsyncTask<Void, Void, ServerResponse>() {

            @Override
            protected ServerResponse doInBackground(Void... params) {
                HttpURLConnection connection;
                int responseCode;
                String requestResponse = null;

                connection = connection(createURL(mode + "/app/api/expenseService/expense"));
                connection = setCredential(connection);

                boolean transfertRep = true;
                try {
                    String jsonExpense= ExpenseDTO_OldAPI.transfertToJson(expense).toString();
                    // Only the first 500 characters go to the log: a 1200-character body logs
                    // characters 0 to 499, and the full JSON is still handed to setRequestPost.
                    int limit = jsonExpense.length();
                    if(limit > 500)
                        limit = 500;

                    Log.i(TAG + "postExpense", "jsonTrip: " + jsonExpense.substring(0, limit));
                    setRequestPost(connection, jsonExpense, transfertRep);
                }catch (Exception e){
                    // A conversion failure is only logged, and the code still goes on to read the
                    // connection's response code.
                    Log.e(TAG + "postExpense", "EXception on JSON EXPENSE_DTO "+ e.toString());
                }

                Log.d(TAG+"postExpense", "Verification r\ufffdponse du serveur");

                //Response Code
                responseCode = getResponseCode(connection);
                Log.i(TAG + "postExpense", "Response Code: " + responseCode);

                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    requestResponse = getRequestResponse(connection);
                }else{
                    connection.getErrorStream();
                }

                deconnection(connection);

                return new ServerResponse(responseCode,requestResponse);
            }

            @Override
            protected void onPostExecute(ServerResponse serverResponse) {
                super.onPostExecute(serverResponse);

                String errorMessage = null;

                // Every non-200 code, including -1, becomes a getServerError message, since this
                // method makes no separate input check.
                if(serverResponse.getResponseCode() != HttpURLConnection.HTTP_OK){
                    errorMessage = getServerError(serverResponse.getResponseCode(), TAG + " postExpense()");
                }

                if (listener != null) {
                    ((ExpenseServiceTaskListener) listener).expensePosted(errorMessage);
                }
                else
                    Log.e(TAG + "postExpense", "listener null");
            }
        };
        return asyncTask;
    }
    //endregion


    public interface ExpenseServiceTaskListener extends TaskListener_OldAPI {

        /**
         * errorMessage is null on a 200 answer, and expenses stays null on any error or parse
         * failure.
         */
        void expensesReceived(final String errorMessage, final ArrayList<Expense_oldApi> expenses);

        void expenseDelete(final String errorMessage);

        void expensePosted(final String errorMessage);

    }

}
