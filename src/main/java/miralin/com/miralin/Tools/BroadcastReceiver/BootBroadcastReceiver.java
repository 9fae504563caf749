/*
 * Answers any broadcast it receives by posting one low-importance notification that opens
 * LoginActivity when tapped, then writes a line to the app log. pushNotification registers the
 * notification channel, builds the notification from the given title and text, attaches the tap
 * intent and posts it under a fixed ID. Because the ID is fixed, repeated broadcasts replace the
 * earlier notification instead of stacking.
 */
package miralin.com.miralin.Tools.BroadcastReceiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import miralin.com.miralin.LoginActivity;
import miralin.com.miralin.R;
import miralin.com.miralin.Tools.Console;
import miralin.com.miralin.Tools.Enum.NotificationsIds;

public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        pushNotification("ODOmobile", context.getString(R.string.reconnect_message), context);
        Console.writeToLogs("BootBroadcastReceiver", "Device have reboot or update have been installed");
    }

    public void pushNotification(String title, String content, Context context) {
        String NOTIFICATION_CHANNEL_ID = "ODOmobile channel";

        // NotificationChannel and the two-argument Notification.Builder require API level 26 or
        // later.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelName = context.getString(R.string.restart_notification_name);
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setDescription("Notification update ODOmobile");
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

        // Creating a channel whose ID already exists does not reset its importance, lights or
        // vibration; Android keeps the first settings and updates only name and description.
        notificationManager.createNotificationChannel(notificationChannel);

        // The channel ID passed here is overridden by setChannelId below, which supplies the
        // registered channel's ID.
        Notification.Builder notificationBuilder = new Notification.Builder(context, "")
                .setSmallIcon(R.drawable.icon_trips_white)
                .setContentTitle(title)
                .setChannelId(notificationChannel.getId())
                .setShowWhen(true)
                .setOngoing(false)
                .setContentText(content);

        // BigTextStyle lets the full content show when the notification is expanded, instead of
        // one truncated line.
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(
                notificationBuilder)
                .bigText(content);
        notificationBuilder.setStyle(bigTextStyle);

        NotificationManager mNotifyMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, LoginActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running LoginActivity and closes activities above it,
        // rather than stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


        PendingIntent contentIntent;
        // FLAG_IMMUTABLE stops the receiving side from altering the intent and is required for
        // apps targeting Android 12 and later.
        contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(contentIntent);

        // Builds an anonymous Notification object from the builder, and
        // passes it to the NotificationManager
        mNotifyMgr.notify(NotificationsIds.REBOOT_UPDATE_NOTIFICATOIN_ID, notificationBuilder.build());
    }
}
