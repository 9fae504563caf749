/*
 * Pairs a vehicle's numeric id with a description and makes it Parcelable so Android can pass it
 * between components.
 */
package miralin.com.miralin.OldOdoservicesAPI.Models_OldApi;

import android.os.Parcel;
import android.os.Parcelable;

public class Vehicle_OldAPI implements Parcelable {

    private int idVehicle;
    private String description;

    /**
     * Default constructor
     */
    public Vehicle_OldAPI() {
    }

    /**
     * Getter and Setter
     */
    public int getIdVehicle() {
        return idVehicle;
    }

    public void setIdVehicle( int idVehicle) {
        this.idVehicle = idVehicle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription( String description) {
        this.description = description;
    }

    /**
     * Two vehicles are equal when their ids match, whatever their descriptions; for example, id 3
     * "Van" equals id 3 "Truck", so List.indexOf or contains finds a vehicle by id alone.
     */
    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        } else if (obj instanceof Vehicle_OldAPI) {

            final Vehicle_OldAPI that = (Vehicle_OldAPI) obj;

            return (this.getIdVehicle() == that.getIdVehicle());
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "Contact:{" +
                "idVehicle: " + idVehicle +
                "description: " + description +
                '}';
    }

    /**
     * Reads idVehicle then description, the same order writeToParcel writes them; both methods
     * must change together.
     */
    private Vehicle_OldAPI(Parcel in) {
        idVehicle = in.readInt();
        description = in.readString();
    }



    /**
     * Android looks up this public static field named CREATOR to rebuild vehicles from a parcel.
     */
    public static final Parcelable.Creator<Vehicle_OldAPI> CREATOR
            = new Parcelable.Creator<Vehicle_OldAPI>() {
        public Vehicle_OldAPI createFromParcel(Parcel in) {
            return new Vehicle_OldAPI(in);
        }

        public Vehicle_OldAPI[] newArray(int size) {
            return new Vehicle_OldAPI[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(idVehicle);
        out.writeString(description);
    }
}
