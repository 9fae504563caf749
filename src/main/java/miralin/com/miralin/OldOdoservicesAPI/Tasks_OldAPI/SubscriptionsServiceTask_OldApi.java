/*
 * Wraps calls to the subscription service in AsyncTask objects that each public method builds but
 * does not start, so the caller must execute the returned task and set the listener first. In
 * every task, doInBackground builds the URL from urlMode, opens the connection through inherited
 * helpers, reads the status code and either the body or the error body, copies "code" and
 * "message" from it into a ServerResponse and calls deconnection. onPostExecute then runs on the
 * main thread, maps the body to models and calls one SubscriptionServiceTaskListener method. The
 * device details captured in the constructor go to the connection helpers of the status, plan and
 * association requests. Three of the tasks share the erreur field to pass failure text to the
 * listener.
 */
package miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import miralin.com.miralin.NewApi.API.APIMiralinURL;
import miralin.com.miralin.NewApi.API.ServerResponse;
import miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI.MobileStatusDTO_OldApi;
import miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI.SubscriptionPackageDTO_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.MobileStatus_OldApi;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.SubscriptionPackage_OldApi;
import miralin.com.miralin.Tools.Console;
import miralin.com.miralin.Tools.OdoHash;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * urlMode, listener, username and password are not declared in this class. urlMode is the base
 * address every request path is appended to, and username and password are static, as the second
 * constructor assigns them through the class name.
 */
public class SubscriptionsServiceTask_OldApi extends TaskAbstract_OldAPI implements APIMiralinURL {
    //region Interface listener
    public interface SubscriptionServiceTaskListener extends TaskListener_OldAPI {
        /**
         * Called by the getContactSubscription task with the "sku", "purchaseToken" and
         * "notificationStatus" values; any value that could not be read arrives as an empty
         * string, and error is the shared erreur field.
         */
        void contactSubscriptionReceive(String skye, String purchasedToken, String notificationState, String error);

        /**
         * Receives the plans parsed from a JSON array body, or null when the status is not 200,
         * the body is missing or it cannot be parsed.
         */
        void subscriptionPackageReceive(ArrayList<SubscriptionPackage_OldApi> listeSubsPackage, String error);

        /**
         * Receives the adapted status, or a freshly constructed MobileStatus_OldApi when the
         * status is not 200 or the body cannot be adapted.
         */
        void statusReceive(MobileStatus_OldApi status, String error);

        void subscriptionCheckResult();

        /**
         * error is null on HTTP 200 and otherwise the text getServerError builds from the status
         * code.
         */
        void subAssociated(String error);

        /**
         * sku stays empty and value stays -1 when the response is not 200 or lacks them.
         */
        void promoCodeResponseReceive(String error, String sku, int value);
    }
    //endregion

    //region private attribute
    private final static String TRIP_FILTER = "tripFilter";
    private final static String GPSES = "gpses";
    private final static String CONTACT = "contact";
    private final static String USER = "user";
    private final static String VEHICLES = "vehicles";
    private final static String CONTACT_LIST = "foreignContacts";
    private GPSServiceTask_OldAPI GpsServiceTask;
    /**
     * Shared by getContactSubscription, getMobileStatus and getSubscriptionPlans: each assigns it
     * only when its status is not 200 and passes its current value to the listener, and none of
     * them sets it back to null, so a failure text stays for later calls on the same instance.
     */
    String erreur = null;
    /**
     * Device details read once in the constructor and passed to the connection helpers of the
     * status, association and plan requests.
     */
    private String model;
    private String screenResolution;
    private String osVersion;
    //endregion

    //region Constructor
    public SubscriptionsServiceTask_OldApi(String urlMode) {
        // Passes the current static username and password to the superclass, so it takes whatever
        // values were stored earlier, for instance by the three-argument constructor.
        super(urlMode, username, password);
        this.urlMode = urlMode;
        // A base address in the plain-HTTP form of the service is switched to its HTTPS form; any
        // other base address is kept as given.
        if ("http://service.example".equals(this.urlMode)) {
            this.urlMode = "https://service.example";
        }
        model = Build.MODEL;
        osVersion = String.valueOf(android.os.Build.VERSION.RELEASE);
        // screenResolution holds widthPixels before heightPixels, so a display 1080 wide and 1920
        // high gives "1080 X 1920"; Resources.getSystem() gives the system display metrics rather
        // than those of an activity.
        int height = Resources.getSystem().getDisplayMetrics().widthPixels;
        int width = Resources.getSystem().getDisplayMetrics().heightPixels;
        screenResolution = String.valueOf(height) + " X " + String.valueOf(width);
    }

    public SubscriptionsServiceTask_OldApi(String urlMode, String username, String password) {
        super(urlMode, username, password);
        this.urlMode = urlMode;
        if ("http://service.example".equals(this.urlMode)) {
            this.urlMode = "https://service.example";
        }
        // The credentials go into static fields, so they are shared by every instance and used by
        // later calls of the one-argument constructor.
        SubscriptionsServiceTask_OldApi.username = username;
        SubscriptionsServiceTask_OldApi.password = password;

        model = Build.MODEL;
        osVersion = String.valueOf(android.os.Build.VERSION.RELEASE);
        int height = Resources.getSystem().getDisplayMetrics().widthPixels;
        int width = Resources.getSystem().getDisplayMetrics().heightPixels;
        screenResolution = String.valueOf(height) + " X " + String.valueOf(width);
    }
    //endregion


    //region getContactSubscription interface consumption
    public AsyncTask<Void, Void, ServerResponse> getContactSubscription(int contactId) {
        // The task is returned unstarted; execute() runs doInBackground on a worker thread and
        // then onPostExecute on the main thread, where the listener is called.
        return new AsyncTask<Void, Void, ServerResponse>() {
            /**
             * The tag used to produce log
             */
            private String METHOD_TAG = ".getContactSubscription()";

            @Override
            protected ServerResponse doInBackground(Void... params) {
                final String CLASS_TAG = "LoginServiceTask_OldAPI" + METHOD_TAG;
                //Connection URL
                URL url;
                HttpURLConnection connection;
                //Response parameters
                int responseCode = -1;
                String errorMessage = "";
                String requestResponse = null;
                int erreurCode = -1;

                // The contact id is the last path segment, so contactId 42 gives urlMode followed
                // by /subscription/memberships/42.
                String urlString = urlMode + "/subscription/memberships/" + contactId;
                //Etablissement de la connexion au server
                url = createURL(urlString);
                connection = setCredential(connectionWithMiralinToken(url, OdoHash.encrypt()));

                Log.d(CLASS_TAG, "Verification r\ufffdponse du serveur");
                responseCode = getResponseCode(connection);
                Log.i(CLASS_TAG, "Response Code: " + responseCode);
                if (responseCode == 200) {
                    requestResponse = getRequestResponse(connection);
                    Log.i(CLASS_TAG, "Request Response: " + requestResponse);
                } else {

                    if (url != null && connection != null) {
                        try {
                            //read the error stream
                            BufferedReader reader;

                            // getErrorStream() can return null; the InputStreamReader constructor
                            // then throws, the catch logs it and requestResponse stays null,
                            // because it is only set to "" after the reader exists.
                            InputStreamReader localReader = new InputStreamReader(connection.getErrorStream());

                            reader = new BufferedReader(localReader, 8192);

                            //read the response
                            String line = null;
                            requestResponse = "";
                            // Lines are joined without separators, which leaves the JSON text
                            // parseable below.
                            while ((line = reader.readLine()) != null) {
                                requestResponse += line;
                            }
                            localReader.close();


                        } catch (Exception e) {
                            Log.e("LoginServiceTask_OldAPI", e + "Erreur: la r\ufffdponse du serveur n'a pas pu \ufffdtre convertie dans le streambuffer");
                        }
                    }
                }
                // On a success body without "code", getInt throws, the exception is printed and
                // erreurCode stays -1; since getInt runs first, the message is then never read and
                // stays empty.
                if (requestResponse != null) {
                    try {
                        JSONObject json = new JSONObject(requestResponse);
                        erreurCode = json.getInt("code");
                        errorMessage = json.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                deconnection(connection);
                return new ServerResponse(responseCode, requestResponse, erreurCode, errorMessage);
            }

            @Override
            protected void onPostExecute(ServerResponse response) {
                JSONObject json;
                String skye = "";
                String purchasedToken = "";
                String notificationState = "";

                super.onPostExecute(response);
                // Only HTTP 200 is parsed here; on other codes the JSON code and message go to
                // getAccountRecongnitionError.
                if (response.getResponseCode() == 200) {
                    try {
                        if (response.getRequestResponse() != null) {
                            json = new JSONObject(response.getRequestResponse());
                        } else {
                            // With a null body json stays null, so each getString below throws
                            // NullPointerException into its own catch and all three values stay
                            // empty.
                            json = null;
                        }
                        // Each field is read in its own try, so a missing key leaves only that
                        // value empty.
                        try {
                            skye = json.getString("sku");
                        } catch (Exception e) {

                        }
                        try {
                            purchasedToken = json.getString("purchaseToken");
                        } catch (Exception e) {

                        }
                        try {
                            notificationState = json.getString("notificationStatus");
                        } catch (Exception e) {
                            purchasedToken = "";
                        }
                    } catch (Exception e) {
                        // Only a body that is not valid JSON reaches this catch; it logs the
                        // shared erreur if one is already set and does not change what the
                        // listener receives.
                        if (SubscriptionsServiceTask_OldApi.this.erreur != null) {
                            Console.writeToLogs("LoginServiceTask_OldAPI" + METHOD_TAG, SubscriptionsServiceTask_OldApi.this.erreur);
                        }
                    }
                } else {
                    // Turns the JSON code and message read in doInBackground into the text stored
                    // in the shared field.
                    SubscriptionsServiceTask_OldApi.this.erreur = getAccountRecongnitionError(response.getErrorCode(), response.getErrorMessage());
                }
                ((SubscriptionServiceTaskListener) listener).contactSubscriptionReceive(skye, purchasedToken, notificationState, SubscriptionsServiceTask_OldApi.this.erreur);
            }
        };
    }
    //endregion


    //region getMobileStatus interface consumption
    public AsyncTask<Void, Void, ServerResponse> getMobileStatus() {
        return new AsyncTask<Void, Void, ServerResponse>() {
            /**
             * The tag used to produce log
             */
            private String METHOD_TAG = ".getMobileStatus()";

            @Override
            protected ServerResponse doInBackground(Void... params) {
                final String CLASS_TAG = "LoginServiceTask_OldAPI" + METHOD_TAG;
                //Connection URL
                URL url;
                HttpURLConnection connection;
                //Response parameters
                int responseCode = -1;
                String errorMessage = "";
                String requestResponse = null;
                int erreurCode = -1;

                String urlString = urlMode + "/app/api/accountService/mobile/active";
                //Etablissement de la connexion au server
                url = createURL(urlString);
                // Passes an empty string as the second argument where the association request
                // passes OdoHash.encrypt().
                connection = setCredential(connectWithPhoneInformation(url, "", osVersion,model, screenResolution));

                Log.d(CLASS_TAG, "Verification r\ufffdponse du serveur");
                responseCode = getResponseCode(connection);
                Log.i(CLASS_TAG, "Response Code: " + responseCode);
                if (responseCode == 200) {
                    requestResponse = getRequestResponse(connection);
                    Log.i(CLASS_TAG, "Request Response: " + requestResponse);
                } else {

                    if (url != null && connection != null) {
                        try {
                            //read the error stream
                            BufferedReader reader;

                            InputStreamReader localReader = new InputStreamReader(connection.getErrorStream());

                            reader = new BufferedReader(localReader, 8192);

                            //read the response
                            String line = null;
                            requestResponse = "";
                            while ((line = reader.readLine()) != null) {
                                requestResponse += line;
                            }
                            localReader.close();


                        } catch (Exception e) {
                            Log.e("LoginServiceTask_OldAPI", e + "Erreur: la r\ufffdponse du serveur n'a pas pu \ufffdtre convertie dans le streambuffer");
                        }
                    }
                }
                if (requestResponse != null) {
                    try {
                        JSONObject json = new JSONObject(requestResponse);
                        // optInt and optString do not throw for missing keys: an absent "code"
                        // gives 0 and an absent "message" gives an empty string, so a success body
                        // yields code 0 instead of -1.
                        erreurCode = json.optInt("code", 0);
                        errorMessage = json.optString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                deconnection(connection);
                return new ServerResponse(responseCode, requestResponse, erreurCode, errorMessage);
            }

            @Override
            protected void onPostExecute(ServerResponse response) {
                JSONObject json;
                // Starts as a default status so the listener gets an object even when the call
                // fails or the body cannot be adapted.
                MobileStatus_OldApi status = new MobileStatus_OldApi();

                super.onPostExecute(response);
                if (response.getResponseCode() == 200) {
                    try {
                        if (response.getRequestResponse() != null) {
                            json = new JSONObject(response.getRequestResponse());
                            // Any exception from parsing or from MobildeStatusDTOAdaptor is caught
                            // below, and the default status is kept.
                            status = MobileStatusDTO_OldApi.MobildeStatusDTOAdaptor(json);
                        }
                    } catch (Exception e) {
                        if (SubscriptionsServiceTask_OldApi.this.erreur != null) {
                            Console.writeToLogs("LoginServiceTask_OldAPI" + METHOD_TAG, SubscriptionsServiceTask_OldApi.this.erreur);
                        }
                    }
                } else {
                    SubscriptionsServiceTask_OldApi.this.erreur = getAccountRecongnitionError(response.getErrorCode(), response.getErrorMessage());
                }
                ((SubscriptionServiceTaskListener) listener).statusReceive(status, SubscriptionsServiceTask_OldApi.this.erreur);
            }
        };
    }
    //endregion


    //region associateSubToAccount interface consumption
    public AsyncTask<Void, Void, ServerResponse> associateSubToAccount(int contactId, String purchaseToken) {
        return new AsyncTask<Void, Void, ServerResponse>() {

            @Override
            protected ServerResponse doInBackground(Void... params) {
                final String CLASS_TAG = "createAccount";
                //Connection URL
                URL url;
                HttpURLConnection connection;
                //Response parameters
                int responseCode = -1;
                String errorMessage = "";
                String requestResponse = null;
                int erreurCode = -1;

                //Etablissement de la connexion au server
                url = createURL(urlMode + "/subscription/memberships" + "?contactId=" + contactId + "&purchaseToken=" + purchaseToken);
                connection = connectWithPhoneInformation(url, OdoHash.encrypt(), osVersion,model, screenResolution);
                Console.writeToLogs("associateSubToAccount", "associateSubToAccount purchaseToken received");
                // The helpers are chained, each receiving the connection the previous one
                // returned, and the response code is read only after setRequestPut has been
                // applied.
                HttpURLConnection con = setCredential(connection);

                con = setRequestPut(con, "", true);


                Log.d(CLASS_TAG, "Verification r\ufffdponse du serveur");
                responseCode = getResponseCode(con);
                Log.i(CLASS_TAG, "Response Code: " + responseCode);
                if (responseCode == 200) {
                    requestResponse = getRequestResponse(con);
                } else {
                    // Non-200 bodies are read through the inherited getRequestErrorResponse, not
                    // the inline error-stream loop used by getContactSubscription, getMobileStatus
                    // and getSubscriptionPlans.
                    requestResponse = getRequestErrorResponse(con);
                }
                if (requestResponse != null) {
                    try {
                        JSONObject json = new JSONObject(requestResponse);
                        erreurCode = json.getInt("code");
                        errorMessage = json.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                deconnection(con);
                return new ServerResponse(responseCode, requestResponse, erreurCode, errorMessage);
            }

            @Override
            protected void onPostExecute(ServerResponse response) {
                // This local erreur shadows the shared field, so this task neither reads nor
                // changes the value the other tasks report.
                String erreur = null;
                super.onPostExecute(response);
                if (response.getResponseCode() != 200) {
                    // Only the HTTP status reaches getServerError here; the JSON code and message
                    // parsed in doInBackground are not used.
                    erreur = getServerError(response.getResponseCode(), "postExpense()");
                }
                // When no listener is set the result is only logged and then dropped.
                if (SubscriptionsServiceTask_OldApi.this.listener != null)
                    ((SubscriptionServiceTaskListener) SubscriptionsServiceTask_OldApi.this.listener).subAssociated(erreur);
                else {
                    Log.e("createAccount", "listener null");
                }
            }
        };
    }
    //endregion

    //region getSubscriptionPlans interface consumption
    public AsyncTask<Void, Void, ServerResponse> getSubscriptionPlans() {
        return new AsyncTask<Void, Void, ServerResponse>() {
            /**
             * The tag used to produce log
             */
            private String METHOD_TAG = ".getSubscriptionPackages()";

            @Override
            protected ServerResponse doInBackground(Void... params) {
                // The same rewrite as in the constructors, run again on the worker thread and
                // written back to the inherited urlMode field.
                if ("http://service.example".equals(urlMode)) {
                    urlMode = "https://service.example";
                }
                final String CLASS_TAG = "LoginServiceTask_OldAPI" + METHOD_TAG;

                //Connection URL
                URL url;
                HttpURLConnection connection;
                //Response parameters
                int responseCode = -1;
                String errorMessage = "";
                String requestResponse = null;
                int erreurCode = -1;

                String urlString = urlMode + "/subscription/products/plans";
                //Etablissement de la connexion au server
                url = createURL(urlString);
                // envInfo receives urlMode along with the device details.
                connection = setCredential(envInfo(url, OdoHash.encrypt(), osVersion,model, screenResolution,urlMode));

                Log.d(CLASS_TAG, "Verification r\ufffdponse du serveur");
                responseCode = getResponseCode(connection);
                Log.i(CLASS_TAG, "Response Code: " + responseCode);
                if (responseCode == 200) {
                    requestResponse = getRequestResponse(connection);
                    Log.i(CLASS_TAG, "Request Response: " + requestResponse);
                } else {

                    if (url != null && connection != null) {
                        try {
                            //read the error stream
                            BufferedReader reader;

                            InputStreamReader localReader = new InputStreamReader(connection.getErrorStream());

                            reader = new BufferedReader(localReader, 8192);

                            //read the response
                            String line = null;
                            requestResponse = "";
                            while ((line = reader.readLine()) != null) {
                                requestResponse += line;
                            }
                            localReader.close();


                        } catch (Exception e) {
                            Log.e("LoginServiceTask_OldAPI", e + "Erreur: la r\ufffdponse du serveur n'a pas pu \ufffdtre convertie dans le streambuffer");
                        }
                    }
                }
                // The success body is a JSON array, so new JSONObject throws here, the exception
                // is printed and erreurCode stays -1 with an empty message.
                if (requestResponse != null) {
                    try {
                        JSONObject json = new JSONObject(requestResponse);
                        erreurCode = json.getInt("code");
                        errorMessage = json.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                deconnection(connection);
                return new ServerResponse(responseCode, requestResponse, erreurCode, errorMessage);
            }

            @Override
            protected void onPostExecute(ServerResponse response) {
                JSONArray json;
                // Stays null unless a 200 body is present and parses, so the listener can receive
                // null instead of an empty list.
                ArrayList<SubscriptionPackage_OldApi> listeSubsPackage = null;

                super.onPostExecute(response);
                if (response.getResponseCode() == 200) {
                    try {
                        if (response.getRequestResponse() != null) {
                            // The plans arrive as a top-level JSON array, which
                            // SubscriptionPackageDTOAdaptor turns into the list.
                            json = new JSONArray(response.getRequestResponse());
                            listeSubsPackage = SubscriptionPackageDTO_OldAPI.SubscriptionPackageDTOAdaptor(json);
                        }
                    } catch (Exception e) {
                        if (SubscriptionsServiceTask_OldApi.this.erreur != null) {
                            Console.writeToLogs("LoginServiceTask_OldAPI" + METHOD_TAG, SubscriptionsServiceTask_OldApi.this.erreur);
                        }
                    }
                } else {
                    SubscriptionsServiceTask_OldApi.this.erreur = getAccountRecongnitionError(response.getErrorCode(), response.getErrorMessage());
                }
                ((SubscriptionServiceTaskListener) listener).subscriptionPackageReceive(listeSubsPackage, SubscriptionsServiceTask_OldApi.this.erreur);
            }
        };
    }
    //endregion

    //region Promo Code interface consumption

    public AsyncTask<Void, Void, ServerResponse> postPromoCode(String promoCode) {
        return new AsyncTask<Void, Void, ServerResponse>() {

            @Override
            protected ServerResponse doInBackground(Void... params) {
                final String CLASS_TAG = "createAccount";
                //Connection URL
                URL url;
                HttpURLConnection connection;
                //Response parameters
                int responseCode = -1;
                String errorMessage = "";
                String requestResponse = null;
                int erreurCode = -1;

                //Etablissement de la connexion au server
                url = createURL(urlMode + "/subscription/products/plans/promotions//" + promoCode);
                // Uses connectionWithMiralinToken like getContactSubscription, so the device
                // details are not passed with this request.
                connection = connectionWithMiralinToken(url, OdoHash.encrypt());
                HttpURLConnection con = setCredential(connection);

                Log.d(CLASS_TAG, "Verification r\ufffdponse du serveur");
                responseCode = getResponseCode(con);
                Log.i(CLASS_TAG, "Response Code: " + responseCode);
                if (responseCode == 200) {
                    requestResponse = getRequestResponse(con);
                } else {
                    requestResponse = getRequestErrorResponse(con);
                }
                // A success body without "code" makes getInt throw, leaving erreurCode -1 and the
                // message empty; onPostExecute does not use either.
                if (requestResponse != null) {
                    try {
                        JSONObject json = new JSONObject(requestResponse);
                        erreurCode = json.getInt("code");
                        errorMessage = json.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                deconnection(con);
                return new ServerResponse(responseCode, requestResponse, erreurCode, errorMessage);
            }

            @Override
            protected void onPostExecute(ServerResponse response) {
                JSONObject json;
                String sku = "";
                // value keeps -1 when the status is not 200 or the body has no usable first
                // subscription config.
                int value = -1;
                String erreur = null;
                super.onPostExecute(response);
                if (response.getResponseCode() == 200) {

                    try {
                        json = new JSONObject(response.getRequestResponse());
                        // sku is read from the top-level object and value from the first element
                        // of "subscriptionConfigs"; an empty array makes getJSONObject(0) throw,
                        // which skips both reads. Example:
                        // {"sku":"abc","subscriptionConfigs":[{"value":3}]} gives sku "abc" and
                        // value 3.
                        JSONArray subs = json.getJSONArray("subscriptionConfigs");
                        JSONObject sub = subs.getJSONObject(0);
                        try {
                            sku = json.getString("sku");
                        } catch (Exception e) {

                        }
                        try {
                            value = sub.getInt("value");
                        } catch (Exception e) {

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // As in associateSubToAccount, only the HTTP status becomes the error text,
                    // and the local erreur leaves the shared field untouched.
                    erreur = getServerError(response.getResponseCode(), "postExpense()");
                }
                if (SubscriptionsServiceTask_OldApi.this.listener != null)
                    ((SubscriptionServiceTaskListener) SubscriptionsServiceTask_OldApi.this.listener).promoCodeResponseReceive(erreur, sku, value);
                else {
                    Log.e("createAccount", "listener null");
                }
            }
        };
    }

    //endregion
}
