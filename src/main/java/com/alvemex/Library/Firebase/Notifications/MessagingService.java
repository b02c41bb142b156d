/*
 * Turns each incoming Firebase message that has a notification body into a system notification
 * that opens AppManager. The message's data payload is copied as string extras onto the launch
 * intent, in the same string-valued Bundle form that NotificationParser.parse reads. The channel
 * is created before every post, because Android 8 and later do not show notifications posted to a
 * channel that does not exist.
 */
package com.alvemex.Library.Firebase.Notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alvemex.AppManager;
import com.alvemex.R;

import java.util.Map;
import java.util.Random;

public class MessagingService extends FirebaseMessagingService {

    private final static String ALVEMEX_NOTIFICATIONS_CHANNEL_KEY = "alvemexNotificationsChannel";
    private static final String TAG = "FCM Service";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Creating a channel that already exists with the same values performs no operation.
        initNotificationsChannel(this);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        Intent intent = new Intent(this, AppManager.class);

        // Data-only messages and notifications with no body are dropped, so nothing is shown for
        // them.
        if (remoteMessage.getNotification() == null)
            return;

        String content = remoteMessage.getNotification().getBody();
        if (content == null)
            return;


        if (remoteMessage.getData() != null) {
            Bundle pushBundle = new Bundle();
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                pushBundle.putString(entry.getKey(), entry.getValue());
            }
            intent.putExtras(pushBundle);
        }
        // SINGLE_TOP with CLEAR_TOP reuses a running AppManager and closes the activities above
        // it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A random id below 60000 keeps notifications from replacing one another, unless two ids
        // happen to match. It is also the request code, so each notification keeps its own extras.
        Random random = new Random();
        int notificationId = random.nextInt(60000);
        // FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent with the same
        // request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Stwórz powiadomienie
        Notification notification = new NotificationCompat.Builder(this, ALVEMEX_NOTIFICATIONS_CHANNEL_KEY)
                .setSmallIcon(R.drawable.app_icon_without_background)
                .setContentText(content)
                .setContentTitle(getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // On Android 8 and later the channel's default importance sets how the notification
        // appears, and PRIORITY_HIGH applies only on older versions. Auto-cancel removes the
        // notification once it is tapped.
        notificationManager.notify(notificationId, notification);
    }

    private void initNotificationsChannel(Context context) {
        // Channels exist only from Android 8 (API 26), so older versions skip this.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String name = "Alvemex notifications channel";
        String description = "Alvemex notifications channel";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel(ALVEMEX_NOTIFICATIONS_CHANNEL_KEY, name, importance);
        mChannel.setDescription(description);

        notificationManager.createNotificationChannel(mChannel);
    }
}
