/*
 * Handles incoming FCM messages along two independent paths, and a single message can take both.
 * When a notification payload arrives while the app's package runs in a foreground process, its
 * body goes out as a local "pushNotification" broadcast and the default notification sound plays.
 * When a data payload arrives, a NotificationHelper is filled with a SplashActivity tap intent and
 * a builder. An "image" key hands posting to the helper's ImageNotificationTask, and without one a
 * big-text notification is posted directly.
 */
package com.landelia.app.fcmservices;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.landelia.app.R;
import com.landelia.app.activities.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    /**
     * Kept across messages: it is overwritten only when a message carries an "image" key, and it
     * is used only on that path.
     */
    public String imageUrl = null;

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        Log.e("MyFirebaseMessagingService", "From: " + remoteMessage.getFrom());
        if (remoteMessage.getNotification() != null) {
            Log.e("MyFirebaseMessagingService", "Notification Body: " + remoteMessage.getNotification().getBody());
            String body = remoteMessage.getNotification().getBody();
            Context applicationContext = getApplicationContext();
            // Stays true unless a process with importance 100, the foreground level, lists this
            // app's package.
            boolean inBackground = true;
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) applicationContext.getSystemService("activity")).getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                if (runningAppProcessInfo.importance == 100) {
                    for (String pkg : runningAppProcessInfo.pkgList) {
                        if (pkg.equals(applicationContext.getPackageName())) {
                            inBackground = false;
                        }
                    }
                }
            }
            // app is in the foreground: pass the message on and play the notification sound
            if (!inBackground) {
                Intent intent = new Intent("pushNotification");
                intent.putExtra("message", body);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                Context ringtoneContext = getApplicationContext();
                try {
                    // Type 2 is the notification ringtone, and any failure to load or play it is
                    // only printed, so the method still reaches the data block.
                    RingtoneManager.getRingtone(ringtoneContext, RingtoneManager.getDefaultUri(2)).play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs regardless of the block above, so a message with both payloads is handled by both.
        if (remoteMessage.getData().size() > 0) {
            Log.e("MyFirebaseMessagingService", "Data Payload: " + remoteMessage.getData());
            boolean isImage = false;
            Map<String, String> data = remoteMessage.getData();
            String title = (String) data.get("title");
            String msg = (String) data.get("msg");
            if (data.containsKey("image")) {
                isImage = true;
                this.imageUrl = data.get("image");
            }
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            // 268468224 is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK, so a tap starts
            // SplashActivity in a fresh task, which a start from a service context needs.
            intent.setFlags(268468224);
            intent.putExtra("message", msg);
            Context applicationContext = getApplicationContext();
            String url = this.imageUrl;
            NotificationHelper helper = new NotificationHelper(applicationContext);
            helper.notificationManager = (NotificationManager) applicationContext.getSystemService("notification");
            // Request code 0 and the same target make every message share one PendingIntent, and
            // FLAG_UPDATE_CURRENT replaces its extras, so tapping any notification still showing
            // delivers the latest "message".
            helper.contentIntent = PendingIntent.getActivity(helper.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            helper.builder = new Notification.Builder(helper.context);
            if (isImage) {
                PendingIntent contentIntent = helper.contentIntent;
                // ImageNotificationTask is an inner class of the helper, so it reads the builder,
                // context and manager set just above; the array order matches the indexes
                // doInBackground reads.
                helper.new ImageNotificationTask(helper.context, contentIntent).execute(new String[]{url, title, msg});
            } else {
                PendingIntent contentIntent = helper.contentIntent;
                Notification.BigTextStyle style = new Notification.BigTextStyle();
                style.bigText(msg);
                helper.builder.setSmallIcon(R.drawable.logo);
                // On Android 8 and later the channel's vibration pattern applies instead of this
                // one.
                helper.builder.setContentTitle(title).setContentText(msg).setStyle(style).setAutoCancel(true).setVibrate(new long[]{1000, 1000, 1000, 1000, 1000}).setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                if (contentIntent != null) {
                    helper.builder.setContentIntent(contentIntent);
                } else {
                    Notification notification = helper.builder.build();
                    // 16 is Notification.FLAG_AUTO_CANCEL.
                    int flags = notification.flags | 16;
                    notification.flags = flags;
                }
                helper.notificationManager = (NotificationManager) helper.context.getSystemService("notification");
                // Channels exist from API 26, and creating id "52369" again on later messages
                // leaves an existing channel's importance and vibration as they were first set.
                if (Build.VERSION.SDK_INT >= 26) {
                    NotificationChannel notificationChannel = new NotificationChannel("52369", "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.GREEN);
                    notificationChannel.enableVibration(true);
                    notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    helper.builder.setChannelId("52369");
                    helper.notificationManager.createNotificationChannel(notificationChannel);
                }
                // The id is the current time cut to int, so each post gets a new id and earlier
                // notifications stay, unless two arrive in the same millisecond.
                helper.notificationManager.notify((int) System.currentTimeMillis(), helper.builder.build());
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // The new token is neither stored nor sent anywhere here.
        Log.d("MyFirebaseMessagingService", "Refreshed token");
    }
}
