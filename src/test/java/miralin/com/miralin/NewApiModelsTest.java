/*
 * Checks the new API's models and tasks on fixed inputs: the token and contact readers, the
 * favorite and file JSON round trips, the NMEA text format, and how each service task reports an
 * unreachable host. Parsing is fed inline JSON strings, while the tasks run as AsyncTasks and are
 * awaited with get().
 */
package miralin.com.miralin;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import miralin.com.miralin.NewApi.API.Models.Contact_Item;
import miralin.com.miralin.NewApi.API.Models.Favorite;
import miralin.com.miralin.NewApi.API.Models.File;
import miralin.com.miralin.NewApi.API.Models.Nmea;
import miralin.com.miralin.NewApi.API.Models.Token;
import miralin.com.miralin.NewApi.API.ServerResponse;
import miralin.com.miralin.NewApi.API.Tasks.ContactServiceTask;
import miralin.com.miralin.NewApi.API.Tasks.UserServiceTask;
import miralin.com.miralin.NewApi.API.Tasks.VehicleServiceTasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewApiModelsTest {

    @Test
    public void tokenIsReadFromATokenBodyAndEmptyFromAnErrorBody() {
        // A token body gives its access_token, while an error body and null still return a Token,
        // only with no access token.
        assertEquals("a1b2", Token.getTokenFromData("{\"access_token\":\"a1b2\",\"token_type\":\"bearer\",\"expires_in\":3600}").getAccess_token());
        assertNull(Token.getTokenFromData("{\"error\":\"invalid_grant\",\"error_description\":\"Bad credentials\"}").getAccess_token());
        assertNull(Token.getTokenFromData(null).getAccess_token());
    }

    @Test
    public void contactsAreReadFromTheDataListUpToAnIncompleteOne() {
        ArrayList<Contact_Item> contacts = Contact_Item.getContactsArrayFromData(
                "{\"data\":[{\"id\":7,\"firstName\":\"Jane\",\"lastName\":\"Driver\"},{\"id\":8,\"firstName\":\"Paul\"},{\"id\":9,\"firstName\":\"Ann\",\"lastName\":\"Lee\"}]}");
        // Reading stops at the first contact with a missing field: the second one lacks lastName,
        // so the complete third one is dropped too and only id 7 remains.
        assertEquals(1, contacts.size());
        assertEquals(7, contacts.get(0).getId());
        assertEquals("Jane", contacts.get(0).getFirstName());
        assertEquals("Driver", contacts.get(0).getLastName());
    }

    /** The new API's hosts are not reachable here: no status, no error stream, and no crash. */
    @Test
    public void tasksAnswerMinusOneWhenTheHostCannotBeReached() throws Exception {
        Token token = Token.getTokenFromData("{\"access_token\":\"a1b2\"}");
        Context context = RuntimeEnvironment.getApplication();
        // The four tasks cover the contact, statistics, vehicle and authentication calls, all with
        // the same token.
        for (AsyncTask<Void, Void, ServerResponse> task : Arrays.asList(
                new ContactServiceTask(context, token).getContact(),
                new ContactServiceTask(context, token).getStatistics(token),
                new VehicleServiceTasks(context).getVehiclesItem(),
                new UserServiceTask().getAuthenticateUser(token))) {
            // execute().get() blocks until the background work returns its ServerResponse; -1 is
            // the code reported when no HTTP status was read.
            assertEquals(-1, task.execute().get().getResponseCode());
        }
    }

    @Test
    public void aFavoriteKeepsItsStartPointAndEveryVehicleId() throws Exception {
        Favorite favorite = Favorite.transfertToFavorite("{\"id\":4,\"startLatitude\":45.5017,\"startLongitude\":-73.5673,"
                + "\"vehicles\":[{\"id\":3,\"model\":\"Civic\",\"tags\":\"\"},{\"id\":7,\"model\":\"Transit\",\"tags\":\"\"}]}");
        // The start point is kept as given, and the longitude survives the conversion back to
        // JSON.
        assertEquals(45.5017, favorite.getStartLatitude(), 0);
        assertEquals(-73.5673, Favorite.transfertToJson(favorite).getDouble("startLongitude"), 0);
        // Vehicle ids are joined with commas in list order, so ids 3 then 7 give "3,7".
        assertEquals("3,7", favorite.getVehicleIds());
    }

    @Test
    public void anAttachmentReadFromTheServerIsWrittenBackWithItsPath() throws Exception {
        File file = File.fileDTOAdaptor(new JSONObject("{\"idFile\":12,\"mimeType\":\"image/jpeg\",\"extension\":\"jpg\",\"visibility\":\"PRIVATE\","
                + "\"originalName\":\"receipt.jpg\",\"byteArray\":\"AAEC\",\"compressed\":false,\"path\":\"/files/12/receipt.jpg\"}"));
        // The file is read, written back with transfertToJson and read again, and the path comes
        // through unchanged.
        assertEquals("/files/12/receipt.jpg", File.fileDTOAdaptor(File.transfertToJson(file)).getPath());
    }

    @Test
    public void nmeaMinutesBelowTenKeepTheirLeadingZero() {
        // 0.05 degrees is 3 minutes, written "03" to keep two digits, so latitude 48.05 gives
        // "4803"; longitude 73.005 gives 73 degrees and 0.3 minutes, "7300.3", with W for the
        // negative value.
        assertEquals("000000.00,A,4803,N,7300.3,W,,,010170,,,,2", new Nmea(new Date(0), -73.005, 48.05, 0, 0, "2").toOdo25Format(0));
        // A Nmea built with no arguments leaves its date format unset, as its toString shows.
        assertTrue(new Nmea().toString().contains("dateFormatOdo50=null"));
    }
}
