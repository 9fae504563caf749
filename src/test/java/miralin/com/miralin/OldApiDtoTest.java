/*
 * Checks the old API's JSON readers and the helpers that the trip jobs use. It reads contacts and
 * subscription plans from server JSON and passes contacts and trips across a Parcel as
 * LoginActivity does. It also covers the trip XML from NMEAGenerator, a trip's JSON, the device
 * configuration default and the km/mile conversions. Inputs are inline JSON and fixed epoch times,
 * and the default time zone is swapped only inside the XML test.
 */
package miralin.com.miralin;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import miralin.com.miralin.NewApi.API.Models.Nmea;
import miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI.ContactDTO_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI.ControllerConfigurationDTO_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI.SubscriptionPackageDTO_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Contact_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.SubscriptionPackage_OldApi;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Trip_OldAPI;
import miralin.com.miralin.Tools.DistanceConverter;
import miralin.com.miralin.Tools.NMEAGenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The old API's JSON as the app parses it, and the trip XML and distance rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class OldApiDtoTest {

    @Test
    public void loginContactKeepsItsIdAndMilesFlagThroughAParcelAndABadForeignContactFailsTheList() throws Exception {
        JSONObject account = new JSONObject("{\"contact\":{\"idContact\":42,\"idUser\":7,\"firstName\":\"Jane\","
                + "\"contactProperties\":{\"displayInMiles\":true}},"
                + "\"foreignContacts\":[{\"idContact\":43,\"idUser\":7,\"contactProperties\":{\"displayInMiles\":false}},"
                + "{\"idContact\":44,\"idUser\":7}]}");
        // Only the inner contact object is adapted here; the foreign contacts are read separately
        // as a list at the end.
        Contact_OldAPI contact = ContactDTO_OldAPI.contactDTOAdaptor(account.getJSONObject("contact"));
        // The full name stays empty even though firstName is present.
        assertEquals("", contact.getFullName());

        // as LoginActivity hands it to MainActivity_OldAPI, across a Parcel
        Bundle extras = new Bundle();
        extras.putParcelable(LoginActivity.Extra.CONTACT, contact);
        extras.putParcelableArrayList(LoginActivity.Extra.EXTERNAL_CONTACTS, new ArrayList<>(Arrays.asList(contact, contact)));
        Parcel parcel = Parcel.obtain();
        // After writing, the Parcel must be rewound to position 0 before reading; otherwise the
        // read would start past the written data.
        extras.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The class loader lets the Bundle rebuild the Contact_OldAPI objects.
        Bundle received = parcel.readBundle(Contact_OldAPI.class.getClassLoader());
        Contact_OldAPI back = received.getParcelable(LoginActivity.Extra.CONTACT);
        assertEquals(42, back.getIdContact());
        assertTrue(back.isMiles());
        ArrayList<Contact_OldAPI> list = received.getParcelableArrayList(LoginActivity.Extra.EXTERNAL_CONTACTS);
        // The list holds the same contact twice, and the second entry also comes back with id 42.
        assertEquals(42, list.get(1).getIdContact());

        try {
            // Contact 44 has no contactProperties, so reading the whole list throws rather than
            // skipping that one entry.
            ContactDTO_OldAPI.contactArrayListDTOAdaptor(account.getJSONArray("foreignContacts"));
            fail("a contact without contactProperties must abort the list");
        } catch (Exception expected) {
            // the login task treats this as an unreadable account
        }
    }

    @Test
    public void plansGivePackagesWithPricesAndDescriptionsAndAPriceWithoutAmountDropsThePrices() throws Exception {
        ArrayList<SubscriptionPackage_OldApi> packages = SubscriptionPackageDTO_OldAPI.SubscriptionPackageDTOAdaptor(new JSONArray(
                "[{\"sku\":\"mobile_monthly\",\"purchaseType\":\"SUBSCRIPTION\",\"subscriptionPeriod\":\"P1M\","
                        + "\"prices\":[{\"country\":\"CA\",\"currency\":\"CAD\",\"price\":4.99}],"
                        + "\"descriptions\":[{\"language\":\"fr-CA\",\"title\":\"Mensuel\",\"description\":\"Chaque mois\"},"
                        + "{\"language\":\"en-CA\",\"description\":\"Every month\"}]},"
                        + "{\"prices\":[{\"country\":\"US\",\"currency\":\"USD\"}],"
                        + "\"descriptions\":[{\"language\":\"en-CA\",\"title\":\"Yearly\"}]}]"));

        SubscriptionPackage_OldApi monthly = packages.get(0);
        assertEquals("mobile_monthly", monthly.getSku());
        assertEquals("P1M", monthly.getSubscriptionPeriod());
        assertEquals("CAD", monthly.getPrices().get(0).getCurrency());
        assertEquals(4.99, monthly.getPrices().get(0).getPrice(), 0);
        assertEquals("Mensuel", monthly.getDescription().get(0).getTitle());
        // A description without a title reads as an empty title, while its description text is
        // kept.
        assertEquals("", monthly.getDescription().get(1).getTitle());
        assertEquals("Every month", monthly.getDescription().get(1).getDescription());

        SubscriptionPackage_OldApi malformed = packages.get(1);
        // The second package has no sku, which reads as empty text.
        assertEquals("", malformed.getSku());
        // Its only price lacks an amount, so the package gets no price list at all rather than a
        // shorter one.
        assertNull(malformed.getPrices());
        // Descriptions are read separately, so they survive the dropped prices.
        assertEquals("Yearly", malformed.getDescription().get(0).getTitle());
    }

    @Test
    public void tripXmlCarriesEachPositionInUtcAndTheEndMessageNone() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is set to a non-UTC one to show that the XML times are written in UTC
        // anyway; the finally block restores it for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Montreal"));
        try {
            // 2024-03-05 14:07:09 UTC
            Nmea start = new Nmea(new Date(1709647629000L), -73.5673, 45.5017, 12.6f, 179.4f, "2");
            start.setComment("Client visit");
            // The end point comes 60 seconds after the start: 1709647689000 minus 1709647629000
            // milliseconds.
            Nmea end = new Nmea(new Date(1709647689000L), -73.5, 45.5, 0f, 0f, "43");

            // Speed 12.6 is rounded to 13 and heading 179.4 to 179; the comment from the first
            // position and the batch element appear in this call but not in the one below.
            assertEquals("<positionData><vehiculeId>7</vehiculeId><deviceId>100009</deviceId><comment>Client visit</comment>"
                    + "<batch>false</batch><nmeas><nmea>240305140709,-73.5673,45.5017,13,179,2</nmea>"
                    + "<nmea>240305140809,-73.5,45.5,0,0,43</nmea></nmeas></positionData>",
                    NMEAGenerator.TripToNmea(new ArrayList<>(Arrays.asList(start, end)), 7, 100009, true));
            // A null list gives just the two ids and an empty nmeas element.
            assertEquals("<positionData><vehiculeId>7</vehiculeId><deviceId>100009</deviceId><nmeas></nmeas></positionData>",
                    NMEAGenerator.TripToNmea(null, 7, 100009, false));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void anUnfinishedTripGivesValidJsonAndCrossesAParcelAndANullFunctionCodeGivesTheDefault() throws Exception {
        Trip_OldAPI trip = new Trip_OldAPI();
        Location start = new Location("gps");
        start.setLatitude(45.5017);
        trip.setStartLocation(start);
        trip.setStartDate(new Date(1709647629000L));
        // The comment holds quotes and a backslash, which toJson must escape for the text to parse
        // back unchanged.
        trip.setComments("Lunch at \"Chez Paul\", C:\\receipts");

        JSONObject json = new JSONObject(Trip_OldAPI.toJson(trip));
        assertEquals("Lunch at \"Chez Paul\", C:\\receipts", json.getString("comments"));
        // With no end set, endAddress is written as empty text and endDate as JSON null.
        assertEquals("", json.getString("endAddress"));
        assertTrue(json.isNull("endDate"));

        Parcel parcel = Parcel.obtain();
        // The Parcel is rewound so that createFromParcel reads from the start.
        trip.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Trip_OldAPI back = Trip_OldAPI.CREATOR.createFromParcel(parcel);
        assertEquals(45.5017, back.getStartLocation().getLatitude(), 0);
        assertEquals(1709647629000L, back.getStartDate().getTime());
        // The unset end location and end date come back as null, not as empty values.
        assertNull(back.getEndLocation());
        assertNull(back.getEndDate());
        // a device status whose last function code is the text null keeps the default code
        assertEquals(ControllerConfigurationDTO_OldAPI.DEFAULT_CODE, ControllerConfigurationDTO_OldAPI.ControllerConfigurationDTOAdaptor(
                "{\"featureEnabled\":true,\"labelFunctions\":[\"F1\",\"F2\"],\"selectedFunctions\":[false,false,false,false],"
                        + "\"selectedTripType\":\"\",\"lastFunction\":{\"code\":\"null\"}}").getCode());
    }

    @Test
    public void distancesConvertBetweenKilometresAndMiles() {
        // One mile is 1.609344 km, so 16.09344 km is 10 miles; the 1e-9 tolerance allows for
        // floating-point rounding.
        assertEquals(10.0, DistanceConverter.kmToMile(16.09344), 1e-9);
        assertEquals(16.09344, DistanceConverter.mileToKm(10.0), 1e-9);
        // Converting miles to kilometres and back returns the starting value within 1e-9.
        assertEquals(123.4, DistanceConverter.kmToMile(DistanceConverter.mileToKm(123.4)), 1e-9);
    }
}
