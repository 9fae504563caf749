/*
 * Runs the login screen for two server back ends and routes every account request through one
 * shared pipeline. onCreate picks the logo, restores remembered credentials from the shared
 * preferences file and wires the buttons. login, forgetPassword, createAccount and createVehicle
 * each read the server mode, cancel any running request, start a new one and arm a 30 second
 * timeout. The listener callbacks then cancel that timeout and show an error or move on. A new
 * subscription chains createAccount, accountCreated, createVehicle, vehicleCreated and login, and
 * ends in accountObtained, which saves the credentials and opens MainActivity_OldAPI.
 */
package miralin.com.miralin;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.play.core.appupdate.AppUpdateManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import miralin.com.miralin.Dialogs.Error_Dialog;
import miralin.com.miralin.Dialogs.ForgetPassword_Dialog;
import miralin.com.miralin.Dialogs.HelpDialog;
import miralin.com.miralin.Dialogs.Loading_Dialog;
import miralin.com.miralin.Dialogs.Register_Dialog;
import miralin.com.miralin.Dialogs.Subscribe_Dialog;
import miralin.com.miralin.Dialogs.Vehicle_Subscribe_dialog;
import miralin.com.miralin.NewApi.API.Models.Token;
import miralin.com.miralin.NewApi.API.ServerResponse;
import miralin.com.miralin.NewApi.API.Tasks.LoginServiceTask;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.AndroidAccount_OldApi;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.AndroidVehicle_OldApi;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Contact_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.GPSOdo_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.MobileStatus_OldApi;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.SubscriptionPackage_OldApi;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.TripFilter_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.User_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Vehicle_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI.LoginServiceTask_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI.SubscriptionsServiceTask_OldApi;
import miralin.com.miralin.Tools.Console;
import miralin.com.miralin.Tools.ForceUpdateController;

public class LoginActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        LoginServiceTask_OldAPI.AccountServiceTaskListener,
        SubscriptionsServiceTask_OldApi.SubscriptionServiceTaskListener {

    /**
     * Delay in milliseconds, 30 seconds, before accountTaskTimeout gives up on a pending request;
     * every request method posts it and every result callback removes it.
     */
    private static final int LOAD_ACCOUNT_TIMEOUT = 30000;

    /**
     * Bundle keys that createMainActivityBundleForOldAPI writes; whoever reads the extras must use
     * the same strings.
     */
    public interface Extra {
        String USER = "extra user";
        String CONTACT = "extra contact";
        String GPSES = "extra gpses";
        String EXTERNAL_CONTACTS = "extra external contacts";
        String VEHICLES = "extra vehicles";
        String TRIP_FILTER = "extra tripFilter";
        String SELECTED_GPS = "extra selected gps";
    }

    SharedPreferences prefs = null;
    private Button connect_btn, subscribe_btn;
    private TextView not_register_txtView;
    private TextView forgotPass_tev;
    private EditText user_edt, password_edt;
    private SwitchCompat rememberMe_chbx;
    private String username;
    /**
     * Base address of the server in use. It starts at the production https address and can be
     * replaced by the stored MODE_KEY value or by a username marker in checkWhichMode.
     */
    private String mode = "https://app.example";
    private String password;
    private ProgressBar progressBar;
    private ImageView warningSign;
    private Animation animLoadingSpinner;
    private Loading_Dialog dialog;
    private Register_Dialog registerDialog;
    private Subscribe_Dialog subscribeDialog;
    private Vehicle_Subscribe_dialog vehicleSubscribeDialog;
    private ForgetPassword_Dialog forgetPasswordDialog;
    private AndroidAccount_OldApi androidAccount;
    private AndroidVehicle_OldApi androidVehicle;
    /**
     * Handler that holds the pending timeout. It is replaced on each request, so the old one's
     * callback is removed first.
     */
    private Handler handler = null;
    private LoginServiceTask_OldAPI accountServiceTask;
    private AppUpdateManager mAppUpdateManager;
    /**
     * Request code passed to ForceUpdateController and matched again in onActivityResult.
     */
    private int FORCE_UPDATE_CODE = 100;

    private Button helpButton;

    LoginServiceTask task;

    /**
     * The one request allowed in flight. Each new request cancels it before replacing it.
     */
    private AsyncTask<Void, Void, ServerResponse> accountTask;

    /**
     * Fires LOAD_ACCOUNT_TIMEOUT ms after a request starts unless a callback removed it first. It
     * closes the loading dialog, cancels the request and shows a generic error. Both references
     * are set to null, so a later call will not dismiss or cancel them twice.
     */
    private Runnable accountTaskTimeout = new Runnable() {
        @Override
        public void run() {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (accountTask != null) {
                    accountTask.cancel(true);
                    accountTask = null;
                }
                // Display an error dialog
                String message = getString(R.string.error);
                Error_Dialog errorDialog = new Error_Dialog(LoginActivity.this, message);
                errorDialog.show();
            } catch (Exception e) {
                Console.writeToLogs("accountTaskTimeout", "Cannot complete the task to display the login dialog");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_fragment_layout);


        // Determine if we are running on a tablet or a smartphone
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Physical size in inches is pixels divided by dots per inch. For example, 1080x1920 at
        // 420 dpi gives 2.57 by 4.57 inches.
        float yInches = metrics.heightPixels / metrics.ydpi;
        float xInches = metrics.widthPixels / metrics.xdpi;
        // The diagonal follows from Pythagoras: the 2.57 by 4.57 example gives about 5.24 inches,
        // so a phone, while 1600x2560 at 240 dpi gives about 12.58, so a tablet.
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);

        boolean tabletSize = diagonalInches >= 6.5;

        // The logo changes only when the device language's display name is "français", with one
        // drawable for phones and one for tablets. Any other language keeps the layout's default
        // logo.
        if (Locale.getDefault().getDisplayLanguage().equals("français") && !tabletSize) {
            ImageView logo = (ImageView) findViewById(R.id.logo_miralin);
            logo.setImageDrawable(getResources().getDrawable(R.drawable.icon_title_odomobil_fr));
        } else if (Locale.getDefault().getDisplayLanguage().equals("français") && tabletSize) {
            ImageView logo = (ImageView) findViewById(R.id.logo_miralin);
            logo.setImageDrawable(getResources().getDrawable(R.drawable.icon_odomobil_tablet_fr));

            // Only the tablet logo gets a solid white tint.
            logo.setColorFilter(Color.argb(255, 255, 255, 255));
        }

        // The version and trademark lines are filled only if the package lookup succeeds. On
        // failure the lookup is skipped silently and those views keep their layout text.
        try {
            // Display the current app version
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView versionNumber = (TextView) findViewById(R.id.version);
            String version = pi.versionName;
            versionNumber.setText("Version " + version);
            int year = Calendar.getInstance().get(Calendar.YEAR);
            TextView mark = findViewById(R.id.mark_text);
            // The current year is inserted into the trademark string, so the notice follows the
            // device clock.
            mark.setText(String.format(getResources().getString(R.string.trademark), Integer.toString(year)));
        } catch (PackageManager.NameNotFoundException e) {
        }

        connect_btn = (Button) findViewById(R.id.connect_btn);
        subscribe_btn = (Button) findViewById(R.id.subscribe_btn);

        subscribe_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribeDialog = new Subscribe_Dialog(LoginActivity.this, R.style.AppTheme_subscribe, LoginActivity.this);
                subscribeDialog.show();
            }
        });

        not_register_txtView = (TextView) findViewById(R.id.not_register_txtView);
        forgotPass_tev = (TextView) findViewById(R.id.forgot_password_tvew);
        forgotPass_tev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPasswordDialog = new ForgetPassword_Dialog(LoginActivity.this, R.style.AppTheme_subscribe, LoginActivity.this);
                forgetPasswordDialog.show();
            }
        });
        warningSign = (ImageView) findViewById(R.id.warning_imv);
        animLoadingSpinner = AnimationUtils.loadAnimation(this, R.anim.btn_anim);
        warningSign.startAnimation(animLoadingSpinner);

        user_edt = (EditText) this.findViewById(R.id.user_edt);
        password_edt = (EditText) this.findViewById(R.id.password_edt);
        rememberMe_chbx = (SwitchCompat) findViewById(R.id.remember_me_check_box);

        not_register_txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerDialog = new Register_Dialog(LoginActivity.this);
                registerDialog.show();
            }
        });

        helpButton = findViewById(R.id.help_btn);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpDialog helpDialog = new HelpDialog(LoginActivity.this, getString(R.string.informations));
                helpDialog.show();
            }
        });

        // Placeholder task with empty credentials. login and createVehicle replace it with one
        // that carries real credentials, while forgetPassword and createAccount use whichever
        // instance is current.
        accountServiceTask = new LoginServiceTask_OldAPI(mode, "", "");
        // The same private preferences file is opened in checkWhichMode and accountObtained, so
        // the mode, remember-me flag and credentials written there are read back here.
        prefs = (this).getSharedPreferences(
                "com.miralin.MainActivity", Context.MODE_PRIVATE);
        Console.writeToLogs("url_mode", prefs.getString(MainActivity_OldAPI.MODE_KEY, ""));

        rememberMe_chbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(MainActivity_OldAPI.REMEMBER_ME, isChecked);
                editor.commit();
            }
        });

        boolean rememberMeToggle = prefs.getBoolean(MainActivity_OldAPI.REMEMBER_ME, false);
        rememberMe_chbx.setChecked(rememberMeToggle);
        // The defaults are the username and password fields, which are still null at this point. A
        // missing key therefore yields null, and the check below then leaves the inputs empty.
        String passwordRemember = prefs.getString(MainActivity_OldAPI.PASSWORD_KEY, password);
        String usernameRemember = prefs.getString(MainActivity_OldAPI.USERNAME_KEY, username);

        // Saved credentials fill the inputs only when remember-me is on and both values exist.
        // accountObtained writes them on every successful login, whatever the switch says.
        if (rememberMeToggle && passwordRemember != null && usernameRemember != null) {
            password_edt.setText(passwordRemember);
            user_edt.setText(usernameRemember);
        }

        // These fields hold the text as it stands at creation. forgetPassword and createAccount
        // pass this value to checkWhichMode, so they see text typed later only after login has
        // updated the field.
        username = user_edt.getText().toString();
        password = password_edt.getText().toString();

        connect_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Unlike login, this tap does nothing visible when offline; the no-connection
                // toast comes from login only.
                if (isNetworkAvailable()) {
                    login(user_edt.getText().toString(), password_edt.getText().toString());
                }
            }
        });

        // Starts the update check that may end in onActivityResult with FORCE_UPDATE_CODE.
        new ForceUpdateController(this, FORCE_UPDATE_CODE).checkForUpdate(1);
    }


    //region ========================================== FORCE UPDATE COMMENTS ===============================================================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes are ignored here. The update outcome is only logged and
        // does not block login.
        if (requestCode == FORCE_UPDATE_CODE) {
            if (resultCode != RESULT_OK) { // The update was cancelled or failed
                Console.writeToLogs("onActivityResult", "update cancel");
            } else
                Console.writeToLogs("onActivityResult", "update worked");
        }
    }
    //endregion

    public void forgetPassword(String email) {


        if (isNetworkAvailable()) {
            // A stored non-empty mode overrides the current field. An empty string means none was
            // saved.
            if ((prefs != null) && !prefs.getString(MainActivity_OldAPI.MODE_KEY, "").equals("")) {
                mode = prefs.getString(MainActivity_OldAPI.MODE_KEY, "");
            }

            accountServiceTask.setListener(this);
            // Uses the username field, not the email argument, so a marker in the email does not
            // switch servers here.
            checkWhichMode(username);

            if (accountTask != null) {
                accountTask.cancel(true);
                accountTask = null;
            }
            // The loading dialog is created directly, not through startLoadingAnim, so an
            // exception here is not caught.
            dialog = new Loading_Dialog(LoginActivity.this, getResources().getString(R.string.please_wait));
            dialog.show();

            // The current accountServiceTask instance is used with an explicit mode, so its stored
            // credentials do not matter for this call.
            accountTask = accountServiceTask.forgetPassword(mode, email);
            accountTask.execute();

            if (handler != null) {
                handler.removeCallbacks(accountTaskTimeout);
            }
            // A fresh Handler is made on the main thread after the old callback is removed, so at
            // most one timeout is pending.
            handler = new Handler();
            handler.postDelayed(accountTaskTimeout, LOAD_ACCOUNT_TIMEOUT);
        }

    }

    /**
     * Starts an account load with the given credentials. Success or error arrives in
     * accountObtained, and silence ends in accountTaskTimeout after 30 seconds. When offline it
     * only shows a toast.
     */
    public void login(String username, String password) {

        if (isNetworkAvailable()) {
            if ((prefs != null) && !prefs.getString(MainActivity_OldAPI.MODE_KEY, "").equals("")) {
                mode = prefs.getString(MainActivity_OldAPI.MODE_KEY, "");

                // A stored plain-http production address is upgraded to its https form. Other
                // stored modes, including plain-http ones, are kept as they are.
                if (mode.equals("http://app.example")) {
                    mode = "https://app.example";
                }
            }

            // Stored in fields so accountObtained can save exactly these values once the server
            // accepts them.
            this.username = username;
            this.password = password;
            // The task is built with the mode read so far. checkWhichMode below may still change
            // the mode field and the stored MODE_KEY.
            accountServiceTask = new LoginServiceTask_OldAPI(mode, username, password);

            accountServiceTask.setListener(this);
            checkWhichMode(username);

            startLoadingAnim(getString(R.string.loading_account));

            // Cancelling the previous request keeps a late answer from an earlier attempt from
            // driving this one.
            if (accountTask != null) {
                accountTask.cancel(true);
                accountTask = null;
            }

            accountTask = accountServiceTask.getLoadAccount();
            accountTask.execute();

            if (handler != null) {
                handler.removeCallbacks(accountTaskTimeout);
            }
            handler = new Handler();
            handler.postDelayed(accountTaskTimeout, LOAD_ACCOUNT_TIMEOUT);

        } else {
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks whether a network connection is available
     *
     * @return true if the active network is connected
     */
    private boolean isNetworkAvailable() {
        // Uses the legacy NetworkInfo API. If no network is active, getActiveNetworkInfo returns
        // null, which counts as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void checkWhichMode(String username) {
        SharedPreferences.Editor editor = (this).getSharedPreferences(
                "com.miralin.MainActivity", Context.MODE_PRIVATE).edit();

        // The marker is not removed from the username, so the same text, marker included, is still
        // sent as the login name.
        if (username.endsWith("#P#")) {
            Toast.makeText(LoginActivity.this, "mode prod active", Toast.LENGTH_SHORT).show();
            mode = "https://app.example";
            editor.putString(MainActivity_OldAPI.MODE_KEY, mode);
        } else if (username.endsWith("#S#")) {
            Toast.makeText(LoginActivity.this, "mode staging active", Toast.LENGTH_SHORT).show();
            mode = "https://staging.app.example";
            editor.putString(MainActivity_OldAPI.MODE_KEY, mode);
        } else if (username.endsWith("#D#")) {
            Toast.makeText(LoginActivity.this, "mode dev active", Toast.LENGTH_SHORT).show();
            mode = "http://dev.app.example";
            editor.putString(MainActivity_OldAPI.MODE_KEY, mode);
        } else if (username.endsWith("#D3#")) {
            Toast.makeText(LoginActivity.this, "mode dev3 active", Toast.LENGTH_SHORT).show();
            mode = "http://dev3.app.example";
            editor.putString(MainActivity_OldAPI.MODE_KEY, mode);
        } else if (username.endsWith("#U#")) {
            Toast.makeText(LoginActivity.this, "mode uat active", Toast.LENGTH_SHORT).show();
            mode = "http://uat.app.example";
            editor.putString(MainActivity_OldAPI.MODE_KEY, mode);
        } else if (username.startsWith("#L#")) {
            mode = username.substring(3);
            editor.putString(MainActivity_OldAPI.MODE_KEY, mode);
            Toast.makeText(LoginActivity.this, "mode local: " + mode, Toast.LENGTH_SHORT).show();
        }
        // apply writes asynchronously. When no branch matched, the editor holds no changes and
        // nothing is written.
        editor.apply();
    }

    /**
     * Shows a new loading dialog and stores it in the dialog field, which stopLoadingAnim and the
     * callbacks later dismiss. Any exception is only logged, so the field may keep an older dialog
     * or be null.
     */
    private void startLoadingAnim(String message) {
        try {
            dialog = new Loading_Dialog(this, message);
            dialog.show();
        } catch (Exception e) {
            Console.writeToLogs("startLoadingAnim", "cannot display the loading dialog");
        }

    }

    /**
     * Assumes a loading dialog exists. Callers reach it only after startLoadingAnim or the loading
     * dialog in forgetPassword.
     */
    private void stopLoadingAnim() {
        dialog.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // unregisterReceiver throws when a receiver is not registered. The catch absorbs that, and
        // if the first call throws, the second is skipped.
        try {
            // Unregister the broadcast receivers
            unregisterReceiver(loginSuccess);
            unregisterReceiver(loginFail);
        } catch (Exception e) {
            Console.writeToLogs("onPause", "registers not registered");
        }
    }

    // Broadcast receiver when user logs successfully
    private BroadcastReceiver loginSuccess = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("result");
            Console.writeToLogs("onReceive()", "result" + data);
            Token token = new Token();
            token = token.getTokenFromData(data);
            Intent i = new Intent(LoginActivity.this, MainActivity.class);
            i.putExtra("TOKEN", token);
            i.putExtra("PASSWORD", password_edt.getText().toString());
            i.putExtra("EMAIL", user_edt.getText().toString());
            startActivity(i);
            stopLoadingAnim();
        }
    };

    // Broadcast receiver when user enters incorrect login information
    private BroadcastReceiver loginFail = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("result");
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            if (data != null) {
                builder.setMessage(Html.fromHtml(data).toString());
            } else {
                // Fixed message used when the broadcast carries no result text.
                builder.setMessage("Connexion impossible");
            }
            AlertDialog alert = builder.create();
            alert.show();

            stopLoadingAnim();
        }
    };

    /**
     * First step of a subscription. It stores the account, its vehicle and the subscription dialog
     * for the later steps, then sends the account. accountCreated continues with createVehicle,
     * and vehicleCreated ends with a login using the account's email and password.
     */
    public void createAccount(AndroidAccount_OldApi androidAccount, Vehicle_Subscribe_dialog dialog) {
        this.vehicleSubscribeDialog = dialog;
        this.androidAccount = androidAccount;
        this.androidVehicle = androidAccount.getAndroidVehicle();

        if (isNetworkAvailable()) {
            if ((prefs != null) && !prefs.getString(MainActivity_OldAPI.MODE_KEY, "").equals("")) {
                mode = prefs.getString(MainActivity_OldAPI.MODE_KEY, "");
            }

            accountServiceTask.setListener(this);

            // SET BUILD CONFIGURATION WITH ENVIRONNEMENT
            checkWhichMode(username);

            startLoadingAnim(getString(R.string.creating_account));

            if (accountTask != null) {
                accountTask.cancel(true);
                accountTask = null;
            }

            accountTask = accountServiceTask.createAccount(mode, androidAccount);
            accountTask.execute();

            if (handler != null) {
                handler.removeCallbacks(accountTaskTimeout);
            }

            handler = new Handler();
            handler.postDelayed(accountTaskTimeout, LOAD_ACCOUNT_TIMEOUT);
        } else {
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Second step of a subscription, called from accountCreated. It sends the vehicle stored by
     * createAccount and reports the outcome to vehicleCreated.
     */
    public void createVehicle() {
        if (isNetworkAvailable()) {
            if ((prefs != null) && !prefs.getString(MainActivity_OldAPI.MODE_KEY, "").equals("")) {
                mode = prefs.getString(MainActivity_OldAPI.MODE_KEY, "");
            }

            accountServiceTask.setListener(this);

            // Gives the task the new account's credentials so the vehicle is created under that
            // account. Without a stored account, the current task is used unchanged.
            if (androidAccount != null) {
                accountServiceTask = new LoginServiceTask_OldAPI(mode, androidAccount.getEmail(), androidAccount.getPassword());
                accountServiceTask.setListener(this);
            }

            // SET BUILD CONFIGURATION WITH ENVIRONNEMENT
            checkWhichMode(username);

            startLoadingAnim(getString(R.string.creating_vehicle));

            if (accountTask != null) {
                accountTask.cancel(true);
                accountTask = null;
            }

            accountTask = accountServiceTask.createVehicle(mode, androidVehicle);
            accountTask.execute();

            if (handler != null) {
                handler.removeCallbacks(accountTaskTimeout);
            }

            handler = new Handler();
            handler.postDelayed(accountTaskTimeout, LOAD_ACCOUNT_TIMEOUT);
        } else {
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Create the bundle to use when the user tries to log in on the main activity
     *
     * @param user The authenticated user
     * @param contact The user's contact
     * @param gpses The user's GPSes
     * @param externalContacts The user's external contacts
     * @param vehicles The user's vehicles
     * @param tripFilter The user's trip filter
     * @return A bundle with all the logged in user data
     */
    private Bundle createMainActivityBundleForOldAPI(User_OldAPI user, Contact_OldAPI contact, ArrayList<GPSOdo_OldAPI> gpses,
                                                    ArrayList<Contact_OldAPI> externalContacts, ArrayList<Vehicle_OldAPI> vehicles,
                                                    TripFilter_OldAPI tripFilter) {
        // Each value is added only when it is not null, so the receiving activity must allow any
        // of these keys to be missing.
        Bundle bundle = new Bundle();
        if (user != null) {
            bundle.putParcelable(LoginActivity.Extra.USER, user);
        }
        if (contact != null) {
            bundle.putParcelable(LoginActivity.Extra.CONTACT, contact);
        }
        if (gpses != null) {
            bundle.putParcelableArrayList(LoginActivity.Extra.GPSES, gpses);
        }
        if (externalContacts != null) {
            bundle.putParcelableArrayList(LoginActivity.Extra.EXTERNAL_CONTACTS, externalContacts);
        }
        if (vehicles != null) {
            bundle.putParcelableArrayList(LoginActivity.Extra.VEHICLES, vehicles);
        }
        if (tripFilter != null) {
            bundle.putParcelable(LoginActivity.Extra.TRIP_FILTER, tripFilter);
        }
        return bundle;
    }

    /**
     * Listener callback for the account load started in login. A null error means success, and any
     * other value is an error text.
     */
    @Override
    public void accountObtained(String error, User_OldAPI user, Contact_OldAPI contact, ArrayList<GPSOdo_OldAPI> gpsList,
                                ArrayList<Contact_OldAPI> externalContactList, ArrayList<Vehicle_OldAPI> vehicles, TripFilter_OldAPI tripFilter) {
        if (error == null) {
            // The account arrived in time, so the timeout must not fire anymore
            if (handler != null) {
                handler.removeCallbacks(accountTaskTimeout);
            }

            // A successful old-API login opens MainActivity_OldAPI with the user's data, not the
            // MainActivity used by the broadcast path.
            Intent intent = new Intent(this, MainActivity_OldAPI.class);

            Bundle bundle = createMainActivityBundleForOldAPI(user, contact, gpsList, externalContactList, vehicles, tripFilter);
            intent.putExtras(new Bundle(bundle));
            SharedPreferences.Editor editor = (this).getSharedPreferences(
                    "com.miralin.MainActivity", Context.MODE_PRIVATE).edit();

            // Save the username, password and mode
            editor.putString(MainActivity_OldAPI.USERNAME_KEY, username);
            editor.putString(MainActivity_OldAPI.PASSWORD_KEY, password);
            editor.putString(MainActivity_OldAPI.MODE_KEY, mode);
            editor.apply();
            // The loading dialog is closed before the next screen starts. This activity is not
            // finished, so back navigation returns here.
            stopLoadingAnim();
            startActivity(intent);
        } else {
            // Assumes the loading dialog from login still exists.
            dialog.dismiss();
            showErrorDialogFor(error);

            // Cancels the accountTaskTimeout once an error is received
            if (handler != null) {
                handler.removeCallbacks(accountTaskTimeout);
            }
        }
    }

    /**
     * Subscription listener callbacks this screen does not act on; their bodies are empty.
     */
    @Override
    public void contactSubscriptionReceive(String email, String status, String apiKey, String model) {

    }

    @Override
    public void subscriptionPackageReceive(ArrayList<SubscriptionPackage_OldApi> pckgList, String errorMsg) {

    }

    @Override
    public void statusReceive(MobileStatus_OldApi status, String errorMessage) {

    }

    @Override
    public void subscriptionCheckResult() {

    }

    @Override
    public void promoCodeResponseReceive(String response, String error, int status) {

    }

    @Override
    public void subAssociated(String subscriptionInfos) {

    }


    /**
     * Callback after createAccount. On success it closes the loading dialog and starts
     * createVehicle. On error it closes the loading and subscription dialogs, cancels the timeout
     * and shows the error text.
     */
    @Override
    public void accountCreated(String error) {
        if (error == null) {
            stopLoadingAnim();
            // createVehicle opens its own loading dialog and timeout, which replace the ones just
            // closed.
            createVehicle();
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }

            if (vehicleSubscribeDialog != null) {
                vehicleSubscribeDialog.dismiss();
            }

            // No null check here, so this path expects the Subscribe_Dialog opened by
            // subscribe_btn to exist.
            subscribeDialog.dismiss();
            // Cancels the display accountTaskTimeout when an error is received
            if (handler != null) {
                handler.removeCallbacks(accountTaskTimeout);
            }
            Error_Dialog errorDialog = new Error_Dialog(this, error);
            errorDialog.show();
        }
    }

    /**
     * Callback after createVehicle. On success it closes the subscription dialogs and logs in with
     * the new account, and login restarts the timeout. On error it shows the error text. Either
     * way the chain ends here.
     */
    @Override
    public void vehicleCreated(String error) {
        if (error == null) {
            stopLoadingAnim();
            if (vehicleSubscribeDialog != null) {
                vehicleSubscribeDialog.dismiss();
            }
            if (subscribeDialog != null) {
                subscribeDialog.dismiss();
            }
            // Needs androidAccount set by createAccount. The login goes through the normal path
            // and ends in accountObtained.
            login(androidAccount.getEmail(), androidAccount.getPassword());
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (vehicleSubscribeDialog != null) {
                vehicleSubscribeDialog.dismiss();
            }
            subscribeDialog.dismiss();

            // Cancels the display accountTaskTimeout when an error is received
            if (handler != null) {
                handler.removeCallbacks(accountTaskTimeout);
            }

            Error_Dialog errorDialog = new Error_Dialog(this, error);
            errorDialog.show();
        }
    }

    /**
     * Callback for forgetPassword. A null error confirms the reset email was sent, and the address
     * is appended to the message. The error "412", matched exactly, means no account has that
     * email. Any other error shows the generic message.
     */
    @Override
    public void forgetPasswordReceive(String error, String email) {
        if (error == null) {
            if (forgetPasswordDialog != null) {
                forgetPasswordDialog.dismiss();
            }
            // This local named dialog shadows the field only inside its block. The dismiss below
            // acts on the loading dialog field.
            Error_Dialog dialog = new Error_Dialog(this, getString(R.string.reset_pass_sent) + email + ".");
            dialog.show();
        } else {
            if (error.equals("412")) {
                Error_Dialog dialog = new Error_Dialog(this, getString(R.string.no_email_found));
                dialog.show();
            } else {
                Error_Dialog dialog = new Error_Dialog(this, getString(R.string.error));
                dialog.show();
            }
        }

        // Dismiss the loading dialog
        if (dialog != null) {
            dialog.dismiss();
        }
        // Cancels the accountTaskTimeout once the response is received
        if (handler != null) {
            handler.removeCallbacks(accountTaskTimeout);
        }
    }

    /**
     * Turns an old-API error text into feedback by substring match, checked in order. Text
     * containing "401" marks both inputs as wrong credentials and shows no dialog. "503", "404"
     * and "500" get their code appended to the generic error. Any other text is appended whole, so
     * "timeout" becomes the error string plus " (timeout)".
     */
    private void showErrorDialogFor(String error) {
        if (error.contains("401")) {
            password_edt.setError(getString(R.string.error_identification));
            user_edt.setError(getString(R.string.error_identification));
        } else {
            String message;
            // Because matching uses contains, a message holding several codes takes the first one
            // in this order.
            if (error.contains("503")) {
                message = getString(R.string.error) + " (503)";
            } else if (error.contains("404")) {
                message = getString(R.string.error) + " (404)";
            } else if (error.contains("500")) {
                message = getString(R.string.error) + " (500)";
            } else {
                message = getString(R.string.error) + " (" + error + ")";
            }
            Error_Dialog dialog = new Error_Dialog(this, message);
            dialog.show();
        }
    }

    /**
     * Loader callbacks required by the interface. onCreateLoader returns null and the other two do
     * nothing.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }
}
