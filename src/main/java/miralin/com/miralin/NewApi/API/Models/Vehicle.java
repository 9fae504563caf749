/*
 * Holds one vehicle's id, model, picture, description and tags, and builds lists of them from
 * server responses. getVehiclesArrayFromData parses the body's "data" value as a JSON array and
 * fills one instance per element through the setters, in array order. No key has a fallback, so a
 * missing or mistyped value in any element ends the loop, and the caller gets only the vehicles
 * read before it.
 */
package miralin.com.miralin.NewApi.API.Models;

import android.util.Log;

import java.util.ArrayList;

import miralin.com.miralin.NewApi.API.ServerResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class Vehicle {

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    private int id;
    private String model;
    private String picture;

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPicture() {
        return picture;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getDescription() {
        return description;
    }

    private String description;

    public void setTags(String tags) {
        this.tags = tags;
    }

    private String tags;

    /**
     * Never returns null; failures, including a null result, are logged and leave an empty or
     * partial list.
     */
    public static ArrayList<Vehicle> getVehiclesArrayFromData(ServerResponse result){
        ArrayList<Vehicle> vehicles = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result.getRequestResponse());
            JSONArray vhObjects = new JSONArray(json.getString("data"));

            for (int  i =0; i<vhObjects.length(); i++){
               Vehicle vhl =  new Vehicle();
                JSONObject object = (JSONObject) vhObjects.get(i);
                vhl.setId(object.getInt("id"));
                vhl.setModel(object.getString("model"));
                vhl.setTags(object.getString("tags"));
                vhl.setDescription(object.getString("description"));
                vhl.setPicture(object.getString("picture"));
                vehicles.add(vhl);
            }
        } catch (Exception e) {
            Log.d("Error", "Error: "+e);
        }
        return vehicles;
    }
}
