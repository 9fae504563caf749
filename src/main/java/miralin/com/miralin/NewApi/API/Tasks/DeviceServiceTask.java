/*
 * Builds a background task that posts a function's JSON to the tracker API's device-functions
 * endpoint and logs failures. postFunctions first stores the given token in the static
 * TaskAbstract.mToken, which is shared with the other tasks, then returns an unstarted AsyncTask
 * that the caller must execute. Its doInBackground writes the body, reads the reply the same way
 * the contact tasks do, and lets a body httpStatus replace the HTTP code. onPostExecute only logs,
 * and does so when the result is not a 200 with a body.
 */
package miralin.com.miralin.NewApi.API.Tasks;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import miralin.com.miralin.NewApi.API.Models.Function;
import miralin.com.miralin.NewApi.API.Models.Token;
import miralin.com.miralin.NewApi.API.ServerResponse;
import miralin.com.miralin.Tools.Console;

import org.json.JSONObject;

public class DeviceServiceTask{

    public AsyncTask<Void, Void, ServerResponse> postFunctions(final Function fct, final Token mToken) {
        // The token is assigned when the task is built, not when it runs, so creating this task
        // changes the token that every other task reads.
        TaskAbstract.mToken = mToken;
        return new AsyncTask<Void, Void, ServerResponse>() {

            Long result;

            @Override
            protected ServerResponse doInBackground(Void... unused) {
                HttpURLConnection urlConnection = null;
                String respString = null;
                int statusCode = -1;

                try {
                    URL url = new URL("https://dev.tracker-api.example//api/v2/devices/functions");
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Authorization", "Bearer " + mToken.getAccess_token());

                    // Output must be enabled before getOutputStream is called, or the request body
                    // cannot be written.
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);
                    // Redirects are not followed, so a 3xx status is returned as is; it has no
                    // error stream, so no body is read.
                    urlConnection.setInstanceFollowRedirects(false);
                    urlConnection.setUseCaches(false);
                    DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());

                    try {
                        // A failure in toJSON or in the write is only logged. The request still
                        // goes out with whatever was written, possibly an empty body.
                        wr.writeBytes(fct.toJSON());
                    } catch (Exception e) {
                        Console.writeToLogs("postExpense","error while transferring expense" + e);
                    }
                    // The stream is flushed and closed before getResponseCode, which sends the
                    // request and waits for the reply.
                    wr.flush();
                    wr.close();

                    // Unlike the contact tasks, this call is not guarded. An error here goes to
                    // the outer catch, which skips the body read and leaves statusCode at -1 and
                    // respString null.
                    statusCode = urlConnection.getResponseCode();

                    try {
                        InputStreamReader respStringReader;
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            respStringReader = new InputStreamReader(urlConnection.getInputStream());
                        } else if (urlConnection.getErrorStream() != null) {
                            respStringReader = new InputStreamReader(urlConnection.getErrorStream());
                        } else {
                            throw new IOException("no error stream");
                        }

                        BufferedReader respBufferReader = new BufferedReader(respStringReader, 8192);

                        respString = "";
                        String line;

                        while ((line = respBufferReader.readLine()) != null) {
                            respString += line;
                        }

                        respStringReader.close();
                    } catch (IOException e) {

                    }

                    // the body's httpStatus field overrides the HTTP status code
                    try {
                        // A 200 reply whose body sets a different httpStatus is treated as failed
                        // by onPostExecute.
                        JSONObject accMetaResult = new JSONObject(respString);
                        statusCode = accMetaResult.getInt("httpStatus");
                    } catch (Exception e) {

                    }


                    urlConnection.disconnect();
                } catch (IOException e) {
                    Log.e("Appygram Example", "Error sending appygram", e);
                }
                return new ServerResponse(statusCode, respString);
            }

            /**
             * Logs the response when the function could not be posted.
             */
            @Override
            protected void onPostExecute(ServerResponse result) {

                Log.d("onPostExecute", "result is: " + result.getRequestResponse());
                // No broadcast or callback follows in either case, so the caller cannot observe
                // the outcome through this task.
                if (result.getRequestResponse() == null || result.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Console.writeToLogs("onPostExecute", "erreur while posting function" +  result.getRequestResponse());
                }


            }
        };
    }
}
