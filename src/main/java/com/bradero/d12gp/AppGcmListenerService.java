/*
 * Turns each incoming GCM message into a system notification. onMessageReceived takes "title" and
 * "body" from the message data and hands them to sendNotification, which builds a notification
 * that opens GameActivity when tapped. The notification id and text travel as extras on the launch
 * intent, where org.bradero.util.Omniata.Init looks for them to report the opened notification.
 */
package com.bradero.d12gp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

public class AppGcmListenerService extends GcmListenerService {

    private static final String TAG = "OmniataGcmListenerSrv";

    @Override
    public void onMessageReceived(String from, Bundle data) {

        // getString yields null for an absent key, and sendNotification then drops the message.
        String title = data.getString("title");
        String body = data.getString("body");

        sendNotification(title, body);
    }

    private void sendNotification(String title, String message) {

        if (title == null || message == null)
            return;

        Intent intent = new Intent(this, GameActivity.class);
        // With CLEAR_TOP, if GameActivity is already in the task, the activities above it are
        // closed instead of a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Extras let the game report the opened notification on start
        intent.putExtra("com.bradero.d12gp.notification.id", 1);
        // Init checks only that the id key exists, so the value 1 is never read there.
        intent.putExtra("com.bradero.d12gp.notification.title", title);
        intent.putExtra("com.bradero.d12gp.notification.body", message);

        int requestCode = 0;
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once. The request code is always 0, so
        // FLAG_UPDATE_CURRENT puts this message's extras into the PendingIntent still pending.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification_icon)
                .setColor(0xfffb7c0c)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new message replace the notification still shown.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
