/*
 * Fetches a GCM registration token on the IntentService worker thread, using the sender id from
 * the app's manifest meta-data, and passes it to the Omniata SDK; org.bradero.util.Omniata starts
 * this service once Play Services are found.
 */
package com.bradero.d12gp;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.omniata.android.sdk.Omniata;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "OmniataRegIntentSrv";

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            Bundle metaData = app.metaData;
            String senderId = metaData.getString("com.omniata.sdk.gcm.senderid");

            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks while it gets the token, so it belongs on this worker thread.
            String token = instanceID.getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i(TAG, "GCM Registration Token: " + token);

            _sendRegistrationToServer(token);

        } catch (Exception e) {

            // A null meta-data bundle or a failed token request ends here, and no token is sent.
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }

    private void _sendRegistrationToServer(String token) {

        // This is the SDK class com.omniata.android.sdk.Omniata, not the org.bradero.util wrapper
        // of the same name.
        Omniata.enablePushNotifications(token);
    }
}
