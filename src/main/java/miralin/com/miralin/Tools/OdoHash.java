/*
 * Builds a time-based token. The current time plus one minute, in epoch milliseconds with the
 * digit 9 appended, is Base64-encoded and joined to the Base64 of the key.
 */
package miralin.com.miralin.Tools;

import android.util.Base64;

import java.util.Calendar;

public class OdoHash {
    private static final String key = "YOUR_HASH_KEY";

    public static String encrypt(){

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.add(Calendar.MINUTE, 1);

        String time = String.valueOf(c.getTimeInMillis());
        String proxy = time + "9";
        byte[] bytes1 = proxy.getBytes();
        byte[] bytes2 = key.getBytes();
        // Base64.DEFAULT adds line breaks, and removing them keeps the joined token on one line.
        return (Base64.encodeToString(bytes1, Base64.DEFAULT) + Base64.encodeToString(bytes2, Base64.DEFAULT)).replace("\n","");
    }
}
