/*
 * Stand-in for Google Play Services' GooglePlayServicesUtil (not the real library): the
 * stand-in services (GCM stand-in) are always present, so they are always available.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Availability of the stand-in Play Services.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * Always ConnectionResult.SUCCESS: the stand-in services ship with the app.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Whether the user could fix the given status (e.g. by installing Play Services); the
     * stand-in has no status other than SUCCESS, so none is recoverable.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        // Unlike Play Services, this is false for every code, including codes such as
        // SERVICE_MISSING that the library treats as recoverable.
        return false;
    }

    /**
     * Dialog telling the user about the given status.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are unavailable (code " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
