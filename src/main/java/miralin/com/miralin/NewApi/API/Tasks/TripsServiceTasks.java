/*
 * Builds three background HTTP calls against the trips endpoint: a GET that lists trips for a
 * contact and set of vehicles, a POST that sends a comment to the active-trip resource, and a PUT
 * that attaches a comment to one trip. Each public method stores its token in the static mToken
 * shared through TaskAbstract and returns an AsyncTask that has not been started, so the caller
 * must execute it. Each doInBackground opens the connection and reads the body, from the input
 * stream on 200 or from the error stream otherwise. It lets an httpStatus field in that body
 * replace the HTTP code and packs both into a ServerResponse. onPostExecute then runs on the main
 * thread and reports through the base-class listener, cast to TripServiceTaskListener.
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
import java.util.ArrayList;

import miralin.com.miralin.NewApi.API.Models.Token;
import miralin.com.miralin.NewApi.API.Models.Trips;
import miralin.com.miralin.NewApi.API.ServerResponse;
import miralin.com.miralin.Tools.Console;

import org.json.JSONObject;

public class TripsServiceTasks extends TaskAbstract {

    private String tempUrl = "http://dev3.tracking-api.example//api/v2/trips?vehicleIds=30554,30555,30556&startDate=20170601000001&endDate=20170725235959";

    /**
     * Callbacks fired from onPostExecute: tripsObtained after a successful GET, commentAdd after a
     * successful PUT, and error with the final status code, which is -1 when no code was obtained
     * at all.
     */
    public interface TripServiceTaskListener extends TaskListener {
        void tripsObtained(String result, ArrayList<Trips> trips);

        void error(int responseCode);

        void commentAdd();
    }

    //////////////////////
    // Trips/ By Contact
    /////////////////////
    public AsyncTask<Void, Void, ServerResponse> getTrip(int contactId, String vehiculeId, String startDate, String endDate, Token mToken) {
        // Published to the static base-class field so other tasks, such as
        // VehicleServiceTasks.getVehiclesItem, can read it; the request built below uses the
        // method parameter itself.
        TaskAbstract.mToken = mToken;

        // Nothing is sent until the caller calls execute on the returned task, and an AsyncTask
        // instance can be executed only once.
        return new AsyncTask<Void, Void, ServerResponse>() {
            Long result;


            @Override
            protected ServerResponse doInBackground(Void... params) {
                URL url = null;
                HttpURLConnection conn = null;
                // -1 means no status was received; it survives when getResponseCode throws,
                // because that IOException jumps to the outer catch, and onPostExecute then takes
                // the no-connection branch.
                int responseCode = -1;
                String responseData = null;
                try {
                    try {
                        // Values are concatenated as given, so they must already be URL-safe:
                        // vehiculeId "1,2" and contactId 7 give a query of
                        // vehicleIds=1,2&contactIds=7&startDate=...&endDate=....
                        url = new URL("http://dev3.tracking-api.example//api/v2//trips?vehicleIds=" + vehiculeId +  "&contactIds=" + contactId + "&startDate=" + startDate + "&endDate=" + endDate);
                    } catch (Exception e) {
                    }
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Authorization", "Bearer " + mToken.getAccess_token());
                    // For a 4xx or 5xx answer HttpURLConnection returns the code here instead of
                    // throwing, which is what lets the branch below read the server's error body.
                    responseCode = conn.getResponseCode();
                    try {
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            InputStreamReader iStreamReader = new InputStreamReader(conn.getInputStream());
                            BufferedReader bufferReader = new BufferedReader(iStreamReader, 8192);
                            responseData = "";
                            String line = "";
                            // readLine strips line terminators, so a multi-line body is joined
                            // into a single string.
                            while ((line = bufferReader.readLine()) != null) {
                                responseData += line;
                            }
                            iStreamReader.close();
                        } else if (conn.getErrorStream() != null) {
                            InputStreamReader iStreamReader = new InputStreamReader(conn.getErrorStream());
                            BufferedReader bufferReader = new BufferedReader(iStreamReader, 8192);
                            responseData = "";
                            String line = "";
                            while ((line = bufferReader.readLine()) != null) {
                                responseData += line;
                            }
                            iStreamReader.close();
                        }
                    } catch (IOException e) {
                    }
                    // the status reported in the body takes precedence over the HTTP code
                    try {
                        // A null or non-JSON body, or one without an integer httpStatus, throws
                        // and keeps the HTTP code; an HTTP 200 whose body has httpStatus 404
                        // becomes 404 and is reported as an error.
                        JSONObject jsonInfo = new JSONObject(responseData);
                        responseCode = jsonInfo.getInt("httpStatus");
                    } catch (Exception e) {
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    Log.e("Appygram Example", "Error sending appygram", e);
                }
                return new ServerResponse(responseCode, responseData);
            }

            @Override
            protected void onPostExecute(ServerResponse result) {
                Log.d("onPostExecute", "result is: " + result.getRequestResponse());
                // Success needs both a body and a final code of 200; a 200 whose body could not be
                // read goes to the error branches.
                if (result.getRequestResponse() != null && result.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    ArrayList<Trips> trips = new ArrayList<Trips>();
                    try {
                        // If parsing throws, the listener still receives the raw body, paired with
                        // an empty list.
                        trips = Trips.getTripsArrayFromData(result);
                    } catch (Exception e) {
                    }
                    ((TripServiceTaskListener)listener).tripsObtained(result.getRequestResponse(),trips);
                } else if(result.getResponseCode() == -1){
                    // A code of -1 means no status reached the app, so it is logged as a
                    // connection failure before being passed on.
                    Console.writeToLogs("onPostExecute", "no connection");
                    ((TripServiceTaskListener)listener).error(result.getResponseCode());
                } else {
                    // Every other outcome lands here, including a 200 with a null body and any
                    // non-200 code taken from the body.
                    Console.writeToLogs("onPostExecute", "erreur while getting the trips"+result.getRequestResponse());
                    ((TripServiceTaskListener)listener).error(result.getResponseCode());
                }
            }
        };
    }


    //////////////////////
    // Post Active Trip
    /////////////////////
    public AsyncTask<Void, Void, ServerResponse> postActiveTrip(String comment, Token mToken) {
        TaskAbstract.mToken = mToken;

        return new AsyncTask<Void, Void, ServerResponse>() {
            Long result;


            @Override
            protected ServerResponse doInBackground(Void... params) {
                HttpURLConnection conn = null;
                int responseCode = -1;
                String responseData = null;
                try {
                    conn = (HttpURLConnection) new URL("http://dev3.tracking-api.example//api/v2//trips/activeTrips").openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Authorization", "Bearer " +mToken.getAccess_token());
                    // Output must be enabled before getOutputStream; together with the POST method
                    // it lets the request carry a body.
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    // Redirects are not followed, so a 3xx answer keeps its own code and goes
                    // through the non-200 branch.
                    conn.setInstanceFollowRedirects(false);
                    conn.setUseCaches(false);
                    DataOutputStream wr;

                    // Opening the output stream connects and sends the headers, so all request
                    // properties must be set before this line.
                    wr = new DataOutputStream(conn.getOutputStream());
                    try {
                        // String.valueOf turns a null comment into the text "null", so the body is
                        // {"comment":"..."} unless this block throws, in which case the request
                        // goes out with an empty body.
                        wr.write(new JSONObject().put("comment", String.valueOf(comment)).toString().getBytes("UTF-8"));
                    } catch (Exception e) {
                        Console.writeToLogs("postExpense", "error while transferring expense"+e);

                    }
                    wr.flush();
                    wr.close();
                    // Reading the code completes the request; an IOException here skips reading
                    // and parsing, and the task returns -1 with a null body.
                    responseCode = conn.getResponseCode();
                    try {
                        if(responseCode == HttpURLConnection.HTTP_OK){
                            InputStreamReader iStreamReader = new InputStreamReader(conn.getInputStream());
                            BufferedReader bufferReader =  new BufferedReader(iStreamReader, 8192);
                            responseData = "";
                            String line = "";
                            while ((line = bufferReader.readLine()) != null) {
                                responseData += line;
                            }
                            iStreamReader.close();
                        } else if (conn.getErrorStream() != null) {
                            InputStreamReader iStreamReader = new InputStreamReader(conn.getErrorStream());
                            BufferedReader bufferReader =  new BufferedReader(iStreamReader, 8192);
                            responseData = "";
                            String line = "";
                            while ((line = bufferReader.readLine()) != null) {
                                responseData += line;
                            }
                            iStreamReader.close();
                        }
                    } catch (IOException e) {
                    }
                    // the status reported in the body takes precedence over the HTTP code
                    try {
                        JSONObject jsonInfo = new JSONObject(responseData);
                        responseCode = jsonInfo.getInt("httpStatus");
                    } catch (Exception e) {
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    Log.e("Appygram Example", "Error sending appygram", e);
                }
                return new ServerResponse(responseCode,responseData);
            }

            @Override
            protected void onPostExecute(ServerResponse result) {
                Log.d("onPostExecute", "result is: " + result.getRequestResponse());
                // This task has no listener callback: success is silent and any other outcome is
                // only logged.
                if (result.getRequestResponse() != null && result.getResponseCode() == HttpURLConnection.HTTP_OK) {
                } else {
                    Console.writeToLogs("onPostExecute", "erreur while adding the expenses" + result.getRequestResponse());
                }
            }
        };
    }


    //////////////////////
    // Post Memo On Trip
    /////////////////////
    public AsyncTask<Void, Void, ServerResponse> postComment(int tripsID, String comment, Token mToken) {
        TaskAbstract.mToken = mToken;

        return new AsyncTask<Void, Void, ServerResponse>() {
            Long result;


            @Override
            protected ServerResponse doInBackground(Void... params) {
                HttpURLConnection conn = null;
                int responseCode = -1;
                // Lines from whichever stream is chosen are appended here; what the task returns
                // is responseBody, which is copied from this afterwards.
                String responseData = "";
                String responseBody = null;
                try {
                    conn = (HttpURLConnection) new URL("http://dev3.tracking-api.example//api/v2//trips").openConnection();
                    conn.setRequestMethod("PUT");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Authorization", "Bearer " + mToken.getAccess_token());
                    conn.addRequestProperty("Accept", "application/json");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());

                    JSONObject obj = new JSONObject();
                    try {
                        // With tripsID 42 and comment "late", the body holds tripIds "42", empty
                        // strings for vehicle, driver, type and tags, and comment "late"; a null
                        // comment makes put drop the key instead.
                        obj.put("tripIds", String.valueOf(tripsID));
                        obj.put("vehicle", "");
                        obj.put("driver", "");
                        obj.put("type", "");
                        obj.put("tags", "");
                        obj.put("comment", comment);
                    } catch (Exception e) {
                    }

                    wr.write(obj.toString().getBytes("UTF-8"));
                    wr.flush();
                    wr.close();
                    try {
                        // Unlike getTrip, a failure here is swallowed, so the code stays -1 and
                        // the error-stream branch is tried next.
                        responseCode = conn.getResponseCode();
                    } catch (Exception e) {
                    }
                    // the body stays null only when the response stream cannot be opened, and
                    // empty when a non-200 answer has no error stream
                    try {
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            InputStreamReader iStreamReader = new InputStreamReader(conn.getInputStream());
                            BufferedReader bufferReader = new BufferedReader(iStreamReader, 8192);
                            String line = "";
                            // A read error stops the loop but keeps the lines already read, and
                            // responseBody still receives that partial text.
                            try {
                                while ((line = bufferReader.readLine()) != null) {
                                    responseData += line;
                                }
                                iStreamReader.close();
                            } catch (IOException e) {
                            }
                        } else if (conn.getErrorStream() != null) {
                            InputStreamReader iStreamReader = new InputStreamReader(conn.getErrorStream());
                            BufferedReader bufferReader = new BufferedReader(iStreamReader, 8192);
                            String line = "";
                            try {
                                while ((line = bufferReader.readLine()) != null) {
                                    responseData += line;
                                }
                                iStreamReader.close();
                            } catch (IOException e) {
                            }
                        }
                        responseBody = responseData;
                    } catch (IOException e) {
                    }
                    // the status reported in the body takes precedence over the HTTP code
                    try {
                        JSONObject jsonInfo = new JSONObject(responseBody);
                        responseCode = jsonInfo.getInt("httpStatus");
                    } catch (Exception e) {
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    Log.e("Appygram Example", "Error sending appygram", e);
                }
                return new ServerResponse(responseCode, responseBody);
            }

            @Override
            protected void onPostExecute(ServerResponse result) {
                Log.d("onPostExecute", "result is: " + result.getRequestResponse());
                // Success is signalled through commentAdd, which carries no data.
                if (result.getRequestResponse() != null && result.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    ArrayList<Trips> trips = new ArrayList<Trips>();
                    try {
                        trips = Trips.getTripsArrayFromData(result);
                    } catch (Exception e) {
                    }

                    ((TripServiceTaskListener)listener).commentAdd();
                } else {
                    // All failures, including -1, go to error with their code; there is no
                    // separate no-connection case as in getTrip.
                    Console.writeToLogs("onPostExecute", "erreur while getting the trips"+result.getRequestResponse());
                    ((TripServiceTaskListener)listener).error(result.getResponseCode());
                }
            }
        };
    }

}
