/*
 * Canadian provinces and territories, each with a two-letter code and French and English names,
 * which toStringFr and toStringEn return. LOCATION_TYPE_FR and LOCATION_TYPE_EN both read
 * Province.
 */
package miralin.com.miralin.Tools.Enum;

public enum Provinces {
    /**
     * ZER0 and COUNT bracket the list: ZER0 is ordinal 0, the thirteen real entries are ordinals 1
     * to 13, and COUNT's ordinal 14 is one past the last.
     */
    ZER0("", "", ""),
    ALBERTA("AB", "Alberta", "Alberta"),
    COMLOMBIE_BRITANIQUE("BC", "Colombie-Britannique", "British Columbia"),
    MANITOBA ("MB", "Manitoba", "Manitoba"),
    NOUV_BRUNSWICK ("NB", "Nouveau-Brunswick", "New Brunswick"),
    TERRE_NEUVE_LAB ("NL", "Terre-Neuve-et-Labrador", "Newfoundland and Labrador"),
    TERR_NORD_OUEST("NT", "Territoires du Nord-Ouest", "Northwest Territories"),
    NOUV_ECOSSE("NS", "Nouvelle-Écosse", "Nova Scotia"),
    NUNAVUT("NU", "Nunavut", "Nunavut"),
    ONTARIO("ON", "Ontario", "Ontario"),
    QUEBEC("QC", "Québec", "Quebec"),
    SASKATCHEWAN("SK", "Saskatchewan", "Saskatchewan"),
    YUKON("YT", "Yukon","Yukon"),
    ILE_PRINCE_EDOUARD("PE", "Île-du-Prince-Édouard", "Prince Edward Island"),
    COUNT("","","");

    public static final String LOCATION_TYPE_FR = "Province";
    public static final String LOCATION_TYPE_EN = "Province";
    private String id;
    private String nameFr;
    private String nameEn;

    Provinces(String id, String nameFr, String nameEn) {
        this.id = id;
        this. nameFr = nameFr;
        this.nameEn = nameEn;
    }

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
