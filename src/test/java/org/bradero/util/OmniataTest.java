package org.bradero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;


import com.appsflyer.AppsFlyerLib;
import com.bradero.d12gp.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class OmniataTest {

    @Test
    public void initTracksAndReadsChannels() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Tracking before init is expected to log nothing.
        Omniata.TrackCustomEvent("early", new String[] {"a"}, new String[] {"1"});
        assertEquals(List.of(), sdkLines());

        Path dir = Files.createTempDirectory("omniata");
        // Set before the activity starts, so init sees the url. The assertion confirms
        // PackageManager reports the change.
        Bundle metaData = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo("com.bradero.d12gp").applicationInfo.metaData;
        metaData.putString("com.omniata.sdk.url", dir.toUri().toString());
        assertTrue(context.getPackageManager().getApplicationInfo("com.bradero.d12gp",
                PackageManager.GET_META_DATA).metaData.containsKey("com.omniata.sdk.url"));

        Robolectric.buildActivity(GameActivity.class).setup();
        OmniataInit.await();
        // Init is expected to leave a dialog showing.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        String uid = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        // The advertiser-id event carries the AppsFlyer uid, while the Omniata uid is expected to
        // be empty.
        assertTrue(sdkLines().toString(), sdkLines().contains(
                "om_advertiser_id api_key=api-key uid= org=org {\"om_appsflyer_id\":\"" + uid + "\"}"));

        // Names and values pair up by index into the event's JSON parameters.
        Omniata.TrackCustomEvent("level_up", new String[] {"level", "stars"}, new String[] {"3", "2"});
        assertTrue(sdkLines().toString(), sdkLines().contains(
                "level_up api_key=api-key uid= org=org {\"level\":\"3\",\"stars\":\"2\"}"));

        // Channel files are written after init, and each GetDisplayNotification call is expected
        // to read them anew. A non-empty channel 1 is returned first, then channel 2, and an empty
        // string when both are empty.
        Files.createDirectory(dir.resolve("channel"));
        Files.writeString(dir.resolve("channel/1"), "[\"common\"]");
        Files.writeString(dir.resolve("channel/2"), "[\"app\"]");
        assertEquals("[\"common\"]", Omniata.GetDisplayNotification());
        Files.writeString(dir.resolve("channel/1"), "[]");
        assertEquals("[\"app\"]", Omniata.GetDisplayNotification());
        Files.writeString(dir.resolve("channel/2"), "[]");
        assertEquals("", Omniata.GetDisplayNotification());
        Files.writeString(dir.resolve("channel/1"), "[\"common\"]");
        // Without the app channel meta-data, an empty string is expected even though channel 1 has
        // a message.
        metaData.remove("com.omniata.sdk.channel.app");
        assertEquals("", Omniata.GetDisplayNotification());
    }

    private static List<String> sdkLines() {
        return ShadowLog.getLogsForTag("OmniataSDK").stream().map(l -> l.msg).collect(Collectors.toList());
    }
}
