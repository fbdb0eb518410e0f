package com.omniata.android.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Omniata stand-in, not the Omniata SDK (served by no registry here); the analytics service is not
 * rebuilt. Each tracked event, with the api key, user id and org given to initialize, is written to
 * the log as the level set allows. A channel's messages are read from the endpoint given to
 * initialize, at <url>/channel/<id>; without one a channel has none.
 */
public class Omniata {

    private static final String TAG = "OmniataSDK";

    private static int logLevel = Log.INFO;
    private static String apiKey;
    private static String userId;
    private static String org;
    private static String url;
    private static JSONArray channelMessage;

    public static void setLogLevel(int priority) {
        logLevel = priority;
    }

    public static void initialize(Activity activity, String apiKey, String userId, String org) {
        initialize(activity, apiKey, userId, org, null);
    }

    public static void initialize(Activity activity, String apiKey, String userId, String org, String url) {
        Omniata.apiKey = apiKey;
        Omniata.userId = userId;
        Omniata.org = org;
        Omniata.url = url;
    }

    public static void track(String eventType, JSONObject parameters) {
        send(eventType, parameters.toString());
    }

    public static void trackAdvertiserID(JSONObject parameters) {
        send("om_advertiser_id", parameters.toString());
    }

    public static void trackRevenue(double total, String currencyCode, JSONObject parameters) {
        send("om_revenue", "total=" + total + " currency_code=" + currencyCode + " " + parameters);
    }

    public static void trackPushNotification(Bundle data) {
        StringBuilder values = new StringBuilder();
        for (String key : data.keySet())
            values.append(key).append('=').append(data.get(key)).append(' ');
        send("om_push_notification", values.toString().trim());
    }

    public static void enablePushNotifications(String token) {
        send("om_push_token", "token=" + token);
    }

    public static void channel(int channelId) {
        channelMessage = new JSONArray();
        if (url == null)
            return;
        try (InputStream in = new URL(url + "/channel/" + channelId).openStream()) {
            channelMessage = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.w(TAG, "channel " + channelId + ": " + e);
        }
    }

    public static JSONArray getChannelmessage() {
        return channelMessage;
    }

    private static void send(String event, String values) {
        if (Log.INFO >= logLevel)
            Log.i(TAG, event + " api_key=" + apiKey + " uid=" + userId + " org=" + org + " " + values);
    }
}
