/*
 * Builds background tasks that fetch the current contact and a trip-statistics resource from the
 * tracker API and report success through app-local broadcasts. In each task, doInBackground sends
 * an authorized GET, reads the body from the input or error stream, lets a numeric httpStatus
 * field in the body replace the HTTP status, and passes both to onPostExecute as a ServerResponse.
 * The bearer token lives in TaskAbstract's mToken, which DeviceServiceTask assigns as a static
 * field, so the writes here in the constructor and in onPostExecute are seen by every task that
 * reads it. The returned tasks are not started; the caller must execute them.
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

import miralin.com.miralin.NewApi.API.Models.Contact_Item;
import miralin.com.miralin.NewApi.API.Models.Token;
import miralin.com.miralin.NewApi.API.ServerResponse;

import org.json.JSONObject;

public class ContactServiceTask extends TaskAbstract {

    private Context context;
    private Intent intent;

    /**
     * Besides keeping the context for broadcasts, this replaces the shared token for all tasks,
     * not just for this instance.
     */
    public ContactServiceTask(Context context, Token mToken) {
        this.context = context;
        this.mToken = mToken;
    }

    /**
     * The token is read inside doInBackground, so a token assigned after this call but before the
     * task runs is the one sent.
     */
    public AsyncTask<Void, Void, ServerResponse> getContact() {
        return new AsyncTask<Void, Void, ServerResponse>() {

            Long result;

            @Override
            protected ServerResponse doInBackground(Void... unused) {
                HttpURLConnection urlConnection = null;
                String respString = null;
                // Stays -1 when neither a response code nor a body httpStatus is obtained. Since
                // -1 never equals HTTP_OK, onPostExecute then skips the broadcast.
                int statusCode = -1;

                try {
                    URL url = new URL("https://dev.tracker-api.example//api/v2/contacts/item");
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Authorization", "Bearer " + mToken.getAccess_token());

                    // A failure here is ignored; with statusCode still -1, the code falls through
                    // to the error-stream branch.
                    try {
                        statusCode = urlConnection.getResponseCode();
                    } catch (Exception e) {
                    }

                    try {
                        InputStreamReader respStringReader;
                        // A 200 is read from the input stream and any other code from the error
                        // stream. With neither, the thrown IOException is caught below and
                        // respString stays null.
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            respStringReader = new InputStreamReader(urlConnection.getInputStream());
                        } else if (urlConnection.getErrorStream() != null) {
                            respStringReader = new InputStreamReader(urlConnection.getErrorStream());
                        } else {
                            throw new IOException("no error stream");
                        }

                        BufferedReader respBufferReader = new BufferedReader(respStringReader, 8192);

                        // respString becomes empty before reading, so a read that fails midway
                        // keeps the partial text. Lines are joined with no separator because
                        // readLine strips line endings.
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
                        // For example, an HTTP 200 whose body holds "httpStatus": 401 is reported
                        // as 401 and is not broadcast. A null, non-JSON or key-less body keeps the
                        // HTTP code.
                        JSONObject accMetaResult = new JSONObject(respString);
                        statusCode = accMetaResult.getInt("httpStatus");
                    } catch (Exception e) {

                    }


                    urlConnection.disconnect();
                } catch (IOException e) {
                    Log.e("Appygram Example", "Error sending appygram", e);
                }
                // Always returns a response object, even when the request failed, so onPostExecute
                // receives a non-null result.
                return new ServerResponse(statusCode, respString);
            }

            /**
             * Processes the result and broadcasts it on success.
             */
            @Override
            protected void onPostExecute(ServerResponse result) {

                Log.d("onPostExecute", "result is: " + result.getRequestResponse());
                // Only a non-null body with a final code of 200 is processed. In every other case
                // nothing is broadcast, so receivers see no failure signal.
                if(result.getRequestResponse() != null) {
                    if (result.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        Contact_Item.getContactsArrayFromData(result.getRequestResponse());
                        Log.d("OnPostExecute", " ");

                        // Overwrites the shared token with whatever Token.getTokenFromData returns
                        // for this contacts body.
                        mToken = Token.getTokenFromData(result.getRequestResponse());


                        intent = new Intent("CONTACTS_GET_SUCCESS");
                        // setPackage limits delivery to receivers in this app; the raw body
                        // travels in the "result" extra.
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("result", result.getRequestResponse());
                        context.sendBroadcast(intent);
                    }
                }


            }
        };
    }

    /**
     * Unlike getContact, this authorizes with the token passed in rather than the shared one, and
     * the request path is fixed.
     */
    public AsyncTask<Void, Void, ServerResponse> getStatistics(final Token token) {
        return new AsyncTask<Void, Void, ServerResponse>() {

            Long result;

            @Override
            protected ServerResponse doInBackground(Void... unused) {
                HttpURLConnection urlConnection = null;
                String respString = null;
                int statusCode = -1;

                try {
                    URL url = new URL("https://dev.tracker-api.example//api/v2/contacts/13181/tripStatistics");
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Authorization", "Bearer " + token.getAccess_token());

                    try {
                        statusCode = urlConnection.getResponseCode();
                    } catch (Exception e) {
                    }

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
             * Processes the result and broadcasts it; on failure the broadcast carries no result.
             */
            @Override
            protected void onPostExecute(ServerResponse result) {

                Log.d("onPostExecute", "result is: " + result.getRequestResponse());
                // Both branches broadcast STATISTICS_GET_SUCCESS. Only the success branch attaches
                // "result", so receivers tell a failure apart by the missing extra.
                if (result.getRequestResponse() != null && result.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    Contact_Item.getContactsArrayFromData(result.getRequestResponse());
                    Log.d("OnPostExecute", " ");

                    mToken = Token.getTokenFromData(result.getRequestResponse());


                    intent = new Intent("STATISTICS_GET_SUCCESS");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("result", result.getRequestResponse());
                    context.sendBroadcast(intent);
                }else{
                    // The shared token is overwritten even on failure, from a body that may be
                    // null or an error payload.
                    mToken = Token.getTokenFromData(result.getRequestResponse());
                    intent = new Intent("STATISTICS_GET_SUCCESS");
                    context.sendBroadcast(intent);

                }


            }
        };
    }
}
