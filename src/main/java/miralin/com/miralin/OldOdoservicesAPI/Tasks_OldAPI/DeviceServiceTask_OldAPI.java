package miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI;

import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import miralin.com.miralin.NewApi.API.APIMiralinURL;
import miralin.com.miralin.NewApi.API.Models.Function;
import miralin.com.miralin.NewApi.API.ServerResponse;
import miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI.ControllerConfigurationDTO_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.ControllerConfiguration_OldAPI;
import miralin.com.miralin.Tools.Console;

/**
 * Tasks for the old deviceController endpoints, all addressed by gateway id. Each method returns a
 * new, unstarted AsyncTask that can be executed only once. Callbacks run on the UI thread and cast
 * listener without a null check, so a DeviceControllerTaskListener has to be set before execution.
 */
@Deprecated
public class DeviceServiceTask_OldAPI extends TaskAbstract_OldAPI implements APIMiralinURL {



    /**
     * Error text that postComment reports when the server answers 200 with any body other than
     * "true". Listeners can compare the error they receive against it.
     */
    public static final String DEV_CTRL_TASK_ERROR_NO_TRIP = "no current trip activated";



    /* ====================================================================================================================
        Attributs
       ====================================================================================================================*/

    private String urlMode;
    private final String TAG = "DeviceServiceTask_OldAPI";






    /* ====================================================================================================================
        INTERFACES
       ====================================================================================================================*/

    public interface DeviceControllerTaskListener extends TaskListener_OldAPI {
        void FunctionSended(String error);
        void CommentSended(String error, int dev_id, String comment);
        void ConfigurationObtained(String error, ControllerConfiguration_OldAPI cc);

    }


    /* ====================================================================================================================
        CONSTRUCTOR
       ====================================================================================================================*/

    public DeviceServiceTask_OldAPI(String mode, String uuid, String pte) {

        super();

        // This class declares its own urlMode, and every URL below is built from that field.
        this.urlMode = mode;
        this.password = pte;
        this.username = uuid;

    }
    //Creation de la tache
    //Methode de creation des taches  ===============================================

    /**
     * Demander pour récupérer les infos de configuration d'un appareil (GPS ID)
     *
     * @param id_gps      - Id de la gateway
     */
    public AsyncTask<Void, Void, ServerResponse> getConfiguration(int id_gps) {

        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {

                //On essaie de se connecter
                HttpURLConnection urlConnection = null;
                // id_gps is an int, so it needs no escaping. For 42 the URL ends in
                // "getConfiguration?idGps=42".
                URL url = createURL(urlMode + "/app/api/deviceController/getConfiguration?idGps=" + Integer.toString(id_gps));
                urlConnection = connection(url);
                //On set les crentials
                urlConnection = setCredential(urlConnection);

                String responseContent = null;
                int responseCode = -1;

                //RECUPERATION DE LA REPONSE

                Log.d(TAG + " -> getConfiguration()", "Verification réponse du serveur");
                // Credentials have to be applied before this call, because reading the response
                // code sends the request.
                responseCode = getResponseCode(urlConnection);
                Log.i(TAG + " -> getConfiguration()", "Response Code: " + responseCode);

                //response code valide, le serveur a bien recu l'objet
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    responseContent = getRequestResponse(urlConnection);
                    Log.i(TAG + " -> getConfiguration()", "Request Response: " + responseContent);
                }

                // Closing the connection
                deconnection(urlConnection);

                return new ServerResponse(responseCode, responseContent);
            }

            @Override
            protected void onPostExecute(ServerResponse serverResponse) {
                super.onPostExecute(serverResponse);

                //gestion du resultat
                String error = null;
                ControllerConfiguration_OldAPI data = null;

                // Only exactly 200 counts as success. Every other code, including other 2xx codes,
                // goes through getServerError.
                if(serverResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    //le code est bon, pas d'erreur, on peut récup la réponse en Json
                    try {
                        String sJson = serverResponse.getRequestResponse();

                        // A 200 with no body leaves both error and data null.
                        if (sJson != null) {
                            Log.d(TAG + " -> getConfiguration()", "transformation JSON en Objet ControllerConfiguration");
                            //todo Adaptation objet sur reception serveur
                            data = ControllerConfigurationDTO_OldAPI.ControllerConfigurationDTOAdaptor(sJson);

                            //todo C'est pas le bon name
                            Console.writeToLogs("getConfiguration", "GetConfiguration");
                        }
                    } catch (Exception e) {
                        // A parse failure becomes the error text, with the exception appended, and
                        // data stays null.
                        error = "ControllerConfigurationDTO.ControllerConfigurationDTOAdaptor -> Erreur JSON du serveur" + e;
                    }
                } else {
                    //tout les autres codes de réponses correspondent à une erreur
                    error = getServerError(serverResponse.getResponseCode(), TAG + " getConfiguration()");
                }

                ((DeviceControllerTaskListener) listener).ConfigurationObtained(error, data);
             }
        };
    }

    /**
     * Envoyer une fonction à la gateway pour que les appareils effectuent une action
     *
     * @param  fct     - La fonction à envoyer
     */
    public AsyncTask<Void, Void, ServerResponse> postFunction(Function fct) {

        // The function is serialized when doInBackground runs, not when postFunction is called.
        // Changes made to fct before execution are therefore sent.
        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {

                //On essaie de se connecter
                HttpURLConnection urlConnection = null;
                URL url = createURL(urlMode + "/app/api/deviceController/postFunction");
                urlConnection = connection(url);
                //On set les crentials
                urlConnection = setCredential(urlConnection);

                //ENVOIE DE LA FONCTION
                String sJSON = fct.toJSON();

                Log.d(TAG + " -> postFunction()", "postFucntion sJSON " + sJSON);
                //Envoi de la fonction au serveur
                urlConnection = setRequestPost(urlConnection, sJSON, true);

                //RECUPERATION DE LA REPONSE
                String responseContent = null;
                int responseCode = -1;

                Log.d(TAG + " -> postFunction()", "Verification réponse du serveur");
                responseCode = getResponseCode(urlConnection);
                Log.i(TAG + " -> postFunction()", "Response Code: " + responseCode);

                //response code valide, le serveur a bien recu l'objet
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    responseContent = getRequestResponse(urlConnection);
                    Log.i(TAG + " -> postFunction()", "Request Response: " + responseContent);
                }

                // Closing the connection
                deconnection(urlConnection);

                return new ServerResponse(responseCode, responseContent);
            }

            @Override
            protected void onPostExecute(ServerResponse serverResponse) {
                super.onPostExecute(serverResponse);

                //ANALYSE DE LA REPONSE
                String error = null;

                // Success depends only on the status code. On 200 error stays null whatever the
                // body holds.
                if(serverResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    //le code est bon, pas d'erreur, on peut récup la réponse en Json
                    try {
                        String sJson = serverResponse.getRequestResponse();

                        if (sJson != null) {
                            Log.d(TAG + " -> getConfiguration()", "transformation JSON en Objet ControllerConfiguration");
                            //todo Adaptation objet sur reception serveur

                        }
                    } catch (Exception e) {
                        error = "ControllerConfigurationDTO.ControllerConfigurationDTOAdaptor -> Erreur JSON du serveur\n" + e.toString();
                    }
                } else {
                    //tout les autres codes de réponses correspondent à une erreur
                    error = getServerError(serverResponse.getResponseCode(), TAG + " postFunction()");
                }

                //todo Function  sended:  error \".toUpperCase() ?
                ((DeviceControllerTaskListener)listener).FunctionSended(error);
            }
        };
    }

    /**
     * Envoyer un commentaire à la gateway
     *
     * @param  id_gps     - L'id de la gateway
     * @param  comment     - Commentaire à envoyer
     */
    public AsyncTask<Void, Void, ServerResponse> postComment(int id_gps, String comment) {

        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {
                String encodedData = "";
                try {
                    // The comment travels in the query string, not the body, so it has to be
                    // percent-encoded: "a b&c" becomes "a+b%26c". The server has to decode it as
                    // ISO-8859-1. Every Java platform supports that charset, so the catch below is
                    // not expected to run.
                    encodedData = URLEncoder.encode(comment, CHARSET);
                } catch (UnsupportedEncodingException e) {
                    Console.writeToLogs(TAG + " -> postComment()", "Error encoding: " + e);
                }

                //On essaie de se connecter
                HttpURLConnection urlConnection = null;
                URL url = createURL(urlMode + "/app/api/deviceController/postComment?idGps=" + Integer.toString(id_gps) + "&comment=" + encodedData);
                urlConnection = connection(url);
                //On set les crentials
                urlConnection = setCredential(urlConnection);

                //Corps vide, le commentaire est passe dans l'URL
                String sJSON = "{}";

                //Envoi de la requete au serveur
                urlConnection = setRequestPost(urlConnection, sJSON, false);

                //RECUPERATION DE LA REPONSE
                String responseContent = null;
                int responseCode = -1;

                Log.d(TAG + " -> postComment()", "Verification réponse du serveur");
                responseCode = getResponseCode(urlConnection);
                Log.i(TAG + " -> postComment()", "Response Code: " + responseCode);

                //response code valide, le serveur a bien recu l'objet
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    responseContent = getRequestResponse(urlConnection);
                    Log.i(TAG + " -> postComment()", "Request Response: " + responseContent);
                }

                // Closing the connection
                deconnection(urlConnection);

                return new ServerResponse(responseCode, responseContent);
            }

            @Override
            protected void onPostExecute(ServerResponse serverResponse) {
                // The callback returns id_gps and the unencoded comment so the listener can match
                // the reply to its request.
                super.onPostExecute(serverResponse);
                //ANALYSE DE LA REPONSE
                String error = null;

                //todo pas testé
                if(serverResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // Only a body of exactly "true" means the comment was accepted. Any other 200
                    // body is reported as DEV_CTRL_TASK_ERROR_NO_TRIP.
                    error = (serverResponse.getRequestResponse().equals("true")) ? null : DEV_CTRL_TASK_ERROR_NO_TRIP;
                } else {
                    //tout les autres codes de réponses correspondent à une erreur
                    error = getServerError(serverResponse.getResponseCode(), TAG + " postComment()");
                }

                ((DeviceControllerTaskListener)listener).CommentSended(error, id_gps, comment);
            }
        };
    }
}
