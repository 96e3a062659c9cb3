/*
 * Base for Robolectric tests that drive the app's screens against a live local API server and its
 * mail outbox. Before each test it clears the screen registry and the saved-user singleton. It
 * also creates the chat service and registers its binder, so the app's bindService reaches that
 * instance. After each test it logs out of chat, destroys the service and cancels queued Volley
 * requests. Static helpers open screens, wait on the main looper, fill in and click views, and
 * read dialogs. Others create users directly through the server, so each test starts from a known
 * account state.
 */
package com.jalbedor;

import static org.junit.Assert.assertEquals;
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

import com.android.volley.toolbox.MyVolley;
import com.jalbedor.utils.StaticUtils;
import com.jalbedor.utils.UserDetails;
import com.jalbedor.xmpp.XMPPConnectionAndChatService;
import com.jalbedor.xmpp.XmppAuthentication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.IdentityHashMap;
import java.util.Map;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host of the job tests: runs the app's chat service as Android would, and holds the shared
 * steps that drive the app's screens and read the two servers on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    /**
     * The API property must be set. SERVER is its value with "/ws/" removed, and helpers append
     * paths such as "/ws/<name>" or "/outbox" to it.
     */
    static final String SERVER = System.getProperty("jalbedor.api.url").replace("/ws/", "");
    /**
     * Counts calls to newEmail so two addresses made in the same run always differ.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();
    /**
     * Static so the static waitFor can deliver start commands to it. A new instance is built
     * before every test.
     */
    private static ServiceController<XMPPConnectionAndChatService> chatService;

    @Before
    public void hostChatService() {
        // The registry is cleared so controllers of screens from the previous test are not paused
        // or destroyed by next().
        SHOWN.clear();
        Application app = RuntimeEnvironment.getApplication();
        chatService = Robolectric.buildService(XMPPConnectionAndChatService.class).create();
        // The service's binder is mapped to its component name, so the app's bind requests connect
        // to this hosted instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, XMPPConnectionAndChatService.class), chatService.get().onBind(null));
    }

    @After
    public void endChat() {
        // The chat connection is logged out only when one exists, since a test may never have
        // signed in to chat.
        XmppAuthentication chat = XmppAuthentication.getInstance(RuntimeEnvironment.getApplication());
        if (chat.getConnection() != null) {
            chat.logout();
        }
        // Logout stops the chat service; Android then destroys it, which drops its chat listeners.
        chatService.destroy();
        // Volley delivers no answer to a cancelled request, so none of this test's reaches the next one.
        MyVolley.getRequestQueue().cancelAll(request -> true);
    }

    /** Runs the main looper until the condition holds; the app's network and chat work runs meanwhile. */
    static void waitFor(String what, BooleanSupplier condition) {
        // Each wait gets 20 seconds of wall-clock time before the test fails.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Robolectric does not run started services itself. Each start request for the chat
            // service becomes a startCommand on the hosted instance, and start requests for other
            // services are taken off the queue and dropped.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null && XMPPConnectionAndChatService.class.getName().equals(service.getComponent().getClassName())) {
                chatService.startCommand(0, 0);
            }
            // The app's clock moves on with the wait, so its delayed steps (splash, banners) run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // A real sleep gives the network and chat threads time to finish and post their
                // results to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs anything posted in the same pass that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> screen) {
        return show(Robolectric.buildActivity(screen));
    }

    /** Screens shown so far, so that those that finish themselves are destroyed as the system would. */
    private static final Map<Activity, ActivityController<?>> SHOWN = new IdentityHashMap<>();

    private static <T extends Activity> T show(ActivityController<T> screen) {
        // setup() takes the screen through create, start, post-create, resume and visible before
        // it is recorded.
        SHOWN.put(screen.setup().get(), screen);
        return screen.get();
    }

    /** Waits until the screen opens another one, then creates that one as the system would. */
    static Activity next(Activity from) {
        // Waits for the start request first. startedIntent consumes the intent, so each intent is
        // acted on only once.
        Intent started = startedIntent(from);
        try {
            Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // A screen that finished itself pauses before the next one resumes, then is destroyed.
            ActivityController<?> finished = from.isFinishing() ? SHOWN.remove(from) : null;
            if (finished != null) {
                finished.pause();
            }
            Activity screen = show(Robolectric.buildActivity(cls, started));
            if (finished != null) {
                finished.stop().destroy();
            }
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the screen starts another one; answers its intent. */
    static Intent startedIntent(Activity from) {
        final Intent[] started = new Intent[1];
        waitFor("a new screen after " + from.getClass().getSimpleName(), () -> {
            // Each poll consumes one started intent. Intents without a component are discarded
            // while waiting.
            started[0] = shadowOf(from).getNextStartedActivity();
            // Intents with no component (the permission request) are not screens of the app.
            return started[0] != null && started[0].getComponent() != null;
        });
        return started[0];
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Activity screen = next(from);
        if (!expected.isInstance(screen)) {
            fail("expected " + expected.getSimpleName() + " but reached " + screen.getClass().getSimpleName());
        }
        return (T) screen;
    }

    /**
     * Sets the text directly with no key events, so listeners on the text run but no keyboard
     * input is simulated.
     */
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // An idle after the click runs the work the click posted, such as validation or queueing a
        // request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app's alert dialog (DialogUtils) and returns its message. */
    static String dialogMessage() {
        final TextView[] message = new TextView[1];
        waitFor("an alert dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Keeps waiting until the latest dialog is showing and has the app's message view.
            message[0] = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.txtMessage);
            return message[0] != null;
        });
        String text = message[0].getText().toString();
        // The dialog is dismissed so the next call, which checks isShowing, cannot read the same
        // dialog again.
        ShadowDialog.getLatestDialog().dismiss();
        return text;
    }

    static String newEmail(String who) {
        // The nanoTime part keeps addresses apart between runs against the same server, and SEQ
        // keeps them apart within a run.
        return who + System.nanoTime() % 1000000000L + "x" + SEQ.incrementAndGet() + "@example.com";
    }

    static String get(String pathAndQuery) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + pathAndQuery).openConnection();
            // Statuses of 400 and above read the error stream, so error bodies are returned to the
            // test instead of raising an exception.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until read() returns -1. The buffer is never empty, so 0 does not occur.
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
            // Arguments are read as key/value pairs, and an odd trailing key is ignored. The first
            // pair gets "?". Only the values are URL-encoded.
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
        // Takes the first standalone six-digit number in the outbox page. The word boundaries keep
        // longer digit runs from matching.
        Matcher m = Pattern.compile("\\b(\\d{6})\\b").matcher(get("/outbox?email=" + email));
        // Fails when there is no code. Otherwise group(1) below reads the same match.
        assertNotNull("a code in the outbox", m.find() ? m.group(1) : null);
        return m.group(1);
    }

    /**
     * Makes an Active user through the server's own calls (register, sign in, confirm the mailed
     * code). Answers the signed-in user object.
     */
    static JSONObject activeUser(String email, String password, String first, String gender, String birthdate) {
        try {
            // The password is hashed as the app hashes it, so a later login that types the plain
            // password matches the stored one.
            String hash = StaticUtils.encryptPassword(password);
            ws("registration", "first_name", first, "last_name", "Test", "email_address", email, "password", hash,
                    "gender", gender, "birthdate", birthdate, "age", "30", "device_token", "t-" + email,
                    "device_type", "Android");
            // sign_in answers a data array whose first element holds user_id and accesstoken.
            // These are needed to confirm the registration.
            JSONObject user = ws("sign_in", "email_address", email, "password", hash, "device_token", "t-" + email,
                    "device_type", "Android").getJSONArray("data").getJSONObject(0);
            ws("confirm_registration", "user_id", user.getString("user_id"), "verification_code", mailedCode(email),
                    "accesstoken", user.getString("accesstoken"));
            // Signs in again after confirmation so the returned object belongs to the activated
            // account with its current token.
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

    /** Starts the app (Splash, no saved user), logs in and answers the screen the login opens. */
    static Activity logIn(String email, String password) {
        return logIn(email, password, Activity.class);
    }

    static <T extends Activity> T logIn(String email, String password, Class<T> expected) {
        // The saved user is cleared before each test, so Splash always leads to Login.
        LoginActivity login = next(start(SplashActivity.class), LoginActivity.class);
        type(login, R.id.edtEmailAddress, email);
        type(login, R.id.edtPassword, password);
        click(login, R.id.txtLogin);
        return next(login, expected);
    }

    /** Completes the profile of a signed-in user (see activeUser) with the server's own edit_profile call. */
    static void completeProfile(JSONObject user) {
        try {
            // Every lookup field is set to id "1" so the profile counts as complete regardless of
            // the values.
            ws("edit_profile", "user_id", user.getString("user_id"), "accesstoken", user.getString("accesstoken"),
                    "display_name", user.getString("first_name"), "country_id", "1", "state_id", "1", "city_id", "1",
                    "religion_id", "1", "height", "170", "weight", "70", "caste_id", "1", "nationality_id", "1",
                    "profession_id", "1", "interest_ids", "1,2", "mobilenumber", "5550100");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * An Active user (password "secret1") whose profile is completed as the app does it: an
     * edit_profile multipart call with a first photo (imageA) and the given fields (display_name is
     * the first name). Answers the signed-in user object.
     */
    static JSONObject member(String email, String first, String gender, String birthdate, String... profile) {
        return withPhoto(activeUser(email, "secret1", first, gender, birthdate), first, profile);
    }

    /** Completes a signed-in user's profile as the app does: edit_profile with a first photo. */
    static JSONObject withPhoto(JSONObject user, String first, String... profile) {
        try {
            // The fields go in the query string. display_name is added unencoded, while the
            // profile values are URL-encoded.
            StringBuilder query = new StringBuilder("?user_id=" + user.getString("user_id") + "&accesstoken="
                    + user.getString("accesstoken") + "&display_name=" + first);
            for (int i = 0; i + 1 < profile.length; i += 2) {
                query.append('&').append(profile[i]).append('=').append(URLEncoder.encode(profile[i + 1], "UTF-8"));
            }
            HttpURLConnection post = (HttpURLConnection) new URL(SERVER + "/ws/edit_profile" + query).openConnection();
            post.setDoOutput(true);
            // The body is a single multipart part named imageA, with fixed PNG bytes, framed by
            // the boundary "b0".
            post.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
            try (java.io.OutputStream out = post.getOutputStream()) {
                out.write(("--b0\r\nContent-Disposition: form-data; name=\"imageA\"; filename=\"a.png\"\r\n"
                        + "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
                out.write(java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk"
                        + "+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
                out.write("\r\n--b0--\r\n".getBytes("UTF-8"));
            }
            String answer = new String(post.getInputStream().readAllBytes(), "UTF-8");
            // Success is checked by substring, so it relies on the server writing success as the
            // string "1".
            if (!answer.contains("\"success\":\"1\"")) {
                fail(answer);
            }
            return user;
        } catch (org.json.JSONException | java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Each test starts as a fresh start of the app would: the saved user that an earlier test left
     * in the same class loader is dropped. The shared lists live on the Application, new each test.
     */
    @Before
    public void forgetSavedUser() throws ReflectiveOperationException {
        // Each holder's static "instance" field is set to null by reflection, so the app's next
        // read builds a fresh object. The array lets more holders be added.
        for (Class<?> holder : new Class<?>[]{UserDetails.class}) {
            Field instance = holder.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Registers a user through the server's own call; the user stays Pending until the mailed code is given. */
    static void pendingUser(String email, String password, String first) {
        // Calls only registration, with no sign-in or confirmation, so the account stays Pending.
        ws("registration", "first_name", first, "last_name", "Test", "email_address", email, "password",
                StaticUtils.encryptPassword(password), "gender", "Male", "birthdate", "1990-01-01", "age", "30",
                "device_token", "t-" + email, "device_type", "Android");
    }

    /** Waits for the app's alert dialog (DialogUtils), presses its OK and returns its message. */
    static String confirm() {
        waitFor("an alert dialog with OK", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Waits for a dialog that has an OK button, since dialogMessage-style alerts without
            // one would not match.
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.txtOk) != null;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString();
        dialog.findViewById(R.id.txtOk).performClick();
        // An idle after the click runs the OK handler's follow-up work before the message is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    /** Checks the confirm dialog's question, then taps OK or Cancel. */
    static void confirm(String question, boolean ok) {
        // Reads the latest dialog without waiting, so it must already be showing. No idle follows
        // the tap, so the caller must wait for any follow-up work itself.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
        dialog.findViewById(ok ? R.id.txtOk : R.id.txtCancel).performClick();
    }
}
