/*
 * Countries with a two-letter code, French and English names and a currency symbol; FRANCE uses
 * the euro sign, CANADA and UNITED_STATE the dollar sign.
 */
package miralin.com.miralin.Tools.Enum;

public enum  Country {
    /**
     * ZER0 takes ordinal 0 and COUNT ordinal 4, so the three real countries sit at ordinals 1 to
     * 3.
     */
    ZER0("", "", "", ""),
    CANADA("CA", "Canada", "$", "Canada"),
    UNITED_STATE("US", "\ufffdtats-Unis", "$", "United states"),
    FRANCE("FR", "France", "€", "France"),
    COUNT("","","","");

    public static final String LOCATION_TYPE_FR = "Pays";
    public static final String LOCATION_TYPE_EN = "Country";
    private String currency;
    private String id;
    private String nameFr;
    private String nameEn;

    Country(String id, String nameFr, String currency, String nameEn) {
        this.id = id;
        this. nameFr = nameFr;
        this.currency = currency;
        this.nameEn = nameEn;
    }

    public String toStringFr() {
        return nameFr;
    }

    public String toStringEn() {
        return nameEn;
    }

    public String getCurrency() {
        return currency;
    }

    public String getId() {
        return id;
    }
}
