/*
 * Drives the forgot-password dialog on LoginActivity: open clicks the link and returns the dialog
 * it showed, and submit fills and sends that dialog, so open must come first. One test pulls the
 * new password out of the outbox text and logs in with it; the other checks the empty and
 * unknown-address messages and that the untouched user keeps the old password.
 */
package com.jalbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J5: forgot password mails a new one, which logs the user in. */
public class ForgotPasswordTest extends AppHost {

    private static Dialog open(LoginActivity login) {
        click(login, R.id.txtForgotPassword);
        return ShadowDialog.getLatestDialog();
    }

    private static void submit(Dialog dialog, String email) {
        ((TextView) dialog.findViewById(R.id.edtForgotPassEmail)).setText(email);
        dialog.findViewById(R.id.txtSubmit).performClick();
    }

    @Test
    public void newPasswordFromTheMailLogsIn() {
        String email = newEmail("fay");
        activeUser(email, "secret1", "Fay", "Female", "1990-01-01");
        LoginActivity login = start(LoginActivity.class);
        submit(open(login), email);
        dialogMessage();
        // Group 1 is the run of non-space characters after "password is: ", so text ending
        // "password is: ab12" yields ab12.
        Matcher m = Pattern.compile("password is: (\\S+)").matcher(get("/outbox?email=" + email));
        assertTrue("a new password in the mail", m.find());
        type(login, R.id.edtEmailAddress, email);
        type(login, R.id.edtPassword, m.group(1));
        click(login, R.id.txtLogin);
        next(login, AdditionalProfileInfoActivity.class);
    }

    @Test
    public void forgotPasswordChecksTheFieldAndTheServer() {
        String gus = newEmail("gus");
        activeUser(gus, "secret1", "Gus", "Male", "1990-01-01");
        LoginActivity login = start(LoginActivity.class);
        Dialog dialog = open(login);
        submit(dialog, "");
        assertEquals(login.getString(R.string.message_empty_field), dialogMessage());
        // The nobody prefix gives an address that differs from a registered one but is not
        // registered itself.
        submit(dialog, "nobody" + gus);
        assertEquals("This email address is not registered with us.", dialogMessage());

        // Gus, who asked for nothing, keeps his password.
        type(login, R.id.edtEmailAddress, gus);
        type(login, R.id.edtPassword, "secret1");
        click(login, R.id.txtLogin);
        next(login, AdditionalProfileInfoActivity.class);
    }
}
