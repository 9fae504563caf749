/*
 * Fixed notification IDs; posting again with one replaces that notification.
 */
package miralin.com.miralin.Tools.Enum;

public interface  NotificationsIds {
    int TRIPS_NOTIFICATOIN_ID = 1000;
    int BACKGROUND_SERVICE_NOTIFICATOIN_ID = 1001;
    int REBOOT_UPDATE_NOTIFICATOIN_ID = 1002;
}
