/*
 * Plain mutable holder for the vehicle given with a new account, with every field a string that
 * stays null until set; AndroidAccount_OldApi carries one of these.
 */
package miralin.com.miralin.OldOdoservicesAPI.Models_OldApi;

public class AndroidVehicle_OldApi {

    private String make;
    private String model;
    /**
     * Year and odometer stay text, as in the test's "2020" and "1000", so a caller that needs
     * numbers must parse them itself.
     */
    private String year;
    /**
     * The test sets this to "KM".
     */
    private String distanceUnit;
    private String description;
    private String odometer;

    public AndroidVehicle_OldApi() {
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOdometer() {
        return odometer;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }
}
