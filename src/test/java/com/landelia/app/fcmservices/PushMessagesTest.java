/*
 * Feeds messages straight into the messaging service's onMessageReceived and inspects what it
 * posts to the notification manager or sends as a local broadcast. message() builds a
 * RemoteMessage from key/value pairs plus a fixed sender, so data keys and gcm.notification keys
 * arrive as a real delivery carries them. Data messages must post a notification, plain or with a
 * big picture fetched from the test server. A notification-only message arriving while the app
 * looks foreground must be broadcast and not posted.
 */
package com.landelia.app.fcmservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.landelia.app.TestServer;
import com.landelia.app.activities.SplashActivity;
import com.landelia.app.retrofit.ApiConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Push messages, delivered as Firebase's host would deliver them. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // setupService creates the service and runs its onCreate, so it can receive messages as a
        // started service does.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    private static RemoteMessage message(String... keysAndValues) {
        Bundle bundle = new Bundle();
        // The sender value; the first test expects it back as the notification's channel id.
        bundle.putString("from", "52369");
        // Arguments are read as key then value; an odd count makes the last key read past the
        // array's end and throw.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void dataMessagePostsANotificationThatOpensTheApp() {
        service.onMessageReceived(message("title", "New this week", "msg", "The Last Ferry is now streaming."));
        Notification notification = posted().get(0);
        assertEquals("New this week", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The Last Ferry is now streaming.", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("52369", notification.getChannelId());
        // The content intent's saved Intent shows that tapping the notification opens the splash
        // screen, with the body under message.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("The Last Ferry is now streaming.", open.getStringExtra("message"));
    }

    @Test
    public void dataMessageWithAnImagePostsTheBigPictureForm() throws Exception {
        service.onMessageReceived(message("title", "Plans", "msg", "Yearly plan", "image", ApiConstants.BASE_URL + "media/thumb_red.png"));
        // The picture has to be fetched from the test server first, so the test waits until
        // something is posted.
        TestServer.await(() -> !posted().isEmpty());
        Notification notification = posted().get(0);
        assertEquals("Plans", notification.extras.getString(Notification.EXTRA_TITLE));
        // EXTRA_TEMPLATE names the style class the notification was built with.
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void notificationMessageInTheForegroundIsBroadcast() {
        // A single process entry for this package, marked foreground, makes the app look visible
        // to any check made through ActivityManager.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[] {app.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        List<String> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("pushNotification"));

        service.onMessageReceived(message("gcm.notification.title", "Hello", "gcm.notification.body", "A new video is out"));
        // LocalBroadcastManager delivers through the main looper, so the looper is idled before
        // the received list is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("A new video is out"), received);
        assertEquals("no data part, no notification", 0, posted().size());
    }
}
