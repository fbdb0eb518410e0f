package com.google.android.gms.gcm;

/** Push stand-in, not Google Cloud Messaging: the scope of a push token. */
public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
