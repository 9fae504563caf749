/*
 * Holds one trip record and builds lists of them from server responses. getTripsArrayFromData
 * parses the response body as a JSON object, reads its "data" value as a JSON array, and fills a
 * new instance for each element through the setters. Only startG, startL, endG and endL fall back
 * to 0 when absent or non-numeric. Every other key is required, and a bad element ends the parse,
 * leaving only the trips gathered before it.
 */
package miralin.com.miralin.NewApi.API.Models;

import android.util.Log;

import java.util.ArrayList;

import miralin.com.miralin.NewApi.API.ServerResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class Trips {

    public void setEndG(double endG) {
        this.endG = endG;
    }

    private double endG;

    public double getEndG() {
        return endG;
    }

    public void setEndL(double endL) {
        this.endL = endL;
    }

    public double getEndL() {
        return endL;
    }

    private double endL;

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getComments() {
        return comments;
    }

    private String comments;


    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    private String endAddress;

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    private int duration;


    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    private int totalDistance;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    private int id;

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public long getEndDate() {
        return endDate;
    }

    private long endDate;


    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getStartDate() {
        return startDate;
    }

    private long startDate;


    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getStartAddress() {
        return startAddress;
    }

    private String startAddress;

    public void setStartG(double startG) {
        this.startG = startG;
    }

    public double getStartG() {
        return startG;
    }

    private double startG;

    public void setStartL(double startL) {
        this.startL = startL;
    }

    public double getStartL() {
        return startL;
    }

    private double startL;

    public void setTripTypeId(String tripTypeId) {
        this.tripTypeId = tripTypeId;
    }

    public String getTripTypeId() {
        return tripTypeId;
    }

    private String tripTypeId;


    public void setFavoriteId(int favoriteId) {
        this.favoriteId = favoriteId;
    }

    public int getFavoriteId() {
        return favoriteId;
    }

    private int favoriteId;

    /**
     * Never returns null. On any failure, including a null result, an unparsable body or a missing
     * "data" key, the exception is logged and the list holds only the elements read before it, in
     * array order.
     */
    public static ArrayList<Trips> getTripsArrayFromData(ServerResponse result){
        ArrayList<Trips> trips = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result.getRequestResponse());
            // getString converts the value to text, so this accepts "data" either as a nested
            // array or as a string holding one.
            JSONArray tripsObjects = new JSONArray(json.getString("data"));

            for (int  i =0; i<tripsObjects.length(); i++){
                Trips trip =  new Trips();
                // A non-object element throws ClassCastException, which the outer catch handles
                // like any parse error, so all later elements are skipped too.
                JSONObject object = (JSONObject) tripsObjects.get(i);
                trip.setId(object.getInt("id"));
                trip.setEndDate(object.getLong("endDate"));
                trip.setStartDate(object.getLong("startDate"));
                // Each of these four values has its own try, so a missing or JSON-null value
                // yields 0 instead of aborting the whole list; such a 0 cannot be told apart from
                // a real zero.
                try {
                    trip.setStartG(object.getDouble("startG"));
                }catch (Exception e){
                    trip.setStartG(0);
                }
                try{
                    trip.setStartL(object.getDouble("startL"));
                }catch (Exception e){
                    trip.setStartL(0);
                }
                try {
                    trip.setEndG(object.getDouble("endG"));
                }catch (Exception e){
                    trip.setEndG(0);
                }
                try{
                    trip.setEndL(object.getDouble("endL"));
                }catch (Exception e){
                    trip.setEndL(0);
                }

                // Keys are matched exactly as the server spells them, such as "startAdress" and
                // "scomment". On Android, getString turns a JSON null into the text "null" rather
                // than failing.
                trip.setStartAddress(object.getString("startAdress"));
                trip.setEndAddress(object.getString("endAdress"));
                trip.setTripTypeId(object.getString("tripTypeId"));
                // These integer keys have no fallback, so an element missing any of them ends the
                // loop.
                trip.setFavoriteId(object.getInt("favoriteId"));
                trip.setTotalDistance(object.getInt("totalDistance"));
                trip.setDuration(object.getInt("duration"));
                trip.setComments(object.getString("scomment"));

                trips.add(trip );
            }
        } catch (Exception e) {
            Log.d("Error", "Error: "+e);
        }
        return trips;
    }

}
