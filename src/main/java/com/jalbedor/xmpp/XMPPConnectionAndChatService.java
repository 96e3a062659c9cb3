/*
 * Keeps the user's XMPP session running in a sticky background service and turns each incoming
 * chat message into a stored row plus either a listener callback or a local notification.
 * onStartCommand registers a connectivity receiver and calls checkLoginAndInitListener. That
 * method either attaches this service as delivery, chat and roster listener on the
 * XmppAuthentication singleton, or logs in in the background and retries after each failure until
 * the service is destroyed. Incoming chats and presence updates are queued onto one worker thread.
 * A message from a sender missing in the local database triggers a web request, and
 * parseProspectDetail stores both sender and message when the response arrives.
 */
package com.jalbedor.xmpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalbedor.ChatActivity;
import com.jalbedor.R;
import com.jalbedor.dbutils.DbHelper;
import com.jalbedor.interfaces.IParseListenerForChat;
import com.jalbedor.models.ChatMessage;
import com.jalbedor.models.ChatUser;
import com.jalbedor.utils.StaticUtils;
import com.jalbedor.utils.UserDetails;
import com.jalbedor.wsutils.JSONRequestResponse;
import com.jalbedor.wsutils.WSUtils;
import com.jalbedor.xmpp.interfaces.ChatListener;
import com.jalbedor.xmpp.interfaces.ChatReceivedListener;
import com.jalbedor.xmpp.interfaces.DeliveryReceivedListener;
import com.jalbedor.xmpp.interfaces.RosterChangedListener;
import com.jalbedor.xmpp.interfaces.XmppResponse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.ping.android.ServerPingWithAlarmManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle XMPP connection
 * Receive chat messages, presence changes and delivery receipts
 * Show a local notification when no chat listener is registered
 */

public class XMPPConnectionAndChatService extends Service implements ChatReceivedListener, DeliveryReceivedListener, RosterChangedListener, IParseListenerForChat {

    private String TAG = "XMPPService";
    /**
     * Returned from every onBind; a client in the same process casts it to LocalBinder and calls
     * getService to reach this instance and register its ChatListener.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * The single UI-side receiver, read from the worker thread and the connectivity receiver;
     * while it is null, incoming messages raise a notification instead of a callback.
     */
    private ChatListener chatListener;
    /**
     * Milliseconds before a failed login is retried: with 8000, each failure schedules the next
     * attempt 8 seconds later, repeating until a login succeeds or the service is destroyed.
     */
    private int LOGIN_RETRY_DELAY = 8000;
    /**
     * Set in onDestroy: a login retry or a login that ends after it leaves this service alone.
     */
    private boolean destroyed;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class LocalBinder extends Binder {
        public XMPPConnectionAndChatService getService() {
            return XMPPConnectionAndChatService.this;
        }

    }

    /**
     * Created in onCreate and shut down in onDestroy, so it exists only between those two calls.
     */
    private ExecutorService executorService;

    @Override
    public void onCreate() {
        super.onCreate();
        // A single worker thread handles received messages and presence updates one at a time, in
        // arrival order, so database writes and listener calls keep that order.
        executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * When the network returns, re-checks the login and reattaches listeners before telling the
     * listener; when it drops and a connection object exists, tells the listener and stops the
     * alarm-driven server ping for that connection. Exceptions are printed and swallowed so a
     * broadcast never crashes the service.
     */
    private BroadcastReceiver internetConnectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (StaticUtils.isNetworkAvailable(context)) {
                    checkLoginAndInitListener();
                    // This reports network state only: checkLoginAndInitListener may just have
                    // started a background login that has not finished yet.
                    if (chatListener != null) {
                        chatListener.onInternetConnectionChanged(true);
                    }
                } else {
                    if (XmppAuthentication.getInstance(getApplicationContext()).getConnection() != null) {
                        if (chatListener != null) {
                            chatListener.onInternetConnectionChanged(false);
                        }
                        ServerPingWithAlarmManager.getInstanceFor(XmppAuthentication.getInstance(getApplicationContext()).getConnection());
                        ServerPingWithAlarmManager.onDestroy();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Unregistering first keeps a repeated onStartCommand from registering the receiver twice;
        // the exception thrown on the first start, when nothing is registered, is ignored.
        try {
            unregisterReceiver(internetConnectionReceiver);
        } catch (Exception e) {
        }
        this.registerReceiver(internetConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        checkLoginAndInitListener();

        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onStartCommand again and so re-registers the receiver and logs in again.
        return START_STICKY;
    }

    /**
     * check if user is already logged in if user not is not login, then login user
     * The listener will get called only if the Connection created is having all the listener
     */
    private void checkLoginAndInitListener() {
        // All three conditions must hold to reuse the session: a missing, disconnected or
        // unauthenticated connection each leads to a background reconnect and login.
        if ((XmppAuthentication.getInstance(XMPPConnectionAndChatService.this).getConnection() != null)
                && XmppAuthentication.getInstance(XMPPConnectionAndChatService.this).getConnection().isConnected()
                && XmppAuthentication.getInstance(XMPPConnectionAndChatService.this).getConnection().isAuthenticated()) {
            addRequiredListeners();
        } else {
            XmppAuthentication.getInstance(this).reConnectAndLoginInBackground(new XmppResponse() {
                @Override
                public void onSuccess() {
                    // Login callbacks can arrive after onDestroy; without this check a stopped
                    // service would attach itself to the singleton again.
                    if (!destroyed) {
                        addRequiredListeners();
                    }
                }

                @Override
                public void onError(Exception e, int ErrorCode) {
                    //retry login after LOGIN_RETRY_DELAY milliseconds
                    new Handler(XMPPConnectionAndChatService.this.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!destroyed) {
                                checkLoginAndInitListener();
                            }
                        }
                    }, LOGIN_RETRY_DELAY);
                }
            });
        }

    }

    /**
     * Restarts the alarm-based server ping so it is bound to the current connection, then swaps
     * this service's three listener registrations. Removing before adding lets repeated calls,
     * from every start command and every regained network, replace the registrations rather than
     * stack them.
     */
    private void addRequiredListeners() {

        // Failures while stopping or starting the ping are ignored, so a ping problem never blocks
        // the listener registration below.
        try {
            ServerPingWithAlarmManager.getInstanceFor(XmppAuthentication.getInstance(getApplicationContext()).getConnection());
            ServerPingWithAlarmManager.onDestroy();
        } catch (Exception e) {
        }

        try {
            ServerPingWithAlarmManager.getInstanceFor(XmppAuthentication.getInstance(getApplicationContext()).getConnection());
            ServerPingWithAlarmManager.onCreate(getApplicationContext());
        } catch (Exception e) {
        }

        XmppAuthentication.getInstance(XMPPConnectionAndChatService.this).removeDeliveryReceiptListener(XMPPConnectionAndChatService.this);
        XmppAuthentication.getInstance(XMPPConnectionAndChatService.this).removeChatReceivedListener(XMPPConnectionAndChatService.this);
        XmppAuthentication.getInstance(XMPPConnectionAndChatService.this).removeRosterChangeListener(XMPPConnectionAndChatService.this);

        XmppAuthentication.getInstance(XMPPConnectionAndChatService.this).addDeliveryReceiptListener(XMPPConnectionAndChatService.this);
        XmppAuthentication.getInstance(XMPPConnectionAndChatService.this).addChatReceivedListener(XMPPConnectionAndChatService.this);
        XmppAuthentication.getInstance(XMPPConnectionAndChatService.this).addRosterChangeListener(XMPPConnectionAndChatService.this);
    }

    @Override
    public void onDestroy() {
        logI("onDestroy");
        // Set before any cleanup, so pending retry runnables and login callbacks that run
        // afterwards see it and do nothing.
        destroyed = true;
        //Stop server ping
        try {
            if (XmppAuthentication.getInstance(XMPPConnectionAndChatService.this).getConnection() != null) {
                ServerPingWithAlarmManager.getInstanceFor(XmppAuthentication.getInstance(getApplicationContext()).getConnection());
                ServerPingWithAlarmManager.onDestroy();
            }
        } catch (Exception e) {
        }

        //unregister listeners
        try {
            XmppAuthentication.getInstance(XMPPConnectionAndChatService.this).removeDeliveryReceiptListener(this);
            XmppAuthentication.getInstance(XMPPConnectionAndChatService.this).removeChatReceivedListener(this);
            XmppAuthentication.getInstance(XMPPConnectionAndChatService.this).removeRosterChangeListener(this);
            unregisterReceiver(internetConnectionReceiver);
        } catch (Exception e) {
        }

        // Tasks already queued for messages and presence still run, but the executor accepts no
        // new ones.
        executorService.shutdown();
        super.onDestroy();
    }

    /**
     * Only one listener is kept: a new registration replaces the previous one.
     */
    public void registerChatReceivedListener(ChatListener chatListener) {
        this.chatListener = chatListener;
    }

    public void removeChatReceivedListener() {
        this.chatListener = null;
    }

    @Override
    public synchronized void onChatReceived(final Chat chat, final Message message) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    /**
                     * Message received only if user is logged in
                     */
                    if (UserDetails.getInstance(getApplicationContext()).getUserId().length() > 0) {


                        DbHelper dbHelper = new DbHelper(getApplicationContext());
                        // The sender is looked up by StaticUtils.getJabber of its address, the
                        // same value used for the sender fields of the stored message below.
                        ChatUser chatUser = dbHelper.getUserDetail(StaticUtils.getJabber(message.getFrom()));
                        /**
                         * If chat user is present in the db then add
                         * If not, make call to webserver with the user jabber id to get the user detail
                         */
                        if (chatUser != null) {

                            /**
                             * GET MESSAGE ID
                             */
                            String messageId = message.getStanzaId();
                            if (TextUtils.isEmpty(messageId)) {
                                // A message without a stanza id still gets an id for its database
                                // row.
                                messageId = ChatMessage.generateMessageID();
                            }

                            /**
                             * SAVE MESSAGE IN DB AND THEN EXECUTE LISTENER
                             */
                            ChatMessage chatMessage = new ChatMessage(messageId, StaticUtils.getJabber(message.getFrom()),
                                    StaticUtils.getJabber(message.getFrom()),
                                    StaticUtils.getJabber(message.getTo()), chatUser.userName,
                                    chatUser.userImage, message.getBody(), 0,
                                    "received", StaticUtils.getDateTime());

                            // The row is written before the callback or notification, so the UI
                            // can already read it when it reacts.
                            dbHelper.addMessage(chatMessage);

                            /**
                             * CALL CHAT RECEIVED METHOD
                             */
                            if (chatListener != null) {
                                chatListener.onChatReceived(chatMessage);
                            } else {
                                createNotification(getApplicationContext(), chatMessage);
                            }
                        } else {
                            logE("New user");
                            // A message from an unknown sender is not stored here. It travels with
                            // the web request and is saved only in parseProspectDetail, so with no
                            // network or an error response it is never stored.
                            requestForProspectDetail(StaticUtils.getJabber(message.getFrom()), message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.executeOnExecutor(executorService);
    }


    @Override
    public void onRosterChanged() {
        logI("onRosterChanged");
    }

    @Override
    public synchronized void onPresenceChanged(Presence presence) {
        logI("onPresenceChanged:>" + presence.getFrom() + " status:" + presence.getType().name());
        // Only available and unavailable presences are stored, compared case-insensitively on the
        // type name; every other presence type is ignored.
        if (presence.getType().toString().equalsIgnoreCase("available")
                || presence.getType().toString().equalsIgnoreCase("unavailable")) {

            // Runs the database update off the calling thread, on the worker thread in arrival order,
            // so the last presence is the one stored.
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    DbHelper dbHelper = new DbHelper(getApplicationContext());
                    // The presence type name itself becomes the stored status for that jabber id.
                    dbHelper.updateUserStatus(new ChatUser(StaticUtils.getJabber(presence.getFrom()), presence.getType().toString()));
                }
            });
        }
    }

    @Override
    public void onDeliveryReceived(String recipientJID, String myJID, String messageID, Stanza stanza) {
        logI("onDeliveryReceived:>" +
                " recipientJID:" + recipientJID +
                " myJID" + myJID +
                " messageID" + messageID +
                " stanza" + stanza.toString());
    }


    /**
     * Sends nothing when the network is down. Code 126 is what SuccessResponse matches to reach
     * parseProspectDetail, and jabberId and message ride along so the response can rebuild the
     * chat message.
     */
    private void requestForProspectDetail(String jabberId, Message message) {
        if (StaticUtils.isNetworkAvailable(getApplicationContext())) {
            Bundle mBundle = new Bundle();
            mBundle.putString("user_id", UserDetails.getInstance(XMPPConnectionAndChatService.this).getUserId());
            mBundle.putString("prospect_jabber_id", jabberId);
            mBundle.putString("accesstoken", UserDetails.getInstance(XMPPConnectionAndChatService.this).getAccessToken());
            JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
            mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_PROSPECT_DETAILS, mBundle),
                    126, this, jabberId, message);
        }
    }

    @Override
    public void ErrorResponse(VolleyError error, int webServiceCode) {
        logE(error.getMessage());
    }

    @Override
    public void SuccessResponse(JSONObject response, int webServiceCode, String prospectJabberId, Message newUserMessage) {
        // Only code 126 is handled; responses with any other code are ignored.
        switch (webServiceCode) {
            case 126:
                parseProspectDetail(response, prospectJabberId, newUserMessage);
                break;

            default:
                break;
        }
    }

    /**
     * Expects a settings object whose success value is "1" and a data array whose first element
     * holds prospect_id, display_name and prospect_profile_picture. Any other success value, "401"
     * included, only logs the server message. A missing key throws, is caught and printed, and
     * neither user nor message is stored.
     */
    private void parseProspectDetail(JSONObject response, String prospectJabberId, Message newUserMessage) {
        try {
            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                JSONObject jData = response.getJSONArray(WSUtils.KEY_DATA).getJSONObject(0);
                ChatUser chatUser = new ChatUser(
                        jData.getString("prospect_id"),
                        prospectJabberId, jData.getString("display_name"),
                        jData.getString("prospect_profile_picture"),
                        "available");

                // As for a known sender, a missing stanza id gets a local one.
                String messageId = newUserMessage.getStanzaId();
                if (TextUtils.isEmpty(messageId)) {
                    messageId = ChatMessage.generateMessageID();
                }
                ChatMessage chatMessage = new ChatMessage(messageId,
                        StaticUtils.getJabber(newUserMessage.getFrom()),
                        StaticUtils.getJabber(newUserMessage.getFrom()),
                        StaticUtils.getJabber(newUserMessage.getTo()), chatUser.userName,
                        chatUser.userImage,
                        newUserMessage.getBody(),
                        0,
                        "received",
                        StaticUtils.getDateTime());

                DbHelper dbHelper = new DbHelper(getApplicationContext());
                // The user is saved first, so the next message from this sender finds a row in
                // onChatReceived and skips the web request.
                dbHelper.addChatUser(chatUser);
                dbHelper.addMessage(chatMessage);
                if (chatListener != null) {
                    chatListener.onChatReceived(chatMessage);
                } else {
                    createNotification(getApplicationContext(), chatMessage);
                }

            } else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                logE(jSetting.getString(WSUtils.KEY_MESSAGE));
            } else {
                logE(jSetting.getString(WSUtils.KEY_MESSAGE));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilt from scratch on every createNotification call; no earlier builder state carries
     * over.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Used both as the PendingIntent request code and as the notification id. Each new message
     * therefore replaces the previous notification, and FLAG_UPDATE_CURRENT makes the tap open the
     * latest message.
     */
    int notificationId = 1001;

    /**
     * Builds a notification whose tap opens ChatActivity with the message as an extra and a flag
     * marking it as a local push.
     */
    private void createNotification(Context context, ChatMessage chatMessage) {

        Intent mIntent = new Intent(getApplicationContext(), ChatActivity.class);
        mIntent.putExtra("isFromLocalPush", true);
        mIntent.putExtra("chatMessage", chatMessage);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        PendingIntent pIntent = PendingIntent.getActivity(context, notificationId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap image;
        image = BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon);
        String displayMessage = chatMessage.userName + " : ";

        // Long texts are cut: a body of 250 or more characters keeps its first 250 plus "...". For
        // example, 300 characters show 250 plus "...", and exactly 250 also gets "...". An empty
        // body leaves just "name : ".
        if (!TextUtils.isEmpty(chatMessage.textMessage) && chatMessage.textMessage.length() >= 250) {
            displayMessage += chatMessage.textMessage.substring(0, 250) + "...";
        } else if (!TextUtils.isEmpty(chatMessage.textMessage)) {
            displayMessage += chatMessage.textMessage;
        }

        notificationBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setTicker(displayMessage)
                .setContentText(displayMessage)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(displayMessage))
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setContentIntent(pIntent)
                .setAutoCancel(true);

        // From Lollipop on, a separate notification drawable is the small icon; older versions use
        // the app icon. The large icon is the app icon in both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.icon_notification);
            notificationBuilder.setLargeIcon(image);
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.app_icon);
            notificationBuilder.setLargeIcon(image);
        }

        Notification n = notificationBuilder.build();
        // These flags are set on the built Notification, adding the default sound, lights and
        // vibration to the auto-cancel already set on the builder.
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.defaults |= Notification.DEFAULT_SOUND;
        n.defaults |= Notification.DEFAULT_LIGHTS;
        n.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, n);
    }

    public void logI(String msg) {
    }

    public void logI(String tag, String msg) {
    }

    public void logE(String msg) {
    }

    public void logE(String tag, String msg) {
    }
}
