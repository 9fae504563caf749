/*
 * Carries a geographic position in the old API's shape and lets Android parcel it.
 * positionToOldPosition converts a NewApi Position into this form. writeToParcel and the private
 * Parcel constructor move the six fields in one fixed order.
 */
package miralin.com.miralin.OldOdoservicesAPI.Models_OldApi;

import android.os.Parcel;
import android.os.Parcelable;

import miralin.com.miralin.NewApi.API.Models.Position;

/**
 * Position in the old API format.
 */
public class Position_OldAPI implements Parcelable
{
    private double latitude;
    private double longitude;
    private double altitude;
    private String formattedAddress;
    /**
     * status and details have no setter or getter here and are filled only by the Parcel
     * constructor, so a converted or newly built instance keeps them null.
     */
    private String status;
    private String details;

    private Position_OldAPI(Parcel in)
    {
        latitude = in.readDouble();
        longitude = in.readDouble();
        altitude = in.readDouble();
        formattedAddress = in.readString();
        status = in.readString();
        details = in.readString();
    }

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public void setFormattedAddress(String formattedAddress) {
		this.formattedAddress = formattedAddress;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getFormattedAddress() {
		return formattedAddress;
	}

    /**
     * Leaves the coordinates at 0.0 and every string field null.
     */
    public Position_OldAPI()
    {
    }

    /**
     * Copies the altitude, longitude, latitude and formatted address from the new model, while
     * status and details stay null. A null argument throws NullPointerException at the first
     * getter call.
     */
    public static Position_OldAPI positionToOldPosition(Position position)
    {
        Position_OldAPI oldPosition = new Position_OldAPI();

        oldPosition.setAltitude(position.getAltitude());
        oldPosition.setLongitude(position.getLongitude());
        oldPosition.setLatitude(position.getLatitude());
        oldPosition.setFormattedAddress(position.getFormattedAddress());

        return oldPosition;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The order must match the Parcel constructor: latitude, longitude, altitude, then the
     * address, status and details.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(altitude);
        dest.writeString(formattedAddress);
        dest.writeString(status);
        dest.writeString(details);
    }

    public static final Parcelable.Creator<Position_OldAPI> CREATOR = new Parcelable.Creator<Position_OldAPI>()
    {
        public Position_OldAPI createFromParcel(Parcel in)
        {
            return new Position_OldAPI(in);
        }

        public Position_OldAPI[] newArray(int size)
        {
            return new Position_OldAPI[size];
        }
    };

}
