/*
 * Turns vehicle records from the old service's JSON into Vehicle_OldAPI objects, singly or from an
 * array, keeping only the id and the description.
 */
package miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI;

import java.util.ArrayList;

import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Vehicle_OldAPI;

import org.json.JSONArray;
import org.json.JSONObject;

public class VehicleDTO_OldAPI extends AbstractDTO_OldAPI {


    /**
     * The service spells the id key idVehicule, while the model uses idVehicle.
     */
    private final static String ID_VEHICLE = "idVehicule";
    private final static String DESCRIPTION = "description";

    public static Vehicle_OldAPI vehicleDTOAdaptor(String jsonVehicle) throws Exception {
        if(jsonVehicle != null && !jsonVehicle.equals("")) {
            return vehicleDTOAdaptor(new JSONObject(jsonVehicle));
        }else{
            return null;
        }
    }

    public static Vehicle_OldAPI vehicleDTOAdaptor(JSONObject vehicleJson) throws Exception {
        Vehicle_OldAPI vehicle = null;
        if(vehicleJson != null) {
            vehicle = new Vehicle_OldAPI();
            vehicle.setIdVehicle(jsonToInteger(vehicleJson, ID_VEHICLE));
            vehicle.setDescription(jsonToString(vehicleJson, DESCRIPTION));
        }
        return vehicle;
    }

    /**
     * A null array gives null and an empty one an empty list; elements that are not JSON objects
     * make getJSONObject throw.
     */
    public static ArrayList<Vehicle_OldAPI> vehicleArrayListDTOAdaptor(JSONArray jsonVehicles) throws Exception {

        ArrayList<Vehicle_OldAPI> vehicles = null;
        if(jsonVehicles != null) {
            vehicles = new ArrayList<>();
            for (int i = 0; i < jsonVehicles.length(); i++) {
                JSONObject jsonVehicle= jsonVehicles.getJSONObject(i);
                // temporary vehicles are skipped
                if(!jsonVehicle.toString().contains("(Temp)")){
                    vehicles.add(vehicleDTOAdaptor(jsonVehicle));
                }
            }
        }
        return vehicles;
    }
}
