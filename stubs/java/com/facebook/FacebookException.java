/*
 * Stand-in for the Facebook Android SDK's FacebookException (not the real SDK): the error handed
 * to FacebookCallback.onError by the stand-in sign-in.
 */
package com.facebook;

/**
 * Error raised by the Facebook stand-in.
 */
public class FacebookException extends RuntimeException {

    /**
     * Only this constructor exists; the SDK class has more.
     */
    public FacebookException(String message) {
        super(message);
    }
}
