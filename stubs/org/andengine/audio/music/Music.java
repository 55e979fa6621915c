// Stand-in for AndEngine's Music: a track that keeps its playing/paused/looping/volume/position state; no audio is produced.
package org.andengine.audio.music;

/**
 * Playing never moves the position or ends the track, unlike AndEngine's MediaPlayer-backed Music,
 * which advances and, unless looping, stops at its end.
 */
public class Music {
	private final String mAssetPath;
	private boolean mPlaying, mLooping, mReleased;
	private float mVolume = 1;
	private int mPositionMs;

	Music(String pAssetPath) {
		mAssetPath = pAssetPath;
	}

	public synchronized void play() { assertNotReleased(); mPlaying = true; }
	public synchronized void pause() { assertNotReleased(); mPlaying = false; }
	public synchronized void resume() { assertNotReleased(); mPlaying = true; }
	public synchronized void stop() { assertNotReleased(); mPlaying = false; mPositionMs = 0; }
	public synchronized void seekTo(int pMilliseconds) { assertNotReleased(); mPositionMs = pMilliseconds; }
	public synchronized void setLooping(boolean pLooping) { assertNotReleased(); mLooping = pLooping; }
	public synchronized void setVolume(float pVolume) { assertNotReleased(); mVolume = pVolume; }

	public synchronized boolean isPlaying() { return mPlaying; }
	public synchronized boolean isLooping() { return mLooping; }
	public synchronized float getVolume() { return mVolume; }
	public synchronized int getPosition() { return mPositionMs; }
	public synchronized boolean isReleased() { return mReleased; }

	public synchronized void release() {
		mPlaying = false;
		mReleased = true;
	}

	private void assertNotReleased() {
		if (mReleased) {
			throw new IllegalStateException("Music already released: " + mAssetPath);
		}
	}

	@Override
	public String toString() {
		return "Music(" + mAssetPath + ")";
	}
}
