/*
 * United States entries: fifty states plus DISTRICT_COLUMBIA, each with a two-letter code and
 * French and English names read through toStringFr and toStringEn. ZER0 takes ordinal 0, the 51
 * real entries take ordinals 1 to 51, and COUNT takes ordinal 52.
 */
package miralin.com.miralin.Tools.Enum;

public enum States {
    ZER0("", "", ""),
    ALABAMA("AL", "Alabama", "Alabama"),
    ALASKA ("AK", "Alaska", "Alaska"),
    ARIZONA("AZ", "Arizona", "Arizona"),
    ARKANSAS ("AR", "Arkansas", "Arkansas"),
    /**
     * Code CA also belongs to Country.CANADA, so a code identifies an entry only together with its
     * enum type.
     */
    CALIFORNIE ("CA", "Californie", "California"),
    COLORADO("CO", "Colorado", "Colorado"),
    CONNECTICUT("CT", "Connecticut","Connecticut"),
    DISTRICT_COLUMBIA("DC", "District de Columbia", "District of Columbia"),
    DELAWARE("DE", "Delaware","Delaware"),
    FLORIDE("FL", "Floride", "Floride"),
    GEORGIE("GA", "G\ufffdorgie", "Georgia"),
    HAWAII("HI", "Hawaii", "Hawaii"),
    IDAHO("ID", "Idaho", "Idaho"),
    ILLINOIS("IL", "Illinois","Illinois"),
    INDIANA("IN", "Indiana", "Indiana"),
    IOWA("IA", "Iowa", "Iowa"),
    KANSAS("KS", "Kansas", "Kansas"),
    KENTUCKY("KY", "Kentucky", "Kentucky"),
    LOUISANA("LA", "Louisiane", "Louisiana"),
    MAINE("ME", "Maine", "Maine"),
    MARYLAND("MD", "Maryland", "Maryland"),
    MASSACHUSETTS("MA", "Massachusetts", "Massachusetts"),
    MICHIGAN("MI", "Michigan", "Michigan"),
    MINNESOTA("MN", "Minnesota", "Minnesota"),
    MISSISSIPI("MS", "Mississippi", "Mississippi"),
    MISSOURI("MO", "Missouri", "Missouri"),
    MONTANA("MT", "Montana", "Montana"),
    NEBRASKA("NE", "Nebraska", "Nebraska"),
    NEVADA("NV", "Nevada", "Nevada"),
    NEW_HAMPHIRE("NH", "New Hampshire", "New Hampshire"),
    NEW_JERSEY("NJ", "New Jersey", "New Jersey"),
    NEW_MEXICO("NM", "New Mexico", "New Mexico"),
    NEW_YORK("NY", "New York", "New York"),
    NORTH_CAROLINA("NC", "Caroline du Nord", "North Carolina"),
    NORTH_DAKOTA("ND", "Dakota du Nord", "North Dakota"),
    OHIO("OH","Ohio","Ohio"),
    OKLAHOMA("OK", "Oklahoma","Oklahoma"),
    OREGON ("OR", "Oregon","Oregon"),
    PENNSYLVANIE("PA", "Pennsylvanie", "Pennsylvania"),
    RHODE_ISLAND("RI", "Rhode Island","Rhode Island"),
    SOUTH_CAROLINA("SC", "Caroline du Sud","South Carolina"),
    SOUTH_DAKOTA("SD", "Dakota du Sud","South Dakota"),
    TENNESSE("TN", "Tennessee","Tennessee"),
    TEXAS("TX", "Texas", "Texas"),
    UTAH("UT", "Utah", "Utah"),
    VERMONT("VT", "Vermont", "Vermont"),
    VIRGINIE("VA", "Virginie", "Virginia"),
    WASHINGTON("WA","Washington","Washington"),
    WEST_VIRGINIE("WV","Virginie-Occidentale","West Virginia"),
    WISCONSIN("WI","Wisconsin","Wisconsin"),
    WYOMING("WY","Wyoming","Wyoming"),
    COUNT("","","");

    /**
     * Labels naming this kind of location, one per language.
     */
    public static final String LOCATION_TYPE_FR = "\ufffdtat";
    public static final String LOCATION_TYPE_EN = "State";
    /**
     * Two-letter code, unique within this enum.
     */
    private String id;
    private String nameFr;
    private String nameEn;

    States(String id, String nameFr, String nameEn) {
        this.id = id;
        this. nameFr = nameFr;
        this.nameEn = nameEn;
    }

    /**
     * For many entries the French and English names match; for others, such as NORTH_CAROLINA,
     * they differ.
     */
    public String toStringFr() {
        return nameFr;
    }

    public String toStringEn() {
        return nameEn;
    }

    public String getId() {
        return id;
    }
}
