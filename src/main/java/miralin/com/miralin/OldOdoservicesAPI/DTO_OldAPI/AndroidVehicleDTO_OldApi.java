/*
 * Serialises an AndroidVehicle_OldApi into the older API's JSONObject, copying six getters into
 * fixed keys in one pass with no checks or conversions.
 */
package miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI;

import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.AndroidVehicle_OldApi;

import org.json.JSONObject;

public class AndroidVehicleDTO_OldApi {

    private static final String MAKE="make";
    private static final String MODEL="model";
    private static final String YEAR="year";
    /**
     * The distance unit and the reading go out under odometerUnit and odometerValue, so these key
     * strings, not the model's getter names, must match what the server reads.
     */
    private static final String DISTANCE_UNIT = "odometerUnit";
    private static final String DESCRIPTION = "description";
    private static final String ODOMETER = "odometerValue";

    public static JSONObject transfertToJson(AndroidVehicle_OldApi pAndroidVehicle) throws Exception{

        JSONObject vehicle = new JSONObject();
        vehicle.put(MAKE, pAndroidVehicle.getMake());
        vehicle.put(MODEL,pAndroidVehicle.getModel());
        vehicle.put(YEAR,pAndroidVehicle.getYear());
        vehicle.put(DISTANCE_UNIT,pAndroidVehicle.getDistanceUnit());
        vehicle.put(DESCRIPTION,pAndroidVehicle.getDescription());
        vehicle.put(ODOMETER, pAndroidVehicle.getOdometer());
        return vehicle;
    }
}
