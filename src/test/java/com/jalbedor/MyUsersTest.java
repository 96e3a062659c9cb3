/*
 * Builds members with like, dislike and block relations through store, logs one in, opens
 * MyUsersActivity, then drives its three tabs and row buttons. tab, names and row all read the
 * single lvMyUsers list, so their results describe only the tab opened last. After each move the
 * tests check both the screen and the ids that myUsers returns for the relation value.
 */
package com.jalbedor;

import static com.jalbedor.ProspectListTest.myUsers;
import static com.jalbedor.SearchTest.born;
import static com.jalbedor.SearchTest.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.jalbedor.models.Prospects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J15: My users' liked, not-liked and blocked tabs. */
public class MyUsersTest extends AppHost {

    /**
     * Every such member gets the same country, state and city ids and an age from born(27); the
     * lowercased name seeds the email.
     */
    static JSONObject dubai(String name) {
        return member(newEmail(name.toLowerCase()), name, "Female", born(27), "country_id", "4", "state_id", "8",
                "city_id", "16");
    }

    static void store(JSONObject me, String service, JSONObject prospect, String key, String value) throws Exception {
        // Passes service, me's id and token, the prospect's id and one key-value pair to ws; the
        // tests use islike 1 or 0 and is_block 1.
        ws(service, "user_id", id(me), "accesstoken", me.getString("accesstoken"), "prospect_id", id(prospect), key, value);
    }

    /** Opens a tab and waits for its answer: the names of its rows, or none when it shows txtNoUser. */
    static List<String> tab(MyUsersActivity users, int tab) {
        click(users, tab);
        // Waiting for either the no-user label or a non-empty list lets an empty tab return an
        // empty list instead of a list that has not filled yet.
        waitFor("the tab's answer", () -> visible(users, R.id.txtNoUser) || !names(users).isEmpty());
        return names(users);
    }

    static List<String> names(MyUsersActivity users) {
        ListView list = users.findViewById(R.id.lvMyUsers);
        List<String> names = new ArrayList<>();
        // A list that is not VISIBLE ends the loop at once, so a hidden list reads as empty.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            names.add(((Prospects) list.getAdapter().getItem(i)).strDisplayName);
        }
        return names;
    }

    static View row(MyUsersActivity users, int position) {
        ListView list = users.findViewById(R.id.lvMyUsers);
        // Asks the adapter for a row view with nothing to reuse, rather than taking one of the
        // ListView's children.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void tabsListStoredUsersAndMoveThem() throws Exception {
        JSONObject ula = dubai("Ula"), vera = dubai("Vera"), wanda = dubai("Wanda");
        String email = newEmail("max");
        JSONObject me = member(email, "Max", "Male", born(30));
        store(me, "like_dislike", ula, "islike", "1");
        store(me, "like_dislike", vera, "islike", "0");
        store(me, "block_unblock", wanda, "is_block", "1");
        MainActivity main = logIn(email, "secret1", MainActivity.class);
        click(main, R.id.llUsers);
        MyUsersActivity users = next(main, MyUsersActivity.class);
        waitFor("the liked tab", () -> names(users).size() == 1);
        assertEquals(List.of("Ula"), names(users));

        ((ListView) users.findViewById(R.id.lvMyUsers)).performItemClick(row(users, 0), 0, 0);
        ProspectProfileActivity profile = next(users, ProspectProfileActivity.class);
        assertEquals("Ula", SearchTest.text(profile, R.id.txtDisplayName));

        View liked = row(users, 0);
        assertFalse(liked.findViewById(R.id.llbtnJalbedor).getVisibility() == View.VISIBLE);
        liked.findViewById(R.id.imgJalbeDorNot).performClick();
        waitFor("the row to go", () -> visible(users, R.id.txtNoUser));
        // Moving Ula to not-liked empties the liked tab, and relation 0 then lists Ula before
        // Vera.
        assertEquals(List.of(id(ula), id(vera)), myUsers(me, "0"));

        assertEquals(List.of("Ula", "Vera"), tab(users, R.id.txtJalbeDorNot));
        row(users, 1).findViewById(R.id.imgJalbedor).performClick();
        // Waits until the latest dialog is no longer showing before reading the stored relations.
        waitFor("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of(id(vera)), myUsers(me, "1"));
        assertEquals(List.of("Ula"), names(users));

        assertEquals(List.of("Wanda"), tab(users, R.id.txtBlocked));
        row(users, 0).findViewById(R.id.imgIconBlock).performClick();
        // confirm with true accepts the dialog; with false, as in the next test, the row stays.
        confirm("Are you sure you want to UnBlock Wanda?", true);
        waitFor("Wanda unblocked", () -> visible(users, R.id.txtNoUser));
        assertTrue(myUsers(me, "2").isEmpty());
    }

    @Test
    public void blockingAfterConfirmMovesTheRowAndEmptyTabsSayNoUser() throws Exception {
        JSONObject xena = dubai("Xena");
        String email = newEmail("leo");
        JSONObject me = member(email, "Leo", "Male", born(30));
        store(me, "like_dislike", xena, "islike", "1");
        MainActivity main = logIn(email, "secret1", MainActivity.class);
        click(main, R.id.llUsers);
        MyUsersActivity users = next(main, MyUsersActivity.class);
        waitFor("the liked tab", () -> names(users).size() == 1);

        row(users, 0).findViewById(R.id.imgIconBlock).performClick();
        confirm("Are you sure you want to Block Xena?", false);
        assertEquals(List.of("Xena"), names(users));
        row(users, 0).findViewById(R.id.imgIconBlock).performClick();
        confirm("Are you sure you want to Block Xena?", true);
        waitFor("the row to go", () -> visible(users, R.id.txtNoUser));
        // Blocking from the liked tab moves Xena: nothing stays under 1 and she is now under 2.
        assertEquals(List.of(List.of(), List.of(id(xena))), List.of(myUsers(me, "1"), myUsers(me, "2")));

        assertEquals(List.of(), tab(users, R.id.txtJalbeDorNot));
        assertEquals(List.of("Xena"), tab(users, R.id.txtBlocked));
        // With a blocked row present, the no-user label is hidden.
        assertFalse(visible(users, R.id.txtNoUser));
    }

    @Test
    public void aRefusedMoveKeepsTheListWholeAndBlockedRowsShowTheirBlock() throws Exception {
        JSONObject yara = dubai("Yara"), zara = dubai("Zara"), ada = dubai("Ada");
        String email = newEmail("kai");
        JSONObject me = member(email, "Kai", "Male", born(30));
        store(me, "like_dislike", yara, "islike", "1");
        store(me, "like_dislike", zara, "islike", "1");
        store(me, "block_unblock", ada, "is_block", "1");
        MainActivity main = logIn(email, "secret1", MainActivity.class);
        click(main, R.id.llUsers);
        MyUsersActivity users = next(main, MyUsersActivity.class);
        waitFor("the liked tab", () -> names(users).size() == 2);
        // Both delete their accounts, so the server refuses to move them.
        for (JSONObject gone : List.of(yara, zara)) {
            // Once both accounts are deleted, every move on their rows is refused with User not
            // found.
            ws("delete_user", "user_id", id(gone), "accesstoken", gone.getString("accesstoken"));
        }
        ListView list = users.findViewById(R.id.lvMyUsers);
        row(users, 0).findViewById(R.id.imgJalbeDorNot).performClick();
        assertEquals("User not found.", dialogMessage());
        // The last row shown is the one left, not a stale one past the list's end.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.imgIconBlock).performClick();
        confirm("Are you sure you want to Block " + names(users).get(0) + "?", true);
        assertEquals("User not found.", dialogMessage());
        waitFor("no row shown", () -> list.getChildCount() == 0);

        assertEquals(List.of("Ada"), tab(users, R.id.txtBlocked));
        // Rows in the blocked tab show their block icon in the selected state.
        assertTrue(row(users, 0).findViewById(R.id.imgIconBlock).isSelected());
    }
}
