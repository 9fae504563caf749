/*
 * Checks the trip recording of the Home tab end to end: trips started by hand or by GPS fixes,
 * recording while the activity is paused, notification actions, upload to the server, statistics,
 * remote function buttons and the live link. Shared fields hold the current activity, its
 * controller, the LocationService controller and the account email, and the position and GPS time
 * of the next synthetic fix. Most tests begin with paidSession, which grants location, pays and
 * starts the service. After that, fix() feeds locations straight into the service while the main
 * looper clock moves on. Results are read from the views, the DB_Manager tables, toasts,
 * notifications, and the server's JSON over Basic auth.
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
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.PaidBilling;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import miralin.com.miralin.Dialogs.Comment_Dialog;
import miralin.com.miralin.Dialogs.Error_Dialog;
import miralin.com.miralin.Dialogs.Subscription_package_dialog;
import miralin.com.miralin.NewApi.Services.LocationService;
import miralin.com.miralin.Tools.Circle;
import miralin.com.miralin.Tools.DB_Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Home tab's jobs: recording trips (by hand, from GPS fixes, in the background), the trip
 * notifications, the upload of stored trips, the dashboard and its debug buttons.
 */
public class TripRecordingJobsTest extends AppTestBase {

    private MainActivity_OldAPI main;
    private ActivityController<?> mainController;
    private ServiceController<LocationService> service;
    private String email;
    /**
     * Starting latitude. Each fix moves it 0.006° north, about 667 m.
     */
    private double latitude = 45.50;
    /**
     * GPS time of the last fix. fixNow adds a minute before each fix.
     */
    private long fixTime = System.currentTimeMillis();

    @Before
    public void forgetTheLastTestsDatabase() {
        // Clears DB_Manager's static instance, so a database object kept from an earlier test is
        // not carried into this one.
        ReflectionHelpers.setStaticField(DB_Manager.class, "instance", null);
    }

    @Test
    public void aTripStartedByHandIsRecordedUntilStoppedAndStored() {
        paidSession("record@example.com");

        click(R.id.start_trip_btn);
        assertTrue(main.findViewById(R.id.linearInTripFragment).isShown());
        // Two fixes are one 667 m step, shown as 0.67 km. The distance counts from the first fix.
        fix(15);
        fix(15);
        assertEquals(String.format("%.2f", 0.67), text(R.id.distance_tev));
        assertTrue(text(R.id.last_trip_time).startsWith(main.getString(R.string.trip_start_at)));
        click(R.id.buisiness_lyt);
        // Choosing business is sent to the server, which then reports trip type B and function
        // code 0004 as last function.
        waitUntil("the business choice at the server", () -> deviceStatus().optString("selectedTripType").equals("B"));
        assertEquals("0004", deviceStatus().optJSONObject("lastFunction").optString("code"));
        fix(15);
        fix(15);
        fix(15);
        click(R.id.end_trip_btn);

        assertTrue(main.findViewById(R.id.dashboardLinerLayout).isShown());
        // One trip is stored after ending it, and the last stored point has data type "43".
        assertEquals(1, DB_Manager.getInstance(main).getAllTrips().getCount());
        assertEquals("43", lastPointDataType());
        assertTrue(main.findViewById(R.id.notification_trips_btn).isShown());

        click(R.id.cars_btn);
        idle();
        // the map of the last trip: a dot for each of its points, and its line
        ShadowCanvas map = drawn(latestDialog().findViewById(R.id.map));
        // The map draws one circle per point in getNmeasList() and a path once there are at least
        // two points.
        assertEquals(main.getNmeasList().size(), map.getCirclePaintHistoryCount());
        assertTrue(main.getNmeasList().size() > 1 && map.hasDrawnPath());
    }

    @Test
    public void theStartButtonAsksForTheLocationPermissionFirst() {
        // No permission is granted before signing up here, so the activity asks for location.
        signUpAndPay("location@example.com");
        answerPermissionRequest(false);
        // Each pause/resume asks again, and a second denial leaves the start button reading
        // location_disabled and unable to start a trip.
        mainController.pause().resume();
        answerPermissionRequest(false);
        assertEquals(main.getString(R.string.location_disabled), text(R.id.start_trip_btn));
        click(R.id.start_trip_btn);
        assertFalse(main.getInTripState());

        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, answerPermissionRequest(true));
        assertTrue(MainActivity.accessToLocation);
        // Granting the permission starts the location service, and it has to be run before a trip
        // can start.
        startService();
        mainController.pause().resume();
        click(R.id.start_trip_btn);
        assertTrue(main.getInTripState());
    }

    @Test
    public void synchUploadsTheStoredTripWithItsCommentAndDeletesItOnlyAfter() throws JSONException {
        paidSession("synch@example.com");
        click(R.id.comments_btn);
        Dialog comment = latestDialog();
        assertTrue(comment instanceof Comment_Dialog);
        ((EditText) comment.findViewById(R.id.comments_edt)).setText("client visit <1h");
        comment.findViewById(R.id.send_btn).performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        driveTrip(() -> click(R.id.buisiness_lyt));
        int points = DB_Manager.getInstance(main).getAllPoints().getCount();

        // A wrong stored password makes the server refuse the upload. The points stay on the phone
        // and the server still has no trips.
        prefs().edit().putString(MainActivity_OldAPI.PASSWORD_KEY, "wrong").commit();
        click(R.id.synch_btn);
        waitUntil("the refused upload", () -> latestDialog() instanceof Error_Dialog && latestDialog().isShowing());
        assertEquals(points, DB_Manager.getInstance(main).getAllPoints().getCount());
        assertEquals(0, serverTrips().length());
        mainController.pause().resume();

        prefs().edit().putString(MainActivity_OldAPI.PASSWORD_KEY, "secret").commit();
        click(R.id.synch_btn);
        waitUntil("the upload", () -> DB_Manager.getInstance(main).getAllPoints().getCount() == 0);
        JSONObject trip = serverTrips().getJSONObject(0);
        // driveTrip's five fixes span four 667 m steps, so the server sees 2.67 km with type B and
        // the comment unchanged.
        assertEquals(2.67, trip.getDouble("distance"), 0.05);
        assertEquals("B", trip.getString("tripType"));
        assertEquals("client visit <1h", trip.getString("comments"));
        assertEquals(main.getString(R.string.trips_synch), ShadowToast.getTextOfLatestToast());
        // a trip begun by hand and synchronised on the way: its points so far go up, the sent trip not again
        click(R.id.start_trip_btn);
        // The driver button then uploads the open trip. The server gets a second trip of about 4.0
        // km, six 667 m steps, while the first trip is not sent again.
        for (int i = 0; i < 6; i++) fix(15);
        click(R.id.driver_btn);
        waitUntil("the trip so far", () -> serverTrips().length() == 2);
        assertEquals(4.0, serverTrips().getJSONObject(1).getDouble("distance"), 0.05);
        click(R.id.end_trip_btn);

        mainController.pause().resume();
        waitUntil("the statistics", () -> text(R.id.business_stat).equals("100"));
        assertEquals("7 km", text(R.id.buisiness_distance_tev));
        // the blue arc, like the blue figure, is the business share: here the whole ring
        View ring = (View) main.findViewById(R.id.circleBlue).getParent();
        drawn(ring);
        // The ring is drawn, the looper runs two seconds, and it is drawn again before the blue
        // circle's angle is read.
        idleFor(2);
        drawn(ring);
        assertEquals(360, ((Circle) main.findViewById(R.id.circleBlue)).getAngle(), 0.5);
    }

    @Test
    public void gpsFixesStartAndStopATripByThemselves() {
        paidSession("auto@example.com");
        // With a one-minute stop time, 61 seconds without fixes later close the trip.
        prefs().edit().putString(MainActivity.STOP_TIME_KEY, "1 minute").commit();

        fix(15);
        fix(15);
        // back within 30 m of the first fix during the two-second wait: the start is called off
        latitude -= 0.012;
        fixNow(15);
        idleFor(3);
        assertFalse(main.getInTripState());
        // A fix 667 m on, followed by three seconds, does start the trip.
        fix(15);
        idleFor(3);
        assertTrue(main.getInTripState());
        assertTrue(main.findViewById(R.id.linearInTripFragment).isShown());
        fix(15);
        // the trip starts at the fix that started it
        assertEquals(String.format("%.2f", 0.67), text(R.id.distance_tev));
        // slowing down by 2 m/s in place keeps the point
        int points = DB_Manager.getInstance(main).getAllPoints().getCount();
        // Going back one step repeats the previous position. The fix at 13 m/s instead of 15 is
        // still stored as a point.
        latitude -= 0.006;
        fix(13);
        assertEquals(points + 1, DB_Manager.getInstance(main).getAllPoints().getCount());
        latitude -= 0.006;
        // The 3 m/s fix at the same spot is followed by 61 s of silence, which is past the
        // one-minute stop time.
        fix(3);
        idleFor(61);

        assertFalse(main.getInTripState());
        assertEquals(main.getString(R.string.trip_closed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, DB_Manager.getInstance(main).getAllTrips().getCount());
        assertEquals("43", lastPointDataType());
        // the next drive starts a trip again
        fix(15);
        fix(15);
        idleFor(3);
        assertTrue(main.getInTripState());
    }

    @Test
    public void theServiceRecordsATripWhileTheAppIsInTheBackground() {
        paidSession("background@example.com");
        // The service runs in the foreground with notification id 1001. Pausing the activity
        // leaves recording to the service.
        assertEquals(1001, shadowOf(service.get()).getLastForegroundNotificationId());
        mainController.pause();

        fix(15);
        fix(15);
        latitude -= 0.012;
        fixNow(15);
        idleFor(3);
        assertFalse(service.get().getInTripBackgroundState());
        fix(15);
        idleFor(3);
        assertTrue(service.get().getInTripBackgroundState());
        fix(15);
        fix(15);
        // 100 m on: no point is kept, and two minutes without one end the trip
        latitude -= 0.0051;
        fix(15);
        // Two minutes with no point kept end the background trip.
        idleFor(2 * 60);
        assertFalse(service.get().getInTripBackgroundState());
        // neither a lone fix nor the five minutes after the last point make another trip
        fix(15);
        // Only one trip is counted after the lone fix and the five minutes.
        idleFor(5 * 60);
        assertEquals(1, DB_Manager.getInstance(main).getAllTrips().getCount());
        assertEquals("43", lastPointDataType());
    }

    @Test
    public void tripNotificationActionsReachTheHomeScreen() throws Exception {
        paidSession("notify@example.com");
        prefs().edit().putBoolean(MainActivity.NOTIFICATIONS_KEY, true).commit();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // the choice from the in-trip notification's "personal" action
        driveTrip(() -> main.sendBroadcast(shadowOf(shadowOf(notifications).getNotification(1000).actions[1].actionIntent).getSavedIntent()));
        assertTrue(main.findViewById(R.id.personal_lyt).isSelected());

        // Notification id 1000 is reused: after the trip it becomes the new_trip notice with a
        // Synchronisation action.
        Notification finished = shadowOf(notifications).getNotification(1000);
        assertEquals(main.getString(R.string.new_trip), shadowOf(finished).getContentTitle().toString());
        assertEquals("Synchronisation", finished.actions[0].title.toString());
        finished.actions[0].actionIntent.send();
        idle();
        // the screen goes away while the upload runs
        mainController.pause().stop().destroy();
        waitUntil("the upload", () -> DB_Manager.getInstance(main).getAllPoints().getCount() == 0);
        // The server stores the trip with type P.
        assertEquals("P", serverTrips().getJSONObject(0).getString("tripType"));
    }

    @Test
    public void functionButtonsPostTheirRemoteFunction() {
        email = "functions@example.com";
        // No subscription is bought, and the function buttons still post to the server.
        main = signUpAndLogIn(email);
        click(R.id.fct1_btn);
        waitUntil("function 1 at the server", () -> deviceStatus().optJSONArray("selectedFunctions").toString().equals("[true,false,false,false]"));
        click(R.id.fct2_btn);
        // Pressing function 2 turns function 1 off, so only one entry is true. The last function
        // code is then 0044.
        waitUntil("function 2 at the server", () -> deviceStatus().optJSONArray("selectedFunctions").toString().equals("[false,true,false,false]"));
        assertEquals("0044", deviceStatus().optJSONObject("lastFunction").optString("code"));
        waitUntil("the confirmation", () -> "Function sended".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void liveLinkAndSimulatedTripSendPointsToTheGateway() throws Exception {
        paidSession("live@example.com");
        click(R.id.live_toggle);
        // The live toggle turns on TCP communication, and the driven trip reaches the server as
        // one 2.67 km trip.
        assertTrue(main.isTCPComunication());
        driveTrip(() -> { });
        waitUntil("the live trip", () -> serverTrips().length() == 1);
        assertEquals(2.67, serverTrips().getJSONObject(0).getDouble("distance"), 0.05);

        click(R.id.live_toggle);
        // the second trip sets off where the first one ended
        latitude -= 0.006;
        driveTrip(() -> { });
        click(R.id.tcp_toggle);
        // Eight rounds of 200 ms of real time and one looper second let the replay's background
        // work and posted tasks move on.
        for (int second = 0; second < 8; second++) {
            Thread.sleep(200);
            idleFor(1);
        }
        waitUntil("the replayed trip", () -> serverTrips().length() == 2);
        click(R.id.tcp_toggle);
        assertEquals(2.67, serverTrips().getJSONObject(1).getDouble("distance"), 0.05);
    }

    // ------------------------------------------------------------------ helpers

    /** A signed-up driver with location granted who buys a subscription; the access starts the tracking service. */
    private void paidSession(String email) {
        // Granting location before sign-up means no permission request interrupts the purchase.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        signUpAndPay(email);
        assertTrue(main.findViewById(R.id.start_trip_btn).isEnabled());
        // The paid access starts LocationService, which has to be run before any fix can be fed.
        startService();
    }

    /** A signed-up driver who meets the paywall, then buys a subscription through the app's own purchase call. */
    private void signUpAndPay(String email) {
        this.email = email;
        main = signUpAndLogIn(email);
        // The newest controller is taken as the one that launched main.
        mainController = controllers.get(controllers.size() - 1);
        Subscription_package_dialog plans = paywall(main);
        assertFalse(main.findViewById(R.id.start_trip_btn).isEnabled());
        PaidBilling.pay(plans, "token-" + email);
        // Waits for a membership that holds the purchase token, then pause/resume lets the
        // activity reload its access.
        waitUntil("the membership", () -> serverGet("/subscription/memberships/" + main.getCurrentContact_oldAPI().getIdContact()).contains("token-"));
        mainController.pause().resume();
        waitUntil("the access", main::isHaveAccessToPayingFeatures);
    }

    /** Answers the system's permission dialog the activity opened, as the user would; returns the first permission asked. */
    private String answerPermissionRequest(boolean allow) {
        // A one-element array holds the intent, because the lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        waitUntil("a permission request", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        Intent asked = next[0];
        String[] permissions = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[permissions.length];
        // Every permission asked gets the same answer. When allowing, the shadow application also
        // grants them, so permission checks agree.
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return permissions[0];
    }

    /** Runs the service MainActivity.startLocationService started (Robolectric leaves creating it to the test). */
    private void startService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        // The service is built from the intent that was recorded, then created and given start id
        // 1.
        service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        idle();
    }

    /** Starts a trip on the dashboard, drives 2.67 km north (making the trip type choice on the way), and ends it. */
    private void driveTrip(Runnable choice) {
        // Five fixes span four 667 m steps, 2.67 km. The choice runs after the second fix.
        click(R.id.start_trip_btn);
        fix(15);
        fix(15);
        choice.run();
        idle();
        fix(15);
        fix(15);
        fix(15);
        click(R.id.end_trip_btn);
    }

    /**
     * A fix as the provider hands it to the running service, 2 s of the app's clock after the last
     * one and a minute later by its own GPS time; each moves 667 m north.
     */
    private void fix(float speed) {
        // Two seconds of looper time go by first, which also advances SystemClock for the fix's
        // elapsed time.
        idleFor(2);
        fixNow(speed);
    }

    /** A fix handed over at once, with no time gone by. */
    private void fixNow(float speed) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(-73.56);
        location.setSpeed(speed);
        location.setAccuracy(10);
        // The GPS time goes one minute ahead on each fix, while the app's clock only moves by what
        // idleFor adds.
        location.setTime(fixTime += 60000);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        service.get().onLocationChanged(location);
        // The latitude is moved after the fix is handed over, so the next fix is 667 m further on.
        latitude += 0.006;
        idle();
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Idles so that work posted by the click has run before the caller checks anything.
        idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String lastPointDataType() {
        Cursor points = DB_Manager.getInstance(main).getAllPoints();
        // With an empty table moveToLast fails and getString throws.
        points.moveToLast();
        return points.getString(points.getColumnIndexOrThrow("dataType"));
    }

    private JSONObject deviceStatus() {
        try {
            return new JSONObject(serverGet("/app/api/devices/" + main.getSelectedGps().getIdGps() + "/remote/status"));
        } catch (JSONException e) {
            // A body that is not JSON, such as a refusal, fails the test here.
            throw new AssertionError(e);
        }
    }

    private JSONArray serverTrips() {
        try {
            // The date range from 2000 to 2099 takes in every trip the vehicle has.
            return new JSONArray(serverGet("/app/api/tripService/trips?vehicleId=" + main.getSelectedGps().getIdVehicule()
                    + "&startDate=20000101000000&endDate=20991231235900"));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** What the server answers this driver, over the old API the app uses. */
    private String serverGet(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl() + path).openConnection();
            connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((email + ":secret").getBytes(StandardCharsets.UTF_8)));
            // Reads the error stream when the code is 400 or more, so a refusal comes back as text
            // and not an exception.
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
