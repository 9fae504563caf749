/*
 * Drives the login screen end to end under Robolectric. It covers launching, logging in, signing
 * up through the account and vehicle forms, the password reset, the help and info dialogs, and the
 * daily log file. Each test launches LoginActivity, clicks real views, and then waits on dialogs,
 * toasts, preferences or the next started activity. Tests that need an existing account create it
 * first with signUpAndLogIn or createAccount, so the server answers against real data. Two private
 * helpers fill the sign-up forms and read today's log from external storage.
 */
package miralin.com.miralin;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import miralin.com.miralin.Dialogs.Error_Dialog;
import miralin.com.miralin.Dialogs.ForgetPassword_Dialog;
import miralin.com.miralin.Dialogs.HelpDialog;
import miralin.com.miralin.Dialogs.Infos_Dialog;
import miralin.com.miralin.Dialogs.Register_Dialog;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Contact_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Vehicle_OldAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginJobsTest extends AppTestBase {

    @Test
    public void launchScreenShowsVersionAndLoginForm() {
        // The version label is checked only by its prefix, so any version string passes as long as
        // it starts with "Version ".
        LoginActivity login = launch(LoginActivity.class, new Intent());
        assertTrue(((TextView) login.findViewById(R.id.version)).getText().toString().startsWith("Version "));
        assertTrue(login.findViewById(R.id.connect_btn).isShown());
    }

    @Test
    public void logInOpensTheMainScreenAndSavesTheSession() {
        // a password with a space, '#' and '%'
        LoginActivity signUp = launch(LoginActivity.class, new Intent());
        // Creating the account here means the typed login below can only succeed if this password
        // reaches the server unchanged.
        signUp.createAccount(newAccount("first@example.com", "tea time#50%"), null);
        follow(signUp, MainActivity_OldAPI.class);
        settle();
        // Clearing the preferences drops the first session, so the username and mode asserted at
        // the end must be written by the second login.
        prefs().edit().clear().commit();
        pointAppAtServer();

        LoginActivity login = launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.user_edt)).setText("first@example.com");
        ((EditText) login.findViewById(R.id.password_edt)).setText("tea time#50%");
        login.findViewById(R.id.connect_btn).performClick();
        MainActivity_OldAPI main = follow(login, MainActivity_OldAPI.class);

        assertEquals("first@example.com", prefs().getString(MainActivity_OldAPI.USERNAME_KEY, ""));
        assertEquals(serverUrl(), prefs().getString(MainActivity_OldAPI.MODE_KEY, ""));
        // A visible tab layout shows that the main screen finished its setup after the login.
        assertTrue(main.getTabLayout().isShown());
    }

    @Test
    public void updateCheckWithoutPlayStoreLeavesTheLoginScreenAsItIs() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // The log line proves that the app started its own update check during launch.
        assertTrue(todaysLog().contains("(checkForUpdate) checkForUpdate"));
        // on this phone Play answers the same question with "no Play Store"
        Task<AppUpdateInfo> answer = AppUpdateManagerFactory.create(login).getAppUpdateInfo();
        // Waiting for completion means the answer is known before the asserts run; an
        // InstallException here is the no-Play-Store case.
        waitUntil("Play's answer", answer::isComplete);
        assertTrue(answer.getException() instanceof InstallException);

        // No activity was started and no dialog was shown, so the failed check changed nothing on
        // screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(latestDialog());
        assertTrue(login.findViewById(R.id.connect_btn).isShown());
    }

    @Test
    public void userNameWithLocalPrefixStoresItsServerMode() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        EditText user = login.findViewById(R.id.user_edt);
        // The '#L#' prefix switches the server mode to the rest of the name: here the test server
        // with a trailing slash, as both the toast and the stored mode show.
        user.setText("#L#" + serverUrl() + "/");
        ((EditText) login.findViewById(R.id.password_edt)).setText("secret");
        login.findViewById(R.id.connect_btn).performClick();

        assertEquals("mode local: " + serverUrl() + "/", ShadowToast.getTextOfLatestToast());
        // the request was built before the switch: the server refuses the prefixed name
        waitUntil("the refused login", () -> user.getError() != null);
        // The refusal appears as an error on the user field, not as a dialog.
        assertEquals(login.getString(R.string.error_identification), user.getError().toString());
        // The stored mode keeps the trailing slash exactly as typed.
        assertEquals(serverUrl() + "/", prefs().getString(MainActivity_OldAPI.MODE_KEY, ""));
    }

    @Test
    public void signUpCreatesTheAccountAndItsVehicleThenLogsIn() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // The helper fills both forms and submits them; the app then logs in by itself, and no
        // login fields are typed.
        signUpThroughTheForms(login, "new@example.com");
        MainActivity_OldAPI main = follow(login, MainActivity_OldAPI.class);

        assertEquals("new@example.com", prefs().getString(MainActivity_OldAPI.USERNAME_KEY, ""));
        // The vehicle description joins make, model and year with spaces: Honda, Civic and 2020
        // give "Honda Civic 2020".
        ArrayList<Vehicle_OldAPI> vehicles = main.getIntent().getParcelableArrayListExtra(LoginActivity.Extra.VEHICLES);
        assertEquals("Honda Civic 2020", vehicles.get(0).getDescription());
        // The contact passed as an extra carries the miles choice made on the vehicle form.
        assertTrue(((Contact_OldAPI) main.getIntent().getParcelableExtra(LoginActivity.Extra.CONTACT)).isMiles());
        // the login screen is left without its forms and loading dialogs, usable when the user comes back
        for (Dialog shown : ShadowDialog.getShownDialogs())
            assertFalse(shown.isShowing() && ((ContextWrapper) shown.getContext()).getBaseContext() == login);
        // a miles account: the dashboard's driving-time row keeps its name
        waitUntil("the dashboard in miles", () -> texts(main.findViewById(R.id.buisiness_distance_tev)).equals("0 mi\n"));
        assertEquals(main.getString(R.string.label_business_time), texts(main.findViewById(R.id.perso_tev)).trim());
    }

    @Test
    public void signUpWithATakenEmailShowsTheServerError() {
        // The first sign-up creates the account, so the server refuses the second one with the
        // same e-mail.
        signUpAndLogIn("taken@example.com");
        LoginActivity login = launch(LoginActivity.class, new Intent());
        Dialog account = signUpThroughTheForms(login, "taken@example.com");

        // The error dialog becomes the latest dialog, and its text carries the server's status
        // code and message.
        waitUntil("the error", () -> latestDialog() instanceof Error_Dialog);
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("409 Email already taken."));
        // The account form is closed even though the server refused the account.
        assertFalse(account.isShowing());
    }

    /** Fills the account form, then the vehicle form (a Honda Civic 2020; the US locale preselects miles); returns the account form. */
    private static Dialog signUpThroughTheForms(LoginActivity login, String email) {
        // The sign-up button opens the account form, which is then the latest dialog.
        login.findViewById(R.id.subscribe_btn).performClick();
        Dialog account = latestDialog();
        // fields and values are parallel arrays: values[i] goes into fields[i], so both must keep
        // the same order and length, twelve here, with the password and its confirmation equal.
        int[] fields = {R.id.user_name, R.id.user_last_name, R.id.user_address, R.id.user_block_num, R.id.user_city,
                R.id.user_state, R.id.user_country, R.id.user_zip, R.id.user_email, R.id.user_password,
                R.id.user_confirm_password, R.id.user_phone};
        String[] values = {"Jane", "Driver", "Main Street", "12", "Montreal", "QC", "Canada", "H2X 1Y4",
                email, "secret", "secret", "5145550100"};
        for (int i = 0; i < fields.length; i++) ((EditText) account.findViewById(fields[i])).setText(values[i]);
        ((CheckBox) account.findViewById(R.id.privacy_policy_checkbox)).setChecked(true);
        // Next is pressed only after the privacy box is checked, and the vehicle form then becomes
        // the latest dialog.
        account.findViewById(R.id.next_btn).performClick();

        Dialog vehicle = latestDialog();
        ((EditText) vehicle.findViewById(R.id.make_edt)).setText("Honda");
        ((EditText) vehicle.findViewById(R.id.model_name_edt)).setText("Civic");
        ((EditText) vehicle.findViewById(R.id.year_edt)).setText("2020");
        // Submitting the vehicle form starts the sign-up; nothing waits here, so each caller waits
        // for the outcome itself.
        vehicle.findViewById(R.id.next_btn).performClick();
        // The account form is returned because latestDialog now points at whatever the vehicle
        // step opened.
        return account;
    }

    @Test
    public void notRegisteredShowsTheInfoUntilOk() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.not_register_txtView).performClick();

        Register_Dialog info = (Register_Dialog) latestDialog();
        assertTrue(texts(info.getWindow().getDecorView()).contains("Tap Sign up"));
        // The positive button closes the info; idle lets the dismissal finish before the check.
        info.getButton(Register_Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(info.isShowing());
    }

    @Test
    public void forgotPasswordSendsTheResetOrSaysNoAccount() {
        signUpAndLogIn("forgot@example.com");
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.forgot_password_tvew).performClick();
        ForgetPassword_Dialog form = (ForgetPassword_Dialog) latestDialog();
        EditText email = form.findViewById(R.id.user_email);

        // A malformed address is refused on the device: the error is set at once, with no wait and
        // no request.
        email.setText("not an email");
        form.findViewById(R.id.send_btn).performClick();
        assertEquals(login.getString(R.string.valid_email), email.getError().toString());

        // An address with no account brings a message dialog over the form, and the form stays
        // open for another try.
        email.setText("nobody@example.com");
        form.findViewById(R.id.send_btn).performClick();
        waitUntil("the unknown e-mail", () -> texts(latestDialog().getWindow().getDecorView())
                .contains(login.getString(R.string.no_email_found)));
        assertTrue(form.isShowing());

        // A registered address closes the form, and the message ends with that address followed by
        // a period.
        email.setText("forgot@example.com");
        form.findViewById(R.id.send_btn).performClick();
        waitUntil("the reset message", () -> texts(latestDialog().getWindow().getDecorView())
                .contains(login.getString(R.string.reset_pass_sent) + "forgot@example.com."));
        assertFalse(form.isShowing());
    }

    @Test
    public void helpOpensLinksSendsLogsAndTestsTheConnection() throws Exception {
        // The server address is stored under this preference key before launch, so the help checks
        // and the log lines use the test server.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("android.media.mediacodec.mode", serverUrl()).commit();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.help_btn).performClick();
        HelpDialog help = (HelpDialog) latestDialog();

        help.findViewById(R.id.faq_tev).performClick();
        // The FAQ item starts an activity whose data is the help page address.
        assertEquals("http://www.mileage-app.example/en-ca/helpfaq/", shadowOf(login).getNextStartedActivity().getDataString());

        help.findViewById(R.id.send_email_tev).performClick();
        Intent mail = shadowOf(login).getNextStartedActivity();
        // The mail has one recipient and carries the log file as a content Uri from the app's
        // provider.
        assertEquals("android@mileage.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri logs = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.miralin.Tools.provider", logs.getAuthority());
        // The Uri's last segment names the attached file in the cache folder; its log lines put
        // their text after "] ".
        File attached = new File(login.getCacheDir(), logs.getLastPathSegment());
        assertTrue(new String(Files.readAllBytes(attached.toPath()), StandardCharsets.UTF_8).contains("] " + serverUrl()));

        // The connection test runs in the background, and the toast signals that the server
        // answered.
        help.findViewById(R.id.connection_test_btn).performClick();
        waitUntil("the server check", () -> login.getString(R.string.server_available).equals(ShadowToast.getTextOfLatestToast()));
        help.findViewById(R.id.send_email_btn).performClick();
        // The results mail goes through a chooser, so the mail intent itself sits inside
        // EXTRA_INTENT.
        Intent results = shadowOf(login).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = results.getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the failure message, so a miss prints what was actually sent.
        assertTrue(text, text.contains("Internet OK") && text.contains("Server OK") && text.contains("All servers are up"));
    }

    @Test
    public void helpConnectionTestReportsAFailingServer() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("android.media.mediacodec.mode", serverUrl() + "/missing").commit();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.help_btn).performClick();
        HelpDialog help = (HelpDialog) latestDialog();

        // mailing the results without a test runs the test first
        help.findViewById(R.id.send_email_btn).performClick();
        // Any dialog that replaces help as the latest one means the test finished and reported its
        // problem.
        waitUntil("the failed check", () -> latestDialog() != help);
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains(login.getString(R.string.problem_occured)));
        Intent results = shadowOf(login).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = results.getStringExtra(Intent.EXTRA_TEXT);
        // The mailed text names the failure and includes the server_not_available string.
        assertTrue(text, text.contains("The connection failed: ") && text.contains(login.getString(R.string.server_not_available)));
    }

    @Test
    public void infosFromTheMainMenuShowTheAppVersion() {
        MainActivity_OldAPI main = signUpAndLogIn("infos@example.com");
        // The info item is clicked from the main screen's options menu.
        shadowOf(main).clickMenuItem(R.id.menu_infos);

        Dialog infos = latestDialog();
        assertTrue(infos instanceof Infos_Dialog);
        // This dialog shows the bare version number, without the "Version " prefix that the login
        // screen adds.
        assertEquals("1.0", ((TextView) infos.findViewById(R.id.app_version)).getText().toString());
    }

    @Test
    public void logLinesAreAppendedToTheDailyFileOnExternalStorage() {
        // Each launch writes a url_mode line, so the file must hold two of them appended, not one
        // overwritten.
        launch(LoginActivity.class, new Intent());
        launch(LoginActivity.class, new Intent());

        String log = todaysLog();
        int first = log.indexOf("(url_mode) " + serverUrl());
        // The second search starts just past the first match, so it succeeds only on a second
        // occurrence.
        assertTrue(log, first >= 0 && log.indexOf("(url_mode) " + serverUrl(), first + 1) > first);
        // (?s) lets .* cross newlines, so matches tests the whole file: it must start with a
        // bracketed time of one or two digits per field, then a space and '('.
        assertTrue(log.matches("(?s)\\[\\d{1,2}:\\d{1,2}:\\d{1,2}\\] \\(.*"));
    }

    /** Today's log file: Console writes it under external storage, which Robolectric keeps in its temp folder. */
    private static String todaysLog() {
        // The date part uses Locale.US so the digits stay ASCII whatever the default locale is;
        // the name must match the day the lines were written.
        File file = new File(Environment.getExternalStorageDirectory(), "Miralin/debug/Miralin_logAction_"
                + new SimpleDateFormat("yyyy_MM_dd", Locale.US).format(new Date()) + "_j.txt");
        try {
            // A missing file reads as empty text, so a contains check fails instead of throwing.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            // The IO error is rethrown unchecked so that callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
