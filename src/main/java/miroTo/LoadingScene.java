/*
 * A waiting screen that shows a randomly phrased sprite while a background thread loads data and
 * the next scene. setLoadingProcess resets the view, then registers a timer that polls every 0.2
 * seconds. The first tick starts the thread. Later ticks either switch the engine to the loaded
 * scene once the thread has ended, or stop polling after a failure. The loader thread and the
 * timer share the shutdown and tbs fields.
 */
package miroTo;

import android.util.Log;
import android.view.KeyEvent;

import isy.hina.battle.mld.TitleScene;

import java.util.ArrayList;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;

public class LoadingScene extends BaseScene{
	
	private Sprite sp_load_hina;
	private Text text_load;
	private ArrayList<String> talk;
	private boolean doAnimation;
	
	public LoadingScene(MultiSceneActivity pma){
		super(pma);//コンストラクタ
		// The game data and its font must exist before the constructor runs, because getFont is
		// called below.
		gd.preLoad_Exception();
		this.setBackground(new Background(0,0,0));
		sp_load_hina = getSprite(LoadTextureRegion("common/sp_load_hina"));
		// Centres the sprite on the point (400,240).
		sp_load_hina.setPosition(400-sp_load_hina.getWidth()/2,240-sp_load_hina.getHeight()/2);
		attachChild(sp_load_hina);
		text_load = getTEXT_L(gd.getFont(FONTS.FONT_K18), 50);
		text_load.setColor(0,0,0);
		// The text is a child of the sprite, so (62,56) is a point in the sprite's own
		// coordinates, and the text is centred on it.
		text_load.setPosition(62-text_load.getWidth()/2,56-text_load.getHeight()/2);
		sp_load_hina.attachChild(text_load);
		text_load.setRotation(-15);//回転角
		// The phrase pool that reset draws from; each entry uses \n for its own line breaks.
		talk = new ArrayList();
		talk.add("待遇改善");
		talk.add("お菓子\nよこせ");
		talk.add("幻想郷一の\n美少女");
		talk.add("主役は私");
		talk.add("レミリアゲー\nの方が\n遊ばれてる");
		talk.add("原作に\n出番を");
		talk.add("格ゲーの\nオファー\n待ってます");
		talk.add("清き\n一票を");
		talk.add("仕事\n募集中");
		talk.add("文字が\n読みにくい");
		talk.add("扱いが\n悪い");
		talk.add("もっと\n出番欲しい");
		talk.add("にとりとは\n別に\n接点がない");
		talk.add("萃香とは\n全く\n接点がない");
		talk.add("私の絵を\n描きなさい");
		talk.add("企業の東方\nコラボに\n私を出せ");
		talk.add("私が自機の\n新作を");
		talk.add("高級チョコ\n持ってこい");
		talk.add("各地の名産\nお菓子を\n所望する");
		talk.add("不当な\n圧力には\n屈しない");
		talk.add("紅魔組\n優遇反対");
		talk.add("私の家じゃ\nないからね");
		talk.add("調整が\n難しい");
		talk.add("安サーバー");
		talk.add("上上下下\n左右左右\nBA");
		talk.add("他の\nゲームも\nよろしく");
		talk.add("1ゲーム\n出演ギャラ\n2000円");
		talk.add("意外と\n看板が\n重たい");
		talk.add("家と夢を\n壊すな");
		talk.add("アイアム\n鍵山雛");
		talk.add("服装も\n容姿も\n幻想郷一");
		talk.add("ギブミー\n生活費");
		talk.add("二面ボスに\nスポット\nライトを");
		talk.add("風神録の\n赤き\n美少女");
		talk.add("高級\nビスケット\n持ってこい");
		talk.add("世界の\n名産菓子を\n要求する");
		talk.add("これは\n脅しでは\nない");
		talk.add("東方一の\n美少女と\n言えば？");
		talk.add("メディア\nミックスで\n出して");
		talk.add("私の\nかわいさを\n広めよ");
		talk.add("紫苑\n許すまじ");
		talk.add("後出しの\n不幸キャラ\nを許すな");
		talk.add("不当労働に\n正義の\n鉄槌を");
		talk.add("給料\n516倍に\n上げろ");
		talk.add("このゲーム\n満足したら\n広めてね");
		talk.add("早期の\n過疎化が\n心配");
	}
	
	@Override
	public void reset() {
		// A new phrase changes the text width, so the text is centred again at (62,56) after
		// setText.
		text_load.setText(talk.get(ra.nextInt(talk.size())));
		text_load.setPosition(62-text_load.getWidth()/2,56-text_load.getHeight()/2);
		if(!this.doAnimation)setAnimationNotVisibled();
		else setAnimationVisibled();
	}
	
	public void setAnimationNotVisibled(){
		this.sp_load_hina.setVisible(false);
	}
	public void setAnimationVisibled(){
		this.sp_load_hina.setVisible(true);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		if (e.getAction() == KeyEvent.ACTION_DOWN && e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			ma.GameFinish();
		}
		return false;
	}
	@Override
	public void LoadResource() {}
	@Override
	public void prepare() {}
	@Override
	public void plusLoadContents() {}
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {return false;}
	@Override
	public void plusEndSceneRelease() {}
	/**
	 * Set by the loader thread when any load step throws, and read by the timer to stop polling.
	 */
	private boolean shutdown;
	/**
	 * The title scene created when no target scene is given; it is cleared on each call so an
	 * earlier one is not reused.
	 */
	BaseScene tbs;
	public void setLoadingProcess(final BaseScene bs,boolean isAnimation){
		shutdown = false;
		tbs = null;
		// The interstitial request flag is consumed here, so one request leads to at most one
		// call.
		if(this.gd.callingIntAD){
			this.gd.callingIntAD = false;
			this.ma.intAd_call();
		}
		this.doAnimation = isAnimation;
		reset();
		// Repeats every 0.2 s until the callback unregisters itself, so the timer keeps checking
		// the thread.
		registerUpdateHandler(new TimerHandler(0.2f, true, new ITimerCallback() {
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				if (ma.getEngine() != null && mLoadingProcess != null) {
					if (mLoadingThread == null) {
						mLoadingThread = new Thread() {
							@Override
							public void run() {
								//GameData再定義
								if(!ma.baseDataLoaded){
								try{
									gd.LoadData();
									gd.extraLoading(ma, LoadingScene.this);
									pd.prepare();
									SPUtil.getInstance(ma).load_all(ma.pd);
									gd.setVol_se();
									ma.baseDataLoaded = true;
									// Clears the first-run flag and saves it right away, so the
									// flag stays false on later loads.
									if(pd.firsttime){
										pd.firsttime = false;
										SPUtil.getInstance(ma).save_common(pd.firsttime, "firsttime");
									}
									ma.setDebug();
									Log.d("ae","///LoadScene:gd LoadData success");
								}catch(Exception e){
									e.printStackTrace();
									shutdown = true;
									Log.d("ae","///LoadScene:gd LoadData failed");
							}
								}
								//BaseScene読み込み・渡し
								if(bs == null){
									tbs = new TitleScene(ma);
									try{
										tbs.LoadResource();
										Log.d("ae","///LoadScene:success");
									}catch(Exception e){
										e.printStackTrace();
										Log.d("ae","///LoadScene:failed");
										shutdown = true;
									}
								}else{
									try{
										bs.LoadResource();
										Log.d("ae","///LoadScene:success");
									}catch(Exception e){
										e.printStackTrace();
										Log.d("ae","///LoadScene:failed");
										shutdown = true;
									}
								}
								Log.d("ae","LoadScene:start");
							}
						};

						mLoadingThread.start();
					} else {
						// Success path. The scene's prepare and setScene run on the timer tick,
						// not on the loader thread, after its resources were loaded there.
						if (!mLoadingThread.isAlive() && !shutdown) {
							this.mLoadingProcess.onLoadFinish(ma);
							mLoadingProcess = null;
							mLoadingThread = null;
							unregisterUpdateHandler(pTimerHandler);
							Log.d("ae","///LoadScene:threadStop");
							if(tbs != null){
								tbs.prepare();
								ma.getEngine().setScene(tbs);
							}else{
								bs.prepare();
								ma.getEngine().setScene(bs);
							}
						}
						// On failure, polling stops without changing the scene, so the loading
						// screen stays up until Back finishes the game.
						if(shutdown){
							mLoadingProcess = null;
							mLoadingThread = null;
							unregisterUpdateHandler(pTimerHandler);
							Log.d("ae","///LoadScene:Dead End");
						}
					}
				}
			}
			// The default process only logs when loading ends.
			private ILoadingProcess mLoadingProcess = new ILoadingProcess() {
				@Override
				public void onLoadFinish(final MultiSceneActivity activity) {
					Log.d("ae","LoadScene:end");
				}
				@Override
				public void loadingProcess(MultiSceneActivity activity) {}
			};
			private Thread mLoadingThread;
			private ITimerCallback setLoadingProcess(ILoadingProcess loadingProcess) {
				mLoadingProcess = loadingProcess;
				return this;
			}
		}));
	}
}
