/*
 * Holds a controller configuration that Android can pass between components as a Parcelable: an
 * enabled-feature string, two function labels, fctOn and TripOn strings, plus complement, code and
 * a last Function. Only featureEnabled, fct1Label, fct2Label, fctOn and TripOn cross the Parcel,
 * in a fixed order shared by writeToParcel and the private constructor, and equals compares the
 * same five.
 */
package miralin.com.miralin.OldOdoservicesAPI.Models_OldApi;

import android.os.Parcel;
import android.os.Parcelable;

import miralin.com.miralin.NewApi.API.Models.Function;

public class ControllerConfiguration_OldAPI implements Parcelable {

    public final static String FEATURE_NONE = "NONE";
    public final static String FEATURE_PUNCH = "PUNCH";
    public final static String FEATURE_VEHICULE = "VEHICULE";
    public final static String FEATURE_DRIVER = "DRIVER";

    /**
     * Android uses CREATOR to rebuild instances from a Parcel through the private constructor.
     */
    public final static Creator<ControllerConfiguration_OldAPI> CREATOR = new Creator<ControllerConfiguration_OldAPI>() {
        @Override
        public ControllerConfiguration_OldAPI createFromParcel(Parcel parcel) {
            return new ControllerConfiguration_OldAPI(parcel);
        }

        @Override
        public ControllerConfiguration_OldAPI[] newArray(int i) {
            return new ControllerConfiguration_OldAPI[i];
        }
    };

    /**
     * One of the FEATURE_ constants, NONE until set; the setter accepts any string.
     */
    private String featureEnabled = FEATURE_NONE;
    private String fct1Label = "";
    private String fct2Label = "";
    /**
     * complement, code and lastFct are not written to the Parcel, so a parceled copy has "", ""
     * and null for them.
     */
    private String complement = "";
    private String code = "";
    private Function lastFct;
    /**
     * fctOn and TripOn are strings with defaults "22" and "4", kept until a setter or a Parcel
     * replaces them.
     */
    private String fctOn = "22";
    private String TripOn = "4";


    public ControllerConfiguration_OldAPI(){
    }

    /**
     * Reads the five strings in the exact order writeToParcel writes them; adding a field means
     * changing both methods together.
     */
    private ControllerConfiguration_OldAPI(Parcel in ){
        featureEnabled = in.readString();
        fct1Label = in.readString();
        fct2Label = in.readString();
        fctOn = in.readString();
        TripOn = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        dest.writeString(featureEnabled);
        dest.writeString(fct1Label);
        dest.writeString(fct2Label);
        dest.writeString(fctOn);
        dest.writeString(TripOn);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object that) {
        // Object.equals is identity, so the same instance returns true at once; otherwise the five
        // parceled fields are compared, and complement, code and lastFct are ignored.
        if (super.equals(that)) return true;

        ControllerConfiguration_OldAPI thatObject = (ControllerConfiguration_OldAPI) that;
        if (!this.featureEnabled.equals(thatObject.getFeatureEnabled())) {
            return false;
        }
        if (!this.fct1Label.equals(thatObject.getFct1Label())) {
            return false;
        }
        if (!this.fct2Label.equals(thatObject.getFct2Label())) {
            return false;
        }
        if (!this.fctOn.equals(thatObject.getFctOn())) {
            return false;
        }
        if (!this.TripOn.equals(thatObject.getTripOn())) {
            return false;
        }

        return true;
    }

    /**
     * Lists only the five parceled fields, one per line.
     */
    @Override
    public String toString(){
        return  "featureEnabled: " + featureEnabled + "\n" +
                "fct1Label: " + fct1Label + "\n" +
                "fct2Label: " + fct2Label + "\n" +
                "fctOn: " + fctOn + "\n" +
                "TripOn: " + TripOn + "\n";
    }

    public String getComplement() {
        return complement;
    }

    public void setComplement(String complement) {
        this.complement = complement;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Function getLastFct() {
        return lastFct;
    }

    public void setLastFct(Function lastFct) {
        this.lastFct = lastFct;
    }

    public String getFeatureEnabled() {
        return featureEnabled;
    }

    public void setFeatureEnabled(String featureEnabled) {
        this.featureEnabled = featureEnabled;
    }

    public String getFct1Label() {
        return fct1Label;
    }

    public void setFct1Label(String fct1Label) {
        this.fct1Label = fct1Label;
    }

    public String getFct2Label() {
        return fct2Label;
    }

    public void setFct2Label(String fct2Label) {
        this.fct2Label = fct2Label;
    }

    public String getFctOn() {
        return fctOn;
    }

    public void setFctOn(String fctOn) {
        this.fctOn = fctOn;
    }

    public String getTripOn() {
        return TripOn;
    }

    public void setTripOn(String tripOn) {
        TripOn = tripOn;
    }
}
