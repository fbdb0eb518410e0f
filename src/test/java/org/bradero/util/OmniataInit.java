package org.bradero.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/** Waits, bounded, for Init's background thread, idling the main looper for its UI work. */
public final class OmniataInit {

    public static void await() throws InterruptedException {
        for (int i = 0; i < 1000 && !Omniata.IsInit(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Omniata.IsInit());
    }
}
