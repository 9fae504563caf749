/*
 * Opens the web service's mobile login page inside a WebView and logs in by posting the stored
 * user name and password as a form. The server mode, user name and password come from shared
 * preferences, and the mode picks which login address is used. Releasing the back key pops this
 * fragment off the back stack.
 */
package miralin.com.miralin.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import miralin.com.miralin.MainActivity;
import miralin.com.miralin.MainActivity_OldAPI;
import miralin.com.miralin.R;

/**
 * Simple fragment that display the Odo Mobile web site
 */
public class Odomobile_Fragment extends Fragment {
   private MainActivity activity;
   Button back_btn;

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View rootView = inflater.inflate(R.layout.odomobile_layout,container,false);
       activity = (MainActivity)getActivity();

       SharedPreferences preferences = getContext().getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);


       // Missing keys read as empty strings.
       String mode = preferences.getString(MainActivity_OldAPI.MODE_KEY, "");
       String password = preferences.getString(MainActivity_OldAPI.PASSWORD_KEY, "");
       String username = preferences.getString(MainActivity_OldAPI.USERNAME_KEY, "");

           WebView webView = (WebView) rootView.findViewById(R.id.webFragment);
           // A plain WebViewClient makes links open inside this WebView instead of an external
           // browser.
           webView.setWebViewClient(new WebViewClient());
           webView.getSettings().setJavaScriptEnabled(true); // enable javascript


           String loginUrl = "";
           // Only the three known mode values set a login address; any other mode, including an
           // empty one, leaves loginUrl empty.
           switch (mode){

               case "http://dev.tripapp.example":
                   loginUrl = "http://dev.tripapp.example/mobile/login.jsp";
                   break;
               case "https://tripapp.example":
                   loginUrl = "https://www.tripapp.example/mobile/login.jsp";
                   break;

               case "http://staging.tripapp.example":
                   loginUrl = "http://staging.tripapp.example/mobile/login.jsp";
                   break;

           }
           // The credentials are posted as the form's body, so they stay out of the address, the
           // history and the server's logs.
           webView.postUrl(loginUrl, ("user=" + Uri.encode(username) + "&pass=" + Uri.encode(password)).getBytes());
       rootView.setFocusableInTouchMode(true);
       rootView.requestFocus();
       // Unlike the trip screen, this screen lets the back key leave the fragment by popping the
       // back stack on release.
       rootView.setOnKeyListener( new View.OnKeyListener() {
           @Override
           public boolean onKey( View v, int keyCode, KeyEvent event ) {
               if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                   getActivity().getSupportFragmentManager().popBackStack();
                   return true;
               }
               else {
                   return false;
               }
           }
       });
       return rootView;
   }


    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returning false lets the WebView load every URL itself.
     */
    private class SwAWebClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView appView, String url) {
            return false;
        }
    }

}
