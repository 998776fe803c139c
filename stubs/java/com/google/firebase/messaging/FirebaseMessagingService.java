package com.google.firebase.messaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): the service that
 * receives what Play services delivers. A new token is kept as the instance id's token and goes
 * to onNewToken; a message with a notification part is shown as a notification (as while the app
 * is in the background), whose click opens its click action, or the launcher, with the message's
 * data as extras; any other message goes to onMessageReceived. Nothing is delivered unless
 * someone starts the service.
 */
public class FirebaseMessagingService extends Service {

    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    private static final String CHANNEL = "fcm_fallback_notification_channel";

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
            // One token on the device: the instance id hands out the new one from now on.
            getSharedPreferences("firebase-iid", MODE_PRIVATE).edit().putString("token", extras.getString("token")).apply();
            onNewToken(extras.getString("token"));
        } else if (extras.containsKey("gcm.notification.title") || extras.containsKey("gcm.notification.body")) {
            showNotification(extras, new RemoteMessage(extras).getData());
        } else {
            // Runs on the main thread here, as onNewToken above does; Firebase calls both on a
            // background thread, so long work in them blocks the UI.
            onMessageReceived(new RemoteMessage(extras));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void showNotification(Bundle extras, Map<String, String> data) {
        String action = extras.getString("gcm.notification.click_action");
        Intent click = action != null ? new Intent(action).setPackage(getPackageName())
                : getPackageManager().getLaunchIntentForPackage(getPackageName());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            click.putExtra(entry.getKey(), entry.getValue());
        }
        int id = (int) System.currentTimeMillis();
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Miscellaneous", NotificationManager.IMPORTANCE_DEFAULT));
        // Always uses the platform's default app icon; Firebase takes the manifest's
        // default_notification_icon meta-data or the app's own icon.
        manager.notify(id, new Notification.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(extras.getString("gcm.notification.title"))
                .setContentText(extras.getString("gcm.notification.body"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, id, click,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
