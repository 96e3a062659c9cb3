/*
 * Exercises VerifyCodeActivity against the codes the server mails to Pending users. A resend must
 * mail a different code, and the latest code must move the user on to the profile step and make
 * sign_in report Active. A blank code, another user's code and a code replaced by a resend must
 * all be refused with a dialog.
 */
package com.jalbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** J4: the mailed code makes a Pending user Active; resend mails a new one. */
public class VerifyCodeTest extends AppHost {

    private static String verify(VerifyCodeActivity screen, String code) {
        type(screen, R.id.edtVerificationCode, code);
        click(screen, R.id.txtVerifyCode);
        return code;
    }

    @Test
    public void resendThenVerify() throws Exception {
        String email = newEmail("vic");
        pendingUser(email, "secret1", "Vic");
        String first = mailedCode(email);
        VerifyCodeActivity screen = logIn(email, "secret1", VerifyCodeActivity.class);
        click(screen, R.id.txtSendPin);
        dialogMessage();
        String second = mailedCode(email);
        assertNotEquals(first, second);
        verify(screen, second);
        next(screen, AdditionalProfileInfoActivity.class);
        // The password goes through encryptPassword before sign_in, and the first data entry's
        // user_status must now read Active.
        assertEquals("Active", ws("sign_in", "email_address", email, "password",
                com.jalbedor.utils.StaticUtils.encryptPassword("secret1")).getJSONArray("data")
                .getJSONObject(0).getString("user_status"));
    }

    @Test
    public void verifyRefusesOtherCodes() {
        String wes = newEmail("wes");
        String zoe = newEmail("zoe");
        pendingUser(wes, "secret1", "Wes");
        pendingUser(zoe, "secret1", "Zoe");
        VerifyCodeActivity screen = logIn(zoe, "secret1", VerifyCodeActivity.class);
        // A single space is expected to count as blank, so the check must look past whitespace.
        verify(screen, " ");
        assertEquals(screen.getString(R.string.msg_blank_verification_code), dialogMessage());

        // Wes's code is not Zoe's, and Zoe's old code is gone after a resend.
        String refused = "Invalid verification code.";
        verify(screen, mailedCode(wes));
        assertEquals(refused, dialogMessage());
        // Zoe's current code is read before the resend so that it becomes the replaced, refused
        // one.
        String old = mailedCode(zoe);
        click(screen, R.id.txtSendPin);
        dialogMessage();
        verify(screen, old);
        assertEquals(refused, dialogMessage());
        // Only the code mailed after the resend is accepted and leads on to the profile step.
        verify(screen, mailedCode(zoe));
        next(screen, AdditionalProfileInfoActivity.class);
    }
}
