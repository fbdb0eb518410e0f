/*
 * Plays one background track at a time through a single MediaPlayer. preloadBackgroundMusic
 * replaces the player only when the name differs from mCurrentPath or no player exists, so
 * repeated calls with the same name reuse the loaded track. playBackgroundMusic sets looping and
 * restarts from the start through rewindBackgroundMusic. mIsStopped and mIsPaused follow the
 * player's state: resume acts only after a pause, and rewind prepares a stopped player again.
 * mVolume outlives each player and is applied to every new one.
 */
package org.bradero.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * The background music player. A name is an asset of the APK, or a file when it is an absolute
 * path.
 */
public class GF2Music {

	private static final String TAG = "GF2Music";

	private final Context mContext;
	private MediaPlayer mBackgroundMediaPlayer;
	private String mCurrentPath;
	private boolean mIsPaused;
	private boolean mIsStopped;
	private float mVolume = 1.0f;

	public GF2Music(Context context) {
		mContext = context;
	}

	public void preloadBackgroundMusic(String name) {
		// For example, preload("a") twice loads once, and a later preload("b") releases the "a"
		// player first. A null player, left by a failed load, makes the same name load again.
		if (mBackgroundMediaPlayer == null || !name.equals(mCurrentPath)) {
			end();
			// This is null when loading failed; every other method then does nothing because of
			// its null check.
			mBackgroundMediaPlayer = createMediaPlayer(name);
			mCurrentPath = name;
			mIsPaused = false;
			mIsStopped = false;
		}
	}

	public void playBackgroundMusic(String name, boolean repeat) {
		preloadBackgroundMusic(name);
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.setLooping(repeat);
			// Rewinding restarts from position 0 even when this same track is already playing.
			rewindBackgroundMusic();
		}
	}

	public void stopBackgroundMusic() {
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.stop();
			mIsStopped = true;
			// Clearing mIsPaused makes resume refuse a stopped player; only rewind or play
			// restarts it.
			mIsPaused = false;
		}
	}

	public void pauseBackgroundMusic() {
		// The isPlaying check keeps an idle or stopped player from being marked paused, which
		// would let resume start it.
		if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
			mBackgroundMediaPlayer.pause();
			mIsPaused = true;
		}
	}

	public void resumeBackgroundMusic() {
		if (mBackgroundMediaPlayer != null && mIsPaused) {
			mBackgroundMediaPlayer.start();
			mIsPaused = false;
		}
	}

	public void rewindBackgroundMusic() {
		if (mBackgroundMediaPlayer == null)
			return;
		try {
			// A stopped player must be prepared again before it can start.
			if (mIsStopped)
				mBackgroundMediaPlayer.prepare();
			mBackgroundMediaPlayer.seekTo(0);
			mBackgroundMediaPlayer.start();
			mIsStopped = false;
			mIsPaused = false;
		} catch (Exception e) {
			Log.e(TAG, "rewindBackgroundMusic: " + e);
		}
	}

	public boolean isBackgroundMusicPlaying() {
		return mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying();
	}

	public float getBackgroundVolume() {
		return mVolume;
	}

	public void setBackgroundVolume(float volume) {
		// The volume is stored even with no player, so createMediaPlayer applies it to the next
		// track.
		mVolume = volume;
		if (mBackgroundMediaPlayer != null)
			mBackgroundMediaPlayer.setVolume(volume, volume);
	}

	public void end() {
		if (mBackgroundMediaPlayer != null)
			mBackgroundMediaPlayer.release();
		mBackgroundMediaPlayer = null;
		// Clearing the path makes the next preload load afresh, even for the same name.
		mCurrentPath = null;
	}

	private MediaPlayer createMediaPlayer(String name) {
		MediaPlayer player = new MediaPlayer();
		try {
			// A leading "/" marks an absolute file path; any other name is an asset inside the
			// APK.
			if (name.startsWith("/")) {
				player.setDataSource(name);
			} else {
				AssetFileDescriptor fd = mContext.getAssets().openFd(name);
				// An asset is a slice of the APK, so the player needs its start offset and length,
				// not just the descriptor.
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			}
			player.prepare();
			player.setVolume(mVolume, mVolume);
			return player;
		} catch (Exception e) {
			Log.e(TAG, "Cannot load " + name + ": " + e);
			// The half-built player is released so it holds no native resources, and callers see
			// null.
			player.release();
			return null;
		}
	}
}
