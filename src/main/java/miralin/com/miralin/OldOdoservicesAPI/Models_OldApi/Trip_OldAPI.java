/*
 * Holds one trip record (start and end addresses, locations and dates, linked numeric ids, status
 * flags, distance, comments and display names) as a mutable bean that Android can pass between
 * components as a Parcelable. writeToParcel and the private Parcel constructor form a pair that
 * must write and read the same fields in the same order. NaN and Long.MIN_VALUE carry null
 * locations and dates across that pair. toJson builds a JSON object by string concatenation from a
 * subset of the fields, passing the free-text ones through encodedString so quotes and control
 * characters are escaped.
 */
package miralin.com.miralin.OldOdoservicesAPI.Models_OldApi;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.Date;

public class Trip_OldAPI implements Parcelable {

    /**
     * Provider name given to the Location objects rebuilt from a parcel; the provider of the
     * original Location is never written, so after a round trip it is always this value.
     */
    private static final String DEFAULT_PROVIDER = "miralin";

    private long tripId = 0;
    private String startAddress = null;
    private Location startLocation = null;
    private Date startDate = null;
    private String endAddress = null;
    private Location endLocation = null;
    private Date endDate = null;
    private int idGps = 0;
    private int idVehicule = 0;
    private int idContact = 0;
    private int idFavorite = 0;
    private boolean active = false;
    private long duration = 0;
    private int idStatus = 0;
    private boolean restrictAccess = false;
    private boolean completed = false;
    private double distance = 0;
    private String comments = null;
    /**
     * A new trip gets tripType "4" unless a constructor or setTripType replaces it; toJson sends
     * it as a JSON string.
     */
    private String tripType = "4";
    private String vehicleName = null;
    private String contactName = null;

    public Trip_OldAPI() {
    }

    /**
     * Assigns every argument as given, without checks; the Location and Date objects are kept by
     * reference, so changes the caller later makes to them show up in this trip and in its parcel
     * or JSON output.
     */
    public Trip_OldAPI(long tripId, String startAddress, Location startLocation, Date startDate, String endAddress, Location endLocation,
                       Date endDate, int idGps, int idVehicule, int idContact, int idFavorite, boolean active,
                       long duration, int idStatus, boolean restrictAccess, boolean completed, double distance, String comments,
                       String tripType, String vehicleName, String contactName) {

        this.tripId = tripId;
        this.startAddress = startAddress;
        this.startLocation = startLocation;
        this.startDate = startDate;
        this.endAddress = endAddress;
        this.endLocation = endLocation;
        this.endDate = endDate;
        this.idGps = idGps;
        this.idVehicule = idVehicule;
        this.idContact = idContact;
        this.idFavorite = idFavorite;
        this.active = active;
        this.duration = duration;
        this.idStatus = idStatus;
        this.restrictAccess = restrictAccess;
        this.completed = completed;
        this.distance = distance;
        this.comments = comments;
        this.tripType = tripType;
        this.vehicleName = vehicleName;
        this.contactName = contactName;
    }

    /**
     * Concatenates every field, including the locations and names that toJson leaves out; null
     * fields appear as the text null.
     */
    public String toString() {
        return "Trip{" +
                "tripId= " + tripId +
                "startAddress= " + startAddress +
                "startLocation= " + startLocation +
                "startDate= " + startDate +
                "endAddress= " + endAddress +
                "endLocation= " + endLocation +
                "endDate= " + endDate +
                "idGps= " + idGps +
                "idVehicule= " + idVehicule +
                "idContact= " + idContact +
                "idFavorite= " + idFavorite +
                "active= " + active +
                "duration= " + duration +
                "idStatus= " + idStatus +
                "restrictAccess= " + restrictAccess +
                "completed= " + completed +
                "distance= " + distance +
                "comments= " + comments +
                "tripType= " + tripType +
                "vehicleName= " + vehicleName +
                "contactName= " + contactName +
                '}';
    }

    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public  String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress( String startAddress) {
        this.startAddress = startAddress;
    }

    /**
     * Returns the stored Location itself, so changing the returned object changes this trip.
     */
    public Location getStartLocation(){
        return startLocation;
    }

    public void setStartLocation( Location startLocation) {
        this.startLocation = startLocation;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate( Date startDate) {
        this.startDate = startDate;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public Location getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(Location endLocation) {
        this.endLocation = endLocation;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate( Date endDate) {
        this.endDate = endDate;
    }

    public int getIdGps() {
        return idGps;
    }

    public void setIdGps( int idGps) {
        this.idGps = idGps;
    }

    public int getIdVehicule() {
        return idVehicule;
    }

    public void setIdVehicule( int idVehicule) {
        this.idVehicule = idVehicule;
    }

    public int getIdContact() {
        return idContact;
    }

    public void setIdContact( int idContact) {
        this.idContact = idContact;
    }

    public int getIdFavorite() {
        return idFavorite;
    }

    public void setIdFavorite( int idFavorite) {
        this.idFavorite = idFavorite;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive( boolean active) {
        this.active = active;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration( long duration) {
        this.duration = duration;
    }

    public int getIdStatus() {
        return idStatus;
    }

    public void setIdStatus( int idStatus) {
        this.idStatus = idStatus;
    }

    public boolean isRestrictAccess() {
        return restrictAccess;
    }

    public void setRestrictAccess( boolean restrictAccess) {
        this.restrictAccess = restrictAccess;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted( boolean completed) {
        this.completed = completed;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance( double distance) {
        this.distance = distance;
    }

    public String getComments() {
        return comments;
    }

    public void setComments( String comments) {
        this.comments = comments;
    }

    public String getTripType() {
        return tripType;
    }

    public void setTripType( String tripType) {
        this.tripType = tripType;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later read. Each Location is rebuilt from latitude and longitude
     * alone, so altitude, accuracy, time and any other Location data do not survive the round
     * trip.
     */
    private Trip_OldAPI(Parcel in) {
        tripId = in.readLong();
        startAddress = in.readString();
        startLocation = new Location(DEFAULT_PROVIDER);
        startLocation.setLatitude(in.readDouble());
        startLocation.setLongitude(in.readDouble());
        startDate = new Date(in.readLong());
        // NaN and Long.MIN_VALUE stand for a location or a date that was not set
        if (Double.isNaN(startLocation.getLatitude())) startLocation = null;
        // A date whose time was exactly Long.MIN_VALUE milliseconds also comes back as null, since
        // it matches the marker.
        if (startDate.getTime() == Long.MIN_VALUE) startDate = null;
        endAddress = in.readString();
        endLocation = new Location(DEFAULT_PROVIDER);
        endLocation.setLatitude(in.readDouble());
        endLocation.setLongitude(in.readDouble());
        endDate = new Date(in.readLong());
        if (Double.isNaN(endLocation.getLatitude())) endLocation = null;
        if (endDate.getTime() == Long.MIN_VALUE) endDate = null;
        idGps = in.readInt();
        idVehicule = in.readInt();
        idContact = in.readInt();
        idFavorite = in.readInt();
        // Booleans travel as int 1 or 0; any value other than 1 reads as false.
        active = (in.readInt() == 1);
        duration = in.readLong();
        idStatus = in.readInt();
        restrictAccess = (in.readInt() == 1);
        completed = (in.readInt() == 1);
        distance = in.readDouble();
        comments = in.readString();
        tripType = in.readString();
        vehicleName = in.readString();
        contactName = in.readString();
    }

    /**
     * Builds the JSON text by hand, and the trip argument must not be null. A null date yields the
     * unquoted literal null, because the ternary boxes the time to a Long and concatenating a null
     * reference gives "null"; for example, a trip with no end date produces "endDate": null.
     * Locations, idFavorite, active, duration, restrictAccess, completed, vehicleName and
     * contactName are not sent.
     */
    public static String toJson(Trip_OldAPI trip) {

        return "{" +
                "\"idTrip\": " + trip.getTripId() + "," +
                "\"startDate\": " + (trip.getStartDate() == null ? null : trip.getStartDate().getTime()) + "," +
                "\"endDate\": " + (trip.getEndDate() == null ? null : trip.getEndDate().getTime()) + "," +
                "\"startAddress\": \"" + encodedString(trip.getStartAddress()) + "\"," +
                "\"endAddress\": \"" + encodedString(trip.getEndAddress()) + "\"," +
                "\"idGps\": " + trip.getIdGps() + "," +
                "\"idVehicule\": " + trip.getIdVehicule() + "," +
                "\"idContact\": " + trip.getIdContact() + "," +
                "\"tripType\": \"" + trip.getTripType() + "\"," +
                "\"distance\": " + trip.getDistance() + "," +
                "\"comments\": \"" + encodedString(trip.getComments()) + "\"," +
                "\"idStatus\": "+ trip.getIdStatus() +
                "}";
    }

    /**
     * Strips the surrounding quotes that JSONObject.quote adds, so the caller can place the result
     * between its own quotes; for example, the text a"b is quoted to "a\"b" and returned as a\"b.
     */
    private static String encodedString(String value) {

        // The value as the text of a JSON string (quotes, backslashes and control characters
        // escaped); null gives ""
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild Trip_OldAPI objects from
     * a parcel; createFromParcel delegates to the private Parcel constructor.
     */
    public static final Parcelable.Creator<Trip_OldAPI> CREATOR
            = new Parcelable.Creator<Trip_OldAPI>() {
        public Trip_OldAPI createFromParcel(Parcel in) {
            return new Trip_OldAPI(in);
        }

        public Trip_OldAPI[] newArray(int size) {
            return new Trip_OldAPI[size];
        }
    };

    /**
     * Zero because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeLong(tripId);
        out.writeString(startAddress);
        // A null location is written as NaN latitude and longitude, and a null date as
        // Long.MIN_VALUE, so the reader always finds the same number of values whichever fields
        // are null.
        out.writeDouble(startLocation == null ? Double.NaN : startLocation.getLatitude());
        out.writeDouble(startLocation == null ? Double.NaN : startLocation.getLongitude());
        out.writeLong(startDate == null ? Long.MIN_VALUE : startDate.getTime());
        out.writeString(endAddress);
        out.writeDouble(endLocation == null ? Double.NaN : endLocation.getLatitude());
        out.writeDouble(endLocation == null ? Double.NaN : endLocation.getLongitude());
        out.writeLong(endDate == null ? Long.MIN_VALUE : endDate.getTime());
        out.writeInt(idGps);
        out.writeInt(idVehicule);
        out.writeInt(idContact);
        out.writeInt(idFavorite);
        // Booleans are written as 1 or 0 to match the int comparisons the Parcel constructor makes
        // when reading them back.
        out.writeInt(active ? 1 : 0);
        out.writeLong(duration);
        out.writeInt(idStatus);
        out.writeInt(restrictAccess ? 1 : 0);
        out.writeInt(completed ? 1 : 0);
        out.writeDouble(distance);
        out.writeString(comments);
        out.writeString(tripType);
        out.writeString(vehicleName);
        out.writeString(contactName);
    }
}
