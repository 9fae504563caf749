/*
 * Builds a ControllerConfiguration_OldAPI from the server's configuration response text. The text
 * is cleaned of a leading "null", parsed once, then read in fixed order: the optional lastFunction
 * block, then featureEnabled, labelFunctions, selectedFunctions and selectedTripType. Each of
 * those four throws a short parse message when absent. Two selection patterns and two trip letters
 * are rewritten into fixed code strings before being stored.
 */
package miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI;

import android.util.Log;

import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.ControllerConfiguration_OldAPI;

import org.json.JSONArray;
import org.json.JSONObject;

public class ControllerConfigurationDTO_OldAPI{

    public static final String ERROR_CANNOT_CREATE_OBJ_JSON = "cannot create object json";
    public static final String ERROR_PARSING = "cannot parse";
    public static final String DEFAULT_CODE = "4000";

    private static final String FEATURE_ENABLED = "featureEnabled";
    private static final String LAST_FUNCTION = "lastFunction";
    private static final String CODE = "code";
    private static final String COMPLEMENT = "complement";
    private static final String FCT1_LABEL = "function1Label";
    private static final String FCT2_LABEL = "function2Label";
    private static final String FCT_ON = "selectedFunctions";
    private static final String TRIP_TYPE_ON = "selectedTripType";


    private final static String tag = ControllerConfigurationDTO_OldAPI.class.getSimpleName();
    /**
     * Returns null for null or empty input; otherwise it returns a filled object or throws.
     */
    public static ControllerConfiguration_OldAPI ControllerConfigurationDTOAdaptor(String strResponse) throws Exception {
        ControllerConfiguration_OldAPI result = null;
        if(strResponse!=null && !strResponse.isEmpty()){
            //check if the object contain null at the beginning
            if(strResponse.length()>=4){
                // The four-character window can only contain "null" by being exactly "null", so
                // "null{...}" becomes "{...}"; a response of just "null" becomes empty and then
                // fails parsing.
                if(strResponse.substring(0, 4).indexOf("null")!= -1){
                    strResponse = strResponse.substring(4);
                }
            }

            JSONObject jObj =null;
            try{
                jObj = new JSONObject(strResponse);
                Log.i(tag+"->ControllerConfigurationDTOAdaptor()", "jObj: " + jObj.toString());
            }catch(Exception e){
                // The JSON error's own text is dropped; callers only see
                // ERROR_CANNOT_CREATE_OBJ_JSON.
                throw new Exception(ERROR_CANNOT_CREATE_OBJ_JSON);
            }

            result = new ControllerConfiguration_OldAPI();
            //initialize attributes
            result.setCode(DEFAULT_CODE);

            //get last function
            try{
                JSONObject jsonLastFunction = jObj.getJSONObject(LAST_FUNCTION);
                try{
                    String code = jsonLastFunction.getString(CODE);
                    // Only four-character codes are kept, so "12" becomes DEFAULT_CODE; the
                    // literal text "null", also four characters long, is caught by the second
                    // check.
                    if(code.length()==4 && !code.equals("null")){
                        result.setCode(code);
                    }
                    else{
                        result.setCode(DEFAULT_CODE);
                    }
                }
                catch(Exception e){
                    Log.e(tag,"Exception " + e.toString());
                }

                try{
                    result.setComplement(jsonLastFunction.getString(COMPLEMENT));
                }
                catch(Exception e){
                    Log.e(tag,"Exception " + e.toString());
                };
            }
            catch(Exception e){
                Log.e(tag,"Exception " + e.toString());
            }

            //get the featureEnable
            try{
                result.setFeatureEnabled(jObj.getString(FEATURE_ENABLED));
            }
            catch (Exception e){
                throw new Exception(ERROR_PARSING + " " + FEATURE_ENABLED);
            }

            //get the function label
            try{
                JSONArray labelFunctions = jObj.getJSONArray("labelFunctions");
                // labelFunctions must hold at least two entries; a shorter array throws and is
                // reported as ERROR_PARSING with labelFunctions.
                result.setFct1Label(labelFunctions.get(0).toString());
                result.setFct2Label(labelFunctions.get(1).toString());
            }
            catch (Exception e){
                throw new Exception(ERROR_PARSING + " labelFunctions");
            }

            //get the state of the different selected function
            try{
                // The match is on the exact text, with no spaces: "[true,false,false,false]" is
                // stored as "22" and "[false,true,false,false]" as "44". Any other value, such as
                // "[false,false,true,false]", is stored unchanged.
                if(jObj.getString(FCT_ON).equals("[true,false,false,false]")){
                    result.setFctOn("22");
                }
                else{
                    if(jObj.getString(FCT_ON).equals("[false,true,false,false]")){
                        result.setFctOn("44");
                    }
                    else{
                        result.setFctOn(jObj.getString(FCT_ON));
                    }
                }
            }
            catch (Exception e){
                throw new Exception(ERROR_PARSING + " selectedFunctions");
            }
            //get selected trip type (business,private,null)
            try{
                // Trip type "P" is stored as "45" and "B" as "4"; any other text, including
                // lowercase letters, passes through unchanged.
                if(jObj.getString(TRIP_TYPE_ON).equals("P")){
                    result.setTripOn("45");
                }
                else{
                    if(jObj.getString(TRIP_TYPE_ON).equals("B")){
                        result.setTripOn("4");
                    }
                    else{
                        result.setTripOn(jObj.getString(TRIP_TYPE_ON));
                    }
                }
            }
            catch(Exception e){
                throw new Exception(ERROR_PARSING + " selectedTripType");
            }
        }
        return result;
    }
}
