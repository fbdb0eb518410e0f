/*
 * Robolectric tests of GF2Activity's static audio and accelerometer calls. field reads a static
 * GF2Activity field and then a field of that object, so the tests can inspect the players' private
 * state. The music test registers 60-second media for two tracks, then steps through play, volume,
 * pause, resume, rewind, stop and switching tracks. The effects test checks volume, loop counts,
 * stream bookkeeping and reloading after an unload. The sensor test checks that readings reach the
 * engine only while the accelerometer is enabled and the activity is resumed.
 */
package org.bradero.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import com.bradero.d12gp.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    /**
     * The paths start with "/", so GF2Music and GF2Sound take them as file paths rather than
     * assets.
     */
    private static final String TITLE = "/data/title.ogg", BATTLE = "/data/battle.ogg";
    private static final String SHOT = "/data/shot.wav", BOOM = "/data/boom.wav";

    /**
     * For example, field("soundPlayer", "mStreamIds") returns the stream list of the static sound
     * player.
     */
    private static <T> T field(String player, String name) {
        return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(GF2Activity.class, player), name);
    }

    @Test
    public void playsPausesRewindsAndReplacesTracksKeepingTheVolume() {
        // Each track gets a duration of 60000 ms and a preparation delay of 0, so preparing
        // finishes at once.
        for (String track : new String[] {TITLE, BATTLE})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Robolectric.buildActivity(GameActivity.class).setup();
        GF2Activity.playBackgroundMusic(TITLE, true);
        MediaPlayer title = field("backgroundMusicPlayer", "mBackgroundMediaPlayer");
        shadowOf(title).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // refuse what a device refuses
        assertTrue(GF2Activity.isBackgroundMusicPlaying() && title.isLooping());
        GF2Activity.setBackgroundVolume(0.4f);
        // Only the left channel is checked; setBackgroundVolume sets both channels to the same
        // value.
        assertEquals(0.4f, shadowOf(title).getLeftVolume(), 0);

        // Advancing the main looper's clock by 2 s moves the playing track's position to about
        // 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        GF2Activity.pauseBackgroundMusic();
        assertFalse(GF2Activity.isBackgroundMusicPlaying());
        GF2Activity.resumeBackgroundMusic();
        // Resume continues from the paused position, not from 0.
        assertTrue(GF2Activity.isBackgroundMusicPlaying() && title.getCurrentPosition() >= 2000);
        GF2Activity.rewindBackgroundMusic();
        shadowOf(Looper.getMainLooper()).idle(); // the shadow seeks asynchronously
        assertEquals(0, title.getCurrentPosition());

        GF2Activity.stopBackgroundMusic();
        // Stop cleared the paused flag, so resume does nothing here.
        GF2Activity.resumeBackgroundMusic();
        assertFalse(GF2Activity.isBackgroundMusicPlaying());
        // Rewind prepares the stopped player again and starts it.
        GF2Activity.rewindBackgroundMusic();
        assertTrue(GF2Activity.isBackgroundMusicPlaying());

        // The new name makes preload release the title player, which puts it in the END state.
        GF2Activity.playBackgroundMusic(BATTLE, false);
        MediaPlayer battle = field("backgroundMusicPlayer", "mBackgroundMediaPlayer");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(title).getState());
        assertEquals(DataSource.toDataSource(BATTLE), shadowOf(battle).getDataSource());
        assertTrue(battle.isPlaying() && !battle.isLooping());
        // The 0.4 volume set on the old player carries to the new one through the stored value.
        assertEquals(0.4f, shadowOf(battle).getLeftVolume(), 0);
        assertEquals(0.4f, GF2Activity.getBackgroundVolume(), 0);
    }

    @Test
    public void playsStopsAndUnloadsEffects() {
        Robolectric.buildActivity(GameActivity.class).setup();
        // SHOT is loaded here, so the first playEffect reuses the cached sound id.
        GF2Activity.preloadEffect(SHOT);
        GF2Activity.setEffectsVolume(0.5f);
        assertEquals(0.5f, GF2Activity.getEffectsVolume(), 0);
        int shot = GF2Activity.playEffect(SHOT, false);
        // BOOM was never preloaded, so playEffect loads it on demand.
        int boom = GF2Activity.playEffect(BOOM, true);
        assertTrue(shot != 0 && boom != 0);

        ShadowSoundPool pool = shadowOf((SoundPool) field("soundPlayer", "mSoundPool"));
        ShadowSoundPool.Playback shotPlay = pool.getPathPlaybacks(SHOT).get(0);
        assertEquals(0.5f, shotPlay.leftVolume, 0);
        // repeat false gives a loop of 0, and true gives -1, as the BOOM check on the next line
        // shows.
        assertEquals(0, shotPlay.loop);
        assertEquals(-1, pool.getPathPlaybacks(BOOM).get(0).loop);

        GF2Activity.stopEffect(shot); // SoundPool.stop is native: only the streams left are seen
        // Only BOOM's stream remains in the list.
        assertEquals(List.of(boom), field("soundPlayer", "mStreamIds"));

        // The unload drops SHOT from the cache, so the next play loads it again under a new sound
        // id. clearPlayed makes get(0) that new playback.
        GF2Activity.unloadEffect(SHOT);
        pool.clearPlayed();
        GF2Activity.playEffect(SHOT, false);
        assertNotEquals(shotPlay.soundId, pool.getPathPlaybacks(SHOT).get(0).soundId);
    }

    @Test
    public void readingsReachTheEngineOnlyWhileEnabledAndNotPaused() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(sensor);
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // Pausing and resuming without enabling registers no listener.
        game.pause().resume();
        assertTrue(sensors.getListeners().isEmpty());

        GF2Activity.enableAccelerometer();
        // Clearing the log after enabling leaves only the reading sent next.
        EngineLog.clear();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {1, 2, 3}).setTimestamp(123).build());
        // The reading reaches the engine as x, y and z followed by the timestamp.
        assertEquals(List.of("nativeOnSensorChanged 1.0 2.0 3.0 123"), EngineLog.lines());
        game.pause();
        // While the activity is paused, the enabled accelerometer has no listener.
        assertTrue(sensors.getListeners().isEmpty());
        game.resume();
        // Resuming registers the listener again because it is still enabled.
        assertFalse(sensors.getListeners().isEmpty());

        GF2Activity.disableAccelerometer();
        EngineLog.clear();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {4, 5, 6}).build());
        // After disabling, a reading produces no engine call.
        assertEquals(List.of(), EngineLog.lines());
    }
}
