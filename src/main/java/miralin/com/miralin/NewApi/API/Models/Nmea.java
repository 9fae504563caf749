/*
 * Holds one GPS fix (date, coordinates, speed, heading and a data type code) and renders it as a
 * comma-separated line in three layouts, Odo10, Odo25 and Odo50. Each toOdo method sets UTC on its
 * own SimpleDateFormat before formatting. Each returns an empty string when date or dataType is
 * null, so both must be set before converting. The formatters are per-instance and mutable, so one
 * Nmea shouldn't be formatted from several threads at once. code, complement and comment are only
 * stored and returned; none of the conversions read them.
 */
package miralin.com.miralin.NewApi.API.Models;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 
 * Classe de création des sous trames Nmea. La conversion en chaine Odo10/25/50
 * s'en retrouve simplifier.
 */

public class Nmea {

	private Date date = null;
	private TimeZone timeZoneUTC = TimeZone.getTimeZone("UTC");
	private SimpleDateFormat dateFormatOdo10 = new SimpleDateFormat(
			"yyMMddHHmmss", Locale.US);
	private SimpleDateFormat timeFormatOdo25 = new SimpleDateFormat(
			"HHmmss.SS", Locale.US);
	private SimpleDateFormat dateFormatOdo25 = new SimpleDateFormat(
			"ddMMyy", Locale.US);
	private SimpleDateFormat dateFormatOdo50 = new SimpleDateFormat(
			"HHmmssddMMyy", Locale.US);
	private double longitude = 0;
	private double latitude = 0;
	private float speed = 0;
	private float direction = 0;
	private String dataType = "";
	private String code;
	private String complement;
	private String comment = "";

	public Nmea() {

	}

	/**
	 * Leaves code null; the seven-argument constructor below also sets it.
	 */
	public Nmea(Date date, double longitude, double latitude, float speed,
			float direction, String dataType) {
		super();
		this.date = date;
		this.longitude = longitude;
		this.latitude = latitude;
		this.speed = speed;
		this.direction = direction;
		this.dataType = dataType;
	}

	public Nmea(Date date, double longitude, double latitude, float speed,
			float direction, String dataType, String code) {
		this.date = date;
		this.longitude = longitude;
		this.latitude = latitude;
		this.speed = speed;
		this.direction = direction;
		this.dataType = dataType;
		this.code = code;
	}

	/**
	 * Layout: yyMMddHHmmss in UTC, longitude, latitude, rounded speed, rounded direction,
	 * dataType. Coordinates use Double's default text, and Math.round rounds halves up, so a speed
	 * of 12.5 gives 13 and a direction of 359.4 gives 359.
	 */
	public String toOdo10Format() {
		String res = "";
		dateFormatOdo10.setTimeZone(timeZoneUTC);

		if (this.date != null && this.dataType != null) {
			res = dateFormatOdo10.format(this.date) + ",";
			res += this.longitude + ",";
			res += this.latitude + ",";
			res += Math.round(this.speed) + ",";
			res += Math.round(this.direction) + ",";
			res += this.dataType;
		}

		return res;
	}
	
	public String toOdo25Format(long sessionTripID) {
		String res = "";
	
	
		// Defaults: status letter A, and N/E until a negative coordinate flips them.
		String lon="";
		String lat="";
		String sensitivityStr="A";
		String orientationLatStr="N";
		String orientationLongStr="E";
		

		if (this.date != null && this.dataType != null) {
			
			
			// FORMAT_MINUTES gives degrees:minutes. Minutes below ten get a leading zero, then
			// removing ':' joins them. For example, 48.8566 becomes "48:51.396", then "4851.396",
			// and 48.05 becomes "48:3", then "4803". A negative value keeps its leading '-'.
			lon= Location.convert( this.longitude, Location.FORMAT_MINUTES ).replaceFirst(":(\\d)(?!\\d)", "0$1").replace(":","");
			lat= Location.convert( this.latitude, Location.FORMAT_MINUTES ).replaceFirst(":(\\d)(?!\\d)", "0$1").replace(":","");

			// Location.convert can emit a comma as the decimal mark under some default locales;
			// the line needs a dot, and a comma would also split the field.
			lon = lon.replace(",", ".");
			lat = lat.replace(",", ".");

			// An exact zero becomes the fixed text 00.0 rather than whatever convert produced.
			if (this.longitude == 0D)
			{
				lon = "00.0";
			}
			if (this.latitude == 0D)
			{
				lat = "00.0";
			}

			// The hemisphere goes in its own field, so the sign is dropped: -1.5 converts to
			// "-1:30", becomes "-130", and is written as 130 with W.
			if (lon.startsWith("-"))
			{
				orientationLongStr = "W";
				lon = lon.replace("-", "");
			}

			if (lat.startsWith("-"))
			{
				orientationLatStr = "S";
				lat = lat.replace("-", "");
			}

			timeFormatOdo25.setTimeZone(timeZoneUTC);
			dateFormatOdo25.setTimeZone(timeZoneUTC);

			// Fields in order: UTC time, A, latitude, N/S, longitude, E/W, empty speed, empty
			// direction, UTC date as ddMMyy, three empty fields, dataType. The SS pattern prints
			// milliseconds padded to two digits, so 7 ms gives .07 and 250 ms gives .250.
			res = timeFormatOdo25.format(this.date) + ",";
			res += sensitivityStr + ",";
			res += lat + ",";
			res += orientationLatStr + ",";
			res += lon + ",";
			res += orientationLongStr + ",";
			res += ","; // Speed
			res += ",";	// Direction
			res += dateFormatOdo25.format(this.date) + ",";
			res += ",";
			res += ",";			
			res += ",";
			res += this.dataType;
			

		}

		return res;
	}
	
	/**
	 * Builds a *TS01 line: idTrame, then the UTC time and date as HHmmssddMMyy. After that come
	 * GPS:3, the hemisphere-prefixed decimal-degree coordinates, the rounded speed and direction,
	 * the fixed 99.99 and BRV:0, and a suffix picked from dataType. For example, idTrame 7,
	 * latitude 48.85, longitude -2.3, speed 12.4, direction 90 and type "22" give
	 * "*TS01,7,<time>,GPS:3;N48.85;W2.3;12;90;99.99,BRV:0;8#".
	 */
	public String toOdo50Format(long sessionTripID, long idTrame) {
		String res = "";
		String trameTypeStr ="";
		
		String lon="";
		String lat="";


		if (this.date != null && this.dataType != null) {

			// Only five type codes map to a suffix; any other dataType leaves it empty, so the
			// line ends after BRV:0;.
			switch (this.dataType) {
			case "22":
				trameTypeStr = "8#";
				break;
				
			case "4":
				trameTypeStr = "2#";
				break;	
			case "45":
				trameTypeStr = "1#";
				break;	
			case "43":
				trameTypeStr = "4#";
				break;
			case "44":
				trameTypeStr = "10#";
				break;
			}
			
			
			lon= Location.convert( this.longitude, Location.FORMAT_MINUTES ).replace(":","");
			lat= Location.convert( this.latitude, Location.FORMAT_MINUTES ).replace(":","");

			lon = lon.replace(",", ".");
			lat = lat.replace(",", ".");

			// The coordinates written here come from Double.toString in decimal degrees, not in
			// degrees and minutes; an exact zero is forced to 00.0 as in Odo25.
			String lonStr = "00.0";
			if (this.longitude != 0D)
			{
				lonStr = Double.toString(this.longitude);
			}
			String latStr = "00.0";
			if (this.latitude != 0D)
			{
				latStr = Double.toString(this.latitude);
			}
			
			String orientationLatStr="N";
			String orientationLongStr="E";
			
			if (lonStr.startsWith("-"))
			{
				orientationLongStr = "W";
				lonStr = lonStr.replace("-", "");
			}

			if (latStr.startsWith("-"))
			{
				orientationLatStr = "S";
				latStr = latStr.replace("-", "");
			}


			dateFormatOdo50.setTimeZone(timeZoneUTC);

			res = "*TS01,";
			res += idTrame + ",";
			res += dateFormatOdo50.format(this.date) + ",";
			res += "GPS:3;";
			res += orientationLatStr + latStr + ";" +orientationLongStr+lonStr+"";
			res += ";" + Math.round(this.speed) ;
			res += ";" + Math.round(this.direction) + ";";
			res += "99.99,";
			res += "BRV";
			res +=":";
			res +="0;";
			res += trameTypeStr;
			
		}

		return res;
	}
	
	public Date getDate() {
		return date;
	}

	@Override
	public String toString() {
		// A null date is shown as null. The output uses whatever time zone dateFormatOdo50 last
		// received.
		return "Nmea [date=" + date + ", timeZoneUTC=" + timeZoneUTC + ", dateFormatOdo50=" + (date == null ? null : dateFormatOdo50.format(date)) + ", longitude="
				+ longitude + ", latitude=" + latitude + ", speed=" + speed
				+ ", direction=" + direction + ", dataType=" + dataType + "]";
	}

	/**
	 * @param date
	 *            the date to set
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * @return the longitude
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * @param longitude
	 *            the longitude to set
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * @return the latitude
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * @param latitude
	 *            the latitude to set
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * @return the speed
	 */
	public float getSpeed() {
		return speed;
	}

	/**
	 * @param speed
	 *            the speed to set
	 */
	public void setSpeed(float speed) {
		this.speed = speed;
	}

	/**
	 * @return the direction
	 */
	public float getDirection() {
		return direction;
	}

	/**
	 * @param direction
	 *            the direction to set
	 */
	public void setDirection(float direction) {
		this.direction = direction;
	}

	/**
	 * @return the dataType
	 */
	public String getDataType() {
		return dataType;
	}

	/**
	 * @param dataType
	 *            the dataType to set
	 */
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param value
	 *            the code to set
	 */
	public void setCode(String value) {
		this.code = value;
	}
	


	/**
	 * @param complement
	 */
	public void setComplement(String complement) {
		this.complement = complement;
	}
	
	/**
	 * @return complement
	 */
	public String getComplement() {
		return this.complement;
	}
	
	/**
	 * @param comment
	 */
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	/**
	 * @return comment
	 */
	public String getComment() {
		return this.comment;
	}

}
