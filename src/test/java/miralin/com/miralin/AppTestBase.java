package miralin.com.miralin;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import miralin.com.miralin.Dialogs.Subscription_package_dialog;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.AndroidAccount_OldApi;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.AndroidVehicle_OldApi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, started on free ports of 127.0.0.1
 * for each test class. The server "mode" and the live TCP gateway point at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BackendServer server;
    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0, 0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        prefs().edit()
                .putString(MainActivity_OldAPI.MODE_KEY, serverUrl())
                .putString(MainActivity.TCP_HOST_KEY, "127.0.0.1")
                .putInt(MainActivity.TCP_PORT_KEY, server.getTcpPort())
                .commit();
    }

    /** Lets the test's background work finish first, so that none of it lands in the next test. */
    @After
    public void closeActivities() {
        settle();
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // an activity the test already finished
            }
        }
        // Work that closing started ends here; what it hands to the main looper is dropped with it.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 500 && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()); i++)
            pause();
    }

    protected static String serverUrl() {
        return "http://127.0.0.1:" + server.getHttpPort();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
    }

    /** Lets the app's background work and the main looper run until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            pause();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Waits for the activity to start another one of the given type, and starts it. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        final Intent[] started = new Intent[1];
        waitUntil(type.getSimpleName() + " to be started", () -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()))
                started[0] = next;
            return started[0] != null;
        });
        return launch(type, started[0]);
    }

    protected static AndroidAccount_OldApi newAccount(String email, String password) {
        AndroidAccount_OldApi account = new AndroidAccount_OldApi();
        account.setFirstName("Jane");
        account.setLastName("Driver");
        account.setStreetName("Main Street");
        account.setBlockNumber("12");
        account.setCity("Montreal");
        account.setState("QC");
        account.setCountry("CA");
        account.setZipCode("H2X 1Y4");
        account.setEmail(email);
        account.setPassword(password);
        account.setPhoneNumber("5145550100");
        account.setGender("F");
        account.setLanguage("EN");
        AndroidVehicle_OldApi vehicle = new AndroidVehicle_OldApi();
        vehicle.setMake("Honda");
        vehicle.setModel("Civic");
        vehicle.setYear("2020");
        vehicle.setDistanceUnit("KM");
        vehicle.setDescription("Honda Civic 2020");
        vehicle.setOdometer("1000");
        account.setAndroidVehicle(vehicle);
        return account;
    }

    /** Signs up through LoginActivity (account, then its vehicle), which logs in and opens the main screen. */
    protected MainActivity_OldAPI signUpAndLogIn(String email) {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.createAccount(newAccount(email, "secret"), null);
        MainActivity_OldAPI main = follow(login, MainActivity_OldAPI.class);
        settle();
        return main;
    }

    /** Lets the app's background tasks, and what they hand to the main looper, run to their end. */
    protected static void settle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 500; i++) {
            idle();
            if (tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) return;
            pause();
        }
    }

    /** The subscription plans that the app offers a session without access to the paying features. */
    protected static Subscription_package_dialog paywall(MainActivity_OldAPI main) {
        Subscription_package_dialog[] shown = new Subscription_package_dialog[1];
        waitUntil("the paywall", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                if (dialog instanceof Subscription_package_dialog) shown[0] = (Subscription_package_dialog) dialog;
            return shown[0] != null && !main.isHaveAccessToPayingFeatures()
                    && ((ListView) shown[0].findViewById(R.id.packages_list)).getAdapter() != null;
        });
        return shown[0];
    }

    /** That day at the given time. */
    protected static Date at(Calendar day, int hour, int minute, int second) {
        Calendar time = (Calendar) day.clone();
        time.set(Calendar.HOUR_OF_DAY, 0);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.add(Calendar.SECOND, (hour * 60 + minute) * 60 + second);
        return time.getTime();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's row view at this position, after laying the list out as a screen would. */
    protected static View row(android.widget.ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** What the view draws, as the canvas recorded it. */
    protected static ShadowCanvas drawn(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the date field and picks the day in the date picker that it opens, with OK. */
    protected static void pickDate(View field, Calendar day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** All visible texts under the view, one string. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
