/*
 * Reads a position response into Position_OldAPI. Coordinates come from the nested "position"
 * object and the formatted address from the top level. Missing values become 0 or an empty string.
 */
package miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI;

import android.util.Log;

import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Position_OldAPI;

import org.json.JSONObject;

public class PositionDTO_OldAPI {
	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";
	private static final String ALTITUDE = "altitude";
	private static final String DETAILS = "details";
	private static final String FORMATTED_ADDRESS = "formattedAddress";
	private static final String STATUS = "status";

	public static Position_OldAPI transfertToPosition(String source) throws Exception {
		Position_OldAPI pos = new Position_OldAPI();
		// Malformed source text throws here to the caller; only the per-field reads below are
		// guarded.
		JSONObject jo = new JSONObject(source);
		JSONObject position = null;
		// If "position" is absent, position stays null, and each getDouble below throws and is
		// caught. So {"formattedAddress":"X"} gives latitude, longitude and altitude 0 with
		// address "X".
		try{position = jo.getJSONObject("position");
		}catch (Exception e){Log.e("transfertToPosition", "invalid address");}

		try{  pos.setLatitude(position.getDouble(LATITUDE));}
		catch (Exception e) { pos.setLatitude(0);}

		try{  pos.setLongitude(position.getDouble(LONGITUDE));}
		catch (Exception e) { pos.setLongitude(0);}

		try{  pos.setAltitude(position.getDouble(ALTITUDE));}
		catch (Exception e) { pos.setAltitude(0);}

		try{  pos.setFormattedAddress(jo.getString(FORMATTED_ADDRESS));}
		catch (Exception e) { pos.setFormattedAddress("");}

		return pos;
	}

}
