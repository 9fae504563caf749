/*
 * Robolectric tests of the favorites tab (index 3) and the tools tab (index 4) of the old-API main
 * activity. Favorites are seeded by posting JSON straight to the test server with call, which
 * sends HTTP Basic credentials for the given account with the password "secret", and what the app
 * saved is read back with recent. UI steps go through addAFavorite (options menu, then the
 * confirmation dialog), type (focus, text, then focus given up so that leave-field handlers run)
 * and shown, which finds the visible fragment of a class. PostingWebView records what the web
 * portal posts, so its login page and form can be checked without a network.
 */
package miralin.com.miralin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;

import miralin.com.miralin.Fragments.Favorite_Fragments.Edit_Favorite_Fragment;
import miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI.FavoriteDTO_OldAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Shared helpers such as signUpAndLogIn, waitUntil, idle, settle, pickDate, latestDialog, prefs,
 * texts, drawn, launch, follow and serverUrl come from AppTestBase or its ancestors.
 */
public class FavoritesToolsJobsTest extends AppTestBase {

    @Test
    public void favoritesTabListsTheAccountsFavoritesAndAPinShowsOneOnTheMap() throws Exception {
        // An idFavorite of -1 is sent with every seeded favorite, and the server stores each as
        // its own record.
        MainActivity_OldAPI main = openFavorites("list@example.com",
                "{\"idFavorite\":-1,\"destination\":\"Rue Sherbrooke Ouest, Montreal, QC H3A\",\"endRadius\":300,\"comment\":\"Office\"}");
        ListView list = main.findViewById(R.id.favorites_listView);

        // The row's texts are joined with newlines; the check expects the street and city on their
        // own lines and the radius of 300.
        String row = texts(list.getChildAt(0));
        // The row text is the assertion message, so a mismatch shows what the row held.
        assertTrue(row, row.contains("Rue Sherbrooke Ouest\nMontreal\n") && row.contains("300\n"));
        list.getChildAt(0).findViewById(R.id.pin_icon).performClick();
        idle();
        // the map is centred on the favorite: its dot at the middle, inside its circle
        View map = main.findViewById(R.id.map_lyt);
        // The map is drawn onto a shadow canvas so the circles it paints can be counted and
        // located.
        ShadowCanvas drawn = drawn(map);
        // Three circles are drawn, and the third one (index 2) is the one checked against the
        // map's centre.
        assertEquals(3, drawn.getCirclePaintHistoryCount());
        // The centre is allowed half a pixel either way.
        assertEquals(map.getWidth() / 2f, drawn.getDrawnCircle(2).centerX, 0.5);
        assertEquals(map.getHeight() / 2f, drawn.getDrawnCircle(2).centerY, 0.5);
        // The pin tap must leave no dialog showing over the map.
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void addAndEditOpenTheFavoriteEditorAndBackReturnsToTheList() throws Exception {
        MainActivity_OldAPI main = openFavorites("edit@example.com",
                "{\"idFavorite\":-1,\"destination\":\"Rue Notre-Dame Est, Montreal, QC H2Y\",\"endRadius\":250}");
        Edit_Favorite_Fragment editor = addAFavorite(main);
        // The editor takes the whole screen, so the tab bar is hidden.
        assertEquals(View.GONE, main.getTabLayout().getVisibility());
        // a start place ticked and left empty marks the start field, not the address
        ((CheckBox) editor.getView().findViewById(R.id.start_adress_chbx)).setChecked(true);
        // Giving up focus on the emptied start field is what triggers its check.
        type(editor.getView().findViewById(R.id.start_edt), "");
        assertEquals(main.getString(R.string.error_loading_address), String.valueOf(((EditText) editor.getView().findViewById(R.id.start_edt)).getError()));
        assertEquals(null, ((EditText) editor.getView().findViewById(R.id.dest_edt)).getError());
        // Back is sent as a down and an up event, a full key press, so the activity handles it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        // Back removes the editor and brings the tab bar back.
        assertFalse(editor.isAdded());
        assertTrue(main.getTabLayout().isShown());

        ListView list = main.findViewById(R.id.favorites_listView);
        // The edit icon opens the same editor as the menu, also hiding the tabs.
        list.getChildAt(0).findViewById(R.id.edit_icon).performClick();
        idle();
        shown(main, Edit_Favorite_Fragment.class);
        assertEquals(View.GONE, main.getTabLayout().getVisibility());
    }

    @Test
    public void aScrolledFavoritesListShowsAndEditsEachRowsOwnFavorite() throws Exception {
        MainActivity_OldAPI main = signUpAndLogIn("long@example.com");
        // Twelve favorites at street numbers 100 to 111, so each row is told apart by its address.
        for (int i = 0; i < 12; i++)
            call("POST", "/app/api/favoriteService/save", "long@example.com", "{\"idFavorite\":-1,\"destination\":\"" + (100 + i) + " Rue Peel, Montreal, QC H3A\",\"endRadius\":250}");
        main.getTabLayout().getTabAt(3).select();
        ListView list = main.findViewById(R.id.favorites_listView);
        waitUntil("the favorites list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 12);

        // a short list scrolled to its end: its rows come back for other favorites
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        // Twelve scrolls of 300 pixels, 3600 in all, are enough to reach the end.
        for (int i = 0; i < 12; i++) list.scrollListBy(300);
        assertEquals(11, list.getLastVisiblePosition());
        View last = list.getChildAt(list.getChildCount() - 1);
        // The last position is expected to hold the favorite posted first, at number 100.
        assertEquals("100 Rue Peel", ((TextView) last.findViewById(R.id.address_favorite_tev)).getText().toString());
        // The edit icon of a reused row must open the favorite that row now shows, not the one it
        // showed before.
        last.findViewById(R.id.edit_icon).performClick();
        settle();
        View edit = shown(main, Edit_Favorite_Fragment.class).getView();
        assertEquals("100 Rue Peel, Montreal, QC H3A", ((EditText) edit.findViewById(R.id.dest_edt)).getText().toString());
    }

    @Test
    public void aFavoriteTypedInTheEditorIsGeocodedSavedThenEdited() throws Exception {
        // With no favorites seeded, openFavorites returns once the empty list's adapter is set,
        // and the empty label is shown.
        MainActivity_OldAPI main = openFavorites("save@example.com");
        assertTrue(main.findViewById(R.id.no_favorite_tev).isShown());
        View form = addAFavorite(main).getView();
        EditText address = form.findViewById(R.id.dest_edt);
        // Save with an empty address only marks the field.
        form.findViewById(R.id.save_favorite).performClick();
        assertEquals(main.getString(R.string.error_empty_field), String.valueOf(address.getError()));
        type(address, "chemin inconnu");
        // An address the geocoder cannot find is marked after the lookup, so the check waits for
        // the error.
        waitUntil("the unknown address marked", () -> main.getString(R.string.error_loading_address).equals(String.valueOf(address.getError())));

        // an emptied radius is left for Save to ask for
        type(form.findViewById(R.id.rayon_edt), "");
        // Giving up focus after typing sends the address to the geocoder, which replaces the text
        // with the formatted address.
        type(address, "grande allée est québec");
        waitUntil("the geocoded address", () -> address.getText().toString().equals("Grande Allée Est, Québec, QC G1R"));
        // Filling the radius again before Save lets the save go through.
        type(form.findViewById(R.id.rayon_edt), "120");
        type(form.findViewById(R.id.comments_edt), "Office");
        form.findViewById(R.id.save_favorite).performClick();
        ListView list = main.findViewById(R.id.favorites_listView);
        // The list shows again with one row once the editor closes after a save.
        waitUntil("the new favorite listed", () -> list.isShown() && list.getChildCount() == 1);
        // The row shows the street and city without their accents, unlike the formatted address in
        // the field.
        assertTrue(texts(list.getChildAt(0)).contains("Grande Allee Est\nQuebec\n"));
        // The server record holds the latitude the geocoder found, within 1e-4.
        assertEquals(46.81228, FavoriteDTO_OldAPI.transfertArrayToFavorites(recent("save@example.com")).get(0).getEndLat(), 1e-4);

        list.getChildAt(0).findViewById(R.id.edit_icon).performClick();
        settle();
        View edit = shown(main, Edit_Favorite_Fragment.class).getView();
        type(edit.findViewById(R.id.rayon_edt), "80");
        // saved without a date, it is read back without one
        assertFalse(((CheckBox) edit.findViewById(R.id.pass_trip_chbx)).isChecked());
        // a picked 31 December is shown as it is, with a one-based month
        ((CheckBox) edit.findViewById(R.id.pass_trip_chbx)).setChecked(true);
        TextView since = edit.findViewById(R.id.pass_trip_edt);
        Calendar newYearsEve = Calendar.getInstance();
        // Calendar.DECEMBER is 11, while the field shows the one-based 12.
        newYearsEve.set(newYearsEve.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 31);
        pickDate(since, newYearsEve);
        idle();
        assertEquals(newYearsEve.get(Calendar.YEAR) + ".12.31", since.getText().toString());
        // Save is tapped while the logbook name still has the focus
        EditText logbookName = edit.findViewById(R.id.end_logBook_address);
        // The logbook name is typed while that field has the focus and is never unfocused before
        // Save.
        logbookName.requestFocus();
        logbookName.setText("Ottawa office");
        edit.findViewById(R.id.save_favorite).performClick();
        // The list is back once it shows the radius of 80, the edit saved.
        waitUntil("the updated favorite listed", () -> list.isShown() && texts(list.getChildAt(0)).contains("80\n"));
        // Opening a new editor and cancelling it must not add a record; the stored count below
        // stays at one.
        addAFavorite(main).getView().findViewById(R.id.cancel_favorite).performClick();
        settle();

        // The server's records are checked, not only the list.
        JSONArray stored = new JSONArray(recent("save@example.com"));
        assertEquals(1, stored.length());
        assertEquals("Office", stored.getJSONObject(0).getString("comment"));
        assertEquals(80, stored.getJSONObject(0).getInt("endRadius"));
        assertEquals("Ottawa office", stored.getJSONObject(0).optString("endAddress"));
    }

    @Test
    public void allVehiclesCheckedThenTheVehicleUncheckedLeavesNoneSelected() throws Exception {
        signUpAndLogIn("fleet@example.com");
        // A vehicle added after sign-up reaches the app only with a new login.
        call("POST", "/app/api/vehicleService/vehicles", "fleet@example.com", "{\"make\":\"Ford\",\"model\":\"Transit\",\"year\":\"2018\"}");
        // Logging in again through the login screen loads a session whose vehicle list includes
        // the new vehicle.
        LoginActivity login = launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.user_edt)).setText("fleet@example.com");
        ((EditText) login.findViewById(R.id.password_edt)).setText("secret");
        login.findViewById(R.id.connect_btn).performClick();
        MainActivity_OldAPI main = follow(login, MainActivity_OldAPI.class);
        settle();
        main.getTabLayout().getTabAt(3).select();
        settle();
        // The editor's vehicle spinner lists checkbox rows, built here through its adapter.
        View form = addAFavorite(main).getView();
        Spinner vehicles = form.findViewById(R.id.vehicle_spinner);
        ((CheckBox) vehicles.getAdapter().getView(0, null, vehicles).findViewById(R.id.checkbox)).setChecked(true);
        ((CheckBox) vehicles.getAdapter().getView(1, null, vehicles).findViewById(R.id.checkbox)).setChecked(false);
        // Position 0 is checked and position 1 then unchecked, and the summary must read the
        // selected_vehicle text.
        assertEquals(main.getString(R.string.selected_vehicle), ((TextView) form.findViewById(R.id.spinner_tev)).getText().toString());
    }

    @Test
    public void favoritesOpenInASessionWithoutAVehicleList() throws Exception {
        MainActivity_OldAPI main = openFavorites("allcars@example.com",
                "{\"idFavorite\":-1,\"destination\":\"Rue Notre-Dame Est, Montreal, QC H2Y\",\"endRadius\":250,\"allVehicles\":true}");
        // The vehicle list is cleared after loading, so both editors below open with no vehicles.
        main.vehicles = null;
        ((ListView) main.findViewById(R.id.favorites_listView)).getChildAt(0).findViewById(R.id.edit_icon).performClick();
        settle();
        View edit = shown(main, Edit_Favorite_Fragment.class).getView();
        // The editor still fills in the favorite's address without a vehicle list.
        assertTrue(((EditText) edit.findViewById(R.id.dest_edt)).getText().toString().startsWith("Rue Notre-Dame Est"));
        // and a new favorite
        main.getSupportFragmentManager().popBackStack();
        idle();
        addAFavorite(main);
        // No assertion follows: opening a new editor without a vehicle list must only not throw.
        settle();
    }

    @Test
    public void aSaveTheServerRefusesLeavesTheEditorOpen() throws Exception {
        MainActivity_OldAPI main = openFavorites("refused@example.com",
                "{\"idFavorite\":-1,\"destination\":\"Rue Notre-Dame Est, Montreal, QC H2Y\",\"endRadius\":250,\"comment\":\"Office\"}");
        // the password was changed elsewhere since this session began
        prefs().edit().putString(MainActivity_OldAPI.PASSWORD_KEY, "changed").commit();
        ((ListView) main.findViewById(R.id.favorites_listView)).getChildAt(0).findViewById(R.id.edit_icon).performClick();
        // The stored password no longer matches the server's, so the save is refused.
        settle();
        Edit_Favorite_Fragment edited = shown(main, Edit_Favorite_Fragment.class);
        edited.getView().findViewById(R.id.save_favorite).performClick();
        settle();
        // A refused save keeps the editor visible rather than returning to the list.
        assertTrue(edited.isVisible());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        View added = addAFavorite(main).getView();
        type(added.findViewById(R.id.dest_edt), "Rue Notre-Dame Est");
        type(added.findViewById(R.id.comments_edt), "Office");
        // A new favorite is refused the same way and its editor stays open.
        added.findViewById(R.id.save_favorite).performClick();
        settle();
        assertTrue(added.isShown());
    }

    @Test
    public void toolsTabOpensTheSecurityRoundsAndBackReturns() {
        MainActivity_OldAPI main = signUpAndLogIn("tools@example.com");
        main.getTabLayout().getTabAt(4).select();
        main.findViewById(R.id.security_round_lyt).performClick();
        idle();
        // A new account has no security round, so the placeholder text is shown.
        assertTrue(texts(main.findViewById(R.id.fragment_container)).contains("No security round yet"));

        main.findViewById(R.id.new_security_round_btn).performClick();
        idle();
        // The new-round screen hides the tab bar like the favorite editor does.
        assertEquals(View.GONE, main.getTabLayout().getVisibility());
        main.findViewById(R.id.back_btn).performClick();
        idle();
        assertTrue(main.getTabLayout().isShown());
        // Back returns to the security round list, not to the tools menu.
        assertTrue(main.findViewById(R.id.new_security_round_btn).isShown());
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void webPortalLoadsTheLoginPageOfTheServerMode() {
        MainActivity_OldAPI main = signUpAndLogIn("web@example.com");
        main.getTabLayout().getTabAt(4).select();
        // The portal opens in a web view whose postUrl the shadow records.
        main.findViewById(R.id.odomobile_lyt).performClick();
        idle();
        // The stand-in's mode is none of the portal's hosts.
        assertEquals("", PostingWebView.url);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        // Back leaves the portal and shows the tools entries again.
        assertTrue(main.findViewById(R.id.odomobile_lyt).isShown());

        // Setting the mode preference changes the host the portal posts to.
        prefs().edit().putString(MainActivity_OldAPI.MODE_KEY, "https://tripapp.example").commit();
        main.findViewById(R.id.odomobile_lyt).performClick();
        idle();
        // the credentials go in the posted form, not in the address
        assertEquals("https://www.tripapp.example/mobile/login.jsp", PostingWebView.url);
        // The form is URL-encoded, so the @ in the email becomes %40.
        assertEquals("user=web%40example.com&pass=secret", PostingWebView.body);
    }

    /** A web view that keeps the last page posted to it and the form it posted. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static, so the test reads what the activity's web view posted after the call returns.
         */
        static String url, body;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            PostingWebView.url = url;
            // The form bytes are turned into text with the platform's default charset.
            body = new String(postData);
        }
    }

    /** Signs up, stores the given favorites at the server and opens the favorites tab once its list is loaded. */
    private MainActivity_OldAPI openFavorites(String email, String... favorites) throws Exception {
        MainActivity_OldAPI main = signUpAndLogIn(email);
        // Favorites are stored before the tab opens, so its first load lists them.
        for (String favorite : favorites) call("POST", "/app/api/favoriteService/save", email, favorite);
        main.getTabLayout().getTabAt(3).select();
        ListView list = main.findViewById(R.id.favorites_listView);
        // Waits until every item has a row laid out; with no favorites this holds once the adapter
        // is set, at zero rows.
        waitUntil("the favorites list", () -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
        return main;
    }

    /** "Add a favorite" from the menu, confirmed: the editor, once its map is ready. */
    private static Edit_Favorite_Fragment addAFavorite(MainActivity_OldAPI main) {
        // The menu is built fresh and only created, not prepared; the item must be visible with
        // the add title.
        Menu menu = new MenuBuilder(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem add = menu.findItem(R.id.action);
        assertTrue(add.isVisible());
        assertEquals("Add a favorite", add.getTitle());
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, add);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return shown(main, Edit_Favorite_Fragment.class);
    }

    /** Types into the field as a user does: it takes the focus, and gives it up to the next one. */
    private static void type(EditText field, String text) {
        // Focusing first and unfocusing after makes the field's focus handlers run as they do for
        // a user.
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
    }

    private static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment) && fragment.isVisible()) return type.cast(fragment);
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static String recent(String user) throws Exception {
        // No body is given, so the request is a plain GET.
        return call("GET", "/app/api/favoriteService/recent", user, null);
    }

    private static String call(String method, String path, String user, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl() + path).openConnection();
        connection.setRequestMethod(method);
        // Basic authentication of the account with the password "secret", encoded as UTF-8 and
        // then Base64.
        connection.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString((user + ":secret").getBytes(StandardCharsets.UTF_8)));
        // Output is turned on only when there is a body, so GET requests send none.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws on an error status, so a refused call fails the test right here.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
