package miralin.com.miralin;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginJobsTest extends AppTestBase {

    @Test
    public void launchScreenShowsVersionAndLoginForm() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        assertTrue(((TextView) login.findViewById(R.id.version)).getText().toString().startsWith("Version "));
        assertTrue(login.findViewById(R.id.connect_btn).isShown());
    }

    @Test
    public void logInOpensTheMainScreenAndSavesTheSession() {
        signUpAndLogIn("first@example.com");
        prefs().edit().clear().commit();
        pointAppAtServer();

        LoginActivity login = launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.user_edt)).setText("first@example.com");
        ((EditText) login.findViewById(R.id.password_edt)).setText("secret");
        login.findViewById(R.id.connect_btn).performClick();
        MainActivity_OldAPI main = follow(login, MainActivity_OldAPI.class);

        assertEquals("first@example.com", prefs().getString(MainActivity_OldAPI.USERNAME_KEY, ""));
        assertEquals(serverUrl(), prefs().getString(MainActivity_OldAPI.MODE_KEY, ""));
        assertTrue(main.getTabLayout().isShown());
    }
}
