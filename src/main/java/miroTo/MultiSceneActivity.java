/*
 * The base activity that the scenes share. It holds the game data, player data, camera and loading
 * scene. It sends scene changes through the loading scene and requires subclasses to supply the ad
 * and debug hooks.
 */
package miroTo;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;

import isy.hina.battle.mld.GameData;
import isy.hina.battle.mld.PlayerData;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.ui.activity.SimpleLayoutGameActivity;

public abstract class MultiSceneActivity extends SimpleLayoutGameActivity{

	public LoadingScene loadscene;
	@Override protected void onCreateResources() {}
	public GameData gd;
	public int CAMERA_WIDTH;
	public int CAMERA_HEIGHT;
	public BoundCamera camera;
	public PlayerData pd;
	
	/**
	 * Set by LoadingScene after the first full data load, so later loads skip that step.
	 */
	public boolean baseDataLoaded;
	
	/**
	 * Stops the music and ignores any failure, saves onGame as false, then finishes the activity
	 * on the UI thread.
	 */
	public void GameFinish(){
		try{
			gd.bzm.stop();
		}catch (Exception e) {
			e.printStackTrace();
		}
		pd.onGame = false;
		SPUtil.getInstance(MultiSceneActivity.this).save_common(pd.onGame, "onGame");
		Log.d("ae","correctly finish");
        this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				MultiSceneActivity.this.finish();
			}});
        System.gc();
	}
	
	public RequestQueue postQueue;
	/**
	 * Posts to the UI thread, so it can be called from loader or engine threads.
	 */
	public void callToast(final String s){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Toast.makeText(MultiSceneActivity.this, s, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * The loading scene is set up before it is shown, so its phrase and visibility are ready on
	 * the first frame; a null nextscene leads to the title scene.
	 */
	public void CallLoadingScene(final BaseScene nextscene,boolean isAnimation){
		loadscene.setLoadingProcess(nextscene,isAnimation);
		getEngine().setScene(loadscene);
	}
	public AdfurikunMovieReward amrd;
	public abstract void setDebug();
	public abstract void backToInitial();
	public abstract void Ad_call();
	public abstract void ADmob_call();
	public abstract void intAd_call();
	public abstract void Wall_call();
	public abstract void Ad_stop();
	public abstract void ADmob_stop();
	
}
