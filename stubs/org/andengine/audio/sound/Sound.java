// Stand-in for AndEngine's Sound: a short effect that keeps its state (volume, plays, released); no audio is produced.
package org.andengine.audio.sound;

public class Sound {
	private final String mAssetPath;
	private float mVolume = 1;
	private boolean mReleased;

	Sound(String pAssetPath) {
		mAssetPath = pAssetPath;
	}

	public synchronized void play() {
		assertNotReleased();
	}

	public synchronized void stop() {
		assertNotReleased();
	}

	public synchronized void setVolume(float pVolume) {
		assertNotReleased();
		mVolume = pVolume;
	}

	public synchronized float getVolume() { return mVolume; }
	public synchronized boolean isReleased() { return mReleased; }

	public synchronized void release() {
		mReleased = true;
	}

	private void assertNotReleased() {
		if (mReleased) {
			throw new IllegalStateException("Sound already released: " + mAssetPath);
		}
	}

	@Override
	public String toString() {
		return "Sound(" + mAssetPath + ")";
	}
}
