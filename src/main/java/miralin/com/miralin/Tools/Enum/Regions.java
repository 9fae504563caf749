/*
 * French regions, each with a one-letter code and a name returned by toStringFr and toStringEn.
 * Every entry passes the same text for both languages, so the two methods always agree.
 */
package miralin.com.miralin.Tools.Enum;

public enum Regions {
    /**
     * Codes follow declaration order. ALSACE at ordinal 1 has A, the first letter, and RHONE_ALPES
     * at ordinal 22 has V, the twenty-second, so a real entry's letter position equals its
     * ordinal. ZER0 sits at ordinal 0 and COUNT at 23, one past the last real entry.
     */
    ZER0("", "", ""),
    ALSACE("A","Alsace","Alsace"),
    AQUITAINE("B","Aquitaine","Aquitaine"),
    AUVERGNE("C","Auvergne","Auvergne"),
    BOURGOGNE("D","Bourgogne","Bourgogne"),
    BRETAGNE("E","Bretagne","Bretagne"),
    CENTRE("F","Centre","Centre"),
    CHAMPAGNE_ARDENNE("G","Champagne-Ardenne","Champagne-Ardenne"),
    CORSE("H","Corse","Corse"),
    FRANCHE_COMTE("I","Franche-Comté","Franche-Comté"),
    ILE_DE_FRANCE("J","Île-de-France","Île-de-France"),
    LANGUEDOC_ROUSSILLON("K","Languedoc-Roussillon","Languedoc-Roussillon"),
    LIMOUSIN("L","Limousin","Limousin"),
    LORRAINE("M","Lorraine","Lorraine"),
    MIDI_PYRENEES("N","Midi-Pyrénées","Midi-Pyrénées"),
    NORD_PAS_DE_CALAIS("O","Nord-Pas-de-Calais","Nord-Pas-de-Calais"),
    BASSE_NORMANDIE("P","Basse-Normandie","Basse-Normandie"),
    HAUTE_NORMANDIE("Q","Haute-Normandie","Haute-Normandie"),
    PAYS_DE_LA_LOIRE("R","Pays de la loire","Pays de la loire"),
    PICARDIE("S","Picardie","Picardie"),
    POITOU_CHARENTE("T","Poitou-Charentes","Poitou-Charentes"),
    ALPES_COTE_DAZUR("U","Provence-Alpes-Côte d'Azur","Provence-Alpes-Côte d'Azur"),
    RHONE_ALPES("V","Rhéne-Alpes","Rhéne-Alpes"),
    COUNT("", "", "");

    /**
     * Labels naming this kind of location in each language.
     */
    public static final String LOCATION_TYPE_FR = "Région";
    public static final String LOCATION_TYPE_EN = "Region";
    private String id;
    private String nameFr;
    private String nameEn;

    Regions(String id, String nameFr, String nameEn) {
        this.id = id;
        this.nameFr = nameFr;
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
