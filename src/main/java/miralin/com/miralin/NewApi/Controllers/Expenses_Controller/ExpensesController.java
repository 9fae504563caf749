package miralin.com.miralin.NewApi.Controllers.Expenses_Controller;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import miralin.com.miralin.Dialogs.Error_Dialog;
import miralin.com.miralin.Fragments.Expenses_Fragments.Expenses_Fragment;
import miralin.com.miralin.NewApi.API.Models.Contact_Item;
import miralin.com.miralin.NewApi.API.Models.Expense;
import miralin.com.miralin.NewApi.API.Models.Token;
import miralin.com.miralin.NewApi.API.Models.Vehicle;
import miralin.com.miralin.NewApi.API.Tasks.ExpenseServiceTask;
import miralin.com.miralin.R;
import miralin.com.miralin.Tools.Console;

/**
 * Loads the expenses of the current day and reports the results and errors to the expenses
 * fragment.
 */
public class ExpensesController {

    private Expenses_Fragment expensesFragment;
    private ArrayList<Vehicle> vehicles;
    private ExpenseServiceTask expenseServiceTask;
    private Calendar currentCalendar;
    private ArrayList<Expense> currentExpenses;

    public ExpensesController(Expenses_Fragment expensesFragment, ArrayList<Vehicle> vehicles) {
        this.expensesFragment = expensesFragment;
        this.vehicles = vehicles;
        expenseServiceTask = new ExpenseServiceTask();
        // getListener hands out this same listener instance, so the edit screen's save and delete
        // also land in this fragment.
        expenseServiceTask.setListener(expenseServiceListener);
    }

    private ExpenseServiceTask.expenseServiceListener expenseServiceListener = new ExpenseServiceTask.expenseServiceListener() {
        @Override
        public void expensesObtained(String data, ArrayList<Expense> expenses) {
            // Cached for getCurrentExpenses, which returns null until the first list has arrived.
            currentExpenses = expenses;
            Console.writeToLogs("expensesObtained", "expenses nbr: " + expenses.size());
            if (expensesFragment.isFragmentUIActive()) {
                expensesFragment.invalidateList(expenses);
            }
        }

        @Override
        public void expensesDeleted(String data) {
            closeEditScreen();
        }

        @Override
        public void expenseAdd() {
            closeEditScreen();
        }

        @Override
        public void error(int code) {
            expensesFragment.stopRefresh();
            expensesFragment.hideLoadingDialog();
            // A code of -1 shows the no-connection message. Every other code shows the generic
            // error.
            if (expensesFragment.isFragmentUIActive()) {
                if (code == -1) {
                    new Error_Dialog(expensesFragment.getContext(), expensesFragment.getString(R.string.no_internet_connection)).show();
                } else {
                    new Error_Dialog(expensesFragment.getContext(), expensesFragment.getString(R.string.error)).show();
                }
            }
        }
    };

    /**
     * After a save or a delete, the edit screen is popped off the back stack and the list is
     * reloaded.
     */
    private void closeEditScreen() {
        expensesFragment.hideLoadingDialog();
        expensesFragment.getActivity().getSupportFragmentManager().popBackStack();
        expensesFragment.refresh();
    }

    /**
     * Asks for the contact's expenses on every vehicle for the local day of the calendar, from
     * 00:00:00 to 23:59:59. The calendar itself is left unchanged.
     */
    public void getExpenses(Token token, Calendar calendar, Contact_Item contact) {
        Calendar beginDate = Calendar.getInstance();
        beginDate.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);

        Calendar endDate = Calendar.getInstance();
        endDate.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 23, 59, 59);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        // The vehicle ids are sent as a comma-separated list.
        String vehicleIds = "";
        if (vehicles != null) {
            for (Vehicle vehicle : vehicles) {
                vehicleIds += (vehicleIds.equals("") ? "" : ",") + vehicle.getId();
            }
        }

        expenseServiceTask.getExpenses(vehicleIds, contact.getId(), dateFormat.format(beginDate.getTime()), dateFormat.format(endDate.getTime()), token).execute();
    }

    public Calendar getCurrentCalendar() {
        return currentCalendar;
    }

    public void setCurrentCalendar(Calendar currentCalendar) {
        this.currentCalendar = currentCalendar;
    }

    public ArrayList<Expense> getCurrentExpenses() {
        return currentExpenses;
    }

    public ExpenseServiceTask.expenseServiceListener getListener() {
        return expenseServiceListener;
    }
}
