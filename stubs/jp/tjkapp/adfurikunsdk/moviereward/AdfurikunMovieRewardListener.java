// Stand-in for the Adfurikun SDK's AdfurikunMovieRewardListener: told when a reward movie starts, is watched to the end, and closes.
package jp.tjkapp.adfurikunsdk.moviereward;

public interface AdfurikunMovieRewardListener {
	default void onStartPlaying(MovieRewardData pData) {
	}

	void onFinishedPlaying(MovieRewardData pData);

	default void onAdClose(MovieRewardData pData) {
	}
}
