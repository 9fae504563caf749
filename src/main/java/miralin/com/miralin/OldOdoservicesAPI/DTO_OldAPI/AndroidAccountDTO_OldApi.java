/*
 * Serialises an AndroidAccount_OldApi into the JSONObject the older API expects, copying each
 * getter into a fixed key in one pass. Two keys are not named after their source: street joins the
 * block number and street name, and username takes the account's email.
 */
package miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI;

import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.AndroidAccount_OldApi;

import org.json.JSONObject;

public class AndroidAccountDTO_OldApi {

    private static final String FIRST_NAME = "firstName";
    private static final String LAST_NAME = "lastName";
    private static final String GENDER = "gender";
    private static final String STREET_NAME = "street";
    private static final String CITY = "city";
    private static final String STATE = "state";
    private static final String COUNTRY = "country";
    private static final String ZIP_CODE = "zipCode";
    private static final String PHONE_NUMBER = "phoneNumber";
    private static final String LANGUAGE = "language";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String BLOCK_NAME = "blockName";

    /**
     * A null account argument fails on the first getter call, before any key is written.
     */
    public static JSONObject transfertToJson(AndroidAccount_OldApi pAndroidAccount) throws Exception{
        JSONObject jObj = new JSONObject();
        jObj.put(FIRST_NAME, pAndroidAccount.getFirstName());
        jObj.put(LAST_NAME, pAndroidAccount.getLastName());
        jObj.put(GENDER,pAndroidAccount.getGender());
        // The block number and street name are joined by a single space, so block 12 and street
        // "Maple" give "12 Maple"; a null part shows as the text "null".
        jObj.put(STREET_NAME,pAndroidAccount.getBlockNumber()+" "+pAndroidAccount.getStreetName());
        jObj.put(CITY,pAndroidAccount.getCity());
        jObj.put(STATE,pAndroidAccount.getState());
        jObj.put(COUNTRY,pAndroidAccount.getCountry());
        jObj.put(ZIP_CODE,pAndroidAccount.getZipCode());
        jObj.put(PHONE_NUMBER,pAndroidAccount.getPhoneNumber());
        jObj.put(LANGUAGE, pAndroidAccount.getLanguage());
        jObj.put(USERNAME,pAndroidAccount.getEmail());
        jObj.put(PASSWORD,pAndroidAccount.getPassword());
        return jObj;
    }
}
