package miralin.com.miralin.NewApi.API.Models;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One contact as read from the server's contact list.
 */
public class Contact_Item {

    private int id;
    private String firstName;
    private String lastName;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Parses the "data" array of the response into contacts. The first missing key or non-object
     * element stops parsing. Contacts parsed before it are kept, and the list is never null.
     */
    public static ArrayList<Contact_Item> getContactsArrayFromData(String json){
        ArrayList<Contact_Item> contacts = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(json);
            JSONArray ctObjects = new JSONArray(object.getString("data"));

            for (int  i =0; i<ctObjects.length(); i++){
                Contact_Item contact = new Contact_Item();
                JSONObject ctObject = (JSONObject) ctObjects.get(i);
                contact.setId(ctObject.getInt("id"));
                contact.setFirstName(ctObject.getString("firstName"));
                contact.setLastName(ctObject.getString("lastName"));
                contacts.add(contact);
            }
        } catch (Exception e) {
            Log.d("Error", "Error: " + e);
        }
        return contacts;
    }
}
