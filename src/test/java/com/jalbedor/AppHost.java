package com.jalbedor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalbedor.utils.StaticUtils;
import com.jalbedor.xmpp.XMPPConnectionAndChatService;
import com.jalbedor.xmpp.XmppAuthentication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host of the job tests: runs the app's chat service as Android would, and holds the shared
 * steps that drive the app's screens and read the two servers on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    static final String SERVER = System.getProperty("jalbedor.api.url").replace("/ws/", "");
    private static final AtomicInteger SEQ = new AtomicInteger();
    private static ServiceController<XMPPConnectionAndChatService> chatService;

    @Before
    public void hostChatService() {
        Application app = RuntimeEnvironment.getApplication();
        chatService = Robolectric.buildService(XMPPConnectionAndChatService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, XMPPConnectionAndChatService.class), chatService.get().onBind(null));
    }

    @After
    public void endChat() {
        XmppAuthentication chat = XmppAuthentication.getInstance(RuntimeEnvironment.getApplication());
        if (chat.getConnection() != null) {
            chat.logout();
        }
        // Logout stops the chat service; Android then destroys it, which drops its chat listeners.
        chatService.destroy();
    }

    /** Runs the main looper until the condition holds; the app's network and chat work runs meanwhile. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null && XMPPConnectionAndChatService.class.getName().equals(service.getComponent().getClassName())) {
                chatService.startCommand(0, 0);
            }
            // The app's clock moves on with the wait, so its delayed steps (splash, banners) run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Waits until the screen opens another one, then creates that one as the system would. */
    static Activity next(Activity from) {
        final Intent[] started = new Intent[1];
        waitFor("a new screen after " + from.getClass().getSimpleName(), () -> {
            started[0] = shadowOf(from).getNextStartedActivity();
            // Intents with no component (the permission request) are not screens of the app.
            return started[0] != null && started[0].getComponent() != null;
        });
        try {
            Class<? extends Activity> cls = Class.forName(started[0].getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Activity screen = next(from);
        if (!expected.isInstance(screen)) {
            fail("expected " + expected.getSimpleName() + " but reached " + screen.getClass().getSimpleName());
        }
        return (T) screen;
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app's alert dialog (DialogUtils) and returns its message. */
    static String dialogMessage() {
        final TextView[] message = new TextView[1];
        waitFor("an alert dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            message[0] = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.txtMessage);
            return message[0] != null;
        });
        String text = message[0].getText().toString();
        ShadowDialog.getLatestDialog().dismiss();
        return text;
    }

    static String newEmail(String who) {
        return who + System.nanoTime() % 1000000000L + "x" + SEQ.incrementAndGet() + "@example.com";
    }

    static String get(String pathAndQuery) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + pathAndQuery).openConnection();
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A web API call made as the app makes it; answers the whole JSON answer. */
    static JSONObject ws(String name, String... keysAndValues) {
        try {
            StringBuilder query = new StringBuilder();
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                query.append(i == 0 ? "?" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            return new JSONObject(get("/ws/" + name + query));
        } catch (org.json.JSONException | java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /** The newest code of six digits mailed to the address. */
    static String mailedCode(String email) {
        Matcher m = Pattern.compile("\\b(\\d{6})\\b").matcher(get("/outbox?email=" + email));
        assertNotNull("a code in the outbox", m.find() ? m.group(1) : null);
        return m.group(1);
    }

    /**
     * Makes an Active user through the server's own calls (register, sign in, confirm the mailed
     * code). Answers the signed-in user object.
     */
    static JSONObject activeUser(String email, String password, String first, String gender, String birthdate) {
        try {
            String hash = StaticUtils.encryptPassword(password);
            ws("registration", "first_name", first, "last_name", "Test", "email_address", email, "password", hash,
                    "gender", gender, "birthdate", birthdate, "age", "30", "device_token", "t-" + email,
                    "device_type", "Android");
            JSONObject user = ws("sign_in", "email_address", email, "password", hash, "device_token", "t-" + email,
                    "device_type", "Android").getJSONArray("data").getJSONObject(0);
            ws("confirm_registration", "user_id", user.getString("user_id"), "verification_code", mailedCode(email),
                    "accesstoken", user.getString("accesstoken"));
            return ws("sign_in", "email_address", email, "password", hash, "device_token", "t-" + email,
                    "device_type", "Android").getJSONArray("data").getJSONObject(0);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    static boolean visible(Activity screen, int id) {
        View v = screen.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }
}
