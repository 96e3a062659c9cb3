/*
 * Stand-in for Google Cloud Messaging's GoogleCloudMessaging (not the real library): register
 * returns a device token derived from this app install (an id kept in the app's shared
 * preferences) and the sender id, stable across calls and restarts; getMessageType reads the
 * "message_type" extra of a delivered push intent, a plain message when absent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in GCM client.
 */
public class GoogleCloudMessaging {

    /**
     * Message type of a plain downstream message.
     */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String PREFS_NAME = "com.google.android.gms.gcm.standin";
    private static final String KEY_INSTANCE_ID = "instance_id";

    private static GoogleCloudMessaging instance;

    private Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        } else {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * Registers this app install for the sender and returns its device token.
     *
     * @throws IOException when the sender id is empty
     */
    public String register(String senderId) throws IOException {
        if (senderId == null || senderId.trim().length() == 0) {
            throw new IOException("INVALID_SENDER");
        }
        // Unlike GCM, no server is contacted and the token is built locally, so a blank sender id
        // is the only failure, and the same install and sender always give the same token.
        return "standin-" + context.getPackageName() + "-" + senderId.trim() + "-" + getInstanceId();
    }

    /**
     * Type of a delivered push intent: its "message_type" extra, MESSAGE_TYPE_MESSAGE when absent.
     */
    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }

    /**
     * Id of this app install, made once and kept in the shared preferences.
     */
    private synchronized String getInstanceId() {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String instanceId = preferences.getString(KEY_INSTANCE_ID, null);
        if (instanceId == null) {
            instanceId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_INSTANCE_ID, instanceId).commit();
        }
        return instanceId;
    }
}
