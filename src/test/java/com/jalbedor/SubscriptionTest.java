/*
 * Drives the subscription screens end to end against the web service, with BillingStandIn deciding
 * whether a purchase is paid. Each test creates members through ws, logs in to Main and opens the
 * shop either from History or from ChatActivity's send gate. It then checks both the screen and
 * the server's records. Every purchase is tried unpaid first, which must leave the server
 * unchanged, and then paid through setPaidForTest(true). The @After hook resets the flag because
 * it is static and would otherwise carry into later tests.
 */
package com.jalbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingStandIn;
import com.jalbedor.utils.StaticUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J24 subscription history and J25 buying a package, from History and from the chat gate. */
public class SubscriptionTest extends AppHost {

    @After
    public void unpaid() {
        BillingStandIn.setPaidForTest(false);
    }

    /** An Active user whose profile is complete, so a login reaches Main. */
    static JSONObject member(String email, String first) throws Exception {
        JSONObject u = activeUser(email, "secret1", first, "Female", "1990-01-01");
        // The display name is sent straight to the server with the user's own access token, not
        // through the app's screens.
        ws("edit_profile", "user_id", u.getString("user_id"), "accesstoken", u.getString("accesstoken"),
                "display_name", first);
        return u;
    }

    static void loaded() {
        // Data loads asynchronously, so the tests wait here before reading the chat screen.
        waitFor("the loading dialog to close", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Passes when the latest dialog is not a ProgressDialog or has been dismissed. A null
            // latest dialog also passes, since instanceof is false for null.
            return !(d instanceof ProgressDialog) || !d.isShowing();
        });
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ListView list(Activity screen, int id, int rows) {
        ListView list = (ListView) screen.findViewById(id);
        // Waits for an adapter to be set and to hold exactly the expected count. A list holding
        // more rows than expected never satisfies the condition.
        waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static void buy(BuySubscriptionActivity screen, int position) {
        ListView packages = list(screen, R.id.listViewPackages, 3);
        // Builds a fresh row view for the position and clicks its Buy label, so no layout pass is
        // needed. The listener that starts the purchase therefore has to be attached in the
        // adapter's getView.
        packages.getAdapter().getView(position, null, packages).findViewById(R.id.txtBuy).performClick();
    }

    private static String day(int plusDays) {
        // Formats now plus plusDays whole days in the yyyy-MM-dd HH:mm:ss pattern, then runs it
        // through the app's display formatter. The L suffix keeps the product in long arithmetic,
        // since 30 × 86400000 = 2,592,000,000 already exceeds the int range.
        return StaticUtils.getDisplayDateInSubs(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() + plusDays * 86400000L)));
    }

    @Test
    public void historyRenewBuyAndHistoryAgain() throws Exception {
        String email = newEmail("sue");
        JSONObject me = member(email, "Sue");
        MainActivity main = (MainActivity) logIn(email, "secret1");
        click(main, R.id.llHistory);
        SubscriptionListActivity history = next(main, SubscriptionListActivity.class);
        // A fresh user has no subscriptions, so the empty-list label must show.
        waitFor("the empty history", () -> visible(history, R.id.txtEmptyList));

        click(history, R.id.txtRenewPackage);
        BuySubscriptionActivity shop = next(history, BuySubscriptionActivity.class);
        // The test expects position 1 to be Gold, 3 months at $24.99. The later buy(again, 0) is
        // the 1 month Silver package at $9.99.
        View row = list(shop, R.id.listViewPackages, 3).getAdapter().getView(1, null, null);
        assertEquals("Gold", text(row, R.id.txtSubscriptionName));
        assertEquals("3 Months", text(row, R.id.txtDuration));
        assertEquals("$24.99", text(row, R.id.txtPrice).trim());

        buy(shop, 1);
        // An unpaid billing answer shows the not-paid dialog, and the server history must still be
        // empty, so nothing is recorded before billing pays.
        assertEquals(shop.getString(R.string.buy_subscription_not_paid), dialogMessage());
        assertEquals(0, ws("subscription_history", "user_id", me.getString("user_id"), "accesstoken",
                me.getString("accesstoken")).getJSONArray("data").length());

        // Only from here on does billing answer paid. Success must close the shop and show the
        // success toast.
        BillingStandIn.setPaidForTest(true);
        buy(shop, 1);
        waitFor("the shop to close", shop::isFinishing);
        assertEquals(shop.getString(R.string.buy_subscription_success), ShadowToast.getTextOfLatestToast());
        // Main is still alive under the finished screens, so History is opened from it again for
        // the second purchase.
        click(main, R.id.llHistory);
        SubscriptionListActivity renew = next(main, SubscriptionListActivity.class);
        click(renew, R.id.txtRenewPackage);
        BuySubscriptionActivity again = next(renew, BuySubscriptionActivity.class);
        buy(again, 0);
        waitFor("the second shop to close", again::isFinishing);

        click(main, R.id.llHistory);
        SubscriptionListActivity after = next(main, SubscriptionListActivity.class);
        // Two paid purchases must give two history rows. The test expects the later Silver
        // purchase at position 0 and Gold at position 1.
        ListView rows = list(after, R.id.listViewSubscription, 2);
        assertTrue(!visible(after, R.id.txtEmptyList));
        View silver = rows.getAdapter().getView(0, null, rows), gold = rows.getAdapter().getView(1, null, rows);
        assertEquals("Silver", text(silver, R.id.txtSubscriptionName));
        assertEquals("1 Month", text(silver, R.id.txtDurationValue));
        assertEquals("$9.99", text(silver, R.id.txtPrice));
        assertEquals(day(0), text(silver, R.id.txtPurchasedDateValue));
        // Each expiry counts from today, not from the end of the earlier package: Silver ends
        // after 30 days even though Gold runs for 90.
        assertEquals(day(30), text(silver, R.id.txtExpiryDateValue));
        assertEquals("Gold", text(gold, R.id.txtSubscriptionName));
        assertEquals("3 Months", text(gold, R.id.txtDurationValue));
        assertEquals("$24.99", text(gold, R.id.txtPrice));
        assertEquals(day(90), text(gold, R.id.txtExpiryDateValue));
    }

    @Test
    public void chatGateSendsToTheShopAndLetsAPaidUserChat() throws Exception {
        String email = newEmail("gil");
        JSONObject me = member(email, "Gil");
        JSONObject peer = member(newEmail("pam"), "Pam");
        // Arguments for active_chat, asking about Gil's chat with Pam. They are reused to read the
        // server's answer before and after paying.
        String[] gate = {"user_id", me.getString("user_id"), "prospect_id", peer.getString("user_id"),
                "accesstoken", me.getString("accesstoken")};
        Activity main = logIn(email, "secret1");
        // Opens the chat directly with the extras a chat-list entry would carry, instead of going
        // through Main.
        Intent open = new Intent(main, ChatActivity.class).putExtra("isFromChatListing", true)
                .putExtra("userName", "Pam").putExtra("jabberId", peer.getString("chat_id"))
                .putExtra("prospectId", peer.getString("user_id"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        loaded();
        type(chat, R.id.edtMessage, "hello");
        click(chat, R.id.imgSend);
        Dialog told = ShadowDialog.getLatestDialog();
        // The gate dialog must show exactly the message the server returns for active_chat, so the
        // expected text is read from the server rather than written into the test.
        assertEquals(ws("active_chat", gate).getJSONObject("settings").getString("message"),
                ((TextView) told.findViewById(R.id.txtMessage)).getText().toString());
        told.findViewById(R.id.txtOk).performClick();
        BuySubscriptionActivity shop = next(chat, BuySubscriptionActivity.class);

        buy(shop, 0);
        // The unpaid dialog's text is read but not compared. What matters is that active_chat
        // still reports success "0".
        dialogMessage();
        assertEquals("0", ws("active_chat", gate).getJSONObject("settings").getString("success"));
        BillingStandIn.setPaidForTest(true);
        buy(shop, 0);
        waitFor("the shop to close", shop::isFinishing);
        // After a paid purchase active_chat must report "1", the server-side condition for Gil to
        // chat with Pam.
        assertEquals("1", ws("active_chat", gate).getJSONObject("settings").getString("success"));
    }
}
