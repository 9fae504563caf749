/*
 * Holds a trip filter and parcels it as two ints: a flag for including trips that have no contact,
 * and a contact id. The defaults, false and -1, match the trip-filter fields of GPSOdo_OldAPI.
 */
package miralin.com.miralin.OldOdoservicesAPI.Models_OldApi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The trip filter.
 */
public class TripFilter_OldAPI implements Parcelable
{
    /**
     * Whether trips not linked to a contact are included
     */
    private boolean includeNullContact;
    /**
     * Contact whose trips are filtered, -1 when no contact is selected
     */
    private int contactId;

    public TripFilter_OldAPI()
    {
        includeNullContact = false;
        contactId = -1;
    }

    private TripFilter_OldAPI(Parcel in)
    {
        // Reads in the order writeToParcel writes, and only a stored 1 becomes true.
        includeNullContact = in.readInt() == 1;
        contactId = in.readInt();
    }

    public boolean isIncludeNullContact()
    {
        return includeNullContact;
    }

    public void setIncludeNullContact(boolean includeNullContact)
    {
        this.includeNullContact = includeNullContact;
    }

    public int getContactId()
    {
        return contactId;
    }

    public void setContactId(int contactId)
    {
        this.contactId = contactId;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The flag is written as 1 or 0 before the contact id, and the Parcel constructor reads
        // them back in the same order.
        dest.writeInt(includeNullContact ? 1 : 0);
        dest.writeInt(contactId);
    }

    public static final Parcelable.Creator<TripFilter_OldAPI> CREATOR = new Parcelable.Creator<TripFilter_OldAPI>()
    {
        @Override
        public TripFilter_OldAPI createFromParcel(Parcel source) {
            return new TripFilter_OldAPI(source);
        }

        @Override
        public TripFilter_OldAPI[] newArray(int size) {
            return new TripFilter_OldAPI[size];
        }
    };
}
