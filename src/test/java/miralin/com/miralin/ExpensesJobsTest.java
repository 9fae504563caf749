/*
 * Robolectric tests that drive the old-API main activity through its expenses tab: each test
 * starts from signUpAndLogIn, seeds expenses with the app's own ExpenseServiceTask_OldAPI, then
 * opens tab index 2 and checks the list rows, the edit form, attachments and the add flow. Most
 * taps open a confirmation dialog, so the helpers follow them with yes(), which presses the latest
 * dialog's positive button and idles the main looper so the next fragment is in place before
 * anything is read. Server round trips are asynchronous, so results are awaited with waitUntil and
 * a condition on the views rather than asserted at once. Gallery stands in for the media store
 * provider so that a gallery pick resolves to a file path.
 */
package miralin.com.miralin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.android.billingclient.api.PaidBilling;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;

import miralin.com.miralin.Dialogs.Subscription_package_dialog;
import miralin.com.miralin.Fragments.Expenses_Fragments.Edit_Expense_Fragment;
import miralin.com.miralin.OldApiAdapter.ExpenseListAdapter_OldAPI;
import miralin.com.miralin.OldApiControllers.ExpensesController_OldAPI.EditExpensesController_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Expense_oldApi;
import miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI.ExpenseServiceTask_OldAPI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * signUpAndLogIn, waitUntil, idle, settle, pickDate, row, latestDialog, paywall, at and serverUrl
 * are not declared here and come from AppTestBase or its ancestors.
 */
public class ExpensesJobsTest extends AppTestBase {

    @Test
    public void pickedDayListsItsExpenses() {
        // The email given here must match the one passed to store, because store posts with that
        // account's credentials.
        MainActivity_OldAPI main = signUpAndLogIn("days@example.com");
        Calendar day = Calendar.getInstance();
        // Three days back keeps the picked day apart from today, which the list shows by default
        // in the other tests.
        day.add(Calendar.DATE, -3);
        // early and late in the day, and early the next day
        store(main, "days@example.com", 12.5, at(day, 0, 0, 30));
        store(main, "days@example.com", 20, at(day, 23, 58, 0));
        // Hour 24 lands past midnight, so this expense belongs to the next day and must not be
        // listed.
        store(main, "days@example.com", 99, at(day, 24, 0, 30));

        ListView list = openExpensesTab(main);
        pickDate(main.findViewById(R.id.date_tev), day);
        // A count of two, not three, is what proves the day boundary: 12.5 and 20 are listed and
        // 99 is not.
        waitUntil("the day's expenses", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // Costs are shown with two decimals, so 12.5 reads "12.50" and 20 reads "20.00"; row 0 is
        // the earlier expense.
        assertEquals("12.50", text(row(list, 0), R.id.cost_tev));
        assertEquals("20.00", text(row(list, 1), R.id.cost_tev));
        // store always uses category id 3, which the row shows as the parking label.
        assertEquals(main.getString(R.string.category_parking), text(row(list, 0), R.id.type));
        // a list view also takes the adapter of an empty list
        new ListView(main).setAdapter(new ExpenseListAdapter_OldAPI(main, R.layout.expense_item_fragment_layout, new ArrayList<>(), null));
    }

    @Test
    public void addingAnExpenseWaitsForAPaidSubscription() {
        MainActivity_OldAPI main = signUpAndLogIn("spender@example.com");
        // The paywall dialog is kept because PaidBilling.pay needs it later to complete the
        // purchase.
        Subscription_package_dialog plans = paywall(main);
        ListView list = openExpensesTab(main);
        // Without a paid subscription the add item is disabled on the expenses tab.
        assertFalse(addItem(main).isEnabled());

        // Paying alone does not enable the item; the app only learns of the subscription when it
        // asks the server again.
        PaidBilling.pay(plans, "token-spender");
        // the trips tab, opened for the first time, asks the server for the status again
        main.getTabLayout().getTabAt(1).select();
        // Waits on the activity's own flag, so the menu read below reflects the new status.
        waitUntil("the subscription to be seen", main::isHaveAccessToPayingFeatures);
        main.getTabLayout().getTabAt(2).select();
        // addItem builds a new menu, so the enabled state is read again after the status change.
        MenuItem add = addItem(main);
        assertTrue(add.isEnabled());
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, add);
        // Confirms the dialog that the add item opens, which brings up the empty edit form.
        yes();
        Edit_Expense_Fragment form = form(main);
        Spinner categories = form.getView().findViewById(R.id.spr_category);
        // The category is chosen by its label, not by position; with no break, the last matching
        // position wins if a label repeats.
        for (int i = 0; i < categories.getCount(); i++)
            if (categories.getItemAtPosition(i).equals(main.getString(R.string.category_lunch))) categories.setSelection(i);
        ((EditText) form.getView().findViewById(R.id.edt_total)).setText("18.75");
        // save taps Save and confirms, and the list is refreshed from the server after that.
        save(form);

        waitUntil("the saved expense in the list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("18.75", text(row(list, 0), R.id.cost_tev));
        assertEquals(main.getString(R.string.category_lunch), text(row(list, 0), R.id.type));
    }

    @Test
    public void anExpenseIsEditedThenDeleted() {
        MainActivity_OldAPI main = signUpAndLogIn("editor@example.com");
        // An expense dated now is listed without picking a day.
        store(main, "editor@example.com", 30, new Date());
        ListView list = openExpensesTab(main);
        waitUntil("today's expense", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        Edit_Expense_Fragment form = open(main, list);
        ((EditText) form.getView().findViewById(R.id.edt_total)).setText("45.10");
        // The edited total replaces the old one; the count staying at one shows the expense was
        // updated, not added.
        save(form);
        waitUntil("the updated expense", () -> list.getAdapter().getCount() == 1 && "45.10".equals(text(row(list, 0), R.id.cost_tev)));

        // a pasted subtotal of four decimals is cut to two, and the total of 1000 or more is kept
        form = open(main, list);
        ((EditText) form.getView().findViewById(R.id.edt_subtotal)).setText("1234.5678");
        // Typing a subtotal recomputes the total at once; with the stored taxes at zero, 1234.5678
        // becomes 1234.57.
        assertEquals("1234.57", ((EditText) form.getView().findViewById(R.id.edt_total)).getText().toString());
        save(form);
        // The row shows this total without decimals, rounding 1234.57 to 1235.
        waitUntil("the updated expense", () -> "1235".equals(text(row(list, 0), R.id.cost_tev)));

        form = open(main, list);
        // Delete asks for a confirmation like Save does, so yes() follows.
        form.getView().findViewById(R.id.trash_btn).performClick();
        yes();
        // With no expense left, the list is hidden and the empty label shows in its place.
        waitUntil("the deletion", () -> main.findViewById(R.id.no_expense_tev).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void anExpenseOpensInItsOwnProvinceOrRegion() {
        MainActivity_OldAPI main = signUpAndLogIn("regions@example.com");
        // "YT" is a province code and "V" a region code; the form must select each in its state
        // spinner.
        store(main, "regions@example.com", 5, new Date(), "YT");
        store(main, "regions@example.com", 6, new Date(), "V");
        ListView list = openExpensesTab(main);
        waitUntil("today's expenses", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // Yukon by its official code, and "V", Rhone-Alpes in France
        assertEquals("Yukon", ((Spinner) open(main, list).getView().findViewById(R.id.spr_state)).getSelectedItem());
        // Popping the form returns to the list so the second row can be tapped.
        main.getSupportFragmentManager().popBackStack();
        idle();
        // Row 1 is expected to hold the "V" expense, the second one stored.
        row(list, 1).performClick();
        yes();
        // The expected text is the region label exactly as the app's spinner lists it.
        assertEquals("Rh\u00e9ne-Alpes", ((Spinner) form(main).getView().findViewById(R.id.spr_state)).getSelectedItem());
    }

    @Test
    public void aPhotoOrAPickedFileIsAttachedAndViewed() throws Exception {
        MainActivity_OldAPI main = signUpAndLogIn("receipts@example.com");
        // Stored at 0:00:30 today, so the date cell shows hour 0 and minute 0.
        store(main, "receipts@example.com", 8, at(Calendar.getInstance(), 0, 0, 30));
        ListView list = openExpensesTab(main);
        waitUntil("today's expense", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // A camera activity is registered for the image-capture intent so that the intent resolves
        // and the app can start it.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        Edit_Expense_Fragment form = open(main, list);
        attachmentAction(form, R.id.btn_photo);
        // The capture is started for a result, so it is read from the started-for-result queue.
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo location handed to the camera is a content URI of the app's FileProvider, not
        // a plain file path.
        assertEquals("miralin.com.miralin.Tools.GenericFileProvider", output.getAuthority());
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4};
        // Writes the bytes where the form expects the photo, as a camera app would, before the
        // result is delivered.
        Files.write(new File(form.getCurrentPhotoPath()).toPath(), photo);
        // Delivering RESULT_OK makes the form take the file at getCurrentPhotoPath as its
        // attachment.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent());
        save(form);
        // The list shows a thumbnail only once the saved expense has an attachment.
        waitUntil("the thumbnail in the list", () -> row(list, 0).findViewById(R.id.thumbnail_imv).getVisibility() == View.VISIBLE);
        // the expense keeps its time
        assertTrue(text(row(list, 0), R.id.date_tev).endsWith("| 0:0"));
        // The viewer must get the same bytes back from the server, typed as JPEG.
        assertArrayEquals(photo, download(view(main, open(main, list)), "image/jpeg"));
        main.getSupportFragmentManager().popBackStack();
        idle();

        File receipt = new File(main.getCacheDir(), "receipt.png");
        byte[] scan = {(byte) 0x89, 'P', 'N', 'G', 5, 6, 7};
        Files.write(receipt.toPath(), scan);
        // Gallery.path is static, so the provider created below reads this file path on each
        // query.
        Gallery.path = receipt.getPath();
        // Registering Gallery under the media store authority routes the app's query of the picked
        // URI to it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        form = open(main, list);
        attachmentAction(form, R.id.btn_file);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // The id 42 is not looked up: Gallery answers any URI with the one path set above.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 42)));
        save(form);
        // An empty back stack means the form closed after saving, so the list is back.
        waitUntil("the list after the save", () -> main.getSupportFragmentManager().getBackStackEntryCount() == 0);
        settle();
        // The picked file replaces the photo, and is served back typed as PNG.
        assertArrayEquals(scan, download(view(main, open(main, list)), "image/png"));
    }

    @Test
    public void theEditFormAndItsControllerKeepTheExpenseRules() throws Exception {
        MainActivity_OldAPI main = signUpAndLogIn("rules@example.com");
        openExpensesTab(main);
        Edit_Expense_Fragment form = new Edit_Expense_Fragment();
        // Opening the form by hand, with a null first listener argument, gives a form for a new
        // expense with nothing to prefill.
        form.setListener(null, main);
        main.transition(form, "");
        idle();

        // no cost: the form asks for one and sends nothing
        save(form);
        assertEquals(main.getString(R.string.enter_a_cost_value), ((EditText) form.getView().findViewById(R.id.edt_total)).getError().toString());
        // The controller is tested directly on this form, apart from the form's own controller.
        EditExpensesController_OldAPI controller = new EditExpensesController_OldAPI(form, null, 7);
        controller.setCost(0, 0, 0, 0);
        // A label that is not among the categories leaves the controller without a category.
        controller.setCategory("no such category");
        assertFalse(controller.costNotEmpty());
        assertFalse(controller.hasCategory());
        // The fourth value is the sum of the first three: 10 + 0.5 + 0.75 = 11.25.
        controller.setCost(10, 0.5, 0.75, 11.25);
        controller.setCategory(main.getString(R.string.category_fuel));
        assertTrue(controller.costNotEmpty());
        assertTrue(controller.hasCategory());

        // the attachment sent with the expense, from a picked file
        File receipt = new File(main.getCacheDir(), "scan.receipt.png");
        Files.write(receipt.toPath(), new byte[]{1, 2, 3});
        // A file URI is read into the expense's attachment with the user's branch root.
        controller.setAttachment(main, Uri.fromFile(receipt), main.getUserOldAPI(), 0);
        JSONObject json = miralin.com.miralin.NewApi.API.Models.File.transfertToJson(controller.getCurrentExpense().getAttachment());
        // The original name keeps every dot, while the extension is only the part after the last
        // dot.
        assertEquals("scan.receipt.png", json.getString("originalName"));
        assertEquals("png", json.getString("extension"));
        assertEquals("image/png", json.getString("mimeType"));
        // The file's three bytes are sent Base64-encoded.
        assertEquals(Base64.getEncoder().encodeToString(new byte[]{1, 2, 3}), json.getString("byteArray"));
        assertEquals((int) main.getUserOldAPI().getIdBranchRoot(), json.getInt("idBranchRoot"));
        // A URI to a file that does not exist leaves no attachment, replacing the one set before.
        controller.setAttachment(main, Uri.fromFile(new File(main.getCacheDir(), "gone.png")), main.getUserOldAPI(), 0);
        assertNull(controller.getCurrentExpense().getAttachment());

        // Leaving the form without saving must not add anything to the list.
        form.getView().findViewById(R.id.back_btn).performClick();
        waitUntil("the list, still empty", () -> main.findViewById(R.id.no_expense_tev).getVisibility() == View.VISIBLE);
    }

    // ------------------------------------------------------------------ helpers

    private static ListView openExpensesTab(MainActivity_OldAPI main) {
        // Tab index 2 is the expenses tab; idling lets its fragment attach before the list view is
        // looked up.
        main.getTabLayout().getTabAt(2).select();
        idle();
        return main.findViewById(R.id.expenses_list_listView);
    }

    /** The options menu's shared "action" item as the bar shows it on the current tab. */
    private static MenuItem addItem(MainActivity_OldAPI main) {
        // A new MenuBuilder on each call means no state carries over from an earlier read.
        Menu menu = new MenuBuilder(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // The prepare step runs too, as the action bar does before it shows the menu, so the
        // item's current state is read.
        main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu.findItem(R.id.action);
    }

    private static void yes() {
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posts, such as the fragment transaction that
        // shows the form.
        idle();
    }

    private static Edit_Expense_Fragment form(MainActivity_OldAPI main) {
        // Idles first so a pending transaction has made the form visible.
        idle();
        for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment instanceof Edit_Expense_Fragment && fragment.isVisible()) return (Edit_Expense_Fragment) fragment;
        // A missing form fails the test here rather than with a null later.
        throw new AssertionError("no expense form");
    }

    /** Taps the list's first row and confirms the edit. */
    private static Edit_Expense_Fragment open(MainActivity_OldAPI main, ListView list) {
        // Only the first row is ever opened by this helper.
        row(list, 0).performClick();
        yes();
        return form(main);
    }

    private static void save(Edit_Expense_Fragment form) {
        form.getView().findViewById(R.id.save_btn).performClick();
        yes();
    }

    private static void attachmentAction(Edit_Expense_Fragment form, int button) {
        // Tapping the attachment image opens a dialog whose buttons pick photo, file or view.
        form.getView().findViewById(R.id.imv_exp_attachment).performClick();
        // The button is looked up inside the latest dialog, which is the one just opened.
        latestDialog().findViewById(button).performClick();
        idle();
    }

    /** The viewer the app asks for to show the form's attachment. */
    private static Intent view(MainActivity_OldAPI main, Edit_Expense_Fragment form) {
        attachmentAction(form, R.id.btn_view);
        // The viewer is started without a result, so the plain started-activity queue holds it.
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        return viewer;
    }

    private static byte[] download(Intent viewer, String type) throws Exception {
        assertEquals(type, viewer.getType());
        // The data URI is opened with java.net.URL, so it must be an address that URL can fetch,
        // such as the test server's.
        try (InputStream in = new URL(viewer.getData().toString()).openStream()) {
            return in.readAllBytes();
        }
    }

    private static void store(MainActivity_OldAPI main, String email, double cost, Date date) {
        // Expenses without a given region are stored in "QC".
        store(main, email, cost, date, "QC");
    }

    /** Stores a parking expense in that province, state or region with the app's own expense task. */
    private static void store(MainActivity_OldAPI main, String email, double cost, Date date, String state) {
        Expense_oldApi expense = new Expense_oldApi();
        // The vehicle and contact come from the logged-in session, so the expense belongs to the
        // account the list shows.
        expense.setIdVehicule(main.getSelectedGps().getIdVehicule());
        expense.setIdContact(main.getCurrentContact_oldAPI().getIdContact());
        expense.setIdCategory(3);
        expense.setExpenseDateTime(date.getTime());
        // Subtotal and cost are equal because both taxes are zero.
        expense.setSubTotal(cost);
        expense.setTax1(0d);
        expense.setTax2(0d);
        expense.setCost(cost);
        expense.setPaymentMethod(1);
        expense.setState(state);
        // A one-element array lets the anonymous listener set a flag that the waiting lambda can
        // read.
        boolean[] posted = new boolean[1];
        // The password must match the one the account was signed up with.
        ExpenseServiceTask_OldAPI task = new ExpenseServiceTask_OldAPI(serverUrl(), email, "secret");
        task.setListener(new ExpenseServiceTask_OldAPI.ExpenseServiceTaskListener() {
            @Override
            public void expensesReceived(String errorMessage, ArrayList<Expense_oldApi> expenses) {
            }

            @Override
            public void expenseDelete(String errorMessage) {
            }

            @Override
            public void expensePosted(String errorMessage) {
                posted[0] = errorMessage == null;
            }
        });
        task.postExpense(expense, serverUrl()).execute();
        // Blocks until the server has stored the expense, so the list loaded afterwards includes
        // it.
        waitUntil("the stored expense", () -> posted[0]);
    }

    /** The phone's media store as a gallery pick leaves it: the picked image's file path, no preview. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded so Robolectric can route queries to it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Each query returns one row with only the DATA column holding the path, whatever URI,
            // projection or selection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * The view must be a TextView, or the cast fails.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
