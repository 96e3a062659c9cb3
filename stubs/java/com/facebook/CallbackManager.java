/*
 * Stand-in for the Facebook Android SDK's CallbackManager (not the real SDK): the stand-in
 * LoginManager calls its FacebookCallback directly, with no Facebook activity to return a
 * result, so onActivityResult never has anything to hand on.
 */
package com.facebook;

import android.content.Intent;

/**
 * Routes activity results to Facebook callbacks.
 */
public interface CallbackManager {

    /**
     * Hands an activity result to a pending Facebook operation.
     *
     * @return true if the result belonged to a Facebook operation
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Creates callback managers.
     */
    class Factory {

        public static CallbackManager create() {
            // Registers no callbacks, so every result is refused, whereas the SDK's manager hands
            // on the results of its login activity.
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // The stand-in sign-in never starts an activity for a result.
                    return false;
                }
            };
        }
    }
}
