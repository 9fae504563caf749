/*
 * Holds one GPS unit's account and vehicle settings and lets Android pass it between components as
 * a Parcelable. A new instance starts with zero ids, null text fields, isPunch false and
 * tripFilterContactId -1, and the setters then fill it in. writeToParcel and the private Parcel
 * constructor must handle the same fifteen values in the same order, because a Parcel is read back
 * by position, not by name. CREATOR is the entry point Android uses to rebuild instances. The
 * trip-filter pair kept here uses the same defaults as TripFilter_OldAPI.
 */
package miralin.com.miralin.OldOdoservicesAPI.Models_OldApi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * GPS
 *
 */
public class GPSOdo_OldAPI implements Parcelable
{
    public static final String FUNCTION_VEHICULE = "VEHICLE";
    private static final String TAG = GPSOdo_OldAPI.class.getSimpleName();


    private static final long serialVersionUID = -4223039599161074355L;
    private long imei;
    /*
     * unique idGps which links the GPS to the account
     */
    private Integer idGps;
    /*
     * link the gps to a vehicule
     *
     */
    private Integer idVehicule;
    /*
     * unit number of the GPS
     */
    private long unitId;
    /*
     * time until the next position is send
     */
    private long waitingTime;
    /**
     * whether the GPS is a punch model
     */
    private Boolean isPunch;
    /**
     * model GPS
     */
    private String model;
    /**
     * brand of the GPS
     */
    private String brand;
    private String functionLogManager;
    private String function1Config;
    private String function2Config;
    /**
     * Trip filter flag: whether trips not linked to a contact are included
     */
    private boolean tripFilterIncludeNullContact;
    /**
     * Trip filter contact id, -1 when no contact is selected
     */
    private int tripFilterContactId;

    /*
     * description of the vehicule linked to the GPS
     */
    private String vehiculeDesc;
    private int idContact;

    public GPSOdo_OldAPI()
    {
        // The chained assignment boxes 0 into idGps and then stores the same value in idVehicule,
        // so neither Integer starts as null.
        idVehicule = idGps = 0;
        vehiculeDesc = null;
        idContact = 0;
        unitId = 0;
        imei = 0;
        waitingTime = 0;
        isPunch = false;
        model = null;
        brand = null;
        functionLogManager = null;
        function1Config = null;
        function2Config = null;
        tripFilterIncludeNullContact = false;
        tripFilterContactId = -1;
    }

    /**
     * Rebuilds an instance written by writeToParcel. The fields are first set to the same defaults
     * as the public constructor, and then each one is overwritten by a read in the exact order
     * writeToParcel used. Adding, removing or reordering a field on one side but not the other
     * shifts every later read onto the wrong value.
     */
    private GPSOdo_OldAPI(Parcel in)
    {
        idVehicule = idGps = 0;
        vehiculeDesc = null;
        idContact = 0;
        unitId = 0;
        imei = 0;
        waitingTime = 0;
        isPunch = false;
        model = null;
        brand = null;
        functionLogManager = null;
        function1Config = null;
        function2Config = null;
        tripFilterIncludeNullContact = false;
        tripFilterContactId = -1;

        idGps = in.readInt();
        idVehicule = in.readInt();
        unitId = in.readLong();
        imei = in.readLong();
        waitingTime = in.readLong();
        // Booleans travel as ints, and only 1 reads back as true; any other value reads back as
        // false.
        isPunch = in.readInt() == 1;

        model = in.readString();
        brand = in.readString();
        vehiculeDesc = in.readString();
        // idContact is an int placed between strings in the layout, so it must keep this slot on
        // both the read side and the write side.
        idContact = in.readInt();
        functionLogManager = in.readString();
        function1Config = in.readString();
        function2Config = in.readString();

        tripFilterIncludeNullContact = in.readInt() == 1;
        tripFilterContactId = in.readInt();
    }

    public String getModel()
    {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setImei(long imei)
    {
        this.imei = imei;
    }

    public long getImei()
    {
        return imei;
    }

    public String getBrand()
    {
        return brand;
    }

    public void setBrand(String brand)
    {
        this.brand = brand;
    }

    public Integer getIdGps()
    {
        return idGps;
    }

    public void setIdGps(Integer idGps)
    {
        this.idGps = idGps;
    }

    public Integer getIdVehicule()
    {
        return idVehicule;
    }

    public void setIdVehicule(Integer idVehicule)
    {
        this.idVehicule = idVehicule;
    }

    public long getUnitId()
    {
        return unitId;
    }

    public void setUnitId(long unitId)
    {
        this.unitId = unitId;
    }

    public long getWaitingTime()
    {
        return waitingTime;
    }

    public void setWaitingTime(long waitingTime)
    {
        this.waitingTime = waitingTime;
    }

    public Boolean getIsPunch()
    {
        return isPunch;
    }

    public void setIsPunch(Boolean isPunch)
    {
        this.isPunch = isPunch;
    }

    public int getIdContact()
    {
        return idContact;
    }

    public void setIdContact(int idContact)
    {
        this.idContact = idContact;
    }

    public String getVehiculeDesc()
    {
        return vehiculeDesc;
    }

    public void setVehiculeDesc(String vehiculeDesc)
    {
        this.vehiculeDesc = vehiculeDesc;
    }

    /**
     * Reports only idGps and unitId, on two lines; for example, idGps 5 and unitId 12 give "idGps:
     * 5\nunitId: 12". No other field is shown.
     */
    @Override
    public String toString()
    {
        return "idGps: " + idGps + "\n" +
                "unitId: " + unitId;
    }

    public String getFunctionLogManager()
    {
        return functionLogManager;
    }

    public void setFunctionLogManager(String functionLogManager)
    {
        this.functionLogManager = functionLogManager;
    }

    /**
     * Returns false for every instance, whatever the field values are.
     */
    public boolean isConstruction()
    {
        return false;
    }

    public String getfunction1Config()
    {
        return function1Config;
    }

    public void setfunction1Config(String function1Config)
    {
        this.function1Config = function1Config;
    }

    public String getfunction2Config()
    {
        return function2Config;
    }

    public void setfunction2Config(String function2Config)
    {
        this.function2Config = function2Config;
    }

    public boolean isTripFilterIncludeNullContact()
    {
        return tripFilterIncludeNullContact;
    }

    public void setTripFilterIncludeNullContact(boolean tripFilterIncludeNullContact)
    {
        this.tripFilterIncludeNullContact = tripFilterIncludeNullContact;
    }

    public int getTripFilterContactId()
    {
        return tripFilterContactId;
    }

    public void setTripFilterContactId(int tripFilterContactId)
    {
        this.tripFilterContactId = tripFilterContactId;
    }

    /**
     * Writes the fifteen values in the order the Parcel constructor reads them. writeInt unboxes
     * idGps and idVehicule, and the conditional unboxes isPunch, so all three must be non-null
     * here or a NullPointerException is thrown. The public constructor gives them non-null
     * defaults, but the setters accept null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idGps);
        dest.writeInt(idVehicule);
        dest.writeLong(unitId);
        dest.writeLong(imei);
        dest.writeLong(waitingTime);
        dest.writeInt(isPunch ? 1 : 0);

        dest.writeString(model);
        dest.writeString(brand);
        dest.writeString(vehiculeDesc);
        dest.writeInt(idContact);
        dest.writeString(functionLogManager);
        dest.writeString(function1Config);
        dest.writeString(function2Config);

        dest.writeInt(tripFilterIncludeNullContact ? 1 : 0);
        dest.writeInt(tripFilterContactId);
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to unparcel the class. createFromParcel delegates
     * to the private Parcel constructor, and newArray only allocates an empty array.
     */
    public static final Parcelable.Creator<GPSOdo_OldAPI> CREATOR = new Parcelable.Creator<GPSOdo_OldAPI>() {
        public GPSOdo_OldAPI createFromParcel(Parcel in) {
            return new GPSOdo_OldAPI(in);
        }

        public GPSOdo_OldAPI[] newArray(int size) {
            return new GPSOdo_OldAPI[size];
        }
    };

}
