package miralin.com.miralin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import miralin.com.miralin.NewApi.API.Models.Contact_Item;
import miralin.com.miralin.NewApi.API.Models.Token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class NewApiModelsTest {

    @Test
    public void tokenIsReadFromATokenBodyAndEmptyFromAnErrorBody() {
        assertEquals("a1b2", Token.getTokenFromData("{\"access_token\":\"a1b2\",\"token_type\":\"bearer\",\"expires_in\":3600}").getAccess_token());
        assertNull(Token.getTokenFromData("{\"error\":\"invalid_grant\",\"error_description\":\"Bad credentials\"}").getAccess_token());
        assertNull(Token.getTokenFromData(null).getAccess_token());
    }

    @Test
    public void contactsAreReadFromTheDataListUpToAnIncompleteOne() {
        ArrayList<Contact_Item> contacts = Contact_Item.getContactsArrayFromData(
                "{\"data\":[{\"id\":7,\"firstName\":\"Jane\",\"lastName\":\"Driver\"},{\"id\":8,\"firstName\":\"Paul\"},{\"id\":9,\"firstName\":\"Ann\",\"lastName\":\"Lee\"}]}");
        assertEquals(1, contacts.size());
        assertEquals(7, contacts.get(0).getId());
        assertEquals("Jane", contacts.get(0).getFirstName());
        assertEquals("Driver", contacts.get(0).getLastName());
    }
}
