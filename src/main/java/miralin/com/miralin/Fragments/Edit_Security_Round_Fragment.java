/*
 * Shows the security round edit screen while the main activity's tab bar is hidden. onCreateView
 * hides the tabs and wires the back button to pop the fragment back stack, and onDestroy shows the
 * tabs again, so they stay hidden for the fragment's whole lifetime.
 */
package miralin.com.miralin.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import miralin.com.miralin.MainActivity;
import miralin.com.miralin.R;

public class Edit_Security_Round_Fragment extends Fragment {

    Button back_btn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.edit_security_round_fragment_layout, container, false);
        final MainActivity activity = (MainActivity) getActivity();
        // The tabs are hidden here and made visible only in onDestroy, so rebuilding the view
        // while the fragment lives keeps them hidden.
        activity.getTabLayout().setVisibility(View.GONE);

        back_btn = (Button) rootView.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getSupportFragmentManager().popBackStack();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MainActivity activity = (MainActivity)getActivity();
        activity.getTabLayout().setVisibility(View.VISIBLE);
    }
}
