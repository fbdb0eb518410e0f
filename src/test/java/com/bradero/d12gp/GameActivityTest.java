/*
 * A Robolectric test that runs GameActivity through create, start, resume, pause and destroy, then
 * checks what reached the engine. EngineLog records native calls as text lines. The test also
 * checks the OBB directory and the file name built from the package's version code.
 */
package com.bradero.d12gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.bradero.lib.EngineLog;
import org.bradero.lib.GF2Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void startsTheGameAndHandsTheEngineItsPaths() throws Exception {
        // EngineLog is static and shared across tests, so clearing it first leaves only this
        // launch's calls.
        EngineLog.clear();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class)
                .create().start().resume().pause().destroy().get();

        List<String> lines = EngineLog.lines();
        assertTrue(lines.toString(), lines.contains("nativeOnCreate assets"));
        // The engine must receive the APK's path, which is the application's sourceDir.
        assertTrue(lines.toString(), lines.contains("nativeSetPaths " + activity.getApplicationInfo().sourceDir));
        assertTrue(lines.toString(), lines.contains("nativeInitializeAndroid"));
        // The OBB directory that onCreate stored must equal the save file path.
        assertEquals(GF2Activity.getSaveFilePath(activity), GF2Activity.getOBBDirectory());
        assertTrue(GF2Activity.getOBBDirectory().endsWith("/Android/obb/com.bradero.d12gp"));
        // The version code under test is 55, so the file name is main.55 followed by the package
        // and .obb.
        assertEquals("main.55.com.bradero.d12gp.obb", GF2Activity.getOBBFilename());
    }
}
