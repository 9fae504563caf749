/*
 * Models one expense record and converts between it and the service's JSON.
 * getExpensesArrayFromData turns the "data" array of a ServerResponse body into Expense objects
 * and fills optional fields with defaults. transfertToJson builds a request body from an object's
 * getters. The two sides are not symmetric: parsing reads contactName, description and the last
 * file, while serializing leaves out contactName and description and sends the attachment as a
 * files array.
 */
package miralin.com.miralin.NewApi.API.Models;

import android.util.Log;

import java.util.ArrayList;

import miralin.com.miralin.NewApi.API.ServerResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class Expense {

    /**
     * Keys used only when writing JSON; the parser spells the same keys as literals, so renaming
     * one here does not change what is read.
     */
    private static final String ID_EXPENSE = "id";
    private static final String COST = "cost";
    private static final String COMMENTS = "comments";
    private static final String DATE = "date";
    private static final String PAYMENT_METHOD = "paymentMethod";
    private static final String ID_CATEGORY = "categoryId";
    private static final String ID_CONTACT = "contactId";
    private static final String FUEL_QTY = "fuelQty";
    private static final String STATE = "state";
    private static final String ID_VEHICULE = "vehicleId";
    private static final String TAX1 = "tax1";
    private static final String TAX2 = "tax2";
    private static final String SUB_TOTAL = "subTotal";
    private static final String FILES = "files";
    private static final String APPROVED = "approved";
    private static final String SUPPLIER = "supplier";

    private double cost;
    private int id;
    private int idContact;
    private long date;
    private String comment;
    /**
     * Starts at -1 rather than 0, so an Expense whose category was never set serializes categoryId
     * -1.
     */
    private int categoryId = -1;
    private int paymentMethod;
    private String contactName;
    /**
     * Boxed numbers stay null until set; the parser puts 0.0 in place of missing fuel, tax and
     * subtotal values, but vehicle id and state stay null when absent.
     */
    private Double fuelQty;
    private String state;
    private Double tax1;
    private Double tax2;
    private Double subTotal;
    private File attachment;
    private boolean approved;
    private Integer idVehicule;
    private String supplier;
    private String description;

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public void setAttachment(File file){
        this.attachment = file;
    }

    public File getAttachment(){
        return this.attachment;
    }


    public void setIdVehicule(Integer id){
        this.idVehicule = id;
    }

    public Integer getIdVehicule(){
        return this.idVehicule;
    }

    public void setState(String state){
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setTax2(Double tax2) {
        this.tax2 = tax2;
    }

    public Double getTax2() {
        return tax2;
    }

    public void setTax1(Double tax1) {
        this.tax1 = tax1;
    }

    public Double getTax1() {
        return tax1;
    }

    public void setSubTotal(Double subTotal) {
        this.subTotal = subTotal;
    }

    public Double getSubTotal() {
        return subTotal;
    }

    public void setFuelQty(Double fuelQty) {
        this.fuelQty = fuelQty;
    }

    public Double getFuelQty() {
        return fuelQty;
    }


    public void setIdContact(int contactId){
        this.idContact = contactId;
    }

    public int getIdContact(){
        return this.idContact;
    }

    public void  setExpenseCategoryId(int categoryId){
        this.categoryId = categoryId;
    }

    public int getCategoryId(){
        return this.categoryId;
    }

    public void setContactName(String value){
        this.contactName = value;
    }

    public String getContactName(){
        return this.contactName;
    }

    public void setId(int value){
        this.id = value;
    }

    /**
     * Boxes the int id, so it never returns null; a fresh Expense reports 0.
     */
    public Integer getId(){
        return this.id;
    }

    public void setApproved(boolean value){
        this.approved = value;
    }

    public boolean getApproved(){
        return this.approved;
    }

    public Expense(){

    }

    public enum PAIEMENT_METHODS{
        ZERO, CREDIT, CASH, AMERICAN_EXPRESS, OTHER, INTERACT
    }

    public double getCost() {
        return cost;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getDate() {
        return date;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public String getComment() {
        return comment;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(int paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * Returns every expense parsed before the first failure. A required field that is missing or
     * of the wrong type ends the loop, is logged, and leaves earlier expenses in the list. An
     * unparsable body or a missing "data" key yields an empty list, never null.
     */
    public static ArrayList<Expense> getExpensesArrayFromData(ServerResponse response) {
        ArrayList<Expense> output = new ArrayList<>();
        JSONArray jsonArray = null;
        try {
            JSONObject jsonObject = new JSONObject(response.getRequestResponse());
            // The "data" value is read as text and parsed again, so it must hold a JSON array.
            jsonArray = new JSONArray(jsonObject.getString("data"));
            for (int i = 0 ; i < jsonArray.length() ; i++){

                Expense expense = new Expense();
                JSONObject objectJsonArray = (JSONObject)jsonArray.get(i);
                // Required: the nested contactItem with firstName and lastName, plus id, comments,
                // paymentMethod, categoryId and contactId; any absence jumps to the outer catch.
                // The names join with one space, e.g. firstName "A" and lastName "B" give "A B".
                JSONObject contactItem = objectJsonArray.getJSONObject("contactItem");
                expense.setContactName(contactItem.getString("firstName") + " " + contactItem.getString("lastName"));
                expense.setId(objectJsonArray.getInt("id"));
                expense.setComment(objectJsonArray.getString("comments"));
                expense.setPaymentMethod(objectJsonArray.getInt("paymentMethod"));
                expense.setExpenseCategoryId(objectJsonArray.getInt("categoryId"));
                expense.setIdContact(objectJsonArray.getInt("contactId"));

                // Optional numeric fields fall back to 0.0 when missing or not numeric.
                try {
                    expense.setFuelQty(objectJsonArray.getDouble("fuelQty"));
                } catch (Exception e) {
                    expense.setFuelQty(0.0);
                }

                // Without vehicleId or state, these fields keep their null value.
                try {
                    expense.setIdVehicule(objectJsonArray.getInt("vehicleId"));
                } catch (Exception e) {
                //Do nothing
                }

                try {
                    expense.setState(objectJsonArray.getString("state"));
                } catch (Exception e) {
                    // do Nothing
                }

                try {
                    expense.setTax1(objectJsonArray.getDouble("tax1"));
                } catch (Exception e) {
                    expense.setTax1(0.0);
                }

                try {
                    expense.setTax2(objectJsonArray.getDouble("tax2"));
                } catch (Exception e) {
                    expense.setTax2(0.0);
                }

                try {
                    expense.setSubTotal(objectJsonArray.getDouble("subTotal"));
                } catch (Exception e) {
                    expense.setSubTotal(0.0);
                }

                try{
                    expense.setDescription(objectJsonArray.getString("description"));
                } catch (Exception e){
                    expense.setDescription("");
                }

                try {
                    expense.setApproved(objectJsonArray.getBoolean("approved"));
                } catch (Exception e) {
                    expense.setApproved(false);
                }

                try {
                    // Only the last entry of files becomes the attachment. An empty array asks for
                    // index -1, which fails and leaves the attachment null.
                    JSONArray filesJsonArray = objectJsonArray.getJSONArray("files");
                    expense.setAttachment(File.fileDTOAdaptor(filesJsonArray.getJSONObject(filesJsonArray.length()-1)));
                } catch (Exception e){
                    expense.setAttachment(null);
                }

                // Cost, date and supplier are read last and are required. The expense is added
                // only after all three succeed, and the rethrow sends a failure to the outer
                // catch, ending the loop.
                try {
                    expense.setCost(objectJsonArray.getDouble("cost"));
                    expense.setDate(objectJsonArray.getLong("date"));
                    expense.setSupplier(objectJsonArray.getString("supplier"));
                    output.add(expense);
                } catch (Exception e) {
                    throw e;
                }
            }
        } catch (Exception ex) {
            Log.d("Error", "Error: " + ex);
        }

        return output;
    }

    /**
     * Builds the body for sending an expense; any failure in put propagates to the caller.
     */
    public static JSONObject transfertToJson(Expense expense) throws Exception {
        JSONObject output = new JSONObject();
        try {
            // An id of 0 or -1 leaves the "id" key out, e.g. a new Expense() sends no id.
            if (expense.getId() != -1 && expense.getId() != 0 ){
                output.put(ID_EXPENSE, expense.getId());
            }
            output.put(ID_CONTACT, expense.getIdContact());
            // org.json's put with a null value removes the key. A null vehicle id, comment, state,
            // tax, subtotal, fuel quantity or supplier is therefore left out of the body rather
            // than sent as null.
            output.put(ID_VEHICULE, expense.getIdVehicule());
            output.put(ID_CATEGORY, expense.getCategoryId());
            output.put(DATE, expense.getDate());
            output.put(COST, expense.getCost());
            output.put(COMMENTS, expense.getComment());
            output.put(PAYMENT_METHOD, expense.getPaymentMethod());
            output.put(TAX1, expense.getTax1());
            output.put(TAX2, expense.getTax2());
            output.put(SUB_TOTAL, expense.getSubTotal());
            output.put(STATE, expense.getState());
            output.put(FUEL_QTY, expense.getFuelQty());
            // files is always sent: empty when there is no attachment or File.transfertToJson
            // returns null, otherwise holding that one object.
            JSONArray jsFiles = new JSONArray();
            if (expense.getAttachment() != null){
                JSONObject attachement = File.transfertToJson(expense.getAttachment());
                if (attachement != null){
                    jsFiles.put(attachement);
                }
            }
            output.put(FILES, jsFiles);
            output.put(APPROVED, expense.getApproved());
            output.put(SUPPLIER, expense.getSupplier());
            return output;
        } catch (Exception e) {
            throw e;
        }
    }
}
