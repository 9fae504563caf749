package miralin.com.miralin.NewApi.API.Models;

import android.util.Log;

import java.util.ArrayList;

import miralin.com.miralin.NewApi.API.ServerResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One trip as read from the server's trip list. Coordinates default to 0 when absent.
 */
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
     * Parses the "data" field of the response into trips. Any exception ends parsing and is only
     * logged, so the list holds the trips parsed before the failure. It is empty if the body
     * itself cannot be parsed, and it is never null.
     */
    public static ArrayList<Trips> getTripsArrayFromData(ServerResponse result){
        ArrayList<Trips> trips = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result.getRequestResponse());
            // "data" is read as a string and parsed again as an array.
            JSONArray tripsObjects = new JSONArray(json.getString("data"));

            for (int  i =0; i<tripsObjects.length(); i++){
                Trips task =  new Trips();
                // Every element must be a JSON object; any other element ends parsing through the
                // outer catch.
                JSONObject object = (JSONObject) tripsObjects.get(i);
                // These keys are required: if one is missing, this trip and all later ones are
                // dropped.
                task.setId(object.getInt("id"));
                task.setEndDate(object.getLong("endDate"));
                task.setStartDate(object.getLong("startDate"));
                // Each coordinate is optional: a missing or non-numeric value becomes 0 instead of
                // dropping the trip.
                try {
                    task.setStartG(object.getDouble("startG"));
                }catch (Exception e){
                    task.setStartG(0);
                }
                try{
                    task.setStartL(object.getDouble("startL"));
                }catch (Exception e){
                    task.setStartL(0);
                }
                try {
                    task.setEndG(object.getDouble("endG"));
                }catch (Exception e){
                    task.setEndG(0);
                }
                try{
                    task.setEndL(object.getDouble("endL"));
                }catch (Exception e){
                    task.setEndL(0);
                }

                // Key names must match the response exactly as spelled here.
                task.setStartAddress(object.getString("startAdress"));
                task.setEndAddress(object.getString("endAdress"));
                // The trip type id is kept as a string, unlike the other ids.
                task.setTripTypeId(object.getString("tripTypeId"));
                task.setFavoriteId(object.getInt("favoriteId"));
                task.setTotalDistance(object.getInt("totalDistance"));
                task.setDuration(object.getInt("duration"));
                // The trip's comment is read from the "scomment" key.
                task.setComments(object.getString("scomment"));

                trips.add(task );
            }
        } catch (Exception e) {
            Log.d("Error", "Error: "+e);
        }
        return trips;
    }

}
