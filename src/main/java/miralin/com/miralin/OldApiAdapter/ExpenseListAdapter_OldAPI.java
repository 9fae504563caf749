/*
 * Shows old-API expenses as list rows, one row per Expense_oldApi. getView inflates each row and
 * fills in the date, category, cost, payment icon, approval state and the controller's contact
 * name. It also wires a click that asks for confirmation before opening the expense editor. Each
 * position has its own view type, so a recycled view only comes back for the position that built
 * it. getView binds data only when it inflates a row, and stores the holder as the view's tag.
 */
package miralin.com.miralin.OldApiAdapter;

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

import miralin.com.miralin.Dialogs.Confirmation_Dialog;
import miralin.com.miralin.Fragments.Expenses_Fragments.Edit_Expense_Fragment;
import miralin.com.miralin.MainActivity;
import miralin.com.miralin.MainActivity_OldAPI;
import miralin.com.miralin.OldApiControllers.ExpensesController_OldAPI.ExpensesController_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Expense_oldApi;
import miralin.com.miralin.R;
import miralin.com.miralin.Tools.Enum.Category;

public class ExpenseListAdapter_OldAPI extends ArrayAdapter<View> {

    private ArrayList<Expense_oldApi> expenses;
    private ExpensesController_OldAPI expenseController;


    public ExpenseListAdapter_OldAPI(Context mContext, int resId, ArrayList<Expense_oldApi> expenses, ExpensesController_OldAPI aExpenseController) {
        // Only the context and layout id reach the superclass. The expenses list is held here, so
        // getCount, not the ArrayAdapter's own items, decides the number of rows.
        super(mContext, resId);
        this.expenses = expenses;
        this.expenseController = aExpenseController;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return (expenses != null) ? expenses.size() : 0;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.expense_item_fragment_layout, null);


            // A tap asks for confirmation, and only YES opens the editor.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Confirmation_Dialog dialog = new Confirmation_Dialog(getContext(), getContext().getResources().getString(R.string.edit_expense), null);
                    dialog.setTitle(getContext().getResources().getString(R.string.expenses));
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getResources().getString(R.string.YES), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("OnClick", "YES");
                            Edit_Expense_Fragment edit_expense_fragment = new Edit_Expense_Fragment();
                            edit_expense_fragment.setExpensesListController(expenseController);
                            // The context must be a MainActivity and is also cast to
                            // MainActivity_OldAPI below, so the adapter only works inside an
                            // activity that is both.
                            MainActivity activity = (MainActivity) getContext();

                            // The fragment is shown first, then given its listener and the expense
                            // at this row.
                            activity.transition(edit_expense_fragment, "");
                            edit_expense_fragment.setListener(expenseController.getListener(),(MainActivity_OldAPI)activity);
                            edit_expense_fragment.setExpenseToEdits_OldAPI(expenses.get(position));
                        }
                    });

                    dialog.show();
                }
            });
            holder.mValidate = (TextView) convertView.findViewById(R.id.validate);
            holder.mValidate_check = (ImageView) convertView.findViewById(R.id.approved_imv);
            holder.mDate = (TextView) convertView.findViewById(R.id.date_tev);

            Calendar mCAl = Calendar.getInstance();
            mCAl.setTimeInMillis(expenses.get(position).getExpenseDateTime());
            // Calendar.MONTH counts from 0, so one is added: March is 2 and shows as 3. December
            // is 11 and gives 12 either way.
            int month = (mCAl.get(Calendar.MONTH) != Calendar.DECEMBER) ? mCAl.get(Calendar.MONTH) + 1 : 12;
            // Builds text of the form weekday D.M.YYYY | H:M. No field is zero-padded, so 9:07
            // appears as 9:7.
            holder.mDate.setText(getDayOfWeek(expenses.get(position).getExpenseDateTime())
                    + " " + mCAl.get(Calendar.DAY_OF_MONTH) +
                    "." + month +
                    "." + mCAl.get(Calendar.YEAR) +
                    " | " + mCAl.get(Calendar.HOUR_OF_DAY) + ":" + mCAl.get(Calendar.MINUTE));

            holder.mPaymentMethod = (ImageView) convertView.findViewById(R.id.payment_method_imv);
            holder.mContactName = (TextView) convertView.findViewById(R.id.name_driver);
            holder.mCost = (TextView) convertView.findViewById(R.id.cost_tev);
            holder.mThumbnail = (ImageView) convertView.findViewById(R.id.thumbnail_imv);
            holder.mType = (TextView) convertView.findViewById(R.id.type);
            holder.mSupplier = (TextView) convertView.findViewById(R.id.name_supplier);

            // The thumbnail is only made visible here. Rows without an attachment keep the
            // layout's default visibility.
            if(expenses.get(position).getAttachment() != null ){
                holder.mThumbnail.setVisibility(View.VISIBLE);
            }

            Category category = null;
            // The last category whose miralin id matches is used. If none matches, the type text
            // is left as inflated.
            for (int i = 0; i <= Category.values().length - 1; i++) {
                if (Category.values()[i].getIdMiralin() == expenses.get(position).getIdCategory()) {
                    category = Category.values()[i];
                }
            }
            if (category != null) {
                holder.mType.setText(getCategoryStringResource(category));
            }

            double currenCost = expenses.get(position).getCost();
            // A cost of zero is replaced by the subtotal plus both taxes, so 10 + 1.5 + 0.5 shows
            // as 12.00.
            if (currenCost == 0) {
                currenCost = expenses.get(position).getSubTotal() + expenses.get(position).getTax1() + expenses.get(position).getTax2();
            }

            String pattern = "#0.00";
            // Amounts above 999 drop their decimals: 1234.56 formats as 1235, while 12.5 formats
            // as 12.50. The decimal separator follows the default locale.
            if (currenCost > 999) {
                pattern = "#0";
            }
            DecimalFormat decimalFormat = new DecimalFormat(pattern);
            String formatedCurrentCost = decimalFormat.format(currenCost);


            holder.mCost.setText(formatedCurrentCost);
            // Every row shows the same name, the controller's current contact.
            holder.mContactName.setText(expenseController.getContact_OldAPI().getFullName());
            holder.mPaymentMethod.setBackground(findPaymentMethod(expenses.get(position).getPaymentMethod()));

            // Approved rows show the valid text with the check icon. Other rows show the invalid
            // text and remove the icon from the layout.
            if (expenses.get(position).isApproved()) {
                holder.mValidate.setText(getContext().getResources().getString(R.string.valide));
                holder.mValidate_check.setVisibility(View.VISIBLE);
            } else {
                holder.mValidate.setText(getContext().getResources().getString(R.string.invalid));
                holder.mValidate_check.setVisibility(View.GONE);
            }

            // The holder is kept as the tag. A reused view is returned as it was built, which
            // matches the per-position view types below.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        return convertView;
    }

    /**
     * Returns null for a null category or for a resource id of zero or below.
     */
    private String getCategoryStringResource(Category category) {
        String result = null;
        if (category != null) {
            int resourseId = category.getStringResourceId();
            if (resourseId > 0) {
                result = getContext().getResources().getString(resourseId);
            }
        }
        return result;
    }

    private String getDayOfWeek(long timestamp) {
        // EEEE gives the full weekday name in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        Date d = new Date(timestamp);
        return sdf.format(d);

    }

    /**
     * One view type per row, matching getItemViewType, so views are recycled only within their own
     * position. An empty list still counts one type, the least a list view takes.
     */
    @Override
    public int getViewTypeCount() {
        return (expenses != null) ? Math.max(1, expenses.size()) : 1;
    }


    private Drawable findPaymentMethod(int index) {
        // Codes 1 and 5 map to two different credit card icons, and 2 maps to a ticket icon. Codes
        // 3 and 4, and every other code, share the two-dots icon.
        switch (index) {
            case 1:
                return getContext().getResources().getDrawable(R.drawable.icon_credit_card_white);
            case 2:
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


    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, paired with getViewTypeCount above.
        return position;
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    private class ViewHolder {
        private TextView mValidate;
        private TextView mContactName;
        private TextView mCost;
        private ImageView mValidate_check;
        private ImageView mPaymentMethod;
        private TextView mDate;
        private TextView mType, mSupplier;
        public ImageView mThumbnail;
        private RelativeLayout tripTyppe_layout;
        private String address;
        private boolean businessTrip = false;
    }

}
