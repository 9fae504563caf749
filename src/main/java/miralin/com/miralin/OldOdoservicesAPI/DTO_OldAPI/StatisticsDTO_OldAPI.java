/*
 * Builds a request body naming one contact and one vehicle, each wrapped in a one-element array.
 * For vehicleId 12 and contactId 7 the result is {"contactIds":[7],"vehicleIds":[12]}.
 */
package miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticsDTO_OldAPI {
    public static JSONObject transfertToJson(Integer vehicleId, int contactId) throws Exception {
        JSONObject jo = new JSONObject();

        ArrayList<Integer> contactIds=new ArrayList<Integer>();
        contactIds.add(contactId);
        JSONArray contactJO = null;
        try {
            // If building the array throws, null is put, which drops the key from the object.
            contactJO = new JSONArray(contactIds);
        } catch (Exception e) {
        }
        jo.put("contactIds",contactJO);

        ArrayList<Integer> vehicleIds = new ArrayList<Integer>();
        vehicleIds.add( vehicleId);

        JSONArray vehicleIdsJO = null;
        try {
            vehicleIdsJO = new JSONArray(vehicleIds);
        } catch (Exception e) {
        }
        jo.put( "vehicleIds", vehicleIdsJO);

        return jo;
    }
}
