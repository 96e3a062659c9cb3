/*
 * Stand-in for the Facebook Android SDK's FacebookRequestError (not the real SDK): why the
 * stand-in GraphRequest could not answer (no token, no account, unknown path).
 */
package com.facebook;

/**
 * Error part of a stand-in Graph answer.
 */
public final class FacebookRequestError {

    /**
     * Keeps only a message, with no getter, unlike the SDK's error with its codes.
     */
    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: errorMessage: " + errorMessage + "}";
    }
}
