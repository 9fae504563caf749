/*
 * Plays a scripted session of the app under Robolectric by keeping its own back stack and service
 * table: Robolectric only queues the intents the app sends, so follow reads them and starts,
 * pauses, stops or destroys activities and services by hand. start stores the server's address in
 * preferences, opens LoginActivity, then for each step calls play, settle and record. Steps that
 * find no target add a line to notes instead of failing, and record flushes notes into that step's
 * text file. Dialogs are found through ShadowDialog and kept only when they belong to the top
 * activity or to no activity.
 */
package miralin.com.miralin.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

import backend.BackendServer;
import miralin.com.miralin.LoginActivity;
import miralin.com.miralin.MainActivity;
import miralin.com.miralin.MainActivity_OldAPI;
import miralin.com.miralin.NewApi.Services.LocationService;

/**
 * The app's start (no test, asserts nothing): runs the backend stand-in on free ports of 127.0.0.1,
 * points the app's settings at it, launches LoginActivity under Robolectric and plays the user's
 * part from a steps file, writing a picture and the visible texts of the screen after each step.
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dsteps=FILE -Dout=target/start
 * Steps, one a line ('#' starts a comment): type ID TEXT | click ID [N] | button positive|negative|neutral |
 * menu ID | back | date YYYY-MM-DD | tab N | permission allow|deny | wait [SECONDS] |
 * fix LAT LON SPEED_MPS BEARING ACCURACY
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * Upper bound for one background drain in waitForApp, so a task that never ends cannot hang
     * the run.
     */
    private static final long WAIT_LIMIT_MILLIS = 60000;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The hand-kept back stack; the last entry is the top, visible activity.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Running services keyed by class name, so a second start reaches the same instance.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Notes gathered during one step; record writes and clears them.
     */
    private final List<String> notes = new ArrayList<>();
    /**
     * The pending permission request intent, kept until a "permission" step answers it.
     */
    private Intent permissionRequest;
    /**
     * The activity paused while its permission request waits for an answer.
     */
    private ActivityController<? extends Activity> asking;
    /**
     * The toast already reported, so one toast is written once and not again after every later
     * step.
     */
    private Object lastToast;
    /**
     * Counts up on each service start and is passed as its start id.
     */
    private int startId;
    private File out;

    @Test
    public void start() throws Exception {
        out = new File(System.getProperty("out", "target/start"));
        out.mkdirs();
        // Deletes only numbered outputs such as 007.png, leaving other files in the folder.
        for (File old : out.listFiles((folder, name) -> name.matches("\\d{3}\\.(png|txt)"))) {
            old.delete();
        }
        BackendServer server = BackendServer.start(0, 0);
        try {
            String host = "http://127.0.0.1:" + server.getHttpPort();
            // The app reads its server address and TCP endpoint from this preferences file.
            app.getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE).edit()
                    .putString(MainActivity_OldAPI.MODE_KEY, host)
                    .putString(MainActivity.TCP_HOST_KEY, "127.0.0.1")
                    .putInt(MainActivity.TCP_PORT_KEY, server.getTcpPort())
                    .commit();
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("android.media.mediacodec.mode", host).commit();

            // setup takes the activity through create, start and resume.
            activities.add(Robolectric.buildActivity(LoginActivity.class).setup());
            settle();
            // Step 0 records the first screen before any step is played.
            record(0, "start: LoginActivity, backend at " + host + ", tcp port " + server.getTcpPort());

            String steps = System.getProperty("steps", "");
            // Without a steps file only 000.png and 000.txt are written.
            if (steps.isEmpty()) {
                return;
            }
            int number = 0;
            // Blank and '#' lines don't count, so step numbers match the files written.
            for (String line : Files.readAllLines(new File(steps).toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                number++;
                System.out.println("step " + number + ": " + line);
                try {
                    play(line);
                    settle();
                } catch (Throwable crash) {
                    notes.add("!! the app stopped: " + crash);
                    record(number, line);
                    throw crash;
                }
                record(number, line);
                // Ends the run once the last activity is gone, since no screen is left to act on.
                if (activities.isEmpty()) {
                    System.out.println("the app has no activity left");
                    return;
                }
            }
        } finally {
            // Stops the server on every way out, including a crash.
            server.stop();
        }
    }

    private void play(String line) throws Exception {
        String[] word = line.split("\\s+");
        switch (word[0]) {
            case "type": {
                View view = find(word[1], 0);
                if (view != null) {
                    view.requestFocus();
                    // A limit of 3 keeps the spaces in the text: "type name_edt John Smith" sets
                    // "John Smith", and no text clears the field.
                    String[] parts = line.split("\\s+", 3);
                    ((TextView) view).setText(parts.length > 2 ? parts[2] : "");
                }
                break;
            }
            case "click": {
                // The optional N is a 0-based index into the matches: "click row_btn 2" taps the
                // third one.
                View view = find(word[1], word.length > 2 ? Integer.parseInt(word[2]) : 0);
                // a tap goes to the nearest clickable parent, as a list row that holds the listener
                while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                // A disabled target is only noted, as a real tap would do nothing.
                if (view != null && !view.isEnabled()) {
                    notes.add("!! " + word[1] + " is disabled");
                } else if (view != null) {
                    // A real tap also focuses views that take focus in touch mode.
                    if (view.isFocusableInTouchMode()) {
                        view.requestFocus();
                    }
                    view.performClick();
                }
                break;
            }
            case "button": {
                // Any word besides positive and negative selects the neutral button.
                int which = word[1].equals("positive") ? DialogInterface.BUTTON_POSITIVE
                        : word[1].equals("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
                List<Dialog> dialogs = dialogs();
                Dialog dialog = dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
                // Both framework and AppCompat alert dialogs are handled; any other dialog gives
                // no button and a note.
                Button button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                        : dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which) : null;
                if (button != null && button.isShown() && button.isEnabled()) {
                    button.performClick();
                } else {
                    notes.add("!! no " + word[1] + " button on the screen");
                }
                break;
            }
            case "menu":
                menu(word[1]);
                break;
            case "back": {
                List<Dialog> dialogs = dialogs();
                // A down and an up event, as a hardware key sends, to the newest dialog or else to
                // the top activity.
                for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent event = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                    if (dialogs.isEmpty()) {
                        top().dispatchKeyEvent(event);
                    } else {
                        dialogs.get(dialogs.size() - 1).dispatchKeyEvent(event);
                    }
                }
                break;
            }
            case "date": {
                String[] date = word[1].split("-");
                DatePickerDialog picker = null;
                // Keeps the last date picker in the list, which is the newest one.
                for (Dialog dialog : dialogs()) {
                    if (dialog instanceof DatePickerDialog) {
                        picker = (DatePickerDialog) dialog;
                    }
                }
                if (picker == null) {
                    notes.add("!! no date picker on the screen");
                } else {
                    // DatePicker months start at 0, so a month of 03 is passed as 2.
                    picker.updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
                    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
                break;
            }
            case "tab": {
                List<View> tabs = new ArrayList<>();
                // Takes the first shown TabLayout of the top activity; the index is 0-based.
                collect(top().getWindow().getDecorView(), view -> view instanceof TabLayout && view.isShown(), tabs);
                if (tabs.isEmpty()) {
                    notes.add("!! no tabs on the screen");
                } else {
                    ((TabLayout) tabs.get(0)).getTabAt(Integer.parseInt(word[1])).select();
                }
                break;
            }
            case "permission": {
                if (permissionRequest == null) {
                    notes.add("!! no permission request to answer");
                    break;
                }
                String[] names = permissionRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                int[] results = new int[names.length];
                // The same answer is given for every requested permission.
                Arrays.fill(results, word[1].equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (word[1].equals("allow")) {
                    // Granting in the shadow application makes later permission checks succeed
                    // too.
                    shadowOf(app).grantPermissions(names);
                }
                // Delivers the answer to the activity that asked, as the system's permission
                // screen would.
                shadowOf(asking.get()).receiveResult(permissionRequest, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                // startActivity paused the asking activity, so it is resumed here once the answer
                // is in.
                asking.resume().postResume();
                asking = null;
                permissionRequest = null;
                break;
            }
            case "wait":
                // Seconds may be fractional: "wait 1.5" adds 1500 ms of app time after the drain;
                // no number only drains.
                waitForApp(word.length > 1 ? (long) (Double.parseDouble(word[1]) * 1000) : 0);
                break;
            case "fix": {
                // A fix can only go to a LocationService this class has started.
                ServiceController<? extends Service> controller = services.get(LocationService.class.getName());
                if (controller == null) {
                    notes.add("!! LocationService is not running");
                    break;
                }
                Location location = new Location("gps");
                location.setLatitude(Double.parseDouble(word[1]));
                location.setLongitude(Double.parseDouble(word[2]));
                location.setSpeed(Float.parseFloat(word[3]));
                location.setBearing(Float.parseFloat(word[4]));
                location.setAccuracy(Float.parseFloat(word[5]));
                // Stamped with the current time so the fix counts as fresh.
                location.setTime(System.currentTimeMillis());
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                ((LocationService) controller.get()).onLocationChanged(location);
                break;
            }
            default:
                // An unknown step word stops the run, since later steps could not be trusted.
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    /** The shown view with this id name (the Nth of them), newest dialog first, then the activity. */
    private View find(String idName, int index) {
        // getIdentifier returns 0 for an unknown name.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no view id named " + idName);
        }
        List<View> found = new ArrayList<>();
        List<Dialog> dialogs = dialogs();
        // Dialogs are searched newest first and the activity last, so index 0 prefers the newest
        // dialog.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            collect(dialogs.get(i).getWindow().getDecorView(), view -> view.getId() == id && view.isShown(), found);
        }
        collect(top().getWindow().getDecorView(), view -> view.getId() == id && view.isShown(), found);
        if (found.size() <= index) {
            // Callers treat the null as "nothing to do"; the note tells the reader why.
            notes.add("!! no " + idName + " on the screen");
            return null;
        }
        return found.get(index);
    }

    /**
     * Depth-first, a parent before its children, so matches come in layout order.
     */
    private static void collect(View view, Predicate<View> wanted, List<View> found) {
        if (wanted.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wanted, found);
            }
        }
    }

    /** Picks an options menu item as a tap would, from the menu the activity and its fragments make now. */
    private void menu(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Activity activity = top();
        // A fresh menu on each call, so it reflects the activity's current state.
        Menu menu = new MenuBuilder(activity);
        // Creates and then prepares the menu, in the order the framework uses before showing it.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        MenuItem item = menu.findItem(id);
        // A hidden or disabled item is only noted, as it could not be tapped.
        if (item == null || !item.isVisible() || !item.isEnabled()) {
            notes.add("!! menu item " + idName + (item == null ? " is not in the menu" : " is hidden or disabled"));
        } else {
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        }
    }

    /** Lets the app's background work finish (bounded), the app's clock running with real time; then SECONDS more of app time. */
    private void waitForApp(long appMillis) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + WAIT_LIMIT_MILLIS;
        int quiet = 0;
        // Ends after 10 quiet rounds in a row (about one second of nothing running) or at the time
        // limit.
        while (quiet < 10 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            // The looper clock moves by the same 100 ms that was slept, so app time keeps pace
            // with real time.
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
            follow();
            // Busy while any AsyncTask runs or waits in the queue, or the main looper has work
            // due.
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !ShadowLooper.shadowMainLooper().isIdle();
            quiet = busy ? 0 : quiet + 1;
        }
        // Extra app time goes in steps of at most a second: 2500 ms runs as 1000, 1000 and 500.
        for (long passed = 0; passed < appMillis; passed += 1000) {
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(Math.min(1000, appMillis - passed)));
            // The short sleep lets background threads answer between steps.
            Thread.sleep(20);
            follow();
        }
    }

    /** Lets the screen settle after a step and follows the activities and services the app starts. */
    private void settle() {
        // Half a second of app time lets posted work and animations run before intents are
        // followed.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(500));
        follow();
        ShadowLooper.shadowMainLooper().idle();
    }

    private void follow() {
        // Starting one activity or service can start others, so rounds repeat until one changes
        // nothing, at most 20.
        for (int round = 0; round < 20; round++) {
            boolean changed = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                startActivity(intent);
                changed = true;
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                startService(intent);
                changed = true;
            }
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                // Only services this class started are destroyed; others are ignored.
                ServiceController<? extends Service> controller = intent.getComponent() == null ? null
                        : services.remove(intent.getComponent().getClassName());
                if (controller != null) {
                    controller.destroy();
                    changed = true;
                }
            }
            boolean topGone = false;
            // Scans from the top down; only the first removed top is still resumed, and those
            // below it were already stopped.
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (activities.get(i).get().isFinishing()) {
                    boolean isTop = i == activities.size() - 1;
                    close(activities.remove(i), isTop && !topGone);
                    topGone |= isTop;
                    changed = true;
                }
            }
            if (topGone && !activities.isEmpty()) {
                // The activity now on top comes back through restart, start and resume, as
                // returning to it would.
                activities.get(activities.size() - 1).restart().start().resume().postResume();
            }
            ShadowLooper.shadowMainLooper().idle();
            if (!changed) {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        // A permission request is a system screen, not an activity: the asker is paused and the
        // intent kept for a "permission" step.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            notes.add("(the system asks: " + String.join(", ", intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + ")");
            if (asking == null) {
                asking = activities.get(activities.size() - 1).pause();
            }
            permissionRequest = intent;
            return;
        }
        // Intents for other apps are noted and not started.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            notes.add("(another app is asked to open: " + intent + ")");
            return;
        }
        String name = intent.getComponent().getClassName();
        int flags = intent.getFlags();
        boolean newTask = (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        int existing = -1;
        // Keeps the last match, the newest instance of that class.
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i).get().getClass().getName().equals(name)) {
                existing = i;
            }
        }
        // CLEAR_TOP only acts when an instance is already on the stack.
        boolean clearTop = existing >= 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean topResumed = true;
        // With [Login, Main, Settings] and Main started with CLEAR_TOP, Settings is closed;
        // CLEAR_TASK closes all. Only the first one closed was resumed.
        while (!activities.isEmpty() && (newTask || (clearTop && activities.size() > existing + 1))) {
            close(activities.remove(activities.size() - 1), topResumed);
            topResumed = false;
        }
        // With SINGLE_TOP the kept instance gets the intent; if nothing above it was closed it is
        // still resumed and must pause first.
        if (clearTop && !newTask && (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            ActivityController<? extends Activity> kept = activities.get(existing);
            (topResumed ? kept.pause().newIntent(intent) : kept.newIntent(intent).restart().start()).resume().postResume();
            return;
        }
        // Without SINGLE_TOP the old instance is closed and a new one is built below.
        if (clearTop && !newTask) {
            close(activities.remove(existing), topResumed);
            topResumed = false;
        }
        ActivityController<? extends Activity> previous = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        // The old top pauses before the new one starts and stops after it, the order the system
        // follows.
        if (previous != null && topResumed) {
            previous.pause();
        }
        try {
            activities.add(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (previous != null && topResumed) {
            previous.stop();
        }
    }

    private static void close(ActivityController<? extends Activity> controller, boolean resumed) {
        // Only a resumed activity needs pause and stop; the others were stopped already.
        if (resumed) {
            controller.pause().stop();
        }
        controller.destroy();
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            notes.add("(a service of another app is asked to start: " + intent + ")");
            return;
        }
        String name = intent.getComponent().getClassName();
        // A running service is not created again; each start only calls its start command.
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, controller);
        }
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    private Activity top() {
        return activities.get(activities.size() - 1).get();
    }

    /** The dialogs shown over the top activity, oldest first. */
    private List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        Activity top = activities.isEmpty() ? null : top();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            // Unwraps wrappers such as a themed context to reach the activity that owns the
            // dialog.
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // Keeps dialogs of the top activity or of no activity, each once.
            if (dialog.isShowing() && (context == top || !(context instanceof Activity)) && !shown.contains(dialog)) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /** Writes NNN.png (the top window over the activity) and NNN.txt (the step, then the visible texts). */
    private void record(int number, String step) throws Exception {
        // Zero-padded to three digits: step 7 becomes 007.
        String name = String.format("%03d", number);
        StringBuilder texts = new StringBuilder("# " + step + "\n");
        for (String note : notes) {
            texts.append(note).append('\n');
        }
        notes.clear();
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            texts.append("(toast) ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        // With no activity left only the text file is written.
        if (activities.isEmpty()) {
            Files.write(new File(out, name + ".txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        View screen = top().getWindow().getDecorView();
        // At least one pixel each way, as a bitmap cannot be 0 wide or high.
        int width = Math.max(1, screen.getWidth());
        int height = Math.max(1, screen.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        List<Dialog> dialogs = dialogs();
        int covering = -1;
        // Remembers the last dialog that fills the whole screen.
        for (int i = 0; i < dialogs.size(); i++) {
            View window = dialogs.get(i).getWindow().getDecorView();
            if (window.getWidth() >= width && window.getHeight() >= height) {
                covering = i;
            }
        }
        // The activity's texts are listed only when no dialog covers it.
        if (covering < 0) {
            texts.append("== ").append(top().getClass().getSimpleName()).append('\n');
            texts(screen, texts);
        }
        int dimmed = -1;
        for (int i = 0; i < dialogs.size(); i++) {
            // Remembers the last dialog that dims what is behind it.
            if ((dialogs.get(i).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                dimmed = i;
            }
        }
        for (int i = 0; i < dialogs.size(); i++) {
            Dialog dialog = dialogs.get(i);
            View window = dialog.getWindow().getDecorView();
            // Lists the covering dialog and those above it, or all of them when none covers.
            if (i >= covering) {
                texts.append("== dialog ").append(dialog.getClass().getSimpleName()).append('\n');
                texts(window, texts);
            }
            if (i == dimmed) {
                // Darkens everything drawn so far, just below the dimming dialog.
                canvas.drawColor(0x99000000);
            }
            canvas.save();
            // Dialog windows are drawn centred on the screen picture.
            canvas.translate((width - window.getWidth()) / 2f, (height - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        try (OutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        Files.write(new File(out, name + ".txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void texts(View view, StringBuilder texts) {
        // A hidden view hides its whole subtree, so the walk stops there.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field shows its hint, as the screen would.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                // Line breaks are flattened so each text takes one line of the file.
                texts.append(text.toString().replace('\n', ' '));
                if (textView.getError() != null) {
                    texts.append("  [error: ").append(textView.getError()).append(']');
                }
                texts.append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
