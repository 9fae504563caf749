package miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import miralin.com.miralin.NewApi.API.APIMiralinURL;
import miralin.com.miralin.NewApi.API.Models.Function;
import miralin.com.miralin.NewApi.API.ServerResponse;
import miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI.ControllerConfigurationDTO_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.ControllerConfiguration_OldAPI;

/**
 * Tasks for the per-device endpoints under "/app/api/devices/{id}/remote/". Each method returns a
 * new AsyncTask that can be executed only once. Its callbacks run on the UI thread.
 */
public class DevicesTask_OldAPI extends TaskAbstract_OldAPI implements APIMiralinURL {

    /* ====================================================================================================================
    Attributs
   ====================================================================================================================*/
    private final String TAG = "DevicesTask_OldAPI";

    /* ====================================================================================================================
        CONSTRUCTOR
       ====================================================================================================================*/
    public DevicesTask_OldAPI(String url_mode, String uuid, String pte) {
        // The parent keeps the URL mode and uses uuid and pte as the credentials for every
        // request.
        super(url_mode, uuid, pte);
    }

    /* ====================================================================================================================
        INTERFACES
       ====================================================================================================================*/
    public interface DeviceControllerTaskListener extends TaskListener_OldAPI {

        /**
         * Confirmation d'envoi de la fonction
         * @param error null si tout est bon ou sinon message d'erreur
         */
        void FunctionSended(String error, ControllerConfiguration_OldAPI cc);

        /**
         * Confirmation d'envoi du commentaire
         * @param error null si tout est bon ou sinon message d'erreur
         * @param id_gps numéro de la gateway à laquelle le commentaire a été envoyé
         * @param comment commentaire envoyé
         */
        void CommentSended(String error, int id_gps, String comment);

        /**
         * Confirmation d'obtention d'une configuration d'une gateway par rapport à son id_gps
         * @param error null si tout est bon ou sinon message d'erreur
         */
        void ConfigurationObtained(String error, ControllerConfiguration_OldAPI cc);
    }

    /* ====================================================================================================================
    Methode de creation des taches
    ====================================================================================================================*/

    /**
     *
     * Commentaire anciennement destiné à une gateway.
     * Correspond dorénavant à un appareil
     *
     * @param  deviceId    - Id du device auquel le commentaire sera envoyé
     * @param  comment                - Commentaire à envoyer
     */
    public AsyncTask<Void, Void, ServerResponse> sendComment(String comment, int deviceId) {

        // comment is sent as the raw POST body, with no JSON wrapping or encoding here.
        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {

                //On essaie de se connecter
                HttpURLConnection urlConnection = null;
                URL url = createURL(urlMode + "/app/api//devices/" + deviceId + "/remote/comment");
                urlConnection = connection(url);
                //On set les crentials
                urlConnection = setCredential(urlConnection);

                //ENVOIE DE LA REQUETE


                //Envoi du commentaire au serveur
                try {

                    // A failure while writing the body is only logged. The response code is still
                    // read afterwards.
                    setRequestPost(urlConnection, comment, true);

                } catch (Exception e) {

                    Log.e(TAG + "postExpense", "EXception on JSON EXPENSE_DTO " + e.toString());
                }

                //RECUPERATION DE LA REPONSE
                String responseContent = null;
                int responseCode = -1;

                Log.d(TAG + "postExpense", "Verification réponse du serveur");
                responseCode = getResponseCode(urlConnection);
                Log.i(TAG + "postExpense", "Response Code: " + responseCode);

                //response code valide, l'utilisateur a bien recu l'objet
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    responseContent = getRequestResponse(urlConnection);

                } else if (urlConnection.getErrorStream() != null) {

                    responseContent = urlConnection.getErrorStream().toString();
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

                if (serverResponse.getResponseCode() != HttpURLConnection.HTTP_OK) {

                    //todo utiliser liste des erreur API
                    error = getServerError(serverResponse.getResponseCode(), TAG + " postExpense()");
                }

                if (listener == null) {

                    Log.e(TAG + "postExpense", "listener null");
                } else {
                    ((DeviceControllerTaskListener) listener).CommentSended(error, deviceId, comment);
                }

            }
        };
    }


    /**
     * Envoyer une fonction à une/des devices pour que les appareils effectuent une action.
     *
     * @param  fct     - La fonction à envoyer
     */
    public AsyncTask<Void, Void, ServerResponse> postFunction(Function fct, int id) {

        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {

                //On essaie de se connecter
                HttpURLConnection urlConnection = null;

                // id is an int placed in the path. For 7 the URL is urlMode +
                // "/app/api/devices/7/remote/function".
                URL url = createURL(urlMode + "/app/api/devices/" + id + "/remote/function");

                //todo tester la fonction timestamp en Timestamp en Long
                Date date = new Date();
                // The timestamp is set before toJSON, so the JSON sent carries the moment of
                // sending in milliseconds since the epoch. This changes the caller's Function
                // object, and each run overwrites the value.
                fct.setDatetime(date.getTime());
                // The timestamp and the credentials are both in place before getResponseCode sends
                // the request.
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
                } else {

                    try {

                        // If there is no error stream, this constructor throws. The empty catch
                        // swallows it and responseContent stays null.
                        InputStreamReader in = new InputStreamReader(urlConnection.getErrorStream());
                        BufferedReader bf = new BufferedReader(in, 8 * 1024);
                        String line = "";
                        // Lines are joined without separators, so an error body of "a" and "b" on
                        // two lines becomes "ab". If reading fails partway, the text read so far
                        // is kept.
                        responseContent = "";
                        while ((line = bf.readLine()) != null) {

                            responseContent += line;
                        }

                        in.close();

                    } catch (Exception e) {
                    }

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

                ControllerConfiguration_OldAPI data = null;

                if(serverResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    //le code est bon, pas d'erreur, on peut récup la réponse en Json
                    try {
                        String sJson = serverResponse.getRequestResponse();

                        if (sJson != null) {
                            Log.d(TAG + " -> getConfiguration()", "transformation JSON en Objet ControllerConfiguration");
                            //todo Adaptation objet sur reception serveur
                            data = ControllerConfigurationDTO_OldAPI.ControllerConfigurationDTOAdaptor(sJson);

                        }
                    } catch (Exception e) {
                        error = "ControllerConfigurationDTO.ControllerConfigurationDTOAdaptor -> Erreur JSON du serveur\n" + e.toString();
                    }
                } else {
                    //tout les autres codes de réponses correspondent à une erreur
                    error = getServerError(serverResponse.getResponseCode(), TAG + " postFunction()");
                }
                // Sent, refused or unreadable: the outcome, with the configuration the server sent back
                if (listener != null)
                    ((DeviceControllerTaskListener) listener).FunctionSended(error, data);
            }
        };
    }

    /**
     * Demander pour récupérer les infos de configuration d'une devices (DEVICE ID)
     *
     * @param id_device      - Id du device
     */
    public AsyncTask<Void, Void, ServerResponse> getConfiguration(int id_device) {

        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {

                //On essaie de se connecter
                HttpURLConnection urlConnection = null;
                // Reads the device status and reports it through ConfigurationObtained as a
                // ControllerConfiguration_OldAPI.
                URL url = createURL(urlMode + "/app/api//devices/" + id_device + "/remote/status");
                urlConnection = connection(url);
                //On set les crentials
                urlConnection = setCredential(urlConnection);

                String responseContent = null;
                int responseCode = -1;

                //RECUPERATION DE LA REPONSE

                Log.d(TAG + " -> getConfiguration()", "Verification réponse du serveur");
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
                // data stays null on every failure path. The callback below runs on every outcome,
                // so listener has to be set and has to implement DeviceControllerTaskListener.
                ControllerConfiguration_OldAPI data = null;

                if(serverResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    //le code est bon, pas d'erreur, on peut récup la réponse en Json
                    try {
                        String sJson = serverResponse.getRequestResponse();

                        // A 200 with no body gives both error and data null.
                        if (sJson != null) {
                            Log.d(TAG + " -> getConfiguration()", "transformation JSON en Objet ControllerConfiguration");
                            //todo Adaptation objet sur reception serveur
                            data = ControllerConfigurationDTO_OldAPI.ControllerConfigurationDTOAdaptor(sJson);
                        }
                    } catch (Exception e) {
                        // A parse failure becomes the error text, with the exception appended.
                        // data stays null in that case.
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

}
