package miralin.com.miralin.NewApi.API.Models;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Bearer token, read from the OAuth token body.
 */
public class Token implements Serializable {

    private String access_token;

    public String getAccess_token() {
        return access_token;
    }

    /**
     * A null, non-JSON or error body gives a token without access_token; it never returns null.
     */
    public static Token getTokenFromData(String json) {
        Token token = new Token();
        try {
            JSONObject object = new JSONObject(json);
            token.access_token = object.getString("access_token");
        } catch (Exception e) {
            Log.d("Error", "Error: " + e);
        }
        return token;
    }
}
