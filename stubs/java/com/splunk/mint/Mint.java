/*
 * Stand-in for the Splunk Mint crash-reporting SDK's Mint (not the real SDK): crash reporting is
 * not rebuilt, so starting a session only logs that nothing is reported.
 */
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

/**
 * Crash-reporting entry point (stand-in: reports nothing).
 */
public final class Mint {

    private Mint() {
    }

    /**
     * Would start a crash-reporting session; the stand-in only logs.
     */
    public static void initAndStartSession(Context context, String apiKey) {
        // Unlike Splunk Mint, the apiKey is ignored and no crash handler is installed.
        Log.i("Mint", "Crash reporting stand-in: no session started for " + context.getPackageName());
    }
}
