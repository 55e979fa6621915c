// Stand-in for the Adfurikun SDK's AdfurikunMovieReward: an ad that is ready at once and, when played, reports a fully watched movie on the main looper.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdfurikunMovieReward {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdfurikunMovieRewardListener mListener;

	public AdfurikunMovieReward(Activity pActivity) {
	}

	public void setAdfurikunMovieRewardListener(AdfurikunMovieRewardListener pListener) {
		mListener = pListener;
	}

	public boolean isPrepared() {
		return true;
	}

	/** Posts start, finish and close to the listener, in that order. */
	public void play() {
		final AdfurikunMovieRewardListener listener = mListener;
		if (listener != null) {
			mHandler.post(() -> {
				final MovieRewardData data = new MovieRewardData();
				listener.onStartPlaying(data);
				listener.onFinishedPlaying(data);
				listener.onAdClose(data);
			});
		}
	}
}
