/*
 * Holds one expense as plain fields: vehicle, contact and category ids, a date-time value, cost,
 * two taxes, subtotal, fuel quantity, payment method, state, an approval flag and an attached
 * File. Boxed fields stay null until set, and getIdExpense is the only getter that replaces null,
 * with -1.
 */
package miralin.com.miralin.OldOdoservicesAPI.Models_OldApi;

import miralin.com.miralin.NewApi.API.Models.File;

public class Expense_oldApi {

    private Integer idExpense;
    private Integer idVehicule;
    private Integer idContact;
    private Integer idCategory;
    private Long expenseDateTime;
    /**
     * cost, tax1, tax2 and subTotal are set independently; no method here computes one from the
     * others.
     */
    private Double cost;
    private String other;
    private Integer paymentMethod;
    private String state;
    private Double tax1;
    private Double tax2;
    /**
     * A primitive, so a new expense is unapproved until setApproved(true).
     */
    private boolean approved;
    private Double subTotal;
    private Double fuelQty;
    /**
     * The attachment uses the File model from the newer API package, not java.io.File.
     */
    private File attachment;

    /**
     * Gives -1 instead of null while no id has been set, so unboxing the result never meets null.
     */
    public Integer getIdExpense() {
        if(idExpense != null)
            return idExpense;
        else
            return -1;
    }

    public void setIdExpense(Integer idExpense) {
        this.idExpense = idExpense;
    }

    public Integer getIdVehicule() {
        return idVehicule;
    }

    public void setIdVehicule(Integer idVehicule) {
        this.idVehicule = idVehicule;
    }

    public Integer getIdContact() {
        return idContact;
    }

    public void setIdContact(Integer idContact) {
        this.idContact = idContact;
    }

    public Integer getIdCategory() {
        return idCategory;
    }

    public void setIdCategory(Integer idCategory) {
        this.idCategory = idCategory;
    }

    public Long getExpenseDateTime() {
        return expenseDateTime;
    }

    public void setExpenseDateTime(Long expenseDateTime) {
        this.expenseDateTime = expenseDateTime;
    }

    public Double getCost() {
        return cost;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public Integer getPaymentMethod() {
        return paymentMethod;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public void setPaymentMethod(Integer paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public File getAttachment() {
        return attachment;
    }

    public void setAttachment(File attachment) {
        this.attachment = attachment;
    }

    public Double getTax1() {
        return tax1;
    }

    public void setTax1(Double tax1) {
        this.tax1 = tax1;
    }

    public Double getTax2() {
        return tax2;
    }

    public void setTax2(Double tax2) {
        this.tax2 = tax2;
    }

    public Double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(Double subTotal) {
        this.subTotal = subTotal;
    }

    public Double getFuelQty() {
        return fuelQty;
    }

    public void setFuelQty(Double fuelQty) {
        this.fuelQty = fuelQty;
    }
}
