/*
 * Wraps the AppsFlyer SDK singleton in static methods that turn game moments into named analytics
 * events. Init must run first: it keeps the activity, turns off IMEI and Android ID collection,
 * starts the SDK and sets the flag that every other method checks. Each tracking method builds a
 * map of parameters and logs the event through the activity's application context. Before Init,
 * the tracking calls send nothing and the id getter returns an empty string.
 */
package org.bradero.util;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import org.bradero.lib.GF2Activity;

public class AppsFlyer
{
	/**
	 * Set only by the first Init call and read by every event call for its application context, so
	 * it must not be null once the flag is true.
	 */
	private static GF2Activity _mainActivity;
	/**
	 * Gate for all SDK calls; nothing here resets it, so after the first Init it stays true.
	 */
	private static boolean _inited;

	private static final String TAG = "AppsFlyer";

	/**
	 * Only the first call takes effect; a later call with another activity keeps the first one and
	 * still returns true.
	 */
	public static boolean Init(GF2Activity mainActivity)
	{
		if (!_inited) {
			Log.i(TAG, "Track Init");
			_mainActivity = mainActivity;
			// Both opt-outs are set before start is called, so the SDK is configured before it
			// begins sending.
			AppsFlyerLib.getInstance().setCollectIMEI(false);
			AppsFlyerLib.getInstance().setCollectAndroidID(false);
			AppsFlyerLib.getInstance().start(_mainActivity.getApplication());
			// Set after start returns, so if start throws, the flag stays false and a later Init
			// can try again.
			_inited = true;
		}
		return _inited;
	}

	/**
	 * The answer is always recorded as "accept"; there is no parameter for any other choice.
	 */
	public static void TrackConsentDialog()
	{
		Log.i(TAG, "Track AppsFlyer TrackConsentDialog");
		if (_inited) {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("answer", "accept");
			AppsFlyerLib.getInstance().logEvent(_mainActivity.getApplicationContext(), "consent_dialog", eventValue);
		}
	}

	public static void TrackAppOpened(String playerName)
	{
		Log.i(TAG, String.format("Track AppsFlyer TrackAppOpened name: %s", playerName));
		if (_inited) {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("player_name", playerName);
			AppsFlyerLib.getInstance().logEvent(_mainActivity.getApplicationContext(), "app_opened", eventValue);
		}
	}

	/**
	 * Logging happens inside the shared helper, so nothing is logged before Init, unlike the name
	 * and shop trackers, which log first.
	 */
	public static void TrackLevelStarted(int episode, int level, String levelType)
	{
		if (_inited) {
			_TrackEvent("level_started", episode, level, levelType);
		}
	}

	public static void TrackLevelCompleted(int episode, int level, String levelType, int score, float timestamp, boolean mouseFound, String difficulty, boolean eventAchieved, int starsAchieved)
	{
		if (_inited) {
			// Builds ten log lines; this summary is written only after Init.
			Log.i(TAG, String.format("%s\n %s\n %s\n %s\n %s\n %s\n %s\n %s\n %s\n %s\n", String.format("Track AppsFlyer Event: %s", "level_completed"), String.format(" Episode: %d", episode), String.format(" Day: %d", level), String.format(" level_type: %s", levelType), String.format(" score: %s", String.valueOf(score)), String.format(" timestamp: %s", String.valueOf(timestamp)), String.format(" mouse_found: %s", String.valueOf(mouseFound)), String.format(" difficulty: %s", difficulty), String.format(" event_achieved: %s", String.valueOf(eventAchieved)), String.format(" stars_achieved: %s", String.valueOf(starsAchieved))));
			Map<String, Object> eventValue = new HashMap<String, Object>();
			// Level and episode go in as boxed integers, while score, timestamp, the flags and
			// stars go in as strings, so a score of 1200 arrives as "1200".
			eventValue.put("level", level);
			eventValue.put("episode", episode);
			eventValue.put("level_type", levelType);
			eventValue.put("score", String.valueOf(score));
			eventValue.put("timestamp", String.valueOf(timestamp));
			eventValue.put("mouse_found", String.valueOf(mouseFound));
			eventValue.put("difficulty", difficulty);
			eventValue.put("event_achieved", String.valueOf(eventAchieved));
			eventValue.put("stars_achieved", String.valueOf(starsAchieved));
			AppsFlyerLib.getInstance().logEvent(_mainActivity.getApplicationContext(), "level_completed", eventValue);
		}
	}

	public static void TrackLevelFailed(int episode, int level, String levelType)
	{
		if (_inited) {
			_TrackEvent("level_failed", episode, level, levelType);
		}
	}

	public static void TrackStorySkipped(int episode, int level, String levelType)
	{
		if (_inited) {
			_TrackEvent("story_skipped", episode, level, levelType);
		}
	}

	public static void TrackPlayerName(String name)
	{
		Log.i(TAG, String.format("Track AppsFlyer TrackPlayerName name: %s", name));
		if (_inited) {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("name", name);
			AppsFlyerLib.getInstance().logEvent(_mainActivity.getApplicationContext(), "player_name", eventValue);
		}
	}

	public static void TrackChapterCompleted(int episode)
	{
		Log.i(TAG, String.format("AppsFlyer TrackChapterCompleted: %d", episode));
		if (_inited) {
			Map<String, Object> eventValues = new HashMap<String, Object>();
			eventValues.put("chapter", episode);
			AppsFlyerLib.getInstance().logEvent(_mainActivity.getApplicationContext(), "chapter_completed", eventValues);
		}
	}

	public static void TrackShopItemBought(String itemGroup)
	{
		Log.i(TAG, String.format("Track AppsFlyer TrackShopItemBought group: %s", itemGroup));
		if (_inited) {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("item_group", itemGroup);
			AppsFlyerLib.getInstance().logEvent(_mainActivity.getApplicationContext(), "shop_item_bought", eventValue);
		}
	}

	public static void TrackPaywallShow(String popupName)
	{
		Log.i(TAG, String.format("Track AppsFlyer TrackPaywallShow from: %s", popupName));
		if (_inited) {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("from", popupName);
			AppsFlyerLib.getInstance().logEvent(_mainActivity.getApplicationContext(), "paywall_show", eventValue);
		}
	}

	public static void TrackMapShow()
	{
		Log.i(TAG, "Track AppsFlyer TrackMapShow");
		if (_inited) {
			Map<String, Object> eventValues = new HashMap<String, Object>();
			// The map is empty, so map_shown carries no parameters.
			AppsFlyerLib.getInstance().logEvent(_mainActivity.getApplicationContext(), "map_shown", eventValues);
		}
	}

	/**
	 * Callers get an empty string until Init has run and must treat that as "no id yet".
	 */
	public static String GetId()
    {
        if (_inited) {
            return AppsFlyerLib.getInstance().getAppsFlyerUID(_mainActivity.getApplication());
        }
        return "";
    }

	/**
	 * Shared by level_started, level_failed and story_skipped. It has no flag check of its own, so
	 * callers must check the flag first; until Init, the stored activity is null.
	 */
	private static void _TrackEvent(String name, int episode, int level, String levelType)
	{
		Log.i(TAG, String.format("Track AppsFlyer Event: %s\n Episode: %d\n Day: %d\n Level type : %s", name, episode, level, levelType));
		Map<String, Object> eventValues = new HashMap<String, Object>();
		eventValues.put("level", level);
		eventValues.put("level_type", levelType);
		eventValues.put("episode", episode);
		AppsFlyerLib.getInstance().logEvent(_mainActivity.getApplicationContext(), name, eventValues);
	}
}
