/*
 * Plain mutable holder for a subscription plan's title and description in one language;
 * SubscriptionPackage_OldApi holds a list of these, and all three fields stay null until set.
 */
package miralin.com.miralin.OldOdoservicesAPI.Models_OldApi;

public class SubscriptionDescription_OldApi {

    private String language;
    private String description;
    private String title;

    public SubscriptionDescription_OldApi() {
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
