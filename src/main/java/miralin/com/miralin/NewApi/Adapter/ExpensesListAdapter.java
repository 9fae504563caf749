/*
 * Shows a list of expenses as rows, one per entry of the list passed in. Each row is filled once
 * from its Expense with the weekday and date, category, supplier, total cost, contact name,
 * payment icon and approval text. Tapping a row opens a confirmation dialog, and choosing yes
 * builds an edit fragment wired to the controller's listener and hands it to the hosting
 * MainActivity. The adapter only reads the caller's list and controller. A built row is returned
 * again without being refreshed, so it relies on each position keeping the same expense.
 */
package miralin.com.miralin.NewApi.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import miralin.com.miralin.Dialogs.Confirmation_Dialog;
import miralin.com.miralin.Fragments.Expenses_Fragments.Edit_Expense_Fragment;
import miralin.com.miralin.MainActivity;
import miralin.com.miralin.NewApi.API.Models.Expense;
import miralin.com.miralin.NewApi.Controllers.Expenses_Controller.ExpensesController;
import miralin.com.miralin.R;
import miralin.com.miralin.Tools.Enum.Category;

public class ExpensesListAdapter extends ArrayAdapter<View> {
    //region VARIABLES
    private ArrayList<Expense> expenses;
    private ExpensesController expenseController;
    //endregion
    public ExpensesListAdapter(Context context, int resource, ArrayList<Expense> expenseList, ExpensesController controller) {
        // The base adapter is given no item list, so its own count stays zero; getCount reports
        // the size of the expenses list instead, and that list is held by reference, not copied.
        super(context, resource);
        expenses = expenseList;
        expenseController = controller;
    }
    @Override
    public int getCount() {
        return expenses.size();
    }

    /**
     * Each position has its own view type, so ListView only recycles a view built for that same
     * position. This is why the else branch can return v without binding it again. An empty list
     * still counts one type, the least a list view takes.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, expenses.size());
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        ExpensesListAdapter.ViewHolder viewHolder;

        View view;
        if(v == null) {
            viewHolder = new ExpensesListAdapter.ViewHolder();
            LayoutInflater vi = LayoutInflater.from(getContext());
            view = vi.inflate(R.layout.expense_item_fragment_layout, null);
            // The listener captures the final position, so choosing yes edits whatever expense
            // sits at that index of the list when the dialog is answered.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Confirmation_Dialog dialog = new Confirmation_Dialog(getContext(), getContext().getResources().getString(R.string.edit_expense), null);
                    dialog.setTitle(getContext().getResources().getString(R.string.expenses));
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getResources().getString(R.string.YES), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("OnClick", "YES");
                            Edit_Expense_Fragment newFragment = new Edit_Expense_Fragment();
                            newFragment.setListener(expenseController.getListener(),null);
                            newFragment.setExpenseToEdits(expenses.get(position));
                            // The adapter's context must be a MainActivity, or this cast throws
                            // ClassCastException.
                            MainActivity MainContext = (MainActivity) getContext();
                            MainContext.transition(newFragment, "");
                        }
                    });

                    dialog.show();
                }
            });
            //region VIEWHOLDER SETTINGS
            viewHolder.mValidate = (TextView) view.findViewById(R.id.validate);
            viewHolder.mDate = (TextView) view.findViewById(R.id.date_tev);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(expenses.get(position).getDate());
            int month;
            // Calendar months start at 0, so both branches give the 1-based month, December (11)
            // included: March, which is 2, becomes 3.
            if (cal.get(Calendar.MONTH) == Calendar.DECEMBER)
                month = 12;
            else
                month = cal.get(Calendar.MONTH) + 1;
            int date = cal.get(Calendar.DATE);
            int year = cal.get(Calendar.YEAR);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            // For day 5, month 3, hour 14 and minute 7 this gives the weekday name, then 5.3.
            // followed by the year, then " | 14:7".
            String dateString = getDayOfWeek(expenses.get(position).getDate())+ " " + date + "." + month + "." + year + " | " + hour + ":" + minute;
            viewHolder.mDate.setText(dateString);
            viewHolder.mPaymentMethod = (ImageView) view.findViewById(R.id.payment_method_imv);
            viewHolder.mContactName = (TextView) view.findViewById(R.id.name_driver);
            viewHolder.mCost = (TextView) view.findViewById(R.id.cost_tev);
            viewHolder.mType = (TextView) view.findViewById(R.id.type);
            viewHolder.mSupplier = (TextView) view.findViewById(R.id.name_supplier);
            // An empty supplier hides the supplier view; any other value is shown in it.
            if (expenses.get(position).getSupplier().equals("")){
                viewHolder.mSupplier.setVisibility(View.GONE);
            }
            else{
                viewHolder.mSupplier.setVisibility(View.VISIBLE);
                viewHolder.mSupplier.setText(expenses.get(position).getSupplier());
            }
            // The category id is an index into Category.values(), so an id below 0 or at least the
            // number of categories throws ArrayIndexOutOfBoundsException.
            viewHolder.mType.setText(getCategoryStringResource(Category.values()[expenses.get(position).getCategoryId()]));
            // The total is the subtotal plus both taxes, so 100 + 15 + 5 gives 120.
            double toGo = expenses.get(position).getSubTotal() + expenses.get(position).getTax1() + expenses.get(position).getTax2();
            DecimalFormat df;
//            endregion

            //Total price
            if (toGo > 999) {
                df = new DecimalFormat("#0");
            } else {
                df = new DecimalFormat("#0.00");
            }
            String togoFormated = df.format(toGo);
            viewHolder.mCost.setText(togoFormated);
            viewHolder.mContactName.setText(expenses.get(position).getContactName());
            viewHolder.mPaymentMethod.setBackground(findPaymentMethod(expenses.get(position).getPaymentMethod()));

            // The approval flag selects between the valid and invalid strings; there is no third
            // state.
            if(expenses.get(position).getApproved()){
                viewHolder.mValidate.setText(getContext().getResources().getString(R.string.valide));
            }
            else{
                viewHolder.mValidate.setText(getContext().getResources().getString(R.string.invalid));
            }
            // The holder is stored as the tag so the else branch can fetch it from a reused row,
            // which is returned without being rebound.
            view.setTag(viewHolder);

        }
        else{
            view = v;
            viewHolder = (ExpensesListAdapter.ViewHolder) v.getTag();
        }

        return view;
    }
    /**
     * Maps the payment method number to an icon. Values 1, 2 and 5 each have their own drawable,
     * while 3, 4 and every other value, 0 and negatives included, get the two-dots icon.
     */
    private Drawable findPaymentMethod(int choice) {

        switch(choice) {
            case 1: // Credit card
                return getContext().getResources().getDrawable(R.drawable.icon_credit_card_white);
            case 2: // Ticket
                return getContext().getResources().getDrawable(R.drawable.icon_ticket);
            case 3:
                return getContext().getResources().getDrawable(R.drawable.icon_2_dots);
            case 4:
                return getContext().getResources().getDrawable(R.drawable.icon_2_dots);
            case 5:
                return getContext().getResources().getDrawable(R.drawable.icon_credit_card_white2);
            default:
                return getContext().getResources().getDrawable(R.drawable.icon_2_dots);
        }
    }
    /**
     * Holds a row's views after they are looked up once, and travels with the row as its tag.
     */
    private class ViewHolder{
        private TextView mValidate;
        private TextView mContactName;
        private String address;
        private TextView mDate;
        private TextView mCost;
        private TextView mSupplier;
        private RelativeLayout tripTyppe_layout;
        private TextView mType;
        private ImageView mPaymentMethod ;

        private boolean businessTrip = false;
    }

    private String getDayOfWeek(long date) {
        // EEEE yields the full weekday name in the device's default locale, taken from the same
        // millisecond time as the date text.
        SimpleDateFormat sdf= new SimpleDateFormat("EEEE", Locale.getDefault());
        Date d = new Date(date) ;
        return sdf.format(d);
    }

    /**
     * Gives null for a null category or for a resource id of zero or less, and the resolved string
     * otherwise.
     */
    private String getCategoryStringResource(Category category){
        if(category == null)
            return null;
        int id = category.getStringResourceId();
        return id > 0 ? getContext().getResources().getString(id) : null;
    }
}
