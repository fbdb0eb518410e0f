package org.bradero.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.bradero.d12gp.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void withoutAccountTheEngineHearsSignInFailedOnce() throws Exception {
        // Cleared before setup, because the automatic sign-in during start-up is the call under
        // test.
        EngineLog.clear();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();

        assertTrue(EngineLog.lines().contains("nativeOnGameCenterLoginFailed"));
        assertTrue(GF2Activity.gameCircleIsInitialized());
        assertFalse(GF2Activity.gameCircleIsConnected());
        // only one automatic attempt: a restart does not try again
        controller.pause().stop().restart().start().resume();
        assertEquals(1, Collections.frequency(EngineLog.lines(), "nativeOnGameCenterLoginFailed"));
    }

    @Test
    public void signedInUnlocksAndShowsAchievementsUntilSignOut() throws Exception {
        EngineLog.clear();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class);
        // Added before setup, since sign-in happens during start. The account's name becomes the
        // player id in the logged success line.
        shadowOf(AccountManager.get(controller.get())).addAccount(new Account("player@example.com", "com.google"));
        GameActivity activity = controller.setup().get();
        String succeed = "nativeOnGameCenterLoginSucceed player@example.com";
        assertTrue(EngineLog.lines().contains(succeed));
        assertTrue(GF2Activity.gameCircleIsConnected());

        // Only a value of 100 is expected to unlock, so 99.9 leaves the window's list empty.
        GF2Activity.updateAchievement("first", 99.9f);
        assertEquals(List.of(), shownAchievements(activity));
        GF2Activity.updateAchievement("first", 100f);
        assertEquals(List.of("first"), shownAchievements(activity));

        // Sign-out is posted to the main looper, so it takes effect only once idle() has run.
        GF2Activity.postStartSignOut();
        idle();
        assertFalse(GF2Activity.gameCircleIsConnected());
        GF2Activity.updateAchievement("second", 100f);
        // While signed out, no window is expected to start, and "second" is not kept, as the list
        // after sign-in shows.
        GF2Activity.showAchievementWindow();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Signing in again logs a second success, and the unlocks kept for this player still hold
        // only "first".
        GF2Activity.postStartSignIn();
        idle();
        assertTrue(GF2Activity.gameCircleIsConnected());
        assertEquals(2, Collections.frequency(EngineLog.lines(), succeed));
        assertEquals(List.of("first"), shownAchievements(activity));
    }

    @Test
    public void savedBytesComeBackForTheSameUserOnly() throws Exception {
        GF2Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        EngineLog.clear();

        GF2Activity.cloudLoadData();
        assertEquals(List.of(), EngineLog.lines());
        GF2Activity.cloudSaveData("abc".getBytes());
        GF2Activity.cloudLoadData();
        // 3 is the byte count and 616263 is the hex of the bytes of "abc".
        assertEquals(List.of("nativeOnCloudLoad 3 616263"), EngineLog.lines());
        // Under another user nothing comes back: the log still holds only the earlier load.
        activity.setCurrentUser("Other");
        GF2Activity.cloudLoadData();
        assertEquals(List.of("nativeOnCloudLoad 3 616263"), EngineLog.lines());
    }

    /**
     * Fails if the request code is not RC_UNUSED, and throws if no activity was started. Otherwise
     * returns the ids the achievements intent carries under "unlocked".
     */
    private static List<String> shownAchievements(GameActivity activity) {
        GF2Activity.showAchievementWindow();
        idle();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GF2Activity.RC_UNUSED, started.requestCode);
        return started.intent.getStringArrayListExtra("unlocked");
    }

    /**
     * Unlike InputTest's idle, runs only tasks already due and does not advance the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
