/*
 * Robolectric tests of GF2Activity's static device helpers, each on a freshly started
 * GameActivity. The rating prompt shows the fallback dialog, whose positive button opens the store
 * page. showBrowser opens a URL with ACTION_VIEW. tryOpenGHOSApp returns false and starts nothing
 * until a companion launcher activity exists, then starts it in a new task. The network checks,
 * language, package name and save path each give the expected value.
 */
package org.bradero.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.bradero.d12gp.GameActivity;

import org.bradero.util.OmniataInit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void ratingPromptFallsBackToTheDialogThatOpensTheStorePage() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Omniata.Init posts its own dialog: let it show first
        OmniataInit.await();
        // Idling the main looper runs the work that the prompt posted, so the dialog is showing
        // before the test reads it.
        GF2Activity.ratingPrompt();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate this game", shadowOf(dialog).getTitle());
        // The click is idled through, so the store intent is the next started activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the package name.
        assertEquals("market://details?id=com.bradero.d12gp", store.getDataString());
    }

    @Test
    public void opensPagesAndTheCompanionAppOnlyWhenInstalled() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ShadowActivity started = shadowOf(activity);
        GF2Activity.showBrowser("https://example.com/news");
        Intent page = started.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://example.com/news", page.getDataString());

        // With no companion package installed, the call returns false and starts nothing.
        assertFalse(GF2Activity.tryOpenGHOSApp());
        assertNull(started.getNextStartedActivity());
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        ComponentName companion = new ComponentName("com.bradero.gca", "com.bradero.gca.Main");
        packages.addActivityIfNotPresent(companion);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN and LAUNCHER filter lets the package manager resolve a launch intent for the
        // companion.
        packages.addIntentFilterForActivity(companion, launcher);
        assertTrue(GF2Activity.tryOpenGHOSApp());
        Intent app = started.getNextStartedActivity();
        assertEquals(companion, app.getComponent());
        // The companion must start in a new task.
        assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void tellsTheNetworkAndTheGameFacts() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected Wi-Fi network counts both as Wi-Fi and as a connection.
        assertTrue(GF2Activity.isOnWifiConnection() && GF2Activity.isNetworkConnectionPresent());
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // A mobile network counts as a connection but not as Wi-Fi.
        assertTrue(!GF2Activity.isOnWifiConnection() && GF2Activity.isNetworkConnectionPresent());
        shadowOf(network).setActiveNetworkInfo(null);
        // With no active network, both checks are false.
        assertFalse(GF2Activity.isOnWifiConnection() || GF2Activity.isNetworkConnectionPresent());

        // The default test locale gives English.
        assertEquals("English", GF2Activity.getCurrentLanguage());
        assertEquals("com.bradero.d12gp", GF2Activity.getGF2PackageName());
        // The save path is external storage, then /Android/obb/, then the package name.
        assertEquals(Environment.getExternalStorageDirectory() + "/Android/obb/com.bradero.d12gp",
                GF2Activity.getSaveFilePath(activity));
    }
}
