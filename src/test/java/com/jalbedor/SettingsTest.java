/*
 * Settings screen tests. Turning push notifications off and on is stored on the server and
 * survives a logout and login. pushesTo sends a push through the server and counts what was
 * recorded for the receiver, so the switch is judged by delivery. Invite and contact-us must start
 * a chooser wrapping a send intent. The three static pages must show the server's content under
 * the right title.
 */
package com.jalbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Html;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J23 settings: push on/off stored on the server, invite, contact us and the three static pages. */
public class SettingsTest extends AppHost {

    /**
     * Logs in and opens Settings from Main.
     */
    private static SettingsActivity settings(String email) {
        MainActivity main = (MainActivity) logIn(email, "secret1");
        click(main, R.id.llSettings);
        return next(main, SettingsActivity.class);
    }

    private static int pushesTo(JSONObject user, JSONObject sender) throws Exception {
        ws("send_push_notification", "user_id", sender.getString("user_id"), "accesstoken",
                sender.getString("accesstoken"), "message_text", "hi", "payload", "{}", "receiver_id",
                user.getString("chat_id"));
        // The count is cumulative for that receiver over the whole test, not per call.
        return new JSONArray(get("/pushes?user_id=" + user.getString("user_id"))).length();
    }

    private static Intent chosen(SettingsActivity screen, int id) {
        click(screen, id);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent wrapped inside the chooser; its action and type carry what the test
        // checks.
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        return inner;
    }

    private static void page(SettingsActivity screen, int id, String code, int title) throws Exception {
        click(screen, id);
        AboutUsActivity about = next(screen, AboutUsActivity.class);
        String content = ws("static_pages", "page_code", code).getJSONArray("data").getJSONObject(0).getString("content");
        TextView text = (TextView) about.findViewById(R.id.txtDescription);
        // The page renders the server's HTML as text, so the expected value goes through
        // Html.fromHtml too.
        waitFor(code + " content", () -> text.getText().toString().equals(Html.fromHtml(content).toString()));
        assertEquals(about.getString(title), about.txtTitle.getText().toString());
    }

    @Test
    public void pushSwitchInviteContactAndPages() throws Exception {
        String email = newEmail("sal");
        JSONObject me = SubscriptionTest.member(email, "Sal");
        JSONObject peer = SubscriptionTest.member(newEmail("pit"), "Pit");
        SettingsActivity screen = settings(email);
        CheckBox push = (CheckBox) screen.findViewById(R.id.chbPushNotification);
        assertTrue(push.isChecked());
        push.performClick();
        waitFor("the push answer", () -> "Push Notification turned off.".equals(ShadowToast.getTextOfLatestToast()));
        // With push off, nothing is recorded for this user (0), but the user can still send: the
        // peer gets 1.
        assertEquals(0, pushesTo(me, peer));
        assertEquals(1, pushesTo(peer, me));

        click(screen, R.id.txtSettinsLogout);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOk).performClick();
        next(screen, LoginActivity.class);
        // After logging out and in again, the checkbox shows the stored off state.
        screen = settings(email);
        push = (CheckBox) screen.findViewById(R.id.chbPushNotification);
        assertFalse(push.isChecked());
        push.performClick();
        waitFor("the push answer", () -> "Push Notification turned on.".equals(ShadowToast.getTextOfLatestToast()));
        // Cumulative count: pushes to this user go from 0 to 1 once push is back on.
        assertEquals(1, pushesTo(me, peer));

        Intent invite = chosen(screen, R.id.txtInviteUsers);
        assertEquals("text/plain", invite.getType());
        // The invite text carries the app's store id.
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.jalbedor"));
        assertEquals("message/rfc822", chosen(screen, R.id.txtContactUs).getType());

        page(screen, R.id.txtAboutUs, "aboutus", R.string.about_us_);
        page(screen, R.id.txtTermsAndConditions, "termsconditions", R.string.terms_and_conditions_);
        page(screen, R.id.txtHowItWorks, "how_it_works", R.string.how_it_works_);
    }
}
