/*
 * Converts subscription offers between the service JSON and local models.
 * SubscriptionPackageDTOAdaptor walks the array of packages. For each, it reads the scalar fields
 * with empty-string defaults and hands the prices and descriptions arrays to the two private
 * adaptors. transfertToJson goes the other way with the same top-level keys. A failure inside a
 * nested adaptor shows up as a null list on that package and doesn't stop the other packages.
 */
package miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI;

import java.util.ArrayList;

import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.SubscriptionDescription_OldApi;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.SubscriptionPackage_OldApi;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.SubscriptionPrice_OldApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionPackageDTO_OldAPI {
    private static final String COUNTRY = "country";
    private static final String SKU = "sku";
    private static final String PRICES = "prices";
    private static final String PRICE = "price";
    private static final String DESCRIPTIONS = "descriptions";
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";
    private static final String LANGUAGE = "language";
    private static final String PURCHASE_TYPE = "purchaseType";
    private static final String CURRENCY = "currency";
    private static final String SUBSCRIPTION_PERIOD = "subscriptionPeriod";


    //transfert de l'objet serveur a l'objet local
    public static ArrayList<SubscriptionPackage_OldApi> SubscriptionPackageDTOAdaptor(JSONArray jsonArray) throws JSONException {
        SubscriptionPackage_OldApi packageOdoconnect;
        ArrayList<SubscriptionPackage_OldApi> listOffre = new ArrayList<>();
        // Each element is cast to JSONObject outside any try, so an element of another type throws
        // ClassCastException out of the method.
        for (int i=0; i < jsonArray.length(); i++) {
            JSONObject jo =  (JSONObject) jsonArray.get(i);
            if (jo != null) {
                packageOdoconnect = new SubscriptionPackage_OldApi();

                try{packageOdoconnect.setSku(jo.getString(SKU));}
                catch (Exception e){packageOdoconnect.setSku("");}

                // subPriceDTOAdaptor throws when any entry lacks a numeric price, so that package
                // gets a null prices list, not a partial one. A missing prices key also gives
                // null.
                try{packageOdoconnect.setPrices(subPriceDTOAdaptor(jo.getJSONArray(PRICES)));}
                catch (Exception e){packageOdoconnect.setPrices(null);}

                try{packageOdoconnect.setDescription(subDescriptionDTOAdaptor(jo.getJSONArray(DESCRIPTIONS)));}
                catch (Exception e){packageOdoconnect.setDescription(null);}

                try{packageOdoconnect.setPurchaseType(jo.getString(PURCHASE_TYPE));}
                catch (Exception e){packageOdoconnect.setPurchaseType("");}

                try{packageOdoconnect.setSubscriptionPeriod(jo.getString(SUBSCRIPTION_PERIOD));}
                catch (Exception e){packageOdoconnect.setSubscriptionPeriod("");}

                listOffre.add(packageOdoconnect);
            }


        }

        return listOffre;
    }

    /**
     * Country and currency default to "", but each entry must carry a price.
     */
    private static ArrayList<SubscriptionPrice_OldApi> subPriceDTOAdaptor(JSONArray jsonArray) throws JSONException {
        SubscriptionPrice_OldApi prices;
        ArrayList<SubscriptionPrice_OldApi> listPrices = new ArrayList<>();
        for (int i=0; i < jsonArray.length(); i++) {
            JSONObject jo =  (JSONObject) jsonArray.get(i);
            prices= new SubscriptionPrice_OldApi();
            if (jo != null) {

                try{prices.setCountry(jo.getString(COUNTRY));}
                catch (Exception e){prices.setCountry("");}

                try{prices.setCurrency(jo.getString(CURRENCY));}
                catch (Exception e){prices.setCurrency("");}

                // a missing price aborts the whole list
                double price = jo.getDouble(PRICE);
                try{prices.setPrice(price);}
                catch (Exception e){prices.setPrice(0);}

                listPrices.add(prices);
            }


        }

        return listPrices;
    }

    /**
     * All three fields default to "", so partly empty entries are still kept; an empty array gives
     * an empty list.
     */
    private static ArrayList<SubscriptionDescription_OldApi> subDescriptionDTOAdaptor(JSONArray jsonArray) throws JSONException {
        SubscriptionDescription_OldApi descriptions;
        ArrayList<SubscriptionDescription_OldApi> listDescriptions = new ArrayList<>();
        for (int i=0; i < jsonArray.length(); i++) {
            JSONObject jo =  (JSONObject) jsonArray.get(i);
            descriptions= new SubscriptionDescription_OldApi();
            if (jo != null) {

                try{descriptions.setLanguage(jo.getString(LANGUAGE));}
                catch (Exception e){descriptions.setLanguage("");}

                try{descriptions.setDescription(jo.getString(DESCRIPTION));}
                catch (Exception e){descriptions.setDescription("");}

                try{descriptions.setTitle(jo.getString(TITLE));}
                catch (Exception e){descriptions.setTitle("");}

                listDescriptions.add(descriptions);
            }


        }

        return listDescriptions;
    }


    // transfert de l'objet local a la requete a envoyer au serveur
    public static JSONObject transfertToJson(SubscriptionPackage_OldApi subscriptionPackage) throws Exception {

        // The prices and description values are put as the lists the package holds; a null getter
        // result leaves that key out.
        JSONObject jo = new JSONObject();
        jo.put(SKU,subscriptionPackage.getSku());
        jo.put(PRICES,subscriptionPackage.getPrices());
        jo.put(DESCRIPTIONS,subscriptionPackage.getDescription());
        jo.put(PURCHASE_TYPE,subscriptionPackage.getPurchaseType());
        jo.put(SUBSCRIPTION_PERIOD,subscriptionPackage.getSubscriptionPeriod());

        return jo;
    }


}
