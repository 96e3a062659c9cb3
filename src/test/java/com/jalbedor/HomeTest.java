/*
 * Logs in a member with a complete profile and checks that each home tile opens its screen, then
 * writes chat messages straight into the local DbHelper database and restarts MainActivity so the
 * badge is counted from them.
 */
package com.jalbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.jalbedor.dbutils.DbHelper;
import com.jalbedor.models.ChatMessage;

import org.json.JSONObject;
import org.junit.Test;

/** J11: the home screen's tiles and its unread badge. */
public class HomeTest extends AppHost {

    @Test
    public void tilesOpenTheirScreensAndBadgeCountsUnread() throws Exception {
        String email = newEmail("home");
        JSONObject me = member(email, "Hal", "Male", "1990-01-01", "height", "180");
        MainActivity main = logIn(email, "secret1", MainActivity.class);
        assertFalse(visible(main, R.id.txtBadge));

        // tiles and screens are matched by index, so both arrays must stay in the same order.
        int[] tiles = {R.id.llSearch, R.id.llUsers, R.id.llChats, R.id.llSettings, R.id.llMyProfile, R.id.llHistory};
        Class<?>[] screens = {SearchActivity.class, MyUsersActivity.class, MyChatsActivity.class,
                SettingsActivity.class, MyProfileActivity.class, SubscriptionListActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            click(main, tiles[i]);
            assertEquals(screens[i], next(main).getClass());
        }

        // Two received messages not seen count; a seen one and one the user sent do not.
        String mine = me.getString("chat_id"), peer = "jalbedor999";
        DbHelper db = new DbHelper(main);
        db.addMessage(message("a", peer, mine, 0, ChatMessage.RECEIVED));
        db.addMessage(message("b", peer, mine, 0, ChatMessage.DELIVERED));
        db.addMessage(message("c", peer, mine, 0, ChatMessage.SEEN));
        db.addMessage(message("d", mine, peer, 1, ChatMessage.SENT));
        // Adding id a a second time still leaves the badge at 2, so a repeated id is not counted
        // twice.
        db.addMessage(message("a", peer, mine, 0, ChatMessage.RECEIVED));
        Activity again = start(MainActivity.class);
        assertEquals("2", ((TextView) again.findViewById(R.id.txtBadge)).getText().toString());
        assertEquals(true, visible(again, R.id.txtBadge));
    }

    private static ChatMessage message(String id, String from, String to, int owner, String status) {
        // The second argument is always the peer: to when owner is 1, meaning this user sent it,
        // and from otherwise.
        return new ChatMessage(id, owner == 1 ? to : from, from, to, "Peer", "", "hi " + id, owner, status,
                "2024-05-01 10:00:00");
    }
}
