/*
 * Converts expenses between Expense_oldApi and the older API's JSON. transfertToJson builds the
 * outgoing object, and expenseDTOAdaptor reads one incoming object field by field, with a default
 * for each field that is missing or of the wrong type. The String and list adaptors parse text and
 * delegate to it. The -1 id default written on read is a value transfertToJson leaves out on
 * write, so an expense read without an id is sent back without one.
 */
package miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI;

import android.util.Log;

import java.util.ArrayList;

import miralin.com.miralin.NewApi.API.Models.File;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Expense_oldApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpenseDTO_OldAPI extends AbstractDTO_OldAPI {
    private final static String TAG = ExpenseDTO_OldAPI.class.getSimpleName();

    private static final String ID_VEHICULE = "idVehicule";
    private static final String ID_CONTACT = "idContact";
    private static final String ID_CATEGORY = "idCategory";
    private static final String SUB_TOTAL = "subTotal";
    private static final String TAX1 = "tax1";
    private static final String TAX2 = "tax2";
    private static final String COST = "cost";
    private static final String COMMENTS = "comments";
    private static final String ID_EXPENSE = "idExpense";
    private static final String PAYMENT_METHOD = "paymentMethod";
    private static final String DATE = "date";
    private static final String FILES = "files";
    private static final String FUEL_QTY = "fuelQty";
    private static final String STATE = "state";
    private static final String APPROVED = "approved";


    public static JSONObject transfertToJson(Expense_oldApi pExpense) throws Exception{
        JSONObject jobjExpnse = new JSONObject();

        // idExpense is sent only when it is a real id: null, -1 (the read default) and 0 all leave
        // the key out, so id 57 is sent while id 0 is not.
        if(pExpense.getIdExpense() != null && pExpense.getIdExpense() != -1  && pExpense.getIdExpense() != 0){
            jobjExpnse.put(ID_EXPENSE,pExpense.getIdExpense());
        }
        jobjExpnse.put(ID_CONTACT,pExpense.getIdContact());
        jobjExpnse.put(ID_VEHICULE,pExpense.getIdVehicule());
        jobjExpnse.put(ID_CATEGORY,pExpense.getIdCategory());
        jobjExpnse.put(DATE,pExpense.getExpenseDateTime());
        jobjExpnse.put(COST,pExpense.getCost());
        // The comment text lives in the model's other field but goes out under the comments key.
        jobjExpnse.put(COMMENTS,pExpense.getOther());
        jobjExpnse.put(PAYMENT_METHOD,pExpense.getPaymentMethod());
        jobjExpnse.put(TAX1,pExpense.getTax1());
        jobjExpnse.put(TAX2,pExpense.getTax2());
        jobjExpnse.put(SUB_TOTAL,pExpense.getSubTotal());
        jobjExpnse.put(STATE,pExpense.getState());
        jobjExpnse.put(FUEL_QTY,pExpense.getFuelQty());
        // files is always present as an array holding at most one entry; it stays empty when there
        // is no attachment or File.transfertToJson returns null.
        JSONArray jArray = new JSONArray();
        if(pExpense.getAttachment() != null){
            JSONObject jFile = File.transfertToJson(pExpense.getAttachment());
            if(jFile != null){
                jArray.put(jFile);
            }
        }
        jobjExpnse.put(FILES,jArray);
        jobjExpnse.put(APPROVED,pExpense.isApproved());
        return jobjExpnse;
    }

    public static Expense_oldApi expenseDTOAdaptor(String strResponse) throws JSONException{
        Expense_oldApi result = null;
        // Null or empty text returns null; malformed text throws JSONException from the
        // constructor.
        if(strResponse != null && !strResponse.isEmpty()){
            JSONObject jObjConfig = new JSONObject(strResponse);
            result = expenseDTOAdaptor(jObjConfig);
        }

        return result;
    }

    public static Expense_oldApi expenseDTOAdaptor(JSONObject jObjConfig) throws JSONException {
        Expense_oldApi result = null;
        if(jObjConfig != null){
            result = new Expense_oldApi();

            // Each field sits in its own try block, so a missing or mistyped field falls back to
            // its default without stopping the others. Ids become -1, the date 0, amounts and fuel
            // 0, comments, payment method and state null, and approved false.
            try{
                result.setIdExpense(jObjConfig.getInt(ID_EXPENSE));
            }
            catch (Exception e){
                result.setIdExpense(-1);
            }

            try{
                result.setIdVehicule(jObjConfig.getInt(ID_VEHICULE));
            }
            catch(Exception e){
                result.setIdVehicule(-1);
            }

            try{
                result.setIdContact(jObjConfig.getInt(ID_CONTACT));
            }
            catch (Exception e){
                result.setIdContact(-1);
            }

            try{
                result.setIdCategory(jObjConfig.getInt(ID_CATEGORY));
            }
            catch (Exception e){
                result.setIdCategory(-1);
            }

            try{
                // The date stays a raw long here, unlike AbstractDTO_OldAPI.jsonToDate, so no Date
                // object is built.
                result.setExpenseDateTime(jObjConfig.getLong(DATE));
            }
            catch(Exception e){
                result.setExpenseDateTime(0L);
            }

            try{
                result.setSubTotal(jObjConfig.getDouble(SUB_TOTAL));
            }
            catch (Exception e){
                result.setSubTotal(0d);
            }

            try{
                result.setTax1(jObjConfig.getDouble(TAX1));
            }
            catch (Exception e){
                result.setTax1(0d);
            }

            try{
                result.setTax2(jObjConfig.getDouble(TAX2));
            }
            catch (Exception e){
                result.setTax2(0d);
            }

            try{
                result.setCost(jObjConfig.getDouble(COST));
            }
            catch (Exception e){
                result.setCost(0d);
            }

            try{
                result.setOther(jObjConfig.getString(COMMENTS));
            }
            catch (Exception e){
                result.setOther(null);
            }

            try{
                // Payment method is read as an int, so a value that does not convert to a number
                // leaves it null.
                result.setPaymentMethod(jObjConfig.getInt(PAYMENT_METHOD));
            }
            catch (Exception e){
                result.setPaymentMethod(null);
            }

            try{
                result.setState(jObjConfig.getString(STATE));
            }
            catch (Exception e){
                result.setState(null);
            }

            try{
                result.setFuelQty(jObjConfig.getDouble(FUEL_QTY));
            }
            catch(Exception e){
                result.setFuelQty(0d);
            }

            //get last file from the files
            File attachment = null;
            try{
                Log.i(TAG+".expenseDTOAdaptor(JSONObject)", "converting file json to file odortack");
                // Only the last entry of files is kept; with three files, the one at index 2 is
                // used. An empty array asks for index -1, which throws, so the attachment ends up
                // null.
                JSONArray jArray = jObjConfig.getJSONArray(FILES);
                attachment = File.fileDTOAdaptor(jArray.getJSONObject(jArray.length() - 1));
                result.setAttachment(attachment);
            }
            catch(Exception e){
                result.setAttachment(null);
            }

            try{
                result.setApproved(jObjConfig.getBoolean(APPROVED));
            }
            catch(Exception e){
                result.setApproved(false);
            }
        }
        return result;
    }

    /**
     * Parses the response as one JSON array and converts each element in array order through
     * expenseDTOAdaptor(JSONObject), so the list keeps the server's order.
     */
    public static ArrayList<Expense_oldApi> arrayListExpensesDTOAdaptor(String strResponse) throws Exception {
        ArrayList<Expense_oldApi> listExpenses = null;
        JSONArray jArrayExpenses = new JSONArray(strResponse);
        if(strResponse != null && strResponse !=""){
            listExpenses = new ArrayList<Expense_oldApi>();

            for(int i=0;i<jArrayExpenses.length();i++){
                Log.d(TAG+".arrayListExpensesDTOAdaptor()","adding new trip to array list");
                // An element that is not a JSON object makes getJSONObject throw and aborts the
                // whole list; missing fields inside an element only take their defaults.
                listExpenses.add(expenseDTOAdaptor(jArrayExpenses.getJSONObject(i)));
            }
        }
        Log.d(TAG+".arrayListExpensesDTOAdaptor()","expenses array contain " + listExpenses.size());
        return listExpenses;
    }
}
