/*
 * Checks the main screen after a real sign-up and login. Each tab must show its own fragment. The
 * notification broadcasts must change the home screen's selection or show the sync message.
 */
package miralin.com.miralin;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import miralin.com.miralin.Fragments.Expenses_Fragments.Expenses_Fragment;
import miralin.com.miralin.Fragments.Favorite_Fragments.Favorites_Fragment;
import miralin.com.miralin.Fragments.Home_Fragments.Home_Fragment;
import miralin.com.miralin.Fragments.Tools_Fragment;
import miralin.com.miralin.Fragments.Trips_Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends AppTestBase {

    @Test
    public void aLoginOpensTheMainScreenAndEachTabShowsItsScreen() {
        MainActivity_OldAPI main = signUpAndLogIn("tabs@example.com");
        // screens is indexed by tab position, so its order must match the tab layout.
        Class<?>[] screens = {Home_Fragment.class, Trips_Fragment.class, Expenses_Fragment.class, Favorites_Fragment.class, Tools_Fragment.class};
        assertEquals(screens.length, main.getTabLayout().getTabCount());
        // Tab 0 is visited last, so the home screen is checked after coming back to it, not only
        // as the start state.
        for (int tab : new int[]{1, 2, 3, 4, 0}) {
            main.getTabLayout().getTabAt(tab).select();
            idle();
            Fragment shown = null;
            // The last visible fragment wins, and the assert expects the one that matches the
            // selected tab.
            for (Fragment fragment : main.getSupportFragmentManager().getFragments())
                if (fragment.isVisible()) shown = fragment;
            assertEquals(screens[tab], shown.getClass());
            assertTrue(shown.getView().isShown());
        }
        // Back on the home tab, its start-trip button is shown.
        assertTrue(main.findViewById(R.id.start_trip_btn).isShown());
    }

    @Test
    public void theNotificationActionsReachTheHomeScreen() {
        MainActivity_OldAPI main = signUpAndLogIn("actions@example.com");

        // Each broadcast is followed by idle so the receiver runs before the check.
        main.sendBroadcast(new Intent("BUSINESS_ACTION"));
        idle();
        assertTrue(main.findViewById(R.id.buisiness_lyt).isSelected());
        main.sendBroadcast(new Intent("PERSONAL_ACTION"));
        idle();
        assertTrue(main.findViewById(R.id.personal_lyt).isSelected());
        // Choosing personal clears the business selection, so the two choices exclude each other.
        assertFalse(main.findViewById(R.id.buisiness_lyt).isSelected());
        main.sendBroadcast(new Intent("SYNCH_ACTION"));
        idle();
        // With no trips saved, the sync action only shows the no_trips_synch toast.
        assertEquals(main.getString(R.string.no_trips_synch), ShadowToast.getTextOfLatestToast());
    }
}
