/*
 * Builds and posts system notifications and reports whether this process is in the foreground.
 * showActivityNotification posts a dismissable notification that uses a custom layout and reopens
 * a given activity. showAppRunningNotification posts a silent, ongoing, non-clearable notification
 * under the fixed id 1 and returns it. showStartupNotification calls it with the app's notif_icon.
 * On API 26 and later, each posting method first registers its channel, because a notification on
 * an unregistered channel is not shown.
 */
package com.milafen.kmbapi.controller.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.os.Build;
import android.widget.RemoteViews;

import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;
import com.milafen.kmb.StartupActivity;
import com.milafen.kmbapi.R;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Date;

public final class NotificationHelper {

    /**
     * The layout must contain views with ids image, title and text. Posting again with the same
     * notificationId replaces the earlier notification instead of adding another.
     */
    public static void showActivityNotification(Activity activity, Class<?> launchActivity, int notificationId, int iconId, String channelId, String title, int layout) {
        Intent intent = new Intent(activity, launchActivity);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Creating a channel whose id already exists keeps the settings it was first created with.
        if(Build.VERSION.SDK_INT >= 26) {
            // Register the channel with the system
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "EncompassEld", NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
        }

        RemoteViews contentView = new RemoteViews(SessionState.appContext.getPackageName(), layout);
        contentView.setImageViewResource(R.id.image, iconId);
        contentView.setTextViewText(R.id.title, SessionState.getString(R.string.notification_title));


        // The text shows the device-time clock, while setWhen below uses System.currentTimeMillis,
        // so the two times can differ. Example: title "Inspection due" becomes "Inspection due
        // (<formatted now>)".
        Date now = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentDate();
        String message = String.format("%s (%s)", title, DateFormats.dateTimeFormat.format(now));
        contentView.setTextViewText(R.id.text, message);
        Bitmap logoIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity, channelId);
        mBuilder.setContent(contentView);
        mBuilder.setSmallIcon(iconId);
        mBuilder.setLargeIcon(logoIcon);
        mBuilder.setWhen(System.currentTimeMillis());
        Notification notification = mBuilder.build();
        // Request code 0 with an equal intent reuses one PendingIntent across calls; intents that
        // differ only in flags or extras are treated as equal.
        notification.contentIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // Assigning flags and defaults replaces what the builder set. DEFAULT_ALL asks for the
        // default sound, vibration and lights; on API 26 and later, the channel controls these.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;

        NotificationManagerCompat poster = NotificationManagerCompat.from(activity);
        poster.notify(notificationId, notification);
    }

    /**
     * Requires a launcher activity in the package; otherwise getLaunchIntentForPackage returns
     * null and setPackage throws. setPackage(null) lets the intent resolve by its component alone.
     */
    public static Notification showAppRunningNotification(Context context, int iconId) {

        PendingIntent contentIntent = PendingIntent.getActivity(context,
                0,
                context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName())
                        .setPackage(null),
                PendingIntent.FLAG_IMMUTABLE);

        Bitmap logoIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), "KellerMobile-channel");
        builder.setContentTitle("Encompass® ELD");
        builder.setContentText("Application is running.");
        builder.setSmallIcon(iconId);
        builder.setLargeIcon(logoIcon);
        // Priority 2 is NotificationCompat.PRIORITY_MAX and only matters before API 26, where the
        // channel's importance does not apply.
        builder.setPriority(2);
        builder.setSound(null, -1);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        builder.setContentIntent(contentIntent);

        Notification notification = builder.build();
        notification.audioAttributes = audioAttributes;
        // Overwritten after build so the notification cannot be swiped or cleared, and defaults 0
        // turns off default sound and vibration.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        notification.defaults = 0;

        // The silent, no-badge settings take effect only when the channel is first created; after
        // that, the user's channel settings win.
        if(Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = null;
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            channel = new NotificationChannel("KellerMobile-channel", "Encompass® ELD", NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel.
            channel.setDescription("Encompass® ELD Notifications");
            channel.enableVibration(false);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
            // Both branches use id 1, so repeated calls update one notification. Anything else
            // posted with id 1 is replaced as well.
            notificationManager.notify(1, notification);
        } else {
            NotificationManagerCompat poster = NotificationManagerCompat.from(context);
            poster.notify(1, notification);
        }
        return notification;
    }

    public static void showStartupNotification(Context context) {
        Intent intent = new Intent(context, StartupActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        Notification notification = showAppRunningNotification(context, R.drawable.notif_icon);
    }

    /**
     * getMyMemoryState fills in the calling process's importance. VISIBLE counts as foreground
     * too, for example when the app is partly covered by a dialog.
     */
    public static boolean isAppInForeground() {
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        return myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

}
