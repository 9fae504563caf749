/*
 * Builds Android AsyncTask objects that call a remote expense REST API over HttpURLConnection:
 * listing expenses for a vehicle, contact and date range, fetching a file by id, and deleting,
 * creating and updating expenses. Each public method stores the token in the inherited mToken
 * field and returns an unstarted task, so the caller must execute it; doInBackground reads mToken
 * only when it runs, so a later call on the same instance with another token changes the token an
 * earlier pending task sends. Every doInBackground sends a bearer-authorized request, reads the
 * body from the input stream on 200 or from the error stream otherwise, lets a numeric httpStatus
 * field in the JSON body replace the HTTP code, and wraps both in a ServerResponse. onPostExecute
 * then runs on the main thread, casts the inherited listener to expenseServiceListener, and calls
 * error(code) unless the body is non-null and the code is 200.
 */
package miralin.com.miralin.NewApi.API.Tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import miralin.com.miralin.NewApi.API.Models.Expense;
import miralin.com.miralin.NewApi.API.Models.Token;
import miralin.com.miralin.NewApi.API.ServerResponse;
import miralin.com.miralin.Tools.Console;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * Holds no fields of its own; mToken and listener come from TaskAbstract and are shared by every
 * task created from one instance.
 */
public class ExpenseServiceTask extends TaskAbstract {

    /**
     * Returns a GET task for the expense list; on success the listener receives both the raw body
     * and the parsed Expense list.
     */
    public AsyncTask<Void, Void, ServerResponse> getExpenses(final String vehiculeId, final int contactId, final String startDate, final String endDate, Token token){
        mToken = token;
        return new AsyncTask<Void, Void, ServerResponse>() {
            Long result;

            @Override
            protected ServerResponse doInBackground(Void... params) {
                // The arguments are concatenated without URL encoding, so each must already be
                // valid inside a query string; contactId is printed in decimal.
                String url = "http://dev.fleet.example//api/v2/expenses?vehicleIds="+vehiculeId+"&contactIds="+contactId+"&startDate="+startDate+"&endDate="+endDate+"&loadAttachment=true";
                // -1 is the code that reaches the listener when the request fails before a status
                // is read: an IOException from openConnection leaves -1 and a null body, so
                // onPostExecute calls error(-1).
                int HttpResult = -1;
                String jsonResult = null;
                try {
                    URL url1 = null;
                    try {
                        url1 = new URL(url);
                    } catch (Exception ex) {
                    }
                    HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Authorization", "Bearer " + mToken.getAccess_token());
                    // getResponseCode sends the request and blocks until the status line arrives,
                    // so it has to come before either stream is read.
                    HttpResult = conn.getResponseCode();
                    // read errors are ignored, the partial body is kept
                    try {
                        // A 200 reads the normal body; any other code reads getErrorStream, which
                        // can be null, and then jsonResult stays null and the task ends in error.
                        if (HttpResult == HttpURLConnection.HTTP_OK) {
                            InputStreamReader reader = new InputStreamReader(conn.getInputStream());
                            BufferedReader in = new BufferedReader(reader,8*1024);
                            String line = null;
                            jsonResult = "";
                            // readLine strips line terminators and the lines are joined with no
                            // separator, so a body of two lines "{\"a\":" and "1}" becomes
                            // "{\"a\":1}"; an empty body gives "" rather than null, which still
                            // passes the null check later.
                            while (( line = in.readLine()) != null)
                                jsonResult += line;
                            reader.close();
                        } else if (conn.getErrorStream() != null) {
                            InputStreamReader reader = new InputStreamReader(conn.getErrorStream());
                            BufferedReader in = new BufferedReader(reader,8*1024);
                            String line = null;
                            jsonResult = "";
                            while (( line = in.readLine()) != null)
                                jsonResult += line;
                            reader.close();
                        }
                    } catch (IOException ex) {
                    }
                    try {
                        // The JSON status wins over the HTTP code: a 200 whose body is
                        // {"httpStatus":404} yields 404 and then error(404). If the body is null,
                        // empty, not an object or has no integer httpStatus, the exception is
                        // swallowed and the HTTP code stays.
                        JSONObject object = new JSONObject(jsonResult);
                        HttpResult = object.getInt("httpStatus");
                    } catch (Exception ex) {

                    }
                    conn.disconnect();
                } catch (IOException e) {
                    // Any IOException from opening, sending or reading the status lands here, and
                    // the task still returns a ServerResponse holding whatever code and body were
                    // set so far.
                    Log.e("Appygram Example", "Error sending appygram", e);
                }
                return new ServerResponse(HttpResult,jsonResult);
            }

            @Override
            protected void onPostExecute(ServerResponse result) {
                Log.d("onPostExecute", "result is: " + result.getRequestResponse());
                // Any code other than 200 goes to error, including -1 from a failed connection and
                // codes taken from httpStatus; a 200 with a null body also goes to error.
                if(result.getRequestResponse() == null || result.getResponseCode() != HttpURLConnection.HTTP_OK){

                    ((expenseServiceListener) listener).error(result.getResponseCode());
                    Console.writeToLogs("onPostExecute","erreur while getting the expenses" + result.getRequestResponse());
                }
                else{
                    ArrayList<Expense> expenses = new ArrayList<>();
                    try {
                        // If parsing throws, the exception is swallowed and the listener gets the
                        // empty list created just above, alongside the raw body.
                        expenses = Expense.getExpensesArrayFromData(result);
                    }catch (Exception ex){};

                    ((expenseServiceListener) listener).expensesObtained(result.getRequestResponse(),expenses);
                }
            }};
    }
    /**
     * Returns a GET task for one file by numeric id; on success the listener is notified through
     * expensesObtained with the whole body as text and an empty list, so one callback serves both
     * this download and the list query.
     */
    public AsyncTask<Void, Void, ServerResponse> getFile(final int fileId, Token token){
        mToken = token;
        return new AsyncTask<Void, Void, ServerResponse>() {
            Long result;

            @Override
            protected ServerResponse doInBackground(Void... params) {
                String url = "http://dev.fleet.example//api/v2/files/"+fileId;
                int HttpResult = -1;
                String jsonResult = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Authorization", "Bearer " + mToken.getAccess_token());
                    HttpResult = conn.getResponseCode();
                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        // The whole response is buffered in memory with IOUtils so the same bytes
                        // can be read twice: once by the metadata reader and once as text.
                        byte[] bytes = IOUtils.toByteArray(conn.getInputStream());
                        // logs the image metadata of the downloaded file
                        try {
                            InputStream inputStream = new ByteArrayInputStream(bytes);
                            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                            // Passing bytes.length gives the reader the stream length; any failure
                            // here, for example bytes in a format the reader does not recognise,
                            // is swallowed and only skips the logging.
                            Metadata metadata = ImageMetadataReader.readMetadata(bufferedInputStream, bytes.length);
                            for (Directory directory : metadata.getDirectories()) {
                                Log.d("LOG","Directory: "+directory.getName());
                                // Only a directory named JPEG adds an entry to the Console log;
                                // every directory, error and tag is written to logcat.
                                if(directory.getName().equals("JPEG")){
                                    Console.writeToLogs("file", "File JPEG Found");
                                }
                                for (String error : directory.getErrors()) {
                                    Log.d("LOG","> error: " + error);
                                }
                                for (Tag tag : directory.getTags()) {
                                    Log.d("LOG","> tag: " + tag.getTagName() + " = " + tag.getDescription());
                                }
                            }
                            File file = new File("/usr/local/tomcat/webapps/app/tools/odoshare/3318/fc034d2f-4ac4-489f-983e-f1d2796368c6.jpg");
                            Console.writeToLogs("File", "fileCreated");
                        }catch (Exception ex){}
                        // The same bytes are decoded as text with the platform default charset and
                        // joined without line breaks, so even a binary file yields a non-null
                        // string and passes the success check in onPostExecute.
                        try {
                            InputStream in = new ByteArrayInputStream(bytes);
                            InputStreamReader reader = new InputStreamReader(in);
                            BufferedReader rd  = new BufferedReader(reader,8*1024);

                            String line = null;
                            jsonResult = "";
                            while (( line = rd.readLine()) != null)
                                jsonResult += line;
                            reader.close();
                        } catch (IOException ex) {
                        }
                    } else if (conn.getErrorStream() != null) {
                        // For a non-200 status the error body is read the same way, and a read
                        // failure is swallowed, keeping whatever text was read before it.
                        try {
                            InputStreamReader reader = new InputStreamReader(conn.getErrorStream());
                            BufferedReader rd  = new BufferedReader(reader,8*1024);
                            String line = null;
                            jsonResult = "";
                            while (( line = rd.readLine()) != null)
                                jsonResult += line;
                            reader.close();
                        } catch (IOException ex) {
                        }
                    }

                    // For a binary download this parse fails and the HTTP code is kept; only a
                    // JSON error body can replace it.
                    try {
                        JSONObject object = new JSONObject(jsonResult);
                        HttpResult = object.getInt("httpStatus");
                    } catch (Exception ex) {

                    }
                    conn.disconnect();
                } catch (IOException e) {
                    Log.e("Appygram Example", "Error sending appygram", e);
                }
                return new ServerResponse(HttpResult,jsonResult);
            }

            @Override
            protected void onPostExecute(ServerResponse result) {
                Log.d("onPostExecute", "result is: " + result.getRequestResponse());
                // Same rule as the list query: a 200 with a non-null body succeeds, and anything
                // else reports the code to error.
                if(result.getRequestResponse() == null || result.getResponseCode() != HttpURLConnection.HTTP_OK){

                    ((expenseServiceListener) listener).error(result.getResponseCode());
                    Console.writeToLogs("onPostExecute","erreur while getting the expenses" + result.getRequestResponse());
                }
                else{
                    ArrayList<Expense> expenses = new ArrayList<>();

                    ((expenseServiceListener) listener).expensesObtained(result.getRequestResponse(),expenses);
                }
            }};
    }

    /**
     * Returns a DELETE task that carries a JSON body; expensesId is sent as a single string under
     * expenseIds, passed exactly as the caller formats it.
     */
    public AsyncTask<Void, Void, ServerResponse> deleteExpenses(final String expensesId, Token token){
        mToken = token;
        return new AsyncTask<Void, Void, ServerResponse>() {
            Long result;

            @Override
            protected ServerResponse doInBackground(Void... params) {
                String url = "http://dev.fleet.example//api/v2/expenses";
                int HttpResult = -1;
                String jsonResult = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

                    conn.setRequestMethod("DELETE");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Authorization", "Bearer " + mToken.getAccess_token());
                    // setDoOutput(true) has to be set before getOutputStream; it is how this
                    // DELETE carries a request body.
                    conn.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());

                    try {
                        JSONObject object = new JSONObject();
                        object.put("expenseIds",expensesId);
                        // writeBytes writes one byte per char, keeping only its low eight bits,
                        // which matches plain ASCII text such as numeric ids.
                        wr.writeBytes(object.toString());

                    }catch (Exception ex){
                        // If building or writing the JSON fails, the error is logged and the
                        // request is still sent, with an empty or partial body.
                        Console.writeToLogs("postExpense", "error while transferring expense" + ex);
                    }

                    // The stream is flushed and closed before getResponseCode, which completes the
                    // request and reads the reply.
                    wr.flush();
                    wr.close();
                    HttpResult = conn.getResponseCode();
                    try {
                        if (HttpResult == HttpURLConnection.HTTP_OK) {
                            InputStreamReader reader = new InputStreamReader(conn.getInputStream());
                            BufferedReader in = new BufferedReader(reader,8*1024);
                            String line = null;
                            jsonResult = "";
                            while (( line = in.readLine()) != null)
                                jsonResult += line;
                            reader.close();
                        } else if (conn.getErrorStream() != null) {

                            InputStreamReader reader = new InputStreamReader(conn.getErrorStream());
                            BufferedReader in = new BufferedReader(reader,8*1024);
                            String line = null;
                            jsonResult = "";
                            while (( line = in.readLine()) != null)
                                jsonResult += line;
                            reader.close();
                        }
                    } catch (IOException ex) {
                    }

                    try {
                        JSONObject object = new JSONObject(jsonResult);
                        HttpResult = object.getInt("httpStatus");
                    } catch (Exception ex) {

                    }
                    conn.disconnect();
                } catch (IOException e) {
                    Log.e("Appygram Example", "Error sending appygram", e);
                }
                return new ServerResponse(HttpResult,jsonResult);
            }

            @Override
            protected void onPostExecute(ServerResponse result) {
                Log.d("onPostExecute", "result is: " + result.getRequestResponse());
                // On success the listener receives only the raw response text through
                // expensesDeleted; no Expense parsing happens for deletes.
                if(result.getRequestResponse() == null || result.getResponseCode() != HttpURLConnection.HTTP_OK){


                    Console.writeToLogs("onPostExecute","erreur while getting the expenses" + result.getRequestResponse());
                    ((expenseServiceListener) listener).error(result.getResponseCode());
                }
                else{
                    ((expenseServiceListener) listener).expensesDeleted(result.getRequestResponse());
                }
            }};

    }

    /**
     * Returns a POST task that creates one expense from its JSON form; success calls expenseAdd
     * with no data, so the response body reaches only the log.
     */
    public AsyncTask<Void, Void, ServerResponse> postExpense(final Expense expense, Token token){
        mToken = token;
        return new AsyncTask<Void, Void, ServerResponse>() {
            Long result;

            @Override
            protected ServerResponse doInBackground(Void... params) {
                String url = "http://dev.fleet.example//api/v2/expenses";
                int HttpResult = -1;
                String jsonResult = null;
                try {

                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Authorization", "Bearer " + mToken.getAccess_token());
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    // Redirects are not followed, so a 3xx status is not 200 and ends in error
                    // with that code, unless the body supplies an httpStatus of 200.
                    conn.setInstanceFollowRedirects(false);
                    conn.setUseCaches (false);
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());

                    try {
                        // The JSON text is encoded as UTF-8 bytes; if transfertToJson throws, the
                        // exception is logged and the request goes out with an empty body.
                        wr.write(Expense.transfertToJson(expense).toString().getBytes("UTF-8"));

                    }catch (Exception ex){
                        Console.writeToLogs("postExpense", "error while transferring expense" + ex);
                    }

                    wr.flush();
                    wr.close();
                    // The body is read only after the status; a 200 reads the input stream and any
                    // other code reads the error stream, as in the other tasks.
                    HttpResult = conn.getResponseCode();
                    try {
                        if (HttpResult == HttpURLConnection.HTTP_OK) {
                            InputStreamReader reader = new InputStreamReader(conn.getInputStream());
                            BufferedReader in = new BufferedReader(reader,8*1024);
                            String line = null;
                            jsonResult = "";
                            while (( line = in.readLine()) != null)
                                jsonResult += line;
                            reader.close();
                        } else if (conn.getErrorStream() != null) {

                            InputStreamReader reader = new InputStreamReader(conn.getErrorStream());
                            BufferedReader in = new BufferedReader(reader,8*1024);
                            String line = null;
                            jsonResult = "";
                            while (( line = in.readLine()) != null)
                                jsonResult += line;
                            reader.close();
                        }
                    } catch (IOException ex) {
                    }

                    try {
                        JSONObject object = new JSONObject(jsonResult);
                        HttpResult = object.getInt("httpStatus");
                    } catch (Exception ex) {

                    }
                    conn.disconnect();
                } catch (IOException e) {
                    Log.e("Appygram Example", "Error sending appygram", e);
                }
                return new ServerResponse(HttpResult,jsonResult);
            }

            @Override
            protected void onPostExecute(ServerResponse result) {
                Log.d("onPostExecute", "result is: " + result.getRequestResponse());
                // Success requires a non-null body and a final code of 200, after any httpStatus
                // override.
                if(result.getRequestResponse() == null || result.getResponseCode() != HttpURLConnection.HTTP_OK){


                    Console.writeToLogs("onPostExecute","erreur while adding the expenses" + result.getRequestResponse());
                    ((expenseServiceListener) listener).error(result.getResponseCode());
                }
                else{
                    ((expenseServiceListener) listener).expenseAdd();
                }
            }};

    }

    /**
     * Returns a PUT task addressed to the collection URL plus "/" and the decimal expenseId, with
     * the same UTF-8 JSON body as postExpense; success reuses expenseAdd, so the listener cannot
     * tell an update from a creation.
     */
    public AsyncTask<Void, Void, ServerResponse> updateExpense(final int expenseId, final Expense expense, Token token){
        mToken = token;
        return new AsyncTask<Void, Void, ServerResponse>() {
            Long result;

            @Override
            protected ServerResponse doInBackground(Void... params) {
                String url = "http://dev.fleet.example//api/v2/expenses";
                int HttpResult = -1;
                String jsonResult = null;
                try {

                    // The id is appended as a path segment, so id 42 targets the expenses path
                    // followed by "/42".
                    HttpURLConnection conn = (HttpURLConnection) new URL(url+"/"+expenseId).openConnection();

                    conn.setRequestMethod("PUT");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Authorization", "Bearer " + mToken.getAccess_token());
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setInstanceFollowRedirects(false);
                    conn.setUseCaches (false);
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());

                    try {
                        // Serialisation errors are logged and the PUT is still sent, with an empty
                        // body.
                        wr.write(Expense.transfertToJson(expense).toString().getBytes("UTF-8"));

                    }catch (Exception ex){
                        Console.writeToLogs("postExpense", "error while transferring expense" + ex);
                    }

                    wr.flush();
                    wr.close();
                    HttpResult = conn.getResponseCode();
                    try {
                        if (HttpResult == HttpURLConnection.HTTP_OK) {
                            InputStreamReader reader = new InputStreamReader(conn.getInputStream());
                            BufferedReader in = new BufferedReader(reader,8*1024);
                            String line = null;
                            jsonResult = "";
                            while (( line = in.readLine()) != null)
                                jsonResult += line;
                            reader.close();
                        } else if (conn.getErrorStream() != null) {

                            InputStreamReader reader = new InputStreamReader(conn.getErrorStream());
                            BufferedReader in = new BufferedReader(reader,8*1024);
                            String line = null;
                            jsonResult = "";
                            while (( line = in.readLine()) != null)
                                jsonResult += line;
                            reader.close();
                        }
                    } catch (IOException ex) {
                    }

                    try {
                        JSONObject object = new JSONObject(jsonResult);
                        HttpResult = object.getInt("httpStatus");
                    } catch (Exception ex) {

                    }
                    conn.disconnect();
                } catch (IOException e) {
                    Log.e("Appygram Example", "Error sending appygram", e);
                }
                return new ServerResponse(HttpResult,jsonResult);
            }

            @Override
            protected void onPostExecute(ServerResponse result) {
                Log.d("onPostExecute", "result is: " + result.getRequestResponse());
                // The same success rule applies as for creation: a non-null body and a final code
                // of 200.
                if(result.getRequestResponse() == null || result.getResponseCode() != HttpURLConnection.HTTP_OK){


                    Console.writeToLogs("onPostExecute","erreur while adding the expenses" + result.getRequestResponse());
                    ((expenseServiceListener) listener).error(result.getResponseCode());
                }
                else{
                    ((expenseServiceListener) listener).expenseAdd();
                }
            }};

    }



    /**
     * The inherited listener must implement this interface for tasks from this class, because each
     * onPostExecute casts to it. Each task calls exactly one method on the main thread: the
     * success callback for its kind of request, or error.
     */
    public interface expenseServiceListener extends TaskListener {
        /**
         * data is the raw response text; the list is always empty when the call comes from getFile
         * and may be empty after a failed parse in getExpenses.
         */
        void expensesObtained(String data, ArrayList<Expense> expenses);
        void expensesDeleted(String data);
        void expenseAdd();
        /**
         * code is the HTTP status, the httpStatus value from the body, or -1 when no status was
         * read; it can be 200 when the body could not be read at all.
         */
        void error(int code);
    }
}
