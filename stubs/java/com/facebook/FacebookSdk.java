/*
 * Stand-in for the Facebook Android SDK's FacebookSdk (not the real SDK): keeps the application
 * context and restores the stand-in access token saved by an earlier sign-in.
 */
package com.facebook;

import android.content.Context;

/**
 * Entry point of the Facebook stand-in.
 */
public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    /**
     * Remembers the application context and loads the saved access token (if any) as the current
     * one, as the SDK does at start-up.
     */
    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        AccessToken.loadCurrentAccessToken(applicationContext);
    }

    /**
     * Application context given to sdkInitialize, or null before it.
     */
    static synchronized Context getApplicationContext() {
        // Null before sdkInitialize, where the SDK's public method throws instead.
        return applicationContext;
    }
}
