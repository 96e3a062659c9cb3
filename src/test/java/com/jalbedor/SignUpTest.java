/*
 * Sign-up tests. fill types the form and picks a birth date. The first test follows sign-up
 * through the thank-you screen back to the login screen that opened it. It then logs in as the
 * pending user, enters the code mailed to them, and checks the chat connection and the stored
 * birth date. The second test checks the form's own errors and the server's answer for an email
 * already in use.
 */
package com.jalbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.jalbedor.utils.UserDetails;
import com.jalbedor.xmpp.XmppAuthentication;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J2 sign-up, then J3 login of the Pending user and J4 its code from the outbox. */
public class SignUpTest extends AppHost {

    private static SignUpActivity fill(SignUpActivity signUp, String first, String email, String password, String confirm) {
        type(signUp, R.id.edtFirstName, first);
        type(signUp, R.id.edtLastName, "Lee");
        type(signUp, R.id.edtEmailAddress, email);
        type(signUp, R.id.edtPassword, password);
        type(signUp, R.id.edtConfirmPassword, confirm);
        click(signUp, R.id.edtBirthDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 2 is March. The field then shows 5/3/1990, and the
        // server stores 1990-03-05.
        picker.getDatePicker().updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the date callback write the field before the form is saved.
        shadowOf(Looper.getMainLooper()).idle();
        return signUp;
    }

    @Test
    public void signUpVerifyAndLogIn() throws Exception {
        String email = newEmail("ann");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.txtQuickSignup);
        SignUpActivity signUp = fill(next(login, SignUpActivity.class), "Ann", email, "secret1", "secret1");
        // Reopened, the dialog starts on the date in the field, and OK keeps it.
        click(signUp, R.id.edtBirthDate);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5/3/1990", ((TextView) signUp.findViewById(R.id.edtBirthDate)).getText().toString());
        click(signUp, R.id.txtSave);

        ThankYouActivity thanks = next(signUp, ThankYouActivity.class);
        assertTrue(signUp.isFinishing());
        assertTrue(((TextView) thanks.findViewById(R.id.txtEmailId)).getText().toString().contains(email));
        // The thank-you screen closes on its own, which returns control to the login screen.
        waitFor("ThankYou to close", thanks::isFinishing);

        // Back at the Login screen that opened the sign-up.
        assertFalse(login.isFinishing());
        type(login, R.id.edtEmailAddress, email);
        type(login, R.id.edtPassword, "secret1");
        click(login, R.id.txtLogin);
        VerifyCodeActivity verify = next(login, VerifyCodeActivity.class);
        // mailedCode reads the verification code that the server sent to this email.
        type(verify, R.id.edtVerificationCode, mailedCode(email));
        click(verify, R.id.txtVerifyCode);
        next(verify, AdditionalProfileInfoActivity.class);
        // A verified login also authenticates the XMPP connection.
        assertTrue(XmppAuthentication.getInstance(verify).getConnection().isAuthenticated());
        UserDetails me = UserDetails.getInstance(verify);
        assertEquals("1990-03-05", ws("user_profile_n_preference", "user_id", me.getUserId(), "accesstoken",
                me.getAccessToken()).getJSONObject("data").getJSONArray("profile_data").getJSONObject(0)
                .getString("birth_date"));
    }

    @Test
    public void signUpChecksTheFormAndTheServer() throws Exception {
        SignUpActivity signUp = start(SignUpActivity.class);
        click(signUp, R.id.txtSave);
        // On an empty form, the first check to fail is the first name.
        assertEquals(signUp.getString(R.string.msg_blank_first_name), dialogMessage());

        // fill is reused on the same screen, this time with passwords that differ.
        fill(signUp, "Bob", newEmail("bob"), "secret1", "secret2");
        click(signUp, R.id.txtSave);
        assertEquals(signUp.getString(R.string.message_password_mismatch), dialogMessage());

        String used = newEmail("used");
        // Creates an active account so that the email is already taken.
        activeUser(used, "secret1", "Cy", "Male", "1990-01-01");
        fill(signUp, "Bob", used, "secret1", "secret1");
        click(signUp, R.id.txtSave);
        // The expected text comes from calling registration directly with the same email. The
        // password is irrelevant there, since the email is refused either way.
        assertEquals(ws("registration", "email_address", used, "password", "x").getJSONObject("settings")
                .getString("message"), dialogMessage());
    }
}
