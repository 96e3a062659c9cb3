/*
 * Stand-in for the Facebook Android SDK's AccessToken (not the real SDK): the token of the
 * stand-in account signed in by LoginManager; the current one is saved in the app's shared
 * preferences so it survives a restart, and cleared by LoginManager.logOut.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Access token of a stand-in Facebook account.
 */
public final class AccessToken {

    private static final String PREFS_NAME = "com.facebook.standin";
    private static final String KEY_TOKEN = "access_token";

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    /**
     * Takes only token, user id and permissions. The SDK constructor also needs the application id
     * and expiry dates, and this token never expires.
     */
    public AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
    }

    /**
     * Token of the signed-in account, or null when nobody is signed in.
     */
    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Sets (or with null clears) the current token and saves it when the SDK has a context.
     */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
        Context context = FacebookSdk.getApplicationContext();
        // Before sdkInitialize the token is kept only in memory, whereas the SDK throws because it
        // is not initialized.
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE).edit();
            if (accessToken == null) {
                editor.remove(KEY_TOKEN);
            } else {
                editor.putString(KEY_TOKEN, accessToken.toJson().toString());
            }
            editor.apply();
        }
    }

    /**
     * Makes the saved token (or none) the current one.
     */
    static synchronized void loadCurrentAccessToken(Context context) {
        String saved = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_TOKEN, null);
        currentAccessToken = null;
        if (saved != null) {
            try {
                JSONObject json = new JSONObject(saved);
                JSONArray jPermissions = json.getJSONArray("permissions");
                Set<String> permissions = new HashSet<String>();
                for (int i = 0; i < jPermissions.length(); i++) {
                    permissions.add(jPermissions.getString(i));
                }
                currentAccessToken = new AccessToken(json.getString("token"),
                        json.getString("user_id"), permissions);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Facebook id of the account the token belongs to.
     */
    String getUserId() {
        return userId;
    }

    private JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", token);
            json.put("user_id", userId);
            json.put("permissions", new JSONArray(permissions));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return "{AccessToken user_id:" + userId + " permissions:" + permissions + "}";
    }
}
