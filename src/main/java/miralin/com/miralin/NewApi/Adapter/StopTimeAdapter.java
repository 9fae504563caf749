/*
 * Supplies nine rows, each inflated from the settings row layout and returned without any of the
 * list's strings being put into it.
 */
package miralin.com.miralin.NewApi.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import miralin.com.miralin.R;

public class StopTimeAdapter extends ArrayAdapter<String> {
    public StopTimeAdapter(Context context, int resource, ArrayList<String> list) {
        super(context, resource, list);
    }

    @Override
    public int getCount() {
        // The count is fixed at nine whatever the size of the list passed in; getView never reads
        // the list, so a shorter list causes no index error.
        return 9;
    }

    @Override
    public View getView(int position, View messageView, ViewGroup parent) {

        // A row handed back by the list is returned as it is; a new one is inflated only when none
        // is given.
        if (messageView == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());

            messageView = vi.inflate(R.layout.setting_items_layout, null);
        }

        return messageView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
