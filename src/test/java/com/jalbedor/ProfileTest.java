/*
 * Tests the My Profile screen and its change-password form against the server. member and
 * withPhoto first store a full profile and one photo through the same edit request the app sends,
 * so the screen has values to load. profile opens the screen from the main screen and waits for
 * its three pages. photo and saveWithPhoto answer the camera or gallery picker and save. stored
 * and images read or poll the server's copy. The tests cover loading and saving, replacing,
 * deleting and re-adding photos, the password form's checks in order, a facebook_login user who is
 * refused, unsaved or cancelled photo changes, and requests answered after the screen is
 * recreated.
 */
package com.jalbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.MyVolley;
import com.jalbedor.fragments.EditProfileMainFragment;
import com.jalbedor.interfaces.IParseListener;
import com.jalbedor.utils.RangeSeekBar;
import com.jalbedor.utils.UserDetails;
import com.jalbedor.wsutils.JSONRequestResponse;
import com.jalbedor.wsutils.WSUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J21 my profile (three pages, photos) and J22 change password. */
public class ProfileTest extends AppHost {

    private static File jpeg(File file) throws Exception {
        // The camera's output path may name a directory that does not exist yet, so parents are
        // made first. The file is returned for chaining.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static JSONObject member(String email) throws Exception {
        // A member from SubscriptionTest named Ivy, given the profile below and one photo.
        return withPhoto(SubscriptionTest.member(email, "Ivy"));
    }

    /** Stores profile values and a first photo for the user, sent as the app sends its edit. */
    private static JSONObject withPhoto(JSONObject u) throws Exception {
        Bundle values = new Bundle();
        // Flat key/value pairs, so the array must have an even length. Each pass stores kv[i] as
        // the key and kv[i + 1] as its value, for example "display_name" with "Ivy Q".
        String[] kv = {"user_id", u.getString("user_id"), "accesstoken", u.getString("accesstoken"),
                "display_name", "Ivy Q", "country_id", "1", "state_id", "1", "city_id", "1", "religion_id", "1",
                "height", "170", "caste_id", "2", "nationality_id", "1", "profession_id", "2", "interest_ids", "1,3",
                "mobilenumber", "5551234", "weight", "65"};
        for (int i = 0; i < kv.length; i += 2) {
            values.putString(kv[i], kv[i + 1]);
        }
        HashMap<String, File> files = new HashMap<>();
        // The one attachment, under the key imageA, becomes the user's only stored image, which
        // the tests read as index 0 of profile_images.
        files.put("imageA", jpeg(File.createTempFile("first", ".jpg")));
        JSONRequestResponse request = new JSONRequestResponse();
        request.setAttachFileList(files);
        // A one-element array, so the anonymous listener can set the flag that waitFor polls.
        boolean[] done = {false};
        request.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_EDIT_PROFILE, values), 1, new IParseListener() {
            public void SuccessResponse(JSONObject response, int requestCode) {
                done[0] = true;
            }

            public void ErrorResponse(VolleyError error, int requestCode) {
                // Any error answer fails the test from inside the listener instead of leaving
                // waitFor to time out.
                throw new AssertionError(error);
            }
        });
        waitFor("the first photo", () -> done[0]);
        return u;
    }

    private static JSONObject stored(JSONObject u) throws Exception {
        // The server's current profile_data, profile_images and preference_data for this user,
        // read with the user's own token.
        return ws("user_profile_n_preference", "user_id", u.getString("user_id"), "accesstoken",
                u.getString("accesstoken")).getJSONObject("data");
    }

    /** Waits for the delete on the server: the user has n photos there. */
    private static void images(JSONObject u, int n) {
        // Deletes finish asynchronously, so the server is polled until the count matches.
        waitFor("the delete on the server", () -> {
            try {
                return stored(u).getJSONArray("profile_images").length() == n;
            } catch (Exception e) {
                // Wrapped because the polled lambda cannot throw the checked exceptions that
                // stored declares.
                throw new AssertionError(e);
            }
        });
    }

    private static MyProfileActivity profile(Activity main) {
        click(main, R.id.llMyProfile);
        // next fails unless My Profile was the screen started. The wait then lasts until the third
        // page's Done button exists, that is, until all pages are built.
        MyProfileActivity screen = next(main, MyProfileActivity.class);
        waitFor("the three pages", () -> screen.findViewById(R.id.txtEditProfileDone) != null);
        SubscriptionTest.loaded();
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int seek(Activity screen, int id) {
        // The bar's value type is a wildcard, so the selected maximum is read through Number, for
        // example 170 for the stored height.
        return ((Number) ((RangeSeekBar<?>) screen.findViewById(id)).getSelectedMaxValue()).intValue();
    }

    /** Taps a photo slot, picks camera or gallery, and answers the picker with a small JPEG. */
    private static void photo(MyProfileActivity screen, int slot, boolean camera) throws Exception {
        click(screen, slot);
        // The chooser offers camera and gallery; the entry tapped starts the activity that is
        // fetched next.
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.txtCamera : R.id.txtGallery).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        Intent answer = new Intent();
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
            // Writes the photo where the capture intent asked, and the answer intent stays empty.
            jpeg(new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        } else {
            assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
            // The gallery answers with its own content Uri; its provider names the file in DATA.
            String path = jpeg(File.createTempFile("pick", ".jpg")).getPath();
            // The slot's view id is part of the uri, so cursors registered for different slots
            // never share a uri.
            answer.setData(Uri.parse("content://gallery.standin/images/" + slot));
            shadowOf(screen.getContentResolver()).setCursor(answer.getData(), new BaseCursor() {
                public boolean moveToFirst() {
                    return true;
                }

                public String getString(int column) {
                    return path;
                }

                public void close() {
                }
            });
        }
        // Both paths answer RESULT_OK; for the gallery, the answer carries the uri registered
        // above.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, answer);
    }

    /** Goes to the photo page, puts a photo in the slot and saves the profile. */
    private static void saveWithPhoto(MyProfileActivity screen, int slot, boolean camera) throws Exception {
        // The photo slots are on the third page, reached by the two Next taps.
        click(screen, R.id.txtEdtProfile1Next);
        click(screen, R.id.txtEdtProfile2Next);
        photo(screen, slot, camera);
        click(screen, R.id.txtEditProfileDone);
        // Reads the save's dialog, presumably closing it so the next step starts clean; its
        // wording is not checked here.
        dialogMessage();
    }

    @Test
    public void profileLoadsSavesAndManagesPhotos() throws Exception {
        String email = newEmail("ivy");
        JSONObject me = member(email);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity main = logIn(email, "secret1");
        MyProfileActivity screen = profile(main);
        // Every field shows what withPhoto stored, with ids turned into names by the drop-down
        // data: country 1 shows India, caste 2 Kshatriya, interests 1,3 "Music,Reading".
        assertEquals("Ivy Q", text(screen, R.id.edtDisplayName));
        assertEquals("India", text(screen, R.id.txtCountry));
        assertEquals("Maharashtra", text(screen, R.id.txtState));
        assertEquals("Mumbai", text(screen, R.id.txtCity));
        assertEquals("Hindu", text(screen, R.id.txtReligion));
        assertEquals(170, seek(screen, R.id.seekBarHeight));
        assertEquals("Kshatriya", text(screen, R.id.txtCaste));
        assertEquals("Indian", text(screen, R.id.txtNationality));
        assertEquals("Doctor", text(screen, R.id.txtProfession));
        assertEquals("Music,Reading", text(screen, R.id.txtInterest));
        assertEquals("5551234", text(screen, R.id.edtPhoneNumber));
        assertEquals(65, seek(screen, R.id.seekBarWeight));
        JSONArray images = stored(me).getJSONArray("profile_images");
        String first = images.getJSONObject(0).getString("image_id"), firstFile = images.getJSONObject(0).getString("image_name");
        // A slot holding a server photo carries that photo's image_id as its tag.
        assertEquals(first, screen.findViewById(R.id.imgProfilePic1).getTag());

        click(screen, R.id.chbDisplayName);
        type(screen, R.id.edtDisplayName, "Ivy New");
        click(screen, R.id.txtReligion);
        ListView religions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDropDown);
        // Row 3 of the religion list is stored below as religion_id "4" and shows as Sikh after
        // the reload.
        religions.performItemClick(null, 3, 3);
        click(screen, R.id.txtEdtProfile1Next);
        type(screen, R.id.edtPhoneNumber, "5559876");
        click(screen, R.id.txtEdtProfile2Next);
        // Gallery into slot 2, camera into slot 3, then a gallery photo replacing the server photo
        // in slot 1.
        photo(screen, R.id.imgProfilePic2, false);
        photo(screen, R.id.imgProfilePic3, true);
        photo(screen, R.id.imgProfilePic1, false);
        click(screen, R.id.txtEditProfileDone);
        assertEquals(screen.getString(R.string.your_profile_updated_successfully), dialogMessage());

        JSONObject saved = stored(me), p = saved.getJSONArray("profile_data").getJSONObject(0);
        assertEquals("Ivy New", p.getString("display_name"));
        assertEquals("4", p.getString("religion_id"));
        assertEquals("5559876", p.getString("mobile_number"));
        // Caste was not touched, so it keeps the value withPhoto stored.
        assertEquals("2", p.getString("caste_id"));
        images = saved.getJSONArray("profile_images");
        assertEquals(3, images.length());
        // Replacing slot 1 keeps its image_id but stores a new file under it.
        assertEquals(first, images.getJSONObject(0).getString("image_id"));
        assertNotEquals(firstFile, images.getJSONObject(0).getString("image_name"));
        // The locally cached name and profile image follow the server after the save.
        assertEquals("Ivy New", UserDetails.getInstance(screen).getDisplayName());
        assertEquals(p.getString("profile_image"), UserDetails.getInstance(screen).getProfileImage());

        screen = profile(main);
        assertEquals("Ivy New", text(screen, R.id.edtDisplayName));
        assertEquals("Sikh", text(screen, R.id.txtReligion));
        assertEquals("5559876", text(screen, R.id.edtPhoneNumber));
        String third = images.getJSONObject(2).getString("image_id");
        assertEquals(third, screen.findViewById(R.id.imgProfilePic3).getTag());
        // The delete icon shows only on a slot holding a photo.
        assertTrue(visible(screen, R.id.imgDelete3));
        click(screen, R.id.imgDelete3);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Deleting a server photo asks first, with this message.
        assertEquals(screen.getString(R.string.alert_delete_image), ((TextView) confirm.findViewById(R.id.txtMessage)).getText().toString());
        confirm.findViewById(R.id.txtOk).performClick();
        // After OK the slot's icon hides at once, while the server's count falls from 3 to 2
        // asynchronously, which is why it is polled.
        assertFalse(visible(screen, R.id.imgDelete3));
        images(me, 2);

        // A new photo where a server photo was deleted is a new image of that slot.
        saveWithPhoto(screen, R.id.imgProfilePic3, true);
        // The id the server gave the new third photo, checked again after slot 2 is redone.
        String newThird = stored(me).getJSONArray("profile_images").getJSONObject(2).getString("image_id");
        screen = profile(main);
        click(screen, R.id.imgDelete2);
        confirm(screen.getString(R.string.alert_delete_image), true);
        images(me, 2);
        // After slot 2 is deleted and refilled from the gallery there are 3 images again, and
        // index 2 still holds newThird, so refilling one slot leaves the others' ids alone.
        saveWithPhoto(screen, R.id.imgProfilePic2, false);
        images = stored(me).getJSONArray("profile_images");
        assertEquals(3, images.length());
        assertEquals(newThird, images.getJSONObject(2).getString("image_id"));
    }

    private static void update(Activity screen, String old, String typed, String confirm) {
        // Fills the form's three fields in order and taps Update; each call overwrites what the
        // last one typed.
        type(screen, R.id.edtOldPassword, old);
        type(screen, R.id.edtNewPassword, typed);
        type(screen, R.id.edtConfirmPassword, confirm);
        click(screen, R.id.txtChangePasswordUpdate);
    }

    private static String signIn(String email, String password) throws Exception {
        // Signs in as the app does, encrypting the password first. The answer's settings.success
        // is "1" when the password is accepted and "0" when it is not.
        return ws("sign_in", "email_address", email, "password",
                com.jalbedor.utils.StaticUtils.encryptPassword(password)).getJSONObject("settings").getString("success");
    }

    @Test
    public void changePasswordChecksTheFormAndTheServer() throws Exception {
        String email = newEmail("cam");
        member(email);
        MyProfileActivity screen = profile(logIn(email, "secret1"));
        // The top-right title opens the change-password form.
        click(screen, R.id.txtToprightTitle);
        // The form checks in this order: empty fields, then length (the three-character "abc" is
        // refused), then a mismatch. Only after those does the server judge the old password.
        update(screen, "", "", "");
        assertEquals(screen.getString(R.string.message_empty_field), dialogMessage());
        update(screen, "secret1", "abc", "abc");
        assertEquals(screen.getString(R.string.message_password_length), dialogMessage());
        update(screen, "secret1", "secret2", "secret3");
        assertEquals(screen.getString(R.string.password_not_matched), dialogMessage());
        update(screen, "wrong12", "secret2", "secret2");
        assertEquals("Old password is incorrect.", dialogMessage());
        // A refused change leaves the old password working.
        assertEquals("1", signIn(email, "secret1"));
        update(screen, "secret1", "secret2", "secret2");
        assertEquals("Password changed successfully.", dialogMessage());
        assertEquals("1", signIn(email, "secret2"));
        // After the change only the new password signs in.
        assertEquals("0", signIn(email, "secret1"));
    }

    @Test
    public void facebookUserCannotChangePassword() throws Exception {
        String email = newEmail("fay");
        // nanoTime keeps the account id unique across runs, so facebook_login creates a fresh
        // user.
        JSONObject account = new JSONObject().put("id", "fb" + System.nanoTime()).put("email", email)
                .put("first_name", "Fay").put("last_name", "Book").put("gender", "female").put("birthday", "03/15/1990");
        // The server's facebook_login makes the account, and withPhoto gives it a profile for My
        // Profile to load.
        withPhoto(ws("facebook_login", "facebook_id", account.getString("id"), "email_address", email, "first_name",
                "Fay", "last_name", "Book", "gender", "female", "birthdate", "1990-03-15", "device_type", "Android",
                "device_token", "t").getJSONArray("data").getJSONObject(0));
        // The account is set for the duration of the test and cleared in finally, so later tests
        // start without it.
        System.setProperty(com.facebook.StandInAccount.PROPERTY, account.toString());
        try {
            // The splash leads to login, and the image button there logs in with the account
            // above.
            LoginActivity login = next(start(SplashActivity.class), LoginActivity.class);
            click(login, R.id.imgFbLogin);
            MyProfileActivity screen = profile(next(login, MainActivity.class));
            click(screen, R.id.txtToprightTitle);
            assertEquals(screen.getString(R.string.you_cannot_change_password_logged_in_fb), dialogMessage());
            // The refusal comes instead of the form, whose old-password field never appears.
            assertEquals(null, screen.findViewById(R.id.edtOldPassword));
        } finally {
            System.clearProperty(com.facebook.StandInAccount.PROPERTY);
        }
    }

    @Test
    public void photosNotSavedOrNotConfirmedStayAsTheServerHasThem() throws Exception {
        String email = newEmail("una");
        JSONObject me = member(email);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity main = logIn(email, "secret1");
        MyProfileActivity screen = profile(main);
        String firstFile = stored(me).getJSONArray("profile_images").getJSONObject(0).getString("image_name");
        click(screen, R.id.txtEdtProfile1Next);
        click(screen, R.id.txtEdtProfile2Next);
        photo(screen, R.id.imgProfilePic2, false);
        click(screen, R.id.imgDelete2);
        // An unsaved photo is removed at once, with no confirmation dialog.
        assertFalse(visible(screen, R.id.imgDelete2));
        click(screen, R.id.imgProfilePic3);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtCamera).performClick();
        // A cancelled camera answer leaves slot 3 empty.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        click(screen, R.id.txtEditProfileDone);
        dialogMessage();
        JSONArray images = stored(me).getJSONArray("profile_images");
        // After saving, the server still has only the first photo, under its old file name.
        assertEquals(1, images.length());
        assertEquals(firstFile, images.getJSONObject(0).getString("image_name"));

        screen = profile(main);
        click(screen, R.id.txtEdtProfile1Next);
        click(screen, R.id.txtEdtProfile2Next);
        photo(screen, R.id.imgProfilePic2, true);
        click(screen, R.id.txtEditProfileDone);
        dialogMessage();
        screen = profile(main);
        click(screen, R.id.imgDelete2);
        // This time the photo in slot 2 was saved. Cancel in the confirmation keeps the icon, and
        // the server keeps both photos.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtCancel).performClick();
        assertTrue(visible(screen, R.id.imgDelete2));
        SubscriptionTest.loaded();
        assertEquals(2, stored(me).getJSONArray("profile_images").length());
    }

    @Test
    public void answersAfterTheScreenIsRecreatedDoNotCrashIt() throws Exception {
        String email = newEmail("rae");
        member(email);
        Activity main = logIn(email, "secret1");
        // Taps the entry only so the main screen records the intent; the screen itself is built
        // from that intent on the next line.
        click(main, R.id.llMyProfile);
        // A configuration change while the profile loads: no looper step runs before the old screen goes.
        ActivityController<MyProfileActivity> controller = Robolectric.buildActivity(MyProfileActivity.class,
                startedIntent(main)).create().start().postCreate(null).resume();
        // The first screen's fragment is kept so its answer can be waited for after it is gone.
        EditProfileMainFragment gone = (EditProfileMainFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        controller.recreate();
        // The load answers a fragment whose screen was destroyed. Reaching this wait without a
        // crash, and seeing userData set, is the check.
        waitFor("the first screen's profile", () -> gone.userData != null);

        click(controller.get(), R.id.txtToprightTitle);
        type(controller.get(), R.id.edtOldPassword, "secret1");
        type(controller.get(), R.id.edtNewPassword, "secret2");
        type(controller.get(), R.id.edtConfirmPassword, "secret2");
        boolean[] answered = {false};
        // Flags once any finished request's url contains change_password. The |= keeps the flag
        // set whatever finishes afterwards.
        MyVolley.getRequestQueue().addRequestFinishedListener(r -> answered[0] |= r.getUrl().contains("change_password"));
        controller.get().findViewById(R.id.txtChangePasswordUpdate).performClick();
        // Recreated right after the tap, so the answer arrives for a destroyed screen.
        controller.recreate();
        waitFor("the password answer", () -> answered[0]);
        // The request still took effect on the server.
        assertEquals("1", signIn(email, "secret2"));
    }
}
