/*
 * Holds the shared state for posting one notification (context, builder, manager and tap intent)
 * as public fields the caller fills in. Its inner ImageNotificationTask downloads an image on an
 * AsyncTask worker thread. Back on the main thread it finishes the helper's builder with a
 * big-picture style and posts it on channel "52369". Because the task reads builder and context
 * from the enclosing helper, those must be set before execute is called.
 */
package com.landelia.app.fcmservices;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;

import com.landelia.app.R;

import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationHelper
{
    @SuppressLint("StaticFieldLeak")
    public class ImageNotificationTask extends AsyncTask<String, Integer, Bitmap>
    {
        public PendingIntent contentIntent;
        public String text;
        public String title;

        public ImageNotificationTask(Context context, PendingIntent activity)
        {
            this.contentIntent = activity;
        }

        // params: image URL, title, message text
        @Override
        public Bitmap doInBackground(String[] params)
        {
            String imageurl = params[0];
            Bitmap bitmap = null;
            // Title and text are kept in fields because onPostExecute receives only the bitmap.
            this.title = params[1];
            this.text = params[2];
            try
            {
                // Any failure here, such as a null or malformed URL or a network error, is caught
                // and leaves bitmap null; decodeStream also returns null for data that is not an
                // image.
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(imageurl).openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.connect();
                bitmap = BitmapFactory.decodeStream(httpURLConnection.getInputStream());
                return bitmap;
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap)
        {
            super.onPostExecute(bitmap);
            // Without a bitmap the notification is still posted, just without the big-picture
            // style.
            if (bitmap != null)
            {
                Notification.BigPictureStyle bpStyle = new Notification.BigPictureStyle();
                bpStyle.setBigContentTitle(this.title);
                // Only the expanded summary has HTML markup removed; the collapsed content text
                // below shows the text unchanged.
                bpStyle.setSummaryText(Html.fromHtml(this.text).toString());
                bpStyle.bigPicture(bitmap);
                builder.setStyle(bpStyle);
            }
            builder.setSmallIcon(R.drawable.logo);
            builder.setContentTitle(this.title).setContentText(this.text).setAutoCancel(true).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher)).setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400}).setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            if (contentIntent != null) {
                builder.setContentIntent(this.contentIntent);
            }
            // Replaces the helper's manager field with a fresh lookup, so posting does not depend
            // on the caller having set it.
            notificationManager = (NotificationManager) context.getSystemService("notification");
            if (Build.VERSION.SDK_INT >= 26)
            {
                // Uses the same channel id and settings as the plain-text path in
                // MyFirebaseMessagingService, so both kinds of notification share one channel.
                @SuppressLint("WrongConstant") NotificationChannel notificationChannel = new NotificationChannel("52369", "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                builder.setChannelId("52369");
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // Uses a time-based id, as in the plain-text path, so picture notifications do not
            // replace earlier ones.
            notificationManager.notify((int)System.currentTimeMillis(), builder.build());
        }
    }

    /**
     * Must be set before the task executes, since onPostExecute builds on it directly.
     */
    public Notification.Builder builder;
    public Context context;
    public PendingIntent contentIntent = null;
    public NotificationManager notificationManager;

    public NotificationHelper(Context context)
    {
        this.context = context;
    }
}
