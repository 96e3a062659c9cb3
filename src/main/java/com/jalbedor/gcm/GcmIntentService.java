/*
 * Turns incoming GCM push intents into system notifications. onHandleIntent runs on the
 * IntentService worker thread and only acts on regular messages that carry extras while a user id
 * is stored. It picks the screen to open from the payload keys: friend pushes and unmatched pushes
 * open MainActivity, and chat pushes open ChatActivity with the sender's ids. createNotification
 * wraps that intent in a PendingIntent and posts a notification showing the payload's "message"
 * text.
 */
package com.jalbedor.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalbedor.ChatActivity;
import com.jalbedor.MainActivity;
import com.jalbedor.R;
import com.jalbedor.utils.UserDetails;

/**********************************************************
 * Class to handle GCM intent service
 ***********************************************************/

public class GcmIntentService extends IntentService {

    /**
     * Rebuilt on every createNotification call, so only the most recent builder is held here.
     */
    private NotificationCompat.Builder notificationBuilder;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging mGcm = GoogleCloudMessaging.getInstance(this);
        String messageType = mGcm.getMessageType(intent);

        // All three gates must pass. The bundle must be non-empty, and GCM must classify the
        // intent as an ordinary message rather than a deleted or send-error notice. UserDetails
        // must also hold a non-empty user id, so with no stored user id nothing is shown.
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType) && UserDetails.getInstance(getApplicationContext()).getUserId().length() > 0) {
            // The "nt" value is compared without case, so "FRND" also counts. This branch is
            // tested before the chat branch, so a payload with both nt=frnd and "jabberID" opens
            // MainActivity.
            if (extras.containsKey("nt") &&
                    extras.getString("nt").equalsIgnoreCase("frnd")) { /*** push notification of type "frnd" ***/
                try {
                    Intent mIntent = new Intent(getApplicationContext(), MainActivity.class);
                    mIntent.putExtra("isFromPush", true);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The current time in milliseconds, truncated to int, is both the
                    // PendingIntent request code and the notification id. Pushes arriving in
                    // different milliseconds therefore give separate notifications instead of
                    // replacing one another.
                    createNotification(mIntent, getApplicationContext(), extras.getString("message"), (int) System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (extras.containsKey("jabberID")) { /*** push notification for chat ***/
                try {
                    Intent mIntent = new Intent(getApplicationContext(), ChatActivity.class);
                    mIntent.putExtra("isFromPush", true);
                    // The payload key "uID" is forwarded under the extra name "prospectId"; any
                    // missing key puts a null extra.
                    mIntent.putExtra("prospectId", extras.getString("uID"));
                    mIntent.putExtra("jabberId", extras.getString("jabberID"));
                    mIntent.putExtra("userName", extras.getString("userName"));
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    createNotification(mIntent, getApplicationContext(), extras.getString("message"), (int) System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else { /*** other push notification ***/
                try {
                    Intent mIntent = new Intent(getApplicationContext(), MainActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    createNotification(mIntent, getApplicationContext(), extras.getString("message"), (int) System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached for every intent that gets this far, including ones the gates above rejected.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void createNotification(Intent intent, Context context, String message, int requestCode) {
        // FLAG_UPDATE_CURRENT means that an existing matching PendingIntent with the same request
        // code gets its extras replaced by this intent's.
        PendingIntent pIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon);
        notificationBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setTicker(message)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setContentIntent(pIntent)
                .setAutoCancel(true);

        // Lollipop and newer use a separate notification drawable as the small icon, while older
        // versions reuse the app icon. The large icon is the same decoded app icon either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.icon_notification);
            notificationBuilder.setLargeIcon(image);
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.app_icon);
            notificationBuilder.setLargeIcon(image);
        }

        Notification n = notificationBuilder.build();
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        // System default lights, sound and vibration are added to the built notification's
        // defaults rather than set through the builder.
        n.defaults |= Notification.DEFAULT_LIGHTS;
        n.defaults |= Notification.DEFAULT_SOUND;
        n.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(requestCode, n);
    }
}
