/*
 * Checks which screen the app reaches when it starts through SplashActivity: Login when nothing is
 * saved, otherwise the screen that matches the saved user's stage. restart keeps the saved data
 * but logs out of the chat connection. reinstall wipes the UserDetails preferences and the saved
 * user, so each later account in the second test starts with no trace of the one before.
 */
package com.jalbedor;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalbedor.utils.UserDetails;
import com.jalbedor.xmpp.XmppAuthentication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J1: the app starts from SplashActivity and goes where the saved user belongs. */
public class StartTest extends AppHost {

    @Test
    public void splashWithoutSavedUserShowsLogin() {
        next(start(SplashActivity.class), LoginActivity.class);
    }

    /** Starts the app again as a new process would: the saved user stays, the chat connection is gone. */
    private static <T extends Activity> T restart(Class<T> expected) {
        // Logging out first means the chat connection checked after restart must have been opened
        // again by the new start.
        XmppAuthentication.getInstance(RuntimeEnvironment.getApplication()).logout();
        return next(start(SplashActivity.class), expected);
    }

    /** Installs the app anew: nothing saved. */
    private void reinstall() throws ReflectiveOperationException {
        // Mode 0 is MODE_PRIVATE. commit writes synchronously, so the next start already sees
        // empty preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences(UserDetails.PREF_NAME, 0).edit().clear().commit();
        forgetSavedUser();
    }

    @Test
    public void splashTakesTheSavedUserOn() throws Exception {
        String done = newEmail("dan");
        JSONObject dan = activeUser(done, "secret1", "Dan", "Male", "1990-01-01");
        completeProfile(dan);
        logIn(done, "secret1", MainActivity.class);
        MainActivity main = restart(MainActivity.class);
        assertTrue(XmppAuthentication.getInstance(main).getConnection().isAuthenticated());
        // Only the lower-cased chat_id and the @ are compared, because the rest of the XMPP
        // address names the server and resource.
        assertTrue(XmppAuthentication.getInstance(main).getConnection().getUser()
                .startsWith(dan.getString("chat_id").toLowerCase() + "@"));

        String half = newEmail("eve");
        activeUser(half, "secret1", "Eve", "Female", "1991-01-01");
        reinstall();
        // Eve's profile was never completed, so both the login and the later restart stop at
        // AdditionalProfileInfoActivity.
        logIn(half, "secret1", AdditionalProfileInfoActivity.class);
        restart(AdditionalProfileInfoActivity.class);

        // A user who has not entered the mailed code yet starts at Login again.
        String pending = newEmail("pat");
        pendingUser(pending, "secret1", "Pat");
        reinstall();
        logIn(pending, "secret1", VerifyCodeActivity.class);
        restart(LoginActivity.class);
    }
}
