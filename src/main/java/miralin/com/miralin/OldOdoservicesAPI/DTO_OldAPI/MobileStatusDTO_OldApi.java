/*
 * Maps a mobile status JSON object onto MobileStatus_OldApi through four keys: notificationStatus,
 * messageEn, messageFr and status. Each read is caught on its own, so any missing key, or a null
 * source, becomes an empty string, and an object is always returned.
 */
package miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI;

import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.MobileStatus_OldApi;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileStatusDTO_OldApi {
    private static final String NOTIFICATION_STATUS = "notificationStatus";
    private static final String MESSAGE_EN = "messageEn";
    private static final String MESSAGE_FR = "messageFr";
    private static final String STATUS = "status";

    public static MobileStatus_OldApi MobildeStatusDTOAdaptor(JSONObject source)throws JSONException {
        MobileStatus_OldApi mobileStatus = new MobileStatus_OldApi();

        // notificationStatus and status are separate keys and land in separate fields.
        try{mobileStatus.setMiralinStatus(source.getString(NOTIFICATION_STATUS));
        }catch(Exception e){mobileStatus.setMiralinStatus("");}

        try{mobileStatus.setMessageEn(source.getString(MESSAGE_EN));
        }catch(Exception e){mobileStatus.setMessageEn("");}

        try{mobileStatus.setMessageFr(source.getString(MESSAGE_FR));
        }catch(Exception e){mobileStatus.setMessageFr("");}

        try{mobileStatus.setStatus(source.getString(STATUS));
        }catch(Exception e){mobileStatus.setStatus("");}


        return mobileStatus;


    }
}
