/*
 * Forwards each incoming GCM broadcast, with its extras untouched, to GcmIntentService in this
 * app's own package through the wakeful-receiver helper, so the service starts while the device is
 * kept awake. The receiver reads nothing from the message; all handling of it happens in the
 * service.
 */
package com.jalbedor.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**********************************************************
 * Receives the GCM message broadcast and hands it to GcmIntentService, holding a wake lock
 * until the service calls completeWakefulIntent.
 ***********************************************************/

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The same intent, with its extras, goes to GcmIntentService explicitly.
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        // setComponent changes the received intent itself and returns it, so the service gets that
        // same object rather than a copy.
        startWakefulService(context, intent.setComponent(comp));
        // GCM delivers an ordered broadcast; a result can only be set on one.
        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
        }
    }
}
