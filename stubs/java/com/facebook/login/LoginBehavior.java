/*
 * Stand-in for the Facebook Android SDK's LoginBehavior (not the real SDK): the stand-in has no
 * Facebook app or web dialog, so the behaviour is only remembered by LoginManager.
 */
package com.facebook.login;

/**
 * How a sign-in would be shown to the user.
 */
public enum LoginBehavior {
    /**
     * The Facebook app when installed, else a web dialog.
     */
    SSO_WITH_FALLBACK
}
