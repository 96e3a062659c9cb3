/*
 * Each test reaches a logged-in screen through atMain, ends the session one way (top bar,
 * Settings, a token ended behind the app's back, a second XMPP login with the same account, or
 * account deletion), and checks the result. assertLoggedOut is the shared check: LoginActivity
 * opens, UserDetails forgets the user id, XmppAuthentication drops its connection, and the old
 * token is refused. UserDetails is read again after every login because each new login replaces
 * the user whose id and token are checked.
 */
package com.jalbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jalbedor.utils.UserDetails;
import com.jalbedor.xmpp.XMPPConfig;
import com.jalbedor.xmpp.XmppAuthentication;

import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J9 log out (top bar, Settings, a 401 answer, a second login elsewhere) and J10 delete account. */
public class LogoutTest extends AppHost {

    /** An Active user with a completed profile, logged in through the app: answers Main. */
    private static MainActivity atMain(String email) throws Exception {
        JSONObject user = activeUser(email, "secret1", "Lou", "Male", "1980-02-03");
        // Setting a display name through edit_profile completes the profile, so the later login
        // goes to MainActivity.
        ws("edit_profile", "user_id", user.getString("user_id"), "accesstoken", user.getString("accesstoken"),
                "display_name", "Lou");
        return (MainActivity) logIn(email, "secret1");
    }

    private static UserDetails me() {
        return UserDetails.getInstance(RuntimeEnvironment.getApplication());
    }

    private static SettingsActivity settings(MainActivity main) {
        click(main, R.id.llSettings);
        return next(main, SettingsActivity.class);
    }

    /** Whether the server still takes this user's token. */
    private static String tokenAnswer(String userId, String token) throws Exception {
        // Returns settings.success: the tests expect 1 while the token works and 401 once it has
        // ended.
        return ws("get_data", "user_id", userId, "accesstoken", token).getJSONObject("settings").getString("success");
    }

    private static void assertLoggedOut(Activity from, String userId, String token) throws Exception {
        // next comes first so the logout flow has reached LoginActivity before the stored id and
        // the connection are checked.
        next(from, LoginActivity.class);
        assertEquals("", me().getUserId());
        assertNull(XmppAuthentication.getInstance(from).getConnection());
        assertEquals("401", tokenAnswer(userId, token));
    }

    @Test
    public void logOutFromTopBarAndFromSettings() throws Exception {
        MainActivity main = atMain(newEmail("lou"));
        String userId = me().getUserId(), token = me().getAccessToken();
        click(main, R.id.txtTopbarLogout);
        // Cancelling the confirm dialog must leave the token working.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtCancel).performClick();
        assertEquals("1", tokenAnswer(userId, token));
        click(main, R.id.txtTopbarLogout);
        assertEquals(main.getString(R.string.message_logout), confirm());
        assertLoggedOut(main, userId, token);

        SettingsActivity settings = settings(atMain(newEmail("max")));
        userId = me().getUserId();
        token = me().getAccessToken();
        click(settings, R.id.txtSettinsLogout);
        assertEquals(settings.getString(R.string.message_logout), confirm());
        assertLoggedOut(settings, userId, token);
    }

    @Test
    public void endedTokenKicksTheUserOut() throws Exception {
        SettingsActivity settings = settings(atMain(newEmail("kim")));
        String userId = me().getUserId(), token = me().getAccessToken();
        // The token is ended without the app knowing; the next request, toggling push
        // notifications, gets the unauthorized answer and the app logs out.
        ws("logout", "user_id", userId, "accesstoken", token);
        click(settings, R.id.chbPushNotification);
        assertEquals("Unauthorize user access.", confirm());
        assertLoggedOut(settings, userId, token);
        // The next user on this phone chats as themself.
        atMain(newEmail("kay"));
        // The connection now belongs to the new user's jabber id, so no connection from the
        // logged-out user is reused.
        assertTrue(XmppAuthentication.getInstance(settings).getConnection().getUser().startsWith(me().getUserJabberId() + "@"));
    }

    @Test
    public void secondLoginElsewhereLogsThisOneOut() throws Exception {
        MainActivity main = atMain(newEmail("ned"));
        String userId = me().getUserId(), token = me().getAccessToken();
        // Another copy of the app logs the same user in: the same jid and resource (Smack's default).
        XMPPTCPConnection elsewhere = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName(XMPPConfig.domain.substring(1)).setHost(XMPPConfig.server).setPort(XMPPConfig.port)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(me().getUserJabberId(), me().getJabberPassword())
                .build());
        // The second connection has security disabled and uses XMPPConfig.domain without its first
        // character as the service name; logging in with the same jid and password is what ends
        // the app's session.
        elsewhere.connect();
        elsewhere.login();
        // The finally block disconnects the second connection even when an assertion fails, so it
        // does not stay logged in for later tests.
        try {
            assertLoggedOut(main, userId, token);
            assertEquals("Multiple Logged In Issue.", ShadowToast.getTextOfLatestToast());
        } finally {
            elsewhere.disconnect();
        }
    }

    @Test
    public void deleteAccount() throws Exception {
        String email = newEmail("dee");
        SettingsActivity settings = settings(atMain(email));
        click(settings, R.id.txtDeleteAccount);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtCancel).performClick();
        assertTrue(me().getUserId().length() > 0);

        click(settings, R.id.txtDeleteAccount);
        assertEquals(settings.getString(R.string.message_delete_account), confirm());
        // Deletion shows two dialogs in turn: the confirmation, then a result that mentions
        // deleted.
        assertTrue(confirm().contains("deleted"));
        next(settings, LoginActivity.class);
        assertEquals("", me().getUserId());

        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edtEmailAddress, email);
        type(login, R.id.edtPassword, "secret1");
        click(login, R.id.txtLogin);
        // The deleted account's old credentials are refused at login.
        assertEquals("Invalid email address or password.", dialogMessage());
    }

    @Test
    public void logOutWhileTheChatReconnectWaits() throws Exception {
        MainActivity main = atMain(newEmail("rex"));
        String userId = me().getUserId(), token = me().getAccessToken();
        XMPPTCPConnection chat = (XMPPTCPConnection) XmppAuthentication.getInstance(main).getConnection();
        // The network drops the chat connection: the app schedules a reconnect (its listener runs first).
        AtomicBoolean dropped = new AtomicBoolean();
        chat.addConnectionListener(new AbstractConnectionListener() {
            @Override
            public void connectionClosedOnError(Exception e) {
                dropped.set(true);
            }
        });
        // Closing the private socket field by reflection makes the connection fail as a dropped
        // network would, which reaches connectionClosedOnError.
        Field socket = XMPPTCPConnection.class.getDeclaredField("socket");
        socket.setAccessible(true);
        ((Socket) socket.get(chat)).close();
        waitFor("the dropped chat connection", dropped::get);

        click(main, R.id.txtTopbarLogout);
        assertEquals(main.getString(R.string.message_logout), confirm());
        assertLoggedOut(main, userId, token);
        // Moves the main looper ten seconds ahead so any reconnect the app had scheduled would
        // run; the connection must still be null after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(XmppAuthentication.getInstance(main).getConnection());
    }
}
