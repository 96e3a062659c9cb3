/*
 * Stand-in for Google Play Services' ConnectionResult (not the real library): the status codes
 * the stand-in GooglePlayServicesUtil answers with.
 */
package com.google.android.gms.common;

/**
 * Play Services status codes.
 */
public class ConnectionResult {

    /**
     * Play Services are available.
     */
    public static final int SUCCESS = 0;
}
