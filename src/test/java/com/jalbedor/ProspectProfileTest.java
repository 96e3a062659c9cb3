/*
 * Drives a prospect's profile screen against the server. Members are created, the viewer is made a
 * Facebook friend of one of them, a location search opens the list screen, and a row click opens
 * the profile. The first test reads every detail field, then rates through the rating dialog,
 * reports through the report dialog, and likes, not-likes and blocks. Each action is checked on
 * screen and through server reads from reports, myUsers and prospect. The second test shows that
 * rate and report appear only for a Facebook friend, that a cancelled rating stays "0", and that a
 * blank report is stored empty.
 */
package com.jalbedor;

import static com.jalbedor.ProspectListTest.all;
import static com.jalbedor.ProspectListTest.myUsers;
import static com.jalbedor.ProspectListTest.row;
import static com.jalbedor.ProspectListTest.search;
import static com.jalbedor.SearchTest.born;
import static com.jalbedor.SearchTest.id;
import static com.jalbedor.SearchTest.openSearch;
import static com.jalbedor.SearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalbedor.models.Prospects;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J14: a prospect's profile: details, rate, report, like / not-like and block. */
public class ProspectProfileTest extends AppHost {

    /**
     * Country, state and city id pairs that put a member where the search for United States,
     * California, Los Angeles finds them. The profile test asserts the address these produce, and
     * prospect searches by the same city id.
     */
    static final String[] LOS_ANGELES = {"country_id", "2", "state_id", "4", "city_id", "8"};

    /** Opens the profile of the user from the list screen's row. */
    static ProspectProfileActivity open(ProspectListActivity list, JSONObject user) {
        List<Prospects> rows = all(list);
        // The position is found by matching user id. get() throws if the user is not among the
        // loaded rows, so the search must already include that member.
        int position = rows.indexOf(rows.stream().filter(p -> p.strUserId.equals(id(user))).findFirst().get());
        ((ListView) list.findViewById(R.id.lvProspectList)).performItemClick(row(list, position), position, position);
        // next returns the ProspectProfileActivity that the row click started from the list
        // screen.
        return next(list, ProspectProfileActivity.class);
    }

    /** Makes the two users Facebook friends through the server's own calls. */
    static void facebookFriends(JSONObject me, String prospectEmail) throws Exception {
        // The clock makes a Facebook id that no earlier call used. The prospect logs in with it by
        // email, and the viewer's friends call then names the same id.
        String fbId = "fb" + System.nanoTime();
        ws("facebook_login", "facebook_id", fbId, "email_address", prospectEmail, "device_type", "Android");
        ws("facebook_friends", "user_id", id(me), "accesstoken", me.getString("accesstoken"), "facebook_ids", fbId);
    }

    /**
     * Reads the reports the server stored for the reporting user. A malformed answer becomes an
     * AssertionError, so callers such as waitFor lambdas need not handle the checked
     * JSONException.
     */
    static JSONArray reports(JSONObject me) {
        try {
            return new JSONArray(get("/reports?user_id=" + id(me)));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void profileShowsDetailsRatesReportsLikesAndBlocks() throws Exception {
        String pamEmail = newEmail("pam");
        // Every profile field is given a value so that each detail line below has something to
        // assert.
        JSONObject pam = member(pamEmail, "Pam", "Female", born(29), SearchTest.append(LOS_ANGELES,
                "religion_id", "3", "caste_id", "8", "nationality_id", "2", "profession_id", "7",
                "interest_ids", "1,4", "height", "168", "weight", "58"));
        String email = newEmail("ned");
        JSONObject me = member(email, "Ned", "Male", born(31));
        // The friendship must exist before the profile opens, because rate and report are shown
        // only for friends, as the second test shows.
        facebookFriends(me, pamEmail);
        ProspectListActivity list = search(openSearch(logIn(email, "secret1", MainActivity.class)), "United States", "California", "Los Angeles");
        ProspectProfileActivity profile = open(list, pam);

        assertEquals("Pam", text(profile, R.id.txtDisplayName));
        // The physique line joins gender, the age that follows from born(29), height in CM and
        // weight in KG.
        assertEquals("Female - 29 | 168CM | 58KG", text(profile, R.id.txtPhysique));
        assertEquals("Los Angeles|California|United States", text(profile, R.id.txtAddress));
        assertEquals(List.of("Christian", "Other", "American", "Architect"), List.of(text(profile, R.id.txtReligion),
                text(profile, R.id.txtCaste), text(profile, R.id.txtNationality), text(profile, R.id.txtProfession)));
        // Only checks that the names for interest ids 1 and 4 appear together in the text.
        assertTrue(text(profile, R.id.txtInterest).contains("Music, Travel"));

        click(profile, R.id.imgRateUser);
        // The latest dialog is the rating dialog that the click just opened.
        Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.rbProspectRating)).setRating(3.5f);
        rating.findViewById(R.id.txtOk).performClick();
        // The new rating must also reach the prospect's row on the list screen, which is still
        // open behind the profile.
        waitFor("the list row to follow the rating", () -> "3.5".equals(all(list).stream()
                .filter(p -> p.strUserId.equals(id(pam))).findFirst().get().rating));
        assertEquals(3.5f, ((RatingBar) profile.findViewById(R.id.prospectRating)).getRating(), 0);

        // The server's search answer carries the rating as a string.
        assertEquals("3.5", prospect(me, pam).getString("user_rating"));

        // The comment has surrounding spaces, and the assertion below expects it stored trimmed.
        report(profile, "  fake photos ");
        waitFor("the report stored", () -> reports(me).length() == 1);
        assertEquals(List.of(id(pam), "fake photos"), List.of(reports(me).optJSONObject(0).optString("prospect_id"),
                reports(me).optJSONObject(0).optString("comment")));

        click(profile, R.id.imgJalbedor);
        // The myUsers status codes used here are "1" for like, "0" for not-like and "2" for block.
        waitFor("like stored", () -> myUsers(me, "1").contains(id(pam)));
        // Not-like after like files the prospect under "0". The test does not check that the entry
        // left "1".
        click(profile, R.id.imgJalbeDorNot);
        waitFor("not-like stored", () -> myUsers(me, "0").contains(id(pam)));
        click(profile, R.id.imgBlockUser);
        // Answers the block confirmation, whose exact text includes the prospect's name.
        confirm("Are you sure you want to block? Pam?", true);
        waitFor("block stored", () -> myUsers(me, "2").contains(id(pam)));
        // Once blocked, neither the like nor the not-like button stays enabled.
        assertFalse(profile.findViewById(R.id.imgJalbedor).isEnabled() || profile.findViewById(R.id.imgJalbeDorNot).isEnabled());
    }

    @Test
    public void rateAndReportOnlyForFacebookFriendsAndAnEmptyReportIsStored() throws Exception {
        JSONObject quinn = member(newEmail("quinn"), "Quinn", "Female", born(26), LOS_ANGELES);
        String ritaEmail = newEmail("rita");
        JSONObject rita = member(ritaEmail, "Rita", "Female", born(27), SearchTest.append(LOS_ANGELES, "profession_id", "1"));
        String email = newEmail("otto");
        JSONObject me = member(email, "Otto", "Male", born(33));
        facebookFriends(me, ritaEmail);
        ProspectListActivity list = search(openSearch(logIn(email, "secret1", MainActivity.class)), "United States", "California", "Los Angeles");

        ProspectProfileActivity profile = open(list, quinn);
        // This member is not a friend, so both icons are hidden. Profession is empty because no
        // profession_id was given.
        assertFalse(visible(profile, R.id.imgRateUser) || visible(profile, R.id.imgReportUser));
        assertEquals("", text(profile, R.id.txtProfession));

        profile = open(list, rita);
        assertTrue(visible(profile, R.id.imgRateUser) && visible(profile, R.id.imgReportUser));
        // The friend's profession_id "1" is shown as its name.
        assertEquals("Software Engineer", text(profile, R.id.txtProfession));
        click(profile, R.id.imgRateUser);
        Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.rbProspectRating)).setRating(2f);
        // Cancel closes the dialog without sending the 2, so user_rating stays "0" below.
        rating.findViewById(R.id.txtCancel).performClick();
        // A whitespace-only comment is still sent and is stored as "".
        report(profile, "   ");
        waitFor("the empty report stored", () -> reports(me).length() == 1);
        assertEquals("", reports(me).optJSONObject(0).optString("comment"));
        assertEquals("0", prospect(me, rita).getString("user_rating"));
    }

    /**
     * Opens the report dialog, types the comment and presses OK. It does not wait for the server,
     * so callers poll reports.
     */
    static void report(ProspectProfileActivity profile, String comment) {
        click(profile, R.id.imgReportUser);
        Dialog report = ShadowDialog.getLatestDialog();
        ((TextView) report.findViewById(R.id.edtReportComment)).setText(comment);
        report.findViewById(R.id.txtOk).performClick();
    }

    /** The prospect as the server's search shows it to me. */
    static JSONObject prospect(JSONObject me, JSONObject user) throws Exception {
        // A search that stores nothing (issave "0", issearch "1"), limited to city id "8" with an
        // empty page_index. The loop returns the entry whose user_id matches, or fails the test if
        // there is none.
        JSONArray all = ws("search_save_preference", "user_id", id(me), "accesstoken", me.getString("accesstoken"),
                "issave", "0", "issearch", "1", "page_index", "", "city_id", "8").getJSONArray("data");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("user_id").equals(id(user))) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError("not found: " + id(user));
    }
}
