/*
 * Lists subscription packages, one row per package, each with a title, description, price,
 * optional monthly equivalent and a subscribe button. getView inflates a row and caches its views
 * on first use, then calls setValue on every call. setValue picks the description and price entry
 * from the device language and the store locale, formats the amount as currency, and disables the
 * button for the package whose sku matches the current one. A tap on an enabled button records the
 * row position on the dialog and asks it to open the purchase view for that sku.
 */
package miralin.com.miralin.OldApiAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import miralin.com.miralin.Dialogs.Subscription_package_dialog;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.SubscriptionDescription_OldApi;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.SubscriptionPackage_OldApi;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.SubscriptionPrice_OldApi;
import miralin.com.miralin.R;

public class SubscriptionPackageListAdapter_OldAPI extends ArrayAdapter<View> {

    /**
     * Receives subscribe taps: the button listener in setValue passes it the row position and the
     * package sku.
     */
    private Subscription_package_dialog subscriptionStatus;
    /**
     * The row whose sku equals this value shows a faded, disabled subscribed button.
     */
    private String currentSkuPackage = "";

    private class ViewHolder {
        private String sku;
        private boolean isYearly;
        private boolean isFrench;
        private TextView title;
        private TextView subtitle;
        private TextView price;
        private TextView description;
        private TextView unit;
        private TextView currency_type;
        private TextView price_mthly;
        private Button subBtn;
        private RelativeLayout monthly_lyt;
    }

    private String locale;
    private ArrayList<SubscriptionPackage_OldApi> packages;
    private View.OnClickListener subBtnListener;
    private int position;
    /**
     * Starts true only for the locale "US". setValue also sets it to true for any locale other
     * than US or CA, and no shown code sets it back to false, so the US price entry is chosen from
     * then on.
     */
    private boolean isUsa;

    public SubscriptionPackageListAdapter_OldAPI(final Context context, int resource, ArrayList<SubscriptionPackage_OldApi> packages_, View.OnClickListener subBtnListener_, Subscription_package_dialog listener, String locale_, String currentPackage)
    {
        super(context, resource);
        packages = packages_;
        subBtnListener = subBtnListener_;
        subscriptionStatus = listener;
        locale = locale_;
        // locale_ must not be null, since equals is called on it here.
        isUsa = locale.equals("US");
        currentSkuPackage = currentPackage;

    }

    @Override
    public int getCount() {
        // A null package list produces no rows.
        if(this.packages != null)
        return this.packages.size();
        else
            return 0;
    }

    @Override
    public int getViewTypeCount() {
        if(this.packages != null)
        return this.packages.size();
        else
            return 0;
    }

    @Override
    public int getItemViewType(int i) {
        // Each position is its own view type, so a recycled row is reused only for the same
        // package.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        View row = view;
        ViewHolder holder = null;

        // Views are looked up once per inflated row and cached in the tag; their values are
        // rebound on every call through setValue.
        if(row == null)
        {
            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            row = inflater.inflate(R.layout.subscription_package_list_item, null);

            holder.title = (TextView)row.findViewById(R.id.package_1_tView);
            holder.subtitle = (TextView)row.findViewById(R.id.package_subtitle);
            holder.unit = (TextView)row.findViewById(R.id.accuracy_unit_txtView);
            holder.price = (TextView)row.findViewById(R.id.price_1_txtView);
            holder.description = (TextView)row.findViewById(R.id.text_1_textView);
            holder.subBtn = (Button)row.findViewById(R.id.pro_subs);
            holder.monthly_lyt = (RelativeLayout) row.findViewById(R.id.mthly_price_llyt);
            holder.price_mthly = (TextView) row.findViewById(R.id.price_monthly_1_txtView);
            holder.currency_type = (TextView) row.findViewById(R.id.currency_type_tev);

            row.setTag(holder);
        }
        else{ holder = (ViewHolder)row.getTag();}
        setValue(position, holder);

        return row;

    }

    private void setValue(final int position, ViewHolder holder)
    {
        // French mode is on only when the default locale's display language is exactly the string
        // "français".
        holder.isFrench = Locale.getDefault().getDisplayLanguage().equals("français");

        NumberFormat format;

        // US and CA use the device's default currency format; any other locale formats in US
        // dollars and also turns isUsa on.
        if(locale.equals("US") ||locale.equals("CA"))
        {
            format = NumberFormat.getCurrencyInstance();
        }else
        {
            isUsa = true;
            format = NumberFormat.getCurrencyInstance(Locale.US);
        }

        // A null package at this position leaves the row's cached views as they were.
        if(packages != null && packages.get(position) != null)
        {
            final SubscriptionPackage_OldApi pack = packages.get(position);

            holder.sku = pack.getSku();


            if(holder.sku.equals(currentSkuPackage))
            {
                holder.subBtn.setAlpha((float) 0.5);
                holder.subBtn.setText(R.string.subscribed);
                holder.subBtn.setEnabled(false);
            }else
            {
                holder.subBtn.setBackgroundColor(getContext().getResources().getColor(R.color.green_log_in));
                holder.subBtn.setText(getContext().getResources().getString(R.string.subscribe));
                holder.subBtn.setEnabled(true);
            }

            // description indexes, depending on whether the first one is French

            boolean frenchDescription = pack.getDescription().get(0).getLanguage().equals("fr-CA") ? true : false;
            // When the first description is fr-CA, j is 0 and i is 1; otherwise i is 0 and j is 1.
            // With two descriptions, j is the French one and i the other.
            int i = frenchDescription ? 1 : 0;
            int j = frenchDescription ? 0 : 1;

            // price indexes, depending on whether the first one is in CAD

            boolean USPrice = pack.getPrices().get(0).getCurrency().equals("CAD") ? true : false;
            // USPrice is true when the first price is in CAD, giving k 0 and l 1; otherwise l is 0
            // and k is 1. With two prices, k picks the CAD entry and l the other.
            int l = USPrice ? 1 : 0;
            int k = USPrice ? 0 : 1;

            // P1Y is the ISO 8601 duration for one year; yearly packages show the yearly unit and
            // reveal the monthly-equivalent layout.
            holder.isYearly = pack.getSubscriptionPeriod().equals("P1Y");

            // Both values start from the same stored price; price_mth is divided only for yearly
            // plans.
            double price = 0.0, price_mth = 0.0;

            if(holder.isYearly){
                holder.unit.setText(getContext().getResources().getString(R.string.year_sub));
                holder.monthly_lyt.setVisibility(View.VISIBLE);

            }else{
                holder.unit.setText(getContext().getResources().getString(R.string.month));
                holder.monthly_lyt.setVisibility(View.GONE);
            }


            // French devices use the French description j when there are at least two descriptions
            // and index i when there is one. The price comes from l with a USD label when isUsa is
            // set, and from k otherwise.
            if(holder.isFrench)
            {


                if(pack.getDescription() != null && pack.getDescription().size() > 1)
                {
                    holder.title.setText(pack.getDescription().get(j).getTitle());
                    holder.description.setText(pack.getDescription().get(j).getDescription());
                    if(isUsa)
                    {

                        price = pack.getPrices().get(l).getPrice();
                        price_mth = pack.getPrices().get(l).getPrice();
                        holder.currency_type.setText("USD");
                    }else
                    {
                        price =pack.getPrices().get(k).getPrice();
                        price_mth = pack.getPrices().get(k).getPrice();
                    }

                }else if(pack.getDescription() != null)
                {
                    holder.title.setText(pack.getDescription().get(i).getTitle());
                    holder.description.setText(pack.getDescription().get(i).getDescription());
                    if(isUsa)
                    {

                        price = pack.getPrices().get(l).getPrice();
                        price_mth = pack.getPrices().get(l).getPrice();
                        holder.currency_type.setText("USD");
                    }else
                    {
                        price =pack.getPrices().get(k).getPrice();
                        price_mth= pack.getPrices().get(k).getPrice();
                    }

                }

                // Monthly equivalent of a yearly price: 119.88 / 12 gives 9.99, which the chosen
                // currency format then displays.
                if(holder.isYearly){
                    price_mth = price_mth  / 12;
                }

                holder.price_mthly.setText(format.format(price_mth));
                holder.price.setText(format.format(price));

            }else
            {

                // Non-French devices use index i when there are two or more descriptions and j
                // when there is one. With a single description the price always comes from k
                // whatever isUsa is, and the USD label is not set.
                if(pack.getDescription() != null && pack.getDescription().size() > 1)
                {
                    holder.title.setText(pack.getDescription().get(i).getTitle());
                    holder.description.setText(pack.getDescription().get(i).getDescription());
                    if(isUsa)
                    {

                        price = pack.getPrices().get(l).getPrice();
                        price_mth = pack.getPrices().get(l).getPrice();
                        holder.currency_type.setText("USD");
                    }else
                    {
                        price =pack.getPrices().get(k).getPrice();
                        price_mth= pack.getPrices().get(k).getPrice();
                    }

                }else if(pack.getDescription() != null)
                {
                    holder.title.setText(pack.getDescription().get(j).getTitle());
                    holder.description.setText(pack.getDescription().get(j).getDescription());
                    price = pack.getPrices().get(k).getPrice();
                    price_mth= pack.getPrices().get(k).getPrice();
                }
                if(holder.isYearly){
                    price_mth = price_mth  / 12;
                }

                holder.price_mthly.setText(format.format(price_mth));
                holder.price.setText(format.format(price));
            }

            holder.subtitle.setText("");

            // The listener is replaced on every bind and captures this call's position and
            // package; a tap tells the dialog which row was clicked, then opens the purchase flow
            // for that sku.
            holder.subBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    subscriptionStatus.setClickedBtn(position);
                    subscriptionStatus.openPurchaseView(pack.getSku());
                }
            });
        }

    }
}
