/*
 * Bridges the billing service's purchases-updated broadcast to app code: the caller registers an
 * instance under ACTION, and every matching broadcast becomes one call to the listener given at
 * construction. The intent's content is never read, so the listener has to query the purchases
 * itself to learn what changed.
 */
package com.jalbedor.inapputils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for the "purchases updated" broadcast of the billing service. Register it with an
 * IntentFilter on ACTION; each broadcast is passed on to the listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    /**
     * Listener told when the purchases of the user may have changed, so it can query them again.
     */
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    /**
     * The intent action sent when the purchases of the user have changed.
     */
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener is accepted; broadcasts are then received and dropped.
        if (mListener != null) {
            mListener.receivedBroadcast();
        }
    }
}
