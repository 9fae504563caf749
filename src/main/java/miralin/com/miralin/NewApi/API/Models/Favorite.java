/*
 * Models a favorite trip route with start and end addresses, coordinates, radii, contact, trip
 * type, start date and vehicle scope, and converts it to and from the service's JSON.
 * transfertArrayToFavorites splits a response's "data" array and hands each element to
 * transfertToFavorite. That method reads every field in its own try, so one missing key falls back
 * to a default instead of failing the whole object. transfertToJson writes the fields back, with
 * the vehicle list passing through getVehicleIds to become comma-separated text.
 */
package miralin.com.miralin.NewApi.API.Models;

import android.text.format.DateFormat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Favorite {

    /**
     * Several keys share a value: DESTINATION and END_ADDRESS are both "destination", and
     * VEHICLES_ID and ID_VEHICLES are both "vehicleIds". ID_VEHICLE is a separate "idVehicle" key.
     */
    private static final String ID_FAVORITE="id";
    private static final String ID_VEHICLE="idVehicle";
    private static final String START_ADDRRESS="departure";
    private static final String START_LOGBOOK_ADDRESS="startAddress";
    private static final String END_LOGBOOK_ADDRESS="endAddress";
    private static final String START_RADIUS="startRadius";
    private static final String END_RADIUS="endRadius";
    private static final String COMMENT ="comment";
    private static final String DESTINATION="destination";
    private static final String END_ADDRESS="destination";
    private static final String ID_CONTACT="contactId";
    private static final String END_LAT="endLatitude";
    private static final String END_LNG="endLongitude";
    private static final String START_LAT="startLatitude";
    private static final String START_LNG="startLongitude";
    private static final String DATE="applyFrom";
    private static final String TRIP_TYPE="type";
    private static final String VEHICLES_ID="vehicleIds";
    private static final String ENTITY_ASSOCIATIONS="entityAssociations";
    private static final String ALL_VEHICLES="allVehicles";
    private static final String ID_VEHICLES="vehicleIds";


    private int id;
    /**
     * Holds the vehicle ids as list text such as "[3, 7]" after parsing; getVehicleIds rewrites it
     * in place.
     */
    private String vehicleIds;
    private int contactId;
    private String departure;
    private int startRadius;
    private int endRadius;
    private String destination;
    private String comment;
    private String startAddress;
    private String endAddress;
    private double startLatitude;
    private double startLongitude;
    private double endLatitude;
    private double endLongitude;
    private String type;
    private Date applyFrom;
    /**
     * Starts true for a new Favorite, but the parser sets false when allVehicles is missing, so a
     * parsed favorite is true only when the JSON says so.
     */
    private boolean allVehicles = true;

    public void setEndLatitude(double endLatitude) {
        this.endLatitude = endLatitude;
    }

    public void setEndLongitude(double endLongitude) {
        this.endLongitude = endLongitude;
    }

    public double getEndLatitude() {
        return endLatitude;
    }

    public double getEndLongitude() {
        return endLongitude;
    }

    public double getStartLatitude() {
        return startLatitude;
    }

    public double getStartLongitude() {
        return startLongitude;
    }

    public void setStartLatitude(double startLatitude) {
        this.startLatitude = startLatitude;
    }

    public void setStartLongitude(double startLongitude) {
        this.startLongitude = startLongitude;
    }

    /**
     * The logbook start and end addresses use the startAddress and endAddress keys and are kept
     * apart from departure and destination.
     */
    public void setStartLogbook(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getStartLogbook() {
        return startAddress;
    }

    public void setApplyFrom(Date applyFrom) {
        this.applyFrom = applyFrom;
    }

    public Date getApplyFrom() {
        return applyFrom;
    }

    public void setEndLogbook(String endAddress) {
        this.endAddress = endAddress;
    }

    public String getEndLogbook() {
        return endAddress;
    }

    public boolean getAllVehicles() {
        return allVehicles;
    }

    public void setAllVehicles(boolean allVehicles) {
        this.allVehicles = allVehicles;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public int getContactId() {
        return contactId;
    }

    public void setDeparture(String departure) {
        this.departure = departure;
    }

    public String getDeparture() {
        return departure;
    }

    public int getStartRadius() {
        return startRadius;
    }

    public void setStartRadius(int startRadius) {
        this.startRadius = startRadius;
    }

    public void setId(int id){
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getEndRadius() {
        return endRadius;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getComment() {
        return comment;
    }

    public void setEndRadius(int endRadius) {
        this.endRadius = endRadius;
    }

    public String getDestination() {
        return destination;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Throws only when the text itself is not a JSON object; each field failure is caught and
     * replaced by a default.
     */
    public static Favorite transfertToFavorite(String json) throws Exception {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Favorite favorite = new Favorite();
            try {
                // A missing id or contactId becomes -1 rather than the int default 0.
                favorite.setId(jsonObject.getInt(ID_FAVORITE));
            } catch (Exception e) {
                favorite.setId(-1);
            }

            try {
                favorite.setContactId(jsonObject.getInt(ID_CONTACT));
            } catch (Exception e) {
                favorite.setContactId(-1);
            }


            try {
                favorite.setDestination(jsonObject.getString(DESTINATION));
            } catch (Exception e) {
                favorite.setDestination(null);
            }

            try {
                favorite.setDeparture(jsonObject.getString(START_ADDRRESS));
            } catch (Exception e) {
                favorite.setDeparture(null);
            }

            try {
                // Missing radii default to 250 each.
                favorite.setEndRadius(jsonObject.getInt(END_RADIUS));
            } catch (Exception e) {
                favorite.setEndRadius(250);
            }

            try {
                favorite.setStartRadius(jsonObject.getInt(START_RADIUS));
            } catch (Exception e) {
                favorite.setStartRadius(250);
            }

            try {
                favorite.setEndLogbook(jsonObject.getString(END_LOGBOOK_ADDRESS));
            } catch (Exception e) {
                favorite.setEndLogbook(null);
            }

            try {
                favorite.setStartLogbook(jsonObject.getString(START_LOGBOOK_ADDRESS));
            } catch (Exception e) {
                favorite.setStartLogbook(null);
            }

            try {
                favorite.setType(jsonObject.getString(TRIP_TYPE));
            } catch (Exception e) {
                favorite.setType(null);
            }


            try {
                favorite.setComment(jsonObject.getString(COMMENT));
            } catch (Exception e) {
                favorite.setComment(null);
            }

            try {
                // Coordinates are read as text and parsed with Double.valueOf; getString turns
                // numbers into text, so both numeric and quoted values work. A missing or
                // unparsable value leaves the coordinate at 0.0.
                favorite.setEndLatitude(Double.valueOf(jsonObject.getString(END_LAT)));
            } catch (Exception e) {
            //Do Nothing
            }

            try {
                favorite.setEndLongitude(Double.valueOf(jsonObject.getString(END_LNG)));
            } catch (Exception e) {
                //Do Nothing
            }

            try {
                favorite.setStartLatitude(Double.valueOf(jsonObject.getString(START_LAT)));
            } catch (Exception e) {
                //Do Nothing
            }

            try {
                favorite.setStartLongitude(Double.valueOf(jsonObject.getString(START_LNG)));
            } catch (Exception e) {
                //Do Nothing
            }


            // This second read of type overwrites the first, so a missing type ends as "NA", not
            // null.
            try {
                favorite.setType(jsonObject.getString(TRIP_TYPE));
            } catch (Exception e) {
                favorite.setType("NA");
            }



            try {
                // applyFrom is read as epoch milliseconds, given as a number or as text; e.g. 0
                // gives the Date at the epoch. Anything unparsable leaves it null.
                favorite.setApplyFrom(new Date(Long.valueOf(jsonObject.getString(DATE))));
            } catch (Exception e) {
                favorite.setApplyFrom(null);
            }


            // Collects ids from the "vehicles" objects. Each needs an id, and the first one without
            // it stops the loop but keeps the ids gathered so far. The list text, e.g. "[3, 7]", is stored and getVehicleIds turns it into
            // "3,7". No vehicles gives "[]", which reads back as an empty string.
            try {
                ArrayList<Integer> vehicles = new ArrayList<>();

                try {
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("vehicles"));
                    for (int i = 0 ; i < jsonArray.length(); i++) {
                        // Each element is read into a Vehicle, but only its id is kept in the
                        // list; model, tags, description and picture go no further.
                        Vehicle vehicle = new Vehicle();
                        JSONObject vehicleJsonObject = (JSONObject) jsonArray.get(i);
                        vehicle.setId(vehicleJsonObject.getInt("id"));
                        vehicle.setModel(vehicleJsonObject.optString("model"));
                        vehicle.setTags(vehicleJsonObject.optString("tags"));
                        vehicle.setDescription(vehicleJsonObject.optString("description"));
                        vehicle.setPicture(vehicleJsonObject.optString("picture"));
                        vehicles.add(vehicle.getId());
                    }
                } catch (Exception e) {
                    Log.d("Error", "Error: " + e);
                }
                favorite.setVehicleIds(vehicles.toString());
            } catch (Exception e) {
                favorite.setVehicleIds(null);
            }

            try {
                // A missing or non-boolean allVehicles gives false.
                favorite.setAllVehicles(jsonObject.getBoolean(ALL_VEHICLES));
            } catch (Exception e) {
                favorite.setAllVehicles(false);
            }



            return favorite;
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * Any element that fails parsing aborts the whole list with that exception. "data" is read as
     * text and parsed again as an array.
     */
    public static ArrayList<Favorite> transfertArrayToFavorites(String json) throws Exception {
        try {
            JSONObject object = new JSONObject(json);
            JSONArray jsonArray = new JSONArray(object.getString("data"));
            ArrayList<Favorite> favorites = null;
            // Reached only after json has parsed as an object, so it is non-null and non-empty
            // here. A list is returned, empty when data is an empty array.
            if (json != null && json != ""){
                favorites = new ArrayList<>();
                for(int i = 0; i < jsonArray.length(); i++){
                    favorites.add(Favorite.transfertToFavorite(jsonArray.getJSONObject(i).toString()));
                }
                return favorites;
            }
            return favorites;
        } catch (Exception e){
            throw e;
        }

    }

    /**
     * Builds the request body. Nulls from unset text fields, and the null put for a missing
     * applyFrom, drop those keys, because org.json's put removes a key given null.
     */
    public static JSONObject transfertToJson(Favorite favorite) throws Exception {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ID_FAVORITE, favorite.getId());

            jsonObject.put(START_RADIUS, favorite.getStartRadius());

            jsonObject.put(END_RADIUS, favorite.getEndRadius());
            // The vehicle id text goes out twice, under "idVehicle" here and "vehicleIds" below.
            // Both calls to getVehicleIds return the same stripped text.
            jsonObject.put(ID_VEHICLE, favorite.getVehicleIds());
            if (favorite.getApplyFrom() != null) {
                DateFormat dateFormat = new DateFormat();
                // applyFrom is sent as date-only yyyy-MM-dd text, dropping the time of day; the
                // reading side expects epoch milliseconds instead.
                jsonObject.put(DATE, dateFormat.format("yyyy-MM-dd", new Date(favorite.getApplyFrom().getTime())));
            } else {
                jsonObject.put(DATE, null);
            }
            jsonObject.put(START_ADDRRESS, favorite.getDeparture());
            jsonObject.put(DESTINATION, favorite.getDestination());
            jsonObject.put(COMMENT, favorite.getComment());
            jsonObject.put(END_LOGBOOK_ADDRESS, favorite.getEndLogbook());
            jsonObject.put(START_LOGBOOK_ADDRESS, favorite.getStartLogbook());
            jsonObject.put(TRIP_TYPE, favorite.getType());
            jsonObject.put(ID_CONTACT, favorite.getContactId());
            jsonObject.put(ID_VEHICLES, favorite.getVehicleIds());
            jsonObject.put(START_LAT, favorite.getStartLatitude());
            jsonObject.put(START_LNG, favorite.getStartLongitude());


            jsonObject.put(END_LNG, favorite.getEndLongitude());
            jsonObject.put(END_LAT, favorite.getEndLatitude());

            jsonObject.put(ALL_VEHICLES, favorite.getAllVehicles());

            return jsonObject;
        } catch (Exception e) {
            throw e;
        }
    }






    /**
     * Strips brackets and spaces and stores the result back into the field, so later calls see the
     * stripped text and return it unchanged. A null field returns null.
     */
    public String getVehicleIds() {
        if (vehicleIds != null) {
            vehicleIds = vehicleIds.replace("[", "");
            vehicleIds = vehicleIds.replace("]", "");
            vehicleIds = vehicleIds.replace(" ", "");
            return vehicleIds;
        }
        return null;
    }

    /**
     * Stores the text as given; it is cleaned only when getVehicleIds reads it.
     */
    public void setVehicleIds(String vehicleIds) {
        this.vehicleIds = vehicleIds;
    }
}
