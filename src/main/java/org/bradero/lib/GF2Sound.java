/*
 * Plays short effects through one SoundPool that allows up to five simultaneous streams.
 * preloadEffect caches each name's sound id in mSoundIds, so a name is loaded once. playEffect
 * loads on demand and records each nonzero stream id in mStreamIds, so the all-streams calls can
 * reach it. A stream id leaves the list only through stopEffect, stopAllEffects or end. A volume
 * change applies only to effects played afterwards. end releases the pool, and after that the pool
 * cannot play.
 */
package org.bradero.lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The sound effects player. Names are as for GF2Music; playEffect returns the stream id that the
 * stop, pause and resume calls take.
 */
public class GF2Sound {

	private static final String TAG = "GF2Sound";
	private static final int MAX_STREAMS = 5;

	private final Context mContext;
	private final SoundPool mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
	private final HashMap<String, Integer> mSoundIds = new HashMap<String, Integer>();
	private final ArrayList<Integer> mStreamIds = new ArrayList<Integer>();
	private float mVolume = 1.0f;

	public GF2Sound(Context context) {
		mContext = context;
	}

	public int preloadEffect(String name) {
		Integer soundId = mSoundIds.get(name);
		if (soundId == null) {
			try {
				// A leading "/" loads from a file path; any other name loads from an APK asset.
				// The priority argument is 1.
				soundId = name.startsWith("/") ? mSoundPool.load(name, 1)
						: mSoundPool.load(mContext.getAssets().openFd(name), 1);
			} catch (Exception e) {
				Log.e(TAG, "Cannot load " + name + ": " + e);
				// A failure returns 0 and caches nothing, so the next call tries the load again.
				// playEffect passes that 0 to play, and play then yields stream 0, which is not
				// recorded.
				return 0;
			}
			mSoundIds.put(name, soundId);
		}
		return soundId;
	}

	public void unloadEffect(String name) {
		Integer soundId = mSoundIds.remove(name);
		if (soundId != null)
			mSoundPool.unload(soundId);
	}

	public int playEffect(String name, boolean repeat) {
		// A loop of -1 repeats until stopped, and 0 plays once. The playback rate is 1.0.
		int streamId = mSoundPool.play(preloadEffect(name), mVolume, mVolume, 1, repeat ? -1 : 0, 1.0f);
		if (streamId != 0)
			mStreamIds.add(streamId);
		return streamId;
	}

	public void stopEffect(int streamId) {
		mSoundPool.stop(streamId);
		// Integer.valueOf makes this call remove(Object), which removes the stream id itself. With
		// a plain int it would remove the element at that index.
		mStreamIds.remove(Integer.valueOf(streamId));
	}

	public void pauseEffect(int streamId) {
		mSoundPool.pause(streamId);
	}

	public void resumeEffect(int streamId) {
		mSoundPool.resume(streamId);
	}

	public void stopAllEffects() {
		for (int streamId : mStreamIds)
			mSoundPool.stop(streamId);
		mStreamIds.clear();
	}

	public void pauseAllEffects() {
		// Paused streams stay in mStreamIds, so resumeAllEffects can reach them.
		for (int streamId : mStreamIds)
			mSoundPool.pause(streamId);
	}

	public void resumeAllEffects() {
		for (int streamId : mStreamIds)
			mSoundPool.resume(streamId);
	}

	public float getEffectsVolume() {
		return mVolume;
	}

	public void setEffectsVolume(float volume) {
		// Streams already playing keep the volume they started with.
		mVolume = volume;
	}

	public void end() {
		mSoundPool.release();
		mSoundIds.clear();
		mStreamIds.clear();
	}
}
