/*
 * Runs the game as an Android activity and exposes static methods that native code calls through
 * JNI. Most of them reach the live activity through the weak reference mainActivity or through
 * static helpers built in onCreate, so onCreate must run first. onCreate gives the asset manager
 * to native code, takes a memory snapshot, and builds the accelerometer, music and sound helpers
 * that the static sensor and audio methods forward to. Key presses reach native code first, Play
 * Games sign-in results are reported back to native code, and cloud saves are kept per user in
 * shared preferences as Base64 text.
 */
package org.bradero.lib;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.bradero.d12gp.R;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.example.games.basegameutils.BaseGameActivity;

import org.bradero.util.IabHelper;

import java.io.File;
import java.lang.ref.WeakReference;

import javax.microedition.khronos.opengles.GL10;

public class GF2Activity extends BaseGameActivity {

	static final int RC_REQUEST = 10001;
	public static final int RC_UNUSED = 5001;
	private static final String TAG = "GF2Activity";
	
	/**
	 * Assigned at the end of onCreate, so static callers can reach the activity without holding it
	 * alive. Methods here that check get() for null return a default such as false or "English"
	 * instead.
	 */
	public static WeakReference<GF2Activity> mainActivity;

	protected FrameLayout m_mainView = null;
	protected GF2GLSurfaceView m_GLView = null;
	protected GF2CheatsButton m_cheatsButton = null;
	/**
	 * Both start as empty strings, and the two getters below return whatever they hold at the
	 * moment of the call.
	 */
	protected static String m_OBBDirectory = "";
	protected static String m_OBBFilename  = "";
	public boolean m_GDPRValidated = false;
	public IabHelper InAppBilling;
	
	private static AssetManager assetManager;
	private static GF2Accelerometer accelerometer;
	private static GF2Music backgroundMusicPlayer;
	private static GF2Sound soundPlayer;
	/**
	 * Remembers whether the game asked for the sensor, so onResume and onPause can turn the
	 * hardware on and off without losing that choice.
	 */
	private static boolean accelerometerEnabled;
	private static String packageName;
	/**
	 * Filled once in onCreate; getAvailableMemory, getMemoryThreshold and isLowOnMemory all read
	 * this one snapshot rather than querying again.
	 */
	private static ActivityManager.MemoryInfo minfo;
	

	private  float m_Density          = 0.0f;
	private AudioManager audio;

    /**
     * Asks the base class to set up only the games client.
     */
    protected GF2Activity() {
        super(BaseGameActivity.CLIENT_GAMES);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getGameHelper().setMaxAutoSignInAttempts(1);
		// Routes the hardware volume keys to the music stream that the game's audio plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audio=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
		assetManager = getAssets();
        // Native code receives the asset manager before the audio and sensor helpers exist.
        nativeOnCreate(assetManager);

		minfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo( minfo );

		DisplayMetrics dm = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);

		accelerometer = new GF2Accelerometer(this);
		backgroundMusicPlayer = new GF2Music(this);
		soundPlayer = new GF2Sound(this);
		GF2Bitmap.setContext(this);
		// Published last, so a static bridge call that finds the activity also finds the helpers
		// above already built.
		mainActivity = new WeakReference<GF2Activity>(this);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Native code gets the first chance at every key, given the raw action and key code. Only
		// when it does not consume the key do the volume keys change the music volume and show the
		// system slider. Any other key returns false here.
		int keyCode = event.getKeyCode();
		boolean status = nativeDispatchKeyEvent(event.getAction(), keyCode);
		if(status) return true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP ) {
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return true;
		}
        
        return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);

		super.onActivityResult(requestCode, resultCode, data);

	}

	/*
	 * API JNI MAPPING
	 */
	static public boolean isOnWifiConnection() {
		// Gives false when the activity is gone or there is no active network, and true only when
		// the active network is Wi-Fi.
		GF2Activity activity = mainActivity.get();
		if ( activity == null )
			return false;
        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
            return true;
        return false;
	}

	public static String getCurrentLanguage() {
		// Falls back to "English" when the activity is gone; otherwise returns the language_code
		// string resource for the current locale.
		Context context = mainActivity.get();
		if ( context == null )
			return "English";
		else
			return context.getString(R.string.language_code);
	}
	
	public void toggleCheatsButton() {
		// Does nothing when no cheats button has been attached to the activity.
		if ( m_cheatsButton != null )
			m_cheatsButton.toggle();
	}
	
	public static String getOBBDirectory() { return m_OBBDirectory; }
	public static String getOBBFilename()  { return m_OBBFilename;  }

	public static void ratingPrompt() {
		// Tries the Play in-app review flow first; only a failed request for review info leads to
		// the RateMeMaybe prompt.
		ReviewManager manager = ReviewManagerFactory.create( mainActivity.get() );

		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(task -> {
			// The activity may be gone by the time the request completes.
			if ( mainActivity.get() == null ) return;
			if ( task.isSuccessful() ) {
				// We can get the ReviewInfo object
				ReviewInfo reviewInfo = task.getResult();
				Task<Void> flow = manager.launchReviewFlow(mainActivity.get(), reviewInfo);
				flow.addOnCompleteListener(task2 -> {
					// The flow has finished. The API does not indicate whether the user
					// reviewed or not, or even whether the review dialog was shown. Thus, no
					// matter the result, we continue our app flow.
				});
			} else {
				// There was some problem; fall back to the in-app rating prompt.
				((ReviewException) task.getException()).getErrorCode();
				new RateMeMaybe( mainActivity.get() ).forceShow();
			}
		});
	}

	static public boolean tryOpenGHOSApp() {
		
		GF2Activity activity = mainActivity.get();
		// Returns true only when the package has a launch intent and starting it does not throw.
		// NEW_TASK makes the other app open in a task of its own.
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.bradero.gca");
		if(intent != null) {
			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
				return true;
		    } catch (Exception e) {
		    	return false;
		    }
		}
		return false;
	}

	static public String getSaveFilePath(Context context) {
		// The result has the form <external storage>/Android/obb/<package name>, for example
		// /storage/emulated/0/Android/obb/ followed by this app's package.
		String filename = File.separator + "Android"
				+ File.separator + "obb" + File.separator;
		
		return Environment.getExternalStorageDirectory().toString() + filename + context.getPackageName();
	}
	
	static public long getAvailableMemory() {
		return minfo.availMem;
	}
	
	static public long getMemoryThreshold() {
		return minfo.threshold;
	}
	
	static public boolean isLowOnMemory() {
		return minfo.lowMemory;
	}
	
	/**
	 * Returns false when there is no connectivity service or no active network. Any type of active
	 * network counts, unlike isOnWifiConnection.
	 */
	static public boolean isNetworkConnectionPresent() {
		ConnectivityManager connectivityManager = 
				(ConnectivityManager) mainActivity.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		  if (connectivityManager == null){
		    return false;
		  }
		  NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		  return activeNetworkInfo != null;
	}
	
	static public String getOsVersion() {
		// Reads the JVM system property, which on Android holds the kernel version string rather
		// than the platform release.
		return System.getProperty("os.version");
	}
	
	static public String getBuildVersionInc() {
		return Build.VERSION.INCREMENTAL;
	}
			
	static public int getBuildVersionSDK() {
		return Build.VERSION.SDK_INT;
	}
	
	static public String getBuildDevice() {
		return Build.DEVICE;
	}
		
	static public String getBuildModel() {
		return Build.MODEL;
	}

	static public String getBuildProduct() {
		return Build.PRODUCT;
	}
	
	static public void showBrowser(final String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		// Does nothing when the activity is gone, so no browser opens.
		Context ctx =  mainActivity.get();
		if ( ctx != null )
			ctx.startActivity(i);
	}
	
	static public void enableAccelerometer() {
		// The flag is set together with the sensor call, so a later onResume switches the sensor
		// back on.
		accelerometerEnabled = true;
		accelerometer.enable();
	}
	
	static public void disableAccelerometer() {
		accelerometerEnabled = false;
		accelerometer.disable();
	}
	
	static public void preloadBackgroundMusic(final String name) {
		// This method and the music methods below forward to the player built in onCreate.
		backgroundMusicPlayer.preloadBackgroundMusic(name);
	}
	
	static public void playBackgroundMusic(final String name, final boolean repeat) {
		backgroundMusicPlayer.playBackgroundMusic(name, repeat);
	}
	
	static public void stopBackgroundMusic() {
		backgroundMusicPlayer.stopBackgroundMusic();
	}
	
	static public void pauseBackgroundMusic() {
		backgroundMusicPlayer.pauseBackgroundMusic();
	}
	
	static public void resumeBackgroundMusic() {
		backgroundMusicPlayer.resumeBackgroundMusic();		
	}
	
	static public void rewindBackgroundMusic() {
		backgroundMusicPlayer.rewindBackgroundMusic();		
	}
	
	static public boolean isBackgroundMusicPlaying() {
		return backgroundMusicPlayer.isBackgroundMusicPlaying();
	}
	
	static public float getBackgroundVolume() {
		return backgroundMusicPlayer.getBackgroundVolume();
	}
	
	static public void setBackgroundVolume(float volume) {
		backgroundMusicPlayer.setBackgroundVolume(volume);		
	}
	
	static public int playEffect(final String name, final boolean repeat) {
		// Returns the id that stopEffect, pauseEffect and resumeEffect take to address this
		// playing effect.
		return soundPlayer.playEffect(name, repeat);
	}
	
	static public void stopEffect(int id) {
		soundPlayer.stopEffect(id);
	}
	
	static public void pauseEffect(int id) {
		soundPlayer.pauseEffect(id);
	}
	
	static public void resumeEffect(int id) {
		soundPlayer.resumeEffect(id);
	}
	
	static public float getEffectsVolume() {
		return soundPlayer.getEffectsVolume();
	}
	
	static public void setEffectsVolume(float volume) {
		soundPlayer.setEffectsVolume(volume);
	}
	
	static public void preloadEffect(final String name) {
		soundPlayer.preloadEffect(name);
	}
	
	static public void unloadEffect(final String name) {
		soundPlayer.unloadEffect(name);
	}
		
	static public void stopAllEffects() {
		soundPlayer.stopAllEffects();
	}
	
	static public void pauseAllEffects() {
		soundPlayer.pauseAllEffects();
	}
	
	static public void resumeAllEffects() {
		soundPlayer.resumeAllEffects();
	}
	
	static public void end() {
		// Shuts down both players; later audio calls go to the same, already ended, objects.
		backgroundMusicPlayer.end();
		soundPlayer.end();
	}
	
	static public String getGF2PackageName() {
		// Holds null until setPackageName has run.
		return packageName;
	}

	static public void terminateProcess() {
		// Kills this app's own process at once, so no further lifecycle callbacks run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Switches the sensor back on only if the game left it enabled before the pause.
		if(accelerometerEnabled)
			accelerometer.enable();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(accelerometerEnabled)
			accelerometer.disable();
	}
	
	/**
	 * Called when the renderer is initialized. Subclasses may override it to do any
	 * setup they need after the OpenGL surface is created.
	 * 
	 * @param GL The GL interface used to initialize the renderer.
	 */
	protected void rendererInitialized(GL10 GL) {
		
	}

	protected SharedPreferences getSharedPreferencesForCurrentUser() {
		// The preferences file is named after the current user, "Test" until setCurrentUser
		// changes it. Switching user therefore changes which file later cloud loads and saves use.
		return getSharedPreferences(m_CurrentUser, Context.MODE_PRIVATE);
	}
	protected SharedPreferences.Editor getSharedPreferencesEditor() {
		return getSharedPreferencesForCurrentUser().edit();
	}
	
	private String m_CurrentUser = "Test";
	String getCurrentUser(){ return m_CurrentUser; } 
	void setCurrentUser(String userName) 
	{ 
		m_CurrentUser = userName;
	}

	// JNI Bridge
	protected static native void nativeOnCloudLoad(byte[] buffer);
    private static native void nativeOnCreate(AssetManager assetManager);
    protected static native void nativeInitializeAndroid();
    protected static native boolean nativeDispatchKeyEvent(int action, int keyCode);

    private static native void nativeSetPaths(String apkPath);
    protected static native void nativeOnGameCenterLoginFailed();
    protected static native void nativeOnGameCenterLoginSucceed(String playerId);

	/**
	 * Stores the package name for getGF2PackageName, then finds that package's APK on disk and
	 * gives its path to native code.
	 */
	protected void setPackageName(String name) {
		packageName = name;

		PackageManager packageManager = getApplication().getPackageManager();
		ApplicationInfo appInfo;
		try {
			appInfo = packageManager.getApplicationInfo(name, 0);
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A missing package is turned into an unchecked exception, so startup stops before
			// native code gets any path.
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		String apkFilePath = appInfo.sourceDir;

		Log.w("apk path", apkFilePath);
		nativeSetPaths(apkFilePath);
	}
	
	private void showDialog(String title, String text) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(text);

		// The OK listener is empty; pressing the button only closes the dialog.
		alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}
	
	void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
	}
	
	
	/*-----Google Play Games implementations.-----*/
    @Override
	public void onSignInFailed() {
    	// The flag is set on failure as well, so gameCircleIsInitialized means a sign-in attempt
    	// has finished, not that it succeeded.
    	nativeOnGameCenterLoginFailed();
    	m_GooglePlayInitialized = true;
    }
    @Override
	public void onSignInSucceeded() {
    	String username = "";
    	m_GooglePlayInitialized = true;
		// A null player id is passed to native code as an empty string.
		username = Games.Players.getCurrentPlayerId(this.getApiClient());
		
		if ( null == username )
			username = "";
    	nativeOnGameCenterLoginSucceed(username);
    }
    
    public static void postStartSignIn() { 
    	final GF2Activity activity = mainActivity.get();
    	// Posted to the UI thread so native code can call this from any thread. Interactive
    	// sign-in starts only when no one is signed in yet.
    	activity.runOnUiThread(new Runnable()
    	{
    		public void run()
    		{				
    			
    	        if (!activity.isSignedIn()) {
    	        	activity.beginUserInitiatedSignIn();
    	        }
    	        
    		}
    	});
    }
    
    public static void postStartSignOut() { 
    	final GF2Activity activity = mainActivity.get();
    	activity.runOnUiThread(new Runnable()
    	{
    		public void run()
    		{	
    			// Signs out only when a sign-in attempt has finished and a player is still signed
    			// in.
    			if ( activity.isSignedIn() && activity.m_GooglePlayInitialized )
    				activity.signOut();
    		}
    	});
    }
    
    public static void updateAchievement(final String achievementID, final float progress) {
    	final GF2Activity activity = mainActivity.get();
    	activity.runOnUiThread(new Runnable()
    	{
    		public void run()
    		{
    			// Unlocks only once progress reaches 100. Smaller values, such as 50, do nothing,
    			// because no partial progress is sent.
    			if ( activity.isSignedIn() && progress >= 100.f )
    				Games.Achievements.unlock(activity.getApiClient(), achievementID); 
    		}
    	});
    }
    
    public static void showAchievementWindow() {
    	final GF2Activity activity = mainActivity.get();
    	activity.runOnUiThread(new Runnable() {
			public void run() {
				if (activity.isSignedIn())
				activity.startActivityForResult(Games.Achievements.getAchievementsIntent(activity.getApiClient()), RC_UNUSED);
			}
		});
		
    }
    
    public static boolean gameCircleIsConnected() {
    	final GF2Activity activity = mainActivity.get();
    	// Reads sign-in state right away on the calling thread, without posting to the UI thread.
    	return activity.isSignedIn();
    }
    
    public static boolean gameCircleIsInitialized() {
    	final GF2Activity activity = mainActivity.get();
    	return activity.m_GooglePlayInitialized;
    }
    
    
    /*-----Cloud implementations.-----*/
    static public void cloudLoadData() {
    	// A user who has never saved gets null, and native code is not called. Otherwise the
    	// Base64 text is decoded back into the bytes cloudSaveData stored.
    	String data = mainActivity.get().getSharedPreferencesForCurrentUser().getString(CLOUD_DATA_KEY, null);
    	if ( data != null )
    		nativeOnCloudLoad(Base64.decode(data, Base64.DEFAULT));
    }
    
    static public void cloudSaveData(byte []data) {
    	// apply updates the in-memory preferences at once and writes to disk in the background, so
    	// a following cloudLoadData sees the new data.
    	mainActivity.get().getSharedPreferencesEditor().putString(CLOUD_DATA_KEY, Base64.encodeToString(data, Base64.DEFAULT)).apply();
    }

    private static final String CLOUD_DATA_KEY = "cloudData";
    
    /**
     * Becomes true after the first sign-in result, whether it succeeded or failed.
     */
    private boolean m_GooglePlayInitialized = false;

    static public String getVersionName() {
    	return "55.0";
    }
}
