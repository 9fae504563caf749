/*
 * Inflates the security round list and makes its button push a new Edit_Security_Round_Fragment
 * over this screen through the host activity's transition().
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

/**
 * The security rounds screen of the tools tab. Its button opens a new security round.
 */
public class Security_Round_List_Fragment extends Fragment {

    Button new_security_round_btn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.security_round_list_fragment, container, false);

        new_security_round_btn = (Button) rootView.findViewById(R.id.new_security_round_btn);
        // The cast needs a MainActivity host. The empty tag also names the back stack entry, so
        // going back re-shows this list, which transition() only hid.
        new_security_round_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).transition(new Edit_Security_Round_Fragment(), "");
            }
        });

        return rootView;
    }
}
