/*
 * Turns a user record from the old service's JSON into a User_OldAPI, parsing a string first when
 * given one and reading fields through the parent class's jsonTo* helpers.
 */
package miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI;

import android.util.Log;

import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.User_OldAPI;

import org.json.JSONObject;

public class UserDTO_OldAPI extends AbstractDTO_OldAPI {

    private final static String TAG = UserDTO_OldAPI.class.getSimpleName();
    private final static String USER_NAME = "userName";
    private final static String ID_USER = "idUser";
    private final static String IMEI = "imei";
    private final static String ROLE = "role";
    private final static String ID_BRANCH_ROOT = "idBranchRoot";

    /**
     * Null or empty text gives null; otherwise malformed JSON throws out of this method.
     */
    public static User_OldAPI userDTOAdaptor(String jsonUser) throws Exception {
        if(jsonUser != null && !jsonUser.equals("")) {
            return userDTOAdaptor(new JSONObject(jsonUser));
        }else{
            return null;
        }
    }

    /**
     * A null object gives null without logging.
     */
    public static User_OldAPI userDTOAdaptor(JSONObject userJson) throws Exception {
        User_OldAPI newUser = null;
        if(userJson != null) {
            Log.i(TAG + ".userDTOAdaptor(JSONObject)", "converting userJson");
            newUser = new User_OldAPI();
            newUser.setUserName(jsonToString(userJson, USER_NAME));
            newUser.setIdUser(jsonToInteger(userJson, ID_USER));

            // The imei is optional: any failure reading it stores 0 rather than failing the whole
            // user.
            try {
                newUser.setImei(jsonToLong(userJson, IMEI));
            }catch (Exception e){
                newUser.setImei(0L);
            }
            jsonInJson(userJson, ROLE);
            newUser.setIdBranchRoot(jsonToInteger(userJson, ID_BRANCH_ROOT));
        }
        return newUser;
    }
}
