/*
 * Lists expense categories, each tying a display label to a numeric id and to a string resource
 * for localized text. The numeric ids run 0 through 27 with no repeats but don't follow
 * declaration order, so ordinal() cannot in general stand in for getIdMiralin(); FUEL, for
 * example, has ordinal 6 but id 1.
 */
package miralin.com.miralin.Tools.Enum;

import miralin.com.miralin.R;

public enum Category {
    /**
     * Holds -1 instead of a string resource, so getStringResourceId() must not be passed to
     * getString for ZERO.
     */
    ZERO("Zero",0,-1),
    ACCOUNTING("CATEGORY ACCOUNTING", 12,R.string.category_accounting),
    ADVERTISING("CATEGORY ADVERTISING", 13,R.string.category_advertising),
    ANNUAL_FEE("CATEGORY ANNUAL FEE", 26,R.string.category_annual_fee),
    DEPRECIATION("CATEGORY DEPRECIATION", 11,R.string.category_depreciation),
    FAX("CATEGORY FAX", 24,R.string.category_fax),
    FUEL("CATEGORY FUEL", 1,R.string.category_fuel),
    INSURANCE("CATEGORY INSURANCE", 4,R.string.category_insurance),
    INTEREST ("CATEGORY INTEREST", 7,R.string.category_interest),
    INTERNET("CATEGORY INTERNET", 22,R.string.category_internet),
    KILOMETER("CATEGORY KILOMETER", 20,R.string.category_kilometer),
    LEASING_FEE ("CATEGORY LEASING FEE", 10,R.string.category_leasing),
    LICENSE ("CATEGORY LICENSE", 6,R.string.category_license),
    LODGING ("CATEGORY LODGING", 15,R.string.category_lodging),
    LUNCH ("CATEGORY LUNCH", 14,R.string.category_lunch),
    MAINTENANCE ("CATEGORY MAINTENANCE", 2,R.string.category_maintenance),
    OIL("CATEGORY OIL", 18,R.string.category_oil),
    OTHER_BUSINESS_EXPENSES("CATEGORY OTHER BUSINESS EXPENSES", 9,R.string.category_other_business_expenses),
    OTHER_BUSINESS_INSURANCE("CATEGORY OTHER BUSINESS INSURANCE", 8,R.string.category_other_business_insurance),
    OTHER_EMPLOYEMENT_FEE("CATEGORY OTHER EMPLOYEMENT FEE", 17,R.string.category_other_employement_fee),
    OTHER_EXPENSES("CATEGORY OTHER EXPENSES", 5,R.string.category_other_expenses),
    MIRALIN("CATEGORY MIRALIN", 19,R.string.category_miralin),
    PARKING("CATEGORY PARKING", 3,R.string.category_parking),
    PHONE("CATEGORY PHONE", 21,R.string.category_phone),
    SHIPPING_FEE("CATEGORY DELIVERY", 23,R.string.category_delivery),
    SUPPLIES("CATEGORY SUPPLIES", 16,R.string.category_supplies),
    SUBSCRIPTION("CATEGORY SUBSCRIPTION", 25,R.string.category_subscription),
    TRAVELING("CATEGORY TRAVELING", 27,R.string.category_traveling),
    ;


    /**
     * Label such as "CATEGORY FUEL"; it differs from the constant name, and SHIPPING_FEE's label
     * reads "CATEGORY DELIVERY".
     */
    private final String name;
    /**
     * Numeric category code, unique across all constants.
     */
    private final int idMiralin;
    private final int stringResourceId;

    Category (String name, int idMiralin, int stringResourceId) {
        this.name = name;
        this.idMiralin = idMiralin;
        this.stringResourceId = stringResourceId;
    }

    /**
     * Exact, case-sensitive match on the label, not on name(); a null argument gives false.
     */
    public boolean equalsName(String categoryName) {
        return name.equals(categoryName);
    }

    /**
     * Returns the label, so Category.valueOf(category.toString()) throws; use the constant name
     * for valueOf and equalsName for labels.
     */
    @Override
    public String toString() {
        return this.name;
    }

    public int getIdMiralin() {
        return idMiralin;
    }

    public int getStringResourceId() {
        return stringResourceId;
    }
}
