/*
 * Builds the title menu, fetches a notice and a server status over HTTP, and routes touches to the
 * other scenes. The constructor queues the textures named by the enums, plusLoadContents creates
 * the option panel and readies the theme, and prepare lays out the sprites and sends the two
 * Volley requests. The phase field gates input: INFOMATION answers only the notice overlay's
 * buttons, MAIN answers the menu, OPTION hands every touch to the option panel, and MOVE ignores
 * touches while a fade runs. The response callbacks recolour the menu buttons and may move the
 * phase from INFOMATION to MAIN.
 */
package isy.hina.battle.mld;

import miroTo.BTTextSprite;
import miroTo.BTsprite;
import miroTo.BaseScene;
import miroTo.DefineAnimatedSpriteBase;
import miroTo.FONTS;
import miroTo.GetVersionClass;
import miroTo.Intint;
import miroTo.MultiSceneActivity;
import miroTo.SOUNDS;
import miroTo.TextureCode;

import android.util.Log;
import android.view.KeyEvent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.IModifier;

public class TitleScene extends BaseScene {

	/**
	 * Declaration order matters: each ordinal indexes bts, and prepare takes each button's label
	 * from values()[i].
	 */
	private enum BTS {
		NAMENTRY {
			public String getName() {
				return "プレイヤー登録";
			}
		},
		CUSTOMIZE {
			public String getName() {
				return "キャラ選択/\nカスタマイズ";
			}
		},
		MATCH {
			public String getName() {
				return "対戦";
			}
		},
		HOWTO {
			public String getName() {
				return "あらすじ/\nゲーム解説";
			}
		},
		OPTION {
			public String getName() {
				return "オプション";
			}
		};

		public abstract String getName();
	}

	private enum PHASE {
		WAIT,
		MAIN,MOVE,
		OPTION,
		EXTRA,
		INFOMATION,
	}

	/**
	 * getName is the key later passed to getSprite and getCode is the asset path; titlelogo loads
	 * a file whose name differs from its key.
	 */
	private enum TXS {
		sp_minibox {
			@Override
			public String getName() {
				return "sp_minibox";
			}
			@Override
			public String getCode() {
				return "common/"+ name();
			}
			@Override
			public boolean isLoad() {
				return true;
			}
		},
		titlelogo {
			@Override
			public String getName() {
				return "titlelogo";
			}
			@Override
			public String getCode() {
				return "common/"+ "hinabrelogo";
			}
			@Override
			public boolean isLoad() {
				return true;
			}
		},
		bt_isy {
			@Override
			public String getName() {
				return "bt_isy";
			}
			@Override
			public String getCode() {
				return "common/"+ name();
			}
			@Override
			public boolean isLoad() {
				return true;
			}
		},
		bt_blog {
			@Override
			public String getName() {
				return "bt_blog";
			}
			@Override
			public String getCode() {
				return "common/"+ name();
			}
			@Override
			public boolean isLoad() {
				return true;
			}
		},
		sp_back_title {
			@Override
			public String getName() {
				return "sp_back_title";
			}
			@Override
			public String getCode() {
				return "common/"+ name();
			}
			@Override
			public boolean isLoad() {
				return true;
			}
		},

		;
		public abstract String getName();
		public abstract String getCode();
		public abstract boolean isLoad();
	}

	/**
	 * Tiled texture shared by the menu buttons and the OK button; Intint(1,4) gives the four tiles
	 * that prepare picks from.
	 */
	private enum TLTXS {
		bt_long_set {
			@Override
			public DefineAnimatedSpriteBase getDas() {
				return new DefineAnimatedSpriteBase(name(),"common/"+ name(),new Intint(1,4));
			}
		},
		;
		public abstract DefineAnimatedSpriteBase getDas();
	}


	@Override
	public void prepare() {
		ma.Ad_stop();
		ma.ADmob_stop();
		// Starts in INFOMATION so the menu ignores touches until the notice is dismissed or the
		// server status callback moves the phase on.
		phase=PHASE.INFOMATION;

		setBackground(new SpriteBackground(getSprite("sp_back_title")));

		sp_logo=getSprite("titlelogo");
		// Right-aligns the logo at x=760 whatever its width.
		sp_logo.setPosition(760-sp_logo.getWidth(),20);
		attachChild(sp_logo);

		text_ver=getTEXT_L(gd.getFont(FONTS.FONT_K20),20);
		text_ver.setText("ver:"+GetVersionClass.getVersionName(ma));
		// Anchors the version label's bottom-right corner at (790, 470), so a longer version name
		// grows leftward.
		text_ver.setPosition(790-text_ver.getWidth(), 470-text_ver.getHeight());
		text_ver.setZIndex(40);
		attachChild(text_ver);

		for (int i = 0; i < bts.length; i++) {
			int textureIndex=i;
			// Wraps indexes past 3 back to the start: the fifth button (i=4, OPTION) reuses tile
			// 0, the same tile as the first.
			if(textureIndex>3)textureIndex-=4;
			bts[i]=getBTTextSprite_C(getTiledTextureRegion("bt_long_set").getTextureRegion(textureIndex),gd.getFont(FONTS.FONT_K20),false);
			bts[i].setText(BTS.values()[i].getName());
			// Stair-steps the buttons: i=0 sits at (20, 50) and i=4 at (100, 330).
			bts[i].setPosition(20+(i*20),50+(i*70));
			attachChild(bts[i]);
		}
		// Without a registered name, customising and matching are shown dimmed; the status
		// callbacks reapply this rule after resetting the colours.
		if(pd.cud.getPlayerName().isEmpty()) {
			bts[BTS.CUSTOMIZE.ordinal()].setBindColor_Dark();
			bts[BTS.MATCH.ordinal()].setBindColor_Dark();
		}

		bt_isy=getBTsprite("bt_isy");
		bt_isy.setPosition(2,478-bt_isy.getHeight());
		attachChild(bt_isy);

		opc.prepare();


		// Full-screen 70% black overlay on the HUD at z 100; text_info, bt_info and bt_blog are
		// its children, so hiding it hides all three.
		rect_info=getRectangle(800, 480);
		rect_info.setColor(0,0,0,0.7f);
		rect_info.setZIndex(100);
		myhud.attachChild(rect_info);
		text_info=getTEXT_L(gd.getFont(FONTS.FONT_K20),500);
		text_info.setText("お知らせ読み込み中");
		rect_info.attachChild(text_info);
		bt_info=getBTTextSprite_C(getTiledTextureRegion("bt_long_set").getTextureRegion(0),gd.getFont(FONTS.FONT_K20),false);
		bt_info.setText("OK");
		// OK stays hidden until the notice callback or its timer reveals it, so the overlay cannot
		// be dismissed before the notice has loaded or failed.
		bt_info.setVisible(false);
		bt_info.setPosition(rect_info.getWidth()/2-bt_info.getWidth()/2, rect_info.getHeight()-bt_info.getHeight());
		rect_info.attachChild(bt_info);

		bt_blog=getBTsprite("bt_blog");
		bt_blog.setPosition(780-bt_blog.getWidth(),460-bt_blog.getHeight());
		rect_info.attachChild(bt_blog);

		text_stopServer=getTEXT_C(gd.getFont(FONTS.FONT_K20),40);
		text_stopServer.setPosition(10,10);
		text_stopServer.setColor(1, 0, 0);
		text_stopServer.setText("サーバーメンテナンス中　プレイ不可");
		text_stopServer.setVisible(false);
		text_stopServer.setZIndex(1);
		attachChild(text_stopServer);

		// Z indexes take effect only after sorting, which is done for the scene and the HUD
		// separately.
		sortChildren();
		myhud.sortChildren();

		// 1: BGM is already playing
		if(gd.bzm.getState()!=1)gd.bzm.playStart();

		// The flag is set as soon as the request is queued, so the notice is requested once
		// whatever its outcome; later visits start with the overlay hidden.
		if(!gd.sawInformation){
			phpAccess_getInfomation(ma);
			gd.sawInformation=true;
		}else{
			rect_info.setVisible(false);
		}
		// Sent on every prepare; its callbacks decide which menu buttons are dimmed.
		phpAccess_getServerStatus(ma);
	}
	private Rectangle rect_info;
	private Text text_info,text_stopServer;
	private BTTextSprite bt_info;
	private Sprite sp_logo;
	private BTsprite bt_isy,bt_blog;
	private Text text_ver;
	private PHASE phase;

	private BTTextSprite[] bts=new BTTextSprite[BTS.values().length];
	private OptionClass opc;

	@Override
	public void plusLoadContents() {
		opc=new OptionClass(this);

		// Skips reloading the theme when it is already playing, so returning to the title does not
		// restart it.
		if(gd.bzm.getState()!=1)gd.bzm.prepareBGM(R.raw.hinabreaker_maintheme);
	}

	public TitleScene(MultiSceneActivity baseActivity) {
		super(baseActivity);
		setBackground(new Background(0.3f, 0.3f, 0.3f));
		// Every TXS entry here loads and has a non-empty code, so all five textures are queued; an
		// entry with isLoad false or an empty code would be skipped.
		for (int i = 0; i < TXS.values().length; i++) {
			if(TXS.values()[i].isLoad() && !TXS.values()[i].getCode().isEmpty())arTR.add(new TextureCode(TXS.values()[i].getName(), TXS.values()[i].getCode()));
		}
		for (int i = 0; i < TLTXS.values().length; i++) {
			DefineAnimatedSpriteBase tdas=TLTXS.values()[i].getDas();
			if(tdas!=null)arTTR.add(TLTXS.values()[i].getDas());
		}
	}

	@Override
	public void plusEndSceneRelease() {
		print("endscene");
	}
	/**
	 * The back key ends the game on key-down; false is returned in every case.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				ma.GameFinish();
				break;
			}
		}
		return false;
	}
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		batchDetLoop();
	}
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pte) {
		pos.x=pte.getX();
		pos.y=pte.getY();
		// While options are open every action goes to the panel; a true result closes it and
		// returns to MAIN.
		if(phase==PHASE.OPTION){
			if(opc.myTouchEvent(pte))phase=PHASE.MAIN;
		}else if(pte.getAction()==TouchEvent.ACTION_DOWN){
			if(phase==PHASE.INFOMATION){
				bt_info.checkTouch();
				bt_blog.checkTouch();
			}else if(phase==PHASE.MAIN){
				for (BTTextSprite bt : bts) {
					bt.checkTouch();
				}
				bt_isy.checkTouch();
			}
		}else if(pte.getAction()==TouchEvent.ACTION_UP || pte.getAction()==TouchEvent.ACTION_CANCEL){
			if(phase==PHASE.INFOMATION){
				// The else-if chain lets only one button act per release: the first whose
				// checkRelease is true.
				if(bt_info.checkRelease()){
					gd.pse(SOUNDS.DECIDE);
					phase=PHASE.MAIN;
					rect_info.setVisible(false);
				}else if(bt_blog.checkRelease()){
					gd.pse(SOUNDS.DECIDE);
					callURL("http://blog.example/");
				}
			}else if(phase==PHASE.MAIN){
				if(bts[BTS.NAMENTRY.ordinal()].checkRelease()){
					// Switching to MOVE before the 0.4 s fade means no branch matches later
					// touches, so a second tap cannot start another transition.
					phase=PHASE.MOVE;
					setFadeOut(0.4f, new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {}
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
							EndSceneRelease();
							ma.CallLoadingScene(new RegisterNameScene(ma),true);
						}
					});
					gd.pse(SOUNDS.DECIDE);
				}else if(bts[BTS.CUSTOMIZE.ordinal()].checkRelease()){
					phase=PHASE.MOVE;
					setFadeOut(0.4f, new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {}
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
							EndSceneRelease();
							ma.CallLoadingScene(new CustomizeScene(ma),true);
						}
					});
					gd.pse(SOUNDS.DECIDE);
				}else if(bts[BTS.MATCH.ordinal()].checkRelease()){
					phase=PHASE.MOVE;
					setFadeOut(0.4f, new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {}
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
							EndSceneRelease();
							ma.CallLoadingScene(new LobbyScene(ma),true);
						}
					});
					gd.pse(SOUNDS.DECIDE);
				}else if(bts[BTS.HOWTO.ordinal()].checkRelease()){
					phase=PHASE.MOVE;
					setFadeOut(0.4f, new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {}
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
							EndSceneRelease();
							ma.CallLoadingScene(new HowToScene(ma),true);
						}
					});
					gd.pse(SOUNDS.DECIDE);
				}else if(bts[BTS.OPTION.ordinal()].checkRelease()){
					// Options open in place with no fade; the phase change routes every later
					// touch to opc.
					phase=PHASE.OPTION;
					opc.set();
					gd.pse(SOUNDS.DECIDE);
				}else if(bt_isy.checkRelease()){
					gd.pse(SOUNDS.DECIDE);
					callURL("https://play.google.com/store/apps/developer?id=ExampleDeveloper");
				}
			}
			// Cleared after every release, whichever phase handled it.
			lastbt=null;
		}
		return false;
	}
	public void phpAccess_getInfomation(final MultiSceneActivity ma) {
		// POST with an empty parameter map; the whole response body is shown as the notice.
		String POST_URL = "http://game-server.example/HinaBreaker_infomation.php";
		StringRequest stringReq = new StringRequest(Request.Method.POST, POST_URL,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String s) {
					Log.d("phpAccess_End", "success:" + s);
					// A notice containing 重要 is drawn red with OK hidden; the 2-second timer below
					// shows OK in both branches, so an important notice stays on screen at least
					// that long.
					if(s.contains("重要")){
						text_info.setColor(1, 0, 0);
						bt_info.setVisible(false);
					}else{
						text_info.setColor(1, 1, 1);
						bt_info.setVisible(true);
					}
					text_info.setText("【お知らせ】\n"+s);
					// Centres the text horizontally only after setText, since its width depends on
					// the new contents.
					text_info.setPosition(rect_info.getWidth()/2-text_info.getWidth()/2, 20);
					registerUpdateHandler(new TimerHandler(2, false, new ITimerCallback() {
						@Override
						public void onTimePassed(TimerHandler pTimerHandler) {
							bt_info.setVisible(true);
						}
					}));
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.d("phpAccess_End", "failed");
					// On failure OK appears at once, so the player can still dismiss the overlay
					// and reach the menu.
					text_info.setText("お知らせの読み込みに失敗しました。\n後ほど再確認してください。");
					text_info.setPosition(rect_info.getWidth()/2-text_info.getWidth()/2, 20);
					bt_info.setVisible(true);
				}
			}
		) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				return params;
			}
		};
		// タイムアウトを設定(タイムアウトの時間, 最大再送回数, 乗数)
		stringReq.setRetryPolicy(
			new DefaultRetryPolicy(
					2500, // タイムアウトの時間(ms)
					3, // 最大再送回数
					1.0f)// 乗数
		);
		// With a multiplier of 1.0 Volley doubles the timeout on each retry, so after the first
		// 2.5 s attempt the three retries wait 5, 10 and 20 s.
		ma.postQueue.add(stringReq);
	}
	/**
	 * Posts two fixed form fields and only logs the reply or prints the error; nothing in the
	 * scene changes.
	 */
	public void phpAccess_test(final MultiSceneActivity ma) {
		String POST_URL = "http://game-server.example/HinaBreaker_SKR/phpAccess_HinaBreaker_test.php";
		StringRequest stringReq = new StringRequest(Request.Method.POST, POST_URL,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String s) {
					Log.d("phpAccess_test", "success:" + s);
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
					Log.d("phpAccess_test", "failed");
				}
			}
		) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("name", "123");
				params.put("key", "142\n");
				return params;
			}
		};
		// タイムアウトを設定(タイムアウトの時間, 最大再送回数, 乗数)
		stringReq.setRetryPolicy(
			new DefaultRetryPolicy(
					2500, // タイムアウトの時間(ms)
					10, // 最大再送回数
					1.0f)// 乗数
		);
		// Its multiplier of 1.0 doubles the timeout on each of up to ten retries.
		ma.postQueue.add(stringReq);
	}

	public void phpAccess_getServerStatus(final MultiSceneActivity ma) {
		String POST_URL = "http://game-server.example/HinaBreaker_serverStatus.php";
		StringRequest stringReq = new StringRequest(Request.Method.POST, POST_URL,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String st) {
					Log.d("serverStatus", "success:" + st);
					print("S:"+st);
					print("seq:"+st.equals("ok"));
					print("sco:"+st.contains("ok"));
					// Only an exact "ok" reply counts as running; any other text, even one that
					// merely contains ok (as the printed checks compare), dims registration,
					// customising and matching and shows the maintenance banner.
					if(st.equals("ok")){
						bts[BTS.NAMENTRY.ordinal()].setBindColor_Reset();
						bts[BTS.CUSTOMIZE.ordinal()].setBindColor_Reset();
						bts[BTS.MATCH.ordinal()].setBindColor_Reset();
						text_stopServer.setVisible(false);
						if(pd.cud.getPlayerName().isEmpty()) {
							bts[BTS.CUSTOMIZE.ordinal()].setBindColor_Dark();
							bts[BTS.MATCH.ordinal()].setBindColor_Dark();
						}
						// Advances only when the notice overlay is already closed; while it is
						// open, pressing OK moves to MAIN instead.
						if(phase==PHASE.INFOMATION && !rect_info.isVisible())phase=PHASE.MAIN;
					}else{
						bts[BTS.NAMENTRY.ordinal()].setBindColor_Dark();
						bts[BTS.CUSTOMIZE.ordinal()].setBindColor_Dark();
						bts[BTS.MATCH.ordinal()].setBindColor_Dark();
						text_stopServer.setVisible(true);
						if(phase==PHASE.INFOMATION && !rect_info.isVisible())phase=PHASE.MAIN;
					}
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
					Log.d("serverStatus", "failed");
					// A failed request is treated like "ok": colours are restored and no
					// maintenance banner is shown.
					bts[BTS.NAMENTRY.ordinal()].setBindColor_Reset();
					bts[BTS.CUSTOMIZE.ordinal()].setBindColor_Reset();
					bts[BTS.MATCH.ordinal()].setBindColor_Reset();
					text_stopServer.setVisible(false);
					if(pd.cud.getPlayerName().isEmpty()) {
						bts[BTS.CUSTOMIZE.ordinal()].setBindColor_Dark();
						bts[BTS.MATCH.ordinal()].setBindColor_Dark();
					}
					if(phase==PHASE.INFOMATION && !rect_info.isVisible())phase=PHASE.MAIN;
				}
			}
		){
		@Override
		protected Map<String, String> getParams() {
			Map<String, String> params = new HashMap<String, String>();
			return params;
		}
	};
		// タイムアウトを設定(タイムアウトの時間, 最大再送回数, 乗数)
		stringReq.setRetryPolicy(new DefaultRetryPolicy(
			2500, // タイムアウトの時間(ms)
			10, // 最大再送回数
			0f)// 乗数
		);
		// Up to 10 retries of 2.5 s each pass before the error listener runs. With the overlay
		// hidden, the menu stays in INFOMATION until this request finishes one way or the other.
		ma.postQueue.add(stringReq);
	}
}
