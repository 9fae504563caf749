/*
 * Holds a favourite with start and end coordinates and circle radii, addresses and logbook
 * addresses, comments, a one-letter type, contact and vehicle ids, a list of Vehicle objects, a
 * list of vehicle ids with an all-vehicles flag, and an optional date kept as epoch milliseconds,
 * and can travel as an Android Parcelable. Setters normalise some input, turning an id of 0 into
 * -1 and type names into B, P or empty. writeToParcel and the private constructor must keep one
 * field order; type is written and read twice, and a null date travels as 0.
 */
package miralin.com.miralin.OldOdoservicesAPI.Models_OldApi;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Favorite_OldAPI implements Parcelable {

    /**
     * Full type names accepted by setType besides the codes B and P.
     */
    private final String BUSINESS = "Business";
    private final String PERSONAL = "Personal";

    private int idFavorite;
    private double startLat;
    private double startLng;
    private double endLat;
    private double endLng;
    private int startCircleRadius;
    private int endCircleRadius;
    private int idVehicle;
    private int idContact;

    private String startAddress;
    private String endAddress;
    private String comments;
    private String endLogbookAddress;
    private String startLogbookAddress;
    private String type;
    private ArrayList<Vehicle_OldAPI> vehicles;
    private boolean allVehicles;
    private ArrayList<Integer> idVehicles;
    private Long favDate;

    public Favorite_OldAPI(){
    }


    /**
     * Reads fields in the order writeToParcel writes them, including the second type string after
     * the vehicle list; changing either method alone misaligns every later field.
     */
    private Favorite_OldAPI(Parcel in){
        idFavorite = in.readInt();
        startLat = in.readDouble();
        startLng = in.readDouble();
        endLat = in.readDouble();
        endLng = in.readDouble();
        startCircleRadius = in.readInt();
        endCircleRadius = in.readInt();
        idVehicle = in.readInt();
        idContact = in.readInt();
        startAddress = in.readString();
        endAddress = in.readString();
        comments = in.readString();
        endLogbookAddress = in.readString();
        startLogbookAddress = in.readString();
        type = in.readString();
        // Vehicle_OldAPI's class loader lets the Parcel rebuild the Vehicle_OldAPI elements.
        vehicles = in.readArrayList(Vehicle_OldAPI.class.getClassLoader());
        type = in.readString();
        allVehicles = in.readByte() != 0;
        Long date = in.readLong();
        // A list written as null reads back as null, leaving idVehicles null.
        ArrayList<Integer> idV = in.readArrayList(null);
        if(idV != null)
        idVehicles = idV;
        // 0 means no date was written
        if(date != 0)
            favDate = date;
    }

    /**
     * An id of 0 is stored as -1, so setIdFavorite(0) leaves -1 and setIdFavorite(5) leaves 5.
     */
    public void setIdFavorite(int idFavorite) {
        if(idFavorite == 0)
            idFavorite = -1;
        this.idFavorite = idFavorite;
    }

    public void setIdVehicle(int idVehicle) {
        this.idVehicle = idVehicle;
    }

    public void setIdVehicles(ArrayList<Integer> idVehicles) {
        this.idVehicles = idVehicles;
    }

    public void setIdContact(int idContact) {
        this.idContact = idContact;
    }

    public void setAllVehicles(boolean allVehicles){
        this.allVehicles = allVehicles;
    }

    public void setStartLat(double startLat) {
        this.startLat = startLat;
    }

    public void setStartLng(double startLng) {
        this.startLng = startLng;
    }

    public void setEndLat(double endLat) {
        this.endLat = endLat;
    }

    public void setEndLng(double endLng) {
        this.endLng = endLng;
    }

    public void setStartCircleRadius(int startCircleRadius) {
        this.startCircleRadius = startCircleRadius;
    }

    public void setEndCircleRadius(int endCircleRadius) {
        this.endCircleRadius = endCircleRadius;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public void setEndLogbookAddress(String endLogbookAddress) {
        this.endLogbookAddress = endLogbookAddress;
    }

    public void setStartLogbookAddress(String startLogbookAddress) {
        this.startLogbookAddress = startLogbookAddress;
    }

    /**
     * setVehicle stores Vehicle_OldAPI objects, while setVehicles stores ids in the same field as
     * setIdVehicles.
     */
    public void setVehicle(ArrayList<Vehicle_OldAPI> vehicle){ this.vehicles = vehicle; }

    public void setVehicles(ArrayList<Integer> vehicles){ this.idVehicles = vehicles; }

    /**
     * A null date is ignored, and any earlier date stays.
     */
    public void setDate(Date date) {
        if(date != null)
            this.favDate = date.getTime();
    }


    /**
     * Maps Business or B to B and Personal or P to P, case-sensitively; any other text, such as
     * business, becomes empty. The argument must not be null, as equals is called on it.
     */
    public void setType(String type) {
        if(type.equals(BUSINESS) || type.equals("B")){
            this.type = "B";
        }else if(type.equals(PERSONAL) || type.equals("P")){
            this.type = "P";
        }else{
            this.type = "";
        }
        Log.d("setType()", "type : " + type);
    }

    public int getIdFavorite() {
        return idFavorite;
    }

    public boolean getAllVehicles(){
        return allVehicles;
    }

    public double getEndLat() {
        return endLat;
    }

    public double getEndLng() {
        return endLng;
    }

    public double getStartLat() {
        return startLat;
    }

    public double getStartLng() {
        return startLng;
    }

    public int getIdContact() {
        return idContact;
    }

    public int getIdVehicle() {
        return idVehicle;
    }

    public int getStartCircleRadius() {
        return startCircleRadius;
    }

    public int getEndCircleRadius() {
        return endCircleRadius;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public String getComments() {
        return comments;
    }

    public String getEndLogbookAddress() {
        return endLogbookAddress;
    }

    /**
     * Unlike the other string getters, this one gives an empty string for a null address.
     */
    public String getStartLogbookAddress() {
        if(startLogbookAddress != null && !startLogbookAddress.equals("")) return startLogbookAddress;
        else return "";
    }

    public ArrayList<Vehicle_OldAPI> getVehicle() {
        return vehicles;
    }

    /**
     * Gives null when no date is stored; otherwise a Date for the stored milliseconds, since
     * Calendar.getTime returns the same instant whatever zone is set.
     */
    public Date getFavDate() {
        if(favDate != null) {
            Date date = new Date(favDate);
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            cal.setTime(date);
            return cal.getTime();
        }
        else
            return null;
    }

    public String getType() {
        return type;
    }

    public ArrayList<Integer> getIdVehicles() {
        return idVehicles;
    }

    /**
     * A false startAddressChecked blanks startAddress and a false forceType blanks type, each
     * logging an error entry.
     */
    public void setChecked(boolean startAddressChecked, boolean forceType, boolean allVehiclesChecked) {
        if(!startAddressChecked){
            startAddress = "";
            Log.e("setChecked()", "no startAddress");
        }
        if(!forceType){
            type = "";
            Log.e("setChecked()", "no forceType");
        }
    }

    /**
     * A null favDate is written as 0, which the reader turns back into null; a stored date of
     * exactly 0 ms therefore also comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idFavorite);
        dest.writeDouble(startLat);
        dest.writeDouble(startLng);
        dest.writeDouble(endLat);
        dest.writeDouble(endLng);
        dest.writeInt(startCircleRadius);
        dest.writeInt(endCircleRadius);
        dest.writeInt(idVehicle);
        dest.writeInt(idContact);
        dest.writeString(startAddress);
        dest.writeString(endAddress);
        dest.writeString(comments);
        dest.writeString(endLogbookAddress);
        dest.writeString(startLogbookAddress);
        dest.writeString(type);
        dest.writeList(vehicles);
        dest.writeString(type);
        dest.writeByte((byte) (allVehicles ? 1 : 0));
        if(favDate != null)
           dest.writeLong(favDate);
        else
           dest.writeLong(0);
        dest.writeList(idVehicles);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild favourites from a Parcel and to size arrays of them.
     */
    public static final Parcelable.Creator<Favorite_OldAPI> CREATOR = new Parcelable.Creator<Favorite_OldAPI>() {
        public Favorite_OldAPI createFromParcel(Parcel in) {
            return new Favorite_OldAPI(in);
        }

        public Favorite_OldAPI[] newArray(int size) {
            return new Favorite_OldAPI[size];
        }
    };

}
