/*
 * Contact record that Android can pass between components as a Parcel: writeToParcel flattens the
 * six fields, and CREATOR rebuilds them through the private constructor in the same order. idUser,
 * state and firstName have setters but no getters, so they are only carried through the parcel.
 */
package miralin.com.miralin.OldOdoservicesAPI.Models_OldApi;

import android.os.Parcel;
import android.os.Parcelable;

public class Contact_OldAPI implements Parcelable {

    private int idContact;

    private String fullName;

    private int idUser;

    private String state;

    private String firstName;

    private boolean miles;

    public Contact_OldAPI() {
    }

    /**
     * The reads must follow writeToParcel's order exactly (int, string, int, string, string, int);
     * changing one side without the other shifts every later field.
     */
    private Contact_OldAPI(Parcel in) {
        idContact = in.readInt();
        fullName = in.readString();
        idUser = in.readInt();
        state = in.readString();
        firstName = in.readString();
        // The boolean travels as an int, written as 1 or 0, and any nonzero value reads back as
        // true.
        miles = in.readInt() != 0;
    }

    /*
    *  Getters and Setters
     */

    public int getIdContact() {
        return idContact;
    }

    public void setIdContact(int idContact) {
        this.idContact = idContact;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setIdUser(int idUser) {
        this.idUser = idUser;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public boolean isMiles() {
        return miles;
    }

    public void setMiles(boolean miles) {
        this.miles = miles;
    }


    /**
     * Android looks up this static CREATOR field by name to rebuild instances and arrays from a
     * parcel.
     */
    public static final Parcelable.Creator<Contact_OldAPI> CREATOR
            = new Parcelable.Creator<Contact_OldAPI>() {
        public Contact_OldAPI createFromParcel(Parcel in) {
            return new Contact_OldAPI(in);
        }

        public Contact_OldAPI[] newArray(int size) {
            return new Contact_OldAPI[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(idContact);
        out.writeString(fullName);
        out.writeInt(idUser);
        out.writeString(state);
        out.writeString(firstName);
        out.writeInt(miles ? 1 : 0);
    }
}
