package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Push stand-in, not Google Cloud Messaging (served by no registry here): a delivered message comes
 * as an intent, the sender in "from" and the data in the extras, and goes to onMessageReceived.
 */
public abstract class GcmListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent.getExtras();
        String from = data.getString("from");
        data.remove("from");
        onMessageReceived(from, data);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(String from, Bundle data) {
    }
}
