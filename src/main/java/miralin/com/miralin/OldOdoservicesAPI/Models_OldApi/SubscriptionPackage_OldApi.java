/*
 * Plain mutable holder for one subscription plan: its sku, purchase type and period as strings,
 * plus lists of prices and of descriptions. Every field is null until set.
 */
package miralin.com.miralin.OldOdoservicesAPI.Models_OldApi;

import java.util.ArrayList;

public class SubscriptionPackage_OldApi {

    private String sku;
    /**
     * The setters store the caller's list itself, so later changes to that list show up here; each
     * price entry carries a country and currency, and each description entry carries its own
     * language.
     */
    private ArrayList<SubscriptionPrice_OldApi> prices;
    private ArrayList<SubscriptionDescription_OldApi> description;
    private String purchaseType;
    private String subscriptionPeriod;

    public SubscriptionPackage_OldApi() {
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public ArrayList<SubscriptionPrice_OldApi> getPrices() {
        return prices;
    }

    public void setPrices(ArrayList<SubscriptionPrice_OldApi> prices) {
        this.prices = prices;
    }

    public ArrayList<SubscriptionDescription_OldApi> getDescription() {
        return description;
    }

    public void setDescription(ArrayList<SubscriptionDescription_OldApi> description) {
        this.description = description;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(String purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public void setSubscriptionPeriod(String subscriptionPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
    }
}
