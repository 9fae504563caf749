/*
 * Converts favorite trips between the model object and the service's JSON, in both directions.
 * transfertToJson builds a request object from a model. It sends the date as yyyy-MM-dd text and
 * derives applyForPeriod from whether a date is set. transfertToFavorite reads one object key by
 * key, falling back to defaults when a key is missing or malformed, and transfertArrayToFavorites
 * applies it to each element of an array. The date form differs by direction: formatted text going
 * out, epoch milliseconds coming in. A static field keeps the last entityAssociations string read,
 * shared by every call.
 */
package miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI;

import android.text.format.DateFormat;

import java.sql.Date;
import java.util.ArrayList;

import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Favorite_OldAPI;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteDTO_OldAPI extends AbstractDTO_OldAPI {
    private static final String ID_FAVORITE = "idFavorite";
    private static final String START_RADIUS = "startRadius";
    private static final String END_RADIUS = "endRadius";
    private static final String DATE = "applyFrom";
    private static final String DESTINATION = "destination";
    private static final String TRIP_TYPE = "type";
    private static final String COMMENT = "comment";
    private static final String START_ADDRRESS = "departure";
    /**
     * END_ADDRESS and DESTINATION hold the same key "destination", so the end address is written
     * and read under one name.
     */
    private static final String END_ADDRESS = "destination";
    private static final String START_LOGBOOK_ADDRESS = "startAddress";
    private static final String END_LOGBOOK_ADDRESS = "endAddress";
    private static final String ID_VEHICLES = "idVehicles";
    private static final String VEHICLES_ID = "vehicleIds";
    private static final String START_LAT = "startLatitude";
    private static final String START_LNG = "startLongitude";
    private static final String END_LNG  = "endLongitude";
    private static final String END_LAT  = "endLatitude";
    private static final String ALL_VEHICLES = "allVehicles";
    private static final String ID_CONTACT = "idContact";
    private static final String ID_VEHICLE = "idVehicle";
    private static final String VEHICLES = "vehicles";
    private static final String ENTITY_ASSOCIATIONS = "entityAssociations";
    private static final String APPLY_FOR_PERIOD = "applyForPeriod";
    /**
     * Written by transfertToFavorite whenever the parsed object has the key, so it holds the value
     * from the most recent parse across all callers.
     */
    private static String entityAssociations=null;

    public static JSONObject transfertToJson(Favorite_OldAPI fav) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put(ID_FAVORITE, fav.getIdFavorite());
        jo.put(START_RADIUS, fav.getStartCircleRadius());
        jo.put(END_RADIUS, fav.getEndCircleRadius());

        DateFormat df = new DateFormat();
        if (fav.getFavDate() != null) {
            // Only the day is sent; the time of day in the date is dropped by this pattern.
            CharSequence favDate = df.format("yyyy-MM-dd", fav.getFavDate());

            jo.put(DATE, favDate);
        }
        else jo.put(DATE,fav.getFavDate());
        jo.put(START_ADDRRESS,fav.getStartAddress());
        jo.put(END_ADDRESS,fav.getEndAddress());
        jo.put(COMMENT,fav.getComments());
        jo.put(END_LOGBOOK_ADDRESS,fav.getEndLogbookAddress());
        jo.put(START_LOGBOOK_ADDRESS,fav.getStartLogbookAddress());
        jo.put(TRIP_TYPE,fav.getType());
        jo.put(ID_CONTACT,fav.getIdContact());
        // If the vehicle ids can't be wrapped in a JSONArray, the exception is swallowed and null
        // is put, which leaves vehicleIds out.
        JSONArray vehicules = null;
        try {
            vehicules = new JSONArray(fav.getIdVehicles());
        } catch (Exception e) {
        }
        jo.put(VEHICLES_ID,vehicules);
        jo.put(START_LAT,fav.getStartLat());
        jo.put(START_LNG,fav.getStartLng());
        jo.put(END_LNG,fav.getEndLng());
        jo.put(END_LAT,fav.getEndLat());
        jo.put(ALL_VEHICLES,fav.getAllVehicles());
        // True exactly when a date was sent, so applyForPeriod and applyFrom agree.
        jo.put(APPLY_FOR_PERIOD,(fav.getFavDate()!=null ));
        return jo;
    }

    /**
     * Each key is read in its own try, so one missing or mistyped key doesn't stop the rest.
     * Defaults are 250 for both radii, -1 for idVehicle and false for allVehicles. Strings default
     * to null, and coordinates keep whatever the new model starts with.
     */
    public static Favorite_OldAPI transfertToFavorite(String source) throws Exception {
        JSONObject jo = new JSONObject(source);
        Favorite_OldAPI fav = new Favorite_OldAPI();
        try{fav.setIdFavorite(jo.getInt(ID_FAVORITE));}catch (Exception e){fav.setEndAddress(null);}

        try{entityAssociations=jo.getString(ENTITY_ASSOCIATIONS);}catch (Exception e){}

        try{fav.setEndAddress(jo.getString(DESTINATION));}catch (Exception e){fav.setEndAddress(null);}
        try{fav.setStartAddress(jo.getString(START_ADDRRESS));}catch (Exception e){fav.setStartAddress(null);}
        try{fav.setEndCircleRadius(jo.getInt(END_RADIUS));}catch (Exception e){fav.setEndCircleRadius(250);}
        try{fav.setStartCircleRadius(jo.getInt(START_RADIUS));}catch (Exception e){fav.setStartCircleRadius(250);}


        try{ fav.setEndLogbookAddress(jo.getString(END_LOGBOOK_ADDRESS));}catch (Exception e){fav.setEndLogbookAddress(null);}
        try{ fav.setStartLogbookAddress(jo.getString(START_LOGBOOK_ADDRESS));}catch (Exception e){ fav.setStartLogbookAddress(null);}


        try{ fav.setType(jo.getString(TRIP_TYPE));}catch (Exception e){ fav.setType(null);}

        try{  fav.setComments(jo.getString(COMMENT));}catch (Exception e){ fav.setComments(null);}

        try{  fav.setIdVehicle(jo.getInt(ID_VEHICLE));}catch (Exception e){ fav.setIdVehicle(-1);}
        // Coordinates are read as text and parsed with Float.valueOf; getString also returns
        // numbers as text, so both 45.5 and "45.5" give 45.5f. A missing or unparsable value skips
        // the setter.
        try{
            fav.setStartLat(Float.valueOf(jo.getString(START_LAT)) );
            }catch(Exception e){}
        try{
            fav.setStartLng(Float.valueOf(jo.getString(START_LNG) ));
        }catch(Exception e){}
        try{
            fav.setEndLat(Float.valueOf(jo.getString(END_LAT) ));
        }catch(Exception e){}
        try{
            fav.setEndLng(Float.valueOf(jo.getString(END_LNG) ));
        }catch(Exception e){}

        // Runs after the first type read and overwrites it, so a missing type ends as "NA", not
        // null.
        try{ fav.setType(String.valueOf(jo.getString(TRIP_TYPE)));}catch (Exception e){ fav.setType("NA");}

        // applyFrom is parsed as epoch milliseconds. A missing or non-numeric value leaves no date.
        try{  fav.setDate(new Date(Long.valueOf(jo.getString(DATE))));}catch (Exception e){}

        try{  fav.setAllVehicles(jo.getBoolean(ALL_VEHICLES));}catch (Exception e){  fav.setAllVehicles(false);}

        return fav;
    }

    /**
     * Parses the whole array first, then turns each element back into a string and passes it to
     * transfertToFavorite. "[]" yields an empty list. A non-object element makes getJSONObject
     * throw, and no list is returned.
     */
    public static ArrayList<Favorite_OldAPI> transfertArrayToFavorites(String source) throws Exception {
        JSONArray jArray = new JSONArray(source);
        ArrayList<Favorite_OldAPI> listFavorite = new ArrayList<>();
        if (source != null && source != "") {

            for (int i=0; i < jArray.length(); i++)
            {
                listFavorite.add(transfertToFavorite(jArray.getJSONObject(i).toString()));
            }
            return listFavorite;
        }
        else return null;
    }
}
