/*
 * Walks the screen that follows a user's first login through its three pages in Robolectric, then
 * the preference screen, and reads back what the server stored through user_profile_n_preference.
 * pick, click and the photo helpers idle the main looper after each tap, so work the app posts has
 * run before the next step looks at the screen. pickFromGallery answers an ACTION_PICK with a
 * content uri whose registered cursor names a real JPEG file. takePhoto writes a JPEG at the
 * capture intent's output path. The second test checks the first page's refusals and that Skip
 * leaves the stored preference at to_age "0".
 */
package com.jalbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.jalbedor.utils.UserDetails;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J8 additional profile info after the first login, then the preference screen. */
public class ProfileInfoTest extends AppHost {

    /** Taps a row of the drop-down list the app shows. */
    private static void pick(int position) {
        // Relies on the drop-down being the latest dialog shown. The row view comes from the
        // adapter, so it is passed to performItemClick together with its position and id.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.lvDropDown);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Idling runs the item listener's posted work before the caller reads the chosen value.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject profileAndPreference() throws Exception {
        // The token and id come from the UserDetails singleton, so this reads the profile of
        // whoever logged in last.
        UserDetails me = UserDetails.getInstance(RuntimeEnvironment.getApplication());
        return ws("user_profile_n_preference", "user_id", me.getUserId(), "accesstoken", me.getAccessToken())
                .getJSONObject("data");
    }

    /** Picks a photo in the gallery: a small JPEG the gallery's provider names by its path. */
    private static void pickFromGallery(Activity screen) throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        // A real 40x30 JPEG is written, so code that decodes the picked file gets an image.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // A gallery app answers with a content uri; its provider gives the file path.
        Uri uri = Uri.parse("content://com.example.gallery/photos/7");
        // The shadow resolver hands this cursor to any query for exactly this uri. moveToFirst
        // reports a row, getString answers the temp file's path for any column, and close does
        // nothing, so the app can close it freely.
        shadowOf(screen.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return photo.getPath();
            }

            @Override
            public void close() {
            }
        });
        // The photo slot opens a chooser dialog, and its gallery entry starts the pick for a
        // result, which is read back on the next line.
        click(screen, R.id.imgProfilePic1);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.txtGallery));
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Delivers RESULT_OK with the content uri to the screen's onActivityResult, as the gallery
        // would.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Takes a photo with the camera app, which writes it where the app asks. */
    private static void takePhoto(Activity screen) throws Exception {
        click(screen, R.id.imgProfilePic2);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.txtCamera));
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        // The app chooses where the photo goes. The test writes a 30x40 JPEG at that path and
        // answers with no data intent, so the photo exists only at the path the app asked for.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    /**
     * The view overload of click: performClick, then idle the looper, the same as pick.
     */
    private static void click(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstLoginCompletesProfileAndSavesPreference() throws Exception {
        String email = newEmail("pia");
        activeUser(email, "secret1", "Pia", "Female", "1991-04-02");
        // Granted before the login, so tapping the camera entry in takePhoto goes straight to the
        // capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The cast fails the test if a first login lands anywhere other than the additional-info
        // screen.
        AdditionalProfileInfoActivity info = (AdditionalProfileInfoActivity) logIn(email, "secret1");
        // The religion list is loaded asynchronously, and both pick(2) and the religion id read
        // below index into it.
        waitFor("the drop-down lists", () -> GlobalContext.getInstance().religionList != null);

        click(info, R.id.txtCountry);
        pick(1);
        click(info, R.id.txtReligion);
        pick(2);
        // The id is read at the same index that was tapped, so the stored religion_id can be
        // checked against it.
        String religion = GlobalContext.getInstance().religionList.get(2).religionId;
        click(info, R.id.txtEdtProfile1Next);
        click(info, R.id.txtCaste);
        pick(0);
        type(info, R.id.edtPhoneNumber, "5550123");
        click(info, R.id.txtEdtProfile2Next);
        // Both Next taps succeeded, so the pager is on its third page, at index 2.
        assertEquals(2, info.viewPager.getCurrentItem());
        click(info, R.id.txtEditProfileDone);
        // Done with no first photo is refused with this message, and the screen stays open.
        assertEquals(info.getString(R.string.you_must_select_first_profile), dialogMessage());

        pickFromGallery(info);
        takePhoto(info);
        click(info, R.id.txtEditProfileDone);
        // With photos in slots 1 and 2, Done reports success and opens the preference screen.
        assertEquals(info.getString(R.string.addtional_profile_details_entered_successfully), confirm());
        SearchActivity preference = next(info, SearchActivity.class);
        click(preference, R.id.txtNext1);
        click(preference, R.id.txtSavePreference);
        next(preference, MainActivity.class);

        JSONObject data = profileAndPreference();
        JSONObject profile = data.getJSONArray("profile_data").getJSONObject(0);
        assertEquals("Pia T", profile.getString("display_name"));
        assertEquals(GlobalContext.getInstance().countryList.get(1).countryId, profile.getString("country_id"));
        assertEquals(religion, profile.getString("religion_id"));
        // The server's first caste is offered, and page 2 is saved as My Profile saves it.
        assertEquals(new JSONObject(UserDetails.getInstance(info).getDropDownData()).getJSONArray("cast_list")
                .getJSONObject(0).getString("caste_id"), profile.getString("caste_id"));
        assertEquals("5550123", profile.getString("mobile_number"));
        // One stored image for each of the two filled slots.
        assertEquals(2, data.getJSONArray("profile_images").length());
        // profile_image is a full url. Removing the SERVER prefix lets get fetch it, and a body
        // that is empty or reads "no such image" would mean the upload did not land.
        String image = get(profile.getString("profile_image").substring(SERVER.length()));
        assertTrue(!image.isEmpty() && !image.equals("no such image"));
        JSONObject preferenceData = data.getJSONArray("preference_data").getJSONObject(0);
        // Saving the preference sets to_age to something other than "0"; the Skip test below
        // expects "0".
        assertNotEquals("0", preferenceData.getString("to_age"));
    }

    @Test
    public void profilePageChecksAndSkippedPreference() throws Exception {
        String email = newEmail("bo");
        activeUser(email, "secret1", "Bo", "Male", "1985-09-30");
        AdditionalProfileInfoActivity info = (AdditionalProfileInfoActivity) logIn(email, "secret1");
        // With the display-name box ticked, a blank name (a single space) is refused before
        // anything else is checked.
        click(info, R.id.chbDisplayName);
        type(info, R.id.edtDisplayName, " ");
        click(info, R.id.txtEdtProfile1Next);
        assertEquals(info.getString(R.string.enter_profile_name), dialogMessage());
        type(info, R.id.edtDisplayName, "Bobby");
        click(info, R.id.txtEdtProfile1Next);
        // With a real name, the missing country is the next refusal, and the pager stays on page
        // 0.
        assertEquals(info.getString(R.string.please_select_country), dialogMessage());
        assertEquals(0, info.viewPager.getCurrentItem());

        // The preference screen as the profile screen opens it; Skip stores nothing.
        SearchActivity preference = Robolectric.buildActivity(SearchActivity.class, new Intent(info, SearchActivity.class)
                .putExtra("isFrom", "AdditionalProfileInfoActivity")).setup().get();
        // Skip goes on to MainActivity, yet the stored preference keeps to_age "0".
        click(preference, R.id.txtSkip);
        next(preference, MainActivity.class);
        JSONObject preferenceData = profileAndPreference().getJSONArray("preference_data").getJSONObject(0);
        assertEquals("0", preferenceData.getString("to_age"));
    }
}
