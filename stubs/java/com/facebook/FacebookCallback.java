/*
 * Stand-in for the Facebook Android SDK's FacebookCallback (not the real SDK): how the stand-in
 * LoginManager reports the outcome of a sign-in.
 */
package com.facebook;

/**
 * Outcome of a stand-in Facebook operation.
 *
 * @param <RESULT> result type, e.g. LoginResult
 */
public interface FacebookCallback<RESULT> {

    /**
     * The operation succeeded.
     */
    void onSuccess(RESULT result);

    /**
     * The user (here: no account set) cancelled.
     */
    void onCancel();

    /**
     * The operation failed.
     */
    void onError(FacebookException error);
}
