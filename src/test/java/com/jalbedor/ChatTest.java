/*
 * Drives the app's chat features under Robolectric against a live backend, playing the app's user
 * through the real screens. A second party is played through plain Smack XMPP connections.
 * member() creates users over the server's web calls, and login() walks Splash and Login to Main.
 * Helpers such as chatUsers, openChat and loaded then reach a ready ChatActivity. Results are
 * checked on the screens, in the app's own database through DbHelper, in dialogs and
 * notifications, and in the pushes the server has queued. Tests share two pieces of state. The
 * UserDetails singleton is cleared before each test, and the peers list holds every second-party
 * connection so it can be closed after each test.
 */
package com.jalbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.MyVolley;
import com.jalbedor.adapters.ChatAdapter;
import com.jalbedor.dbutils.DbHelper;
import com.jalbedor.gcm.GcmIntentService;
import com.jalbedor.models.ChatMessage;
import com.jalbedor.models.ChatUser;
import com.jalbedor.models.Prospects;
import com.jalbedor.utils.StaticUtils;
import com.jalbedor.utils.UserDetails;
import com.jalbedor.xmpp.XMPPConfig;
import com.jalbedor.xmpp.XmppAuthentication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J16-J20: chat over prosody between the app's user and a second party (a plain chat client). */
public class ChatTest extends AppHost {

    /**
     * Decoded once when the class loads, and uploaded by member() as the imageA part of each new
     * profile.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    /**
     * Filled by peer() and emptied of live connections by endPeers(). It is a copy-on-write list,
     * so the test thread can add to it and iterate it without locking.
     */
    private final List<XMPPTCPConnection> peers = new CopyOnWriteArrayList<>();

    /** The user details object outlives a test: log its user out, as a fresh start of the app finds it. */
    @Before
    public void noSavedUser() {
        // Without this, a user logged in by an earlier test would still be saved, and Splash would
        // go to Main instead of Login.
        UserDetails.getInstance(RuntimeEnvironment.getApplication()).clearAll(RuntimeEnvironment.getApplication());
    }

    @After
    public void endPeers() {
        // JUnit runs this whether the test passed or failed, so no second-party connection stays
        // logged in after its test.
        for (XMPPTCPConnection peer : peers) {
            peer.disconnect();
        }
    }

    /** An Active user with a photo (the profile step asks for one), subscribed or not; "email" added. */
    static JSONObject member(String name, boolean subscribed) throws Exception {
        // The email is kept on the returned object because login() types it into the login screen.
        String email = newEmail(name.toLowerCase());
        JSONObject u = activeUser(email, "secret1", name, "Female", "1990-01-01").put("email", email);
        // The upload is a single multipart POST, with the user's id and access token passed in the
        // query string.
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/ws/edit_profile?user_id="
                + u.getString("user_id") + "&accesstoken=" + u.getString("accesstoken")).openConnection();
        c.setDoOutput(true);
        // The boundary named here has to match the delimiters written below. The body holds one
        // part, opened by --XyZ and closed by --XyZ--.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"imageA\"; filename=\"a.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n").getBytes());
            out.write(PNG);
            out.write("\r\n--XyZ--\r\n".getBytes());
        }
        // Reading the response code sends the request and waits for the answer. Any status other
        // than 200 fails the test.
        assertEquals(200, c.getResponseCode());
        if (subscribed) {
            subscribe(u);
        }
        return u;
    }

    /** Records a purchase of the first package with the server's own call. */
    static void subscribe(JSONObject u) throws Exception {
        String id = u.getString("user_id"), token = u.getString("accesstoken");
        // Takes whichever package the server lists first in its data array.
        String pkg = ws("subscription_packages", "user_id", id, "accesstoken", token).getJSONArray("data")
                .getJSONObject(0).getString("subscription_packages_id");
        // The server reports success as the string "1" inside settings.
        assertEquals("1", ws("buy_subscription", "user_id", id, "accesstoken", token, "subscription_packages_id", pkg,
                "order_id", "order-" + id).getJSONObject("settings").getString("success"));
    }

    /** The name with letters of its own (base-26 digits of the clock as letters) for the search boxes. */
    static String unique(String name) {
        StringBuilder unique = new StringBuilder(name);
        // nanoTime modulo 10^9 is written in base 26, which uses the characters 0-9 and a-p. Each
        // digit 0-9 is then shifted to q-z, so only letters are appended. For example, a remainder
        // of 27 is "11" in base 26, which becomes "rr", turning "Bee" into "Beerr".
        for (char digit : Long.toString(System.nanoTime() % 1000000000L, 26).toCharArray()) {
            unique.append((char) (digit <= '9' ? digit - '0' + 'q' : digit));
        }
        return unique.toString();
    }

    static MainActivity login(JSONObject u) throws Exception {
        // The password typed below is the same one that member() gives every user.
        LoginActivity login = next(start(SplashActivity.class), LoginActivity.class);
        type(login, R.id.edtEmailAddress, u.getString("email"));
        type(login, R.id.edtPassword, "secret1");
        click(login, R.id.txtLogin);
        return next(login, MainActivity.class);
    }

    /** The second party, logged in as u; it keeps the bodies it receives. */
    XMPPTCPConnection peer(JSONObject u, List<String> received) throws Exception {
        // The XMPP username is the user's chat_id. The service name is XMPPConfig.domain without
        // its first character, since say() appends the whole domain directly to a chat_id.
        // Transport security is turned off.
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(u.getString("chat_id"), "123123").setServiceName(XMPPConfig.domain.substring(1))
                .setHost(XMPPConfig.server).setPort(XMPPConfig.port)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        // Smack calls the listener on its own thread, so callers pass a thread-safe list such as a
        // CopyOnWriteArrayList.
        c.addAsyncStanzaListener(s -> received.add(((Message) s).getBody()), StanzaTypeFilter.MESSAGE);
        c.connect();
        c.login();
        // Registered here so that endPeers() disconnects it after the test.
        peers.add(c);
        return c;
    }

    static void say(XMPPTCPConnection from, JSONObject to, String text) throws Exception {
        // The recipient's full address is built as chat_id followed by XMPPConfig.domain.
        ChatManager.getInstanceFor(from).createChat(to.getString("chat_id") + XMPPConfig.domain).sendMessage(text);
    }

    /** Main > Chats > CHAT USERS, its first page loaded. */
    static ListView chatUsers(MainActivity main) {
        click(main, R.id.llChats);
        MyChatsActivity chats = next(main, MyChatsActivity.class);
        // txtToprightTitle switches the Chats screen to its CHAT USERS tab.
        click(chats, R.id.txtToprightTitle);
        ListView list = (ListView) chats.findViewById(R.id.lvMyChatsList);
        // The users are fetched from the server, so the list can be empty or have no adapter at
        // first.
        waitFor("chat users", () -> list.getAdapter() != null && rows(list).getCount() > 0);
        return list;
    }

    /** Opens the chat with u from Main > Chats > CHAT USERS, scrolling on until u's row is loaded. */
    static ChatActivity openChat(MainActivity main, JSONObject u) {
        ListView list = chatUsers(main);
        int row = -1;
        while (row < 0) {
            // Every row is scanned, and row keeps the index of the last one whose jabber id
            // matches u's chat_id. If no row matches, the next page is loaded and the whole list
            // is scanned again.
            for (int i = 0; i < rows(list).getCount(); i++) {
                row = u.optString("chat_id").equals(((Prospects) rows(list).getItem(i)).strjabberId) ? i : row;
            }
            if (row < 0) {
                nextPage(list);
            }
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The list's context is MyChatsActivity, and that is the screen that starts the chat.
        return loaded(next((Activity) list.getContext(), ChatActivity.class));
    }

    /**
     * Waits until the chat screen has the answer of the chat gate, which ends the dialog, and its
     * peer's details, which bring the stored history (either may come first).
     */
    static ChatActivity loaded(ChatActivity chat) {
        // At most thirty stored messages are loaded at first. With 35 stored, the wait is for 30
        // rows; with 3 stored, it is for 3.
        int history = Math.min(30, db().getChatConversationCount(chat.getIntent().getStringExtra("jabberId")));
        // The chat counts as loaded only when both the gate's answer and the history have arrived,
        // in whichever order they come.
        waitFor("the chat to load", () -> !ShadowDialog.getLatestDialog().isShowing() && messages(chat).getCount() >= history);
        return chat;
    }

    /** The list's own rows, without the header and footer views around them. */
    static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // ListView wraps its adapter in a HeaderViewListAdapter once header or footer views are
        // added. Unwrapping it keeps counts and positions free of those extra views.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Scrolls to the last row, which makes the list load the next page. */
    static void nextPage(ListView list) {
        // The count is taken before scrolling, so the wait below ends only when at least one new
        // row has arrived.
        int shown = rows(list).getCount();
        list.setSelection(shown - 1);
        waitFor("the next page", () -> rows(list).getCount() > shown);
    }

    static void send(ChatActivity chat, String text) {
        type(chat, R.id.edtMessage, text);
        click(chat, R.id.imgSend);
    }

    /** Waits for the app's alert dialog and taps its OK; answers the message it showed. */
    static String dialogOk() {
        // A dialog that is showing but has no txtOk view does not end this wait.
        waitFor("an alert dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtOk) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString();
        dialog.findViewById(R.id.txtOk).performClick();
        // Runs whatever the OK button posted, such as closing a screen or starting another one,
        // before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    static ChatAdapter messages(ChatActivity chat) {
        // The unwrapped adapter of the message list is the app's ChatAdapter.
        return (ChatAdapter) rows((ListView) chat.findViewById(R.id.lvMessageList));
    }

    static String message(ChatActivity chat, int position) {
        return ((ChatMessage) messages(chat).getItem(position)).textMessage;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static DbHelper db() {
        // A new helper is made on every call and reads the database as it is at that moment.
        return new DbHelper(RuntimeEnvironment.getApplication());
    }

    static int stored(JSONObject u) {
        // The number of messages stored for u's chat_id, whether they were sent or received.
        return db().getChatConversationCount(u.optString("chat_id"));
    }

    @Test
    public void chatUsersArePagedFilteredAndOpenTheChat() throws Exception {
        // Only Ann is subscribed. Bee gets a unique name so the search below matches her alone.
        JSONObject a = member("Ann", true), b = member(unique("Bee"), false);
        // Active, but without the photo the profile step asks for: the chat rows open with a photo.
        String bare = activeUser(newEmail("bare"), "secret1", "Bare", "Male", "1990-01-01").getString("chat_id");
        String[] caller = {"user_id", a.getString("user_id"), "accesstoken", a.getString("accesstoken"), "page_index", ""};
        // Members are added until the server counts at least eleven chat users, which is more than
        // the first page's ten rows. With a count of 11, the second page brings the eleventh row.
        while (ws("get_chat_users", caller).getJSONObject("settings").getInt("count") < 11) {
            member("Pad", false);
        }
        int count = ws("get_chat_users", caller).getJSONObject("settings").getInt("count");
        ListView list = chatUsers(login(a));
        MyChatsActivity chats = (MyChatsActivity) list.getContext();
        // The first page holds ten rows.
        assertEquals(10, rows(list).getCount());
        while (rows(list).getCount() < count) {
            nextPage(list);
        }
        assertEquals(count, rows(list).getCount());
        for (int i = 0; i < count; i++) {
            // The user without a photo never appears in the list, even after every page has been
            // loaded.
            assertFalse(bare.equals(((Prospects) rows(list).getItem(i)).strjabberId));
        }

        click(chats, R.id.imgSearch);
        type(chats, R.id.edtSearch, "no such name");
        // A search with no match hides the list and shows the no-records text in its place.
        assertTrue(visible(chats, R.id.txtNoUser) && !visible(chats, R.id.lvMyChatsList));
        assertEquals(chats.getString(R.string.no_records_found), text(chats, R.id.txtNoUser));
        // The lowercase name still finds Bee, so the filter ignores case. Her unique letters make
        // her the only match.
        type(chats, R.id.edtSearch, b.getString("display_name").toLowerCase());
        assertEquals(1, rows(list).getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The chat that opens is addressed to Bee's chat_id.
        assertEquals(b.getString("chat_id"), next(chats, ChatActivity.class).getIntent().getStringExtra("jabberId"));
    }

    /** name|last message|unread count of a recent-chat row as the list shows it. */
    static String row(ListView list, int position) {
        // Builds a new row view on every call, so the result shows the adapter's current data.
        View row = list.getAdapter().getView(position, null, list);
        View unread = row.findViewById(R.id.txtRecentUserMessageNum);
        return ((TextView) row.findViewById(R.id.txtRecentUserName)).getText() + "|"
                + ((TextView) row.findViewById(R.id.txtRecentUserMessage)).getText() + "|"
                + (unread.getVisibility() == View.VISIBLE ? ((TextView) unread).getText() : "0");
    }

    @Test
    public void recentChatsShowEachConversationFilterAndSwipeDelete() throws Exception {
        JSONObject a = member("Ann", true), b = member(unique("Bee"), false), c = member(unique("Cid"), false);
        String bName = b.getString("display_name"), cName = c.getString("display_name");
        MainActivity main = login(a);
        List<String> toB = new CopyOnWriteArrayList<>();
        XMPPTCPConnection pb = peer(b, toB), pc = peer(c, new CopyOnWriteArrayList<>());
        say(pb, a, "hello 1");
        say(pb, a, "hello 2");
        // Waiting for B's two messages before C sends makes C's conversation the newest one.
        waitFor("two messages from B", () -> db().getAllUnreadCount() == 2);
        say(pc, a, "yo");
        waitFor("the message from C", () -> db().getAllUnreadCount() == 3);

        click(main, R.id.llChats);
        MyChatsActivity chats = next(main, MyChatsActivity.class);
        ListView list = (ListView) chats.findViewById(R.id.lvMyChatsList);
        // Recent chats are listed newest first. Each row shows the last message and its unread
        // count.
        assertEquals(cName + "|yo|1", row(list, 0));
        assertEquals(bName + "|hello 2|2", row(list, 1));
        View time = list.getAdapter().getView(0, null, list).findViewById(R.id.txtRecentUserTimeNDate);
        assertFalse(((TextView) time).getText().toString().isEmpty());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Opening B's chat marks B's messages as seen, and then a reply is sent from it.
        send(loaded(next(chats, ChatActivity.class)), "back to you");
        waitFor("B to get the reply", () -> toB.contains("back to you"));

        click(main, R.id.llChats);
        MyChatsActivity again = next(main, MyChatsActivity.class);
        ListView recent = (ListView) again.findViewById(R.id.lvMyChatsList);
        assertEquals(2, recent.getAdapter().getCount());
        // The reply moves B back to the top, and B's unread count is now zero.
        assertEquals(bName + "|back to you|0", row(recent, 0));
        click(again, R.id.imgSearch);
        type(again, R.id.edtSearch, cName);
        // Filtering by C's name leaves only C's row, unchanged.
        assertEquals(1, recent.getAdapter().getCount());
        assertEquals(cName + "|yo|1", row(recent, 0));
        // Clearing the search brings both conversations back.
        type(again, R.id.edtSearch, "");
        assertEquals(2, recent.getAdapter().getCount());

        // The swipe menu's delete on the first of two rows removes that conversation only.
        ViewGroup first = (ViewGroup) recent.getAdapter().getView(0, null, recent);
        ((ViewGroup) first.getChildAt(1)).getChildAt(0).performClick();
        // The row goes away at once, but the stored messages are removed later, which is why the
        // wait below is needed.
        assertEquals(1, recent.getAdapter().getCount());
        assertEquals(cName + "|yo|1", row(recent, 0));
        // Filtering again rebuilds the list, and B's deleted conversation does not come back.
        type(again, R.id.edtSearch, bName);
        type(again, R.id.edtSearch, "");
        assertEquals(1, recent.getAdapter().getCount());
        waitFor("B's messages to be deleted", () -> stored(b) == 0);
        // The other conversation's single message is left in the database.
        assertEquals(1, stored(c));
    }

    @Test
    public void chatSendsOverProsodyPagesHistoryAndQueuesAPushWhenThePeerIsAway() throws Exception {
        JSONObject a = member("Ann", true), b = member(unique("Bee"), false);
        MainActivity main = login(a);
        List<String> toB = new CopyOnWriteArrayList<>();
        XMPPTCPConnection pb = peer(b, toB);
        // Thirty-five messages are sent, five more than the thirty that the chat loads at first.
        for (int i = 1; i <= 35; i++) {
            say(pb, a, "m" + i);
        }
        waitFor("35 messages from B", () -> stored(b) == 35);

        ChatActivity chat = openChat(main, b);
        assertEquals(30, messages(chat).getCount());
        // The newest thirty are shown, m6 to m35, so the first row is m6.
        assertEquals("m6", message(chat, 0));
        // The header is shown because older messages are still left to load.
        assertTrue(visible(chat, R.id.txtHeader));
        // Opening the chat marks all of B's messages as seen.
        assertEquals(0, db().getAllUnreadCount());
        type(chat, R.id.edtMessage, "   ");
        // Text that is only spaces keeps the send button disabled.
        assertFalse(chat.findViewById(R.id.imgSend).isEnabled());

        send(chat, "hi Bee");
        waitFor("B to get the message over prosody", () -> toB.contains("hi Bee"));
        // The one-message page is the message just sent, stored with isOwner set to 1.
        ChatMessage sent = db().getChatConversation(b.getString("chat_id"), 0, 1).get(0);
        assertEquals("hi Bee|1", sent.textMessage + "|" + sent.isOwner);

        // The header loads the older messages, each once, though the sent one came in between.
        click(chat, R.id.txtHeader);
        // 35 received plus 1 sent gives 36 rows. The five older messages, m1 to m5, are added at
        // the top without repeating any row, even though the sent message shifted the stored
        // order.
        assertEquals(36, messages(chat).getCount());
        assertEquals("m1|m6", message(chat, 0) + "|" + message(chat, 5));
        // Once every message has been loaded, the header is removed.
        assertEquals(0, ((ListView) chat.findViewById(R.id.lvMessageList)).getHeaderViewsCount());

        // With B disconnected, the app finds B away, and the server queues a push that the test
        // reads from /pushes.
        pb.disconnect();
        send(chat, "are you there?");
        String pushes = "/pushes?user_id=" + b.getString("user_id");
        waitFor("a push queued for B", () -> get(pushes).contains("are you there?"));
        // The queued push also carries the sender's chat_id.
        assertTrue(get(pushes).contains(a.getString("chat_id")));
    }

    @Test
    public void chatGateSendsToSubscriptionAndRefusesBlockedPeers() throws Exception {
        // B blocks Ann. Nobody is subscribed yet, so Ann's first send is stopped by the
        // subscription check.
        JSONObject a = member("Ann", false), b = member(unique("Bee"), false), c = member(unique("Cid"), false);
        ws("block_unblock", "user_id", b.getString("user_id"), "accesstoken", b.getString("accesstoken"),
                "prospect_id", a.getString("user_id"), "is_block", "1");
        MainActivity main = login(a);

        ChatActivity chat = openChat(main, c);
        send(chat, "hello");
        // The dialog's OK leads to BuySubscriptionActivity and closes the chat, and nothing is
        // stored.
        assertTrue(dialogOk().contains("subscription"));
        next(chat, BuySubscriptionActivity.class);
        assertTrue(chat.isFinishing());
        assertEquals(0, stored(c));

        // Once Ann is subscribed, B's block is what stops her.
        subscribe(a);
        ChatActivity blocked = openChat(main, b);
        send(blocked, "hello");
        assertTrue(dialogOk().contains("blocked you"));
        assertTrue(blocked.isFinishing());
        assertEquals(0, stored(b));
    }

    @Test
    public void chatResendsTheTypedMessageAfterALostConnectionAndDeletesInEditMode() throws Exception {
        JSONObject a = member("Ann", true), b = member(unique("Bee"), false);
        MainActivity main = login(a);
        List<String> toB = new CopyOnWriteArrayList<>();
        XMPPTCPConnection pb = peer(b, toB);
        for (String text : new String[]{"one", "two", "three"}) {
            say(pb, a, text);
        }
        waitFor("three messages from B", () -> stored(b) == 3);
        ChatActivity chat = openChat(main, b);

        ((XMPPTCPConnection) XmppAuthentication.getInstance(chat).getConnection()).instantShutdown();
        send(chat, "after the break");
        waitFor("B to get the typed message", () -> toB.contains("after the break"));
        waitFor("the stored conversation", () -> stored(b) == 4);
        // The typed message reaches B exactly once.
        assertEquals(1, toB.size());
        assertEquals(4, messages(chat).getCount());
        assertEquals("after the break", message(chat, 3));

        click(chat, R.id.img_edit);
        assertTrue(visible(chat, R.id.llMessageDeleteContainer));
        // Tapping rows in edit mode selects them. Here that is position 0 ("one") and position 2
        // ("three").
        messages(chat).getView(0, null, null).performClick();
        messages(chat).getView(2, null, null).performClick();
        click(chat, R.id.imgDeleteSelected);
        dialogOk();
        // "two" and the sent message remain, in their original order.
        assertEquals("two|after the break", message(chat, 0) + "|" + message(chat, 1));
        waitFor("the selected messages to be deleted", () -> stored(b) == 2);
        // The stored page lists the two remaining messages oldest first, so index 1 is the sent
        // one.
        assertEquals("after the break", db().getChatConversation(b.getString("chat_id"), 0, 30).get(1).textMessage);

        // Deleting all messages empties both the list and the database, and then closes the chat
        // screen.
        click(chat, R.id.txtDeleteAll);
        dialogOk();
        assertEquals(0, messages(chat).getCount());
        waitFor("the conversation to be emptied", () -> stored(b) == 0);
        waitFor("the chat screen to close", chat::isFinishing);
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static String notificationText() {
        // The text of the first notification posted. Callers check the count first.
        return shadowOf(notifications()).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void receivedMessagesGoToTheOpenChatTheBannerOrANotification() throws Exception {
        JSONObject a = member("Ann", true), b = member(unique("Bee"), false);
        String bName = b.getString("display_name");
        login(a);
        // D is created after login, so the device has no stored details for D yet.
        JSONObject d = member(unique("Dee"), false);
        XMPPTCPConnection pb = peer(b, new CopyOnWriteArrayList<>());
        // The app is started again with the user still logged in; a message comes while Splash shows.
        SplashActivity splash = start(SplashActivity.class);
        say(pb, a, "first");
        waitFor("the message to be stored", () -> db().getAllUnreadCount() == 1);
        MainActivity main = next(splash, MainActivity.class);
        // Main's badge shows the one unread message that was stored during Splash.
        assertEquals("1", text(main, R.id.txtBadge));
        say(pb, a, "second");
        // While Main is showing, an incoming message appears in its banner instead of as a
        // notification.
        waitFor("the banner on Main", () -> visible(main, R.id.layMessageNotification));
        assertEquals(bName + "|second", text(main, R.id.txtSenderName) + "|" + text(main, R.id.txtSentMessage));
        waitFor("the unread badge to count two", () -> "2".equals(text(main, R.id.txtBadge)));

        // Tapping the banner opens the chat with the sender.
        click(main, R.id.layMessageNotification);
        ChatActivity chat = next(main, ChatActivity.class);
        waitFor("the chat to load", () -> messages(chat).getCount() == 2);
        assertEquals(0, db().getAllUnreadCount());
        say(pb, a, "third");
        waitFor("the open chat to show the message", () -> messages(chat).getCount() == 3);
        // A message that arrives in the open chat is stored and marked seen right away.
        waitFor("the message to be marked seen", () -> db().getAllUnreadCount() == 0 && stored(b) == 3);

        // A message for another chat, from a sender the device does not know yet: looked up, stored, shown in the banner.
        say(peer(d, new CopyOnWriteArrayList<>()), a, "hi from Dee");
        waitFor("the new sender's message", () -> stored(d) == 1 && visible(chat, R.id.layMessageNotification));
        assertEquals(d.getString("display_name") + "|hi from Dee", text(chat, R.id.txtSenderName) + "|" + text(chat, R.id.txtSentMessage));
        // The message for the other chat is not added to the open chat's list.
        assertEquals(3, messages(chat).getCount());
        ChatUser sender = db().getUserDetail(d.getString("chat_id"));
        assertEquals(d.getString("display_name") + "|" + d.getString("user_id"), sender.userName + "|" + sender.userId);

        // With no screen listening, a system notification opens the chat.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
        say(pb, a, "fourth");
        waitFor("a notification", () -> shadowOf(notifications()).size() == 1);
        assertEquals(bName + " : fourth", notificationText());
        // The notification's content intent opens ChatActivity and carries the message itself.
        Intent open = shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("fourth", ((ChatMessage) open.getSerializableExtra("chatMessage")).textMessage);
    }

    /** Broadcasts a GCM push with these data fields as Android would; answers what its notification opens. */
    static Intent push(JSONObject data) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears earlier notifications so that the count checked below is this push's alone.
        notifications().cancelAll();
        // The action and the package category match the broadcast the GCM receiver listens for.
        Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Every data field is passed as a string extra.
            received.putExtra(key, data.getString(key));
        }
        app.sendBroadcast(received);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Started services are consumed from the queue until the one for GcmIntentService is
        // reached.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!GcmIntentService.class.getName().equals(started.getComponent().getClassName()));
        // handleIntent runs the service's work on the test thread, so its notification exists once
        // this returns.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        assertEquals(1, shadowOf(notifications()).size());
        assertEquals(data.getString("message"), notificationText());
        return shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void pushesOpenTheChatOrMainWithoutSplashFirst() throws Exception {
        JSONObject a = member("Ann", true), b = member(unique("Bee"), false);
        String bName = b.getString("display_name");
        login(a);
        // B's app, finding A away, has the server queue a push for A.
        ws("send_push_notification", "user_id", b.getString("user_id"), "accesstoken", b.getString("accesstoken"),
                "message_text", bName + " : are you there?", "payload", new JSONObject().put("userName", bName)
                        .put("uID", b.getString("user_id")).put("jabberID", b.getString("chat_id")).toString(),
                "receiver_id", a.getString("chat_id"));
        // The most recently queued push for Ann is the one sent just above.
        JSONArray queued = new JSONArray(get("/pushes?user_id=" + a.getString("user_id")));
        JSONObject push = queued.getJSONObject(queued.length() - 1);

        // As in a fresh process, nothing that Splash sets up is there.
        ImageLoader.getInstance().destroy();
        StaticUtils.SCREEN_WIDTH = 0;
        // The push's data is its stored payload plus the message text that the notification shows.
        Intent open = push(new JSONObject(push.getString("payload")).put("message", push.getString("message_text")));
        assertEquals(b.getString("chat_id"), open.getStringExtra("jabberId"));
        // The chat is started straight from the notification's intent, without going through
        // Splash.
        ChatActivity chat = loaded(Robolectric.buildActivity(ChatActivity.class, open).setup().get());
        List<String> toB = new CopyOnWriteArrayList<>();
        peer(b, toB);
        send(chat, "yes, here");
        waitFor("B to get the answer", () -> toB.contains("yes, here"));
        // Pressing back from a chat opened this way leads to Main.
        chat.onBackPressed();
        next(chat, MainActivity.class);

        ImageLoader.getInstance().destroy();
        // A push with nt set to "frnd" opens Main instead of a chat.
        open = push(new JSONObject().put("nt", "frnd").put("message", "A friend of yours joined."));
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        click(main, R.id.llChats);
        next(main, MyChatsActivity.class);
    }

    /** Turns the device's network off (null) or back on (the network it had). */
    static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo had = manager.getActiveNetworkInfo();
        // A null active network is what the app sees as being offline.
        shadowOf(manager).setActiveNetworkInfo(info);
        return had;
    }

    @Test
    public void chatOpenedOfflineSendsOnceTheNetworkIsBack() throws Exception {
        JSONObject a = member("Ann", true), b = member(unique("Bee"), false);
        MainActivity main = login(a);
        List<String> toB = new CopyOnWriteArrayList<>();
        say(peer(b, toB), a, "hello");
        waitFor("the message from B", () -> stored(b) == 1);
        click(main, R.id.llChats);
        MyChatsActivity chats = next(main, MyChatsActivity.class);
        ListView recent = (ListView) chats.findViewById(R.id.lvMyChatsList);
        // The previous network is kept so it can be restored after the offline part.
        NetworkInfo online = network(null);
        recent.performItemClick(recent.getAdapter().getView(0, null, recent), 0, 0);
        ChatActivity chat = next(chats, ChatActivity.class);
        // Opened offline, the chat shows the no-internet dialog but still shows the stored
        // message.
        assertEquals(chat.getString(R.string.message_internet), dialogOk());
        assertEquals("hello", message(chat, 0));
        network(online);
        send(chat, "back online");
        waitFor("B to get the message", () -> toB.contains("back online"));
    }

    /** Lays the list out at its last row at once, which asks for the next page before any answer can come. */
    static void lastRow(ListView list) {
        // Measuring and laying out the list at its current size brings the last row into view at
        // once. That makes the page request happen right away, instead of on a later frame.
        list.setSelection(rows(list).getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    @Test
    public void chatUsersPageAnsweredAfterLeavingAndPageScrolledToOfflineAreHandled() throws Exception {
        JSONObject a = member("Ann", true);
        // page_index 2 asks for the second page. Its first jabber_id is the row expected after
        // paging below.
        String[] caller = {"user_id", a.getString("user_id"), "accesstoken", a.getString("accesstoken"), "page_index", "2"};
        while (ws("get_chat_users", caller).getJSONObject("settings").getInt("count") < 11) {
            member("Pad", false);
        }
        String second = ws("get_chat_users", caller).getJSONArray("data").getJSONObject(0).getString("jabber_id");
        ListView list = chatUsers(login(a));
        MyChatsActivity chats = (MyChatsActivity) list.getContext();

        // Page 2 is asked for, then the user goes to RECENT CHATS before its answer.
        AtomicBoolean answered = new AtomicBoolean();
        // Set once any finished request's URL has page_index=2, and stays set after that.
        RequestQueue.RequestFinishedListener<Object> done = r -> answered.set(answered.get() || r.getUrl().contains("page_index=2"));
        MyVolley.getRequestQueue().addRequestFinishedListener(done);
        lastRow(list);
        // The footer shown while the next page loads proves that the request was made.
        assertEquals(1, list.getFooterViewsCount());
        // Switching to RECENT CHATS, with its fragment transaction committed at once, happens
        // before the page-2 answer comes.
        chats.findViewById(R.id.txtTopleftTitle).performClick();
        chats.getSupportFragmentManager().executePendingTransactions();
        waitFor("the answer of page 2", answered::get);
        // Removed so that the listener does not affect later requests.
        MyVolley.getRequestQueue().removeRequestFinishedListener(done);

        // Back on CHAT USERS, the end is reached offline, then again online: page 2 comes.
        click(chats, R.id.txtToprightTitle);
        // The list is looked up again after switching back to CHAT USERS.
        ListView users = (ListView) chats.findViewById(R.id.lvMyChatsList);
        waitFor("chat users", () -> users.getAdapter() != null && rows(users).getCount() > 0);
        NetworkInfo online = network(null);
        lastRow(users);
        // Reaching the end while offline shows the no-internet toast.
        assertEquals(chats.getString(R.string.message_internet), ShadowToast.getTextOfLatestToast());
        network(online);
        nextPage(users);
        // Pages hold ten rows, so index 10 is the first row of page 2.
        assertEquals(second, ((Prospects) rows(users).getItem(10)).strjabberId);
    }
}
