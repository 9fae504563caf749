/*
 * Turns a JSON object from the old API into a subscription status that holds a notification
 * status, a status, and French and English messages. SubscriptionStatusDTOAdaptor reads each value
 * by the key held in the matching *_DTO constant. When a key can't be read, that field falls back
 * on its own, so one bad field never stops the others from being read.
 */
package miralin.com.miralin.OldOdoservicesAPI.Models_OldApi;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionStatus_OldApi
{
    public static String notificationStatus_DTO = "notificationStatus";
    public static String messageFr_DTO = "messageFr";
    public static String messageEn_DTO = "messageEn";
    public static String status_DTO = "status";

    /**
     * The fields start as empty strings, which is also what a null JSON input returns.
     */
    private String notificationStatus = "";
    private String messageFr = "";
    private String messageEn = "";
    private String status = "";

    public String getNotificationStatus()
    {
        return notificationStatus;
    }

    public void setNotificationStatus(String notificationStatus)
    {
        this.notificationStatus = notificationStatus;
    }

    public String getMessageFr()
    {
        return messageFr;
    }

    public void setMessageFr(String messageFr)
    {
        this.messageFr = messageFr;
    }

    public String getMessageEn()
    {
        return messageEn;
    }

    public void setMessageEn(String messageEn)
    {
        this.messageEn = messageEn;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }
    public static SubscriptionStatus_OldApi SubscriptionStatusDTOAdaptor(JSONObject iObject) throws JSONException
    {
        SubscriptionStatus_OldApi subscriptionStatus = new SubscriptionStatus_OldApi();

        // A null object yields an instance whose four fields are all empty strings.
        if(iObject == null)
                return subscriptionStatus;

        // Each lookup has its own try, so a missing key affects only its own field. A missing
        // notificationStatus or status falls back to an empty string, while a missing messageFr or
        // messageEn falls back to null. Callers must therefore handle null messages, but not null
        // statuses.
        try
        {
            subscriptionStatus.setNotificationStatus(iObject.getString(notificationStatus_DTO));
        }
        catch (Exception e)
        {
            subscriptionStatus.setNotificationStatus("");
        }

        try
        {
            subscriptionStatus.setMessageFr(iObject.getString(messageFr_DTO));
        }
        catch(Exception e)
        {
            subscriptionStatus.setMessageFr(null);
        }

        try
        {
            subscriptionStatus.setMessageEn(iObject.getString(messageEn_DTO));
        }
        catch(Exception e)
        {
            subscriptionStatus.setMessageEn(null);
        }

        try
        {
            subscriptionStatus.setStatus(iObject.getString(status_DTO));
        }
        catch(Exception e)
        {
            subscriptionStatus.setStatus("");
        }
        return SubscriptionStatus_OldApi.class.cast(subscriptionStatus);
    }

}
