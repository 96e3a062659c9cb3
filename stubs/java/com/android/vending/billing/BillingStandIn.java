/*
 * Stand-in for Google Play in-app billing (not the real billing library): a purchase is answered
 * UNPAID unless a test's own call set it paid with setPaidForTest(true); a paid purchase answers
 * with a generated order id. The answer always arrives asynchronously on the main looper.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import java.util.UUID;

/**
 * Smallest in-app purchase API the app needs.
 */
public final class BillingStandIn {

    private static final String TAG = "BillingStandIn";

    /**
     * Whether purchases are answered paid. Stays set until a test sets it back.
     */
    private static volatile boolean paid = false;

    /**
     * Answer of a purchase.
     */
    public interface Listener {
        /**
         * @param paid    true when the purchase was paid
         * @param orderId order id of a paid purchase, null when unpaid
         */
        void onResult(boolean paid, String orderId);
    }

    private BillingStandIn() {
    }

    /**
     * Buys the product sku for the user of activity and answers on the main looper.
     */
    public static void purchase(Activity activity, final String sku, final Listener listener) {
        final boolean isPaid = paid;
        // No purchase screen is shown, unlike Google Play billing's own dialog. The answer depends
        // only on the flag as it was read when purchase was called.
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isPaid) {
                    String orderId = "GPA.STANDIN-" + UUID.randomUUID().toString();
                    Log.i(TAG, "Purchase of " + sku + " paid, order " + orderId);
                    listener.onResult(true, orderId);
                } else {
                    Log.i(TAG, "Purchase of " + sku + " not paid");
                    listener.onResult(false, null);
                }
            }
        });
    }

    /**
     * For tests only: makes later purchases answer paid (true) or unpaid (false, the default).
     */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }
}
