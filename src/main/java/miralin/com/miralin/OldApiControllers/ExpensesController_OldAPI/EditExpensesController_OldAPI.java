/*
 * Backs the expense edit screen for the old service by building up one Expense_oldApi through
 * setter calls from the fragment and then sending it. The constructor reads mode and credentials
 * from preferences and wires an ExpenseServiceTask_OldAPI to the inner listener. save and update
 * re-read the mode, fill in contact, vehicle, payment method and date defaults, show a loading
 * dialog and post the expense. When the task reports a post or a delete, the listener hides the
 * dialog, pops the back stack and refreshes the fragment. Calling setListener swaps that inner
 * listener for another one, so those screen steps then no longer run.
 */
package miralin.com.miralin.OldApiControllers.ExpensesController_OldAPI;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import miralin.com.miralin.Fragments.Expenses_Fragments.Edit_Expense_Fragment;
import miralin.com.miralin.MainActivity_OldAPI;
import miralin.com.miralin.NewApi.API.Models.Contact_Item;
import miralin.com.miralin.NewApi.API.Models.Expense;
import miralin.com.miralin.NewApi.API.Models.File;
import miralin.com.miralin.NewApi.API.Models.Token;
import miralin.com.miralin.NewApi.Controllers.Expenses_Controller.Edit_Expense_Controller;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Expense_oldApi;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.User_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Vehicle_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI.ExpenseServiceTask_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI.TaskListener_OldAPI;
import miralin.com.miralin.Tools.Enum.Category;

/**
 * This controller manage the expenses edition.
 */
public class EditExpensesController_OldAPI extends Edit_Expense_Controller {
    Edit_Expense_Fragment edit_expense_fragment;
    /**
     * Expense being edited; every setter writes into it, save and update send it, and
     * setCurrentExpense replaces it.
     */
    Expense_oldApi currentExpense;
    ExpenseServiceTask_OldAPI expenseServiceTask_OldAPI;
    String mode;
    /**
     * Contact used by save, update and setContact when no new contact is picked.
     */
    private int contactId;
    private int paymentMethod;
    private Uri attachmentUri;
    /**
     * Kept in step with the expense id by setCurrentExpense and setExpenseId; deleteExpense reads
     * the id from currentExpense, not from here.
     */
    private int expenseId;


    public EditExpensesController_OldAPI(Edit_Expense_Fragment edit_expense_fragment, Context context, int contactId) {
        super(edit_expense_fragment, context);
        this.edit_expense_fragment = edit_expense_fragment;
        this.contactId= contactId;
        // With a null context, username, password and mode all stay null and the task is built
        // with them.
        String username=null, password=null;
        SharedPreferences prefs;
        if (context != null) {
            prefs = context.getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
            mode = prefs.getString(MainActivity_OldAPI.MODE_KEY, "");
            username = prefs.getString(MainActivity_OldAPI.USERNAME_KEY, "");
            password = prefs.getString(MainActivity_OldAPI.PASSWORD_KEY, "");
        }
        expenseServiceTask_OldAPI = new ExpenseServiceTask_OldAPI(mode, username, password);

        expenseServiceTask_OldAPI.setListener(expenseServiceTaskListener);
        // Starts with an empty expense so setters called before setCurrentExpense have an object
        // to write into.
        this.currentExpense= new Expense_oldApi();
    }


    @Override
    public void save(Token token, Contact_Item new_contact) {
        // Contact can be null if user didn't click on "set new contact" button
        SharedPreferences prefs;
        prefs = this.edit_expense_fragment.getActivity().getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
        // The mode is read again from the activity's preferences and passed with the post, so a
        // mode saved after construction still reaches this call.
        mode = prefs.getString(MainActivity_OldAPI.MODE_KEY, "");
        this.edit_expense_fragment.showLoadingDialog();
        // A contact picked on screen wins; otherwise the contact given to the constructor is used.
        if (new_contact != null) {
            currentExpense.setIdContact(new_contact.getId());
        } else {
            currentExpense.setIdContact(contactId);
        }
        MainActivity_OldAPI mainActivity_OldApi = (MainActivity_OldAPI) this.edit_expense_fragment.getActivity();
        currentExpense.setIdVehicule(mainActivity_OldApi.getSelectedGps().getIdVehicule());


        // The date selected in the parent controller is used only if no date was set on the
        // expense; the step below falls back to the current time.
        if (currentExpense.getExpenseDateTime() == null && super.getSelectedDate() != null) {
            currentExpense.setExpenseDateTime(super.getSelectedDate().getTime());
        }

        // An unset payment method defaults to the ordinal of CREDIT in PAIEMENT_METHODS.
        if (currentExpense.getPaymentMethod() == null) {
            currentExpense.setPaymentMethod(Expense.PAIEMENT_METHODS.CREDIT.ordinal());
        }
        if (currentExpense.getExpenseDateTime() == null) {
            currentExpense.setExpenseDateTime(Calendar.getInstance().getTimeInMillis());
        }

        // save sets no expense id, so whatever id currentExpense already holds goes with the post.
        expenseServiceTask_OldAPI.postExpense(currentExpense, mode).execute();
    }

    @Override
    public void update(int idExpense, Token token, Contact_Item new_contact) {
        // Contact can be null if user didn't click on "set new contact" button
        SharedPreferences prefs;
        prefs = this.edit_expense_fragment.getActivity().getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
        mode = prefs.getString(MainActivity_OldAPI.MODE_KEY, "");
        this.edit_expense_fragment.showLoadingDialog();
        if (new_contact != null) {
            currentExpense.setIdContact(new_contact.getId());
        } else {
            currentExpense.setIdContact(contactId);
        }

        MainActivity_OldAPI mainActivity_OldApi = (MainActivity_OldAPI) this.edit_expense_fragment.getActivity();
        currentExpense.setIdVehicule(mainActivity_OldApi.getSelectedGps().getIdVehicule());

        // The id passed in overrides any id set earlier through setCurrentExpense or setExpenseId.
        currentExpense.setIdExpense(idExpense);

        if (currentExpense.getPaymentMethod() == null) {
            currentExpense.setPaymentMethod(Expense.PAIEMENT_METHODS.CREDIT.ordinal());
        }
        if (currentExpense.getExpenseDateTime() == null) {
            currentExpense.setExpenseDateTime(Calendar.getInstance().getTimeInMillis());
        }
        // The attachment is dropped when it or its byte data is null, or when that data equals the
        // text "null" or is empty. Unlike save, update does not look at the parent's selected
        // date.
        if (currentExpense.getAttachment() == null || currentExpense.getAttachment().getByteArray() == null || currentExpense.getAttachment().getByteArray().equals("null") || currentExpense.getAttachment().getByteArray().equals("")) {
            currentExpense.setAttachment(null);
        }



        expenseServiceTask_OldAPI.postExpense(currentExpense, mode).execute();
    }

    /**
     * Return the vehicles list of the user in the current api.
     */
    @Override
    public ArrayList<String> getVehiclesDescription() {

        // Update the list with the current vehicles
        MainActivity_OldAPI mainActivity = (MainActivity_OldAPI)edit_expense_fragment.getActivity();
        // Descriptions follow the activity's vehicle order, so position i in the result matches
        // vehicle i.
        ArrayList<Vehicle_OldAPI> mainActivityListVehiclesOldAPI = mainActivity.getVehiclesOldAPI();
        ArrayList<String> list = new ArrayList<>();
        for (Vehicle_OldAPI vehicle : mainActivityListVehiclesOldAPI) {
            list.add(vehicle.getDescription());
        }
        return list;
    }

    @Override
    public void deleteExpense(Token token) {
        // The expense id is taken from currentExpense at the moment of the call.
        expenseServiceTask_OldAPI.deleteExpenses(currentExpense.getIdExpense()).execute();

    }



    public Expense_oldApi getCurrentExpense() {
        return currentExpense;
    }

    public void setListener(TaskListener_OldAPI listener) {
        // Replaces the inner listener set by the constructor.
        expenseServiceTask_OldAPI.setListener(listener);
    }

    @Override
    public void setPaymentMethod(int method) {
        currentExpense.setPaymentMethod(method);
    }

    @Override
    public void setComment(String text) {

        currentExpense.setOther(text);
    }

    @Override
    public void setCategory(String category) {

            // -1 marks no match, which hasCategory reports as no category.
            Integer categoryId = -1;
            // Compares the localized text of each Category constant from the second one on, so the
            // first constant is never matched; for example, text equal to values()[2]'s string
            // gives values()[2].getIdMiralin().
            for (int i=0; i < Category.values().length-1;i++) {
                if (edit_expense_fragment.getResources().getString(Category.values()[i+1].getStringResourceId()).equals(category)) {
                    categoryId = Category.values()[i+1].getIdMiralin();
                    break;
                }
            }
            currentExpense.setIdCategory(categoryId);
    }

    @Override
    public String getState() {
        return currentExpense.getState();
    }

    @Override
    public void setState(String state) {
        currentExpense.setState(state);
    }

    @Override
    public void setApproved(boolean isApproved) {
        currentExpense.setApproved(isApproved);
    }

    @Override
    public void setDate(Date selectedDate) {
        currentExpense.setExpenseDateTime(selectedDate.getTime());
    }



    @Override
    public void setCost(double subTotal, double taxe1, double taxe2, double total) {
        // A null expense makes this call do nothing.
        if (currentExpense != null) {
            currentExpense.setSubTotal(subTotal);
            currentExpense.setTax1(taxe1);
            currentExpense.setTax2(taxe2);
            currentExpense.setCost(total);
        }
    }


    @Override
    public boolean hasCategory() {
        // Both a null id and the -1 no-match value count as no category.
        if (currentExpense.getIdCategory() != null && currentExpense.getIdCategory() != -1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean costNotEmpty() {
        // Only a positive cost counts; null, zero or negative costs give false.
        if (currentExpense != null && currentExpense.getCost() != null && currentExpense.getCost() > 0) {
            return String.valueOf(currentExpense.getCost()).equals("") ? false : true;
        }
        return false;
    }

    public void setAttachment(Context context, Uri attachmentUri, User_OldAPI user, int timeZone) {
        File attachment=null;

        try{
            // The URI is turned into a file path and then into a File model for the given user;
            // any exception leaves the attachment null.
            attachment = defineFile_oldAPI(new java.io.File(getRealPathFromURI(attachmentUri, context)), user, 13181);
            if(attachment==null){
                Log.e("Edit_expense setAttachment", "attachment == null");
            }
            else{
                Log.i("Edit_expense setAttachment", attachment.toString());
            }
        }catch (Exception e){
            attachment = null;
        }
        // A failed conversion still overwrites any earlier attachment with null.
        currentExpense.setAttachment(attachment);
    }

    /**
     * The Task Listener of the ExpenseController.
     */
    ExpenseServiceTask_OldAPI.ExpenseServiceTaskListener expenseServiceTaskListener = new ExpenseServiceTask_OldAPI.ExpenseServiceTaskListener() {

        @Override
        public void expensePosted(String status) {
            // The status is ignored; the screen closes and refreshes on every reply.
            EditExpensesController_OldAPI.this.edit_expense_fragment.hideLoadingDialog();
            EditExpensesController_OldAPI.this.edit_expense_fragment.getFragmentManager().popBackStack();
            EditExpensesController_OldAPI.this.edit_expense_fragment.refresh();
        }

        @Override
        public void expensesReceived(String status, ArrayList<Expense_oldApi> expenses) {
        }

        @Override
        public void expenseDelete(String status) {
            // Handles a delete reply the same way as a post: hide the dialog, go back and refresh.
            EditExpensesController_OldAPI.this.edit_expense_fragment.hideLoadingDialog();
            EditExpensesController_OldAPI.this.edit_expense_fragment.getFragmentManager().popBackStack();
            EditExpensesController_OldAPI.this.edit_expense_fragment.refresh();
        }
    };

    public void setCurrentExpense(Expense_oldApi currentExpense) {
        this.currentExpense = currentExpense;
        // Keeps expenseId matching the newly set expense.
        expenseId = this.currentExpense.getIdExpense();
    }

    public void setContact(){
        currentExpense.setIdContact(contactId);
    }

    public void setIdVehicle(Integer id) {
        currentExpense.setIdVehicule(id);
    }

    public int getPaymentMethod() {
        return paymentMethod;
    }

    @Override
    public void setExpenseId(int id){
        this.expenseId = id;
        // Writes the id to both the field and the expense so they stay equal.
        currentExpense.setIdExpense(expenseId);
    }

    public int getExpenseId() {
        return this.expenseId;
    }

    public void setAttachmentUri(Uri attachmentUri) {
        // Only stored; setAttachment takes its own URI argument and does not read this field.
        this.attachmentUri = attachmentUri;
    }

    public Uri getAttachmentUri(){
        return attachmentUri;
    }
}
