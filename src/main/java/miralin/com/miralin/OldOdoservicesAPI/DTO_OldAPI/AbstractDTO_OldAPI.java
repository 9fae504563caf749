/*
 * Shared helpers that DTO adaptors extend to pull typed fields out of an org.json JSONObject. Most
 * getters wrap any lookup or conversion failure in a plain Exception whose message is the key, a
 * space, EXCEPTION_OBJ_NOT_CONVERTED and the cause's text, so a caller sees which field failed.
 * jsonToString and jsonToLocation instead swallow the failure and return a fallback value.
 */
package miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI;

import android.location.Location;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbstractDTO_OldAPI {

    /**
     * The cause's text is appended directly after this word, so a missing "idUser" gives a message
     * starting "idUser cannot be converted" followed immediately by the JSONException text.
     */
    public final static String EXCEPTION_OBJ_NOT_CONVERTED = "cannot be converted";

    private final static String PROVIDER_ODOSERVICE = "odoservice";

    protected static Date jsonToDate(JSONObject jObj, String objText) throws Exception {
        Date date=null;
        try{
            // The value is read as a long and handed to Date(long), so the JSON must hold
            // milliseconds since the epoch; for example 0 becomes the epoch instant itself.
            date = new Date(jObj.getLong(objText));
        }catch(Exception e){
            throw new Exception(objText +" "+ EXCEPTION_OBJ_NOT_CONVERTED  +  e.toString());
        }
        return date;
    }

    protected static double jsonToDouble(JSONObject jObj, String objText) throws Exception{
        double result;
        try{
            result =jObj.getDouble(objText);
        }
        catch(Exception e){
            throw new Exception(objText +" "+ EXCEPTION_OBJ_NOT_CONVERTED  +  e.toString());
        }
        return result;

    }

    protected static long jsonToLong(JSONObject jObj, String objText) throws Exception {
        long result;
        try{
            result =jObj.getLong(objText);
        }
        catch(Exception e){
            throw new Exception(objText +" "+ EXCEPTION_OBJ_NOT_CONVERTED  +  e.toString());
        }
        return result;
    }

    protected static boolean jsonToBoolean(JSONObject jObj, String objText) throws Exception {
        boolean result;
        try{
            result =jObj.getBoolean(objText);
        }
        catch(Exception e){
            throw new Exception(objText +" "+ EXCEPTION_OBJ_NOT_CONVERTED  +  e.toString());
        }
        return result;
    }

    protected static JSONObject jsonInJson(JSONObject jObj, String objText) throws Exception{
        JSONObject result;
        try{
            result = jObj.getJSONObject(objText);
        }
        catch(Exception e){
            throw new Exception(objText +" "+ EXCEPTION_OBJ_NOT_CONVERTED  +  e.toString());
        }

        return result;
    }

    protected static JSONArray jsonArrayInJson(JSONObject jObj, String objText) throws Exception{
        JSONArray result;
        try{
            result = jObj.getJSONArray(objText);
        }
        catch(Exception e){
            throw new Exception(objText +" "+ EXCEPTION_OBJ_NOT_CONVERTED  +  e.toString());
        }

        return result;
    }

    protected static String jsonToString(JSONObject jObj, String objText) throws Exception {
        String result = "";
        try{
            // Unlike the other getters, a missing or unreadable key is not an error: the empty
            // string set above is returned, so callers cannot tell an absent field from an empty
            // one.
            result =jObj.getString(objText);
        }
        catch (Exception e){
            // missing value: keep the empty string
        }
        return result;
    }

    protected static int jsonToInteger(JSONObject jObj, String objText) throws Exception {
        int result;
        try{
            result =jObj.getInt(objText);
        }
        catch(Exception e){
            throw new Exception(objText +" "+ EXCEPTION_OBJ_NOT_CONVERTED  +  e.toString());
        }
        return result;
    }

    protected static Location jsonToLocation(JSONObject jObj, String latitude, String longitude) throws Exception {
        // Always returns a non-null Location tagged with PROVIDER_ODOSERVICE, with coordinates
        // defaulting to 0. If the latitude parses but the longitude fails, the result keeps the
        // parsed latitude with a longitude of 0.
        Location result =  new Location(PROVIDER_ODOSERVICE);

        result.setLatitude(0);
        result.setLongitude(0);
        try{
            result =  new Location(PROVIDER_ODOSERVICE);
            result.setLatitude(jObj.getDouble(latitude));
            result.setLongitude(jObj.getDouble(longitude));
        }
        catch(Exception e){
            // keep the location built so far
        }
        return result;
    }
}
