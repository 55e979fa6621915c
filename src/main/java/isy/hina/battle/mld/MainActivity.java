/*
 * Sets up the engine for a fixed landscape screen and builds gd, pd and the request queue before
 * any scene, because BaseScene's constructor copies gd and pd from the activity. A rewarded movie
 * is created only when the saved hint setting is on, and it credits gd.getRewardPoint when it
 * finishes. Key events go to whichever BaseScene is shown. The ad hooks only log, except
 * intAd_call, which counts and saves.
 */
package isy.hina.battle.mld;

import android.util.Log;
import android.view.KeyEvent;

import com.android.volley.toolbox.Volley;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieRewardListener;
import jp.tjkapp.adfurikunsdk.moviereward.MovieRewardData;

import miroTo.BaseScene;
import miroTo.LoadingScene;
import miroTo.MultiSceneActivity;
import miroTo.SPUtil;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;

/**
 * The game's activity: an 800x480 camera, the game's data, the Volley queue and the loading scene,
 * which loads the title (or, launched with the demo extra, the demo title) first.
 */
public class MainActivity extends MultiSceneActivity {
	/** Launch extra (boolean) that starts the demo title instead of the title. */
	public static final String EXTRA_DEMO = "demo";

	@Override
	public EngineOptions onCreateEngineOptions() {
		CAMERA_WIDTH = 800;
		CAMERA_HEIGHT = 480;
		camera = new BoundCamera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		// RatioResolutionPolicy keeps the 800x480 (5:3) ratio on any display, leaving bars where
		// the screen's shape differs.
		return new EngineOptions(true, ScreenOrientation.LANDSCAPE_FIXED, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), camera);
	}

	@Override
	public Scene onCreateScene() {
		gd = new GameData(this);
		pd = new PlayerData(this);
		postQueue = Volley.newRequestQueue(this);
		if (SPUtil.getInstance(this).get_load_useHint()) {
			amrd = new AdfurikunMovieReward(this);
			// Runs when the movie finishes: adds the reward money, clears the after-battle flag
			// and sets gotReward.
			amrd.setAdfurikunMovieRewardListener(new AdfurikunMovieRewardListener() {
				@Override
				public void onFinishedPlaying(MovieRewardData data) {
					pd.plusMoney(gd.getRewardPoint, true);
					pd.setBattleAfter(false, true);
					gd.gotReward = true;
				}
			});
		}
		loadscene = new LoadingScene(this);
		BaseScene first = null;
		// The extra defaults to false, so a normal launch leaves first null and gd.isDemo unset.
		if (getIntent().getBooleanExtra(EXTRA_DEMO, false)) {
			gd.isDemo = true;
			first = new DemoTitleScene(this);
		}
		loadscene.setLoadingProcess(first, false);
		return loadscene;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Scene scene = getEngine().getScene();
		if (scene instanceof BaseScene) ((BaseScene) scene).dispatchKeyEvent(event);
		// Returns true for every key, so the system never handles Back or any other key itself,
		// even when the shown scene is no BaseScene; the scene's own return value is ignored.
		return true;
	}

	@Override
	public void setDebug() {
		SPUtil.getInstance(this).checkAll();
	}

	@Override
	public void backToInitial() {
		CallLoadingScene(null, true);
	}

	@Override
	public void intAd_call() {
		// The count goes into pd.intAD and all player data is saved at once, so the count is kept
		// across launches.
		pd.intAD++;
		SPUtil.getInstance(this).save_all(pd);
		Log.d("ae", "intAd_call:" + pd.intAD);
	}

	@Override
	public void Ad_call() {
		Log.d("ae", "Ad_call");
	}

	@Override
	public void ADmob_call() {
		Log.d("ae", "ADmob_call");
	}

	@Override
	public void Wall_call() {
		Log.d("ae", "Wall_call");
	}

	@Override
	public void Ad_stop() {
		Log.d("ae", "Ad_stop");
	}

	@Override
	public void ADmob_stop() {
		Log.d("ae", "ADmob_stop");
	}
}
