/*
 * Exercises the Facebook button of LoginActivity with accounts fed in through the StandInAccount
 * system property, then reads back what was saved for the logged-in user. account() writes the
 * property before each click, and the @After method clears it and logs the LoginManager out, so no
 * account or session carries into the next test. fbFriend and profile read the id and token held
 * by UserDetails, so they describe only the user from the most recent finished login.
 */
package com.jalbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.facebook.StandInAccount;
import com.facebook.login.LoginManager;
import com.jalbedor.utils.UserDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J6 Facebook login through the stand-in, J7 birth-date verification of a Facebook user. */
public class FacebookLoginTest extends AppHost {

    @After
    public void signOutStandIn() {
        System.clearProperty(StandInAccount.PROPERTY);
        LoginManager.getInstance().logOut();
    }

    /** Makes the stand-in sign in this Facebook account (birthday MM/dd/yyyy, or none). */
    private static void account(String id, String birthday, String... friends) throws JSONException {
        // The friends go in as a JSON array of ids, and the birthday key is added only when one is
        // given, so a null birthday yields an account with no birthday at all.
        JSONObject account = new JSONObject().put("id", id).put("email", id + "@example.com")
                .put("first_name", "Fay").put("last_name", "Lu").put("gender", "female")
                .put("friends", new JSONArray(friends));
        System.setProperty(StandInAccount.PROPERTY, (birthday == null ? account : account.put("birthday", birthday)).toString());
    }

    private static String fbId() {
        // Keeps only the digits of a fresh newEmail result and prefixes them with fb.
        return "fb" + newEmail("").replaceAll("\\D", "");
    }

    private static UserDetails me() {
        return UserDetails.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Whether the server shows the other user to the app's user as a Facebook friend. */
    private static String fbFriend(String otherId) throws JSONException {
        // Scans the whole data list; the first entry whose user_id matches gives its
        // are_afb_friends flag, and a user not in the list gives null, which fails any equality
        // check against YES or NO.
        JSONArray users = ws("get_chat_users", "user_id", me().getUserId(), "page_index", "",
                "accesstoken", me().getAccessToken()).getJSONArray("data");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("user_id").equals(otherId)) {
                return users.getJSONObject(i).getString("are_afb_friends");
            }
        }
        return null;
    }

    private static JSONObject profile() throws JSONException {
        return ws("user_profile_n_preference", "user_id", me().getUserId(), "accesstoken", me().getAccessToken())
                .getJSONObject("data").getJSONArray("profile_data").getJSONObject(0);
    }

    @Test
    public void facebookLoginSavesFriendsAndSplashResendsThem() throws Exception {
        String[] friend = {fbId(), fbId()};
        String[] friendUser = new String[2];
        for (int i = 0; i < 2; i++) {
            // Both friends are registered directly with facebook_login before the app runs, and
            // only their user_ids are kept for the flag checks.
            friendUser[i] = withPhoto(ws("facebook_login", "facebook_id", friend[i], "email_address",
                    friend[i] + "@example.com", "first_name", "Gus", "last_name", "Ng", "gender", "male",
                    "birthdate", "1988-01-02", "device_type", "Android", "device_token", "t")
                    .getJSONArray("data").getJSONObject(0), "Gus").getString("user_id");
        }

        // No account: the stand-in cancels and the login screen stays.
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.imgFbLogin);
        // Drains every started intent: each must lack a component, so no screen was opened after
        // the cancelled sign-in.
        for (Intent started; (started = shadowOf(login).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }

        // Only friend[0] is listed, so the flags come out YES for it and NO for friend[1]; the
        // MM/dd/yyyy birthday comes back as yyyy-MM-dd.
        account(fbId(), "03/05/1990", friend[0]);
        click(login, R.id.imgFbLogin);
        next(login, AdditionalProfileInfoActivity.class);
        assertEquals("Fay", profile().getString("first_name"));
        assertEquals("1990-03-05", profile().getString("birth_date"));
        assertEquals("YES", fbFriend(friendUser[0]));
        assertEquals("NO", fbFriend(friendUser[1]));

        // On the next start the splash screen sends the friends Facebook has then.
        String id = me().getFacebookId();
        // Same Facebook id, but the friend list is swapped to friend[1]; the flags go through
        // waitFor because they are checked after the splash has already moved on.
        account(id, "03/05/1990", friend[1]);
        next(start(SplashActivity.class), AdditionalProfileInfoActivity.class);
        waitFor("the new friend list", () -> {
            try {
                return "YES".equals(fbFriend(friendUser[1])) && "NO".equals(fbFriend(friendUser[0]));
            } catch (JSONException e) {
                // The condition lambda cannot throw the checked JSONException, so it is rethrown
                // as an assertion failure.
                throw new AssertionError(e);
            }
        });

        // The same Facebook account logs in again as the same user.
        String userId = me().getUserId();
        // The property still holds the account from the splash step, so this login carries the
        // same Facebook id.
        login = start(LoginActivity.class);
        click(login, R.id.imgFbLogin);
        next(login, AdditionalProfileInfoActivity.class);
        assertEquals(userId, me().getUserId());
    }

    @Test
    public void facebookUserWithoutBirthdayGivesIt() throws Exception {
        // Without a birthday the login lands on BirthdateVerificationActivity instead of the
        // profile screen.
        account(fbId(), null);
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.imgFbLogin);
        BirthdateVerificationActivity verify = next(login, BirthdateVerificationActivity.class);

        click(verify, R.id.txtVerifyBirthdate);
        assertEquals(verify.getString(R.string.birthdate_verification_blank), dialogMessage());

        click(verify, R.id.txtBirthDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 6 is stored as 07.
        picker.updateDate(1991, 6, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work queued by the positive button before the verify click.
        shadowOf(Looper.getMainLooper()).idle();
        click(verify, R.id.txtVerifyBirthdate);
        next(verify, AdditionalProfileInfoActivity.class);
        assertEquals("Active", me().getUserStatus());
        assertEquals("1991-07-20", profile().getString("birth_date"));
    }
}
