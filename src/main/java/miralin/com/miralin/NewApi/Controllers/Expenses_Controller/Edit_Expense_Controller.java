package miralin.com.miralin.NewApi.Controllers.Expenses_Controller;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import org.apache.commons.io.FileUtils;

import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import miralin.com.miralin.Fragments.Expenses_Fragments.Edit_Expense_Fragment;
import miralin.com.miralin.NewApi.API.Models.Contact_Item;
import miralin.com.miralin.NewApi.API.Models.Expense;
import miralin.com.miralin.NewApi.API.Models.File;
import miralin.com.miralin.NewApi.API.Models.Token;
import miralin.com.miralin.NewApi.API.Models.Vehicle;
import miralin.com.miralin.NewApi.API.Tasks.ExpenseServiceTask;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.User_OldAPI;
import miralin.com.miralin.Tools.Console;
import miralin.com.miralin.Tools.Enum.Category;

/**
 * Holds the expense being edited and sends it, or its deletion, with the listener given by the
 * expenses list. The context may be null: nothing here reads it.
 */
public class Edit_Expense_Controller {

    private Edit_Expense_Fragment editExpenseFragment;
    private Expense currentExpense;
    private Date selectedDate;
    private ArrayList<Vehicle> vehiclesList = new ArrayList<>();

    private ExpenseServiceTask services;

    public Edit_Expense_Controller(Edit_Expense_Fragment editExpenseFragment, Context context) {
        this.editExpenseFragment = editExpenseFragment;
        currentExpense = new Expense();
        services = new ExpenseServiceTask();
    }

    public void setListener(ExpenseServiceTask.expenseServiceListener listener) {
        services.setListener(listener);
    }

    /**
     * Completion arrives in the listener, which hides the dialog shown here. With no vehicle set,
     * the expense goes to the first vehicle of the list, the one the vehicle spinner shows.
     */
    public void save(Token token, Contact_Item contact) {
        editExpenseFragment.showLoadingDialog();
        prepareForSending(contact);
        services.postExpense(currentExpense, token).execute();
    }

    public void update(int idExpense, Token token, Contact_Item contact) {
        editExpenseFragment.showLoadingDialog();
        currentExpense.setId(idExpense);
        prepareForSending(contact);
        services.updateExpense(idExpense, currentExpense, token).execute();
    }

    private void prepareForSending(Contact_Item contact) {
        if (contact != null) {
            currentExpense.setIdContact(contact.getId());
        }
        if (currentExpense.getIdVehicule() == null && !vehiclesList.isEmpty()) {
            currentExpense.setIdVehicule(vehiclesList.get(0).getId());
        }
        if (currentExpense.getPaymentMethod() == 0) {
            currentExpense.setPaymentMethod(Expense.PAIEMENT_METHODS.CREDIT.ordinal());
        }
        // With no date set, the expense is stamped with the current time in epoch milliseconds.
        if (selectedDate == null) {
            currentExpense.setDate(Calendar.getInstance().getTimeInMillis());
        }
    }

    public void deleteExpense(Token token) {
        services.deleteExpenses(String.valueOf(currentExpense.getId()), token).execute();
    }

    public void setVehiclesList(ArrayList<Vehicle> vehicles) {
        // The activity has no vehicles before they are loaded; the list then stays as it was.
        if (vehicles != null) {
            vehiclesList = vehicles;
        }
    }

    public ArrayList<String> getVehiclesDescription() {
        ArrayList<String> list = new ArrayList<>();
        for (Vehicle vehicle : vehiclesList) {
            list.add(vehicle.getDescription());
        }
        return list;
    }

    public void setPaymentMethod(int method) {
        currentExpense.setPaymentMethod(method);
    }

    public void setComment(String text) {
        currentExpense.setComment(text);
    }

    /**
     * The name is matched against the localized name of each category but the first; with no
     * match the id stays -1, which hasCategory treats as no category.
     */
    public void setCategory(String category) {
        int categoryId = -1;
        for (int i = 1; i < Category.values().length; i++) {
            if (editExpenseFragment.getResources().getString(Category.values()[i].getStringResourceId()).equals(category)) {
                categoryId = Category.values()[i].getIdMiralin();
                break;
            }
        }
        currentExpense.setExpenseCategoryId(categoryId);
    }

    public String getState() {
        return currentExpense.getState();
    }

    public void setState(String state) {
        currentExpense.setState(state);
    }

    public void setApproved(boolean isApproved) {
        currentExpense.setApproved(isApproved);
    }

    public void setDate(Date selectedDate) {
        this.selectedDate = selectedDate;
        currentExpense.setDate(selectedDate.getTime());
    }

    protected Date getSelectedDate() {
        return selectedDate;
    }

    public void setCost(double subTotal, double tax1, double tax2, double total) {
        currentExpense.setSubTotal(subTotal);
        currentExpense.setTax1(tax1);
        currentExpense.setTax2(tax2);
        currentExpense.setCost(total);
    }

    public void setFuelQuantity(Double quantity) {
        currentExpense.setFuelQty(quantity);
    }

    public boolean hasCategory() {
        return currentExpense.getCategoryId() != -1;
    }

    /**
     * A cost of 0 counts as empty.
     */
    public boolean costNotEmpty() {
        return currentExpense.getCost() > 0;
    }

    public void setExpenseId(int id) {
        currentExpense.setId(id);
    }

    /**
     * Any failure while resolving or reading the file leaves the expense without attachment.
     */
    public void setAttachment(Context context, Uri attachmentUri) {
        File attachment = null;
        try {
            attachment = defineFile(new java.io.File(getRealPathFromURI(attachmentUri, context)), null, currentExpense.getIdContact());
        } catch (Exception e) {
            Console.writeToLogs("setAttachment", "attachment not read: " + e);
        }
        currentExpense.setAttachment(attachment);
    }

    /**
     * The attachment of an old-API expense: the file's bytes in base64, with its name, extension
     * and MIME type, the contact and the user's branch.
     */
    protected File defineFile_oldAPI(java.io.File file, User_OldAPI user, int contactId) throws IOException {
        return defineFile(file, user.getIdBranchRoot(), contactId);
    }

    private File defineFile(java.io.File file, Integer idBranchRoot, int contactId) throws IOException {
        String name = file.getName();
        // Everything after the last dot is the extension.
        String extension = name.substring(name.lastIndexOf('.') + 1);

        File attachment = new File();
        attachment.setIdContact(contactId);
        attachment.setIdBranchRoot(idBranchRoot);
        attachment.setOriginalName(name);
        attachment.setExtension(extension);
        attachment.setMimeType(URLConnection.guessContentTypeFromName(name));
        attachment.setByteArray(Base64.encodeToString(FileUtils.readFileToByteArray(file), Base64.NO_WRAP));
        attachment.setCompressed(false);
        return attachment;
    }

    /**
     * A file uri gives its path. A content uri gives the file path the media store knows for it;
     * when it knows none, as for the camera's file provider, the fragment's photo path is used.
     */
    protected String getRealPathFromURI(Uri contentUri, Context context) {
        if ("file".equals(contentUri.getScheme())) {
            return contentUri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (columnIndex != -1 && cursor.moveToFirst()) {
                path = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        if (path == null) {
            path = editExpenseFragment.getCurrentPhotoPath();
        }
        return path;
    }
}
