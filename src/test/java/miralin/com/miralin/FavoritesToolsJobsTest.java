package miralin.com.miralin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import miralin.com.miralin.Fragments.Favorite_Fragments.Edit_Favorite_Fragment;
import miralin.com.miralin.Fragments.Favorite_Fragments.Favorites_Fragment;
import miralin.com.miralin.OldApiControllers.FavoriteController_OldAPI.EditFavoriteController_OldAPI;
import miralin.com.miralin.OldApiControllers.FavoriteController_OldAPI.FavoriteController_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI.FavoriteDTO_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Favorite_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Position_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI.FavoriteServiceTask_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI.GeocodeServiceTask_OldAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Without Play services the MapViews show their "won't run without Google Play services" notice and
 * never report a ready map: the favorite editor's form, wired in onMapReady, stays inert.
 */
public class FavoritesToolsJobsTest extends AppTestBase {

    @Test
    public void favoritesTabListsTheAccountsFavorites() throws Exception {
        MainActivity_OldAPI main = openFavorites("list@example.com",
                "{\"idFavorite\":-1,\"destination\":\"Rue Sherbrooke Ouest, Montreal, QC H3A\",\"endRadius\":300,\"comment\":\"Office\"}");
        ListView list = main.findViewById(R.id.favorites_listView);

        String row = texts(list.getChildAt(0));
        assertTrue(row, row.contains("Rue Sherbrooke Ouest\nMontreal\n") && row.contains("300\n"));
        assertTrue(texts(main.findViewById(R.id.map_lyt)).contains("Google Play services"));
    }

    @Test
    public void addAndEditOpenTheFavoriteEditorAndBackReturnsToTheList() throws Exception {
        MainActivity_OldAPI main = openFavorites("edit@example.com",
                "{\"idFavorite\":-1,\"destination\":\"Rue Notre-Dame Est, Montreal, QC H2Y\",\"endRadius\":250}");
        Menu menu = new MenuBuilder(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem add = menu.findItem(R.id.action);
        assertTrue(add.isVisible());
        assertEquals("Add a favorite", add.getTitle());
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, add);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Edit_Favorite_Fragment editor = shown(main, Edit_Favorite_Fragment.class);
        assertEquals(View.GONE, main.getTabLayout().getVisibility());
        assertTrue(texts(editor.getView().findViewById(R.id.map_lyt)).contains("Google Play services"));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(editor.isAdded());
        assertTrue(main.getTabLayout().isShown());

        ListView list = main.findViewById(R.id.favorites_listView);
        list.getChildAt(0).findViewById(R.id.edit_icon).performClick();
        idle();
        shown(main, Edit_Favorite_Fragment.class);
        assertEquals(View.GONE, main.getTabLayout().getVisibility());
    }

    /** The editor's form cannot run here, so its controller is driven as the form's listeners would. */
    @Test
    public void aGeocodedFavoriteIsPostedThenUpdatedAndTheListFollows() throws Exception {
        MainActivity_OldAPI main = openFavorites("save@example.com");
        assertTrue(main.findViewById(R.id.no_favorite_tev).isShown());
        Favorites_Fragment favorites = (Favorites_Fragment) main.getSupportFragmentManager().findFragmentByTag("favorites");
        FavoriteServiceTask_OldAPI.favoritesServiceListener_OldAPI listener = new FavoriteController_OldAPI(favorites, main).getListenerOldAPI();

        List<Position_OldAPI> found = new ArrayList<>();
        GeocodeServiceTask_OldAPI geocode = new GeocodeServiceTask_OldAPI(serverUrl(), "save@example.com", "secret");
        geocode.setListener(new GeocodeServiceTask_OldAPI.geocodeListener() {
            public void findLocation(String error, Position_OldAPI position) { found.add(position); }
            public void findAddress(String error, Position_OldAPI position) { }
        });
        geocode.findLocation("grande allée est québec").execute();
        waitUntil("the geocoded address", () -> !found.isEmpty());
        assertEquals("Grande Allée Est, Québec, QC G1R", found.get(0).getFormattedAddress());

        EditFavoriteController_OldAPI editor = new EditFavoriteController_OldAPI(main, new Edit_Favorite_Fragment());
        editor.setListener(listener);
        editor.setEndAdress(found.get(0).getFormattedAddress());
        editor.getCurrentFavorite_OldAPI().setEndLat(found.get(0).getLatitude());
        editor.getCurrentFavorite_OldAPI().setEndLng(found.get(0).getLongitude());
        editor.setEndRadius(120);
        editor.setcomments("Office");
        editor.saveFavorite(null, null, false);
        ListView list = main.findViewById(R.id.favorites_listView);
        waitUntil("the new favorite listed", () -> list.isShown() && list.getChildCount() == 1);
        assertTrue(texts(list.getChildAt(0)).contains("Grande Allee Est\nQuebec\n"));

        Favorite_OldAPI saved = FavoriteDTO_OldAPI.transfertArrayToFavorites(recent("save@example.com")).get(0);
        assertEquals(46.81228, saved.getEndLat(), 1e-4);
        EditFavoriteController_OldAPI edit = new EditFavoriteController_OldAPI(main, new Edit_Favorite_Fragment());
        edit.setListener(listener);
        edit.setCurrentFavorite(saved);
        edit.setEndRadius(80);
        edit.saveFavorite(null, null, false);
        waitUntil("the updated favorite listed", () -> texts(list.getChildAt(0)).contains("80\n"));
        EditFavoriteController_OldAPI cancel = new EditFavoriteController_OldAPI(main, new Edit_Favorite_Fragment());
        cancel.setListener(listener);
        cancel.saveFavorite(null, null, true);
        idle();

        JSONArray stored = new JSONArray(recent("save@example.com"));
        assertEquals(1, stored.length());
        assertEquals("Office", stored.getJSONObject(0).getString("comment"));
        assertEquals(80, stored.getJSONObject(0).getInt("endRadius"));
    }

    @Test
    public void toolsTabOpensTheSecurityRoundsAndBackReturns() {
        MainActivity_OldAPI main = signUpAndLogIn("tools@example.com");
        main.getTabLayout().getTabAt(4).select();
        main.findViewById(R.id.security_round_lyt).performClick();
        idle();
        assertTrue(texts(main.findViewById(R.id.fragment_container)).contains("No security round yet"));

        main.findViewById(R.id.new_security_round_btn).performClick();
        idle();
        assertEquals(View.GONE, main.getTabLayout().getVisibility());
        main.findViewById(R.id.back_btn).performClick();
        idle();
        assertTrue(main.getTabLayout().isShown());
        assertTrue(main.findViewById(R.id.new_security_round_btn).isShown());
    }

    @Test
    public void webPortalLoadsTheLoginPageOfTheServerMode() {
        MainActivity_OldAPI main = signUpAndLogIn("web@example.com");
        main.getTabLayout().getTabAt(4).select();
        main.findViewById(R.id.odomobile_lyt).performClick();
        idle();
        // The stand-in's mode is none of the portal's hosts.
        assertEquals("", shadowOf((WebView) main.findViewById(R.id.webFragment)).getLastLoadedUrl());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(main.findViewById(R.id.odomobile_lyt).isShown());

        prefs().edit().putString(MainActivity_OldAPI.MODE_KEY, "https://tripapp.example").commit();
        main.findViewById(R.id.odomobile_lyt).performClick();
        idle();
        assertEquals("https://www.tripapp.example/mobile/login.jsp?user=web%40example.com&pass=secret",
                shadowOf((WebView) main.findViewById(R.id.webFragment)).getLastLoadedUrl());
    }

    /** Signs up, stores the given favorites at the server and opens the favorites tab once its list is loaded. */
    private MainActivity_OldAPI openFavorites(String email, String... favorites) throws Exception {
        MainActivity_OldAPI main = signUpAndLogIn(email);
        for (String favorite : favorites) call("POST", "/app/api/favoriteService/save", email, favorite);
        main.getTabLayout().getTabAt(3).select();
        ListView list = main.findViewById(R.id.favorites_listView);
        waitUntil("the favorites list", () -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
        return main;
    }

    private static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment) && fragment.isVisible()) return type.cast(fragment);
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static String recent(String user) throws Exception {
        return call("GET", "/app/api/favoriteService/recent", user, null);
    }

    private static String call(String method, String path, String user, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString((user + ":secret").getBytes(StandardCharsets.UTF_8)));
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
