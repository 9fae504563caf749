package miralin.com.miralin.NewApi.API.Models;

import android.util.Log;

import org.json.JSONObject;

/**
 * Remote function sent to a device: its data type, unit, position and time.
 */
public class Function {

    private static final String DATA_TYPE = "dataType";
    private static final String UNIT_ID = "unitId";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String DATETIME = "datetime";

    private String dataType;
    private long unitId;
    private double latitude;
    private double longitude;
    private long datetime;

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    /**
     * The JSON body of the function. As with org.json put, a null data type leaves its key out.
     */
    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(DATA_TYPE, dataType);
            jsonObject.put(UNIT_ID, unitId);
            jsonObject.put(LATITUDE, latitude);
            jsonObject.put(LONGITUDE, longitude);
            jsonObject.put(DATETIME, datetime);
        } catch (Exception e) {
            Log.d("Error", "Error: " + e);
        }
        return jsonObject.toString();
    }
}
