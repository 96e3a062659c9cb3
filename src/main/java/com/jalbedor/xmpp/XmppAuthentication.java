/*
 * Keeps one process-wide Smack XMPP TCP connection and runs login, registration, contact requests
 * and a server probe as AsyncTasks, reporting each result through an XmppResponse callback on the
 * main thread. The connection lives in a static field. createConnectionConfiguration builds it
 * lazily and registers this single instance as its connection, chat, roster and stanza listener.
 * logout and a stream conflict set it back to null. A successful login attempt saves its arguments
 * to shared preferences, which lets reConnectAndLoginInBackground and the handler-driven retry
 * loop rebuild the session after an error close. Roster changes, incoming chat messages and
 * delivery receipts are passed on to listener lists that callers register, and getInstance must
 * run first because it sets the preferences, handler and context everything else uses.
 */
package com.jalbedor.xmpp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.jalbedor.utils.StaticUtils;
import com.jalbedor.xmpp.interfaces.ChatReceivedListener;
import com.jalbedor.xmpp.interfaces.DeliveryReceivedListener;
import com.jalbedor.xmpp.interfaces.RosterChangedListener;
import com.jalbedor.xmpp.interfaces.XmppResponse;
import com.jalbedor.xmpp.model.RosterDetail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.json.JSONObject;

/**
 * Implementing all six Smack listener types lets one object receive every callback, and
 * createConnectionConfiguration attaches it to each connection it builds.
 */
public class XmppAuthentication implements RosterListener, StanzaListener, ChatManagerListener, ChatMessageListener, ReceiptReceivedListener, ConnectionListener {
    /**
     * Created once by getInstance and never reset, so the same instance and its listener lists
     * outlive logout and later logins.
     */
    private static XmppAuthentication mXmppAuthentication;
    /**
     * Null before the first connect and after logout or a conflict close. While it is non-null,
     * later logins reuse it as it is, so the host and port passed to a later call are ignored
     * until it has been set back to null.
     */
    private static AbstractXMPPConnection connection;
    /**
     * Overwritten on every getInstance call. It is used to start and stop the service, show the
     * conflict toast and send the broadcast.
     */
    private static Context mContext;

    /**
     * In milliseconds. It is installed as Smack's default reply timeout before each connection is
     * built, so a request with no answer within 10 s fails.
     */
    private static final int PACKET_CONNECTION_TIMEOUT = 10000;
    /**
     * In milliseconds, the wait before each run of mConnectionRunnable is scheduled.
     */
    private static final long RECONNECTION_DELAY = 3000;

    //The below variables will be used to store user's credentials
    //using shared preferences
    static private SharedPreferences sharedpreferences;
    /**
     * The keys under which a login attempt stores its five arguments.
     * reConnectAndLoginInBackground needs all of them present, with a nonzero port, before it
     * tries again.
     */
    private static final String PREFS_USER_NAME = "PREFS_USER_NAME",
            PREFS_PASSWORD = "PREFS_PASSWORD", PREFS_SERVER = "PREFS_SERVER", PREFS_PORT = "PREFS_PORT", PREFS_SMACK_RESOURCE = "PREFS_SMACK_RESOURCE";

    /**
     * Bound to the main looper in getInstance. Smack threads use it to schedule reconnect retries
     * and UI work.
     */
    Handler mConnectionHandler;
    /**
     * The retry loop. It drops the current link and logs in again from the stored preferences, and
     * any error, including missing stored credentials, reposts it after 3 s. It stops only when a
     * login succeeds, the network check fails or the connection has been nulled.
     */
    Runnable mConnectionRunnable = new Runnable() {
        @Override
        public void run() {
            // After a logout there is no connection, and nothing to reconnect.
            if (connection != null && StaticUtils.isNetworkAvailable(mContext)) {
                // The connection object stays in the field but is no longer connected, so
                // connectAndLoginInBackground reuses it and takes its connect branch instead of
                // building a new one.
                connection.disconnect();
                reConnectAndLoginInBackground(new XmppResponse() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e, int ErrorCode) {
                        // No attempt count is kept, so while failures continue this reschedules
                        // itself every RECONNECTION_DELAY without end.
                        mConnectionHandler.postDelayed(mConnectionRunnable, RECONNECTION_DELAY);
                    }
                });
            }
        }
    };


    /**
     * Private, so getInstance is the only way to obtain the instance.
     */
    private XmppAuthentication() {
    }

    /**
     * The first call creates the instance and binds the preferences and the handler, using the
     * context of that call. Every call, the first and all later ones, replaces the stored context.
     */
    public static XmppAuthentication getInstance(Context mContext) {
        if (mXmppAuthentication == null) {
            mXmppAuthentication = new XmppAuthentication();
            // An app-private preferences file. Login attempts write it, and logout and a conflict
            // close clear it.
            sharedpreferences = mContext.getSharedPreferences("xmpp_prefs", Context.MODE_PRIVATE);
            // Using the main looper means posted runnables always run on the UI thread, whatever
            // thread posts them.
            mXmppAuthentication.mConnectionHandler = new Handler(mContext.getMainLooper());
        }
        // This sits outside the null check, so the most recent caller's context is the one used
        // from here on.
        XmppAuthentication.mContext = mContext;
        return mXmppAuthentication;
    }

    /**
     * Null when no session has been built, after logout and after a conflict close.
     */
    public AbstractXMPPConnection getConnection() {
        return connection;
    }

    /**
     * Runs three stages, each with its own error code: build the connection if none exists,
     * connect if not connected, then save credentials, log in if not authenticated and send
     * available presence. A failure returns null from doInBackground, and onPostExecute passes the
     * saved exception and code to onError on the main thread. callback must not be null.
     */
    public void connectAndLoginInBackground(final String username, final String password, final String server, final int port, final String smackResource, final XmppResponse callback) {
        new AsyncTask<Void, Void, Boolean>() {
            // Filled in only on failure. They stay 0 and null when every stage succeeds.
            private int ErrorCode;
            private Exception e;

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    // When a connection already exists it is kept, so calling again while
                    // connected and authenticated skips both connect and login and only sends
                    // presence again.
                    if (connection == null) {
                        createConnectionConfiguration(username, password, server, port);
                    }
                } catch (Exception e) {
                    this.e = e;
                    this.ErrorCode = XMPPErrorCodes.ERROR_IN_CONNECTION_CLASS_CREATION;

                    // onPostExecute reads null, not false, as failure. The same holds for every
                    // failure return below.
                    return null;
                }
                // The connection this login works on: a logout meanwhile nulls the field and shuts
                // this one down, so the steps below fail as not connected.
                final AbstractXMPPConnection connection = XmppAuthentication.connection;

                try {
                    // connect() runs only for a connection that is not connected, for example
                    // after the retry runnable has disconnected it.
                    if (!connection.isConnected())
                        connection.connect();
                } catch (Exception e) {
                    this.e = e;
                    this.ErrorCode = XMPPErrorCodes.CONNECTION_ERROR;

                    return null;
                }

                try {
                    // This is static and applies to the whole process: it keeps Smack from
                    // choosing DIGEST-MD5 for this and every later SASL login.
                    SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");

                    // Credentials are saved only when a login is actually attempted, and before it
                    // runs. A rejected login therefore still leaves them stored, and the retry
                    // loop keeps replaying them.
                    if (!connection.isAuthenticated()) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString(PREFS_USER_NAME, username);
                        editor.putString(PREFS_PASSWORD, password);
                        editor.putString(PREFS_SERVER, server);
                        editor.putInt(PREFS_PORT, port);
                        editor.putString(PREFS_SMACK_RESOURCE, smackResource);
                        // commit writes synchronously, and that is done here on the background
                        // thread, not the UI thread.
                        editor.commit();

                        connection.login(username, password);
                    }

                    // Sent on every pass that reaches here, also when already authenticated, so
                    // the server always gets a fresh available presence.
                    Presence presence = new Presence(Presence.Type.available);
                    connection.sendStanza(presence);
                } catch (XMPPException e) {
                    this.e = e;

                    this.ErrorCode = XMPPErrorCodes.XMPP_CONNECTION_ERROR;

                    return null;
                } catch (SmackException e) {
                    this.e = e;

                    this.ErrorCode = XMPPErrorCodes.SMACK_CONNECTION_ERROR;

                    return null;
                } catch (IOException e) {
                    this.e = e;

                    this.ErrorCode = XMPPErrorCodes.IO_CONNECTION_ERROR;

                    return null;
                }

                // Only this return counts as success in onPostExecute.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                // A login that ends after a logout (a reconnect under way) finds no connection.
                if ((success != null && success) && connection != null) {
                    // DeliveryReceiptManager is per connection, so receipt callbacks begin only
                    // once a login on this connection has succeeded.
                    DeliveryReceiptManager.getInstanceFor(connection).addReceiptReceivedListener(XmppAuthentication.this);
                    // If the service is already running, startService delivers another start
                    // request to it; it does not create a second instance.
                    mContext.startService(new Intent(mContext, XMPPConnectionAndChatService.class));
                    callback.onSuccess();
                } else {
                    // This is also reached when doInBackground succeeded but the connection was
                    // nulled in the meantime. In that case onError gets a null exception and code
                    // 0.
                    callback.onError(e, this.ErrorCode);
                }
            }
        }.execute();
    }

    /**
     * Used on a conflict close. Unlike logout it leaves the preferences alone, so the caller
     * clears them itself. The cast holds because createConnectionConfiguration only ever builds an
     * XMPPTCPConnection.
     */
    private void logOutFromXMPP() {
        ((XMPPTCPConnection) connection).instantShutdown();
        connection.disconnect();

        mContext.stopService(new Intent(mContext, XMPPConnectionAndChatService.class));

        // Once this is null, the next login builds a fresh connection with its listeners, and the
        // retry runnable stops at its null check.
        connection = null;
    }

    /**
     * Stored credentials are cleared first, so even if the shutdown throws, a later
     * reConnectAndLoginInBackground reports USER_NOT_LOGGEDIN. Any exception is only printed, and
     * the caller gets no failure signal.
     */
    public void logout() {
        try {
            sharedpreferences.edit().clear().commit();

            ((XMPPTCPConnection) connection).instantShutdown();
            connection.disconnect();

            mContext.stopService(new Intent(mContext, XMPPConnectionAndChatService.class));

            connection = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * {@link #createConnectionConfiguration} will be used to create connection configuration to make connection with Jabber chat server
     *
     * @param username  username for the Chat server
     * @param password password of Chat server used for proper authentication
     * @param server   server host name
     * @param port     port address (e.g. : 5222)
     */
    private void createConnectionConfiguration(final String username, final String password, final String server, final int port) {
        //1. We create a new configuration

        SmackConfiguration.setDefaultPacketReplyTimeout(PACKET_CONNECTION_TIMEOUT);

        // The builder takes credentials, host and port from the arguments and requires TLS. The
        // service name is XMPPConfig.domain with its first character removed.
        XMPPTCPConnectionConfiguration.Builder config = XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(username, password)
                .setServiceName(XMPPConfig.domain.substring(1)).setHost(server).setPort(port)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required);

        //2. We create the protocol instance using the connection configuration object
        connection = new XMPPTCPConnection(config.build());

        // Sends lifecycle events here, including connectionClosedOnError, which starts the retry
        // loop.
        connection.addConnectionListener(this);
        // With a null filter, processPacket is called for every outgoing stanza.
        connection.addPacketInterceptor(this, null);

        // Every chat, whether opened locally or by a remote user, reaches chatCreated, which is
        // how messages reach processMessage.
        ChatManager.getInstanceFor(connection).addChatListener(this);

        Roster roster = Roster.getInstanceFor(connection);
        // With accept_all, Smack approves incoming subscription requests automatically, without
        // asking the app.
        roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        // Roster events are received here and passed on to arrRosterChangedListener.
        roster.addRosterListener(this);
    }

    /**
     * Replays the last stored login. The port defaults to 0, so a missing port also counts as not
     * logged in. In that case onError runs at once, on the calling thread, and no task is started.
     */
    public void reConnectAndLoginInBackground(XmppResponse callback) {
        String username = sharedpreferences.getString(PREFS_USER_NAME, null);
        String password = sharedpreferences.getString(PREFS_PASSWORD, null);
        String server = sharedpreferences.getString(PREFS_SERVER, null);
        String smackResource = sharedpreferences.getString(PREFS_SMACK_RESOURCE, null);
        Integer port = sharedpreferences.getInt(PREFS_PORT, 0);

        if (username != null && password != null && server != null && port != 0 && smackResource != null) {
            connectAndLoginInBackground(username, password, server, port, smackResource, callback);
        } else {
            callback.onError(new Exception("User not logged in"), XMPPErrorCodes.USER_NOT_LOGGEDIN);
        }
    }

    /**
     * @param JID      add to roster with this username
     * @param name     add to roster with callled this name
     * @param callback to get the {@link XmppResponse#onSuccess()} or {@link XmppResponse#onError(Exception, int)} for the status of addToRoster operation
     */
    public void addToRosterInBackground(final String JID, final String name, final XmppResponse callback) {
        // Sends a subscribed presence first, which approves the contact's subscription, then
        // creates a roster entry with no groups. Connection-state exceptions map to
        // SMACK_CONNECTION_ERROR, server errors to XMPP_CONNECTION_ERROR and anything else to
        // ANDROID_ERROR.
        new AsyncTask<Void, Void, Boolean>() {
            private Exception exception;
            private int errorCode;

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    Presence newPresence = new Presence(Presence.Type.subscribed);
                    newPresence.setTo(JID);
                    connection.sendStanza(newPresence);

                    Roster roster = Roster.getInstanceFor(connection);
                    roster.createEntry(JID, name, null);
                } catch (SmackException.NotLoggedInException | SmackException.NoResponseException | SmackException.NotConnectedException e) {
                    errorCode = XMPPErrorCodes.SMACK_CONNECTION_ERROR;
                    exception = e;
                    return null;
                } catch (XMPPException.XMPPErrorException e) {
                    exception = e;
                    errorCode = XMPPErrorCodes.XMPP_CONNECTION_ERROR;
                    return null;
                } catch (Exception e) {
                    exception = e;
                    errorCode = XMPPErrorCodes.ANDROID_ERROR;
                    return null;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // A null callback is allowed here; the result is then dropped.
                if (callback != null && success != null && success) {
                    callback.onSuccess();
                } else if (callback != null && null != exception) {
                    callback.onError(exception, errorCode);
                }
            }
        }.execute();
    }

    /**
     * This {@link ArrayList} will contain listeners for monitoring if roster has been updated in any manner
     */
    private ArrayList<RosterChangedListener> arrRosterChangedListener = new ArrayList<>();

    /**
     * Notifies the roster listeners that entries were added.
     */
    @Override
    public void entriesAdded(Collection<String> collection) {
        // The changed addresses are not passed on. Listeners only get a signal and must read the
        // roster again, for example through getAllRosterDetails.
        if (arrRosterChangedListener != null && arrRosterChangedListener.size() > 0) {
            for (RosterChangedListener mRosterChangedListener : arrRosterChangedListener) {
                mRosterChangedListener.onRosterChanged();
            }
        }
    }

    /**
     * Notifies the roster listeners that entries were updated.
     */
    @Override
    public void entriesUpdated(Collection<String> collection) {
        // Same signal as for additions; listeners cannot tell an update from an add or a delete.
        if (arrRosterChangedListener != null && arrRosterChangedListener.size() > 0) {
            for (RosterChangedListener mRosterChangedListener : arrRosterChangedListener) {
                mRosterChangedListener.onRosterChanged();
            }
        }
    }

    /**
     * Notifies the roster listeners that entries were deleted.
     */
    @Override
    public void entriesDeleted(Collection<String> collection) {
        // Same signal again, so a removed contact shows up only when the listener reads the roster
        // again.
        if (arrRosterChangedListener != null && arrRosterChangedListener.size() > 0) {
            for (RosterChangedListener mRosterChangedListener : arrRosterChangedListener) {
                mRosterChangedListener.onRosterChanged();
            }
        }
    }

    /**
     * Passes the changed presence on to the roster listeners.
     */
    @Override
    public void presenceChanged(Presence presence) {
        // The Presence is passed on unchanged, one call per listener.
        if (arrRosterChangedListener != null && arrRosterChangedListener.size() > 0) {
            for (RosterChangedListener mRosterChangedListener : arrRosterChangedListener) {
                mRosterChangedListener.onPresenceChanged(presence);
            }
        }
    }

    /**
     * Called for every outgoing stanza because of the interceptor added in
     * createConnectionConfiguration. Its empty body leaves them unchanged.
     */
    @Override
    public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
    }

    /**
     * There is no duplicate check, unlike addChatReceivedListener, so a listener added twice is
     * notified twice per change.
     */
    public void addRosterChangeListener(RosterChangedListener mRosterChangedListener) {
        arrRosterChangedListener.add(mRosterChangedListener);
    }

    /**
     * Removes only one occurrence, so a listener added twice keeps getting calls.
     */
    public void removeRosterChangeListener(RosterChangedListener mRosterChangedListener) {
        arrRosterChangedListener.remove(mRosterChangedListener);
    }

    /**
     * Creates a new Chat on each call. chatCreated then attaches this instance as its message
     * listener.
     */
    public Chat createChatInstance(String userJID) {
        ChatManager chatmanager = ChatManager.getInstanceFor(connection);
        return chatmanager.createChat(userJID);
    }

    /**
     * This {@link ArrayList} will contain listeners for monitoring if chat message has been received
     */
    private ArrayList<ChatReceivedListener> arrChatReceivedListener = new ArrayList<>();

    /**
     * The contains check means a listener registered twice still gets each message only once.
     */
    public void addChatReceivedListener(ChatReceivedListener mChatReceivedListener) {
        if (!arrChatReceivedListener.contains(mChatReceivedListener)) {
            arrChatReceivedListener.add(mChatReceivedListener);
        }
    }

    public void removeChatReceivedListener(ChatReceivedListener mChatReceivedListener) {
        arrChatReceivedListener.remove(mChatReceivedListener);
    }

    /**
     * This is the only place messages are routed to processMessage, for both local and remote
     * chats.
     */
    @Override
    public void chatCreated(Chat chat, boolean createdLocally) {
        chat.addMessageListener(this);
    }

    /**
     * Passes chat and normal messages that have a body on to the chat listeners.
     *
     * @param chat    the chat the message belongs to
     * @param message the received {@link Message}
     */
    @Override
    public void processMessage(Chat chat, Message message) {
        // Logs the whole stanza as XML, including the message body.
        Log.d("processMessage", "type : " + message.toXML() + " ,from : " + message.getFrom() + " : " + message.getBody());

        // Only chat and normal messages go on. Groupchat, headline and error types are dropped
        // here.
        if (message.getType() == Message.Type.chat || message.getType() == Message.Type.normal) {
            // Messages with a body go to every chat listener. A bodyless message is checked for a
            // receipts extension instead, and that extension is only logged.
            if (message.getBody() != null) {
                if (arrChatReceivedListener != null && arrChatReceivedListener.size() > 0) {
                    for (ChatReceivedListener mChatReceivedListener : arrChatReceivedListener) {
                        mChatReceivedListener.onChatReceived(chat, message);
                    }
                }

            } else if (message.getExtension("urn:xmpp:receipts") != null) {
                // Only a receipts element named "read" is logged. Other bodyless messages are
                // ignored.
                if (message.getExtension("urn:xmpp:receipts").getElementName().equals("read")) {
                    Log.d("processMessage", "read : " + message.toXML());
                }
            }
        }
    }

    /**
     * Listeners to receive Delivery Receipt when any particular message is delivered
     */
    private ArrayList<DeliveryReceivedListener> arrDeliveryReceivedListener = new ArrayList<>();

    /**
     * There is no duplicate check, so the same listener can be called more than once per receipt.
     */
    public void addDeliveryReceiptListener(DeliveryReceivedListener mDeliveryReceivedListener) {
        arrDeliveryReceivedListener.add(mDeliveryReceivedListener);
    }

    public void removeDeliveryReceiptListener(DeliveryReceivedListener mDeliveryReceivedListener) {
        arrDeliveryReceivedListener.remove(mDeliveryReceivedListener);
    }

    /**
     * Reached through the listener that connectAndLoginInBackground registers after login. The
     * index loop reads the live list, and each listener gets all four values as received.
     */
    @Override
    public void onReceiptReceived(String recipientJID, String myJID, String messageID, Stanza stanza) {
        Log.i("onReceiptReceived", "recipientJID : " + recipientJID + ", myJID: " + myJID + ", messageID: " + messageID + ", stanza : " + stanza.toXML());

        if (arrDeliveryReceivedListener != null && arrDeliveryReceivedListener.size() > 0) {
            for (int j = 0; j < arrDeliveryReceivedListener.size(); j++) {
                arrDeliveryReceivedListener.get(j).onDeliveryReceived(recipientJID, myJID, messageID, stanza);
            }
        }
    }

    /**
     * @param JID   JID of the receiver.
     * @param block value sent as "blocked" in the message body.
     * @return true if the message was sent, false otherwise.
     */
    public boolean sendBlockUnblockStanza(String JID, int block) {
        // Sends a chat message whose body is a JSON object; for example, block=1 gives the body
        // {"blocked":1}. Returns false when there is no connection, and also when anything throws,
        // because the exception is swallowed.
        boolean sent = false;
        try {
            if (connection != null) {
                Message msg = new Message();
                JSONObject mJsonObject = new JSONObject();
                mJsonObject.put("blocked", block);

                // The sender is set to the full JID the connection is logged in as.
                msg.setFrom(connection.getUser());
                msg.setTo(JID);
                msg.setBody(mJsonObject.toString());

                // Goes through createChatInstance, so each call opens a new Chat for JID.
                Chat mChat = createChatInstance(JID);
                mChat.sendMessage(msg);
                sent = true;
            }
        } catch (Exception e) {
        }
        return sent;
    }

    @Override
    public void connected(XMPPConnection xmppConnection) {
        Log.i("xmpp", "connected");
    }

    @Override
    public void authenticated(XMPPConnection xmppConnection, boolean resumed) {
        Log.i("xmpp", "authenticated");
    }

    @Override
    public void connectionClosed() {
        Log.i("xmpp", "connectionClosed");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Log.i("xmpp", "connectionClosedOnError");

        if (e instanceof XMPPException.StreamErrorException) {
            String streamError = ((XMPPException.StreamErrorException) e).getStreamError().toString();
            if (streamError.contains("<conflict") && streamError.contains("urn:ietf:params:xml:ns:xmpp-streams")) {
                logOutFromXMPP();
                // Cleared here, after logOutFromXMPP, so the retry loop finds no credentials even
                // if it was already scheduled.
                sharedpreferences.edit().clear().commit();
                // Called on the connection's reader thread: the toast needs the main looper.
                mConnectionHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "Multiple Logged In Issue.", Toast.LENGTH_LONG).show();
                    }
                });

                Intent mIntent = new Intent("com.jalbedor.multipaluser");
                // Sent with the context last set by getInstance. Only the action string identifies
                // it.
                mContext.sendBroadcast(mIntent);
                // Returning here skips the retry scheduling below. The conflict path never
                // reconnects by itself.
                return;
            }
        }

        e.printStackTrace();
        // Any other error close starts the 3 s retry loop.
        mConnectionHandler.postDelayed(mConnectionRunnable, RECONNECTION_DELAY);
    }

    @Override
    public void reconnectionSuccessful() {
        Log.i("xmpp", "reconnectionSuccessful");
    }

    @Override
    public void reconnectingIn(int seconds) {
        Log.i("xmpp", "reconnectingIn");
    }

    @Override
    public void reconnectionFailed(Exception e) {
        Log.i("xmpp", "reconnectionFailed");

        e.printStackTrace();
        mConnectionHandler.postDelayed(mConnectionRunnable, RECONNECTION_DELAY);
    }

    /**
     * Builds the receipt reply for an incoming message and sends it. Not being connected is only
     * logged.
     */
    public void sendDeliveryReceiptForMessage(Message message) {
        try {
            connection.sendStanza(DeliveryReceiptManager.receiptMessageFor(message));
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Probes a server by building a separate temporary connection with no credentials and TLS
     * disabled. Success depends only on whether connect() leaves it connected; every connect error
     * is printed and reported as CONNECTION_ERROR.
     */
    public void checkServerConnectionAvailable(final String server, final int port, final XmppResponse callback) {
        new AsyncTask<Void, Void, Void>() {
            XMPPTCPConnection tempconnection;

            @Override
            protected Void doInBackground(Void... params) {
                SmackConfiguration.setDefaultPacketReplyTimeout(PACKET_CONNECTION_TIMEOUT);

                XMPPTCPConnectionConfiguration.Builder config = XMPPTCPConnectionConfiguration.builder()
                        .setServiceName(XMPPConfig.domain.substring(1)).setHost(server).setPort(port)
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);

                //2. We create the protocol instance using the connection configuration object
                tempconnection = new XMPPTCPConnection(config.build());

                try {
                    tempconnection.connect();
                } catch (SmackException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XMPPException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // tempconnection is always set once doInBackground has run, so isConnected alone
                // decides the result.
                if (tempconnection != null && tempconnection.isConnected()) {
                    callback.onSuccess();
                } else {
                    callback.onError(new Exception("Unable to connect " + server + ":" + port), XMPPErrorCodes.CONNECTION_ERROR);
                }
            }
        }.execute();
    }

    /**
     * Sends a subscribe presence to the given JID.
     *
     * @param JID      JID of whom you want to send the request
     * @param callback success or failure of the acceptRequestInBackground operation
     */
    public void acceptRequestInBackground(final String JID, final XmppResponse callback) {
        // Sends a subscribe presence from the current full JID. Only NotConnectedException is
        // caught, and it is reported as SMACK_CONNECTION_ERROR.
        new AsyncTask<Void, Void, Boolean>() {
            private Exception exception;

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    Presence newPresence = new Presence(Presence.Type.subscribe);
                    newPresence.setTo(JID);
                    newPresence.setFrom(connection.getUser());
                    connection.sendStanza(newPresence);
                } catch (SmackException.NotConnectedException e) {
                    exception = e;
                    return null;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (aBoolean != null && aBoolean) {
                    callback.onSuccess();
                } else {
                    callback.onError(exception, XMPPErrorCodes.SMACK_CONNECTION_ERROR);
                }
            }
        }.execute();
    }

    /**
     * @param JID      JID of whom you want to send the request
     * @param callback success or failure of the rejectRequestInBackground operation
     */
    public void rejectRequestInBackground(final String JID, final XmppResponse callback) {
        // Sends an unsubscribe presence, then removes the contact's roster entry when one exists.
        // Connection-state failures map to SMACK_CONNECTION_ERROR and server errors to
        // XMPP_CONNECTION_ERROR.
        new AsyncTask<Void, Void, Boolean>() {
            private Exception exception;
            private int errorCode;

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    Presence newPresence = new Presence(Presence.Type.unsubscribe);
                    newPresence.setTo(JID);
                    newPresence.setFrom(connection.getUser());
                    connection.sendStanza(newPresence);

                    // A contact who is not in the roster has no entry to remove.
                    Roster mRoster = Roster.getInstanceFor(connection);
                    if (mRoster.getEntry(JID) != null) {
                        // Removing the entry also makes the roster listeners fire entriesDeleted.
                        mRoster.removeEntry(mRoster.getEntry(JID));
                    }
                    return true;
                } catch (SmackException.NotConnectedException | SmackException.NotLoggedInException | SmackException.NoResponseException e) {
                    exception = e;
                    errorCode = XMPPErrorCodes.SMACK_CONNECTION_ERROR;
                } catch (XMPPException.XMPPErrorException e) {
                    exception = e;
                    errorCode = XMPPErrorCodes.XMPP_CONNECTION_ERROR;
                }
                // Only reached after a catch, so errorCode and exception are always set for
                // onError.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (aBoolean != null && aBoolean) {
                    callback.onSuccess();
                } else {
                    callback.onError(exception, errorCode);
                }
            }
        }.execute();
    }

    /**
     * Returns the name of the Presence.Type, such as "available". Smack gives an unavailable
     * presence for contacts it has none for.
     */
    public synchronized String getUserPresence(String jabberId) {
        Roster roster = Roster.getInstanceFor(connection);
        return roster.getPresence(jabberId).getType().toString();
    }

    /**
     * Builds one RosterDetail per entry with a bare JID, the entry name and the presence mode as
     * status. subscription_type and profile_image_url stay null.
     */
    public ArrayList<RosterDetail> getAllRosterDetails() {
        Roster roster = Roster.getInstanceFor(connection);
        Collection<RosterEntry> mCollection = roster.getEntries();
        Iterator<RosterEntry> iter = mCollection.iterator();

        ArrayList<RosterDetail> mRosterDetails = new ArrayList<>();

        while (iter.hasNext()) {
            RosterEntry mRosterEntry = iter.next();
            RosterDetail mRosterDetail = new RosterDetail();
            String user = mRosterEntry.getUser();
            // Strip the resource part to keep the bare JID
            if (user.indexOf("/") != -1) {
                // For example, "a@b/phone" becomes "a@b", and a JID with no slash is kept
                // unchanged.
                user = user.substring(0, user.indexOf("/"));
            }
            mRosterDetail.JID = user;

            mRosterDetail.name = mRosterEntry.getName();
            mRosterDetail.subscription_type = null;
            // The presence lookup uses the unstripped user string from the entry.
            mRosterDetail.status = roster.getPresence(mRosterEntry.getUser()).getMode();
            mRosterDetail.profile_image_url = null;
            mRosterDetails.add(mRosterDetail);
        }

        return mRosterDetails;
    }

    /**
     * Copies the entries into a new list, so callers can change the list without touching the
     * roster's collection.
     */
    public ArrayList<RosterEntry> getRosterList() {
        Roster roster = Roster.getInstanceFor(connection);
        Collection<RosterEntry> mCollection = roster.getEntries();
        Iterator<RosterEntry> iter = mCollection.iterator();

        ArrayList<RosterEntry> mRosterEntries = new ArrayList<>();

        while (iter.hasNext()) {
            RosterEntry mRosterEntry = iter.next();
            mRosterEntries.add(mRosterEntry);
        }

        return mRosterEntries;
    }

    /**
     * Uses the same first two stages as login, then creates the account. It neither logs in nor
     * stores credentials, and leaves the connection connected, so a following
     * connectAndLoginInBackground reuses it.
     */
    public void connectAndRegisterInBackground(final String username, final String password, final String server, final int port, final XmppResponse callback) {
        new AsyncTask<Void, Void, Boolean>() {
            private int ErrorCode;
            private Exception e;

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    if (connection == null) {
                        createConnectionConfiguration(username, password, server, port);
                    }
                } catch (Exception e) {
                    this.e = e;
                    this.ErrorCode = XMPPErrorCodes.ERROR_IN_CONNECTION_CLASS_CREATION;
                    return null;
                }

                try {
                    if (!connection.isConnected())
                        connection.connect();
                } catch (Exception e) {
                    this.e = e;
                    this.ErrorCode = XMPPErrorCodes.CONNECTION_ERROR;
                    return null;
                }

                try {
                    AccountManager mAccountManager = AccountManager.getInstance(connection);
                    // Both the global default and this manager's flag are set to false, so account
                    // creation is refused over a connection that is not secured.
                    AccountManager.sensitiveOperationOverInsecureConnectionDefault(false);
                    Map<String, String> attributes = new HashMap<>();
                    attributes.put("username", username);
                    attributes.put("password", password);
                    mAccountManager.sensitiveOperationOverInsecureConnection(false);
                    // Username and password are passed both as arguments and in the attribute map
                    // sent with the registration.
                    mAccountManager.createAccount(username, password, attributes);
                } catch (XMPPException e) {
                    e.printStackTrace();
                    this.e = e;
                    this.ErrorCode = XMPPErrorCodes.XMPP_CONNECTION_ERROR;
                    return null;
                } catch (SmackException e) {
                    e.printStackTrace();
                    this.e = e;
                    this.ErrorCode = XMPPErrorCodes.SMACK_CONNECTION_ERROR;
                    return null;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                if ((success != null && success)) {
                    callback.onSuccess();
                } else {
                    callback.onError(e, this.ErrorCode);
                }
            }
        }.execute();
    }
}
