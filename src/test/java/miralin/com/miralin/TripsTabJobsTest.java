/*
 * Runs trips-tab scenarios against the test server, each in the same order: sign in, upload trips
 * through send, switch to the tab with openTripsTab, then wait for the list's adapter to reach an
 * expected row count before looking at rows. trips builds three points per start time, and send
 * blocks on a one-slot flag that the Sent listener sets when the upload answers. Rows are read
 * back by id through text, and the details, comments and date picker are driven by clicks on those
 * rows and on the newest dialog.
 */
package miralin.com.miralin;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import miralin.com.miralin.NewApi.API.Models.Nmea;
import miralin.com.miralin.NewApi.API.Tasks.TaskListener;
import miralin.com.miralin.OldApiAdapter.TripsListAdapter_oldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI.LoggerRestfullAPIServiceTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TripsTabJobsTest extends AppTestBase {

    @Test
    public void pickedDayListsItsTripsAndARowOpensItsDetails() {
        MainActivity_OldAPI main = signUpAndLogIn("days@example.com");
        Calendar day = Calendar.getInstance();
        // Two days back, so the picked day is neither today nor the default date the tab shows.
        day.add(Calendar.DATE, -2);
        // the first and the last minute of the day, and the first minute of the next one
        upload(main, "days@example.com", "Client visit", at(day, 0, 0, 30), at(day, 23, 59, 30), at(day, 24, 0, 30));

        ListView list = openTripsTab(main);
        pickDate(main.findViewById(R.id.date_tev), day);
        // Two rows, not three: the upload whose start falls on the next day must stay out of this
        // day's list.
        waitUntil("the day's trips", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        View first = row(list, 0);
        assertEquals("00:00", text(first, R.id.start_hour_tev));
        assertEquals("23:59", text(row(list, 1), R.id.start_hour_tev));
        // The collapsed row shows the trip's last street, the same one the details give as the
        // end.
        assertEquals("Boulevard Saint-Laurent", text(first, R.id.street_tev));
        // Tapping the row's top part expands its details container in place.
        first.findViewById(R.id.top_lyt).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.flyt_details_container).getVisibility());
        assertTrue(text(first, R.id.tev_details_start_date).startsWith("Rue Sainte-Catherine Ouest"));
        assertTrue(text(first, R.id.tev_details_end_date).startsWith("Boulevard Saint-Laurent"));
        assertEquals("Client visit", text(first, R.id.edt_comments));
        idle();
        // the map of the details shows the start and the end
        assertEquals(2, drawn(row(list, 0).findViewById(R.id.map_lyt)).getCirclePaintHistoryCount());
        // a list view also takes the adapter of an empty list
        new ListView(main).setAdapter(new TripsListAdapter_oldAPI(main, R.layout.trip_item_fragment_layout, new ArrayList<>(), null, null, null));
    }

    @Test
    public void aPastTripIsReclassifiedAndCommentedAtTheServer() {
        MainActivity_OldAPI main = signUpAndLogIn("past@example.com");
        upload(main, "past@example.com", "", at(Calendar.getInstance(), 0, 1, 0));
        ListView list = openTripsTab(main);
        waitUntil("today's trip", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // Tapping the location icon changes the trip's class; the reloaded row below must show the
        // business label, so the change reached the server.
        row(list, 0).findViewById(R.id.trip_location_icon_imv).performClick();
        row(list, 0).findViewById(R.id.comments_trip_btn).performClick();
        ((EditText) latestDialog().findViewById(R.id.comments_edt)).setText("Parking paid");
        // Sending the comment brings up a confirmation, answered with its positive button.
        latestDialog().findViewById(R.id.send_btn).performClick();
        ((android.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // picking today again reloads what the server now holds
        Object before = list.getAdapter();
        main.findViewById(R.id.date_tev).performClick();
        ((DatePickerDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The count stays at one, so only a new adapter object shows that the reload has finished.
        waitUntil("the reloaded list", () -> list.getAdapter() != before);
        View reloaded = row(list, 0);
        assertEquals(main.getString(R.string.buisiness), text(reloaded, R.id.trip_location));
        reloaded.findViewById(R.id.top_lyt).performClick();
        assertEquals("Parking paid", text(reloaded, R.id.edt_comments));
    }

    @Test
    public void aTripTheServerRefusesIsPassedOverAndTheNextOneIsSent() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // upload always sends the password "secret", so this test makes its own account to pass
        // another password to send.
        login.createAccount(newAccount("refused@example.com", "tea time#50%"), null);
        MainActivity_OldAPI main = follow(login, MainActivity_OldAPI.class);
        settle();
        Date start = at(Calendar.getInstance(), 0, 1, 0);
        // the first trip's points have no position, and the server refuses it
        ArrayList<ArrayList<Nmea>> trips = trips("", start);
        // Put at index 0 so the refused trip is sent before the valid one; its two points carry no
        // position.
        trips.add(0, new ArrayList<>(Arrays.asList(new Nmea(start, 0, 0, 0, 0, "2"), new Nmea(start, 0, 0, 0, 0, "43"))));
        send(main, "refused@example.com", "tea time#50%", trips);
        ListView list = openTripsTab(main);
        // A single row means the refused trip was skipped and the valid trip after it was still
        // stored.
        waitUntil("the trip after the refused one", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    private static ListView openTripsTab(MainActivity_OldAPI main) {
        // Tab index 1 holds the trips list.
        main.getTabLayout().getTabAt(1).select();
        idle();
        return main.findViewById(R.id.trip_list_listView);
    }

    /** Sends one trip per start time (10 minutes from Rue Sainte-Catherine to Boulevard Saint-Laurent) with the app's upload. */
    private static void upload(MainActivity_OldAPI main, String email, String comment, Date... starts) {
        // Always with the password "secret"; the account must have been made with it.
        send(main, email, "secret", trips(comment, starts));
    }

    /**
     * Each start gives one trip of three points, at +0, +300000 ms and +600000 ms; a start of
     * 00:00:30 gives 00:00:30, 00:05:30 and 00:10:30.
     */
    private static ArrayList<ArrayList<Nmea>> trips(String comment, Date... starts) {
        ArrayList<ArrayList<Nmea>> trips = new ArrayList<>();
        for (Date start : starts) {
            ArrayList<Nmea> points = new ArrayList<>();
            Nmea first = new Nmea(start, -73.57300, 45.50400, 10, 0, "2");
            // Only the first point carries the comment.
            first.setComment(comment);
            points.add(first);
            points.add(new Nmea(new Date(start.getTime() + 300000), -73.57800, 45.51400, 10, 0, "2"));
            points.add(new Nmea(new Date(start.getTime() + 600000), -73.58210, 45.52283, 0, 0, "43"));
            trips.add(points);
        }
        return trips;
    }

    private static void send(MainActivity_OldAPI main, String email, String password, ArrayList<ArrayList<Nmea>> trips) {
        // A one-slot array, because the lambda below and the listener must share a flag that a
        // captured local could not change.
        boolean[] sent = new boolean[1];
        LoggerRestfullAPIServiceTask task = new LoggerRestfullAPIServiceTask(serverUrl(), email, password, "/pushPositionData", trips, "");
        task.setListener(new Sent(sent));
        task.authenticate(main).execute();
        // The listener sets the flag whatever the answer, so a refused upload ends the wait as
        // well.
        waitUntil("the trips upload", () -> sent[0]);
    }

    /**
     * Only the push answer matters; authenticateObtained is left empty.
     */
    private static class Sent implements LoggerRestfullAPIServiceTask.restfullTaskListener, TaskListener {
        private final boolean[] sent;

        Sent(boolean[] sent) {
            this.sent = sent;
        }

        @Override
        public void authenticateObtained(String error, String requestResponse, int code) {
        }

        @Override
        public void pushPositionDataSended(String error, String requestResponse) {
            sent[0] = true;
        }
    }

    private static String text(View view, int id) {
        // Throws if the id is missing or the view is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
