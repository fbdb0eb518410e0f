/*
 * Drives a Robolectric GameActivity with touch, key, text and lifecycle events and checks which
 * native calls reach the engine, and with what arguments, through the lines EngineLog reads back.
 * Each test starts from a freshly set-up activity and an emptied log, so each expected list holds
 * only the calls made by that test. touch builds multi-pointer MotionEvents and hands them
 * straight to GF2GLSurfaceView.mainView. idle advances the main looper's clock so that delayed
 * work runs.
 */
package org.bradero.lib;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.bradero.d12gp.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InputTest {

    /**
     * Set up anew before each test; the cheats and lifecycle tests reach the activity through this
     * controller.
     */
    private ActivityController<GameActivity> game;

    @Before
    public void start() throws Exception {
        game = Robolectric.buildActivity(GameActivity.class).setup();
        // Cleared after setup, so engine calls made while the activity starts up are left out of
        // every expected list.
        EngineLog.clear();
    }

    /**
     * Reads idXY as triples of pointer id, x and y, and a length that is not a multiple of three
     * drops the leftover values. For example, (2, 10, 20, 5, 30, 40) gives two pointers: id 2 at
     * (10, 20) and id 5 at (30, 40).
     */
    private static void touch(int action, float... idXY) {
        int n = idXY.length / 3;
        PointerProperties[] props = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new PointerProperties();
            props[i].id = (int) idXY[3 * i];
            coords[i] = new PointerCoords();
            coords[i].x = idXY[3 * i + 1];
            coords[i].y = idXY[3 * i + 2];
        }
        // Both times are 0. After the coordinates come metaState 0, buttonState 0, x and y
        // precision 1, deviceId 0, edgeFlags 0, source 0 and flags 0.
        GF2GLSurfaceView.mainView.onTouchEvent(
                obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * idleFor runs every posted task due within the given seconds, and idle(0) runs only what is
     * already due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void touchesReachTheEngineWithIdsAndPositions() throws Exception {
        touch(ACTION_DOWN, 2, 10, 20);
        // Pointer index 1 sits in the action's index bits, so only pointer id 5 is expected to
        // begin here, not id 2 again.
        touch(ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 2, 10, 20, 5, 30, 40);
        touch(ACTION_MOVE, 2, 11, 21, 5, 31, 41);
        // With no index bits the pointer-up names index 0, so only id 2 is expected to end.
        touch(ACTION_POINTER_UP, 2, 12, 22, 5, 31, 41);
        touch(ACTION_UP, 5, 32, 42);
        // Unlike the single-pointer end events, a cancel is expected to carry every pointer in one
        // engine call.
        touch(ACTION_CANCEL, 2, 1, 2, 5, 3, 4);
        assertEquals(List.of("nativeTouchesBegin 2:10.0,20.0", "nativeTouchesBegin 5:30.0,40.0",
                "nativeTouchesMove 2:11.0,21.0 5:31.0,41.0", "nativeTouchesEnd 2:12.0,22.0",
                "nativeTouchesEnd 5:32.0,42.0", "nativeTouchesCancel 2:1.0,2.0 5:3.0,4.0"),
                EngineLog.lines());
    }

    @Test
    public void holdingFiveSecondsTogglesTheCheatsButton() {
        View cheats = game.get().m_cheatsButton;
        touch(ACTION_DOWN, 0, 1, 1);
        // Four seconds is short of the hold, so the button stays hidden.
        idle(4);
        assertEquals(View.GONE, cheats.getVisibility());
        // Lifting early drops the pending toggle, even after five more seconds of idling.
        touch(ACTION_UP, 0, 1, 1);
        idle(5);
        assertEquals(View.GONE, cheats.getVisibility());
        touch(ACTION_DOWN, 0, 1, 1);
        // A cancel is expected to drop the pending toggle just as a lift does.
        touch(ACTION_CANCEL, 0, 1, 1);
        idle(5);
        assertEquals(View.GONE, cheats.getVisibility());
        touch(ACTION_DOWN, 0, 1, 1);
        // A press held a full five seconds shows the button, and the next held press hides it
        // again, so the hold toggles visibility rather than only showing it.
        idle(5);
        assertEquals(View.VISIBLE, cheats.getVisibility());
        touch(ACTION_DOWN, 0, 1, 1);
        idle(5);
        assertEquals(View.GONE, cheats.getVisibility());
    }

    @Test
    public void volumeKeysMoveTheMusicStreamAndViewKeysReachTheEngine() throws Exception {
        GameActivity activity = game.get();
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Starting at 5 keeps one step up and one step down (6, then 5) away from the stream's
        // limits.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(GF2GLSurfaceView.mainView.onKeyDown(KeyEvent.KEYCODE_MENU, null));
        // 24 and 25 are the volume-up and volume-down key codes and 0 is ACTION_DOWN, so volume
        // keys are expected both to move the stream and to reach the engine. 82 is KEYCODE_MENU,
        // sent with a null event.
        assertEquals(List.of("nativeDispatchKeyEvent 0 24", "nativeDispatchKeyEvent 0 25", "nativeKeyDown 82"),
                EngineLog.lines());
    }

    @Test
    public void textEntryReachesTheEngineWhileTheKeyboardIsOpen() throws Exception {
        TextView field = GF2GLSurfaceView.mainView.getTextField();
        // Opening the keyboard posts work to the main looper, and idle(0) runs it before the field
        // is read.
        GF2GLSurfaceView.openIMEKeyboard();
        idle(0);
        assertEquals("", field.getText().toString());
        field.append("ab");
        // Removes the "b", which the engine is expected to see as one backward delete.
        field.getEditableText().delete(1, 2);
        // The done action is expected to reach the engine as an insert of a line break, leaving
        // the field at "a" plus a newline.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        GF2GLSurfaceView.closeIMEKeyboard();
        idle(0);
        // Text appended while the keyboard is closed is not logged. Reopening is expected to reset
        // the field to the engine's content "a\n", so the "zz" is gone.
        field.append("zz");
        GF2GLSurfaceView.openIMEKeyboard();
        idle(0);
        assertEquals("a\n", field.getText().toString());
        field.append("c");
        // the "\n" that the action key sends ends the engine's lines in two
        assertEquals(List.of("nativeGetContentText ", "nativeInsertText ab", "nativeDeleteBackward",
                "nativeInsertText ", "", "nativeGetContentText a", "", "nativeInsertText c"),
                EngineLog.lines());
    }

    @Test
    public void pauseAndResumeReachTheEngine() throws Exception {
        // The pause and the resume are each expected to add exactly one engine line.
        game.pause();
        assertEquals(List.of("nativeOnPause"), EngineLog.lines());
        game.resume();
        assertEquals(List.of("nativeOnPause", "nativeOnResume"), EngineLog.lines());
    }
}
