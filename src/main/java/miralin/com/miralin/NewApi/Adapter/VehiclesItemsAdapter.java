/*
 * Backs a vehicle picker in which each row is a checkbox and row 0 stands for all vehicles; the
 * spinner face and the drop-down both use getCustomView. Checking or unchecking a row updates that
 * item's selected flag and the selectedVehicle id list. It then rewrites the summary text in
 * spin_tev and sends the selected ids, joined with commas, to controller.setVehicleIds.
 * findSelectedVehicles restores a selection from the current favorite's stored ids, and
 * setToAllVehicles selects every row.
 */
package miralin.com.miralin.NewApi.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import miralin.com.miralin.NewApi.Controllers.Favorites_Controllers.Edit_Favorite_Controller;
import miralin.com.miralin.OldApiControllers.FavoriteController_OldAPI.EditFavoriteController_OldAPI;
import miralin.com.miralin.R;

public class VehiclesItemsAdapter extends ArrayAdapter<StateVehicleAdapter> {

    private Context mContext;
    private ArrayList<StateVehicleAdapter> listState;
    private VehiclesItemsAdapter vehiclesItemsAdapter;
    private boolean isFromView = false;

    private boolean threeDotsShown;
    /**
     * Ids of the checked vehicles as strings, kept in the order they were added; this is the
     * source of the string sent to the controller.
     */
    private ArrayList<String> selectedVehicle = new ArrayList<>();
    private TextView spin_tev;
    private Edit_Favorite_Controller controller;

    public VehiclesItemsAdapter(Context context, int textViewResourceId, List<StateVehicleAdapter> objects, TextView spin_tev, Edit_Favorite_Controller controller) {
        super(context, textViewResourceId, objects);
        this.mContext = context;
        // objects must really be an ArrayList or the cast throws; the same list is held by
        // ArrayAdapter, so setSelected changes appear after notifyDataSetChanged.
        this.listState = (ArrayList<StateVehicleAdapter>) objects;
        this.vehiclesItemsAdapter = this;
        this.spin_tev = spin_tev;
        this.controller = controller;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            row = inflater.inflate(R.layout.veh_spinner_items, null);
            holder = new ViewHolder();
            holder.mTextView = (TextView) row.findViewById(R.id.veh_name);
            holder.mCheckBox = (CheckBox) row.findViewById(R.id.checkbox);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Remove the previous listener so that setting the checked state
        // below does not trigger it. The listener is set again at the end
        // of this method.
        holder.mCheckBox.setOnCheckedChangeListener(null);

        holder.mTextView.setText(listState.get(position).getTitle());
        isFromView = true;
        holder.mCheckBox.setChecked(listState.get(position).isSelected());
        isFromView = false;

        if ((position == 0)) {
            holder.mCheckBox.setVisibility(View.VISIBLE);

        } else {
            holder.mCheckBox.setVisibility(View.VISIBLE);
        }
        holder.mCheckBox.setTag(position);

        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                int mPosition = Integer.parseInt(buttonView.getTag().toString());

                // Reads the id and title through the captured position rather than the parsed tag.
                String vehicleId = String.valueOf(listState.get(position).getId());
                String vehName = listState.get(position).getTitle();

                listState.get(position).setSelected(isChecked);

                if (isChecked) {

                    // Checking row 0 selects every vehicle; checking any other row appends only
                    // that vehicle's id.
                    if (position == 0) {
                        setToAllVehicles();

                    } else {
                        selectedVehicle.add(vehicleId);
                    }
                }
                else{
                    // ArrayList.remove drops the first matching id. Unchecking row 0 clears every
                    // row and the favorite's all-vehicles flag, while unchecking another row when
                    // all vehicles were chosen clears only row 0 and that flag.
                    selectedVehicle.remove(vehicleId);
                    if (position == 0){
                        for (Iterator<StateVehicleAdapter> iterator = listState.iterator(); iterator.hasNext();){
                            StateVehicleAdapter value = iterator.next();
                            value.setSelected(false);
                            controller.getCurrentFavorite().setAllVehicles(false);
                            selectedVehicle.clear();
                            spin_tev.setText(mContext.getResources().getString(R.string.selected_vehicle));
                        }
                        notifyDataSetChanged();
                    }else if(position != 0){
                        if(controller.getCurrentFavorite().getAllVehicles()){

                            listState.get(0).setSelected(false);
                            controller.getCurrentFavorite().setAllVehicles(false);
                            spin_tev.setText(mContext.getResources().getString(R.string.selected_vehicle));
                            notifyDataSetChanged();
                        }
                    }
                }

                // One selected id shows that vehicle's name. Several ids show the name of the row
                // just toggled plus "...", so checking A and then B shows "B...". The all-vehicles
                // text appears only when the favorite's flag and row 0 are both set.
                if (selectedVehicle.size() == 1) {
                    spin_tev.setText(vehName);

                } else if (selectedVehicle.size() > 0 && selectedVehicle.get(0) != null && (!controller.getCurrentFavorite().getAllVehicles())) {
                    spin_tev.setText(vehName + "...");
                } else if (controller.getCurrentFavorite().getAllVehicles() && listState.get(0).isSelected()) {
                    spin_tev.setText(R.string.all_vehicles);
                } else {
                    spin_tev.setText(R.string.selected_vehicle);
                }
                // Rows titled with the all-vehicles or selected-vehicle text are placeholders, so
                // their ids are dropped before sending. This happens after the summary above, so
                // its count may still include them.
                for (StateVehicleAdapter s: listState){
                    if(s.getTitle().equals(mContext.getResources().getString(R.string.all_vehicles)) || s.getTitle().equals(mContext.getResources().getString(R.string.selected_vehicle))){

                        selectedVehicle.remove(String.valueOf(s.getId()));
                    }
                }
                String vehiclesSelected = "";

                // Joins ids with commas with no trailing separator: ["3", "7"] becomes "3,7", and
                // an empty selection sends "".
                for (int i = 0; i < selectedVehicle.size(); i++) {
                    if (i != 0) {
                        vehiclesSelected += ",";
                    }
                    vehiclesSelected += selectedVehicle.get(i);
                }
                controller.setVehicleIds(vehiclesSelected);
            }
        });
        return row;
    }

    /**
     * At i == 0 the inner loop refills selectedVehicle with every row's id, row 0 included, and
     * refreshes the list; the later passes only set flags again. The controller must be an
     * EditFavoriteController_OldAPI, or the final cast throws.
     */
    public void setToAllVehicles() {

        selectedVehicle.clear();
        for (int i = 0; i <= listState.size()-1; i++) {

            listState.get(i).setSelected(true);
            if(i==0){

                for (Iterator<StateVehicleAdapter> iterator = listState.iterator(); iterator.hasNext();){

                    StateVehicleAdapter value = iterator.next();
                    value.setSelected(true);
                    selectedVehicle.add(String.valueOf(value.getId()));
                }
                notifyDataSetChanged();
            }
        }
        spin_tev.setText(mContext.getResources().getString(R.string.all_vehicles));
        ((EditFavoriteController_OldAPI)controller).getCurrentFavorite_OldAPI().setAllVehicles(true);
    }

    /**
     * Splits the favorite's stored ids on commas; for example "3,7" checks the rows with ids 3 and
     * 7 and adds both ids. Each match sets spin_tev to its title plus "...", so the last match
     * wins. Null stored ids leave the selection unchanged.
     */
    public void findSelectedVehicles(){

        if(controller.getCurrentFavorite().getVehicleIds() != null){

            String[] vehiclesSelectedId = controller.getCurrentFavorite().getVehicleIds().split(",");
            for (int i = 0; i<= vehiclesSelectedId.length-1; i++){

                for (int j = 0; j <= listState.size()-1; j++){

                    if((String.valueOf(listState.get(j).getId())).equals(vehiclesSelectedId[i])){

                        listState.get(j).setSelected(true);
                        selectedVehicle.add(String.valueOf(listState.get(j).getId()));
                        spin_tev.setText(listState.get(j).getTitle() + "...");
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Caches a row's name label and checkbox so that recycled rows skip findViewById.
     */
    private class ViewHolder {

        private TextView mTextView;
        private CheckBox mCheckBox;
    }
}
