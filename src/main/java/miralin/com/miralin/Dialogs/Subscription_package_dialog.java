/*
 * Shows a dialog that lists subscription packages from a backend service task and lets the user
 * buy or switch a subscription through the Play Billing library. The constructor shows the dialog
 * and a loading dialog, then asks the task for plans. The task calls back
 * subscriptionPackageReceive, which asks for the contact's current subscription.
 * contactSubscriptionReceive then stores the old product ID, purchase token and status and builds
 * the list adapter. A package button click reads `position` to pick a SKU, and openPurchaseView
 * launches a new purchase or a prorated replacement; results reach onPurchasesUpdated and
 * handlePurchase, and a successful acknowledgement closes both dialogs.
 */
package miralin.com.miralin.Dialogs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import miralin.com.miralin.MainActivity_OldAPI;
import miralin.com.miralin.OldApiAdapter.SubscriptionPackageListAdapter_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.MobileStatus_OldApi;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.SubscriptionPackage_OldApi;
import miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI.SubscriptionsServiceTask_OldApi;
import miralin.com.miralin.R;
import miralin.com.miralin.Tools.Console;

/**
 * Serves as both the billing client's purchase listener and the service task's listener, so every
 * asynchronous result of the purchase flow arrives on this instance.
 */
public class Subscription_package_dialog extends Dialog implements PurchasesUpdatedListener, SubscriptionsServiceTask_OldApi.SubscriptionServiceTaskListener {

    private RelativeLayout in_app_lyt_btn;
    private Button promoCode_btn;
    private EditText promoCode_edt;
    private LinearLayout in_app_items_layout;

    private RelativeLayout subs_lyt_btn;
    private LinearLayout subs_items_layout;
    private TextView subs_items_tev;
    private TextView inapp_items_tev;

    private Button proSubs_btn;
    private Button platineSubs_btn;
    private ListView package_list;

    /**
     * One task instance handles three backend calls: the plan list, the contact's current
     * subscription, and linking a purchase token to the contact.
     */
    private SubscriptionsServiceTask_OldApi odoSubcriptionTask;
    /**
     * Starts empty and is replaced as a whole when plans arrive; if the plan request fails it
     * stays empty.
     */
    private ArrayList<SubscriptionPackage_OldApi> odoSubscriptionPackages = new ArrayList<>();

    private BillingClient billingClient;

    private Context context;
    private Activity activity;
    private Vehicle_Subscribe_dialog vehicleSubscribeDialog;
    final private String emailId;
    private SharedPreferences prefs;
    /**
     * An empty string here or in purchaseToken means no known subscription, which makes both
     * openPurchaseView and invalidatePackagesList treat the user as having none.
     */
    private String oldProductID = "";
    private Loading_Dialog loading_dialog;
    /**
     * Index into odoSubscriptionPackages of the clicked package; the default 0 picks the first
     * package.
     */
    private int position =  0;
    private String purchaseToken = "";
    private String status;

    /**
     * Reads position when clicked, not when created, so the latest setClickedBtn value wins: after
     * setClickedBtn(2), a click buys the third package's SKU.
     */
    private View.OnClickListener subBtnListener = view -> openPurchaseView(odoSubscriptionPackages.get(position).getSku());

    /**
     * Any view other than the in-app button, not just the subscription button, switches to the
     * subscription pane.
     */
    private View.OnClickListener changePageListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.inapp_lyt_btn) {
                showInAppLayout();
            } else {
                showSubLayout();
            }
        }
    };

    public Subscription_package_dialog(@NonNull Context context,
                                       int themeResId,
                                       Activity activity,
                                       Vehicle_Subscribe_dialog vehicleSubscribeDialog) {
        super(context, themeResId);
        this.context = context;
        this.activity = activity;
        this.vehicleSubscribeDialog = vehicleSubscribeDialog;

        // Android requires window features to be requested before content is added, so this must
        // come before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.buying_fragment);
        this.show();

        in_app_lyt_btn = (RelativeLayout) findViewById(R.id.inapp_lyt_btn);
        in_app_items_layout = (LinearLayout) findViewById(R.id.in_app_items_layout);

        subs_lyt_btn = (RelativeLayout) findViewById(R.id.subscription_lyt_btn);
        subs_items_layout = (LinearLayout) findViewById(R.id.subs_items_layout);

        subs_items_tev = (TextView) findViewById(R.id.subscription_tev);
        inapp_items_tev = (TextView) findViewById(R.id.inapp_tev);

        proSubs_btn = (Button) findViewById(R.id.pro_subs);
        platineSubs_btn = (Button) findViewById(R.id.platine_subs);
        package_list = (ListView) findViewById(R.id.packages_list);

        // The task is built with the mode stored under MODE_KEY, or with an empty mode when none
        // is stored.
        prefs = activity.getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
        odoSubcriptionTask = new SubscriptionsServiceTask_OldApi(prefs.getString(MainActivity_OldAPI.MODE_KEY,""));
        // This loading dialog stays up through both backend calls; it is dismissed in
        // contactSubscriptionReceive or promoCodeResponseReceive.
        loading_dialog = new Loading_Dialog(context, context.getString(R.string.retrieving_packages));
        loading_dialog.show();

        // The listener is set before execute so the plan callback reaches this dialog.
        odoSubcriptionTask.setListener(this);
        odoSubcriptionTask.getSubscriptionPlans().execute();

        TextView skip_btn = findViewById(R.id.skip);
        skip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The billing connection completes asynchronously; openPurchaseView uses billingClient
        // without checking whether setup finished.
        setBillingClient();

        // emailId is final, so this constructor must assign it exactly once.
        emailId = getMailId();
    }

    /**
     * Returns the name of the first account whose type is "com.google". It returns null when there
     * is no such account, or when reading the accounts throws, in which case the exception is only
     * printed.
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
     * Must hold a valid index into odoSubscriptionPackages by the time subBtnListener runs,
     * because get(position) has no bounds check.
     */
    public void setClickedBtn(int clickedbtn) {
        position = clickedbtn;
    }

    /**
     * Registering this as listener routes every purchase result to onPurchasesUpdated. Both the
     * setup result and a disconnection are only logged; neither one retries.
     */
    private void setBillingClient() {
            billingClient = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    Console.writeToLogs("onBillingSetupFinished", "billing service set");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Console.writeToLogs("onBillingSetupFinished", "billing service disconnect");
            }
        });
    }

    /**
     * Asks the billing library for the details of one SUBS product. The flow launches only if the
     * response is OK with at least one detail, and only the first detail is used.
     */
    public void openPurchaseView(String sku) {
        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                .setProductList(
                        ImmutableList.of(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(sku)
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build()))
                .build();
        // Runs asynchronously after queryProductDetailsAsync returns, so the stored token and
        // status are read at response time.
        ProductDetailsResponseListener productDetailsResponseListener =
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                    List<ProductDetails> productDetailsList
                    ) {
                    // check billingResult
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && !productDetailsList.isEmpty()) {
                            // process returned productDetailsList
                            ProductDetails productDetails = productDetailsList.get(0);
                            if (productDetails != null) {
                                // Each flow carries exactly one product.
                                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                        new ArrayList<>();
                                productDetailsParamsList.add(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetails)
                                                .setOfferToken("")
                                                .build()
                                );
                                // an active subscription is replaced instead of bought anew
                                if(!oldProductID.equals("") && !purchaseToken.equals("")
                                        && !status.equals("REVOKED") && !status.equals("EXPIRED")
                                        && !status.equals("IN_GRACE_PERIOD")) {
                                    Console.writeToLogs("ici4", "ici4");
                                    // The stored token names the purchase being replaced.
                                    // CHARGE_PRORATED_PRICE takes effect at once, keeps the
                                    // billing cycle, and charges the new price for the rest of the
                                    // period.
                                    BillingFlowParams.SubscriptionUpdateParams upgradePlanParams =
                                            BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                                    .setOldPurchaseToken(purchaseToken)
                                                    .setSubscriptionReplacementMode(
                                                            BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_PRORATED_PRICE)
                                                    .build();
                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .setSubscriptionUpdateParams(upgradePlanParams)
                                            .build();
                                    billingClient.launchBillingFlow(activity, billingFlowParams);
                                } else {
                                    Console.writeToLogs("ici5", "ici5");
                                    // Reached when the product ID or token is empty, or the status
                                    // is REVOKED, EXPIRED or IN_GRACE_PERIOD. For example, a
                                    // stored token with status "EXPIRED" gets a plain new
                                    // purchase.
                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .build();
                                    billingClient.launchBillingFlow(activity, billingFlowParams);
                                }
                            }
                        }
                    }
                };
        // Query for product details.
        billingClient.queryProductDetailsAsync(queryParams, productDetailsResponseListener);
    }

    /**
     * Builds the package list adapter from the current packages, the country of the first locale
     * and the click listener. The adapter receives oldProductID only under the same
     * active-subscription test as openPurchaseView, and "" otherwise.
     */
    private void invalidatePackagesList() {
        final String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        SubscriptionPackageListAdapter_OldAPI oldAPIsAdapter;
        if(!oldProductID.equals("") && !purchaseToken.equals("")
                && !status.equals("REVOKED") && !status.equals("EXPIRED")
                && !status.equals("IN_GRACE_PERIOD")) {
            oldAPIsAdapter = new SubscriptionPackageListAdapter_OldAPI(context, R.layout
                    .subscription_package_list_item, odoSubscriptionPackages, subBtnListener, this, country, oldProductID);
        } else {
            oldAPIsAdapter = new SubscriptionPackageListAdapter_OldAPI(context, R.layout
                    .subscription_package_list_item, odoSubscriptionPackages, subBtnListener, this, country, "");
        }
        // The adapter is installed only when it reports at least one view type; otherwise the list
        // keeps its previous adapter.
        if(oldAPIsAdapter.getViewTypeCount() > 0){
            package_list.setAdapter(oldAPIsAdapter);
        }
    }

    /**
     * Hides the subscription pane and shows the in-app pane, swapping the highlighted tab's
     * background and text colors; showSubLayout is its mirror image.
     */
    private void showInAppLayout() {
        subs_items_layout.setVisibility(View.GONE);
        subs_lyt_btn.setBackground(context.getResources().getDrawable(R.drawable.border_blue));
        subs_items_tev.setTextColor(context.getResources().getColor(R.color.grey0));

        in_app_items_layout.setVisibility(View.VISIBLE);
        in_app_lyt_btn.setBackgroundColor(context.getResources().getColor(R.color.green_log_in));
        inapp_items_tev.setTextColor(context.getResources().getColor(R.color.white));
    }

    private void showSubLayout() {
        subs_items_layout.setVisibility(View.VISIBLE);
        subs_lyt_btn.setBackgroundColor(context.getResources().getColor(R.color.green_log_in));
        subs_items_tev.setTextColor(context.getResources().getColor(R.color.white));

        in_app_items_layout.setVisibility(View.GONE);
        in_app_lyt_btn.setBackground(context.getResources().getDrawable(R.drawable.border_blue));
        inapp_items_tev.setTextColor(context.getResources().getColor(R.color.grey0));

    }

    /**
     * Acts only on PURCHASED purchases; pending or other states are left alone. The activity must
     * be a MainActivity_OldAPI, or the cast throws.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Purchases that are already acknowledged skip acknowledgement but are still linked to
            // the contact below.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
            // The token is linked to the current contact whether or not the acknowledgement above
            // succeeds, since both calls run independently.
            odoSubcriptionTask.associateSubToAccount(((MainActivity_OldAPI)activity).getCurrentContact_oldAPI().getIdContact(), purchase.getPurchaseToken()).execute();
        }
    }

    /**
     * On an OK acknowledgement, closes the vehicle dialog if one was given and then this dialog;
     * any other result leaves both open.
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if(vehicleSubscribeDialog != null) {
                    vehicleSubscribeDialog.dismiss();
                }
                dismiss();
            }
        }
    };

    /**
     * Closes the dialogs the same way as acknowledgePurchaseResponseListener once a consume
     * succeeds.
     */
    ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Handle the success of the consume operation.
                if(vehicleSubscribeDialog != null) {
                    vehicleSubscribeDialog.dismiss();
                }
                dismiss();
            }
        }
    };

    /**
     * Only OK acts on purchases; every listed error code is logged with its debug message, and any
     * code not listed is ignored without logging.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        Console.writeToLogs("onBillingSetupFinished", "purchase update");
        switch (billingResult.getResponseCode()){
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                Console.writeToLogs("onPurchasesUpdated", "onPurchasesUpdated error code = SERVICE_TIMEOUT: " + billingResult.getDebugMessage());
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Console.writeToLogs("onPurchasesUpdated", "onPurchasesUpdated error code = FEATURE_NOT_SUPPORTED: " + billingResult.getDebugMessage());
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                Console.writeToLogs("onPurchasesUpdated", "onPurchasesUpdated error code = SERVICE_DISCONNECTED: " + billingResult.getDebugMessage());
                break;
            case BillingClient.BillingResponseCode.OK:
                Console.writeToLogs("onPurchasesUpdated", "onPurchasesUpdated Subscription worked");
                // Each purchase in the update goes through handlePurchase, so a multi-item update
                // acknowledges and links each one.
                for(Purchase purchase : list) {
                    this.handlePurchase(purchase);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Console.writeToLogs("onPurchasesUpdated", "onPurchasesUpdated error code = USER_CANCELED: " + billingResult.getDebugMessage());
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                Console.writeToLogs("onPurchasesUpdated", "onPurchasesUpdated error code = SERVICE_UNAVAILABLE: " + billingResult.getDebugMessage());
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                Console.writeToLogs("onPurchasesUpdated", "onPurchasesUpdated error code = BILLING_UNAVAILABLE: " + billingResult.getDebugMessage());
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                Console.writeToLogs("onPurchasesUpdated", "onPurchasesUpdated error code = ITEM_UNAVAILABLE: " + billingResult.getDebugMessage());
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Console.writeToLogs("onPurchasesUpdated", "onPurchasesUpdated error code = DEVELOPER_ERROR: " + billingResult.getDebugMessage());
                break;
            case BillingClient.BillingResponseCode.ERROR:
                Console.writeToLogs("onPurchasesUpdated", "onPurchasesUpdated error code = ERROR: " + billingResult.getDebugMessage());
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Console.writeToLogs("onPurchasesUpdated", "onPurchasesUpdated error code = ITEM_ALREADY_OWNED: " + billingResult.getDebugMessage());
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                Console.writeToLogs("onPurchasesUpdated", "onPurchasesUpdated error code = ITEM_NOT_OWNED: " + billingResult.getDebugMessage());
                break;
        }
    }

    /**
     * On error it shows the message and keeps the existing list. Either way it chains to the
     * current-subscription request, so the loading dialog is closed in contactSubscriptionReceive.
     */
    @Override
    public void subscriptionPackageReceive(ArrayList<SubscriptionPackage_OldApi> subscriptionPackages, String errorMessage) {
        if (errorMessage != null) {
            Error_Dialog errorDlg = new Error_Dialog(context, errorMessage);
            errorDlg.show();
        } else {
            this.odoSubscriptionPackages = subscriptionPackages;
        }

        odoSubcriptionTask.getContactSubscription(((MainActivity_OldAPI)activity).getCurrentContact_oldAPI().getIdContact()).execute();
    }

    /**
     * On error the previous values are kept, "" when nothing was stored before, so the list shows
     * no current plan. Either way the list is rebuilt.
     */
    @Override
    public void contactSubscriptionReceive(String oldProductID, String purchaseToken, String status, String errorMessage) {
        if(loading_dialog != null) {
            loading_dialog.dismiss();
        }
        if (errorMessage != null) {
            Error_Dialog errorDlg = new Error_Dialog(context, errorMessage);
            errorDlg.show();
        } else {
            this.oldProductID = oldProductID;
            this.purchaseToken = purchaseToken;
            this.status = status;
        }

        this.invalidatePackagesList();
    }

    @Override
    public void subscriptionCheckResult() {

    }

    /**
     * The association result is not acted on; closing depends only on the acknowledgement
     * callback.
     */
    @Override
    public void subAssociated(String errorMessage) {

    }

    /**
     * The only effect of a promo code response is closing the loading dialog.
     */
    @Override
    public void promoCodeResponseReceive(String promoCode, String errorMessage, int code) {
        if(loading_dialog != null) {
            loading_dialog.dismiss();
        }
    }

    @Override
    public void statusReceive(MobileStatus_OldApi mobileStatus_oldApi, String errorMessage) {

    }
}
