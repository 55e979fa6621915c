/*
 * Runs the customize screen, where the player views and changes the character, character skin, box
 * skin, ball skin and title in use, or buys locked ones. The constructor and plusLoadContents
 * queue texture names, and prepare builds every entity once: a background layer, a main panel, and
 * one hidden window sheet per category under a shared dimming rectangle. The phase field decides
 * which buttons take touches. Each touch-down arms buttons with checkTouch, and the matching
 * touch-up acts on the first button whose checkRelease succeeds. Opening a window goes through a
 * set method, the arrows change a selnum index and call the matching update method, and closing
 * calls a det method and then update_main, which redraws the main panel from pd.cud.
 */
package isy.hina.battle.mld;

import miroTo.BTTextSprite;
import miroTo.BTsprite;
import miroTo.BaseScene;
import miroTo.DefineAnimatedSpriteBase;
import miroTo.FONTS;
import miroTo.Intint;
import miroTo.MultiSceneActivity;
import miroTo.SOUNDS;
import miroTo.TextureCode;

import android.view.KeyEvent;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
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
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseSineIn;
import org.andengine.util.modifier.ease.EaseSineOut;

/**
 * A window is a sheet under rect_black plus the shared arrows and close button. Any visual state a
 * window changes on those shared parts has to be set again by whichever set method opens the next
 * window.
 */
public class CustomizeScene extends BaseScene {

	/**
	 * Single-image textures. The constructor turns each one into a TextureCode(name, code), and
	 * the names returned by getName are the keys that prepare later passes to getSprite and
	 * getBTsprite.
	 */
	private enum TXS{
		sp_minibox{
			@Override
			public String getName() { return "sp_minibox";}
			@Override
			public String getCode() { return "common/sp_minibox";}
			@Override
			public boolean isLoad() { return true;}
		},
		window_big{
			@Override
			public String getName() { return "window_big";}
			@Override
			public String getCode() { return "common/window_big";}
			@Override
			public boolean isLoad() { return true;}
		},
		cur{
			@Override
			public String getName() { return "cur";}
			@Override
			public String getCode() { return "common/cur";}
			@Override
			public boolean isLoad() { return true;}
		},
		sp_set{
			@Override
			public String getName() { return "sp_set";}
			@Override
			public String getCode() { return "common/sp_set";}
			@Override
			public boolean isLoad() { return true;}
		},
		sp_selected{
			@Override
			public String getName() { return "sp_selected";}
			@Override
			public String getCode() { return "common/sp_selected";}
			@Override
			public boolean isLoad() { return true;}
		},
		sp_back_customize{
			@Override
			public String getName() { return "sp_back_customize";}
			@Override
			public String getCode() { return "common/sp_back_customize";}
			@Override
			public boolean isLoad() { return true;}
		};
		public abstract String getName();
		public abstract String getCode();
		public abstract boolean isLoad();
	}
	
	/**
	 * Tiled textures that carry their own tile grid. The box and ball sheets take their grid from
	 * ENUM_BOXSKIN.getTile() and ENUM_BALLSKIN.getTile(), because this scene uses a skin's index
	 * directly as the tile index of those sprites.
	 */
	private enum TLTXS{
		bt_long_set{
			@Override
			public DefineAnimatedSpriteBase getDas() {return new DefineAnimatedSpriteBase("bt_long_set", "common/bt_long_set", new Intint(1,4));}
		},
		bt_default_set{
			@Override
			public DefineAnimatedSpriteBase getDas() {return new DefineAnimatedSpriteBase("bt_default_set", "common/bt_default_set", new Intint(2,2));}
		},
		sp_box_set{
			@Override
			public DefineAnimatedSpriteBase getDas() {return new DefineAnimatedSpriteBase("sp_box_set", "common/sp_box_set", ENUM_BOXSKIN.getTile());}
		},
		sp_ball_set{
			@Override
			public DefineAnimatedSpriteBase getDas() {return new DefineAnimatedSpriteBase("sp_ball_set", "common/sp_ball_set", ENUM_BALLSKIN.getTile());}
		},
		sp_shadow_hina_customize{
			// Two tiles, 0 and 1. The looping animation in prepare swaps between them.
			@Override
			public DefineAnimatedSpriteBase getDas() {return new DefineAnimatedSpriteBase("sp_shadow_hina_customize", "common/sp_shadow_hina_customize", new Intint(2,1));}
		};
		public abstract DefineAnimatedSpriteBase getDas();
	}
	
	/**
	 * Only onSceneTouchEvent reads this. MOVE matches none of its branches, so once a scene change
	 * starts, every later touch is ignored.
	 */
	private enum PHASE{
		WAIT,
		MAIN,
		MOVE,
		DETAIL,
		CHARASELECT,
		CSKIN,
		BOXSKIN,
		BALLSKIN,
		TITLE
	}
	
	//Object
	private PHASE phase;
	private BTTextSprite 	bt_main_match, bt_main_detail, bt_main_title;
	private BTTextSprite	bt_cm_chara, bt_cm_cskin, bt_cm_boxskin, bt_cm_ballskin, bt_cm_title;
	private AnimatedSprite 	sp_main_ballskin, sp_main_boxskin;
	private Text	text_main_boxskin, text_main_ballskin, text_main_title, text_main_chara, text_main_cskin;
	private AnimatedSprite[] sp_faces;
	private Text	text_w_detail, text_wtheme_chara, text_wtheme_boxskin, text_wtheme_ballskin, text_wtheme_title, text_wtheme_cskin, text_wdetail_chara;
	private Text	text_wdetail_boxskin, text_wname_boxskin, text_wdetail_ballskin, text_wname_ballskin;
	private Text	text_wdetail_title, text_wname_title, text_num_title;
	private Text	text_wdetail_cskin;
	private BTTextSprite	bt_window_close, cur_5p_title_l, cur_5p_title_r;
	private BTsprite	cur_l, cur_r;
	/**
	 * These are the indices currently shown in each window, not the values in use. The values in
	 * use live in pd.cud and change only when the commit button is pressed.
	 */
	private int 	selnum_chara, selnum_boxskin, selnum_ballskin, selnum_title, selnum_cskin;
	private Sprite	sp_set, sp_selected, sp_back_customize;
	/**
	 * One face sprite per character, indexed by ENUM_CHARACTER ordinal, so the arrays must stay
	 * the same length as ENUM_CHARACTER.values().
	 */
	private AnimatedSprite[] sp_w_chara, sp_w_cskin;
	private AnimatedSprite 	sp_w_ballskin, sp_w_boxskin;
	private Sprite	window_common;
	/**
	 * rect_black is the parent of every window. Hiding it hides whichever window is open, together
	 * with the arrows, the close button and the stamps.
	 */
	private Rectangle	rect_black, rect_chara_spellA, rect_chara_spellB;
	private Text	text_chara_spellA, text_chara_spellB;
	/**
	 * Each sheet groups the children of one window, so a single setVisible call shows or hides the
	 * whole window.
	 */
	private Entity 	sheet_back, sheet_w_detail, sheet_main, sheet_chara, sheet_boxskin, sheet_ballskin, sheet_title, sheet_cskin;
	/**
	 * The index order is fixed: 0 character, 1 character skin, 2 box skin, 3 ball skin, 4 title.
	 * The labels set in prepare and the dispatch in onSceneTouchEvent both depend on it.
	 */
	private BTTextSprite[] bt_mains = new BTTextSprite[5];
	private AnimatedSprite	sp_shadow_hina_customize;
	
	/**
	 * Only sizes the arrays and queues texture definitions in the inherited lists arTR and arTTR.
	 * The entity tree itself is built later, in prepare.
	 */
	public CustomizeScene(MultiSceneActivity baseactivity) {
		super(baseactivity);
		
		// Shows a mid grey (0.3 on each channel) until prepare replaces it.
		float cc = 0.3f;
		setBackground(new Background(cc,cc,cc));
		
		sp_faces = new AnimatedSprite[ENUM_CHARACTER.values().length];
		sp_w_chara = new AnimatedSprite[ENUM_CHARACTER.values().length];
		sp_w_cskin = new AnimatedSprite[ENUM_CHARACTER.values().length];
		
    	
    	//一応タグを作成
    	int i;
		// Entries with isLoad false or an empty code are skipped. Every TXS constant shown returns
		// true and a non-empty path, so all six get added.
		for(i = 0; i < TXS.values().length; i++){
			if(TXS.values()[i].isLoad()){
				if(!TXS.values()[i].getCode().isEmpty()){
					arTR.add(new TextureCode(TXS.values()[i].getName(), TXS.values()[i].getCode()));
				}
			}
		}
		for(i = 0; i < TLTXS.values().length; i++){
			// None of the TLTXS constants returns null, so all five definitions are queued.
			if(TLTXS.values()[i].getDas() != null){
					arTTR.add(TLTXS.values()[i].getDas());
			}
		}
	}
	@Override
	public void prepare() {
		ma.Ad_stop();
		ma.ADmob_call();

		// Set before any touch can arrive, so the first touch-down reaches the main buttons.
		phase = PHASE.MAIN;

		// The channels are 16, 139 and 207 out of 255.
		setBackground(new Background(1.0f*16.0f/255.0f, 1.0f*139.0f/255.0f, 1.0f*207.0f/255.0f));
		
		// Keeps the default z-index 0, so after sortChildren it draws below sheet_main (z 10) and
		// rect_black (z 100).
		sheet_back = new Entity();
		this.attachChild(sheet_back);
		
		//横に縮めて絵柄を切り替えるループ
		sp_shadow_hina_customize = getAnimatedSprite("sp_shadow_hina_customize");
		sp_shadow_hina_customize.setPosition(210, 150);
		sheet_back.attachChild(sp_shadow_hina_customize);
		// One full loop takes 2 × (2.0 + 0.3 + 0.3) = 5.2 s. The sprite waits, squeezes its X
		// scale from 1 to 0, switches tile, grows back, waits again, squeezes, and switches back.
		float time = 0.3f;
		float delay = 2.0f;
		sp_shadow_hina_customize.registerEntityModifier(
				new LoopEntityModifier(	new SequenceEntityModifier(
									new DelayModifier(delay),
									new ScaleModifier(time, 1.0f, 0.0f, 1.0f, 1.0f, new IEntityModifierListener() {
										@Override public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
										@Override public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
											// The tile changes in the finish listener, when the X
											// scale is 0, so the swap happens while the sprite has
											// no visible width.
											sp_shadow_hina_customize.setCurrentTileIndex(1);
										}}, EaseSineIn.getInstance()),
									new ScaleModifier(time, 0.0f, 1.0f, 1.0f, 1.0f, EaseSineOut.getInstance()),
									new DelayModifier(delay),
									new ScaleModifier(time, 1.0f, 0.0f, 1.0f, 1.0f, new IEntityModifierListener() {
										@Override public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
										@Override public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
											sp_shadow_hina_customize.setCurrentTileIndex(0);
										}}, EaseSineIn.getInstance()),
									new ScaleModifier(time, 0.0f, 1.0f, 1.0f, 1.0f, EaseSineOut.getInstance())
										)));
		
		sp_back_customize = getSprite("sp_back_customize");
		sp_back_customize.setPosition(0,0);
		sheet_back.attachChild(sp_back_customize);
		
		sheet_main = new Entity();
		// Raised above sheet_back so the main buttons and texts draw over the background image.
		sheet_main.setZIndex(10);
		this.attachChild(sheet_main);
		
		//右のメインレイヤー
		for(int i = 0; i < bt_mains.length; i++){
			// Buttons 0 to 3 get tiles 0 to 3 and button 4 wraps back to tile 0. They are stacked
			// 68 px apart at y = 10, 78, 146, 214 and 282.
			bt_mains[i] = getBTTextSprite_C(getTiledTextureRegion("bt_long_set").getTextureRegion(i % 4), gd.getFont(FONTS.FONT_K20), false);
			bt_mains[i].setPosition(570, i * 68 + 10);
			sheet_main.attachChild(bt_mains[i]);
		}
		// The labels must match the index meanings that onSceneTouchEvent uses when it dispatches
		// on release.
		bt_mains[0].setText("使用キャラ変更");
		bt_mains[1].setText("キャラスキン変更");
		bt_mains[2].setText("ボックススキン変更");
		bt_mains[3].setText("ボールスキン変更");
		bt_mains[4].setText("肩書き変更");
		
		//boxskin
		text_main_boxskin = getTEXT_C(gd.getFont(FONTS.FONT_K20), 50);
		// The X position here is only a starting value. update_main centres the text over its
		// sprite every time the text changes width.
		text_main_boxskin.setPosition(480, 20);
		sheet_main.attachChild(text_main_boxskin);
		sp_main_boxskin = getAnimatedSprite("sp_box_set");
		// Centres the sprite on x = 450, 50 px below the top of its label.
		sp_main_boxskin.setPosition(450 - sp_main_boxskin.getWidth() / 2f, text_main_boxskin.getY() + 50);
		sheet_main.attachChild(sp_main_boxskin);
		//ballskin
		text_main_ballskin = getTEXT_C(gd.getFont(FONTS.FONT_K20), 50);
		text_main_ballskin.setPosition(480, 160);
		sheet_main.attachChild(text_main_ballskin);
		sp_main_ballskin = getAnimatedSprite("sp_ball_set");
		sp_main_ballskin.setPosition(450 - sp_main_ballskin.getWidth() / 2f, text_main_ballskin.getY() + 50);
		sheet_main.attachChild(sp_main_ballskin);
		
		//title
		text_main_title = getTEXT_C(gd.getFont(FONTS.FONT_K20), 50);
		// update_main recentres this text on x = 450 after each change.
		text_main_title.setPosition(450, 290);
		sheet_main.attachChild(text_main_title);
		
		//左のメインレイヤー
		//chara
		text_main_chara = getTEXT_C(gd.getFont(FONTS.FONT_K20), 50);
		text_main_chara.setPosition(200, 20);
		sheet_main.attachChild(text_main_chara);
		
		// All faces start hidden. update_main moves them below the character text and shows only
		// the selected character's face, at its skin's tile.
		for(int i = 0; i < sp_faces.length; i++){
			sp_faces[i] = getAnimatedSprite("sp_face_" + ENUM_CHARACTER.values()[i].getCode());
			sp_faces[i].setPosition(180 - sp_faces[i].getWidth() / 2f, 40);
			sp_faces[i].setVisible(false);
			sheet_main.attachChild(sp_faces[i]);
		}
		//cskin
		text_main_cskin = getTEXT_C(gd.getFont(FONTS.FONT_K20), 50);
		text_main_cskin.setPosition(200, 290);
		sheet_main.attachChild(text_main_cskin);
		
		//bt
		bt_main_match = getBTTextSprite_C(getTiledTextureRegion(TLTXS.bt_long_set.getDas()).getTextureRegion(0), gd.getFont(FONTS.FONT_K20), false);
		bt_main_match.setPosition(20, 350);
		bt_main_match.setText("対戦ロビーへ");
		sheet_main.attachChild(bt_main_match);
		
		bt_main_detail = getBTTextSprite_C(getTiledTextureRegion(TLTXS.bt_default_set.getDas()).getTextureRegion(1), gd.getFont(FONTS.FONT_K20), false);
		bt_main_detail.setPosition(5, 415);
		bt_main_detail.setText("プレイヤー\n情報確認");
		sheet_main.attachChild(bt_main_detail);
		
		bt_main_title = getBTTextSprite_C(getTiledTextureRegion(TLTXS.bt_default_set.getDas()).getTextureRegion(2), gd.getFont(FONTS.FONT_K20), false);
		bt_main_title.setPosition(125, 415);
		bt_main_title.setText("タイトルに\n戻る");
		sheet_main.attachChild(bt_main_title);
		
		// Must come after every main-panel text and sprite has been created, because it writes to
		// all of them and positions them.
		update_main();
		
		///////////////////////////////////////////////////////////
		rect_black = getRectangle(800, 480);
		rect_black.setColor(0,0,0,0.6f);
		rect_black.setZIndex(100);
		rect_black.setVisible(false);
		this.attachChild(rect_black);
		
		window_common = getSprite("window_big");
		// Centres the window on x = 400 at the top edge of the screen.
		window_common.setPosition(400 - window_common.getWidth() / 2f, 0);
		rect_black.attachChild(window_common);
		
		// A single close button is shared by all windows. It is centred on x = 500, and each set
		// method makes it visible.
		bt_window_close = getBTTextSprite_C(getTiledTextureRegion("bt_long_set").getTextureRegion(0), gd.getFont(FONTS.FONT_K20), false);
		bt_window_close.setPosition(500 - bt_window_close.getWidth() / 2f, 320);
		bt_window_close.setText("閉じる");
		rect_black.attachChild(bt_window_close);
		
		sheet_w_detail = new Entity();
		sheet_w_detail.setVisible(false);
		rect_black.attachChild(sheet_w_detail);
		text_w_detail = getTEXT_L(gd.getFont(FONTS.FONT_K20), 200);
		sheet_w_detail.attachChild(text_w_detail);
		
		// The arrows sit 10 px inside the left and right edges of the window. Their Y is reset by
		// each set method to line up with the item shown in that window.
		cur_l = getBTsprite("cur");
		cur_l.setPosition(	window_common.getX() + 10,
							window_common.getY() + window_common.getHeight() / 2f - cur_l.getHeight() / 2f);
		rect_black.attachChild(cur_l);
		cur_r = getBTsprite("cur");
		// The same cur image is flipped so it points the other way.
		cur_r.setFlippedHorizontal(true);
		cur_r.setPosition(	window_common.getX() + window_common.getWidth() - 10 - cur_r.getWidth(),
				window_common.getY() + window_common.getHeight() / 2f - cur_r.getHeight() / 2f);
		rect_black.attachChild(cur_r);
		
		///////////////////////////////////////////////////////////
		sheet_chara = new Entity();
		sheet_chara.setVisible(false);
		rect_black.attachChild(sheet_chara);
		for(int i = 0; i < sp_w_chara.length; i++){
			sp_w_chara[i] = getAnimatedSprite("sp_face_" + ENUM_CHARACTER.values()[i].getCode());
			// Every character's face is stacked at the same spot, centred on x = 400. update_Chara
			// shows only one of them.
			sp_w_chara[i].setPosition(	400 - sp_w_chara[i].getWidth() / 2f,
										140 - sp_w_chara[i].getWidth() / 2f);
			sheet_chara.attachChild(sp_w_chara[i]);
		}
		text_wtheme_chara = getTEXT_C(gd.getFont(FONTS.FONT_K20), 50);
		text_wtheme_chara.setText("キャラクター選択");
		text_wtheme_chara.setPosition(400 - text_wtheme_chara.getWidth() / 2f, text_wtheme_chara.getY() + 20);
		sheet_chara.attachChild(text_wtheme_chara);
		
		text_wdetail_chara = getTEXT_C(gd.getFont(FONTS.FONT_K20), 150);
		sheet_chara.attachChild(text_wdetail_chara);
		
		// setChara does not reset this, so the character window reopens on the last character
		// viewed rather than on the one in use.
		selnum_chara = 0;
		bt_cm_chara = getBTTextSprite_C(getTiledTextureRegion("bt_long_set").getTextureRegion(2), gd.getFont(FONTS.FONT_K20), false);
		bt_cm_chara.setPosition(300 - bt_cm_chara.getWidth() / 2f, 320);
		sheet_chara.attachChild(bt_cm_chara);
		
		//spell
		rect_chara_spellA = getRectangle(280, 130);
		rect_chara_spellA.setColor(0.6f, 0.0f, 0.0f, 0.5f);
		rect_chara_spellA.setRotation(-10f);
		rect_chara_spellA.setPosition(140 - rect_chara_spellA.getWidth() / 2f, 320 - rect_chara_spellA.getHeight());
		sheet_chara.attachChild(rect_chara_spellA);
		text_chara_spellA = getTEXT_C(gd.getFont(FONTS.FONT_K18), 200);
		// Attaching the text to the rectangle makes it rotate with the panel and use the panel's
		// local coordinates.
		rect_chara_spellA.attachChild(text_chara_spellA);
		
		rect_chara_spellB = getRectangle(280, 130);
		rect_chara_spellB.setColor(0.0f, 0.6f, 0.0f, 0.5f);
		rect_chara_spellB.setRotation(10f);
		rect_chara_spellB.setPosition(660 - rect_chara_spellB.getWidth() / 2f, 320 - rect_chara_spellB.getHeight());
		sheet_chara.attachChild(rect_chara_spellB);
		text_chara_spellB = getTEXT_C(gd.getFont(FONTS.FONT_K18), 200);
		rect_chara_spellB.attachChild(text_chara_spellB);
		
		///////////////////////////////////////////////////////////
		sheet_cskin = new Entity();
		sheet_cskin.setVisible(false);
		rect_black.attachChild(sheet_cskin);
		for(int i = 0; i < sp_w_cskin.length; i++){
			sp_w_cskin[i] = getAnimatedSprite("sp_face_" + ENUM_CHARACTER.values()[i].getCode());
			sp_w_cskin[i].setPosition(	400 - sp_w_cskin[i].getWidth() / 2f,
										140 - sp_w_cskin[i].getWidth() / 2f);
			sheet_cskin.attachChild(sp_w_cskin[i]);
		}
		text_wtheme_cskin = getTEXT_C(gd.getFont(FONTS.FONT_K20), 50);
		text_wtheme_cskin.setText("使用スキン選択");
		text_wtheme_cskin.setPosition(400 - text_wtheme_cskin.getWidth() / 2f, text_wtheme_cskin.getY() + 20);
		sheet_cskin.attachChild(text_wtheme_cskin);
		
		text_wdetail_cskin = getTEXT_C(gd.getFont(FONTS.FONT_K20), 150);
		sheet_cskin.attachChild(text_wdetail_cskin);
		
		// setCskin overwrites this each time the window opens, using the skin currently applied to
		// the selected character.
		selnum_cskin = 0;
		bt_cm_cskin = getBTTextSprite_C(getTiledTextureRegion("bt_long_set").getTextureRegion(2), gd.getFont(FONTS.FONT_K20), false);
		bt_cm_cskin.setPosition(300 - bt_cm_cskin.getWidth() / 2f, 320);
		sheet_cskin.attachChild(bt_cm_cskin);
		
		///////////////////////////////////////////////////////////
		sheet_boxskin = new Entity();
		sheet_boxskin.setVisible(false);
		rect_black.attachChild(sheet_boxskin);
		
    	sp_w_boxskin = getAnimatedSprite("sp_box_set");
    	sp_w_boxskin.setPosition(	400 - sp_w_boxskin.getWidth() / 2f,
    								140 - sp_w_boxskin.getWidth() / 2f);
    	sheet_boxskin.attachChild(sp_w_boxskin);
    	text_wtheme_boxskin = getTEXT_C(gd.getFont(FONTS.FONT_K20), 50);
    	text_wtheme_boxskin.setText("ボックススキン選択\n(見た目のみで効果は変わりません)");
    	text_wtheme_boxskin.setPosition(400 - text_wtheme_boxskin.getWidth() / 2f, window_common.getY() + 20);
    	sheet_boxskin.attachChild(text_wtheme_boxskin);
    	
    	text_wname_boxskin = getTEXT_C(gd.getFont(FONTS.FONT_K20), 50);
    	sheet_boxskin.attachChild(text_wname_boxskin);
    	text_wdetail_boxskin = getTEXT_C(gd.getFont(FONTS.FONT_K20), 150);
    	sheet_boxskin.attachChild(text_wdetail_boxskin);
    	
    	// setBoxSkin keeps this value, so reopening the window shows the box skin viewed last.
    	selnum_boxskin = 0;
    	bt_cm_boxskin = getBTTextSprite_C(getTiledTextureRegion("bt_long_set").getTextureRegion(2), gd.getFont(FONTS.FONT_K20), false);
    	bt_cm_boxskin.setPosition(300 - bt_cm_boxskin.getWidth() / 2f, 320);
    	sheet_boxskin.attachChild(bt_cm_boxskin);
    	
    	///////////////////////////////////////////////////////////
    	sheet_ballskin = new Entity();
    	sheet_ballskin.setVisible(false);
    	rect_black.attachChild(sheet_ballskin);
    	
    	sp_w_ballskin = getAnimatedSprite("sp_ball_set");
    	sp_w_ballskin.setPosition(	400 - sp_w_ballskin.getWidth() / 2f,
									140 - sp_w_ballskin.getWidth() / 2f);
    	sheet_ballskin.attachChild(sp_w_ballskin);
    	text_wtheme_ballskin = getTEXT_C(gd.getFont(FONTS.FONT_K20), 50);
    	text_wtheme_ballskin.setText("ボールスキン選択\n(見た目のみで効果は変わりません)");
    	text_wtheme_ballskin.setPosition(400 - text_wtheme_ballskin.getWidth() / 2f, window_common.getY() + 20);
    	sheet_ballskin.attachChild(text_wtheme_ballskin);
    	
    	text_wname_ballskin = getTEXT_C(gd.getFont(FONTS.FONT_K20), 50);
    	sheet_ballskin.attachChild(text_wname_ballskin);
    	text_wdetail_ballskin = getTEXT_C(gd.getFont(FONTS.FONT_K20), 150);
    	sheet_ballskin.attachChild(text_wdetail_ballskin);
    	
    	// Like the box window, this index is kept when the window is reopened.
    	selnum_ballskin = 0;
    	bt_cm_ballskin = getBTTextSprite_C(getTiledTextureRegion("bt_long_set").getTextureRegion(2), gd.getFont(FONTS.FONT_K20), false);
    	bt_cm_ballskin.setPosition(300 - bt_cm_ballskin.getWidth() / 2f, 320);
    	sheet_ballskin.attachChild(bt_cm_ballskin);

    	///////////////////////////////////////////////////////////
    	sheet_title = new Entity();
    	sheet_title.setVisible(false);
    	// The title window shows text only and has no preview sprite.
    	rect_black.attachChild(sheet_title);

    	text_wtheme_title = getTEXT_C(gd.getFont(FONTS.FONT_K20), 50);
    	text_wtheme_title.setText("肩書き選択\n(効果等はありません)");
    	text_wtheme_title.setPosition(400 - text_wtheme_title.getWidth() / 2f, window_common.getY() + 20);
    	sheet_title.attachChild(text_wtheme_title);

    	text_wname_title = getTEXT_C(gd.getFont(FONTS.FONT_K20), 50);
    	text_wname_title.setPosition(400, 120);
    	sheet_title.attachChild(text_wname_title);
    	text_wdetail_title = getTEXT_C(gd.getFont(FONTS.FONT_K20), 150);
    	sheet_title.attachChild(text_wdetail_title);
    	
    	selnum_title = 0;
    	bt_cm_title = getBTTextSprite_C(getTiledTextureRegion("bt_long_set").getTextureRegion(2), gd.getFont(FONTS.FONT_K20), false);
    	bt_cm_title.setPosition(300 - bt_cm_title.getWidth() / 2f, 320);
    	sheet_title.attachChild(bt_cm_title);
    	text_num_title = getTEXT_C(gd.getFont(FONTS.FONT_K20), 30);
    	// Shows the 1-based position out of the number of titles. update_title rewrites it after
    	// every move.
    	text_num_title.setText("1/" + gd.getTitleData().size());
    	text_num_title.setPosition(400 - text_num_title.getWidth() / 2f, 80);
    	sheet_title.attachChild(text_num_title);
    	
		// Five-step arrows that exist only inside sheet_title, so they appear only with the title
		// window. They sit 10 px below the centre of the window.
		cur_5p_title_l = getBTTextSprite_C("cur", gd.getFont(FONTS.FONT_K20), false);
		cur_5p_title_l.setText(" 5");
		cur_5p_title_l.setPosition(	window_common.getX() + 10,
									window_common.getY() + window_common.getHeight() / 2f - cur_5p_title_l.getHeight() / 2f + 10);
		sheet_title.attachChild(cur_5p_title_l);
		cur_5p_title_r = getBTTextSprite_C("cur", gd.getFont(FONTS.FONT_K20), false);
		cur_5p_title_r.setText("5  ");
		cur_5p_title_r.setFlippedHorizontal(true);
		cur_5p_title_r.setPosition(	window_common.getX() + window_common.getWidth() - 10 - cur_5p_title_r.getWidth(),
									window_common.getY() + window_common.getHeight() / 2f - cur_5p_title_r.getHeight() / 2f + 10);
		sheet_title.attachChild(cur_5p_title_r);

		///////////////////////////////////////////////////////////
		sp_set = getSprite("sp_set");
		sp_set.setZIndex(150);
		sp_set.setVisible(false);
		rect_black.attachChild(sp_set);

		sp_selected = getSprite("sp_selected");
		sp_selected.setZIndex(150);
		sp_selected.setVisible(false);
		rect_black.attachChild(sp_selected);
		
		// Applies the z-indices of the scene's direct children so that sheet_back, sheet_main and
		// rect_black draw in that order.
		this.sortChildren();
		
	    // Uses the same state test as plusLoadContents, so when the state is 1 the music is
	    // neither prepared nor restarted.
	    if(gd.bzm.getState() != 1){
			gd.bzm.playStart();
	    }
	}


	@Override
	public void plusLoadContents(){
	   	if(gd.bzm.getState() != 1){
    		gd.bzm.prepareBGM(R.raw.hinabreaker_maintheme);
    	}
    	for(int i = 0; i < ENUM_CHARACTER.values().length; i++){
    		int x = gd.getCD(ENUM_CHARACTER.values()[i]).getSkinDetail().size();
    		if(x >= 5)x = 5;
    		int y = (gd.getCD(ENUM_CHARACTER.values()[i]).getSkinDetail().size() - 1) / 5 + 1;
    		// The "sp_face_" + code name is the key that prepare uses for sp_faces, sp_w_chara and
    		// sp_w_cskin.
    		arTTR.add(new DefineAnimatedSpriteBase(	"sp_face_" + ENUM_CHARACTER.values()[i].getCode(),
    												"common/sp_face_" + ENUM_CHARACTER.values()[i].getCode(),
    												new Intint(x,y)));
    	}
	}


	@Override
	public void plusEndSceneRelease() {
		print("endscene");
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent e){
		if(e.getAction() == KeyEvent.ACTION_DOWN){
			if(e.getKeyCode() == KeyEvent.KEYCODE_BACK){
				ma.GameFinish();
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
	public boolean onSceneTouchEvent(Scene pScene,TouchEvent pte){
		// The touch position is recorded for every event before any phase check.
		pos.x = pte.getX();
		pos.y = pte.getY();
		if(pte.getAction() == TouchEvent.ACTION_DOWN){
			if(phase == PHASE.MAIN){
				for(BTTextSprite bts : bt_mains){
					bts.checkTouch();
				}
				bt_main_detail.checkTouch();
				bt_main_match.checkTouch();
				bt_main_title.checkTouch();

			}else if(phase == PHASE.CHARASELECT){
				cur_l.checkTouch();
				cur_r.checkTouch();
				bt_window_close.checkTouch();
				bt_cm_chara.checkTouch();

			}else if(phase == PHASE.CSKIN){
				cur_l.checkTouch();
				cur_r.checkTouch();
				bt_window_close.checkTouch();
				bt_cm_cskin.checkTouch();

			}else if(phase == PHASE.BOXSKIN){
				cur_l.checkTouch();
				cur_r.checkTouch();
				bt_window_close.checkTouch();
				bt_cm_boxskin.checkTouch();

			}else if(phase == PHASE.BALLSKIN){
				cur_l.checkTouch();
				cur_r.checkTouch();
				bt_window_close.checkTouch();
				bt_cm_ballskin.checkTouch();

			}else if(phase == PHASE.TITLE){
				cur_l.checkTouch();
				cur_r.checkTouch();
				cur_5p_title_l.checkTouch();
				cur_5p_title_r.checkTouch();
				bt_window_close.checkTouch();
				bt_cm_title.checkTouch();

			}else if(phase == PHASE.DETAIL){
				bt_window_close.checkTouch();
			}
			
		}else if(pte.getAction() == TouchEvent.ACTION_UP || pte.getAction() == TouchEvent.ACTION_CANCEL){
			
			// In an else-if chain, the earlier buttons win when a release satisfies more than one
			// check.
			if(phase == PHASE.MAIN){

				if(bt_mains[0].checkRelease()){
					setChara();
					gd.pse(SOUNDS.DECIDE);
				}else if(bt_mains[1].checkRelease()){
					setCskin();
					gd.pse(SOUNDS.DECIDE);
				}else if(bt_mains[2].checkRelease()){
					setBoxSkin();
					gd.pse(SOUNDS.DECIDE);
				}else if(bt_mains[3].checkRelease()){
					setBallSkin();
					gd.pse(SOUNDS.DECIDE);
				}else if(bt_mains[4].checkRelease()){
					setTitle();
					gd.pse(SOUNDS.DECIDE);
				}else if(bt_main_detail.checkRelease()){
					setDetail();
					gd.pse(SOUNDS.PRESS);
				}else if(bt_main_match.checkRelease()){
					// Switching to MOVE before the 0.4 s fade starts keeps further touches from
					// acting while the fade runs. The next scene is loaded only after the fade
					// finishes.
					phase = PHASE.MOVE;
					setFadeOut(0.4f, new IEntityModifierListener() {
						
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
						
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							EndSceneRelease();
							ma.CallLoadingScene(new LobbyScene(ma), true);
						}
					});
					gd.pse(SOUNDS.DECIDE);
					
				}else if(bt_main_title.checkRelease()){
					phase = PHASE.MOVE;
					setFadeOut(0.4f, new IEntityModifierListener() {
						
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
						
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							EndSceneRelease();
							ma.CallLoadingScene(new TitleScene(ma), true);
						}
					});
					gd.pse(SOUNDS.CANCEL);
				}
				
			}else if(phase == PHASE.CHARASELECT){
				
				if(cur_l.checkRelease()){
					selnum_chara--;
					// Moving left from index 0 wraps to the last character. With 4 characters the
					// index cycles 3, 2, 1, 0, 3.
					if(selnum_chara < 0)selnum_chara = ENUM_CHARACTER.values().length - 1;
					update_Chara();
					gd.pse(SOUNDS.CUR);
				}else if(cur_r.checkRelease()){
					selnum_chara++;
					if(selnum_chara >= ENUM_CHARACTER.values().length)selnum_chara = 0;
					update_Chara();
					gd.pse(SOUNDS.CUR);
				}else if(bt_window_close.checkRelease()){
					//閉じる
					phase = PHASE.MAIN;
					// detChara hides the window, then update_main redraws the panel so it reflects
					// any character chosen inside the window.
					detChara();
					update_main();
					gd.pse(SOUNDS.CANCEL);
				}else if(bt_cm_chara.checkRelease()){
					// An owned character becomes the one in use. Otherwise its price is passed to
					// pd.minusMoney and it is marked as usable. In both cases update_Chara
					// refreshes the labels.
					if(pd.getCharaUseFlag(selnum_chara)){
						//使用可能なら使用キャラ
						pd.cud.setSelChara(ENUM_CHARACTER.values()[selnum_chara], true);
						update_Chara();
						gd.pse(SOUNDS.CHOOSE);
					}else{
						//購入
						pd.minusMoney(ENUM_CHARACTER.values()[selnum_chara].getPrice(), true);
						pd.setCharaUseFlag(selnum_chara, true, true);
						update_Chara();
						gd.pse(SOUNDS.BUY);
					}
				}

				
			}else if(phase == PHASE.CSKIN){
				
				if(cur_l.checkRelease()){
					selnum_cskin--;
					// The skin count comes from the character currently in use, because this
					// window only edits that character's skins.
					if(selnum_cskin < 0) selnum_cskin = gd.getCD(pd.cud.getSelChara()).getSkinDetail().size() - 1;
					update_Cskin();
					gd.pse(SOUNDS.CUR);
				}else if(cur_r.checkRelease()){
					selnum_cskin++;
					if(selnum_cskin >= gd.getCD(pd.cud.getSelChara()).getSkinDetail().size()) selnum_cskin = 0;
					update_Cskin();
					gd.pse(SOUNDS.CUR);
				}else if(bt_window_close.checkRelease()){
					//閉じる
					phase = PHASE.MAIN;
					detCskin();
					update_main();
					gd.pse(SOUNDS.CANCEL);
				}else if(bt_cm_cskin.checkRelease()){
					// Skin ownership is looked up by the pair (character ordinal, skin index).
					if(pd.getCskinUseFlag(pd.cud.getSelChara().ordinal(), selnum_cskin)){
						//使用可能ならセット
						pd.cud.setCharaSkin(pd.cud.getSelChara().ordinal(), selnum_cskin, true);
						update_Cskin();
						gd.pse(SOUNDS.CHOOSE);
					}else{
						//購入
						pd.minusMoney(gd.getCD(pd.cud.getSelChara()).getSkinDetail().get(selnum_cskin).num, true);
						pd.setCskinUseFlag(pd.cud.getSelChara().ordinal(), selnum_cskin, true, true);
						update_Cskin();
						gd.pse(SOUNDS.BUY);
					}
				}
				
			}else if(phase == PHASE.BOXSKIN){
				
				if(cur_l.checkRelease()){
					selnum_boxskin--;
					// Wraps across all ENUM_BOXSKIN values, which match the tiles of sp_box_set.
					if(selnum_boxskin < 0) selnum_boxskin = ENUM_BOXSKIN.values().length - 1;
					update_boxskin();
					gd.pse(SOUNDS.CUR);
				}else if(cur_r.checkRelease()){
					selnum_boxskin++;
					if(selnum_boxskin >= ENUM_BOXSKIN.values().length) selnum_boxskin = 0;
					update_boxskin();
					gd.pse(SOUNDS.CUR);
				}else if(bt_window_close.checkRelease()){
					//閉じる
					phase = PHASE.MAIN;
					detBoxSkin();
					update_main();
					gd.pse(SOUNDS.CANCEL);
				}else if(bt_cm_boxskin.checkRelease()){
					// Works the same way as the character window: set the skin if it is owned,
					// otherwise pay its price and unlock it.
					if(pd.getUseBoxSkinFlag(selnum_boxskin)){
						//使用可能ならセット
						pd.cud.setBoxSkin(selnum_boxskin, true);
						update_boxskin();
						gd.pse(SOUNDS.CHOOSE);
					}else{
						//購入
						pd.minusMoney(ENUM_BOXSKIN.values()[selnum_boxskin].getPrice(), true);
						pd.setUseBoxSkinFlag(selnum_boxskin, true, true);
						update_boxskin();
						gd.pse(SOUNDS.BUY);
					}
				}
				
			}else if(phase == PHASE.BALLSKIN){
				
				if(cur_l.checkRelease()){
					selnum_ballskin--;
					// Wraps across ENUM_BALLSKIN in the same way that the box window wraps across
					// ENUM_BOXSKIN.
					if(selnum_ballskin < 0) selnum_ballskin = ENUM_BALLSKIN.values().length - 1;
					update_ballskin();
					gd.pse(SOUNDS.CUR);
				}else if(cur_r.checkRelease()){
					selnum_ballskin++;
					if(selnum_ballskin >= ENUM_BALLSKIN.values().length) selnum_ballskin = 0;
					update_ballskin();
					gd.pse(SOUNDS.CUR);
				}else if(bt_window_close.checkRelease()){
					//閉じる
					phase = PHASE.MAIN;
					detBallSkin();
					update_main();
					gd.pse(SOUNDS.CANCEL);
				}else if(bt_cm_ballskin.checkRelease()){
					if(pd.getUseBallSkinFlag(selnum_ballskin)){
						//使用可能ならセット
						pd.cud.setBallSkin(selnum_ballskin, true);
						update_ballskin();
						gd.pse(SOUNDS.CHOOSE);
					}else{
						//購入
						pd.minusMoney(ENUM_BALLSKIN.values()[selnum_ballskin].getPrice(), true);
						pd.setUseBallSkinFlag(selnum_ballskin, true, true);
						update_ballskin();
						gd.pse(SOUNDS.BUY);
					}
				}

				
			}else if(phase == PHASE.TITLE){

				if(cur_l.checkRelease()){
					selnum_title--;
					// Wraps across the title list that gd.getTitleData() returns.
					if(selnum_title < 0) selnum_title = gd.getTitleData().size() - 1;
					update_title();
					gd.pse(SOUNDS.CUR);
				}else if(cur_r.checkRelease()){
					selnum_title++;
					if(selnum_title >= gd.getTitleData().size()) selnum_title = 0;
					update_title();
					gd.pse(SOUNDS.CUR);
				}else if(cur_5p_title_l.checkRelease()){
					// The five-step moves do not wrap by remainder. With 12 titles, going from 3
					// to -2 jumps to 11, and going from 9 to 14 jumps to 0.
					selnum_title -= 5;
					if(selnum_title < 0) selnum_title = gd.getTitleData().size() - 1;
					update_title();
					gd.pse(SOUNDS.CUR);
				}else if(cur_5p_title_r.checkRelease()){
					selnum_title += 5;
					if(selnum_title >= gd.getTitleData().size()) selnum_title = 0;
					update_title();
					gd.pse(SOUNDS.CUR);
				}else if(bt_window_close.checkRelease()){
					//閉じる
					phase = PHASE.MAIN;
					detTitle();
					update_main();
					gd.pse(SOUNDS.CANCEL);
				}else if(bt_cm_title.checkRelease()){
					if(pd.getTitleUseFlag(selnum_title)){
						// Pressing on the title already in use clears it to "", which update_main
						// then shows as having no title. Titles are compared by string equality.
						if(pd.cud.getTitle().equals(gd.getTitleData(selnum_title))){
							//外す
							pd.cud.setTitle("", true);
							update_title();
							gd.pse(SOUNDS.CANCEL);
						}else{
							//使用可能ならセット
							pd.cud.setTitle(gd.getTitleData(selnum_title), true);
							update_title();
							gd.pse(SOUNDS.CHOOSE);
						}
					}else{
						//購入
						pd.minusMoney(2000, true);
						pd.setTitleUseFlag(selnum_title, true, true);
						update_title();
						gd.pse(SOUNDS.BUY);
					}
				}

			}else if(phase == PHASE.DETAIL){
				
				// Closing the detail window skips update_main, because the detail view changes
				// nothing that the main panel shows.
				if(bt_window_close.checkRelease()){
					//閉じる
					phase = PHASE.MAIN;
					detDetail();
					gd.pse(SOUNDS.CANCEL);
				}
				
			}
			// Cleared after every up or cancel event, whatever the phase and whether or not any
			// button acted.
			lastbt = null;
		}
		
		return false;
	}
	
	/**
	 * Reads the values currently in use from pd.cud, writes them into the five main-panel texts,
	 * recentres each text after it changes width, and sets the sprite tiles to match.
	 */
	private void update_main(){
		//skin
		text_main_boxskin.setText("ボックススキン\n【" + ENUM_BOXSKIN.values()[pd.cud.getBoxSkin()].getName() + "】");
		// Centres the label over its sprite: spriteX + spriteWidth / 2 - textWidth / 2. It has to
		// follow setText, because the width depends on the new text.
		text_main_boxskin.setX(sp_main_boxskin.getX() + sp_main_boxskin.getWidth() / 2f - text_main_boxskin.getWidth() / 2f);
		// The box skin index doubles as the tile index, which relies on the tile grid built from
		// ENUM_BOXSKIN.getTile().
		sp_main_boxskin.setCurrentTileIndex(pd.cud.getBoxSkin());
		//skin
		text_main_ballskin.setText("ボールスキン\n【" + ENUM_BALLSKIN.values()[pd.cud.getBallSkin()].getName() + "】");
		text_main_ballskin.setX(sp_main_ballskin.getX() + sp_main_ballskin.getWidth() / 2f - text_main_ballskin.getWidth() / 2f);
		sp_main_ballskin.setCurrentTileIndex(pd.cud.getBallSkin());
		
		//title
		String title = "肩書き\n";
		// An empty title string stands for "no title" and gets its own placeholder text.
		if(pd.cud.getTitle().isEmpty()) title += "【なし】";
		else title += "【" + pd.cud.getTitle() + "】";
		text_main_title.setText(title);
		text_main_title.setX(450 - text_main_title.getWidth() / 2f);
		
		text_main_chara.setText(
				"使用キャラクター\n"
				+ "【" + pd.cud.getSelChara().getName() + "】");
		text_main_chara.setX(180f - text_main_chara.getWidth() / 2f);

		text_main_cskin.setText(
				"キャラスキン\n"
				+ "【" + gd.getCD(pd.cud.getSelChara()).getSkinDetail()
				.get(pd.cud.getCharaSkin(pd.cud.getSelChara().ordinal())).s + "】");
		text_main_cskin.setX(180f - text_main_cskin.getWidth() / 2f);
		
		// Every face is hidden and moved 30 px below the character text first, so only the
		// selected character's face stays visible after the change.
		for(int i = 0; i < sp_faces.length; i++){
			sp_faces[i].setVisible(false);
			sp_faces[i].setPosition(180f - sp_faces[i].getWidth() / 2f, text_main_chara.getY() + text_main_chara.getHeight() + 30 );
		}
		sp_faces[pd.cud.getSelChara().ordinal()].setVisible(true);
		// The face shows the tile of the skin currently applied to that character.
		sp_faces[pd.cud.getSelChara().ordinal()].setCurrentTileIndex(pd.cud.getCharaSkin(pd.cud.getSelChara().ordinal()));
		
	}
	
	private void setChara(){
		// Shows the character window and puts the arrows level with the vertical centre of the
		// first face sprite.
		phase = PHASE.CHARASELECT;
		rect_black.setVisible(true);
		cur_l.setVisible(true);
		cur_r.setVisible(true);
		cur_l.setY(sp_w_chara[0].getY() + sp_w_chara[0].getHeight() / 2f - cur_l.getHeight() / 2f);
		cur_r.setY(sp_w_chara[0].getY() + sp_w_chara[0].getHeight() / 2f - cur_l.getHeight() / 2f);
		bt_window_close.setVisible(true);
		sheet_chara.setVisible(true);
		update_Chara();
	}
	
	private void detChara(){
		// Hides sp_selected so its stamp does not show up in a window that is opened later.
		rect_black.setVisible(false);
		sheet_chara.setVisible(false);
		sp_selected.setVisible(false);
	}
	
	/**
	 * Shows only the face of the character being viewed, at tile 0. It then builds the status text
	 * and sets the commit button to one of three states: selectable, already in use (darkened,
	 * with the stamp), or locked with the price and balance shown.
	 */
	private void update_Chara(){
		for(int i = 0; i < ENUM_CHARACTER.values().length; i++){
			sp_w_chara[i].setVisible(false);
			sp_w_chara[i].setCurrentTileIndex(0);
		}
		sp_w_chara[selnum_chara].setVisible(true);
		// The stamp is hidden first, so it appears only when the check below finds that this
		// character is the one in use.
		sp_selected.setVisible(false);
		
		//キャラクター名、使用可能表示、切り替え
		String s = ENUM_CHARACTER.values()[selnum_chara].getName();
		if(pd.getCharaUseFlag(selnum_chara)){
			s += "\n使用可能";
			bt_cm_chara.setText("選択する");
			bt_cm_chara.setBindColor_Reset();
			if(pd.cud.getSelChara().equals(ENUM_CHARACTER.values()[selnum_chara])){
				sp_selected.setVisible(true);
				sp_selected.setPosition(250, 60);
				sp_selected.setRotation(-10f);
				bt_cm_chara.setBindColor_Dark();
			}
		}else{
			s += "\nロックされています\n";
			s += "価格：" + ENUM_CHARACTER.values()[selnum_chara].getPrice() + "P\n";
			s += "所持P：" + pd.getMoney() + "P";
			bt_cm_chara.setText("購入して\nロックを解除");
			// The buy button is darkened when the player cannot afford the price. For example, a
			// price of 3000 against 2500 points gives a dark button.
			if(pd.getMoney() >= ENUM_CHARACTER.values()[selnum_chara].getPrice()){
				bt_cm_chara.setBindColor_Reset();
			}else{
				bt_cm_chara.setBindColor_Dark();
			}
		}
		text_wdetail_chara.setText(s);
		// Centred on x = 400 at y = 232, after setText has set the new width.
		text_wdetail_chara.setPosition(400 - text_wdetail_chara.getWidth() / 2f, 232);
		text_chara_spellA.setText("スペルA" + ENUM_CHARACTER.values()[selnum_chara].getSpellAInfo());
		// Centred horizontally in the panel's own coordinates, 10 px from its top.
		text_chara_spellA.setPosition(rect_chara_spellA.getWidth() / 2f - text_chara_spellA.getWidth() / 2f, 10);
		text_chara_spellB.setText("スペルB" + ENUM_CHARACTER.values()[selnum_chara].getSpellBInfo());
		text_chara_spellB.setPosition(rect_chara_spellB.getWidth() / 2f - text_chara_spellB.getWidth() / 2f, 10);
	}

	private void setCskin(){
		// Opens on the skin currently applied to the character in use, not on the skin viewed
		// last.
		selnum_cskin = pd.cud.getCharaSkin(pd.cud.getSelChara().ordinal());
		phase = PHASE.CSKIN;
		rect_black.setVisible(true);
		cur_l.setVisible(true);
		cur_r.setVisible(true);
		cur_l.setY(sp_w_cskin[0].getY() + sp_w_cskin[0].getHeight() / 2f - cur_l.getHeight() / 2f);
		cur_r.setY(sp_w_cskin[0].getY() + sp_w_cskin[0].getHeight() / 2f - cur_l.getHeight() / 2f);
		bt_window_close.setVisible(true);
		sheet_cskin.setVisible(true);
		update_Cskin();
	}
	
	private void detCskin(){
		rect_black.setVisible(false);
		sheet_cskin.setVisible(false);
		sp_selected.setVisible(false);
	}
	
	/**
	 * Every face sprite is set to tile selnum_cskin, but only the face of the character in use is
	 * shown, so the preview is that character wearing the skin being viewed.
	 */
	private void update_Cskin(){
		for(int i = 0; i < ENUM_CHARACTER.values().length; i++){
			sp_w_cskin[i].setVisible(false);
			sp_w_cskin[i].setCurrentTileIndex(selnum_cskin);
		}
		sp_w_cskin[pd.cud.getSelChara().ordinal()].setVisible(true);
		sp_selected.setVisible(false);

		//スキン名、使用可能表示、切り替え
		String s = gd.getCD(pd.cud.getSelChara()).getSkinDetail().get(selnum_cskin).s;
		// Ownership and the stamp check both use the character in use together with selnum_cskin.
		if(pd.getCskinUseFlag(pd.cud.getSelChara().ordinal(), selnum_cskin)){
			s += "\n使用可能";
			bt_cm_cskin.setText("選択する");
			bt_cm_cskin.setBindColor_Reset();
			if(pd.cud.getCharaSkin(pd.cud.getSelChara().ordinal()) == selnum_cskin){
				sp_selected.setVisible(true);
				sp_selected.setPosition(250, 60);
				sp_selected.setRotation(-10f);
				bt_cm_cskin.setBindColor_Dark();
			}
		}else{
			int price = gd.getCD(pd.cud.getSelChara()).getSkinDetail().get(selnum_cskin).num;
			s += "\nロックされています\n";
			s += "価格：" + price + "P\n";
			s += "所持P：" + pd.getMoney() + "P";
			bt_cm_cskin.setText("購入して\nロックを解除");
			if(pd.getMoney() >= price){
				bt_cm_cskin.setBindColor_Reset();
			}else{
				bt_cm_cskin.setBindColor_Dark();
			}
		}
		text_wdetail_cskin.setText(s);
		text_wdetail_cskin.setPosition(400 - text_wdetail_cskin.getWidth() / 2f, 232);
	}
	
	
	/**
	 * Shows the box window and lines the arrows up with the centre of the box preview.
	 */
	private void setBoxSkin(){
		phase = PHASE.BOXSKIN;
		rect_black.setVisible(true);
		cur_l.setVisible(true);
		cur_r.setVisible(true);
		cur_l.setY(sp_w_boxskin.getY() + sp_w_boxskin.getHeight() / 2f - cur_l.getHeight() / 2f);
		cur_r.setY(sp_w_boxskin.getY() + sp_w_boxskin.getHeight() / 2f - cur_l.getHeight() / 2f);
		bt_window_close.setVisible(true);
		sheet_boxskin.setVisible(true);
		update_boxskin();
	}
	
	private void detBoxSkin(){
		rect_black.setVisible(false);
		sheet_boxskin.setVisible(false);
		// The box, ball and title windows use sp_set, so this hides sp_set and leaves sp_selected
		// alone.
		sp_set.setVisible(false);
	}
	
	/**
	 * Shows the box skin at selnum_boxskin through its tile and name, then writes the status text.
	 * An owned skin gets a set button, and the button is darkened with the sp_set stamp if that
	 * skin is in use. A locked skin shows the price and balance, with the button darkened when the
	 * balance is too low.
	 */
	private void update_boxskin(){
		sp_w_boxskin.setCurrentTileIndex(selnum_boxskin);
		text_wname_boxskin.setText(ENUM_BOXSKIN.values()[selnum_boxskin].getName());
		text_wname_boxskin.setPosition(400 - text_wname_boxskin.getWidth() / 2f, 200);
		sp_set.setVisible(false);
		String s;
		if(pd.getUseBoxSkinFlag(selnum_boxskin)){
			s = "使用可能";
			bt_cm_boxskin.setText("セットする");
			bt_cm_boxskin.setBindColor_Reset();
			if(pd.cud.getBoxSkin() == selnum_boxskin){
				sp_set.setVisible(true);
				sp_set.setPosition(310, 100);
				sp_set.setRotation(-10f);
				bt_cm_boxskin.setBindColor_Dark();
			}
		}else{
			s = "ロックされています\n";
			s += "価格：" + ENUM_BOXSKIN.values()[selnum_boxskin].getPrice() + "P\n";
			s += "所持P：" + pd.getMoney() + "P";
			bt_cm_boxskin.setText("購入して\nロックを解除");
			if(pd.getMoney() >= ENUM_BOXSKIN.values()[selnum_boxskin].getPrice()){
				bt_cm_boxskin.setBindColor_Reset();
			}else{
				bt_cm_boxskin.setBindColor_Dark();
			}
		}
		text_wdetail_boxskin.setText(s);
		text_wdetail_boxskin.setPosition(400 - text_wdetail_boxskin.getWidth() / 2f, 250);
	}


	/**
	 * Mirrors setBoxSkin for the ball preview.
	 */
	private void setBallSkin(){
		phase = PHASE.BALLSKIN;
		rect_black.setVisible(true);
		cur_l.setVisible(true);
		cur_r.setVisible(true);
		cur_l.setY(sp_w_ballskin.getY() + sp_w_ballskin.getHeight() / 2f - cur_l.getHeight() / 2f);
		cur_r.setY(sp_w_ballskin.getY() + sp_w_ballskin.getHeight() / 2f - cur_l.getHeight() / 2f);
		bt_window_close.setVisible(true);
		sheet_ballskin.setVisible(true);
		update_ballskin();
	}
	private void detBallSkin(){
		rect_black.setVisible(false);
		sheet_ballskin.setVisible(false);
		sp_set.setVisible(false);
	}
	
	/**
	 * Mirrors update_boxskin, using ENUM_BALLSKIN and the ball skin in use.
	 */
	private void update_ballskin(){
		sp_w_ballskin.setCurrentTileIndex(selnum_ballskin);
		text_wname_ballskin.setText(ENUM_BALLSKIN.values()[selnum_ballskin].getName());
		text_wname_ballskin.setPosition(400 - text_wname_ballskin.getWidth() / 2f, 200);
		sp_set.setVisible(false);
		String s;
		if(pd.getUseBallSkinFlag(selnum_ballskin)){
			s = "使用可能";
			bt_cm_ballskin.setText("セットする");
			bt_cm_ballskin.setBindColor_Reset();
			if(pd.cud.getBallSkin() == selnum_ballskin){
				sp_set.setVisible(true);
				sp_set.setPosition(310, 100);
				sp_set.setRotation(-10f);
				bt_cm_ballskin.setBindColor_Dark();
			}
		}else{
			s = "ロックされています\n";
			s += "価格：" + ENUM_BALLSKIN.values()[selnum_ballskin].getPrice() + "P\n";
			s += "所持P：" + pd.getMoney() + "P";
			bt_cm_ballskin.setText("購入して\nロックを解除");
			if(pd.getMoney() >= ENUM_BALLSKIN.values()[selnum_ballskin].getPrice()){
				bt_cm_ballskin.setBindColor_Reset();
			}else{
				bt_cm_ballskin.setBindColor_Dark();
			}
		}
		text_wdetail_ballskin.setText(s);
		text_wdetail_ballskin.setPosition(400 - text_wdetail_ballskin.getWidth() / 2f, 250);
	}


	private void setTitle(){
		// The arrows are lined up with the title name text, since the title window has no sprite.
		phase = PHASE.TITLE;
		rect_black.setVisible(true);
		cur_l.setVisible(true);
		cur_r.setVisible(true);
		cur_l.setY(text_wname_title.getY() + text_wname_title.getHeight() / 2f - cur_l.getHeight() / 2f);
		cur_r.setY(text_wname_title.getY() + text_wname_title.getHeight() / 2f - cur_l.getHeight() / 2f);
		bt_window_close.setVisible(true);
		sheet_title.setVisible(true);
		update_title();
	}
	private void detTitle(){
		rect_black.setVisible(false);
		sheet_title.setVisible(false);
		sp_set.setVisible(false);
	}
	
	/**
	 * Unlike the other windows, the button stays in its normal colour when this title is already
	 * in use, and its label changes to the release text, because pressing it then clears the
	 * title.
	 */
	private void update_title(){
		text_wname_title.setText(gd.getTitleData(selnum_title));
		text_wname_title.setPosition(400 - text_wname_title.getWidth() / 2f, 120);
		sp_set.setVisible(false);
		String s;
		if(pd.getTitleUseFlag(selnum_title)){
			s = "使用可能";
			bt_cm_title.setText("セットする");
			bt_cm_title.setBindColor_Reset();
			if(pd.cud.getTitle().equals(gd.getTitleData(selnum_title))){
				sp_set.setVisible(true);
				sp_set.setPosition(310, 100);
				sp_set.setRotation(-10f);
				bt_cm_title.setText("解除する");
			}
		}else{
			s = "ロックされています\n";
			s += "価格：2000P\n";
			s += "所持P：" + pd.getMoney() + "P";
			bt_cm_title.setText("購入して\nロックを解除");
			// The fixed 2000 price must stay the same as the amount deducted in onSceneTouchEvent.
			if(pd.getMoney() >= 2000){
				bt_cm_title.setBindColor_Reset();
			}else{
				bt_cm_title.setBindColor_Dark();
			}
		}
		// Shows a 1-based count: index 0 of 12 titles appears as "1/12".
		text_num_title.setText((selnum_title + 1) + "/" + gd.getTitleData().size());
		text_num_title.setPosition(400 - text_num_title.getWidth() / 2f, 80);
		text_wdetail_title.setText(s);
		text_wdetail_title.setPosition(400 - text_wdetail_title.getWidth() / 2f, 250);
	}
	
	/**
	 * Builds four lines from the player's name, points, win count and the rank that
	 * RankNameClass.getRank gives for that win count. The text is placed 30 px inside the left
	 * edge of the window and centred vertically.
	 */
	private void setDetail(){
		phase = PHASE.DETAIL;
		rect_black.setVisible(true);
		sheet_w_detail.setVisible(true);
		
		String s = "";
		s += "【プレイヤー名】　" + pd.cud.getPlayerName() + "\n";
		s += "【所持P】　" + pd.getMoney() + "ポイント\n";
		s += "【勝利数】　" + pd.cud.getWins() + "\n";
		s += "【段位】　" + RankNameClass.getRank(pd.cud.getWins()) + "\n";
		
		text_w_detail.setText(s);
		text_w_detail.setPosition(	window_common.getX() + 30,
									window_common.getY() + window_common.getHeight() / 2f - text_w_detail.getHeight() / 2f);
		// Hides the arrows because the detail view has nothing to cycle through. The next set
		// method makes them visible again.
		cur_r.setVisible(false);
		cur_l.setVisible(false);
		bt_window_close.setVisible(true);
	}
	
	/**
	 * Leaves the arrow visibility unchanged. They stay hidden along with rect_black until another
	 * window's set method shows them.
	 */
	private void detDetail(){
		rect_black.setVisible(false);
		sheet_w_detail.setVisible(false);
	}

}
