// Stand-in for the Adfurikun SDK's MovieRewardData: what the listener is told about the movie played (nothing, here).
package jp.tjkapp.adfurikunsdk.moviereward;

public class MovieRewardData {
}
