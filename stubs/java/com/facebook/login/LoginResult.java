/*
 * Stand-in for the Facebook Android SDK's LoginResult (not the real SDK): what the stand-in
 * LoginManager hands to FacebookCallback.onSuccess.
 */
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Result of a successful stand-in sign-in.
 */
public class LoginResult {

    private final AccessToken accessToken;

    /**
     * Unlike the SDK's, holds no granted or denied permissions.
     */
    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Token of the account just signed in.
     */
    public AccessToken getAccessToken() {
        return accessToken;
    }
}
