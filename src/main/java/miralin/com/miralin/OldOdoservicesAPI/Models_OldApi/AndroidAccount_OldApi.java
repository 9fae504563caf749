/*
 * Plain mutable holder for a new account's sign-up details: personal and address fields as strings
 * plus one nested vehicle. Nothing is checked or converted, every field is null until its setter
 * runs, and each getter hands back the stored reference. The test base fills every field this way
 * and passes the object to LoginActivity.createAccount.
 */
package miralin.com.miralin.OldOdoservicesAPI.Models_OldApi;

public class AndroidAccount_OldApi {

    private String firstName;
    private String lastName;
    private String gender;
    /**
     * The street number is kept as text like the other address parts, so a value such as "12" is
     * never parsed.
     */
    private String blockNumber;
    private String streetName;
    private String city;
    private String state;
    private String country;
    private String zipCode;
    private String phoneNumber;
    private String language;
    private String email;
    /**
     * Kept exactly as given, with no check here; getPassword returns the same string.
     */
    private String password;
    /**
     * Held by reference, not copied, so changes made to the vehicle after setAndroidVehicle show
     * through this account.
     */
    private AndroidVehicle_OldApi androidVehicle;

    /**
     * The no-argument constructor leaves every field null, so a caller fills the object through
     * the setters.
     */
    public AndroidAccount_OldApi() {
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBlockNumber() {
        return blockNumber;
    }

    public void setBlockNumber(String blockNumber) {
        this.blockNumber = blockNumber;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public AndroidVehicle_OldApi getAndroidVehicle() {
        return androidVehicle;
    }

    public void setAndroidVehicle(AndroidVehicle_OldApi androidVehicle) {
        this.androidVehicle = androidVehicle;
    }
}
