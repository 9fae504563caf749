/*
 * Fetches the profile of the user who owns a given access token and hands its contact part to a
 * listener. getAuthenticateUser returns an AsyncTask that has not been started. Its doInBackground
 * sends a GET with the token as a bearer header, reads the success or error body, and lets an
 * httpStatus field in that body replace the HTTP code. On a 200 with a body, onPostExecute pulls
 * data.contact out of the JSON into a Contact_Item and calls authenticateUserObtained, and
 * otherwise calls error. Unlike the trip tasks, the token is used only for this request and is not
 * stored in the shared base-class field.
 */
package miralin.com.miralin.NewApi.API.Tasks;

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
import miralin.com.miralin.Tools.Console;

import org.json.JSONObject;

public class UserServiceTask extends TaskAbstract {

    /**
     * Cast from the base-class listener field in onPostExecute; error carries no status code.
     */
    public interface getUserListener extends TaskListener {
        void authenticateUserObtained(String result, Contact_Item item);

        void error();
    }

        //////////////////////
    // authenticated
    // user
    /////////////////////
    public AsyncTask<Void, Void, ServerResponse> getAuthenticateUser(Token token) {

        return new AsyncTask<Void, Void, ServerResponse>() {

            Long result;

            @Override
            protected ServerResponse doInBackground(Void... params) {
                HttpURLConnection conn = null;
                int responseCode = -1;
                String data = null;
                try {
                    conn = (HttpURLConnection) new URL("http://dev3.tracking-api.example//api/v2/users/authenticatedUser").openConnection();
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Authorization", "Bearer " + token.getAccess_token());
                    try {
                        // A failure here is swallowed, so responseCode stays -1 and the non-200
                        // branch tries the error stream.
                        responseCode = conn.getResponseCode();
                    } catch (Exception e){
                    }
                    try {
                        if(responseCode == HttpURLConnection.HTTP_OK){
                            InputStreamReader iStreamReader = new InputStreamReader(conn.getInputStream());
                            BufferedReader bufferReader =  new BufferedReader(iStreamReader, 8192);
                            data = "";
                            String line = "";
                            while ((line = bufferReader.readLine()) != null) {
                                data += line;
                            }
                            iStreamReader.close();
                        } else if (conn.getErrorStream() != null) {
                            InputStreamReader iStreamReader = new InputStreamReader(conn.getErrorStream());
                            BufferedReader bufferReader =  new BufferedReader(iStreamReader, 8192);
                            data = "";
                            String line = "";
                            while ((line = bufferReader.readLine()) != null) {
                                data += line;
                            }
                            iStreamReader.close();
                        }
                    } catch (IOException e) {
                    }

                    // the status reported in the body takes precedence over the HTTP code
                    try {
                        // An HTTP 200 whose body carries httpStatus 401 ends up as 401, and
                        // onPostExecute calls error; a body without an integer httpStatus keeps
                        // the HTTP code.
                        JSONObject jsonInfo = new JSONObject(data);
                        responseCode = jsonInfo.getInt("httpStatus");
                    } catch (Exception e){
                    }
                    
                    conn.disconnect();
                } catch (IOException e) {
                    Log.e("Appygram Example", "Error sending appygram", e);
                }

                return new ServerResponse(responseCode,data);
            }

            @Override
            protected void onPostExecute(ServerResponse result) {
                Log.d("onPostExecute", "result is: " + result.getRequestResponse());
                Contact_Item item = new Contact_Item();
                // Requires both a body and a final code of 200; anything else calls error() with
                // no detail.
                if(result.getRequestResponse() != null  && result.getResponseCode() == HttpURLConnection.HTTP_OK){
                    try {
                        JSONObject jsonInfo = new JSONObject(result.getRequestResponse());

                        // Expects {"data":{"contact":{"id":...,"lastName":...,"firstName":...}}};
                        // getString returns each nested object as JSON text, which is parsed
                        // again, and a missing key or non-integer id throws into the catch below.
                        JSONObject jsonData = new JSONObject(jsonInfo.getString("data"));
                        JSONObject jsonContact = new JSONObject(jsonData.getString("contact"));
                        item.setId(jsonContact.getInt("id"));
                        item.setLastName(jsonContact.getString("lastName"));
                        item.setFirstName(jsonContact.getString("firstName"));
                        Console.writeToLogs("onPostExecute", "Authenticated user is: "+item.getFirstName()+" "+item.getLastName());
                        ((getUserListener)listener).authenticateUserObtained(result.getRequestResponse(), item);
                    }  catch (Exception e) {
                        // A parse failure is only logged, so neither authenticateUserObtained nor
                        // error is called in that case.
                        Log.d("Error", "Error: " + e);
                    }
                }else {
                    ((getUserListener)listener).error();
                }
            }
        };
    }

}
