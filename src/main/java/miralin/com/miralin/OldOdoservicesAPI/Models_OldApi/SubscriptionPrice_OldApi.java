/*
 * Plain mutable holder for one price of a subscription plan; country can be set but has no getter,
 * and price stays 0.0 until setPrice runs.
 */
package miralin.com.miralin.OldOdoservicesAPI.Models_OldApi;

public class SubscriptionPrice_OldApi {

    private String country;
    private String currency;
    private double price;

    public SubscriptionPrice_OldApi() {
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
