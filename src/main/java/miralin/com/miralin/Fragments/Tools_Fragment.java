/*
 * Shows the tools menu. Tapping the security round row or the odomobile row creates a fresh
 * Security_Round_List_Fragment or Odomobile_Fragment and passes it to the activity's transition
 * method with an empty tag. Each row is wired only when the inflated layout contains it.
 */
package miralin.com.miralin.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import miralin.com.miralin.MainActivity;
import miralin.com.miralin.R;

/**
 * Simple fragment that display the tools layout
 */
public class Tools_Fragment extends Fragment{

    LinearLayout securityRound_layout, odomobile_layout;
    MainActivity activity;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tools_fragment_layout,container,false);
        activity = (MainActivity)getActivity();

        securityRound_layout = (LinearLayout)rootView.findViewById(R.id.security_round_lyt);
        odomobile_layout = (LinearLayout)rootView.findViewById(R.id.odomobile_lyt);

        // The null checks let a layout without one of the rows inflate and run without a listener
        // for it.
        if(securityRound_layout!=null){
            securityRound_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("OnClick","Click!!");
                    Fragment fragment = new Security_Round_List_Fragment();
                    activity.transition(fragment,"");
                }
            });
        }

        if(odomobile_layout !=null){
            odomobile_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("OnClick","Click!!");
                    Fragment fragment = new Odomobile_Fragment();
                    activity.transition(fragment,"");
                }
            });
        }
        return rootView;
    }

    /**
     * A full-screen alert dialog without a title bar, whose content is the security round list
     * layout.
     */
    private class Dialog_tools_security extends AlertDialog{

        public Dialog_tools_security(Context context) {
            // The theme has to go to the superclass constructor, so setDialog runs afterwards and
            // sets the content view before the dialog can be shown.
            super(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            setDialog(context);
        }

        private void setDialog(Context context){
            // Inflated with no parent, so the layout root's own layout parameters are not applied.
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.security_round_list_fragment,null);

            setView(dialogView);
        }
    }
}
