/*
 * Keeps one process-wide RequestQueue in static fields behind synchronized methods. init builds it
 * on a disk cache in the app's cache directory and a HurlStack network, and getRequestQueue hands
 * it out.
 */
package com.android.volley.toolbox;

import android.content.Context;

import java.io.File;

import com.android.volley.RequestQueue;

/**
 * Holds the one Volley request queue of the app. GlobalContext calls init when the application
 * starts; every web service request is added to getRequestQueue().
 */
public class MyVolley {

    private static RequestQueue mRequestQueue;
    private static Context mContext;

    private MyVolley() {
    }

    /**
     * Creates the shared queue on the application context. A second call with the same
     * application keeps the existing queue; a call from a new application (a new process
     * environment, as in tests) stops the old queue and starts a fresh one.
     */
    public static synchronized void init(Context context) {
        // The queue and its context live in static fields, so only the application context is
        // kept; the given context is used only when it has none.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (mRequestQueue != null && mContext == appContext) {
            return;
        }
        if (mRequestQueue != null) {
            // The old queue is stopped before it is replaced, so its dispatcher threads do not
            // keep running beside the new one.
            mRequestQueue.stop();
        }
        mContext = appContext;
        // Built by hand on HurlStack: Volley.newRequestQueue also links the Apache HttpClient stack,
        // which current Android no longer has.
        mRequestQueue = new RequestQueue(new DiskBasedCache(new File(appContext.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
    }

    /**
     * @return the shared queue
     * @throws IllegalStateException when init has not been called yet
     */
    public static synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }
}
