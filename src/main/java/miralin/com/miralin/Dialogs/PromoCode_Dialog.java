/*
 * Lets the user enter a promo code and, if the server accepts it, confirm the matching discounted
 * subscription for the current contact. The constructor builds a SubscriptionsServiceTask_OldApi
 * from the stored mode, username and password and registers this dialog as its listener. Send
 * posts the code, and the server's answer arrives in promoCodeResponseReceive. Confirming there
 * calls associateSubToAccount, and subAssociated then either reports an error or asks the activity
 * to reload the mobile status. The activity must be a MainActivity_OldAPI at runtime for those
 * last steps.
 */
package miralin.com.miralin.Dialogs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import miralin.com.miralin.MainActivity;
import miralin.com.miralin.MainActivity_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.MobileStatus_OldApi;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.SubscriptionPackage_OldApi;
import miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI.SubscriptionsServiceTask_OldApi;
import miralin.com.miralin.R;

public class PromoCode_Dialog extends AlertDialog implements SubscriptionsServiceTask_OldApi.SubscriptionServiceTaskListener {
    private MainActivity activity;
    private SubscriptionsServiceTask_OldApi task;

    public PromoCode_Dialog(final Context context, MainActivity activity, String title) {
        super(context);
        this.activity = activity;
        this.setTitle(context.getString(R.string.promo_code));

        final View view = LayoutInflater.from(context).inflate(R.layout.promo_code_dialog, null);
        this.setView(view);

        final EditText promo_edt = (EditText) view.findViewById(R.id.promo_edt);

        //region Service Task Instance
        SharedPreferences prefs = activity.getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
        // Missing keys fall back to empty strings, so the task is still built even when no
        // credentials are saved.
        String mode = prefs.getString(MainActivity_OldAPI.MODE_KEY, "");
        String password = prefs.getString(MainActivity_OldAPI.PASSWORD_KEY, "");
        String username = prefs.getString(MainActivity_OldAPI.USERNAME_KEY, "");

        this.task = new SubscriptionsServiceTask_OldApi(mode, username, password);
        this.task.setListener(this);
        //endregion


        this.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.d("OnClick", "YES");
                // The code is sent exactly as typed, without trimming, so a code made only of
                // spaces is still posted. An empty field shows the invalid-code error instead, and
                // a null text does nothing.
                if(promo_edt.getText() != null && promo_edt.getText().length() > 0)
                {
                    task.postPromoCode(promo_edt.getText().toString()).execute();
                }
                else if (promo_edt.getText() != null && promo_edt.getText().length() <= 0)
                {
                    new Error_Dialog(getContext(), context.getString(R.string.code_invalid)).show();
                }
            }
        });
        this.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.d("OnClick", "YES");
                dismiss();
            }
        });
    }

    /**
     * Returns the name of the first account whose type is com.google, or null if there is none or
     * the account lookup throws.
     */
    private String getMailId() {
        String possibleEmail = null;
        try {
            Account[] accounts = AccountManager.get(activity).getAccounts();
            for (Account account : accounts) {
                String name = account.name;
                String type = account.type;
                if (type.equals("com.google")) {
                    return name;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return possibleEmail;
    }

    /**
     * These callbacks do nothing here; only promoCodeResponseReceive and subAssociated act on
     * results.
     */
    @Override
    public void statusReceive(MobileStatus_OldApi body, String error) {

    }

    @Override
    public void subAssociated(String error) {
        // Any non-null error, even an empty string, shows the generic problem dialog instead of
        // refreshing the status.
        if (error != null) {
            Error_Dialog errorDialog = new Error_Dialog(getContext(),activity.getString(R.string.problem_occured));
            errorDialog.show();

        }
        else
        {
            ((MainActivity_OldAPI)activity).getMobileStatus();
        }
    }

    @Override
    public void subscriptionPackageReceive(ArrayList<SubscriptionPackage_OldApi> packages, String error) {

    }

    @Override
    public void subscriptionCheckResult() {

    }

    @Override
    public void contactSubscriptionReceive(String s, String s1, String s2, String s3) {

    }

    @Override
    public void promoCodeResponseReceive(String message, final String skuDiscount, final int percentageDiscount) {

        // Success needs a null message, a non-empty SKU and a percentage of zero or more. For
        // example, a null message, a SKU and 20 build the text first part + "20" + second part.
        // Any other combination shows the no-plan-found error.
        if(message == null && !skuDiscount.equals("") && percentageDiscount > -1)
        {
            Confirmation_Dialog confirm = new Confirmation_Dialog(getContext(), activity.getString(R.string.first_part_promo_code_success) + percentageDiscount + activity.getString(R.string.second_part_promo_code_success), null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Links the discount SKU to the current contact; the outcome comes back
                    // through subAssociated on this dialog.
                    task.associateSubToAccount(((MainActivity_OldAPI)activity).getCurrentContact_oldAPI().getIdContact(), skuDiscount).execute();
                }
            });
            confirm.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This dismiss belongs to the enclosing promo code dialog, not to the
                    // confirmation.
                    dismiss();
                }
            });
            confirm.show();
            // Closes the input dialog right after showing the confirmation, leaving only the
            // confirmation on screen. The task still holds this object as its listener, so later
            // callbacks reach it.
            dismiss();
        }
        else
        {
            new Error_Dialog(getContext(),  activity.getString(R.string.no_plan_found)).show();
        }
    }
}
