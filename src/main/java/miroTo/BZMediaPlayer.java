package miroTo;

import android.media.MediaPlayer;

/**
 * Plays one looping BGM track from res/raw. getState gives 0 (none), 2 (prepared) or 1 (playing).
 */
public class BZMediaPlayer {
	private MultiSceneActivity ma;
	private MediaPlayer mp;
	private int state;

	public BZMediaPlayer(MultiSceneActivity activity) {
		ma = activity;
		state = 0;
	}

	/**
	 * Releases the track held before, then prepares the new one.
	 */
	public void prepareBGM(int resid) {
		stop();
		mp = MediaPlayer.create(ma, resid);
		if (mp != null) {
			mp.setLooping(true);
			state = 2;
		}
	}

	public void playStart() {
		if (mp != null) {
			setVolume(ma.gd.getVolume(ma.pd.vol_bgm));
			mp.start();
			state = 1;
		}
	}

	public void setVolume(float vol) {
		if (mp != null) mp.setVolume(vol, vol);
	}

	public int getState() {
		return state;
	}

	public void stop() {
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
		state = 0;
	}
}
