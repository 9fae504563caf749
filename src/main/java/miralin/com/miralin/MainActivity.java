/*
 * Hosts five tab fragments in one container and switches between them by hiding and showing, while
 * transition() pushes other screens over them on the back stack. Location permission results are
 * kept in static flags, and the same checks can start LocationService once the permission is held.
 * A receiver takes the trip notification's actions and, on the new API, the vehicle and contact
 * lists; onCreate also starts the contact, vehicle and authenticated user tasks with the intent's
 * token. Trip state is kept here and mostly handed to the home tab. Points can be sent to a TCP
 * gateway on a background thread, and the last trip can be replayed one point per second on the
 * main looper.
 */
package miralin.com.miralin;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;

import miralin.com.miralin.Dialogs.HelpDialog;
import miralin.com.miralin.Dialogs.Infos_Dialog;
import miralin.com.miralin.Dialogs.Loading_Dialog;
import miralin.com.miralin.Dialogs.Setting_Dialog;
import miralin.com.miralin.Dialogs.Subscription_package_dialog;
import miralin.com.miralin.Fragments.Expenses_Fragments.Expenses_Fragment;
import miralin.com.miralin.Fragments.Favorite_Fragments.Favorites_Fragment;
import miralin.com.miralin.Fragments.Home_Fragments.Home_Fragment;
import miralin.com.miralin.Fragments.Tools_Fragment;
import miralin.com.miralin.Fragments.Trips_Fragment;
import miralin.com.miralin.NewApi.API.Models.Contact_Item;
import miralin.com.miralin.NewApi.API.Models.Nmea;
import miralin.com.miralin.NewApi.API.Models.Token;
import miralin.com.miralin.NewApi.API.Models.Vehicle;
import miralin.com.miralin.NewApi.API.ServerResponse;
import miralin.com.miralin.NewApi.API.Tasks.ContactServiceTask;
import miralin.com.miralin.NewApi.API.Tasks.UserServiceTask;
import miralin.com.miralin.NewApi.API.Tasks.VehicleServiceTasks;
import miralin.com.miralin.NewApi.Services.LocationService;
import miralin.com.miralin.Tools.AppRater;
import miralin.com.miralin.Tools.Console;

/**
 * Main screen: the tabs Home, Trips, Expenses, Favorites and Tools, the options menu, the
 * permissions and the state of the current trip. MainActivity_OldAPI extends it for the old API.
 */
public class MainActivity extends AppCompatActivity {

    /** Set by MainActivity_OldAPI's constructor, before onCreate runs. */
    public static boolean usingOldAPI = false;
    /**
     * Static, so other classes read the last known state; every permission check below and each
     * permission result rewrite both flags.
     */
    public static boolean accessToLocation = false;
    public static boolean accessToBackgroundLocation = false;

    // Keys of the preferences file "com.miralin.MainActivity"
    public static final String AUTO_START_KEY = "auto start key";
    public static final String BACKGROUND_LOCALISATION = "background localisation key";
    public static final String NOTIFICATIONS_KEY = "notifications key";
    public static final String AUTO_SYNCH_WITH_WIFI = "auto synch with wifi key";
    public static final String AUTO_SYNCH_WITHOUT_WIFI = "auto synch without wifi key";
    public static final String BATTERY_SAVER_KEY = "battery saver key";
    public static final String IBEACON = "ibeacon key";
    public static final String STOP_TIME_KEY = "stop time key";
    public static final String DISTANCE_MIN_VALUE = "distance min value key";
    public static final String BEARING_VALUE = "bearing value key";
    public static final String ACCURACY_VALUE = "accuracy value key";
    public static final String DISMISS_UPDATE_COUNT = "dismiss update count key";
    /** Host of the live TCP gateway; the host of the "mode key" URL when not set. */
    public static final String TCP_HOST_KEY = "tcp host key";
    /** Port (int) of the live TCP gateway. */
    public static final String TCP_PORT_KEY = "tcp port key";

    /**
     * The request code chosen decides what onRequestPermissionsResult does: only
     * START_SERVICE_PERMISSION_REQUEST starts the location service.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 1;
    private static final int START_SERVICE_PERMISSION_REQUEST = 2;
    private static final int ATTACHMENT_PERMISSION_REQUEST = 3;
    /**
     * Milliseconds between two replayed points in startSimulateTrip.
     */
    private static final int SIMULATED_POINT_INTERVAL = 1000;
    /**
     * Index i is tab position i and tabs[i]; the tag is what finds a restored fragment in
     * onCreate, so the order must match the tab layout.
     */
    private static final String[] TAB_TAGS = {"home", "trips", "expenses", "favorites", "tools"};

    Loading_Dialog loading_dialog;
    Loading_Dialog loadingDialog;
    Home_Fragment home_fragment;

    private TabLayout tabLayout;
    /**
     * Position 0 must hold the Home_Fragment and position 2 the Expenses_Fragment, since onCreate
     * and refresh cast them.
     */
    private final Fragment[] tabs = new Fragment[TAB_TAGS.length];
    private boolean inTrip;
    private boolean updateTripNumber;
    private boolean foreground;
    private boolean datasSynched;
    private boolean tcpComunication;
    private boolean subscriptionDialogShown;
    /**
     * -1 means no replay; any index outside nmeasList also ends the replay.
     */
    private int pointIndex = -1;
    /**
     * Main looper, so replay steps run on the UI thread; onDestroy drops every pending step.
     */
    private final Handler simulateHandler = new Handler(Looper.getMainLooper());
    private ArrayList<Nmea> nmeasList;
    private ArrayList<String> timePositionList;

    // New API session
    private Token token;
    private Contact_Item authenticateContact;
    // Empty until the new-API loaders answer; the old API leaves them empty (the expense editor
    // walks them on both paths).
    private ArrayList<Vehicle> vehicles = new ArrayList<>();
    private ArrayList<Contact_Item> contacts = new ArrayList<>();

    public MainActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        checkForLocalisationPermissions();
        // A trip notification that opened this activity makes the dashboard update its trip
        // number.
        updateTripNumber = getIntent().getBooleanExtra("SHOWN_NOTIFICATION", false);

        // Tab fragments kept by the fragment manager after a re-creation are reused.
        Fragment[] created = {new Home_Fragment(), new Trips_Fragment(), new Expenses_Fragment(), new Favorites_Fragment(), new Tools_Fragment()};
        // A fragment found by its tag replaces the new one, which is then dropped, so a re-created
        // activity does not add a second copy of a tab.
        for (int i = 0; i < tabs.length; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[i]);
            tabs[i] = restored != null ? restored : created[i];
        }
        // Found by the tag "home", so the cast holds whether the fragment was restored or new.
        home_fragment = (Home_Fragment) tabs[0];

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The listener only runs on later tab changes, so the home tab is shown here directly.
        selectTab(0);

        IntentFilter filter = new IntentFilter();
        filter.addAction("BUSINESS_ACTION");
        filter.addAction("PERSONAL_ACTION");
        filter.addAction("SYNCH_ACTION");
        filter.addAction("VEHICLES_GET_SUCCESS");
        filter.addAction("CONTACTS_GET_SUCCESS");
        // From Android 13, RECEIVER_NOT_EXPORTED keeps the receiver to broadcasts from this app;
        // older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);

        // On the old API no task runs: token and authenticateContact stay null, vehicles and
        // contacts stay empty.
        if (!usingOldAPI) {
            // Token is Serializable, which lets it travel as an intent extra.
            token = (Token) getIntent().getSerializableExtra("TOKEN");
            // ContactServiceTask's constructor also sets the token the vehicle task uses.
            new ContactServiceTask(this, token).getContact().execute();
            // The receiver's VEHICLES_GET_SUCCESS case is what fills vehicles.
            new VehicleServiceTasks(this).getVehiclesItem().execute();
            UserServiceTask userServiceTask = new UserServiceTask();
            userServiceTask.setListener(new UserServiceTask.getUserListener() {
                @Override
                public void authenticateUserObtained(String result, Contact_Item item) {
                    // Until this answer, or after an error, getAuthenticateContact returns null.
                    authenticateContact = item;
                }

                @Override
                public void error() {
                    Console.writeToLogs("getAuthenticateUser", "error");
                }
            });
            userServiceTask.getAuthenticateUser(token).execute();
        }

        AppRater.app_launched(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        foreground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running replay so its runnable does not keep running after the activity is gone.
        simulateHandler.removeCallbacksAndMessages(null);
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
    }

    /**
     * Notification actions of the trip notification, and the new-API loaders' results.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the five actions added to the filter reach this switch.
            switch (intent.getAction()) {
                case "BUSINESS_ACTION":
                    home_fragment.setTripType("B");
                    break;
                case "PERSONAL_ACTION":
                    home_fragment.setTripType("P");
                    break;
                case "SYNCH_ACTION":
                    synch();
                    break;
                case "VEHICLES_GET_SUCCESS":
                    // The list is replaced, not filled, so a caller keeping the list from an
                    // earlier getVehicles call does not see the new one.
                    vehicles = Vehicle.getVehiclesArrayFromData(new ServerResponse(200, intent.getStringExtra("result")));
                    break;
                case "CONTACTS_GET_SUCCESS":
                    // The parser never returns null; a malformed element keeps only the contacts
                    // parsed before it.
                    contacts = Contact_Item.getContactsArrayFromData(intent.getStringExtra("result"));
                    break;
            }
        }
    };

    //############################################ Screen ############################################

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * The item "action" is left to the fragments.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each handled item returns true so the event goes no further.
        if (id == R.id.menu_settings) {
            new Setting_Dialog(this, this).show();
            return true;
        } else if (id == R.id.menu_infos) {
            new Infos_Dialog(this).show();
            return true;
        } else if (id == R.id.menu_help) {
            new HelpDialog(this, getString(R.string.informations)).show();
            return true;
        }
        // Other items, such as "action", go to the default handling, which lets the fragments
        // answer them.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the tab at this position and hides the others. Screens pushed by transition() are
     * closed first. A tab's fragment is added the first time it is shown.
     */
    private void selectTab(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry transition() added, and
        // popping immediately undoes their hides before this tab is shown.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Every other visible fragment in the container is hidden, tabs and pushed screens alike.
        FragmentTransaction transaction = hideShownFragments(tabs[position]);
        // Only the first showing adds the fragment, under its tag, so later showings reuse the
        // same instance and its state.
        if (tabs[position].isAdded())
            transaction.show(tabs[position]);
        else
            transaction.add(R.id.fragment_container, tabs[position], TAB_TAGS[position]);
        // Committed synchronously, so the tab is on screen when selectTab returns.
        transaction.commitNow();
    }

    /**
     * Hides every visible fragment in the container but keep; a null keep hides them all. The
     * transaction is returned uncommitted, so the caller must commit it.
     */
    private FragmentTransaction hideShownFragments(Fragment keep) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != keep && fragment.getId() == R.id.fragment_container && !fragment.isHidden())
                transaction.hide(fragment);
        }
        return transaction;
    }

    /**
     * Pushes a screen over the current one; popBackStack() brings the previous one back.
     */
    public void transition(Fragment fragment, String tag) {
        // The hide and the add share one back stack entry, so popping it removes the pushed screen
        // and re-shows what was hidden. Unlike selectTab, the commit is asynchronous.
        hideShownFragments(null)
                .add(R.id.fragment_container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * Reloads the expenses list, after the expense editor is left.
     */
    public void refresh() {
        ((Expenses_Fragment) tabs[2]).refresh();
    }

    //############################################ Permissions ############################################

    /**
     * Requests the location permission when missing. With startService, the location service is
     * started once the permission is held.
     */
    public static void checkLocationPermission(MainActivity activity, boolean startService) {
        // Only fine location decides the flag, though both fine and coarse are requested.
        accessToLocation = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!accessToLocation)
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    startService ? START_SERVICE_PERMISSION_REQUEST : LOCATION_PERMISSION_REQUEST);
        else if (startService)
            activity.startLocationService();
    }

    /**
     * Same as checkLocationPermission for the background location (Android 10 and later).
     */
    public static void checkBackgroundLocationPermission(MainActivity activity, boolean startService) {
        // Below Android 10 the background permission does not exist and counts as granted.
        accessToBackgroundLocation = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!accessToBackgroundLocation)
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    startService ? START_SERVICE_PERMISSION_REQUEST : LOCATION_PERMISSION_REQUEST);
        else if (startService)
            activity.startLocationService();
    }

    public static void checkCameraPermission(MainActivity activity) {
        // The attachment request code has no case of its own in onRequestPermissionsResult; its
        // result only refreshes the location flags.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, ATTACHMENT_PERMISSION_REQUEST);
    }

    public static void checkStoragePermission(MainActivity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, ATTACHMENT_PERMISSION_REQUEST);
    }

    /**
     * Reads the granted location permissions into accessToLocation and accessToBackgroundLocation.
     *
     * @return true when both are granted
     */
    public boolean checkForLocalisationPermissions() {
        accessToLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        accessToBackgroundLocation = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        return accessToLocation && accessToBackgroundLocation;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs for every request code, attachment requests included, so the static flags always
        // match the granted permissions.
        checkForLocalisationPermissions();
        // Starts the service only for requests made with startService, and only once fine location
        // is granted.
        if (requestCode == START_SERVICE_PERMISSION_REQUEST && accessToLocation)
            startLocationService();
    }

    //############################################ Trips ############################################

    public boolean getInTripState() {
        return inTrip;
    }

    /**
     * Keeps the trip state and shows the matching half of the home tab.
     */
    public void setInTrip_fragment(boolean inTrip) {
        this.inTrip = inTrip;
        // Before the home tab's view exists, or after it is destroyed, only the field changes.
        if (home_fragment.getView() != null)
            home_fragment.changeTripState(inTrip);
    }

    /**
     * True when a trip has ended (or a trip notification was opened) since the dashboard last
     * updated its trip number.
     */
    public boolean getUpdateTripNumber() {
        return updateTripNumber;
    }

    public void updateDashboardTripNumber() {
        home_fragment.updateDashboardTripNumber();
        // Cleared after the dashboard has updated, so the next getUpdateTripNumber returns false
        // until setEndTrip sets it again.
        updateTripNumber = false;
    }

    public void setEndTrip(Nmea nmea) {
        // Set before the end point is handed to the home tab.
        updateTripNumber = true;
        home_fragment.setendTrip(nmea);
    }

    public ArrayList<Nmea> getNmeasList() {
        return nmeasList;
    }

    public void setNmeasList(ArrayList<Nmea> nmeasList) {
        this.nmeasList = nmeasList;
    }

    public void setTimePositionList(ArrayList<String> timePositionList) {
        this.timePositionList = timePositionList;
    }

    public void setdatasSynched(boolean datasSynched) {
        this.datasSynched = datasSynched;
    }

    public void addCircleToMap(LatLng center, int radius) {
        home_fragment.addCircleToMap(center, radius);
    }

    public void setStateLocationUpdates(boolean isOn) {
        home_fragment.setStateLocationUpdates(isOn);
    }

    public void synch() {
        home_fragment.synch();
    }

    public void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1000);
    }

    /**
     * Starts LocationService as a foreground service. The service reaches this activity through
     * Location_Manager.getInstance().getActivity().
     */
    public void startLocationService() {
        // On Android 8 and later this starts a foreground service; earlier versions get a plain
        // start.
        ContextCompat.startForegroundService(this, new Intent(this, LocationService.class));
    }

    public void stopLocationService() {
        stopService(new Intent(this, LocationService.class));
    }

    /**
     * The iBeacon setting keeps the location service listening.
     */
    public void IBeaconActivate() {
        startLocationService();
    }

    /**
     * True while this activity is resumed.
     */
    public boolean getForeground() {
        return foreground;
    }

    public boolean isWifiAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A missing active network gives false rather than throwing; Wi-Fi counts only while
        // connected.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // True for any connected network, Wi-Fi or not.
        return networkInfo != null && networkInfo.isConnected();
    }

    //############################################ Live TCP and simulated trip ############################################

    public boolean isTCPComunication() {
        return tcpComunication;
    }

    public void setTCPComunication(boolean tcpComunication) {
        this.tcpComunication = tcpComunication;
    }

    /**
     * Sends the points to the TCP gateway at TCP_HOST_KEY:TCP_PORT_KEY, one toOdo50Format line
     * each, carrying the unit id of the selected device.
     */
    public void nmeaToTCP(ArrayList<Nmea> nmeas) {
        SharedPreferences settings = getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
        // The host falls back to the host part of the "mode key" URL; with neither set, getHost
        // gives null.
        final String host = settings.getString(TCP_HOST_KEY, Uri.parse(settings.getString(MainActivity_OldAPI.MODE_KEY, "")).getHost());
        final int port = settings.getInt(TCP_PORT_KEY, 0);
        // Only the MainActivity_OldAPI subclass can use this; on a plain MainActivity the cast
        // throws on the calling thread.
        final long unitId = ((MainActivity_OldAPI) this).getSelectedGps().getUnitId();
        // Copied so later changes to the caller's list do not reach the sending thread.
        final ArrayList<Nmea> points = new ArrayList<>(nmeas);
        // Each call sends on a new thread over a new connection, keeping network work off the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Try-with-resources closes the writer and the socket after sending or on failure;
                // an IOException is only logged, and the points are not sent again.
                try (Socket socket = new Socket(host, port);
                     Writer writer = new OutputStreamWriter(socket.getOutputStream(), "US-ASCII")) {
                    for (Nmea point : points)
                        writer.write(point.toOdo50Format(0, unitId) + "\n");
                    writer.flush();
                    Console.writeToLogs("nmeaToTCP", points.size() + " points sent to " + host + ":" + port);
                } catch (IOException e) {
                    Console.writeToLogs("nmeaToTCP", e.toString());
                }
            }
        }).start();
    }

    /**
     * -1 stops the simulated trip.
     */
    public void setPointIndex(int pointIndex) {
        this.pointIndex = pointIndex;
    }

    /**
     * Replays the last trip's points to the TCP gateway, one per second, from pointIndex on.
     */
    public void startSimulateTrip() {
        // Drops any earlier replay so only one chain of steps posts points at a time.
        simulateHandler.removeCallbacksAndMessages(null);
        simulateHandler.post(new Runnable() {
            @Override
            public void run() {
                // Ends the chain without reposting. With three points and pointIndex 0, points 0,
                // 1 and 2 go out at about 0 s, 1 s and 2 s; at 3 s the index is 3, equal to the
                // size, and the replay stops.
                if (pointIndex < 0 || nmeasList == null || pointIndex >= nmeasList.size())
                    return;
                ArrayList<Nmea> point = new ArrayList<>();
                // Post-increment sends the current point and moves pointIndex to the next one, so
                // setPointIndex can resume or stop the replay from outside.
                point.add(nmeasList.get(pointIndex++));
                // Each point goes in its own nmeaToTCP call, so each opens its own connection on
                // its own thread.
                nmeaToTCP(point);
                // Reposts the same runnable, which keeps the chain going until a check above fails
                // or onDestroy clears the handler.
                simulateHandler.postDelayed(this, SIMULATED_POINT_INTERVAL);
            }
        });
    }

    //############################################ Session ############################################

    /**
     * Back to the login screen, with the location service stopped.
     */
    public void logout() {
        // Stopped first, so no location updates come in once the user is logged out.
        stopLocationService();
        Intent intent = new Intent(this, LoginActivity.class);
        // If LoginActivity is already in the task, the activities above it are closed; finish()
        // then ends this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Without access to the paying features, the subscription packages are offered once per
     * screen.
     */
    public void checkIfSubscriptionDialogNeeded(Activity activity) {
        // The flag lives in this instance, so a re-created activity can offer the packages again.
        // The dialog is built on the given activity, not on this one.
        if (!subscriptionDialogShown) {
            subscriptionDialogShown = true;
            Subscription_package_dialog subscription_package_dialog = new Subscription_package_dialog(activity, R.style.AppTheme_subscribe, activity, null);
            subscription_package_dialog.show();
        }
    }

    //############################################ New API ############################################

    public Token getToken() {
        // Null on the old API, since only the new-API path reads the intent's token.
        return token;
    }

    public Contact_Item getAuthenticateContact() {
        return authenticateContact;
    }

    public ArrayList<Vehicle> getVehicles() {
        // Empty until the receiver gets the vehicle list; never null.
        return vehicles;
    }

    public ArrayList<Contact_Item> getContacts() {
        // Empty until the receiver gets the contact list; never null.
        return contacts;
    }
}
