/*
 * Covers email login from LoginActivity: a complete profile lands on MainActivity with a logged-in
 * XMPP connection, and remember-me refills both fields on the next start. The second test takes
 * one screen through a malformed address, a wrong password and a correct one, checking the dialog
 * each time and that the fields stay empty without remember-me.
 */
package com.jalbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import com.jalbedor.utils.StaticUtils;
import com.jalbedor.xmpp.XmppAuthentication;

import org.junit.Test;

/** J3: log in with email and password. */
public class LoginTest extends AppHost {

    private static String text(LoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    @Test
    public void logInToMainAndRememberMe() {
        String email = newEmail("liz");
        completeProfile(activeUser(email, "secret1", "Liz", "Female", "1990-01-01"));
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edtEmailAddress, email);
        type(login, R.id.edtPassword, "secret1");
        click(login, R.id.checkboxRememberMe);
        click(login, R.id.txtLogin);
        MainActivity main = next(login, MainActivity.class);
        // Login also authenticates the chat connection that XmppAuthentication holds.
        assertTrue(XmppAuthentication.getInstance(main).getConnection().isAuthenticated());
        // The chat password and messages go over TLS only.
        assertTrue(XmppAuthentication.getInstance(main).getConnection().isSecureConnection());

        // Remember-me was ticked, so a fresh LoginActivity comes back checked with both fields
        // filled.
        login = start(LoginActivity.class);
        assertTrue(((CheckBox) login.findViewById(R.id.checkboxRememberMe)).isChecked());
        assertEquals(email, text(login, R.id.edtEmailAddress));
        assertEquals("secret1", text(login, R.id.edtPassword));
    }

    @Test
    public void logInChecksTheFormAndTheServer() throws Exception {
        String ann = newEmail("ann");
        String bob = newEmail("bob");
        activeUser(ann, "secret1", "Ann", "Female", "1990-01-01");
        activeUser(bob, "secret2", "Bob", "Male", "1990-01-01");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edtEmailAddress, "ann.example.com");
        type(login, R.id.edtPassword, "secret1");
        click(login, R.id.txtLogin);
        assertEquals(login.getString(R.string.message_invalid_email), dialogMessage());

        // Bob's password is not Ann's.
        type(login, R.id.edtEmailAddress, ann);
        type(login, R.id.edtPassword, "secret2");
        click(login, R.id.txtLogin);
        // The expected refusal text comes from a sign_in request with the same wrong password put
        // through StaticUtils.encryptPassword, so the assertion follows the server's wording
        // instead of a fixed string.
        String refused = ws("sign_in", "email_address", ann, "password", StaticUtils.encryptPassword("secret2"))
                .getJSONObject("settings").optString("message");
        assertEquals(refused, dialogMessage());

        // Remember-me is off: the next start has empty fields. Bob's profile is not complete yet.
        type(login, R.id.edtEmailAddress, bob);
        // The password field still holds secret2, which is Bob's, so only the email needs
        // changing.
        click(login, R.id.txtLogin);
        next(login, AdditionalProfileInfoActivity.class);
        assertEquals("", text(start(LoginActivity.class), R.id.edtEmailAddress));
    }
}
