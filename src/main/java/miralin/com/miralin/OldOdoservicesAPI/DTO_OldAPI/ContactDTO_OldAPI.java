/*
 * Turns older-API contact JSON into Contact_OldAPI objects. The String overload parses the text
 * and hands off to the JSONObject overload, and the array overload applies that same conversion to
 * each element in order.
 */
package miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI;

import java.util.ArrayList;

import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Contact_OldAPI;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactDTO_OldAPI extends AbstractDTO_OldAPI {

    private static final String ID_CONTACT ="idContact";
    private static final String FULL_NAME = "fullName";
    private static final String ID_USER = "idUser" ;
    private static final String STATE ="state" ;
    private static final String FIRST_NAME = "firstName";
    private static final String MILEAGE_UNIT = "displayInMiles";
    private static final String CONTACT_PROPERTY = "contactProperties";

    public static Contact_OldAPI contactDTOAdaptor(String strResponse) throws Exception {
        Contact_OldAPI result = null;
        // A null or empty response yields null rather than an exception; non-empty malformed text
        // makes the JSONObject constructor throw.
        if(strResponse!=null && !strResponse.isEmpty()){
            JSONObject jsontObject = new JSONObject(strResponse);
            result = contactDTOAdaptor(jsontObject);
        }

        return result;
    }

    public static Contact_OldAPI contactDTOAdaptor(JSONObject jsontObject) throws Exception {
        Contact_OldAPI result = null;
        if(jsontObject != null){
            result = new Contact_OldAPI();
            result.setFullName(jsonToString(jsontObject, FULL_NAME));
            // Ids go through jsonToInteger, so a missing idContact or idUser aborts the whole
            // conversion, whereas name and state fields fall back to an empty string.
            result.setIdContact(jsonToInteger(jsontObject,ID_CONTACT));
            result.setIdUser(jsonToInteger(jsontObject,ID_USER));
            result.setState(jsonToString(jsontObject, STATE));
            result.setFirstName(jsonToString(jsontObject,FIRST_NAME));
            //get mileage unit
            JSONObject contactProperty = jsontObject.getJSONObject(CONTACT_PROPERTY);
            // The miles flag sits in the nested contactProperties object; if that object or its
            // displayInMiles boolean is missing, the method throws.
            boolean mileageunit = jsonToBoolean(contactProperty,MILEAGE_UNIT);
            result.setMiles(mileageunit);
        }
        return result;
    }

    public static ArrayList<Contact_OldAPI> contactArrayListDTOAdaptor(JSONArray jArrayContact) throws Exception {
        ArrayList<Contact_OldAPI> listContact = null;
        if(jArrayContact!=null){
            listContact = new ArrayList<Contact_OldAPI>();
            for(int i=0;i<jArrayContact.length();i++){
                // A single bad element throws out of the loop, so the caller gets no partial list.
                listContact.add(contactDTOAdaptor(jArrayContact.getJSONObject(i)));
            }
        }
        return listContact;
    }
}
