/*
 * Runs the session screens under Robolectric against the server at serverUrl(): the paywall and
 * purchase, picking a phone, saving settings, the optimisation wizard, the location permission,
 * the rating prompt and the notice after a reboot. Most tests begin with signUpAndLogIn, then
 * click views and dialogs. Each then checks the activity, shared preferences, ShadowDialog's list
 * of shown dialogs or the account status the server reports. The private helpers find the last
 * showing dialog of a type, open the settings menu, find an activity's controller, put a GPS list
 * into a login intent and fetch the server status with Basic credentials.
 */
package miralin.com.miralin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.view.menu.MenuBuilder;

import com.android.billingclient.api.PaidBilling;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Scanner;

import miralin.com.miralin.Dialogs.Error_Dialog;
import miralin.com.miralin.Dialogs.PhoneOptimisationDialog;
import miralin.com.miralin.Dialogs.PromoCode_Dialog;
import miralin.com.miralin.Dialogs.Setting_Dialog;
import miralin.com.miralin.Dialogs.Subscription_package_dialog;
import miralin.com.miralin.NewApi.Services.LocationService;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.GPSOdo_OldAPI;
import miralin.com.miralin.Tools.Enum.NotificationsIds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionJobsTest extends AppTestBase {

    @Test
    public void sessionWithoutSubscriptionClosesThePayingFeaturesAndOffersThePlans() {
        // A fresh account has no subscription, so the paywall is expected right after login.
        MainActivity_OldAPI main = signUpAndLogIn("paywall@example.com");
        assertEquals("ANDROID", main.getSelectedGps().getModel());

        // Two plans are listed. Without a purchase the start button is disabled, and the
        // auto-start and background-location preferences are stored as false. The defaults passed
        // are true, so the asserts fail if either key is missing.
        ListView plans = paywall(main).findViewById(R.id.packages_list);
        assertEquals(2, plans.getAdapter().getCount());
        assertFalse(main.isHaveAccessToPayingFeatures());
        assertFalse(main.findViewById(R.id.start_trip_btn).isEnabled());
        assertFalse(prefs().getBoolean(MainActivity.AUTO_START_KEY, true));
        assertFalse(prefs().getBoolean(MainActivity.BACKGROUND_LOCALISATION, true));

        // The options menu is built by hand on the third tab, because Robolectric does not inflate
        // it by itself.
        main.getTabLayout().getTabAt(2).select();
        idle();
        Menu menu = new MenuBuilder(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertFalse(menu.findItem(R.id.action).isEnabled());
        Dialog settings = openSettings(main);
        assertFalse(settings.findViewById(R.id.auto_start_chx).isEnabled());
        assertFalse(settings.findViewById(R.id.loc_in_back_chx).isEnabled());
    }

    @Test
    public void theFirstPhoneOfTheListIsSelectedAndNoPhoneLogsOut() {
        Intent login = signUpAndLogIn("devices@example.com").getIntent();

        // The list is TK103 (id 1), iPhone (id 2), ANDROID (id 3). Id 2 is expected, so the TK103
        // entry is passed over and the first phone in list order is chosen.
        MainActivity_OldAPI main = launch(MainActivity_OldAPI.class, withGpses(login, gps("TK103", 1), gps("iPhone", 2), gps("ANDROID", 3)));
        assertEquals(2, (int) main.getSelectedGps().getIdGps());

        // With TK103 as the only device there is no phone to pick. The error dialog cannot be
        // cancelled, and its OK button leads to LoginActivity and finishes the main activity.
        main = launch(MainActivity_OldAPI.class, withGpses(login, gps("TK103", 1)));
        Error_Dialog noDevice = shown(Error_Dialog.class);
        assertEquals(main.getString(R.string.no_devices), shadowOf(noDevice).getMessage().toString());
        assertFalse(shadowOf(noDevice).isCancelable());
        noDevice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        follow(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theUnpaidStandInStoresNothingAndAPaidPurchaseGivesAccess() {
        MainActivity_OldAPI main = signUpAndLogIn("buyer@example.com");
        Subscription_package_dialog plans = paywall(main);
        ListView list = plans.findViewById(R.id.packages_list);
        // Clicking the pro plan's button in the list row alone starts no purchase the server sees.
        // The dialog stays open and the status stays NO_ACCESS.
        list.getAdapter().getView(1, null, list).findViewById(R.id.pro_subs).performClick();
        idle();
        assertTrue(plans.isShowing());
        assertEquals("NO_ACCESS", serverStatus("buyer@example.com"));

        // PaidBilling.pay completes the purchase with a token. The test then waits for three
        // things in turn: the dialog closing, the server storing ACCESS, and the app seeing it
        // after a tab change.
        PaidBilling.pay(plans, "token-buyer");
        waitUntil("the purchase to be acknowledged", () -> !plans.isShowing());
        waitUntil("the server to store the purchase", () -> "ACCESS".equals(serverStatus("buyer@example.com")));
        main.getTabLayout().getTabAt(1).select();
        waitUntil("the app to see the subscription", main::isHaveAccessToPayingFeatures);
        assertTrue(main.findViewById(R.id.synch_btn).isEnabled());
    }

    @Test
    public void anUnknownPromoCodeFindsNoPlanAndKeepsTheUserSignedIn() {
        MainActivity_OldAPI main = signUpAndLogIn("promo@example.com");
        Subscription_package_dialog plans = paywall(main);
        // The promo entry is reached from the settings dialog while the paywall is still open
        // underneath.
        openSettings(main).findViewById(R.id.promo_code_tev).performClick();
        PromoCode_Dialog promo = (PromoCode_Dialog) latestDialog();
        ((EditText) promo.findViewById(R.id.promo_edt)).setText("SPRING50");
        promo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the answer to the code", () -> latestDialog() instanceof Error_Dialog);
        assertEquals(main.getString(R.string.no_plan_found), shadowOf((AlertDialog) latestDialog()).getMessage().toString());

        // The calls that follow still carry the user's own credentials.
        PaidBilling.pay(plans, "token-promo");
        waitUntil("the purchase to reach the account", () -> "ACCESS".equals(serverStatus("promo@example.com")));
    }

    @Test
    public void eachSettingIsSavedToItsKey() {
        MainActivity_OldAPI main = signUpAndLogIn("settings@example.com");
        paywall(main);
        Setting_Dialog settings = openSettings(main);
        ((CheckBox) settings.findViewById(R.id.notifications)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.battery_saver_chx)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.ibeacon_chx)).setChecked(true);
        ((Spinner) settings.findViewById(R.id.stop_time_spnr)).setSelection(6);
        // A long click on the auto-sync control reveals the debug panel that holds the distance,
        // bearing and accuracy fields.
        settings.findViewById(R.id.auto_synch).performLongClick();
        assertTrue(settings.findViewById(R.id.debug_rlly).isShown());
        ((EditText) settings.findViewById(R.id.min_distance_value)).setText("300");
        ((EditText) settings.findViewById(R.id.min_bearing_value)).setText("");
        ((EditText) settings.findViewById(R.id.accurency_value)).setText("50");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ;

        settings.findViewById(R.id.save_btn).performClick();

        assertFalse(settings.isShowing());
        SharedPreferences saved = prefs();
        assertTrue(saved.getBoolean(MainActivity.NOTIFICATIONS_KEY, false));
        assertTrue(saved.getBoolean(MainActivity.BATTERY_SAVER_KEY, false));
        assertTrue(saved.getBoolean(MainActivity.IBEACON, false));
        // The auto-start and background options stay false after saving, because this account has
        // no subscription.
        assertFalse(saved.getBoolean(MainActivity.AUTO_START_KEY, true));
        assertFalse(saved.getBoolean(MainActivity.BACKGROUND_LOCALISATION, true));
        // Spinner index 6 is read back as "2 minutes", both from preferences and from a settings
        // dialog opened again.
        assertEquals("2 minutes", saved.getString(MainActivity.STOP_TIME_KEY, ""));
        assertEquals(300, saved.getInt(MainActivity.DISTANCE_MIN_VALUE, 0));
        assertFalse(saved.contains(MainActivity.BEARING_VALUE));
        assertEquals(50, saved.getInt(MainActivity.ACCURACY_VALUE, 0));
        assertEquals(LocationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals("2 minutes", ((Spinner) openSettings(main).findViewById(R.id.stop_time_spnr)).getSelectedItem());
    }

    @Test
    public void theOptimisationWizardRunsOnTheFirstLaunchOnly() {
        MainActivity_OldAPI main = signUpAndLogIn("wizard@example.com");
        // The wizard opens on its own after the first login. Skip moves from step 0 to step 1
        // without asking anything.
        PhoneOptimisationDialog wizard = shown(PhoneOptimisationDialog.class);
        assertTrue(wizard.findViewById(R.id.fix_btn_step_0).isShown());
        wizard.findViewById(R.id.skip_text).performClick();
        assertTrue(wizard.findViewById(R.id.phone_optimsation_step_1).isShown());

        wizard.findViewById(R.id.fix_btn).performClick();
        Intent asked = shadowOf(main).getNextStartedActivity();
        // The fix button asks the system to ignore battery optimisation for this package, through
        // a package: URI.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, asked.getAction());
        assertEquals("package:" + main.getPackageName(), asked.getDataString());
        // The shadow PowerManager is marked as ignoring, and pause/resume lets the wizard see the
        // new state before it moves on.
        shadowOf((PowerManager) main.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(main.getPackageName(), true);
        controllerOf(main).pause().resume();
        wizard.findViewById(R.id.next_btn).performClick();
        wizard.findViewById(R.id.next_btn_step_2).performClick();
        assertTrue(wizard.findViewById(R.id.phone_optimsation_final_step).isShown());
        wizard.findViewById(R.id.finish_btn).performClick();
        assertFalse(wizard.isShowing());

        launch(MainActivity_OldAPI.class, main.getIntent());
        // Across every dialog shown in the test, including the second launch, exactly one wizard
        // appears.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PhoneOptimisationDialog).count());
    }

    @Test
    public void grantingTheLocationPermissionGivesAccessToLocation() {
        MainActivity_OldAPI main = signUpAndLogIn("permission@example.com");
        assertFalse(MainActivity.accessToLocation);
        // Step 0's fix button is what sends the location permission request read below.
        shown(PhoneOptimisationDialog.class).findViewById(R.id.fix_btn_step_0).performClick();

        Intent request = shadowOf(main).getNextStartedActivity();
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, names[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        // The result is delivered as the system's permission activity would send it. The
        // permissions are granted on the shadow application first, so a later permission check
        // agrees with the result.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));
        assertTrue(MainActivity.accessToLocation);
    }

    @Test
    public void theRateDialogShowsAfterTenLaunchesAndADay() {
        // Seeds the rater's preferences with nine launches and a first launch two days back, so
        // this login is the tenth launch, more than a day later.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit()
                .putLong("launch_count", 9).putLong("date_firstlaunch", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
        MainActivity_OldAPI main = signUpAndLogIn("rater@example.com");
        Dialog rate = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.rate_btn) != null).findFirst().get();
        rate.findViewById(R.id.rate_btn).performClick();
        // The rate button opens the store page for the app id miralin.com.odotracker.
        assertEquals("market://details?id=miralin.com.odotracker", shadowOf(main).getNextStartedActivity().getDataString());

        // Only dialogs shown after this point are counted, so the first launch's rate dialog is
        // not counted for the second launch.
        int before = ShadowDialog.getShownDialogs().size();
        launch(MainActivity_OldAPI.class, main.getIntent());
        assertEquals(0, ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size()).stream()
                .filter(d -> d.findViewById(R.id.rate_btn) != null).count());
    }

    @Test
    public void aRebootPostsTheReconnectNoticeLeadingToLogin() {
        Context app = RuntimeEnvironment.getApplication();
        // The broadcast is limited to the app's package, so only the app's own receivers get the
        // boot event.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationsIds.REBOOT_UPDATE_NOTIFICATOIN_ID);
        assertEquals(app.getString(R.string.reconnect_message), shadowOf(notice).getContentText().toString());
        // The notice's PendingIntent holds an intent for LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        // Keeps the last matching dialog that is still showing, so older dismissed ones are passed
        // over. It returns null when none matches.
        T last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (type.isInstance(dialog) && dialog.isShowing()) last = type.cast(dialog);
        return last;
    }

    private static Setting_Dialog openSettings(MainActivity_OldAPI main) {
        // The settings menu item is clicked through the shadow, and idle() lets the dialog show
        // before latestDialog() reads it.
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        idle();
        return (Setting_Dialog) latestDialog();
    }

    private ActivityController<?> controllerOf(Activity activity) {
        // Matches by identity against every controller the base class kept. get() throws
        // NoSuchElementException if the activity was not launched through one.
        return controllers.stream().filter(c -> c.get() == activity).findFirst().get();
    }

    private static GPSOdo_OldAPI gps(String model, int idGps) {
        GPSOdo_OldAPI gps = new GPSOdo_OldAPI();
        gps.setModel(model);
        gps.setIdGps(idGps);
        // The vehicle id is set to the GPS id, so one number names both in these tests.
        gps.setIdVehicule(idGps);
        return gps;
    }

    private static Intent withGpses(Intent login, GPSOdo_OldAPI... gpses) {
        // Copies the login intent, so the caller's intent is not changed, and adds the list under
        // GPSES.
        ArrayList<GPSOdo_OldAPI> list = new ArrayList<>(java.util.Arrays.asList(gpses));
        return new Intent(login).putParcelableArrayListExtra(MainActivity_OldAPI.GPSES, list);
    }

    /** The mobile status the server gives this account, asked as the app asks it. */
    private static String serverStatus(String email) {
        try {
            // Every test account shares the password "secret".
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl() + "/app/api/accountService/mobile/active").openConnection();
            connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((email + ":secret").getBytes(StandardCharsets.UTF_8)));
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                // The \A delimiter makes next() return the whole body as one token.
                String body = scanner.useDelimiter("\\A").next();
                // Pulls the upper-case value of "status" out of the JSON. If no such field
                // matches, replaceAll leaves the whole body unchanged.
                return body.replaceAll(".*\"status\"\\s*:\\s*\"([A-Z_]+)\".*", "$1");
            }
        } catch (Exception e) {
            // Any network or parse failure becomes unchecked, so the calling test fails at once.
            throw new RuntimeException(e);
        }
    }
}
