/*
 * Holds fixed message texts, written in French, for error cases of the older API client. They
 * cover a null listener, a null or malformed connection URL, an unrecognised mode, a failed
 * connection, failures reading the response code or body, failures switching to POST or DELETE,
 * and JSON errors.
 */
package miralin.com.miralin.OldOdoservicesAPI;

public interface APIMiralinException_OldAPI {
    public final static String LISTENER_NULL = "L'écouteur de l'API Miralin est null";
    public final static String URL_CONN_NULL = "Objet connection(url) null";
    public final static String MODE_ERROR = "La classe APIRequest ne reconnait pas le mode qui spécifie la racine de url(www.adresse.com)";
    public final static String CONNECTION_ERROR = "Impossibilité connection a URL" ;
    public final static String RESPONSE_CODE_REQUEST_ERROR = "Impossibilité d'obtenir le code de requete";
    public final static String IO_RESPONSE_ERROR= "Erreur: la réponse du serveur n'a pas pu être convertie dans le streambuffer" ;
    public final static String POST_REQUEST_ERROR= "Erreur pour changer en fonction post" ;
    public final static String DELETE_REQUEST_ERROR = "Erreur pour changer en fonction delete";
    public final static String MALFORMED_URL = "URL malforné";
    public final static String JSON_ERROR = "Erreur avec le fichier JSON";
    /**
     * The E-prefixed names carry coded cases rather than step names: no device connection, no GPS
     * configured for the user's account, and a 401 reply from the server.
     */
    public final static String E000 = "Appareil n'a aucune connection";
    public final static String E001 = "Aucun gps n'est configurer pour le compte de l'usagé";
    public final static String E401 = "Code de requete 401 du serveur";
}
