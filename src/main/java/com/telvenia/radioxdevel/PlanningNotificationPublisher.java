/*
 * Posts a notification delivered inside a broadcast intent, reading the Notification from the
 * "notification" extra and its ID from "notification-id".
 */
package com.telvenia.radioxdevel;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PlanningNotificationPublisher extends BroadcastReceiver {

    private static final String logTag = PlanningNotificationPublisher.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            Notification notification = intent.getParcelableExtra("notification");
            // The ID defaults to 0 when absent, and posting again with the same ID replaces the
            // earlier notification.
            int id = intent.getIntExtra("notification-id", 0);
            notificationManager.notify(id, notification);
        } catch (java.lang.NullPointerException e) {
            Log.e(logTag, e.toString());
        }
    }
}
