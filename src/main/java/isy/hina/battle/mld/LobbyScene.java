/*
 * Runs the online lobby of a game built on AndEngine. The player picks random, even or player
 * matching, and may open a reward-video sheet. Starting a match uploads the customization once,
 * then moves through search stages and a final handshake before loading MainScene. The Volley
 * response listeners only write cs_search and enemyName. onManagedUpdate polls those fields on
 * each update tick and uses count_connecting and trycount_mes to choose a retry, a fallback stage,
 * a cancel or the scene change. The current PHASE decides which buttons react to touches and which
 * polling branch runs.
 */
package isy.hina.battle.mld;

import miroTo.BTTextSprite;
import miroTo.BaseScene;
import miroTo.Col;
import miroTo.Connected_Status;
import miroTo.DefineAnimatedSpriteBase;
import miroTo.FONTS;
import miroTo.Intint;
import miroTo.MultiSceneActivity;
import miroTo.SOUNDS;
import miroTo.SPUtil;
import miroTo.StringCustomInputBuilder;
import miroTo.TextureCode;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.call.Callback;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseSineIn;
import org.andengine.util.modifier.ease.EaseSineOut;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each screen state is one PHASE value, and that value gates both the touch handler and the
 * polling branch in onManagedUpdate. A new state therefore needs handling in both places.
 */
public class LobbyScene extends BaseScene {
	/**
	 * Current lobby state. It is set to MOVE while a fade-out runs, and to INPUT_ENEMYNAME while
	 * the name dialog is open, so touches are ignored during both.
	 */
	private PHASE phase;

	private Sprite sp_back_lobby;
	private AnimatedSprite sp_shadow_hina_lobby;

	private BTTextSprite bt_customize;
	private BTTextSprite bt_title;
	private BTTextSprite bt_start;
	private BTTextSprite bt_playetmatch_input;

	private Sprite sp_playetmatch_nameplate;
	private Text text_playetmatch_inputname;
	/**
	 * Opponent name for player matching. After input_enemyName it is either empty or 2 to 10
	 * characters long, and updateMain clears it whenever the player-match tab is selected.
	 */
	private String inputName;

	private Entity sheet_back;

	private Text text_main;
	private Entity sheet_main;

	private Entity sheet_search;
	private Text text_search;
	private Text text_searchingInfo;
	private BTTextSprite bt_search_cancel;
	private Rectangle sheet_movie;
	private Text text_movie;
	private Text text_movie_plus;
	private BTTextSprite bt_movie;
	private BTTextSprite bt_movie_ok;
	private BTTextSprite bt_movie_back;


	/**
	 * Update ticks since the last request or status reset. Each polling branch waits until this
	 * reaches its threshold before it reads cs_search.
	 */
	private int count_connecting;
	/**
	 * Random number from 0 to 4999, drawn in setSearchingPhase and sent as the playpass parameter
	 * with the search requests.
	 */
	private int tmpPlayPass;
	/**
	 * Written by the request listeners and read by onManagedUpdate. WAIT means no usable reply has
	 * arrived since the last reset.
	 */
	private Connected_Status cs_search;
	/**
	 * Opponent name taken from a search reply, or from inputName for player matching. It is sent
	 * with the final and cancel requests and shown in the battle.
	 */
	private String enemyName;
	/**
	 * Failed polls counted in the current stage. Each stage has its own limit, from 2 up to 20.
	 */
	private int trycount_mes;
	/**
	 * false while the first search (A) runs, true while the second search (B) runs. It only
	 * matters in the SEARCHING branch.
	 */
	private boolean searchmode;

	private boolean onPlayerMatch;
	/**
	 * Set only when the customization upload succeeds. Later starts in this scene then go straight
	 * to searching.
	 */
	private boolean updatedCustomize;
	/**
	 * true for the even-match tab. It picks the matchingEven endpoints in setSearchOne and
	 * setSearchSecond.
	 */
	private boolean evenMode;

	private AnimatedSprite[] sp_tab = new AnimatedSprite[3];
	private Text[] text_tab = new Text[3];
	/**
	 * Selected tab: 0 random, 1 even, 2 player match. It also indexes sp_tab and text_tab.
	 */
	private int selmatch;
	private Text text_info;

	private Text text_playerdetail;

	public LobbyScene(MultiSceneActivity baseActivity) {
		super(baseActivity);
		// Neutral grey background used until prepare sets the lobby color.
		float C=0.30f;
		this.setBackground(new Background(C,C,C));
		// Registers every TXS entry that is marked to load and has a non-empty code into arTR, and
		// every TLTXS definition into arTTR. prepare later looks these up by name through
		// getSprite and getAnimatedSprite.
		for(int i=0;i<TXS.values().length;i++){
			if(TXS.values()[i].isLoad() && !TXS.values()[i].getCode().isEmpty())arTR.add(new TextureCode(TXS.values()[i].getName(), TXS.values()[i].getCode()));
		}
		for(int i=0;i<TLTXS.values().length;i++){
			DefineAnimatedSpriteBase tdas=TLTXS.values()[i].getDas();
			if(tdas!=null)arTTR.add(TLTXS.values()[i].getDas());
		}
	}

	@Override
	public void prepare() {
		// Stops one ad and calls the other at entry. setCancel calls ADmob_call again and the
		// match start stops it.
		ma.Ad_stop();
		ma.ADmob_call();
		phase=LobbyScene.PHASE.MAIN;
		this.setBackground(new Background(0.5176471f, 0.1764706f, 0.019607844f));
		sheet_back= new Entity();
		this.attachChild(sheet_back);
		sp_shadow_hina_lobby=getAnimatedSprite(TLTXS.sp_shadow_hina_lobby.name());
		sp_shadow_hina_lobby.setPosition(50, 110);
		sheet_back.attachChild(sp_shadow_hina_lobby);
		// The loop waits 2 s, squashes the sprite horizontally from scale 1 to 0 in 0.3 s, and
		// switches to tile 1 at the narrowest point. It then widens back, waits, and flips to tile
		// 0 the same way. One full cycle lasts 2 × (2 + 0.6) = 5.2 s.
		final float time=0.3f;final float delay=2f;
		sp_shadow_hina_lobby.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
				new DelayModifier(delay)
				,new ScaleModifier(time,1f,0,1,1,new IEntityModifier.IEntityModifierListener(){
					@Override
					public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {}
					@Override
					public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {sp_shadow_hina_lobby.setCurrentTileIndex(1);}
				},EaseSineIn.getInstance())
				,new ScaleModifier(time,0,1,1,1,EaseSineOut.getInstance())
				,new DelayModifier(delay)
				,new ScaleModifier(time,1f,0,1,1,new IEntityModifier.IEntityModifierListener(){
					@Override
					public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {}
					@Override
					public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {sp_shadow_hina_lobby.setCurrentTileIndex(0);}
				},EaseSineIn.getInstance())
				,new ScaleModifier(time,0,1,1,1,EaseSineOut.getInstance()))));
		sp_back_lobby = getSprite(TXS.sp_back_lobby.name());
		sheet_back.attachChild(sp_back_lobby);

		// tr_long is shared by the start and cancel buttons. The code uses regions 0 to 3 of
		// bt_long_set.
		TiledTextureRegion tr_long=getTiledTextureRegion(TLTXS.bt_long_set.name());
		sheet_main=new Entity();attachChild(sheet_main);
		text_main=getTEXT_C(gd.getFont(FONTS.FONT_K20), 100);
		text_main.setText("タッチでマッチング方式を選択できます");
		// Layout assumes an 800-pixel-wide screen: x = 400 − width/2 centers an element.
		text_main.setPosition(400-text_main.getWidth()/2f, 40);
		sheet_main.attachChild(text_main);

		bt_customize= getBTTextSprite_C(getTiledTextureRegion(TLTXS.bt_long_set.name()).getTextureRegion(1), gd.getFont(FONTS.FONT_K20),false);
		bt_customize.setText("キャラ選択/\nカスタマイズへ");
		bt_customize.setPosition(10, 350);
		sheet_main.attachChild(bt_customize);
		bt_title= getBTTextSprite_C(getTiledTextureRegion(TLTXS.bt_long_set.name()).getTextureRegion(0), gd.getFont(FONTS.FONT_K20),false);
		bt_title.setText("タイトルに戻る");
		bt_title.setPosition(10, 415);
		sheet_main.attachChild(bt_title);
		bt_movie= getBTTextSprite_C(getTiledTextureRegion(TLTXS.bt_long_set.name()).getTextureRegion(2), gd.getFont(FONTS.FONT_K20),false);
		bt_movie.setText("ポイントを稼ぐ");
		bt_movie.setPosition(10, 285);
		sheet_main.attachChild(bt_movie);

		String s;
		for(int i=0;i<sp_tab.length;i++){
			sp_tab[i]=getAnimatedSprite(TLTXS.sp_lobbytab.name());
			// Tabs sit at x = 160, 320 and 480. Each label is centered inside its tab as a child,
			// so it moves with the tab.
			sp_tab[i].setPosition(i*160+160, 80);
			sheet_main.attachChild(sp_tab[i]);
			text_tab[i]=getTEXT_C(gd.getFont(FONTS.FONT_K20),20);
			if(i==0)s="ランダムマッチ";
			else if(i==1)s="イーブンマッチ";
			else s="プレイヤーマッチ";
			text_tab[i].setText(s);
			text_tab[i].setPosition(sp_tab[i].getWidth()/2f-text_tab[i].getWidth()/2f,sp_tab[i].getHeight()/2f-text_tab[i].getHeight()/2f);
			sp_tab[i].attachChild(text_tab[i]);
		}
		selmatch=0;
		text_info=getTEXT_C(gd.getFont(FONTS.FONT_K20),200);
		sheet_main.attachChild(text_info);
		text_playerdetail=getTEXT_C(gd.getFont(FONTS.FONT_K20),50);
		// Header showing name, points and battle version. The MOVIE branch of onManagedUpdate
		// rebuilds it after a reward.
		text_playerdetail.setText("プレイヤー名【"+pd.cud.getPlayerName()+"】 所持ポイント："+pd.getMoney()+"P　バトルバージョン："+gd.BattleVersion);
		text_playerdetail.setPosition(2, 2);
		sheet_main.attachChild(text_playerdetail);
		bt_start= getBTTextSprite_C(tr_long.getTextureRegion(3), gd.getFont(FONTS.FONT_K20),false);
		bt_start.setText("マッチング開始");
		// The start button's y is moved later by updateMain, to 270 or below the nameplate.
		bt_start.setPosition(400-bt_start.getWidth()/2f, 270);
		sheet_main.attachChild(bt_start);
		sp_playetmatch_nameplate=getSprite(TXS.sp_namewindow.name());
		sp_playetmatch_nameplate.setPosition(400-sp_playetmatch_nameplate.getWidth()/2f, 240);
		// The nameplate and its input button stay hidden unless the player-match tab is selected.
		sp_playetmatch_nameplate.setVisible(false);
		sheet_main.attachChild(sp_playetmatch_nameplate);
		text_playetmatch_inputname=getTEXT_C(gd.getFont(FONTS.FONT_K20),30);
		sp_playetmatch_nameplate.attachChild(text_playetmatch_inputname);

		bt_playetmatch_input= getBTTextSprite_C(getTiledTextureRegion(TLTXS.bt_default_set.name()).getTextureRegion(2), gd.getFont(FONTS.FONT_K20),false);
		// Placed 30 px to the right of the nameplate and vertically centered on it.
		bt_playetmatch_input.setPosition(sp_playetmatch_nameplate.getX()+sp_playetmatch_nameplate.getWidth()+30, sp_playetmatch_nameplate.getY()+sp_playetmatch_nameplate.getHeight()/2f-bt_playetmatch_input.getHeight()/2f);
		bt_playetmatch_input.setText("入力する");
		bt_playetmatch_input.setVisible(false);
		sheet_main.attachChild(bt_playetmatch_input);
		inputName="";


		sheet_search=new Entity();
		// The search sheet holds the status text and cancel button. It stays hidden until a match
		// starts.
		sheet_search.setVisible(false);
		this.attachChild(sheet_search);
		text_search=getTEXT_C(gd.getFont(FONTS.FONT_K20), 100);
		sheet_search.attachChild(text_search);
		text_search.setPosition(100,10);
		bt_search_cancel= getBTTextSprite_C(tr_long.getTextureRegion(0), gd.getFont(FONTS.FONT_K20),false);
		bt_search_cancel.setPosition(400-bt_search_cancel.getWidth()/2f, 400f);
		bt_search_cancel.setVisible(false);
		bt_search_cancel.setText("マッチング\nキャンセル");
		sheet_search.attachChild(bt_search_cancel);
		text_searchingInfo=getTEXT_C(gd.getFont(FONTS.FONT_K20), 200);
		text_searchingInfo.setText("マッチング中\nバトルバージョンが違うとマッチングしないため\nなかなかマッチングしない場合アプリに\n更新がないかお確かめください\nバトルバージョン更新直後は\nプレイヤーがいないこともあるので\nしばらくお待ちください");
		// Centered on the 800×480 screen and shown only while searching (setSearchingPhase), then
		// hidden by setMain.
		text_searchingInfo.setPosition(400-text_searchingInfo.getWidth()/2f,240-text_searchingInfo.getHeight()/2f);
		sheet_search.attachChild(text_searchingInfo);
		text_searchingInfo.setVisible(false);

		// Clears the match state before updateMain reads selmatch and inputName.
		tmpPlayPass=0;
		enemyName="";
		onPlayerMatch=false;
		updatedCustomize=false;
		evenMode=false;


		// Must run after all tab, nameplate and start widgets exist, because it repositions and
		// recolors them.
		updateMain();

		// The video sheet is a 90%-opaque full-screen black rectangle on the HUD, so it covers the
		// lobby while the MOVIE phase lasts.
		sheet_movie=getRectangle(800,480);
		sheet_movie.setColor(0,0,0,0.9f);
		sheet_movie.setZIndex(10);
		sheet_movie.setVisible(false);
		myhud.attachChild(sheet_movie);
		text_movie=getTEXT_C(gd.getFont(FONTS.FONT_K20), 200);
		text_movie.setText("");
		// Provisional position. setMovieSheet re-centers both texts after setting their content.
		text_movie.setPosition(text_movie.getWidth()/2f,30);
		sheet_movie.attachChild(text_movie);
		bt_movie_back = getBTTextSprite_C(getTiledTextureRegion(TLTXS.bt_long_set.name()).getTextureRegion(0), gd.getFont(FONTS.FONT_K20),false);
		bt_movie_back.setPosition(100,400-bt_movie_back.getHeight());
		bt_movie_back.setText("戻る");
		sheet_movie.attachChild(bt_movie_back);
		bt_movie_ok = getBTTextSprite_C(getTiledTextureRegion(TLTXS.bt_long_set.name()).getTextureRegion(1), gd.getFont(FONTS.FONT_K20),false);
		bt_movie_ok.setPosition(700-bt_movie_ok.getWidth(),400-bt_movie_back.getHeight());
		bt_movie_ok.setText("OK");
		sheet_movie.attachChild(bt_movie_ok);
		text_movie_plus=getTEXT_C(gd.getFont(FONTS.FONT_K20), 200);
		text_movie_plus.setText("");
		text_movie_plus.setPosition(text_movie_plus.getWidth()/2f,30);
		sheet_movie.attachChild(text_movie_plus);


		// Applies the zIndex of 10 set above.
		sortChildren();

		// Starts the music only when gd.bzm.getState() is not 1, so music already in that state is
		// not restarted.
		if(gd.bzm.getState()!=1)gd.bzm.playStart();
	}
	@Override
	public void plusLoadContents(){
		// Prepares the main theme under the same state check that prepare uses before starting it.
		if(gd.bzm.getState()!=1)gd.bzm.prepareBGM(R.raw.hinabreaker_maintheme);
	}
	@Override
	public void plusEndSceneRelease() {
		print("endscene");
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent e){
		// Back finishes the game from any phase, including during a search. The event is never
		// reported as consumed.
		if(e.getAction()==KeyEvent.ACTION_DOWN){switch(e.getKeyCode()){case KeyEvent.KEYCODE_BACK:ma.GameFinish();break;}}
		return false;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		// Waits 10 ticks after the cancel request, then checks on every tick. SUCCESS and ERROR
		// return to the main sheet, and FAILED resends the cancel and restarts the wait.
		if(phase==LobbyScene.PHASE.CANCELING){//キャンセル中
			count_connecting++;
			if(count_connecting>=10){
				if(cs_search== Connected_Status.SUCCESS){
					setMain();
					sheet_search.setVisible(false);
				}else if(cs_search== Connected_Status.FAILED){
					count_connecting=0;
					phpAccess_cancel(ma);
				} else if(cs_search== Connected_Status.ERROR){
					sheet_search.setVisible(false);
					setMain();
					ma.callToast("接続に失敗しました\nサーバーが混んでいる可能性があります\n1～2分ほどお待ちください");
				}
			}
		}else if(phase==LobbyScene.PHASE.UPDATECUSTOMIZE){//カスタマイズ更新中
			// Customization upload. After 20 ticks a FAILED reply resends, up to 10 failures.
			// SUCCESS starts the search and ERROR returns to the lobby with a toast.
			count_connecting++;
			if(count_connecting>=20){
				if(cs_search== Connected_Status.FAILED){
					cs_search= Connected_Status.WAIT;
					count_connecting=0;
					trycount_mes++;
					if(trycount_mes>=10){
						sheet_search.setVisible(false);
						setMain();
						ma.callToast("接続に失敗しました\nサーバーが混んでいる可能性があります\n1～2分ほどお待ちください");
					}else{
						setSearchUpdateCustomize();
					}
				}else if(cs_search== Connected_Status.SUCCESS){
					setSearchingPhase();
				}else if(cs_search== Connected_Status.ERROR){
					sheet_search.setVisible(false);
					setMain();
					ma.callToast("接続に失敗しました\nサーバーが混んでいる可能性があります\n1～2分ほどお待ちください");
				}
			}
		}else if(phase==LobbyScene.PHASE.SEARCHING){//サーチ中
			// First search A. A FAILED reply retries A once, and the second failure switches to
			// search B. With repeated failures the requests run A, A, B, B, B, A, and so on.
			if(!searchmode){//第一検索中
				count_connecting++;
				if(count_connecting>=20){
					if(cs_search== Connected_Status.FAILED){//リトライ
						print("RETRYING");
						cs_search= Connected_Status.WAIT;
						count_connecting=0;
						trycount_mes++;
						// The counter resets on every mode switch, so A and B each get a fresh
						// budget: 2 tries for A and 3 for B.
						if(trycount_mes>=2){
							trycount_mes=0;
							searchmode=true;
							setSearchSecond();
						}else{
							setSearchOne();
						}
					}else if(cs_search== Connected_Status.SUCCESS){
						count_connecting=0;
						trycount_mes=0;
						cs_search= Connected_Status.WAIT;
						searchmode=false;
						// A found opponent moves to the final handshake with cleared counters.
						// enemyName already holds the reply.
						phase=LobbyScene.PHASE.SEARCH_LASTPHASE;
						setSearchFinal();
					}else if(cs_search== Connected_Status.ERROR){
						sheet_search.setVisible(false);
						setMain();
						ma.callToast("接続に失敗しました\nサーバーが混んでいる可能性があります\n1～2分ほどお待ちください");
					}
				}
			}else{//第二検索中
				count_connecting++;
				if(count_connecting>=20){
					if(cs_search== Connected_Status.FAILED){//リトライ
						print("second RETRYING");
						cs_search= Connected_Status.WAIT;
						count_connecting=0;
						trycount_mes++;
						// After 3 failed B requests it returns to A, so random and even searches
						// keep cycling until cancel or ERROR.
						if(trycount_mes>=3){
							trycount_mes=0;
							searchmode=false;
							setSearchOne();
						}else{
							setSearchSecond();
						}
					}else if(cs_search== Connected_Status.SUCCESS){
						count_connecting=0;
						trycount_mes=0;
						cs_search= Connected_Status.WAIT;
						searchmode=false;
						phase=LobbyScene.PHASE.SEARCH_LASTPHASE;
						setSearchFinal();
					}else if(cs_search== Connected_Status.ERROR){
						sheet_search.setVisible(false);
						setMain();
						ma.callToast("接続に失敗しました\nサーバーが混んでいる可能性があります\n1～2分ほどお待ちください");
					}
				}
			}
		}else if(phase==LobbyScene.PHASE.SEARCH_LASTPHASE){//サーチラストフェーズ
			count_connecting++;
			// The final handshake waits 30 ticks per try, or 90 for player matching. A
			// player-matched opponent may need longer to reach this stage.
			int wsec=30;//ランダムマッチ
			if(onPlayerMatch)wsec=90;//プレイヤーマッチ
			if(count_connecting>=wsec){
				if(cs_search== Connected_Status.FAILED){
					print("LASTPHASE RETRYING");
					cs_search= Connected_Status.WAIT;
					count_connecting=0;
					trycount_mes++;
					// Allows 12 final tries for random or even matching and 20 for player
					// matching. Random or even matching then falls back to search A, and player
					// matching cancels.
					int mmax=12;
					if(onPlayerMatch)mmax=20;
					if(trycount_mes>=mmax){
						resetConnectStatus();
						if(onPlayerMatch){//プレイヤーマッチの場合メニューに戻る
							setCancel();
						}else{//ランダムマッチの場合第一検索に変更
							phase=LobbyScene.PHASE.SEARCHING;
							resetConnectStatus();
							setSearchOne();
						}
					}else{
						setSearchFinal();
					}
				}else if(cs_search== Connected_Status.SUCCESS){
					// Handshake done. It stores the opponent name, records whether this is a
					// player match, and fades out to MainScene. Setting the phase to MOVE stops
					// further polling and touches during the 0.4 s fade.
					gd.bdc_enemy.setPlayerName(enemyName);
					gd.pse(SOUNDS.TURNSTARTENEMY);
					if(onPlayerMatch){//プレイヤーマッチ
						gd.isPlayerMatch=true;
					}else{
						gd.isPlayerMatch=false;
					}
					phase=LobbyScene.PHASE.MOVE;
					setFadeOut(0.4f, new IEntityModifier.IEntityModifierListener(){
						@Override public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {}
						@Override public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
							EndSceneRelease();
							gd.bzm.stop();
							ma.CallLoadingScene(new MainScene(ma),false);
						}
					});
				}else if(cs_search== Connected_Status.ERROR){
					// An ERROR in the final stage restarts search A for every mode, including
					// player matching. The playpass is kept.
					phase=LobbyScene.PHASE.SEARCHING;
					resetConnectStatus();
					setSearchOne();
				}
			}
		}else if(phase==LobbyScene.PHASE.SEARCH_PLAYERMATCH){//プレイヤーマッチ検索中
			// After 20 ticks, anything other than SUCCESS counts as a failed try, including a
			// reply that left the status at WAIT. The request is resent until trycount_mes exceeds
			// 10, so the 11th failure returns to the lobby.
			count_connecting++;
			if(count_connecting>=20){
				if(cs_search== Connected_Status.SUCCESS){
					resetConnectStatus();
					phase=LobbyScene.PHASE.SEARCH_LASTPHASE;
					setSearchFinal();
				}else{
					cs_search= Connected_Status.WAIT;
					count_connecting=0;
					trycount_mes++;
					if(trycount_mes>10){
						sheet_search.setVisible(false);
						setMain();
						ma.callToast("接続に失敗しました\nサーバーが混んでいる可能性があります\n1～2分ほどお待ちください");
					}else{
						phpAccess_matching_playerMatch(ma);
					}
				}
			}
		}else if(phase==LobbyScene.PHASE.MOVIE){
			// gd.gotReward is polled here and consumed once. It refreshes the video sheet and the
			// points in the header.
			if(gd.gotReward){
				gd.gotReward=false;
				setMovieSheet();
				text_playerdetail.setText("プレイヤー名【"+pd.cud.getPlayerName()+"】 所持ポイント："+pd.getMoney()+"P　バトルバージョン："+gd.BattleVersion);
			}
		}
		batchDetLoop();
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene,TouchEvent pte) {
		// Stores the touch point in pos before the button and hitcheck calls below run.
		pos.x=pte.getX();
		pos.y=pte.getY();
		//タッチイベント
		if(pte.getAction()==TouchEvent.ACTION_DOWN){
			if(phase==LobbyScene.PHASE.MAIN){
				bt_customize.checkTouch();
				bt_title.checkTouch();
				bt_movie.checkTouch();
				bt_start.checkTouch();
				for(int i=0;i<sp_tab.length;i++){
					// Selects the first tab under the finger and stops. updateMain then redraws
					// the tabs and the start layout.
					if(Col.hitcheck(this,sp_tab[i])){
						selmatch=i;print(selmatch);updateMain();
						gd.pse(SOUNDS.PRESS);
						break;
					}
				}
				// Tapping the nameplate opens the name dialog, like the input button, but only on
				// the player-match tab.
				if(selmatch==2 && Col.hitcheck(this,sp_playetmatch_nameplate))input_enemyName();
				bt_playetmatch_input.checkTouch();
			}else if(phase==LobbyScene.PHASE.UPDATECUSTOMIZE || phase==LobbyScene.PHASE.SEARCHING){
				bt_search_cancel.checkTouch();
			}else if(phase==LobbyScene.PHASE.MOVIE){
				bt_movie_back.checkTouch();
				bt_movie_ok.checkTouch();
			}
		}else if(pte.getAction()==TouchEvent.ACTION_UP || pte.getAction()==TouchEvent.ACTION_CANCEL){
			if(phase==LobbyScene.PHASE.MAIN){
				// Each navigation button sets MOVE before the fade, so no second press can start
				// another transition.
				if(bt_customize.checkRelease()){
					phase=LobbyScene.PHASE.MOVE;
					setFadeOut(0.4f, new IEntityModifier.IEntityModifierListener(){
						@Override public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {}
						@Override public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
							EndSceneRelease();
							ma.CallLoadingScene(new CustomizeScene(ma),true);
						}
					});
					gd.pse(SOUNDS.DECIDE);
				}else if(bt_title.checkRelease()){
					phase=LobbyScene.PHASE.MOVE;
					setFadeOut(0.4f, new IEntityModifier.IEntityModifierListener(){
						@Override public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {}
						@Override public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
							EndSceneRelease();
							ma.CallLoadingScene(new TitleScene(ma),true);
						}
					});
					gd.pse(SOUNDS.CANCEL);
				}else if(bt_movie.checkRelease()){
					phase=LobbyScene.PHASE.MOVIE;
					setMovieSheet();
					gd.pse(SOUNDS.DECIDE);
				}
				else if(bt_start.checkRelease()){
					// Refuses a player match against your own name before any request is sent. The
					// early return also skips the lastbt reset below.
					if(selmatch==2 && inputName.equals(pd.cud.getPlayerName())){
						ma.callToast("自身とは対戦できません");
						gd.pse(SOUNDS.CANCEL);
						return false;
					}
					detMain();
					// selmatch is turned into the two mode flags that the search and polling code
					// read, so it is not read again during a search.
					if(selmatch==1)evenMode=true;else evenMode=false;
					onPlayerMatch=false;if(selmatch==2)onPlayerMatch=true;
					// The customization is uploaded only once per scene. Later starts go directly
					// to setSearchingPhase.
					if(!updatedCustomize){//カスタマイズをサーバーに送信
						phase=LobbyScene.PHASE.UPDATECUSTOMIZE;
						sheet_search.setVisible(true);
						resetConnectStatus();
						setSearchUpdateCustomize();
					}else{//送信しているのでそのまま検索開始
						setSearchingPhase();
					}
					gd.pse(SOUNDS.TURNSTART);
					ma.ADmob_stop();
				}else if(bt_playetmatch_input.checkRelease()){
					input_enemyName();
					gd.pse(SOUNDS.PRESS);
				}
			}else if(phase==LobbyScene.PHASE.UPDATECUSTOMIZE || phase==LobbyScene.PHASE.SEARCHING){
				// Cancel is handled only during the upload and the A/B searches. The player-match
				// search and the final stage have no cancel.
				if(bt_search_cancel.checkRelease()){
					setCancel();
					gd.pse(SOUNDS.CANCEL);
				}
			}else if(phase==LobbyScene.PHASE.MOVIE){
				if(bt_movie_back.checkRelease()){
					setMain();
					sheet_movie.setVisible(false);
					gd.pse(SOUNDS.CANCEL);
				}else if(bt_movie_ok.checkRelease()){
					// With video enabled, OK plays the ad when one is prepared and otherwise shows
					// a toast. The reward itself arrives through gd.gotReward.
					if(pd.useReward){
						gd.pse(SOUNDS.PRESS);
						if(ma.amrd!= null && ma.amrd.isPrepared()){
							print("動画再生開始");
							ma.amrd.play();
						}else{
							print("動画準備できてません");
							ma.callToast("動画再生に失敗しました\n少し待つか再起動してみてください\n機種や環境により再生できないこともあります");
						}
					}else{
						// The first OK only enables video and saves the flag through SPUtil. The
						// player must then restart.
						gd.pse(SOUNDS.CHOOSE);
						pd.useReward=true;
						SPUtil.getInstance(ma).save_common(pd.useReward,"useReward");
						// MOVIE_RESET has no touch branch and the buttons are hidden, so only the
						// back key acts after this.
						phase=LobbyScene.PHASE.MOVIE_RESET;
						bt_movie_ok.setVisible(false);
						bt_movie_back.setVisible(false);
						text_movie.setText("動画機能を有効にしました。\n一度ゲームを終了し、もう一度起動してください。");
						text_movie.setPosition(400-text_movie.getWidth()/2f,100);
					}
				}
			}
			// Clears the button armed by this gesture so the next press starts fresh.
			lastbt=null;
		}
		return false;
	}

	/**
	 * Shared by the cancel button, the final-stage retry limit and the noMyEnemy reply. It sends
	 * the cancel request, and the CANCELING branch waits for the server's answer.
	 */
	private void setCancel(){
		phase=LobbyScene.PHASE.CANCELING;
		resetConnectStatus();
		text_search.setText("ステータス：キャンセル中…");
		bt_search_cancel.setVisible(false);
		phpAccess_cancel(ma);
		ma.ADmob_call();
	}
	/**
	 * Shows the main sheet but leaves sheet_search as it is. Callers hide that sheet themselves
	 * when needed.
	 */
	private void setMain(){
		phase=LobbyScene.PHASE.MAIN;
		sheet_main.setVisible(true);
		text_searchingInfo.setVisible(false);
	}
	private void detMain(){
		sheet_main.setVisible(false);
	}
	/**
	 * Tile 0 marks the selected tab and tile 1 the others. The start button color is reset here
	 * and darkened again by update_PlayerMatch when no name has been entered.
	 */
	private void updateMain(){
		for(int i=0;i<sp_tab.length;i++){
			if(i==selmatch)sp_tab[i].setCurrentTileIndex(0);else sp_tab[i].setCurrentTileIndex(1);
		}
		String s;
		if(selmatch==0){
			s="ランダムなプレイヤーと対戦します。\n段位等関係なくマッチングします。";
		}else if(selmatch==1){
			s="比較的段位が近いランダムなプレイヤーと\n対戦することができます。\nマッチングしない場合はランダムマッチを\n選択してみてください。";
		}else{
			s="指定したプレイヤーとの間で対戦ができます。\nこのマッチング方式では勝利時勝利数が加算されず\n得られるポイントも通常より少し少なくなります。\n対戦相手のプレイヤー名を入力してください。";
		}
		text_info.setText(s);
		text_info.setPosition(400-text_info.getWidth()/2f, 140);
		bt_start.setBindColor_Reset();
		if(selmatch==2){
			// Selecting or reselecting the player-match tab clears any typed name.
			inputName ="";
			sp_playetmatch_nameplate.setVisible(true);
			bt_playetmatch_input.setVisible(true);
			bt_start.setY(sp_playetmatch_nameplate.getY()+sp_playetmatch_nameplate.getHeight()+10);
			update_PlayerMatch();
		}else{
			sp_playetmatch_nameplate.setVisible(false);
			bt_playetmatch_input.setVisible(false);
			bt_start.setY(270);
		}
	}
	private void update_PlayerMatch(){
		// An empty name darkens the start button. A set name is shown centered on the plate.
		if(inputName.isEmpty()) {
			text_playetmatch_inputname.setText("");
			bt_start.setBindColor_Dark();
		}else {
			text_playetmatch_inputname.setText(inputName);
			text_playetmatch_inputname.setPosition(sp_playetmatch_nameplate.getWidth()/2f-text_playetmatch_inputname.getWidth()/2f, sp_playetmatch_nameplate.getHeight()/2f-text_playetmatch_inputname.getHeight()/2f);
			bt_start.setBindColor_Reset();
		}
	}

	/**
	 * Each search begins with cleared counters and a new playpass. Player matching goes to its own
	 * phase, and the others start search A.
	 */
	private void setSearchingPhase(){
		phase=LobbyScene.PHASE.SEARCHING;
		sheet_search.setVisible(true);
		resetConnectStatus();
		tmpPlayPass=ra.nextInt(5000);
		enemyName="";
		if(onPlayerMatch){
			text_search.setText("検索中：プレイヤーマッチ");
			phase=LobbyScene.PHASE.SEARCH_PLAYERMATCH;
			phpAccess_matching_playerMatch(ma);
		}
		else setSearchOne();
		text_searchingInfo.setVisible(true);
	}
	/**
	 * The cancel button stays hidden during the upload, so the first press after it is possible is
	 * during search A or B.
	 */
	private void setSearchUpdateCustomize(){
		text_search.setText("ステータス：接続中…");
		phpAccess_updateCustomize(ma);
		bt_search_cancel.setVisible(false);
	}
	private void setSearchOne(){
		text_search.setText("ステータス：検索中A");
		if(!evenMode)phpAccess_matching_phase_one(ma,0);//ランダムマッチ
		else phpAccess_matchingEven_phase_one(ma);
		bt_search_cancel.setVisible(true);
	}
	private void setSearchSecond(){
		text_search.setText("ステータス：検索中B");
		if(!evenMode)phpAccess_matching_phase_second(ma,0);//ランダムマッチ
		else phpAccess_matchingEven_phase_second(ma);
		bt_search_cancel.setVisible(true);
	}
	/**
	 * matchtype 1 tells the server this is a player match and 0 a normal match. The cancel button
	 * is hidden for the whole final stage.
	 */
	private void setSearchFinal(){
		text_search.setText("ステータス：相手の応答待ち");
		int tmt=0;if(onPlayerMatch)tmt=1;
		phpAccess_matching_phase_final(ma,tmt);//0は通常マッチ。1はプレイヤーマッチ
		bt_search_cancel.setVisible(false);
	}
	/**
	 * Clears status, tick count, try count and search mode. Called before a new stage so that
	 * earlier replies and counts do not carry over.
	 */
	private void resetConnectStatus(){
		cs_search= Connected_Status.WAIT;
		count_connecting=0;
		trycount_mes=0;
		searchmode=false;
	}
	/**
	 * First random search request, built on the UI thread and queued on ma.postQueue. The server
	 * is chosen by gd.isOldServer().
	 */
	public void phpAccess_matching_phase_one(final MultiSceneActivity ma,final int matchtype){//match
		ma.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String POST_URL;if(gd.isOldServer())POST_URL="http://old-server.example/HinaBreaker/phpAccess_HinaBreaker_matching_phase_one.php";else POST_URL="http://main-server.example/HinaBreaker_SKR/phpAccess_HinaBreaker_matching_phase_one.php";
				StringRequest stringReq=new StringRequest(Request.Method.POST, POST_URL, new com.android.volley.Response.Listener<String>() {
					@Override public void onResponse(String s) {
						Log.d("matching_phase_one", "search end:" + s);
						// The literals failed and error map to FAILED and ERROR, and an empty
						// reply also counts as ERROR. Any other text is taken as the opponent's
						// name.
						if(s.equals("failed")){
							cs_search= Connected_Status.FAILED;
						}else if(s.equals("error")){
							cs_search= Connected_Status.ERROR;
						}
						else if(s.isEmpty()){
							cs_search= Connected_Status.ERROR;
						}else{
							enemyName=s;
							cs_search= Connected_Status.SUCCESS;
						}
					}}, new com.android.volley.Response.ErrorListener() {@Override
				public void onErrorResponse(VolleyError error) {Log.d("matching_phase_one","search failed");cs_search= Connected_Status.ERROR;
				}}) {

					// Sends name, access key, playpass, matchtype, a fixed battleversion of 3, and
					// the current win count.
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("name", pd.cud.getPlayerName());
						params.put("key", pd.cud.getAccessKey());
						params.put("playpass",""+tmpPlayPass);
						params.put("matchtype",""+matchtype);
						params.put("battleversion","3");
						params.put("wins",""+pd.cud.getWins());
						return params;
					}
				};
				// 2500 ms timeout with 2 retries and no backoff growth. This is the only request
				// here that Volley retries itself; the others use 0 retries and rely on the
				// polling loop.
				stringReq.setRetryPolicy(new DefaultRetryPolicy(2500, 2, 1.0f));
				ma.postQueue.add(stringReq);
			}});
	}

	/**
	 * Second search B. It uses the same reply mapping and parameters as search A, but Volley does
	 * not retry it.
	 */
	public void phpAccess_matching_phase_second(final MultiSceneActivity ma,final int matchtype){//match
		ma.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String POST_URL;if(gd.isOldServer())POST_URL="http://old-server.example/HinaBreaker/phpAccess_HinaBreaker_matching_phase_second.php";else POST_URL="http://main-server.example/HinaBreaker_SKR/phpAccess_HinaBreaker_matching_phase_second.php";
				StringRequest stringReq=new StringRequest(Request.Method.POST, POST_URL, new com.android.volley.Response.Listener<String>() {
					@Override public void onResponse(String s) {
						Log.d("matching_phase_second", "search end:" + s);
						if(s.equals("failed")){cs_search= Connected_Status.FAILED;}
						else if(s.equals("error")){cs_search= Connected_Status.ERROR;}
						else if(s.isEmpty()){cs_search= Connected_Status.ERROR;}
						else {enemyName=s;cs_search= Connected_Status.SUCCESS;}
					}}, new com.android.volley.Response.ErrorListener() {@Override
				public void onErrorResponse(VolleyError error) {
					Log.d("matching_phase_second", "search failed");
					cs_search= Connected_Status.ERROR;
				}}) {

					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("name", pd.cud.getPlayerName());
						params.put("key", pd.cud.getAccessKey());
						params.put("playpass",""+tmpPlayPass);
						params.put("matchtype",""+matchtype);
						params.put("battleversion","3");
						params.put("wins",""+pd.cud.getWins());
						return params;
					}
				};
				stringReq.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1.0f));
				ma.postQueue.add(stringReq);
			}});
	}

	/**
	 * Final handshake. It sends the opponent name found by the search, your name and the
	 * matchtype, and on success fills the enemy battle data.
	 */
	public void phpAccess_matching_phase_final(final MultiSceneActivity ma,final int matchtype){//match
		print("lastphase START!!!");
		String POST_URL;if(gd.isOldServer())POST_URL="http://old-server.example/HinaBreaker/phpAccess_HinaBreaker_matching_phase_final.php";else POST_URL="http://main-server.example/HinaBreaker_SKR/phpAccess_HinaBreaker_matching_phase_final.php";
		StringRequest stringReq=new StringRequest(Request.Method.POST, POST_URL, new com.android.volley.Response.Listener<String>() {
			@Override public void onResponse(String s) {
				Log.d("matching_phase_final", "wrote:" + s);
				// noMyEnemy means the opponent is matched elsewhere. Player matching cancels with
				// a toast, and other modes restart search A directly with a new playpass and
				// matchtype 0, even in even mode.
				if(s.equals("noMyEnemy")){
					if(onPlayerMatch){//プレイヤーマッチ
						setCancel();
						ma.callToast("相手が違う人とマッチングしているようです\nお互い名前が間違っていないか\n確認してみてください");
					}else{
						phase=LobbyScene.PHASE.SEARCHING;
						resetConnectStatus();
						tmpPlayPass=ra.nextInt(5000);
						enemyName="";
						phpAccess_matching_phase_one(ma,0);//ランダムマッチ
					}
				}
				else{
					// Expects an object whose toJSON array holds the opponent's fields as strings,
					// which are parsed into ints where needed.
					try {
						JSONObject jsonobj = new JSONObject(s);
						JSONArray count=jsonobj.getJSONArray("toJSON");
						for(int i=0;i<count.length();i++){
							JSONObject data=count.getJSONObject(i);
							// Each element resets and overwrites bdc_enemy, so with several
							// elements the last one wins.
							gd.bdc_enemy.reset();
							gd.bdc_enemy.setPlayerName(data.getString("enemyname"));
							gd.bdc_enemy.setChara(ENUM_CHARACTER.values()[Integer.parseInt(data.getString("chara"))]);
							gd.bdc_enemy.setCharaSkinNumber(Integer.parseInt(data.getString("cskin")));
							gd.bdc_enemy.setBoxSkinNumber(Integer.parseInt(data.getString("boxskin")));
							gd.bdc_enemy.setBallSkinNumber(Integer.parseInt(data.getString("ballskin")));
							gd.bdc_enemy.setWins(Integer.parseInt(data.getString("wins")));
							gd.bdc_enemy.setTitle(data.getString("title"));
							print("enemy Chara:"+gd.bdc_enemy.getChara());
						}
						cs_search= Connected_Status.SUCCESS;
					} catch (Exception e) {
						e.printStackTrace();
						Log.d("matching_phase_final", "toJSON FAILED");
						cs_search= Connected_Status.FAILED;
					}
				}
			}}, new com.android.volley.Response.ErrorListener() {@Override
		public void onErrorResponse(VolleyError error) {
			Log.d("matching_phase_final", "ERROR");
			cs_search= Connected_Status.ERROR;
		}}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("enemy",enemyName);
				params.put("name", pd.cud.getPlayerName());
				params.put("matchtype",""+matchtype);
				return params;
			}
		};
		stringReq.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1.0f));
		ma.postQueue.add(stringReq);
	}
	/**
	 * Uploads the selected character, its skin, title and box and ball skins. The reply is read as
	 * the player's win count and stored before searching.
	 */
	public void phpAccess_updateCustomize(final MultiSceneActivity ma){//match
		ma.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String POST_URL;if(gd.isOldServer())POST_URL="http://old-server.example/HinaBreaker/phpAccess_HinaBreaker_updateCustomize.php";else POST_URL="http://main-server.example/HinaBreaker_SKR/phpAccess_HinaBreaker_updateCustomize.php";
				StringRequest stringReq=new StringRequest(Request.Method.POST, POST_URL, new com.android.volley.Response.Listener<String>() {
					@Override public void onResponse(String s) {
						Log.d("updateCustomize", "search end:" + s);
						// Empty means FAILED and is retried up to 10 times by the UPDATECUSTOMIZE
						// branch.
						if(s.isEmpty()){cs_search= Connected_Status.FAILED;}
						else {
							pd.cud.setWins(Integer.parseInt(s),true);
							updatedCustomize=true;
							cs_search= Connected_Status.SUCCESS;
						}
					}}, new com.android.volley.Response.ErrorListener() {@Override
				public void onErrorResponse(VolleyError error) {
					Log.d("updateCustomize", "search failed");
					cs_search= Connected_Status.ERROR;
				}}) {

					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("name", pd.cud.getPlayerName());
						params.put("key", pd.cud.getAccessKey());
						params.put("chara", ""+pd.cud.getSelChara().ordinal());
						params.put("cskin", ""+pd.cud.getCharaSkin(pd.cud.getSelChara().ordinal()));
						params.put("title",pd.cud.getTitle());
						params.put("boxskin",""+pd.cud.getBoxSkin());
						params.put("ballskin",""+pd.cud.getBallSkin());
						return params;
					}
				};
				stringReq.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1.0f));
				ma.postQueue.add(stringReq);
			}});
	}

	/**
	 * Asks the server to drop this player from matching. The opponent name may be empty if no
	 * match was found.
	 */
	public void phpAccess_cancel(final MultiSceneActivity ma){//cancel
		ma.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String POST_URL;if(gd.isOldServer())POST_URL="http://old-server.example/HinaBreaker/phpAccess_HinaBreaker_cancel.php";else POST_URL="http://main-server.example/HinaBreaker_SKR/phpAccess_HinaBreaker_cancel.php";
				StringRequest stringReq=new StringRequest(Request.Method.POST, POST_URL, new com.android.volley.Response.Listener<String>() {
					@Override public void onResponse(String s) {
						Log.d("cancel", "search end:" + s);
						// Only the literal matchCanceled counts as success. Any other reply makes
						// the CANCELING branch resend.
						if(s.equals("matchCanceled")){
							cs_search= Connected_Status.SUCCESS;
						}else{
							cs_search= Connected_Status.FAILED;
						}
					}}, new com.android.volley.Response.ErrorListener() {@Override
				public void onErrorResponse(VolleyError error) {
					Log.d("cancel", "search failed");
					cs_search= Connected_Status.ERROR;
				}}) {

					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("name", pd.cud.getPlayerName());
						params.put("key", pd.cud.getAccessKey());
						params.put("enemy",enemyName);
						return params;
					}
				};
				stringReq.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1.0f));
				ma.postQueue.add(stringReq);
			}});
	}


	/**
	 * Even-match counterpart of search A. Any reply other than failed or error is taken as the
	 * opponent's name.
	 */
	public void phpAccess_matchingEven_phase_one(final MultiSceneActivity ma){//match
		ma.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String POST_URL;if(gd.isOldServer())POST_URL="http://old-server.example/HinaBreaker/phpAccess_HinaBreaker_matchingEven_phase_one.php";else POST_URL="http://main-server.example/HinaBreaker_SKR/phpAccess_HinaBreaker_matchingEven_phase_one.php";
				StringRequest stringReq=new StringRequest(Request.Method.POST, POST_URL, new com.android.volley.Response.Listener<String>() {
					@Override public void onResponse(String s) {
						Log.d("matchingEven_phase_one", "search end:" + s);
						if(s.equals("failed")){
							cs_search= Connected_Status.FAILED;
						}else if(s.equals("error")){
							cs_search= Connected_Status.ERROR;
						}else{
							enemyName=s;
							cs_search= Connected_Status.SUCCESS;
						}
					}}, new com.android.volley.Response.ErrorListener() {@Override
				public void onErrorResponse(VolleyError error) {Log.d("matchingEven_phase_one","search failed");cs_search= Connected_Status.ERROR;
				}}) {

					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("name", pd.cud.getPlayerName());
						params.put("key", pd.cud.getAccessKey());
						params.put("playpass",""+tmpPlayPass);
						// matchtype is fixed at 0 here, and the even behaviour comes from the
						// endpoint itself.
						params.put("matchtype","0");
						params.put("battleversion","3");
						params.put("wins",""+pd.cud.getWins());
						return params;
					}
				};
				stringReq.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1.0f));
				ma.postQueue.add(stringReq);
			}});
	}

	/**
	 * Even-match counterpart of search B, with the same reply mapping as search B.
	 */
	public void phpAccess_matchingEven_phase_second(final MultiSceneActivity ma){//match
		ma.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String POST_URL;if(gd.isOldServer())POST_URL="http://old-server.example/HinaBreaker/phpAccess_HinaBreaker_matchingEven_phase_second.php";else POST_URL="http://main-server.example/HinaBreaker_SKR/phpAccess_HinaBreaker_matchingEven_phase_second.php";
				StringRequest stringReq=new StringRequest(Request.Method.POST, POST_URL, new com.android.volley.Response.Listener<String>() {
					@Override public void onResponse(String s) {
						Log.d("matchingEv_phase_second", "search end:" + s);
						if(s.equals("failed")){cs_search= Connected_Status.FAILED;}
						else if(s.equals("error")){cs_search= Connected_Status.ERROR;}
						else if(s.isEmpty()){cs_search= Connected_Status.ERROR;}
						else {enemyName=s;cs_search= Connected_Status.SUCCESS;}
					}}, new com.android.volley.Response.ErrorListener() {@Override
				public void onErrorResponse(VolleyError error) {
					Log.d("matchingEv_phase_second", "search failed");
					cs_search= Connected_Status.ERROR;
				}}) {

					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("name", pd.cud.getPlayerName());
						params.put("key", pd.cud.getAccessKey());
						params.put("playpass",""+tmpPlayPass);
						params.put("matchtype","0");
						params.put("battleversion","3");
						params.put("wins",""+pd.cud.getWins());
						return params;
					}
				};
				stringReq.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1.0f));
				ma.postQueue.add(stringReq);
			}});
	}
	/**
	 * Opens a text dialog on the UI thread. The INPUT_ENEMYNAME phase blocks lobby touches until
	 * OK or cancel sets MAIN again.
	 */
	private void input_enemyName(){
		phase= LobbyScene.PHASE.INPUT_ENEMYNAME;
		ma.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final StringCustomInputBuilder builder = new StringCustomInputBuilder(ma,"対戦相手プレイヤー名入力","2～10文字","エラー",R.mipmap.ic_launcher,inputName, new Callback<String>() {
					@Override public void onCallback(String pCallbackValue) {
						// Newlines are removed, then names longer than 10 characters are cut to 10
						// and names shorter than 2 are cleared. For example, a 12-character entry
						// keeps its first 10 characters and "a" becomes empty.
						if(pCallbackValue.length()!=0)inputName =pCallbackValue;else inputName ="";
						inputName =inputName.replaceAll("\n","");
						if(inputName.length()>=10)inputName =inputName.substring(0, 10);else if(inputName.length()<2)inputName="";
						phase= LobbyScene.PHASE.MAIN;update_PlayerMatch();
					}
				},new DialogInterface.OnCancelListener() {@Override public void onCancel(DialogInterface dialog){phase= LobbyScene.PHASE.MAIN;update_PlayerMatch();}});
				final Dialog dialog = builder.create();
				dialog.show();
			}});
	}

	/**
	 * Registers a request to fight inputName. The reply playerMatch sets SUCCESS with enemyName =
	 * inputName, and error sets ERROR. Any other reply leaves WAIT, which the polling branch
	 * counts as a failed try.
	 */
	public void phpAccess_matching_playerMatch(final MultiSceneActivity ma){//match
		ma.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String POST_URL;if(gd.isOldServer())POST_URL ="http://old-server.example/HinaBreaker/phpAccess_HinaBreaker_matching_playerMatch.php";else POST_URL ="http://main-server.example/HinaBreaker_SKR/phpAccess_HinaBreaker_matching_playerMatch.php";
				StringRequest stringReq=new StringRequest(Request.Method.POST, POST_URL ,new com.android.volley.Response.Listener<String>() {
					@Override public void onResponse(String s) {
						Log.d("playerMatch","search end:"+s);
						if(s.equals("playerMatch")){
							enemyName=inputName;
							cs_search= Connected_Status.SUCCESS;
						}else if(s.equals("error")){
							cs_search= Connected_Status.ERROR;
						}
					}}, new com.android.volley.Response.ErrorListener() {@Override
				public void onErrorResponse(VolleyError error) {Log.d("playerMatch","search failed");cs_search= Connected_Status.ERROR;
				}}) {

					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("name", pd.cud.getPlayerName());
						params.put("key", pd.cud.getAccessKey());
						params.put("enemy",inputName);
						params.put("playpass",""+tmpPlayPass);
						params.put("battleversion","3");
						return params;
					}
				};
				stringReq.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1.0f));
				ma.postQueue.add(stringReq);
			}});
	}
	/**
	 * Builds the video sheet for the two states: video not yet enabled (offer to enable) and
	 * enabled (show points and availability). Called on opening and after each reward.
	 */
	private void setMovieSheet(){
		sheet_movie.setVisible(true);
		if(pd.useReward){
			text_movie.setText("動画を見ることで"+gd.getRewardPoint+"ポイント獲得できます。\n対戦が面倒、マッチしない、勝てない、\n時間がないなどの機会にご利用ください。\n機種によっては利用できないこともあるのでご了承ください。\n\n対戦を一回終えるたびに利用できます。");
			text_movie_plus.setVisible(true);
			// Availability depends on pd.isBattleAfter(). When it is false the OK button is
			// darkened and the text says a battle must be finished first.
			if(pd.isBattleAfter()){
				text_movie_plus.setText("現在の所持ポイント:"+pd.getMoney()+"\n現在利用可能です。");
				text_movie_plus.setPosition(400-text_movie_plus.getWidth()/2f,260);
				bt_movie_ok.setBindColor_Reset();
				bt_movie_ok.setText("動画を見る");
			}else{
				text_movie_plus.setText("現在の所持ポイント:"+pd.getMoney()+"\n現在利用できません。\n一度対戦を終えるとまた利用できます。");
				text_movie_plus.setPosition(400-text_movie_plus.getWidth()/2f,260);
				bt_movie_ok.setBindColor_Dark();
				bt_movie_ok.setText("動画を見る");
			}
		}else{
			text_movie.setText("動画を見ることで"+gd.getRewardPoint+"ポイント獲得できます。\n動画機能を有効にすると\nアプリのデータサイズが大きくなります。\nまた、機種によっては利用できないこともあります。\n諸々ご了承ください。\n\n動画機能を有効にしますか？");
			bt_movie_ok.setText("有効にする");
			text_movie_plus.setVisible(false);
		}
		// Re-centered last because the text, and so its width, changes in both branches.
		text_movie.setPosition(400-text_movie.getWidth()/2f,30);
	}

	/**
	 * MOVE, INPUT_ENEMYNAME and MOVIE_RESET have no touch branch, so they act as input locks.
	 */
	private enum PHASE {WAIT,MAIN,MOVE,OPTION,EXTRA,UPDATECUSTOMIZE,SEARCHING,SEARCH_LASTPHASE,UPDATEING,CANCELING,INPUT_ENEMYNAME,SEARCH_PLAYERMATCH,MOVIE,MOVIE_RESET;}
	/**
	 * Static sprites for this scene. getName is the lookup key, getCode is the asset path under
	 * common/, and an entry is registered only when isLoad returns true.
	 */
	private enum TXS {
		sp_minibox{
			@Override public String getName() {
				return "sp_minibox";
			}

			@Override
			public String getCode() {
				return "common/"+name();
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		sp_namewindow{
			@Override public String getName() {
				return "sp_namewindow";
			}

			@Override
			public String getCode() {
				return "common/"+name();
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		sp_back_lobby{
			@Override public String getName() {
				return "sp_back_lobby";
			}

			@Override
			public String getCode() {
				return "common/"+name();
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		}
		;
		/**
		 * Default is false, so a new entry is skipped by the constructor unless it overrides
		 * isLoad.
		 */
		public boolean isLoad(){return false;}
		public abstract String getName();
		public abstract String getCode();
	}
	/**
	 * Tiled sprites for this scene, each defined by its name, a common/ asset path and an Intint
	 * argument. The code uses bt_long_set regions 0 to 3, tiles 0 and 1 of sp_lobbytab and
	 * sp_shadow_hina_lobby, and region 2 of bt_default_set.
	 */
	private enum TLTXS{
		bt_long_set{@Override public DefineAnimatedSpriteBase getDas(){return new DefineAnimatedSpriteBase(name(),"common/"+this.name(),new Intint(1,4));}},
		sp_lobbytab{@Override public DefineAnimatedSpriteBase getDas(){return new DefineAnimatedSpriteBase(name(),"common/"+this.name(),new Intint(1,2));}},
		bt_default_set{@Override public DefineAnimatedSpriteBase getDas(){return new DefineAnimatedSpriteBase(name(),"common/"+this.name(),new Intint(2,2));}},
		sp_shadow_hina_lobby{@Override public DefineAnimatedSpriteBase getDas(){return new DefineAnimatedSpriteBase(name(),"common/"+this.name(),new Intint(1,2));}},
		;
		public abstract DefineAnimatedSpriteBase getDas();
	}
}
