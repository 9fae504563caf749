/*
 * Turns trip records from the old service's JSON into Trip_OldAPI objects, one at a time or as a
 * list, and can then fill each trip's contact and vehicle names from supplied lists. Text is
 * parsed into a JSONObject or JSONArray, and each object goes through tripDTOAdaptor(JSONObject).
 * That method reads fields with the jsonTo* helpers from the parent class, and this class adds URL
 * decoding of text fields and a Y/N flag reader. The enriching list method first builds the plain
 * list and then matches ids against the contacts and vehicles.
 */
package miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Contact_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Trip_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Vehicle_OldAPI;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripDTO_OldAPI extends AbstractDTO_OldAPI {

    private final static String TAG = Trip_OldAPI.class.getSimpleName();
    /**
     * JSON key names read by the trip converter; they must match the service's own spelling, such
     * as idVehicule.
     */
    private final static String ID_TRIP = "idTrip";
    private final static String START_ADDRESS = "startAddress";
    private final static String START_G = "startG";
    private final static String START_L = "startL";
    private final static String START_DATE = "startDate";
    private final static String END_ADDRESS = "endAddress";
    private final static String END_G = "endG";
    private final static String END_L = "endL";
    private final static String END_DATE = "endDate";
    private final static String ID_GPS = "idGps";
    private final static String ID_VEHICULE = "idVehicule";
    private final static String ID_CONTACT = "idContact";
    private final static String ID_FAVORITE = "idFavorite";
    private final static String ACTIVE = "active";
    private final static String DURATION = "duration";
    private final static String ID_STATUS = "idStatus";
    private final static String RESTRIC_ACCESS = "restrictAccess";
    private final static String COMPLETED = "completed";
    private final static String DISTANCE = "distance";
    private final static String COMMENTS = "comments";
    private final static String TRIP_TYPE = "tripType";
    private final static String SITE = "site";
    private final static String TAX_FREE = "taxFree";
    private final static String FAVORITE = "favorite";
    private final static String NMEA_LOGS = "nmeaLogs";
    private final static String SIMPLICITY_STATUS = "simplicityStatus";


    /**
     * Null or empty text gives null without parsing; otherwise the JSONObject constructor parses
     * it, and malformed text throws a JSONException out of this method.
     */
    public static Trip_OldAPI tripDTOAdaptor(String jsonTrip) throws Exception {
        if(jsonTrip != null && !jsonTrip.equals("")) {
            return tripDTOAdaptor(new JSONObject(jsonTrip));
        }else{
            return null;
        }
    }

    /**
     * Required keys such as idGps, idFavorite, idStatus, restrictAccess and completed are read
     * with getInt or getBoolean, which throw when the key is missing or of the wrong type, so no
     * partial trip is returned; a null object is logged and gives null.
     */
    public static Trip_OldAPI tripDTOAdaptor(JSONObject tripJson) throws Exception {
        Trip_OldAPI newTrip = null;
        if(tripJson != null) {
            Log.i(TAG + ".tripDTOAdaptor(JSONObject)", "converting tripJson");

            newTrip = new Trip_OldAPI();
            newTrip.setTripId(jsonToLong(tripJson, ID_TRIP));
            newTrip.setStartAddress(decodedComments(jsonToString(tripJson, START_ADDRESS)));
            newTrip.setStartLocation(jsonToLocation(tripJson, START_G, START_L));
            newTrip.setStartDate(jsonToDate(tripJson, START_DATE));
            newTrip.setEndAddress(decodedComments(jsonToString(tripJson, END_ADDRESS)));
            newTrip.setEndLocation(jsonToLocation(tripJson, END_G, END_L));
            newTrip.setEndDate(jsonToDate(tripJson, END_DATE));
            newTrip.setIdGps(tripJson.getInt(ID_GPS));
            // Vehicle and contact ids are optional: a missing or non-integer value stores -1
            // instead of failing the whole trip.
            try {
                newTrip.setIdVehicule(tripJson.getInt(ID_VEHICULE));
            }catch (Exception e){
                newTrip.setIdVehicule(-1);
            }
            try {
                newTrip.setIdContact(tripJson.getInt(ID_CONTACT));
            }catch (Exception e){
                newTrip.setIdContact(-1);
            }
            newTrip.setIdFavorite(tripJson.getInt(ID_FAVORITE));
            newTrip.setActive(jsonToActive(tripJson));
            // duration is optional
            try {
                // When duration is absent, setDuration is never called, so the trip keeps whatever
                // default its class gives.
                newTrip.setDuration(tripJson.getLong(DURATION));
            }catch (Exception e){
            }
            newTrip.setIdStatus(tripJson.getInt(ID_STATUS));
            // org.json getBoolean accepts a JSON boolean or the strings true/false in any case;
            // anything else throws.
            newTrip.setRestrictAccess(tripJson.getBoolean(RESTRIC_ACCESS));
            newTrip.setCompleted(tripJson.getBoolean(COMPLETED));
            newTrip.setDistance(jsonToDouble(tripJson, DISTANCE));
            newTrip.setComments(decodedComments(jsonToString(tripJson, COMMENTS)));
            newTrip.setTripType(jsonToString(tripJson, TRIP_TYPE));

            Log.d(TAG + ".tripDTOAdaptor(JSONObject)", newTrip.toString());
        }else{
            Log.e(TAG + ".tripDTOAdaptor(JSONObject)", "tripJson == null");
        }
        return newTrip;
    }

    /**
     * Escapes every percent sign as %25 before decoding, so URLDecoder turns each back into a
     * plain % and only '+' changes, into a space: "50%+off" becomes "50%25+off" and decodes to
     * "50% off". An unsupported charset gives an empty string.
     */
    private static String decodedComments(String comments){
        String dcomments = "";
        try {
            dcomments = URLDecoder.decode(comments.replace("%", "%25"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            dcomments = "";
        }
        return  dcomments;
    }

    /**
     * Only the exact, case-sensitive string Y gives true; any other value gives false, and a
     * missing key is rethrown as a plain Exception naming the key.
     */
    private static boolean jsonToActive(JSONObject tripJson) throws Exception {
        try{
            return tripJson.getString(ACTIVE).equals("Y");
        }catch (Exception e){
            throw new Exception(ACTIVE + "cannot be converted");
        }
    }

    /**
     * Builds the list from the JSON array string, then for each trip copies the full name of the
     * first contact whose id equals the trip's contact id and the description of the first vehicle
     * whose id equals its vehicle id; null or empty lists leave those names unset.
     */
    public static ArrayList<Trip_OldAPI> arrayListTripsDTOAdaptor(String jsonTripsArray, ArrayList<Contact_OldAPI> contacts, ArrayList<Vehicle_OldAPI> vehicles) throws Exception {

        ArrayList<Trip_OldAPI> trips = arrayListTripsDTOAdaptor(jsonTripsArray);
        if(trips != null){
            for(int i = 0; i < trips.size(); i++) {
                Trip_OldAPI trip = trips.get(i);
                if(contacts != null && !contacts.isEmpty()) {
                    for (Contact_OldAPI contact : contacts) {
                        if (trips.get(i).getIdContact() == contact.getIdContact()) {
                            //adding contact fullName to trip
                            trip.setContactName(contact.getFullName());
                            trips.set(i, trip);
                            // Stops at the first match, so with duplicate contact ids the earliest
                            // in the list wins.
                            break;
                        }
                    }
                }
                if(vehicles != null && !vehicles.isEmpty()){
                    for (Vehicle_OldAPI vehicle : vehicles) {
                        if (trips.get(i).getIdVehicule() == vehicle.getIdVehicle()) {
                            trip.setVehicleName(vehicle.getDescription());
                            break;
                        }
                    }
                }
                trips.set(i, trip);
            }
        }
        return trips;
    }

    /**
     * Parses the whole text as a JSON array and converts each element with
     * tripDTOAdaptor(JSONObject), keeping the array order; one failing element aborts the whole
     * list, and "[]" gives an empty list.
     */
    public static ArrayList<Trip_OldAPI> arrayListTripsDTOAdaptor(String jsonTripsArray) throws Exception {
        JSONArray jsonTrips = new JSONArray(jsonTripsArray);
        ArrayList<Trip_OldAPI> trips = null;
        if(jsonTripsArray != null && jsonTripsArray != "") {
            trips = new ArrayList<>();
            for (int i = 0; i<jsonTrips.length(); i++) {
                Log.d(TAG + ".arrayListTripsDTOAdaptor()", "adding new trip to array list");
                trips.add(tripDTOAdaptor(jsonTrips.getJSONObject(i)));
            }
        }
        Log.d(TAG + ".arrayListTripsDTOAdaptor()", "trips array contain " + trips.size());
        return trips;
    }

}
