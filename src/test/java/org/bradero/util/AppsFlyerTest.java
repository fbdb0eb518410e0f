/*
 * Checks that the AppsFlyer wrapper starts the AppsFlyer library once, during the game's setup,
 * and sends events only after that. It counts the library's own debug lines captured by ShadowLog.
 */
package org.bradero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.bradero.d12gp.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerTest {

    private static final String START = "The API call 'start()'";
    private static final String EVENT = "[LogEvent/Launch]";

    @Test
    public void startsOnceFromTheGameAndSendsOnlyAfterInit() {
        // Debug logging makes the library write the start and event lines counted below.
        AppsFlyerLib.getInstance().setDebugLog(true);
        // Before setup the id is empty and tracking sends nothing.
        assertEquals("", AppsFlyer.GetId());
        AppsFlyer.TrackPlayerName("bob");
        assertEquals(0, libraryLines(EVENT));

        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertEquals(1, libraryLines(START));
        // A later Init still returns true but must not start the library a second time.
        assertTrue(AppsFlyer.Init(null));
        assertEquals(1, libraryLines(START));
        String id = AppsFlyer.GetId();
        assertFalse(id.isEmpty());
        // The wrapper's id is expected to equal the library's uid for the activity.
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(activity), id);

        AppsFlyer.TrackPlayerName("bob");
        assertEquals(1, libraryLines(EVENT));
    }

    // Lines of the library itself (its tag carries its version), not of our AppsFlyer class.
    private static long libraryLines(String text) {
        return ShadowLog.getLogs().stream()
                .filter(l -> l.tag.startsWith("AppsFlyer_") && l.msg.contains(text)).count();
    }
}
