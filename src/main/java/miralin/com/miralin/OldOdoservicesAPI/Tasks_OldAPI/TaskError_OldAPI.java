/*
 * Holds the shared error texts as interface constants; TaskAbstract_OldAPI implements this
 * interface and appends them in getServerError.
 */
package miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI;

public interface TaskError_OldAPI
{
    String UNAVALABLE_SERVICE_ERROR = "Le service du serveur est indisponible dans le moment" ;
    String UNAVALABLE_NETWORK_ERROR = "Le r\ufffdseau est indisponible dans le moment" ;
    String AUTHENTICATE_ERROR = "Probl\ufffdme avec l'authentification de utilisateur";
    String UNKNOW_ERROR       = "Erreur serveur inconnu";
}
