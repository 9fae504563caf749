/*
 * Provides the static HTTP helpers that the task subclasses chain to make one request. createURL
 * feeds a connection method, which opens the connection and may add token and device headers, and
 * setCredential adds Basic authentication. A setRequest method then sets the verb and writes the
 * body, after which getResponseCode and getRequestResponse or getRequestErrorResponse read the
 * result, and getServerError turns a status into a message. Headers must be added before the body
 * is written or the response read, because those steps open the connection. Failures are logged
 * and returned as null, -1, empty or partial strings instead of being thrown.
 */
package miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Locale;

/**
 * Implements TaskError_OldAPI so that getServerError can use its message constants unqualified.
 */
public abstract class TaskAbstract_OldAPI implements TaskError_OldAPI
{
    /**
     * Used both to label the request headers and to encode the body in setRequestPost and
     * setRequestPut, so the declared charset matches the bytes actually sent.
     */
    protected static final String CHARSET = "iso-8859-1";
    private static final String TAG = "TaskAbstract" ;

    protected String urlMode ;
    /**
     * Static, so each construction with credentials replaces the pair that setCredential encodes
     * for every task, including tasks built earlier.
     */
    protected static String username ;
    protected static String password ;

    protected TaskListener_OldAPI listener ;

    public TaskAbstract_OldAPI()
    {
        // Also clears the shared static credentials, so a later setCredential call from any task
        // encodes "null:null" until another constructor sets them.
        urlMode = null ;
        username = null ;
        password = null ;
    }

    /**
     * sUrlMode must be non-null, because equals is called on it.
     */
    public TaskAbstract_OldAPI(String sUrlMode, String sUsername, String sPassword)
    {
        this.urlMode = sUrlMode ;
        if(sUrlMode.equals("http://tracking-service.example"))
            this.urlMode = "http://tracking-service.example" ;
        username = sUsername ;
        password = sPassword ;
    }

    public void setListener(TaskListener_OldAPI listener)
    {
        this.listener = listener;
    }

    public boolean hasListener()
    {
        // True once setListener has been given a non-null listener.
        return this.listener != null ;
    }

//==================================
//     HTTP URL Connection METHODS
//==================================
    /**
     *  Set credential in urlConnection
     *
     * @param urlConnection
     */
    public static HttpURLConnection setCredential(HttpURLConnection urlConnection)
    {
        Log.d(TAG, "setCredential(HttpURLConnection urlConnection)") ;
        // Reads the static pair at call time, so the header reflects the most recent constructor
        // call, not necessarily the one that built the caller.
        String  userCredentials = createBasicAuth(username, password) ;
        // A null connection, as returned by the connection methods on failure, passes through
        // unchanged.
        if(urlConnection != null)
            urlConnection.setRequestProperty ("Authorization", "Basic " + userCredentials) ;
        return urlConnection ;
    }

    /**
     * Set urlConnection method to POST. If an error occured, disconnect urlConnection.
     *
     * @param urlConnection
     * @param sJson
     * @return
     */
    public static HttpURLConnection setRequestPost(HttpURLConnection urlConnection, String sJson, boolean bOutput)
    {
        String logStringpath = TAG + "setRequestPost()" ;
        DataOutputStream dataOutputStream = null ;
        try
        {
            Log.i(logStringpath, "setting up post parameter") ;
            // Must run before the body is written: getOutputStream below connects, and once
            // connected the method and headers can no longer be changed.
            urlConnection.setRequestMethod("POST") ;
            urlConnection.setRequestProperty("Content-Type", "application/json") ;
            urlConnection.setRequestProperty("Content-Charset", CHARSET) ;
            urlConnection.setRequestProperty("Accept-Charset", CHARSET) ;
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(bOutput) ;

            Log.i(logStringpath, "set dataOutputStream with sJson length " + sJson.length()) ;
            try
            {
                dataOutputStream = new DataOutputStream(urlConnection.getOutputStream()) ;
                // Encodes the JSON as ISO-8859-1 with one byte per character, so "é" becomes the
                // single byte 0xE9; characters outside that range become the charset's replacement
                // byte.
                dataOutputStream.write(sJson.getBytes(CHARSET));
            }
            catch (IOException ex)
            {
                // Write failures are only logged, so the caller still gets the connection back and
                // sees no exception.
                Log.e(TAG, "Erreur URL: Erreur: la r\ufffdponse du serveur n'a pas pu \ufffdtre convertie dans le streambuffer :\n" + ex) ;
            }

            // Flushing and closing completes the body; this step is skipped when getOutputStream
            // failed and no stream was created.
            if(dataOutputStream != null)
                try{ dataOutputStream.flush() ; dataOutputStream.close() ;}
                catch (IOException ex){ Log.e(TAG, "Erreur URL: Erreur: la r\ufffdponse du serveur n'a pas pu \ufffdtre convertie dans le streambuffer :\n" + ex) ; }
        }
        catch (ProtocolException ex)
        {
            Log.e(TAG, "Erreur URL: Erreur pour changer en fonction post :\n" + ex) ;
            // When the method can't be set, the connection is disconnected but still returned, so
            // callers get a disconnected object rather than null.
            deconnection(urlConnection) ;
        }

        return urlConnection ;
    }

    public static HttpURLConnection setRequestPut(HttpURLConnection urlConnection, String sJson, boolean bOutput)
    {
        String logStringpath = TAG + "setRequestPost()" ;
        OutputStreamWriter outputStreamWriter = null ;
        try
        {
            Log.i(logStringpath, "setting up post parameter") ;
            urlConnection.setRequestMethod("PUT") ;
            urlConnection.setRequestProperty("Content-Type", "application/json") ;
            urlConnection.setRequestProperty("Content-Charset", CHARSET) ;
            urlConnection.setRequestProperty("Accept-Charset", CHARSET) ;
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(bOutput) ;

            Log.i(logStringpath, "set dataOutputStream with sJson length " + sJson.length()) ;
            try
            {
                // Writes through an ISO-8859-1 writer, which produces the same bytes as the POST
                // variant's getBytes(CHARSET).
                outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream(), CHARSET) ;
                outputStreamWriter.write(sJson);
            }
            catch (IOException ex){ Log.e(TAG, "Erreur URL: Erreur: la r\ufffdponse du serveur n'a pas pu \ufffdtre convertie dans le streambuffer :\n" + ex) ; }

            if(outputStreamWriter != null)
                try{ outputStreamWriter.flush() ; outputStreamWriter.close() ;}
                catch (IOException ex){ Log.e(TAG, "Erreur URL: Erreur: la r\ufffdponse du serveur n'a pas pu \ufffdtre convertie dans le streambuffer :\n" + ex) ; }
        }
        catch (ProtocolException ex)
        {
            Log.e(TAG, "Erreur URL: Erreur pour changer en fonction post :\n" + ex) ;
            deconnection(urlConnection) ;
        }

        return urlConnection ;
    }
    /**
     * Set urlConnection method to DELETE.
     *
     * @param urlConnection
     * @return
     */
    public static HttpURLConnection setRequestDelete(HttpURLConnection urlConnection)
    {
        try
        {
            Log.i(TAG + "setRequestDelete()", "setting up post parameter") ;
            // Only the verb changes; no body or content headers are set.
            urlConnection.setRequestMethod("DELETE") ;
        }
        catch (ProtocolException ex)
        {
            Log.e(TAG, "Erreur URL: Erreur pour changer en fonction delete :\n" + ex) ;
            deconnection(urlConnection) ;
        }

        return urlConnection ;
    }

    /**
     * Set urlConnection method to POST with XML Content.
     *
     * @param urlConnection
     * @param sXml
     * @return
     */
    public static HttpURLConnection setRequestPostXML(HttpURLConnection urlConnection, String sXml, boolean bOutput)
    {
        DataOutputStream dataOutputStream ;
        try
        {
            urlConnection.setRequestMethod("POST") ;
            urlConnection.setRequestProperty ("Content-Type", "text/xml") ;
            // The length counts characters, which matches the bytes sent because writeBytes emits
            // one byte per character (its low eight bits); for example, "<a/>" gives "4" and four
            // bytes.
            urlConnection.setRequestProperty ("Content-Length", "" + Integer.toString(sXml.length())) ;
            urlConnection.setDoInput (true) ;
            urlConnection.setDoOutput(bOutput) ;

            try
            {
                dataOutputStream = new DataOutputStream(urlConnection.getOutputStream()) ;
                dataOutputStream.writeBytes(sXml) ;
                dataOutputStream.flush();
                dataOutputStream.close() ;
            }
            catch (IOException ex)
            {
                Log.e(TAG, "Erreur URL: Erreur: la r\ufffdponse du serveur n'a pas pu \ufffdtre convertie dans le streambuffer :\n" + ex) ;
            }
        }
        catch (ProtocolException ex)
        {
            // Unlike setRequestPost, a failure to set the method here is only logged, and the
            // connection is returned without being disconnected.
            Log.e(TAG, "Erreur URL: Erreur pour changer en fonction post :\n" + ex) ;
        }

        return urlConnection ;
    }

    /**
     * Convert input stream in a string.
     *
     * @param urlConnection
     * @return
     */
    public static String getInputStream(HttpURLConnection urlConnection)
    {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        String line;

        try
        {
            // For an error status, HttpURLConnection throws here instead of returning a stream, so
            // the result is then an empty string; getRequestErrorResponse reads such bodies.
            InputStream is = urlConnection.getInputStream();
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null)
            {
                // Lines are appended without separators, so a body "a\nb" comes back as "ab";
                // decoding uses the platform default charset, not CHARSET.
                sb.append(line);
            }
        }
        catch (IOException ex)
        {
            Log.e(TAG, "Converting...: Erreur pour changer en fonction post :\n" + ex.toString()) ;
        }

        finally
        {
            if (br != null)
            {
                try
                { br.close(); }
                catch (IOException ex)
                { Log.e(TAG, "Close : Erreur pour changer en fonction post :\n" + ex.toString()) ; }
            }
        }
        // After a read failure, the text gathered so far is returned, possibly empty but never
        // null.
        return sb.toString();
    }
//==================================
//     END

//==================================
//           URL METHODS
//==================================
    /**
     * Create URL object from String
     *
     * @param sURL
     * @return
     */
    public static URL createURL(String sURL)
    {
        URL url = null;
        Log.d(TAG, "createURL(URL url)") ;
        Log.i(TAG, "sURL: " + sURL) ;
        try
        {
            Log.d(TAG, "Cr\ufffdation URL...") ;
            // Returns null when sURL is malformed; the connection methods need a non-null url
            // because they call url.toString() first.
            url = new URL(sURL);

        }
        catch (MalformedURLException ex)
        {
            Log.e(TAG, "Erreur URL: URL malforn\ufffd :\n" + ex) ;
        }
        return url;
    }
//==================================
//           END

//==================================
//      NETWORK AVAILABLE METHODS
//==================================
    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            if (connectivity.getActiveNetworkInfo() != null)
            {
                // Returns true only if an active network exists and reports itself connected; a
                // missing manager or no active network both give false.
                return connectivity.getActiveNetworkInfo().isConnected();
            }
        }
        return false;
    }

    public static boolean isWifiAvailable(Context context)
    {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            // Checks only the Wi-Fi network, whichever network is currently active.
            return connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        }
        return false;
    }
//==================================
//           END

//==================================
//      CONNECT | DISCONNECT
//==================================
    /**
     * Open connection to URL url.
     *
     * @param url
     * @return
     */
    public static HttpURLConnection connection(URL url)
    {
        HttpURLConnection urlConnection = null;
        Log.d(TAG, "connection(URL url)" );
        Log.i(TAG, "url: " + url.toString());
        try
        {
            // openConnection only creates the object and sends nothing yet, which is why headers
            // can still be added afterwards; an IOException leaves the result null.
            urlConnection = (HttpURLConnection) url.openConnection() ;
        }
        catch (IOException ex)
        {
            Log.e(TAG, ex + "Impossibilit\ufffd connection" + " a URL" + url.toString()) ;
        }
        return urlConnection ;
    }

    public static HttpURLConnection connectionWithMiralinToken(URL url, String token)
    {
        HttpURLConnection urlConnection = null;
        Log.d(TAG, "connection(URL url)" );
        Log.i(TAG, "url: " + url.toString());
        try
        {
            urlConnection = (HttpURLConnection) url.openConnection() ;
            // Adds the token as the odo-token header on an otherwise plain connection.
            urlConnection.addRequestProperty( "odo-token", token) ;

        }
        catch (IOException ex)
        {
            Log.e(TAG, ex + "Impossibilit\ufffd connection" + " a URL" + url.toString()) ;
        }
        return urlConnection ;
    }

    public static HttpURLConnection connectWithPhoneInformation(URL url, String sOdoToken, String sOsVersion, String sModel, String sScreenResolution)
    {
        HttpURLConnection urlConnection = null;
        Log.d(TAG, "connection(URL url)" );
        Log.i(TAG, "url: " + url.toString());
        try
        {
            urlConnection = (HttpURLConnection) url.openConnection() ;
            // Sends the same odo-token header as connectionWithMiralinToken plus device headers,
            // with platform fixed to "Android".
            urlConnection.addRequestProperty( "odo-token", sOdoToken) ;
            urlConnection.addRequestProperty( "platform", "Android") ;
            urlConnection.addRequestProperty( "os-version", sOsVersion) ;
            urlConnection.addRequestProperty( "model", sModel) ;
            urlConnection.addRequestProperty( "screen-resolution", sScreenResolution) ;
        }
        catch (IOException ex)
        {
            Log.e(TAG, ex + "Impossibilit\ufffd connection" + " a URL" + url.toString()) ;
        }
        return urlConnection ;
    }

    public static HttpURLConnection envInfo(URL url, String sOdoToken, String sOsVersion, String sModel, String sScreenResolution, String urlMode)
    {
        HttpURLConnection urlConnection = null;
        Log.d(TAG, "connection(URL url)" );
        Log.i(TAG, "url: " + url.toString());
        try
        {
            urlConnection = (HttpURLConnection) url.openConnection() ;
            urlConnection.addRequestProperty( "odo-token", sOdoToken) ;
            urlConnection.addRequestProperty( "platform", "Android") ;
            urlConnection.addRequestProperty( "os-version", sOsVersion) ;
            urlConnection.addRequestProperty( "model", sModel) ;
            urlConnection.addRequestProperty( "screen-resolution", sScreenResolution) ;
            // Falls back to "prod" when the parsing below fails.
            String env = "prod" ;
            try
            {
                // Environment is the host part between "//" and ".o"; stays "prod" if not found
                String host = urlMode.substring(urlMode.indexOf("//") + 2) ;
                env = host.substring(0,host.indexOf(".o")) ;
            }
            catch (Exception e)
            {
            }

            urlConnection.addRequestProperty( "Env", env) ;
        }
        catch (IOException ex)
        {
            Log.e(TAG, ex + "Impossibilit\ufffd connection" + " a URL" + url.toString()) ;
        }
        return urlConnection ;
    }

    public static boolean deconnection(HttpURLConnection urlConnection)
    {
        // Returns true only when there was a connection to disconnect.
        boolean bDisconnected = false ;
        Log.d(TAG, "deconnection(HttpURLConnection urlConnection)") ;
        if(urlConnection != null)
        {
            Log.d(TAG, "urlConnection deconnecter") ;
            urlConnection.disconnect();
            bDisconnected = true ;
        }
        return bDisconnected ;
    }

    public static boolean getCookies(HttpURLConnection urlConnection)
    {
        // Same body as deconnection: disconnects a non-null connection and returns true, or
        // returns false for null; no cookies are read or stored.
        boolean bDisconnected = false;
        Log.d(TAG, "deconnection(HttpURLConnection urlConnection)");
        if (urlConnection != null) {
            Log.d(TAG, "urlConnection deconnecter");
            urlConnection.disconnect();
            bDisconnected = true;
        }
        return bDisconnected;
    }
//==================================
//           END

//==================================
//       GET HTTP RESPONSE CODE
//==================================
    public static int getResponseCode(HttpURLConnection urlConnection)
    {
        int i = -1 ;
        Log.d(TAG, "getResponse()") ;
        try
        {
            // Sends the request if it hasn't been sent and waits for the status line; -1 means it
            // failed, and getServerError maps any value up to 1 to its network-error text.
            i = urlConnection.getResponseCode() ;
            Log.i(TAG, "responseCode = " + i) ;
        }
        catch (IOException ex)
        {
            Log.e(TAG, "Impossibilit\ufffd d'obtenir le code de requete\nErreur: " + ex) ;
        }
        return i ;
    }
//==================================
//           END

//==================================
//              OTHERS
//            METHODS
//==================================
    public static String createBasicAuth(String sUsername, String sPassword)
    {
        Log.d(TAG, "createBasicAuth()") ;
        String credentials = "" ;
        String userCredentialsEncoded = "" ;
        credentials = sUsername + ":" + sPassword ;
        // NO_WRAP keeps line breaks out of the header value; for example, "a" and "b" give "a:b",
        // encoded as "YTpi", and a null argument is joined as the text "null".
        byte[] base64UserCredentials = Base64.encode(credentials.getBytes(), Base64.NO_WRAP);
        userCredentialsEncoded = new String(base64UserCredentials);
        Log.i(TAG, "Username = " + sUsername) ;
        return userCredentialsEncoded ;
    }
//==================================
//          END

//==================================
//          HTTP RESPONSE
//==================================
    public static String getRequestErrorResponse(HttpURLConnection urlConnection)
    {
        InputStreamReader inputStream  = null ;
        BufferedReader streamBuffer    = null ;
        String buffer= null ;
        String output= null ;

        // Returns null when there is no connection or no error stream, as after a successful
        // response.
        if((urlConnection == null) || (urlConnection.getErrorStream() == null))
            return output ;

        try
        {
            inputStream  = new InputStreamReader (urlConnection.getErrorStream());
            streamBuffer = new BufferedReader (inputStream,8192);
            buffer = "";
            output = "";

            while ((buffer = streamBuffer.readLine()) != null)
            {
                // Line breaks are dropped, as in getInputStream.
                output = output + buffer;
            }
            inputStream.close ();
            return output ;
        }
        catch (IOException ex)
        {
            Log.e(TAG, ex + "Erreur: la r\ufffdponse du serveur n'a pas pu \ufffdtre convertie dans le streambuffer") ;
        }

        // After an IOException while reading, the text gathered so far is returned.
        return output ;
    }

    public static String getRequestResponse(HttpURLConnection urlConnection)
    {
        InputStreamReader inputStream  = null ;
        BufferedReader streamBuffer    = null ;
        String buffer= null ;
        String output= null ;
        try
        {
            // A null connection throws here; for an error status getInputStream throws before
            // output becomes "", so the method returns null, while a later read failure returns
            // partial text.
            inputStream  = new InputStreamReader (urlConnection.getInputStream());
            streamBuffer = new BufferedReader (inputStream,8192);
            buffer = "";
            output = "";

            while ((buffer = streamBuffer.readLine()) != null)
            {
                output = output + buffer;
            }
            inputStream.close ();
            return output ;
        }
        catch (IOException ex)
        {
            Log.e(TAG, ex + "Erreur: la r\ufffdponse du serveur n'a pas pu \ufffdtre convertie dans le streambuffer") ;
        }

        return output ;
    }
//==================================
//         END

//==================================
//        ERROR METHODS
//==================================
    public static String getAccountRecongnitionError(int code, String message)
    {
        String errorMessage = "" ;

        // Only the username-taken code gets a localized text from
        // LoginServiceTask_OldAPI.ERROR_CODE; any other code is passed through with the server
        // message, so 500 and "Oops" give "500 Oops".
        if(code == LoginServiceTask_OldAPI.ERROR_CODE.USERNAME_ALREADY_TAKEN.getCode())
        {
            String systemLang = Locale.getDefault().getDisplayLanguage() ;

            // getDisplayLanguage() names the language in the default locale itself, so a French
            // default locale yields "français" and selects getMessage(); any other language uses
            // getMessageEn().
            if(systemLang.equals("fran\u00e7ais"))
                errorMessage = LoginServiceTask_OldAPI.ERROR_CODE.USERNAME_ALREADY_TAKEN.getCode() + " - " + LoginServiceTask_OldAPI.ERROR_CODE.USERNAME_ALREADY_TAKEN.getMessage() ;
            else
                errorMessage = LoginServiceTask_OldAPI.ERROR_CODE.USERNAME_ALREADY_TAKEN.getCode() + " - " + LoginServiceTask_OldAPI.ERROR_CODE.USERNAME_ALREADY_TAKEN.getMessageEn() ;
        }
        else
            errorMessage = code + " " + message ;
        return errorMessage ;
    }

    public static String getServerError(int error, String sOdoMessage)
    {
        String msgError ;
        if(error == HttpURLConnection.HTTP_UNAUTHORIZED)
        {
            // Builds "E<code>-<message>:<text>"; 401 gets the authentication text, while 503, 404
            // and 500 get the service text.
            msgError = "E" + error + "-" + sOdoMessage + ":" + TaskError_OldAPI.AUTHENTICATE_ERROR ;
        }
        else if(error == HttpURLConnection.HTTP_UNAVAILABLE)
        {
            msgError = "E" + error + "-" + sOdoMessage +  ":" + TaskError_OldAPI.UNAVALABLE_SERVICE_ERROR ;
        }
        else if(error == HttpURLConnection.HTTP_NOT_FOUND)
        {
            msgError = "E" + error + "-" + sOdoMessage +  ":" + TaskError_OldAPI.UNAVALABLE_SERVICE_ERROR ;
        }
        else if(error == HttpURLConnection.HTTP_INTERNAL_ERROR)
        {
            msgError = "E" + error + "-" + sOdoMessage +  ":" + TaskError_OldAPI.UNAVALABLE_SERVICE_ERROR ;
        }
        else if(error <= 1)
        {
            // Any code up to 1, including -1 from getResponseCode, is shown as E0 with the network
            // text; for example, -1 and "x" give "E0-x:" followed by UNAVALABLE_NETWORK_ERROR.
            msgError = "E0-" + sOdoMessage + ":" + TaskError_OldAPI.UNAVALABLE_NETWORK_ERROR ;
        }
        else
        {
            // Any other code, such as 403, keeps its number but also gets the network text.
            msgError = "E" + error + "-" + sOdoMessage + ":" + TaskError_OldAPI.UNAVALABLE_NETWORK_ERROR ;
        }

        return msgError ;
    }
//==================================
//           END
}
