/*
 * Wraps the Omniata analytics SDK behind static calls for the game. Init stores the activity and
 * starts a thread that reads manifest meta-data, fetches the advertising id, initializes the SDK,
 * reports the AppsFlyer id and any notification that launched the game, starts GCM registration
 * and only then sets _init. TrackCustomEvent, TrackPurchase and GetDisplayNotification do nothing,
 * or return an empty string, until _init is true, and they use the activity saved by Init.
 */
package org.bradero.util;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.bradero.d12gp.RegistrationIntentService;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

import org.bradero.lib.GF2Activity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Omniata {

    /**
     * volatile makes the initializer thread's final write visible to callers on other threads. The
     * flag becomes true only after every step succeeded, so after a failure a later Init call
     * starts a new attempt.
     */
    private static volatile boolean _init = false;
    private static final String TAG = "Omniata";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private static GF2Activity _mainActivity;

    public static boolean IsInit() {

        return _init;
    }

    /**
     * Returns _init as read at the end of the call, not the outcome of the thread it starts.
     * Because the flag is set only when that thread finishes, a call made while one is still
     * running starts another and replaces _mainActivity.
     */
    public static boolean Init(GF2Activity activity)
    {
        if (!_init)
        {
            _mainActivity = activity;
            // Initialization runs off the UI thread; _init is set once it completes
            Thread initializeThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try
                    {
                        ApplicationInfo app = _mainActivity.getPackageManager().getApplicationInfo(_mainActivity.getPackageName(), PackageManager.GET_META_DATA);

                        Bundle metaData = app.metaData;
                        // A null meta-data bundle throws here and lands in the catch below; absent
                        // keys just give null values that are passed on to the SDK.
                        String apiKey = metaData.getString("com.omniata.sdk.apikey");
                        String org = metaData.getString("com.omniata.sdk.org");

                        // Falls back to an empty string when the advertising id can't be read.
                        String businessId = _getGoogleAdvertisingId();

                        com.omniata.android.sdk.Omniata.setLogLevel(metaData.getBoolean("com.omniata.sdk.log", false) ? Log.VERBOSE : Log.ASSERT);

                        if (metaData.containsKey("com.omniata.sdk.url"))
                            com.omniata.android.sdk.Omniata.initialize(_mainActivity, apiKey, businessId, org, metaData.getString("com.omniata.sdk.url"));
                        else
                            com.omniata.android.sdk.Omniata.initialize(_mainActivity, apiKey, businessId, org);

                        Log.i(TAG, "Omniata-UID: " + businessId);

                        JSONObject obj = new JSONObject();
                        obj.put("om_appsflyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(_mainActivity.getApplication()));
                        com.omniata.android.sdk.Omniata.trackAdvertiserID(obj);

                        // Report a push notification that launched the game
                        Bundle notificationBundle = _mainActivity.getIntent().getExtras();
                        // AppGcmListenerService sets these extras; the id key marks a notification
                        // launch, and title and body are copied only when present.
                        if (notificationBundle != null && notificationBundle.containsKey("com.bradero.d12gp.notification.id"))
                        {
                            Bundle omniataData = new Bundle();

                            if (notificationBundle.containsKey("com.bradero.d12gp.notification.title"))
                                omniataData.putString("title", notificationBundle.getString("com.bradero.d12gp.notification.title"));

                            if (notificationBundle.containsKey("com.bradero.d12gp.notification.body"))
                                omniataData.putString("body", notificationBundle.getString("com.bradero.d12gp.notification.body"));

                            com.omniata.android.sdk.Omniata.trackPushNotification(omniataData);
                        }

                        // If Play Services are missing, no GCM registration starts, but _init is
                        // still set.
                        _initializeGoogleCloudMessaging();
                        Omniata._init = true;
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "Exception: " + e.toString());
                    }

                }
            });

            initializeThread.start();
        }

        return _init;
    }

    /**
     * Names and values are paired by index, so paramValue needs at least as many entries as
     * paramName. Names {"level","mode"} with values {"3","hard"} give {"level":"3","mode":"hard"};
     * a null array sends the event with an empty object, and a repeated name keeps its last value.
     */
    public static void TrackCustomEvent(String eventName, String[] paramName, String[] paramValue)
    {
        if (_init)
        {
            JSONObject obj = new JSONObject();
            try {
                if (paramName != null && paramValue != null) {
                    for (int i = 0; i < paramName.length; i++) {
                        // A null name throws JSONException, caught below, so the event is not
                        // sent; a null value leaves its name out.
                        obj.put(paramName[i], paramValue[i]);
                    }
                }

                com.omniata.android.sdk.Omniata.track(eventName, obj);

            } catch (JSONException e) {
                Log.e(TAG, "omniataTrackCustomEvent json exception: " + e.toString());
            }
        }
    }

    /**
     * Revenue is tracked only when SKU details are found for purchaseId; otherwise nothing is
     * reported.
     */
    public static void TrackPurchase(String purchaseId)
    {
        if(_init)
        {
            JSONObject jsonParams = new JSONObject();
            try
            {
                jsonParams.put("purchase_id", purchaseId);
                SkuDetails details = GetPurchaseDetails(_mainActivity, purchaseId);
                if (details != null)
                {
                    // Prices come in micros: 1990000 micros gives 1.99.
                    double price = details.getPriceAmountMicros() / 1000000.0;
                    com.omniata.android.sdk.Omniata.trackRevenue(price, details.getPriceCurrencyCode(), jsonParams);
                }
            }
            catch (JSONException e)
            {
                Log.e(TAG, "Exception: " + e.toString());
            }
        }
    }

    /**
     * Tries the common channel first and falls back to the app channel, returning the first
     * non-empty message array as JSON text. An empty string means not initialized, a channel key
     * missing, both channels empty, or a caught exception.
     */
    public static String GetDisplayNotification()
    {
        if (_init) {

            try {
                ApplicationInfo app = _mainActivity.getPackageManager().getApplicationInfo(_mainActivity.getPackageName(), PackageManager.GET_META_DATA);

                Bundle metaData = app.metaData;
                if (metaData.containsKey("com.omniata.sdk.channel.common") && metaData.containsKey("com.omniata.sdk.channel.app")) {

                    // Bundle.getInt gives 0 when the stored value isn't an int.
                    int commonChannelId = metaData.getInt("com.omniata.sdk.channel.common");
                    int appChannelId = metaData.getInt("com.omniata.sdk.channel.app");

                    // The common channel takes precedence over the app channel
                    com.omniata.android.sdk.Omniata.channel(commonChannelId);
                    JSONArray msg = com.omniata.android.sdk.Omniata.getChannelmessage();

                    if (msg != null && msg.length() > 0) {

                        return msg.toString();

                    } else {

                        com.omniata.android.sdk.Omniata.channel(appChannelId);
                        msg = com.omniata.android.sdk.Omniata.getChannelmessage();

                        if (msg != null && msg.length() > 0) {

                            return msg.toString();
                        }
                    }
                }
            }
            catch (PackageManager.NameNotFoundException | IllegalArgumentException exception)
            {
                Log.e(TAG, "Exception: " + exception.toString());
            }
        }

        return "";
    }

    /**
     * Queries the inventory for this one SKU on the calling thread; returns null when it has no
     * details or the query throws IabException.
     */
    public static SkuDetails GetPurchaseDetails(final GF2Activity activity, String purchaseId) {

        SkuDetails details = null;

        try
        {
            List<String> skuList = new ArrayList<>();
            skuList.add(purchaseId);
            Inventory inventory = activity.InAppBilling.queryInventory(true, skuList);

            if (inventory.hasDetails(purchaseId))
                details = inventory.getSkuDetails(purchaseId);
        }
        catch (IabException e)
        {
            Log.e(TAG, "Exception: " + e.toString());
        }

        return details;
    }

    /**
     * Runs on the initializer thread; the registration itself happens in
     * RegistrationIntentService.
     */
    private static void _initializeGoogleCloudMessaging() {

        if (_isPlayServicesPresent()) {
            Intent intent = new Intent(_mainActivity, RegistrationIntentService.class);
            _mainActivity.startService(intent);
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; every other result returns false after its
     * dialog or finish.
     */
    private static boolean _isPlayServicesPresent() {

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(_mainActivity);

        if (resultCode != ConnectionResult.SUCCESS) {
            // Offer a fix to the user when possible, otherwise close the activity
            if (apiAvailability.isUserResolvableError(resultCode)) {
                // This runs off the UI thread, so the dialog is built and shown through
                // runOnUiThread.
                _mainActivity.runOnUiThread(() -> apiAvailability.getErrorDialog(_mainActivity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show());
            } else {
                Log.i(TAG, "This device is not supported.");
                _mainActivity.finish();
            }
            return false;
        }

        return true;
    }

    /**
     * getAdvertisingIdInfo blocks and can't be called on the main thread, which is why only the
     * initializer thread calls this; any failure leaves the empty string.
     */
    private static String _getGoogleAdvertisingId()
    {
        String advertisingId = "";

        try
        {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(_mainActivity.getApplicationContext());
            advertisingId = adInfo.getId();
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
        }

        return advertisingId;
    }
}
