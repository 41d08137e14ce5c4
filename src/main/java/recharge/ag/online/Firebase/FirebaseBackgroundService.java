/*
 * Receives a broadcast, reads its "message" and "title" extras, and posts a system notification
 * with them on a new thread. The notification opens the Login screen when tapped. The two extras
 * are kept in instance fields so the started thread can read what onReceive stored.
 */
package recharge.ag.online.Firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import recharge.ag.online.Activity.common.Login;
import recharge.ag.online.R;

public class FirebaseBackgroundService extends WakefulBroadcastReceiver {
    /**
     * Channel id that the notification is put on and that the channel created on Android 8+ uses,
     * so the two always match.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "10009";
    /**
     * Passed only to the builder constructor; setChannelId below replaces it with
     * NOTIFICATION_CHANNEL_ID.
     */
    private final static String default_notification_channel_id = "defaultte";

    /**
     * Written by onReceive and read by the thread it starts.
     */
    String title, message;

    @Override
    public void onReceive(final Context context, Intent intent) {

        // A broadcast with no extras posts nothing.
        if (intent.getExtras() != null) {

            // Each pass reads the same two keys, so the result is the "message" and "title" values
            // (null when absent), however many keys the bundle holds.
            for (String key : intent.getExtras().keySet()) {
                message = intent.getExtras().getString("message");
                title = intent.getExtras().getString("title");

            }
            // Building and posting run off the receiver thread; any exception is only printed, so
            // a failed notification is silent.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        sendNotification(context, message, title);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }

    }


    public void sendNotification(Context mContext, String bodyText, String bodyTitle) {
        int icon = R.drawable.logo;
        // Parsed from a hex colour string to an ARGB int used as the accent colour.
        int icon_color = Color.parseColor("#632D8B");

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext,default_notification_channel_id);
        mBuilder.setContentTitle(bodyTitle);
        mBuilder.setContentText(bodyText);
        mBuilder.setSmallIcon(icon);
        mBuilder.setColor(icon_color);
        mBuilder.setAutoCancel(true);
        mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        // CLEAR_TOP makes an existing Login instance the top of the back stack instead of stacking
        // a new one above it.
        Intent resultIntent = new Intent(mContext, Login.class);
        resultIntent.putExtra("noti","notification");
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent only once.
        PendingIntent intent =
                PendingIntent.getActivity(
                        mContext,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_ONE_SHOT
                );
        mBuilder.setContentIntent(intent);
        Notification notification = mBuilder.build();
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26; on older versions the channel id is
        // ignored and importance comes from the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, "AG ONLINE", importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Fixed id 1, so each new notification replaces the previous one instead of stacking.
        notificationManager.notify(1, notification);
    }

}
