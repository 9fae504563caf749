/*
 * Holds a geocoded point with latitude, longitude, altitude, an address text and status and
 * details strings, and can be passed between Android components as a Parcelable.
 * transfertToPosition fills one from a JSON response whose data object carries a position object
 * and a formattedAddress. status and details travel only through parcels, since nothing else here
 * sets them.
 */
package miralin.com.miralin.NewApi.API.Models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONObject;

public class Position implements Parcelable {
	
	private double latitude, longitude, altitude;
private String formattedAddress;
private final static String LATITUDE = "latitude";
private final static String LONGITUDE = "longitude";
private final static String ALTITUDE = "altitude";
private final static String FORMATTED_ADDRESS = "formattedAddress";
private final static String STATUS = "status";
private final static String DETAILS = "details";
private String status;
private String details;
public void setAltitude(double altitude)
{
    this.altitude= altitude;
}

public void setFormattedAddress(String address)
{
    this.formattedAddress = address;
}


public void setLatitude(double latitude)
{
    this.latitude = latitude;
}

public void setLongitude(double longitude)
{
    this.longitude = longitude;
}

public double getAltitude(){return  this.altitude;}
public double getLatitude(){ return this.latitude;}
public double getLongitude(){return this.longitude;}
public String getFormattedAddress(){return this.formattedAddress;}

	/**
	 * Must read the fields in exactly the order writeToParcel writes them (three doubles, then
	 * address, status, details); changing one side without the other shifts every later value.
	 */
	private Position(Parcel in)
	{
		this.latitude=in.readDouble();
		this.longitude=in.readDouble();
		this.altitude=in.readDouble();
		this.formattedAddress=in.readString();
		this.status=in.readString();
		this.details=in.readString();
	}
public Position()
{
	
}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeDouble(this.latitude);
		dest.writeDouble(this.longitude);
		dest.writeDouble(this.altitude);
		dest.writeString(this.formattedAddress);
		dest.writeString(this.status);
		dest.writeString(this.details);
	}

	@Override
	public int describeContents() 
	{
		
		return 0;
	}
	
	public static final Parcelable.Creator<Position> CREATOR = new Parcelable.Creator<Position>() 
	{
		@Override
		public Position createFromParcel(Parcel source) 
		{
			return new Position(source);
		}

		@Override
		public Position[] newArray(int size) 
		{
			return new Position[size];
		}
	};
	
	
	 /**
	  * A missing or unparseable top-level "data" throws; nothing after that does. data is read as
	  * a string and parsed again, so it may be an object or a string holding JSON.
	  */
	 public static Position transfertToPosition(String position)
       throws Exception {
	        JSONObject jJSONResponse = new JSONObject(position);
	        JSONObject jdata = new JSONObject(jJSONResponse.getString("data"));
	        JSONObject  jposition = null;
	        try { 
	        	jposition = jdata.getJSONObject("position");
	        }catch (Exception e) {
				Log.e("transfertToPosition", "invalid address");
			}
	        // When position was absent, jposition is null and each getDouble below throws, so all
	        // three coordinates fall back to 0.0. A missing formattedAddress, read from data
	        // rather than from position, becomes "".
	        Position pos = new Position();
	        try {
	        pos.setLatitude(jposition.getDouble(LATITUDE));
	        } catch (Exception e) {
	        	pos.setLatitude(0D);
	        } 
	        
	        try {
		        pos.setLongitude(jposition.getDouble(LONGITUDE));
		        } catch (Exception e) {
		        	pos.setLongitude(0D);
		        } 
	        try {
		        pos.setAltitude(jposition.getDouble(ALTITUDE));
		        } catch (Exception e) {
		        	pos.setAltitude(0D);
		        } 
	        
	        try {
		        pos.setFormattedAddress(jdata.getString(FORMATTED_ADDRESS));
		        } catch (Exception e) {
		        	pos.setFormattedAddress("");
		        } 
	        
	        
	        return pos;
	        
	        	 
	 }
}
