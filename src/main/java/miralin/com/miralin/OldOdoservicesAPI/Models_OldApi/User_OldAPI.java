/*
 * Holds a user's numeric id, user name, branch root id and a long imei value, and lets Android
 * pass it between components through a Parcel.
 */
package miralin.com.miralin.OldOdoservicesAPI.Models_OldApi;

import android.os.Parcel;
import android.os.Parcelable;

public class User_OldAPI implements Parcelable {

    private static final long serialVersionUID = 5609062942291503079L;

    private int idUser = 0;

    private String userName = null;

    private int idBranchRoot = 0;

    /**
     * Unlike the other fields it has no initializer, but as a long it still starts at 0.
     */
    private long imei;
    /**
     * User's object constructors
     */
    public User_OldAPI() {
    }

    public User_OldAPI(String user) {
        this.userName = user;
    }

    /**
     * Reads idUser, userName, imei, then idBranchRoot, the same order writeToParcel writes them;
     * this differs from the field declaration order, so both methods must change together or later
     * values are read into the wrong fields.
     */
    private User_OldAPI(Parcel in) {
        idUser = in.readInt();
        userName = in.readString();
        imei = in.readLong();
        idBranchRoot = in.readInt();
    }


    /*
    *  Getters and Setters
     */

    public int getIdUser() {
        return idUser;
    }

    public void setIdUser(int idUser) {
        this.idUser = idUser;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getIdBranchRoot() {
        return idBranchRoot;
    }

    public void setIdBranchRoot(int idBranchRoot) {
        this.idBranchRoot = idBranchRoot;
    }

    public void setImei(long imei) {
        this.imei = imei;
    }

    public long getImei() {
        return imei;
    }


    public static final Parcelable.Creator<User_OldAPI> CREATOR
            = new Parcelable.Creator<User_OldAPI>() {
        public User_OldAPI createFromParcel(Parcel in) {
            return new User_OldAPI(in);
        }

        public User_OldAPI[] newArray(int size) {
            return new User_OldAPI[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(idUser);
        out.writeString(userName);
        out.writeLong(imei);
        out.writeInt(idBranchRoot);
    }
}
