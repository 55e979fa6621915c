/*
 * Runs one networked physics battle between the local player and a remote opponent. prepare builds
 * the HUD and a Box2D world and sends a sync request; once that succeeds, the stage is built and
 * turns alternate. Each frame, onManagedUpdate drives a PHASE state machine and polls the status
 * fields that Volley callbacks set. A touch picks a command and a position. The command is placed
 * locally and posted to the server, and the opponent's command, fetched the same way, is replayed
 * through the same setObj methods. A contact listener applies each object's special effect, and
 * the match ends on a fallen Hina, a timeout or five turns per side.
 */
package isy.hina.battle.mld;

import miroTo.BTAnimatedSprite;
import miroTo.BTTextSprite;
import miroTo.BTsprite;
import miroTo.BaseScene;
import miroTo.Connected_Status;
import miroTo.DefineAnimatedSpriteBase;
import miroTo.FONTS;
import miroTo.Intint;
import miroTo.MultiSceneActivity;
import miroTo.SOUNDS;
import miroTo.StringBoolean;
import miroTo.TextureCode;

import android.util.Log;
import android.view.KeyEvent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.scene.background.ParallaxBackground;
import org.andengine.entity.shape.IShape;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.debugdraw.DebugRenderer;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBackIn;
import org.andengine.util.modifier.ease.EaseBackOut;
import org.andengine.util.modifier.ease.EaseElasticOut;
import org.andengine.util.modifier.ease.EaseSineInOut;
import org.andengine.util.modifier.ease.EaseSineOut;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The usual phase flow is SYNC, then TURN_PLAYER or TURN_ENEMY, then SELECT_PLAYER and
 * PLAYER_ACTIVE or ENEMY_ACTIVE, then back to a turn. It leaves through GAMESET or
 * TIMEUP_PLAYER/TIMEUP_ENEMY into RESULT and END. FAILSYNC and ERROREND are side exits that wait
 * for an OK press before END.
 */
public class MainScene extends BaseScene {
	//players parameter
	private final boolean DEBUGMODE = false;
	//global
	private CONNECT_STATUS cs_send, cs_receive;
	private PHASE phase;
	private SELECTACTIVE selectactive;
	private BATTLERESULT battleresult;
	private int checkForceStopCount;
	//world
	private CustomFixedStepPhysicsWorld world;
	private boolean kirikae = false;
	private int coworld = 0;
	/**
	 * The player's turn length is counted in update calls. The time bar is drawn 150 pixels wide
	 * scaled by count_timeremain/limit_timeremain, so at 450 remaining it is 75 wide.
	 */
	private final int limit_timeremain = 900;
	/**
	 * Every placed or stage object gets the ISOBJ tag. Only the Hina sprite gets ISSPHINA, so the
	 * active-phase scan can find it among the scene's children and test whether it has left the
	 * screen.
	 */
	private final int ISOBJ = 10,ISSPHINA = 99;
	//players data
	private int firstflag = 0,stageNum = 0,tmpwins = 0;
	/**
	 * The spell flags darken the spell buttons and cancel the no-spell bonus; collecting the
	 * treasure clears both. hitHina can only be set while the player's own move is active. The two
	 * timeup flags lower the play and win bonuses.
	 */
	private boolean spell1used, spell2used,hitHina,timeupWin,timeupLose;
	/**
	 * Counts receive polls that ended in a transport ERROR. It resets on a successful receive and
	 * at each enemy turn start, and at 12 the match ends with the error screen.
	 */
	private int count_error;
	/**
	 * isUsedSpell lasts one turn and exempts that turn from the negative tally. Once
	 * negativePunish is set it is never cleared in this scene: it darkens both spell buttons and
	 * cuts the final points to 25%.
	 */
	private boolean isUsedSpell,negativePunish,gotOtakara;
	
	/**
	 * Holds the opponent's move as fetched. receivePos is (-1,-1) while no move has arrived; the
	 * TURN_ENEMY poll replays a move once both coordinates are non-negative.
	 */
	private int receiveCommand;
	/**
	 * sendPos holds the touch position of the player's last move. getParams reads it when each
	 * request is built, so every retry posts the same command and position.
	 */
	private Intint sendPos,receivePos;
	//counter	
	private int count_sync,
	count_send,count_receive,count_end,
	trycount_sync, trycount_send,trycount_end,
	count_turn_player,count_turn_enemy,tmpPlayerPass,
	sendCommand,
	count_useIbukiKensetsu,count_useMuishiki,	
	count_timeremain,count_timerEnemyTurn,count_gameset,count_pbg,
	count_hitsound,count_muishiki,count_negative;
	
	
	//players
	private BTsprite bt_command_box, bt_command_ball;
	private BTAnimatedSprite bt_command_spell1,bt_command_spell2;
	private Sprite sp_miniwindow, 	sp_loadsync;
	/**
	 * sp_battleresult shows tile 0 for a win, 1 for a loss and 2 for a draw. sp_turninfo shows
	 * tile 0 for the player's turn and 1 for the enemy's, each plus 2 on the fifth turn.
	 */
	private AnimatedSprite sp_battleresult,sp_turninfo;
	
	
	private Sprite sp_gamesetinfo,sp_timeupinfo;
	
	private Text text_sync,text_step,text_pos,text_dbdetail;
	private Sprite sp_negative;
	private Text text_name_player, text_title_player;
	private Text text_name_enemy, text_title_enemy;
	private Sprite sp_titlewindow_player,sp_titlewindow_enemy;
	private Sprite sp_namewindow_player,sp_namewindow_enemy;
	private Sprite sp_timeremain;
	/**
	 * sheet_bts groups the four command buttons and the negative mark so they slide as one.
	 * sheet_timeremain groups the timer sprite with its two bars.
	 */
	private Entity sheet_bts,sheet_timeremain;
	private Text text_selectInfo;
	private Sprite sp_balloon;
	/**
	 * Both bars are 150 by 15 and drawn at the same spot. Only the main bar's width changes, so
	 * the dark back shows how much time has gone.
	 */
	private Rectangle rect_timeremain_back,rect_timeremain_main;
	private Sprite bface_player,bface_enemy;
	private Text text_balloon;
	/**
	 * rect_sync is the opaque cover shown until sync succeeds. rect_errorEnd is the error screen,
	 * which holds its own text and OK button.
	 */
	private Rectangle  rect_selectInfo,  rect_sync, rect_errorEnd;
	private ParallaxBackground pbg;
	private Text text_errorend;
	private Sprite bttest_box, bttest_maru;
	private BTTextSprite bt_view,bt_cancel,  bt_failsync,bt_errorend;
	private boolean cancelFlag;
	/**
	 * The voice bubble shown when a thrown object hits the Hina. Its texture is 2×2 tiles, and
	 * beginContact picks one of the four at random.
	 */
	private AnimatedSprite hinavoice;
	private Rectangle rect_result;
	private Text text_result_main,text_result_detail,text_result_rankup;
	/**
	 * While set, onManagedUpdate polls cs_end every 10 updates and resends the end report on
	 * failure. It clears on success or after 10 failed tries.
	 */
	private boolean battleEndSendFlag;
	private Connected_Status cs_end, cs_sync;
	private BTTextSprite bt_result;
	/**
	 * Cooldown for the Hina voice, counted down once per active-phase update. It is set to 240
	 * when the bubble appears and reset to 0 at the start of each move.
	 */
	private int voiceInterval;
	/**
	 * A single explosion sprite shared by every bomb. Each explosion stops it, moves it to the
	 * bomb and replays its nine-tile animation.
	 */
	private AnimatedSprite eff_expl;
	
	/**
	 * endFlag is set by the OK and finish buttons and handled in the next update, which tears the
	 * scene down. flag_send turns on the polling of the current move's send request.
	 */
	private boolean endFlag,flag_send;
	
	/**
	 * Registers the textures this scene needs before loading. TXS entries with isLoad true and a
	 * non-empty path go into arTR under their names, and every non-null TLTXS tiled definition
	 * goes into arTTR. getSprite and the other getters are later called with those same names.
	 */
	public MainScene(MultiSceneActivity baseActivity) {
		super(baseActivity);
		setBackground(new Background(0.0f, 0.3f, 0.0f));
		
		for(int i=0;i<TXS.values().length;i++){
			if(TXS.values()[i].isLoad()&&!TXS.values()[i].getCode().isEmpty()) arTR.add(new TextureCode(TXS.values()[i].getName(), TXS.values()[i].getCode()));
		}
		for(int i=0;i<TLTXS.values().length;i++){
			DefineAnimatedSpriteBase tdas = TLTXS.values()[i].getDas();
			if(tdas!=null)arTTR.add(TLTXS.values()[i].getDas());
		}
	}

	/**
	 * Resets all per-match counters and flags, builds the HUD, parallax background and overlays,
	 * and ends by sending the first sync request. That way the SYNC branch of onManagedUpdate has
	 * a response to wait for.
	 */
	public void prepare() {
		ma.Ad_stop();
		ma.ADmob_stop();
		phase = PHASE.SYNC;
		selectactive = SELECTACTIVE.NONE;
		
		// With gravity (0, 10), +y points down the screen, so every positive-y force applied in
		// this class pushes downward. The contact listener is installed before any body exists, so
		// no contact is missed.
		world = new CustomFixedStepPhysicsWorld(CustomFixedStepPhysicsWorld.STEPSPERSECOND_DEFAULT, new Vector2(0, 10), true,this);
		world.setContactListener(createContactListener());
		
		// DRAW stays the result unless a Hina falls or a timeout sets WIN or LOSE, for example
		// when five turns each pass with the Hina still standing.
		battleresult = BATTLERESULT.DRAW;
		count_timerEnemyTurn = 0;
		
		cs_sync = Connected_Status.WAIT;
		count_sync = 0;
		trycount_sync = 0;
		
		sendCommand = 0;
		sendPos = new Intint(0,0);;
		receiveCommand = 0;
		receivePos = new Intint(0,0);;
		cs_send = CONNECT_STATUS.WAIT;
		count_send= 0;
		trycount_send=0;
		flag_send = false;
		cs_receive = CONNECT_STATUS.WAIT;
		count_receive = 0;
		cs_end = Connected_Status.WAIT;
		count_end = 0;
		trycount_end = 0;
		battleEndSendFlag = false;
		count_turn_player = 0;
		count_turn_enemy = 0;
		spell1used = false;
		spell2used = false;
		count_useIbukiKensetsu = 0;
		count_useMuishiki = 0;
		hitHina = false;
		timeupWin = false;
		timeupLose = false;
		count_hitsound = 0;
		count_error = 0;
		
		
		
		final DebugRenderer dr = new DebugRenderer(world, ma.getVertexBufferObjectManager()); 
		dr.setDrawBodies(true);
		
		text_step = getTEXT_L(gd.getFont(FONTS.FONT_K20), 60);
		text_step.setPosition(10,460);
		text_step.setVisible(false);
		myhud.attachChild(text_step);

		text_pos = getTEXT_L(gd.getFont(FONTS.FONT_K20), 500);
		text_pos.setPosition(10,10);
		text_pos.setZIndex(1000);
		myhud.attachChild(text_pos);
		
		hinavoice = getAnimatedSprite("hinavoice");
		hinavoice.setVisible(false);
		hinavoice.setZIndex(100);
		attachChild(hinavoice);
		
		voiceInterval  =0;
		
		text_dbdetail = getTEXT_L(gd.getFont(FONTS.FONT_K20), 1000);
		text_dbdetail.setPosition(10,10);
		myhud.attachChild(text_dbdetail);
		
		///player
		bface_player = getSprite("bface");
		bface_player.setPosition(0,0);
		myhud.attachChild(bface_player);
		
		sp_namewindow_player = getSprite("sp_namewindow");
		sp_namewindow_player.setPosition(-20,180);
		sp_namewindow_player.setSkewCenter(0, 0);
		sp_namewindow_player.setSkew(-12f, 4f);
		bface_player.attachChild(sp_namewindow_player);
		
		text_name_player = getTEXT_C(gd.getFont(FONTS.FONT_K18), 50);
		// The rank is looked up from the win count and shown on the first line, with the name
		// below it. The text is centred only after setText, because its width depends on the text.
		text_name_player.setText("【"+RankNameClass.getRank(gd.bdc_player.getWins())+"】\n"+ gd.bdc_player.getPlayerName());
		text_name_player.setPosition(sp_namewindow_player.getWidth()/2-text_name_player.getWidth()/2, sp_namewindow_player.getHeight()/2-text_name_player.getHeight()/2);
		sp_namewindow_player.attachChild(text_name_player);
		
		sp_titlewindow_player = getSprite("sp_titlewindow");
		sp_titlewindow_player.setPosition(10,5);
		sp_titlewindow_player.setSkewCenter(0, 0);
		sp_titlewindow_player.setSkew(12f, 4f);
		bface_player.attachChild(sp_titlewindow_player);
		
		text_title_player = getTEXT_C(gd.getFont(FONTS.FONT_K18), 50);
		text_title_player.setText(""+ gd.bdc_player.getTitle());
		text_title_player.setPosition(sp_titlewindow_player.getWidth()/2-text_title_player.getWidth()/2, sp_titlewindow_player.getHeight()/2-text_title_player.getHeight()/2);
		sp_titlewindow_player.attachChild(text_title_player);
		// Players without a title get no title window at all.
		if(gd.bdc_player.getTitle().isEmpty()) sp_titlewindow_player.setVisible(false);
		//enemy
		bface_enemy = getSprite("bface_enemy");
		// Pins the enemy face to the bottom-right corner of the 800×480 layout; the player's face
		// sits at the top left.
		bface_enemy.setPosition(800-bface_enemy.getWidth(), 480-bface_enemy.getHeight());
		myhud.attachChild(bface_enemy);
		
		sp_namewindow_enemy = getSprite("sp_namewindow");
		sp_namewindow_enemy.setPosition(-35,175);
		sp_namewindow_enemy.setSkewCenter(0, 0);
		sp_namewindow_enemy.setSkew(12f, -4f);
		bface_enemy.attachChild(sp_namewindow_enemy);
		
		text_name_enemy = getTEXT_C(gd.getFont(FONTS.FONT_K18), 50);
		text_name_enemy.setText("【"+RankNameClass.getRank(gd.bdc_enemy.getWins())+"】\n"+ gd.bdc_enemy.getPlayerName());
		text_name_enemy.setPosition(sp_namewindow_enemy.getWidth()/2-text_name_enemy.getWidth()/2, sp_namewindow_enemy.getHeight()/2-text_name_enemy.getHeight()/2);
		sp_namewindow_enemy.attachChild(text_name_enemy);
		
		sp_titlewindow_enemy = getSprite("sp_titlewindow");
		sp_titlewindow_enemy.setPosition(-10,30);
		sp_titlewindow_enemy.setSkewCenter(0, 0);
		sp_titlewindow_enemy.setSkew(-12f, 4f);
		bface_enemy.attachChild(sp_titlewindow_enemy);
		
		text_title_enemy = getTEXT_C(gd.getFont(FONTS.FONT_K18), 50);
		text_title_enemy.setText(""+ gd.bdc_enemy.getTitle());
		text_title_enemy.setPosition(sp_titlewindow_enemy.getWidth()/2-text_title_enemy.getWidth()/2, sp_titlewindow_enemy.getHeight()/2-text_title_enemy.getHeight()/2);
		sp_titlewindow_enemy.attachChild(text_title_enemy);
		if(gd.bdc_enemy.getTitle().isEmpty()) sp_titlewindow_enemy.setVisible(false);
		
		//balloon
		sp_balloon = getSprite("sp_balloon");
		// Puts the speech balloon just right of the player's face. Because it is a child of the
		// face, it moves with the face when that slides away.
		sp_balloon.setPosition(bface_player.getWidth()-30,bface_player.getHeight()/2-sp_balloon.getWidth()/2);
		bface_player.attachChild(sp_balloon);
		sp_balloon.setVisible(false);
		
		text_balloon = getTEXT_L(gd.getFont(FONTS.FONT_K20), 50);
		text_balloon.setText("あいうえお\nテスト");
		text_balloon.setColor(0,0,0);
		text_balloon.setPosition(sp_balloon.getWidth()/2+10-text_balloon.getWidth()/2, sp_balloon.getHeight()/2-text_balloon.getHeight()/2);
		sp_balloon.attachChild(text_balloon);

		
		//bts
		sheet_bts = new Entity();
		sheet_bts.setZIndex(10);
		myhud.attachChild(sheet_bts);
		// Stays hidden until show_sheet_bts slides it in at the start of the player's turn.
		sheet_bts.setVisible(false);
		
		//box
		
		bt_command_box = getBTsprite("bt_command_box");
		bt_command_box.setPosition(20,250);
		sheet_bts.attachChild(bt_command_box);

		bt_command_ball = getBTsprite("bt_command_ball");
		bt_command_ball.setPosition(120,250);
		sheet_bts.attachChild(bt_command_ball);
		
		bt_command_spell1 = getBTAnimatedSprite("bt_command_spell1");
		bt_command_spell1.setPosition(20,370);
		// Each spell button's texture has four tiles in one row. The tile is chosen by the
		// character's ordinal, so each character shows its own spell art.
		bt_command_spell1.setCurrentTileIndex(gd.bdc_player.getChara().ordinal());
		sheet_bts.attachChild(bt_command_spell1);
		
		bt_command_spell2 = getBTAnimatedSprite("bt_command_spell2");
		bt_command_spell2.setPosition(120,370);
		bt_command_spell2.setCurrentTileIndex(gd.bdc_player.getChara().ordinal());
		sheet_bts.attachChild(bt_command_spell2);
		
		sp_negative = getSprite("sp_negative");
		sp_negative.setZIndex(1);
		// Centres the negative mark at x 110, between the spell buttons at x 20 and x 120, and
		// level with the spell row.
		sp_negative.setPosition(110-sp_negative.getWidth()/2,bt_command_spell1.getY()+bt_command_spell1.getHeight()/2-sp_negative.getHeight()/2);
		sp_negative.setVisible(false);
		sheet_bts.attachChild(sp_negative);

		bt_view = getBTTextSprite_C(getTiledTextureRegion("bt_default_set").getTextureRegion(0),gd.getFont(FONTS.FONT_K20), false);
		bt_view.setText("状況を\nよく見る");
		bt_view.text.setColor(0,0,0);
		bt_view.setZIndex(10);
		// Parked at x 800, just off the right edge. show_bt_view slides it in to 790 minus its
		// width.
		bt_view.setPosition(800,10);
		bt_view.setVisible(false);
		myhud.attachChild(bt_view);
		
		bt_cancel = getBTTextSprite_C(getTiledTextureRegion("bt_default_set").getTextureRegion(1),gd.getFont(FONTS.FONT_K20), false);
		bt_cancel.setText("キャンセル");
		bt_cancel.text.setColor(0,0,0);
		bt_cancel.setZIndex(10);
		bt_cancel.setVisible(false);
		// Parked just off the left edge until show_bt_cancel slides it in.
		bt_cancel.setPosition(-bt_cancel.getWidth(),470-bt_cancel.getHeight());
		myhud.attachChild(bt_cancel);
		
		
		// An opaque black cover at z 99. It hides the empty stage until sync succeeds and the
		// cover fades from 0.3 to 0 alpha.
		rect_sync = getRectangle(800, 480);
		rect_sync.setColor(0,0,0);
		rect_sync.setZIndex(99);
		myhud.attachChild(rect_sync);
		
		
		sp_miniwindow = getSprite("sp_miniwindow");
		sp_miniwindow.setPosition((800-sp_miniwindow.getWidth())/2, (480-sp_miniwindow.getHeight())/2);
		sp_miniwindow.setZIndex(100);
		myhud.attachChild(sp_miniwindow);
		
		text_sync = getTEXT_C(gd.getFont(FONTS.FONT_K20), 100);
		text_sync.setText("同期中...");
		text_sync.setColor(0,0,0);
		text_sync.setPosition((sp_miniwindow.getWidth())/2-20-text_sync.getWidth()/2, (sp_miniwindow.getHeight())/2-text_sync.getHeight()/2);
		sp_miniwindow.attachChild(text_sync);

		
		sp_loadsync = getSprite("sp_loadsync");
		sp_loadsync.setPosition((sp_miniwindow.getWidth())/2+50-sp_loadsync.getWidth()/2, (sp_miniwindow.getHeight())/2-sp_loadsync.getHeight()/2);
		// Spins the sync indicator once per second with no end, until the window shrinks away.
		sp_loadsync.registerEntityModifier(new LoopEntityModifier((new LoopEntityModifier(new RotationModifier(1, 0, 360)))));
		sp_miniwindow.attachChild(sp_loadsync);

		// Shown only when sync gives up. Releasing it sends the cancel request and leaves the
		// scene.
		bt_failsync = getBTTextSprite_C(getTiledTextureRegion("bt_default_set").getTextureRegion(3), gd.getFont(FONTS.FONT_K20), false);
		bt_failsync.setText("OK");
		bt_failsync.text.setColor(0,0,0);
		bt_failsync.setPosition(400-bt_failsync.getWidth()/2, 290);
		bt_failsync.setVisible(false);
		bt_failsync.setZIndex(100);
		myhud.attachChild(bt_failsync);

		
		rect_errorEnd = getRectangle(800, 480);
		rect_errorEnd.setColor(0,0,0);
		rect_errorEnd.setZIndex(99);
		rect_errorEnd.setVisible(false);
		myhud.attachChild(rect_errorEnd);
		
		text_errorend = getTEXT_C(gd.getFont(FONTS.FONT_K20), 100);
		text_errorend.setText("通信エラーが発生しました。\nメニューに戻ります");
		text_errorend.setColor(1,1,1);
		text_errorend.setPosition((800-text_sync.getWidth())/2, (480-text_errorend.getHeight())/2);
		rect_errorEnd.attachChild(text_errorend);

		bt_errorend = getBTTextSprite_C(getTiledTextureRegion("bt_default_set").getTextureRegion(3), gd.getFont(FONTS.FONT_K20), false);
		bt_errorend.setText("OK");
		bt_errorend.text.setColor(0,0,0);
		bt_errorend.setPosition(400-bt_errorend.getWidth()/2, 290);
		bt_errorend.setZIndex(100);
		rect_errorEnd.attachChild(bt_errorend);
		
		
		cancelFlag = false;
		
		// Starts off-screen at x 800 and hidden; show_timeremain slides it to x 600 on each player
		// turn.
		sheet_timeremain = new Entity();
		sheet_timeremain.setZIndex(40);
		sheet_timeremain.setPosition(800,80);
		sheet_timeremain.setVisible(false);
		myhud.attachChild(sheet_timeremain);
		
		sp_timeremain = getSprite("sp_timeremain");
		sp_timeremain.setZIndex(40);
		sp_timeremain.setPosition(0,0);
		sheet_timeremain.attachChild(sp_timeremain);
		
		rect_timeremain_back = getRectangle(150, 15);
		rect_timeremain_back.setColor(0,0,0,0.7f);
		rect_timeremain_back.setPosition(0,50);
		sheet_timeremain.attachChild(rect_timeremain_back);
		rect_timeremain_main = getRectangle(150, 15);
		rect_timeremain_main.setColor(0,1,1);
		rect_timeremain_main.setPosition(0,50);
		sheet_timeremain.attachChild(rect_timeremain_main);
		rect_timeremain_back.setSkew(10f, 2f);
		rect_timeremain_main.setSkew(10f, 2f);
		//global
		count_timeremain = limit_timeremain;
		
		// A placeholder size: show_selectInfo resizes the panel to the text plus 20 pixels each
		// way.
		rect_selectInfo = getRectangle(100,100);
		rect_selectInfo.setColor(0,0,0,0.5f);
		rect_selectInfo.setZIndex(39);
		rect_selectInfo.setVisible(false);
		myhud.attachChild(rect_selectInfo);
		
		text_selectInfo = getTEXT_L(gd.getFont(FONTS.FONT_K20), 200);		
		rect_selectInfo.attachChild(text_selectInfo);
		
		
		sp_turninfo = getAnimatedSprite("sp_turninfo");
		sp_turninfo.setZIndex(30);		
		sp_turninfo.setVisible(false);
		myhud.attachChild(sp_turninfo);
		
		sp_gamesetinfo = getSprite("sp_gamesetinfo");
		sp_gamesetinfo.setZIndex(30);
		sp_gamesetinfo.setVisible(false);
		myhud.attachChild(sp_gamesetinfo);
		
		count_gameset = 0;
		
		sp_timeupinfo = getSprite("sp_timeupinfo");
		sp_timeupinfo.setZIndex(30);
		sp_timeupinfo.setVisible(false);
		myhud.attachChild(sp_timeupinfo);
		
		// A 70%-black overlay at z 110, above every other HUD element, that holds the whole result
		// screen.
		rect_result = getRectangle(800, 480);
		rect_result.setColor(0,0,0,0.7f);
		rect_result.setZIndex(110);
		rect_result.setVisible(false);
		myhud.attachChild(rect_result);
		
		text_result_main = getTEXT_C(gd.getFont(FONTS.FONT_K20), 30);
		text_result_main.setText("戦績発表");
		text_result_main.setPosition(400-text_result_main.getWidth()/2, 20);
		rect_result.attachChild(text_result_main);
		
		sp_battleresult = getAnimatedSprite("sp_battleresult");
		sp_battleresult.setPosition(400-sp_battleresult.getWidth()/2, 50);
		rect_result.attachChild(sp_battleresult);
		
		text_result_detail = getTEXT_L(gd.getFont(FONTS.FONT_K20), 300);
		rect_result.attachChild(text_result_detail);
		
		text_result_rankup = getTEXT_C(gd.getFont(FONTS.FONT_K20), 50);	
		text_result_rankup.setColor(1,0,0);
		rect_result.attachChild(text_result_rankup);

		bt_result = getBTTextSprite_C(getTiledTextureRegion("bt_default_set").getTextureRegion(0),gd.getFont(FONTS.FONT_K20), false);
		bt_result.setText("終了");
		bt_result.setPosition(400-bt_result.getWidth()/2, 400);
		rect_result.attachChild(bt_result);
		
		count_pbg = 0;
		// count_pbg grows by one each update and is fed to setParallaxValue. The sky's factor of
		// -0.4 makes it scroll four times as fast as the middle layer at -0.1.
		pbg = new ParallaxBackground(0.08f, 0.14f, 0.08f);
		Sprite sky = getSprite("back_sky");	
		sky.setPosition(0, 0);
		pbg.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(-0.4f, sky));
		Sprite middle = getSprite("back_middle");	
		middle.setPosition(0,130);
		pbg.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(-0.1f, middle));
		
		setBackground(pbg);
		
		eff_expl = getAnimatedSprite("eff_expl");
		eff_expl.setZIndex(200);
		eff_expl.setVisible(false);
		attachChild(eff_expl);
		
		// Re-sorts both the scene and the HUD so the z-indices set above decide the drawing order.
		sortChildren();myhud.sortChildren();
		checkForceStopCount = 0;
		// A random value from 1000 to 9998 used until the sync response replaces it with the
		// server's value. It seeds the Muishiki direction choice in endContact.
		tmpPlayerPass = ra.nextInt(8999)+1000;
		
		count_muishiki = 0;
		
		negativePunish = false;
		count_negative = 0;
		phitc = 0;
		phitFixc = 0;
		isUsedSpell = false;
		gotOtakara =false;
		endFlag = false;
		// The first sync attempt. Later attempts are sent by the SYNC poll each time a failure is
		// seen.
		phpAccess_battleSync( ma);
	}

	/**
	 * phitc counts the player's thrown-object contacts with bodies that are not fixed, and is
	 * forced to 1 when a spell object touches anything. phitFixc counts contacts with fixed stage
	 * objects. Both are read when a player move settles, to score the negative tally.
	 */
	private int phitc;
	private int phitFixc;

	/**
	 * Copies the saved profile into gd.bdc_player and registers both face textures, whose paths
	 * embed the character code and skin number. It then picks a BGM track. The Nitori checks are
	 * tried in order: skin 8, then a Nitori mirror match, then skin 4. For example, Nitori skin 4
	 * against Nitori gets the mirror-match track.
	 */
	public void plusLoadContents() {

		gd.bdc_player.reset();
		gd.bdc_player.setPlayerName(pd.cud.getPlayerName());
		gd.bdc_player.setChara(pd.cud.getSelChara());
		gd.bdc_player.setCharaSkinNumber(pd.cud.getCharaSkin(pd.cud.getSelChara().ordinal()));
		gd.bdc_player.setBoxSkinNumber(pd.cud.getBoxSkin());
		gd.bdc_player.setBallSkinNumber(pd.cud.getBallSkin());
		gd.bdc_player.setTitle(pd.cud.getTitle());
		gd.bdc_player.setWins(pd.cud.getWins());
		
		arTR.add(new TextureCode("bface", "battle/face_player_"+gd.bdc_player.getChara().getCode()+"_"+gd.bdc_player.getCharaSkinNumber()));
		arTR.add(new TextureCode("bface_enemy", "battle/face_enemy_"+gd.bdc_enemy.getChara().getCode()+"_"+gd.bdc_enemy.getCharaSkinNumber()));
		// Every prepareBGM call in this method is guarded by getState() != 1, so no track is
		// prepared while the player reports state 1.
		if(gd.bdc_player.getChara()==ENUM_CHARACTER.NITORI&&gd.bdc_player.getCharaSkinNumber()==8){
			if(gd.bzm.getState()!=1)gd.bzm.prepareBGM(R.raw.bgm_nitoriboss);
		}else if(gd.bdc_player.getChara()==ENUM_CHARACTER.NITORI&&gd.bdc_enemy.getChara()==ENUM_CHARACTER.NITORI){
			if(gd.bzm.getState()!=1)gd.bzm.prepareBGM(R.raw.bgm_nitorivsnitori);
		}else if(gd.bdc_player.getChara()==ENUM_CHARACTER.NITORI&&gd.bdc_player.getCharaSkinNumber()==4){
			if(gd.bzm.getState()!=1)gd.bzm.prepareBGM(R.raw.bgm_mitori);
		}else{
			// With two chances in three, one of the three normal tracks is picked uniformly.
			// Otherwise a character-specific track is tried: Remilia, or Nitori against Suika
			// either way round. Any other pairing falls back to a uniform normal track.
			if(ra.nextInt(3)!=0){
				int a = ra.nextInt(3);
				if(a==0){
					if(gd.bzm.getState()!=1)gd.bzm.prepareBGM(R.raw.bgm_normal0);
				}else if(a==1){
					if(gd.bzm.getState()!=1)gd.bzm.prepareBGM(R.raw.bgm_normal1);
				}else if(a==2){
					if(gd.bzm.getState()!=1)gd.bzm.prepareBGM(R.raw.bgm_normal2);					
				}
			}else {
				if(gd.bdc_player.getChara()==ENUM_CHARACTER.REMILIA){
					if(gd.bzm.getState()!=1)gd.bzm.prepareBGM(R.raw.bgm_remilia);
				}else if(gd.bdc_player.getChara()==ENUM_CHARACTER.NITORI&&gd.bdc_enemy.getChara()==ENUM_CHARACTER.SUIKA||
						gd.bdc_player.getChara()==ENUM_CHARACTER.SUIKA&&gd.bdc_enemy.getChara()==ENUM_CHARACTER.NITORI){
					if(gd.bzm.getState()!=1)gd.bzm.prepareBGM(R.raw.bgm_nitorivssuika);
				}else{
					int a = ra.nextInt(3);
					if(a==0){
						if(gd.bzm.getState()!=1)gd.bzm.prepareBGM(R.raw.bgm_normal0);
					}else if(a==1){
						if(gd.bzm.getState()!=1)gd.bzm.prepareBGM(R.raw.bgm_normal1);
					}else if(a==2){
						if(gd.bzm.getState()!=1)gd.bzm.prepareBGM(R.raw.bgm_normal2);					
					}					
				}
			}			
		}
		
	}

	/**
	 * Music stop errors are printed and swallowed, so a failing stop cannot abort the rest of the
	 * release.
	 */
	public void plusEndSceneRelease() {
		try {
			gd.bzm.stop();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	/**
	 * The BACK case does nothing and the method returns false for every key, so no key event is
	 * consumed here.
	 */
	public boolean dispatchKeyEvent(KeyEvent e) {
        if (e.getAction() == KeyEvent.ACTION_DOWN) {
            switch (e.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                break;
            }
        }
        return false;
    }

	/**
	 * A turn settles after 660 world steps even if bodies are still moving. The step count is
	 * reset whenever a turn settles.
	 */
	private final int timeStep_limit = 660;
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		// Hit-sound cooldown, decremented every update whatever the phase; postSolve sets it to 7.
		if(count_hitsound>0)count_hitsound--;
		count_pbg++;
		pbg.setParallaxValue(count_pbg);
		if (phase == PHASE.SYNC) {		
			count_sync++;
			// The sync status is checked every 30 updates. While it is still WAIT nothing happens
			// and the counter keeps climbing. Each FAILED result counts one try and resends the
			// request, and the 20th failure moves to FAILSYNC, about 600 updates after the first.
			if(count_sync>=30){
				if (cs_sync == Connected_Status.FAILED) {				
					trycount_sync++;
					count_sync = 0;
					cs_sync = Connected_Status.WAIT;
					if(trycount_sync>=20){				
						phase = PHASE.FAILSYNC;
						cs_sync = Connected_Status.WAIT;
						count_sync = 0;
						text_sync.setText("相手の応答がありませんでした。\nメニュー画面に戻ります");
						text_sync.setPosition((sp_miniwindow.getWidth())/2-text_sync.getWidth()/2, (sp_miniwindow.getHeight())/2-text_sync.getHeight()/2);
						sp_loadsync.setVisible(false);
						bt_failsync.setVisible(true);
						
					}else phpAccess_battleSync(ma);
					
				} else if (cs_sync == Connected_Status.SUCCESS) {					
					// On success: build the stage chosen by stageNum, fade the cover, shrink the
					// window, start the music, and begin the first turn with firstflag (0 for the
					// player, 1 for the enemy). Starting a turn leaves SYNC, so this block runs
					// once.
					setStage(stageNum);
					rect_sync.registerEntityModifier(new AlphaModifier(0.4f, 0.3f, 0.0f,getIML_vis_false()));
					sp_miniwindow.registerEntityModifier(new ScaleModifier(0.4f, 1, 0,getIML_vis_false(),EaseBackIn.getInstance()));
					if(gd.bzm.getState()!=1)gd.bzm.playStart();
					setStartTurn(firstflag);
				}				
			}
		} else if (phase == PHASE.TURN_PLAYER||phase == PHASE.SELECT_PLAYER) {
			// The timer runs in both TURN_PLAYER and SELECT_PLAYER, so opening a selection does
			// not pause it. Reaching 0 ends the match as the player's timeout loss.
			count_timeremain--;
			if(count_timeremain<=0){
				count_timeremain = 0;
				setTimeupPlayer();
			}else if(count_timeremain==450){
				setBalloon(gd.getCD(true).gettalk_TIMEUPCLOSE(ra));
			}
			
			// Scales the bar to the time left. For example, 300 remaining gives 150 × 300/900 = 50
			// pixels.
			rect_timeremain_main.setWidth(150f*((float)count_timeremain/limit_timeremain));
		} else if (phase == PHASE.VIEW_PLAYER) {
			// The timer still runs while the HUD is hidden for viewing, but the hidden bar is not
			// resized.
			count_timeremain--;
			if(count_timeremain<=0){
				count_timeremain = 0;
				setTimeupPlayer();
			}
		} else if (phase == PHASE.TURN_ENEMY) {
			// Waits up to 1440 updates for the opponent's move. At 720 the character remarks on
			// the wait, and at 1440 the enemy times out and the player wins.
			count_timerEnemyTurn++;
			if(count_timerEnemyTurn==720){
				setBalloon(gd.getCD(true).gettalk_WAITENEMY(ra));
			}else if(count_timerEnemyTurn>=1440){
				count_timerEnemyTurn = 0;
				setTimeupEnemy();
			}
			// The phase is checked again because the timeout just above may already have moved it
			// to TIMEUP_ENEMY in this update.
			if (phase == PHASE.TURN_ENEMY) {
				count_receive++;
				if (count_receive >= 30) {					
					boolean crSuccess = false;					
					// A move counts as received if the callback reported SUCCESS or receivePos
					// already holds non-negative coordinates. setStartTurn and the replay below
					// both reset receivePos to (-1,-1), so an old move is never replayed.
					if(cs_receive == CONNECT_STATUS.SUCCESS||(receivePos.x>=0&&receivePos.y>=0)) crSuccess= true;
					if (crSuccess) {		
						print("cs_receive SUCCESS");
						cs_receive = CONNECT_STATUS.WAIT;
						count_timerEnemyTurn = 0;
						
						// The codes match sendCommand: 0 is a box, 1 a ball, 2 spell one and 3
						// spell two. Each spell code is resolved by the enemy's character. Any
						// other code places nothing but still starts the active phase.
						if(receiveCommand==0){
							setObj_box(receivePos);
						}else if(receiveCommand==1){
							setObj_ball(receivePos);
						}else if(receiveCommand==2){
							if(gd.bdc_enemy.getChara()==ENUM_CHARACTER.NITORI){
								setObj_bomb(receivePos);
							}else if(gd.bdc_enemy.getChara()==ENUM_CHARACTER.SUIKA){
								setObj_iwa(receivePos);
							}else if(gd.bdc_enemy.getChara()==ENUM_CHARACTER.REMILIA){
								setObj_spear(receivePos);
							}else if(gd.bdc_enemy.getChara()==ENUM_CHARACTER.KOISHI){
								setObj_muishiki(receivePos);
							}
						}else if(receiveCommand==3){
							if(gd.bdc_enemy.getChara()==ENUM_CHARACTER.NITORI){
								setObj_opt(receivePos);
							}else if(gd.bdc_enemy.getChara()==ENUM_CHARACTER.SUIKA){
								setObj_Fix(receivePos);
							}else if(gd.bdc_enemy.getChara()==ENUM_CHARACTER.REMILIA){
								setObj_redbox(receivePos);
							}else if(gd.bdc_enemy.getChara()==ENUM_CHARACTER.KOISHI){
								setObj_koishiattack(receivePos);
							}
						}		
						
						
						// The replayed move now simulates. coworld restarts so the settle check
						// waits more than 10 updates, and the received move is cleared so it
						// cannot run twice.
						phase = PHASE.ENEMY_ACTIVE;
						voiceInterval =0;
						coworld = 0;
						receiveCommand =0;
						receivePos.set(-1,-1);
						count_error = 0;
					}else if(cs_receive == CONNECT_STATUS.FAILED){
						cs_receive = CONNECT_STATUS.WAIT;					
						count_receive = 0;
						phpAccess_receiveActive( ma);
					}else if(cs_receive == CONNECT_STATUS.ERROR){
						count_error++;
						if(count_error>=12){
							phase = PHASE.ERROREND;
							rect_errorEnd.setVisible(true);
							text_errorend.setText("通信エラーが発生しました。\nメニューに戻ります\ncode:errorRc");
							text_errorend.setPosition((800-text_errorend.getWidth())/2, (480-text_errorend.getHeight())/2);
						}else{
							cs_receive = CONNECT_STATUS.WAIT;					
							count_receive = 0;
							phpAccess_receiveActive( ma);
						}
						
					}
				}
			}
			
		} else if (phase == PHASE.PLAYER_ACTIVE||phase == PHASE.ENEMY_ACTIVE) {
			// Steps the world, then decides whether every object has come to rest so the turn can
			// pass.
			boolean teststop = false;
			coworld++;
			world.onUpdate(pSecondsElapsed);
			checkForceStopCount++;
			if(voiceInterval>0)voiceInterval--;
			ArrayList<Vector2> vc = new ArrayList<Vector2>();
			Iterator<Body> it = world.getBodies();
			
			// count the bodies that have come to rest
			int bc = 0,stbc = 0;
			while(it.hasNext()){
				// bc counts every body, but stbc only counts tagged bodies whose velocity has been
				// exactly zero for more than 15 updates in a row. An untagged body therefore keeps
				// bc above stbc, and only the step limit can then end the turn.
				bc++;
				Body tmp = it.next();
				vc.add(tmp.getPosition());
				if(tmp.getUserData() != null){
					OBJTAG ot = ((OBJTAG)tmp.getUserData());
					// checkStop compares against the pose saved on the previous update, and
					// setPreData saves the current pose for the next comparison.
					if(!ot.checkStop(tmp.getPosition(), tmp.getAngle())){
						teststop = false;
						ot.count_stop=0;
					}
					ot.setPreData(tmp.getPosition(), tmp.getAngle());
					if(Math.abs(tmp.getLinearVelocity().x)==0f&&Math.abs(tmp.getLinearVelocity().y)==0f) {
						ot.count_stop++;
						if(ot.count_stop>15)stbc++;
					}else{
						teststop = false;
						ot.count_stop=0;
					} 
				}

			}
			if(bc==stbc){
				teststop = true;
			}
			if(world.getStepCount()>=timeStep_limit){
				teststop = true;
			}
			
			
			// Needs more than 10 updates since the move began, so a turn cannot settle in its
			// first few frames. The step counter resets here so the next move gets a full 660
			// steps.
			if(teststop&&coworld>10){
				
				checkForceStopCount = 0;
				world.resetStepCount();
				Iterator<Body> it_d = world.getBodies();
				while(it_d.hasNext()){
					Body tmp = it_d.next();
					if(tmp.getUserData() != null){
						OBJTAG ot = ((OBJTAG)tmp.getUserData());
						// Clearing threw stops settled objects from counting as thrown in later
						// contacts. OPT turns into a plain BOX, ending its fading effect. A Koishi
						// attack body is switched off and its sprite grows and vanishes.
						if(ot.threw) ot.threw = false;
						if(ot.type == OBJTYPE.OPT) ot.type = OBJTYPE.BOX;
						ot.count_stop = 0;
						if(ot.type == OBJTYPE.KOISHIATTACK){
							tmp.setActive(false);
							tmp.setLinearVelocity(0, 0);
							ot.type = OBJTYPE.NONE;
							ot.myParent.registerEntityModifier(new ScaleModifier(0.2f, 1, 2 ,1,0f,getIML_vis_false(),EaseSineOut.getInstance()));
						}
						tmp.setLinearVelocity(0, 0);
						tmp.setAngularVelocity(0f);
						tmp.setAngularDamping(0);
					}
				}
				
				// When the player's move settles and the enemy has already had five turns, both
				// sides are done and the game ends. Otherwise the enemy's turn starts, after the
				// negative tally.
				if(phase == PHASE.PLAYER_ACTIVE){
					if(count_turn_enemy>=5){
						setGameset();
					}else{
						// The tally applies only to players with at least 85 wins, during their
						// first three turns, and only to turns with no spell and no ordinary hit.
						// No contact at all adds 3 (2 for Suika and Remilia), exactly one
						// fixed-object contact adds 2, and two or more add 1. For example, two
						// untouched turns give 3 + 3 = 6, which sets the penalty.
						if(gd.bdc_player.getWins()>=85&&count_turn_player<4){
							if(phitc==0&&!isUsedSpell){
								if(phitFixc==1){
									count_negative+=2;
								}else{
									if(phitFixc==0){
										count_negative+=3;
										if(gd.bdc_player.getChara()==ENUM_CHARACTER.SUIKA||gd.bdc_player.getChara()==ENUM_CHARACTER.REMILIA)count_negative--;
									}else{
										count_negative+=1;
									}
								}						
							}
							if(count_negative>=6){
								negativePunish = true;
							}
							phitc = 0;
							phitFixc = 0;
							
						}
						isUsedSpell = false;
						
						setStartTurn(1);
					}
				}else {
				// When the enemy's move settles and the player has already had five turns, the
				// game ends; otherwise the player's turn starts.
				if(count_turn_player>=5){
					setGameset();
				}else{
					setStartTurn(0);
					
				}
			}
				
			}
			// The Hina counts as fallen when its top, minus half its larger side, is below y 500,
			// or when it is far off either side. For a 64-pixel Hina that means y above 532, x
			// above 996, or x below -196. The mover then wins, or loses if it was the enemy's
			// move.
			for(int i=0;i<getChildCount();i++){
				if(getChildByIndex(i).getTag()==ISSPHINA){
					Sprite tmp = (Sprite) getChildByIndex(i);
					float size = Math.max(tmp.getWidth(), tmp.getHeight());				
					if(tmp.getY()-(size/2f)>480+20||tmp.getX()-(size/2f)>900+size||tmp.getX()+(size/2f)<-100-size){
						delent.add(getChildByIndex(i));
						if(phase == PHASE.PLAYER_ACTIVE){
							battleresult = BATTLERESULT.WIN;
							show_enemyInfo();
						} else{
							battleresult = BATTLERESULT.LOSE;
						}
						setGameset();
						gd.pse(SOUNDS.FALL);
					}
				}
			}
			text_step.setText(world.getStepCount()+":step");

		} else if (phase == PHASE.GAMESET) {
			// The world keeps stepping during the game-set banner so objects finish falling. After
			// 120 updates the result screen opens.
			world.onUpdate(pSecondsElapsed);
			count_gameset++;
			if(count_gameset>120)setResult();
			
		} else if (phase == PHASE.TIMEUP_PLAYER||phase == PHASE.TIMEUP_ENEMY) {
			world.onUpdate(pSecondsElapsed);
			count_gameset++;
			if(count_gameset>120)setResult();
			
		} 
		// Checks the end report every 10 updates. A WAIT status keeps waiting. The 10th failure
		// stops retrying without telling the player.
		if(battleEndSendFlag){
			count_end++;
			if(count_end>=10){
				if(cs_end == Connected_Status.SUCCESS){
					battleEndSendFlag = false;	
					count_end = 0;
					cs_end = Connected_Status.WAIT;
				}else if(cs_end == Connected_Status.FAILED){
					if(battleEndSendFlag){
						count_end = 0;			
						cs_end = Connected_Status.WAIT;
						trycount_end++;
						if(trycount_end>=10){
							battleEndSendFlag = false;
						}else{
							phpAccess_End( ma);	
						}
						
					}
				}
			}
		}
		
		// Checks the send every 30 updates. Success ends polling, each failure resends the same
		// move, and the 10th failure ends the match with the 10sendf error screen.
		if(flag_send){
			count_send++;
			if(count_send>=30){
				if(cs_send == CONNECT_STATUS.SUCCESS){
					cs_send = CONNECT_STATUS.WAIT;					
					count_send = 0;
					trycount_send = 0;
					flag_send = false;
				}else if(cs_send == CONNECT_STATUS.FAILED){
					if(flag_send){
						trycount_send++;
						cs_send = CONNECT_STATUS.WAIT;					
						count_send = 0;
						if(trycount_send>=10){
							flag_send = false;
							phase = PHASE.ERROREND;
							rect_errorEnd.setVisible(true);
							text_errorend.setText("通信エラーが発生しました。\nメニューに戻ります\ncode:10sendf");
							text_errorend.setPosition((800-text_errorend.getWidth())/2, (480-text_errorend.getHeight())/2);
						}else{
							phpAccess_sendActive( ma);	
						}						
					}
				}
			}
		}
		// Bodies queued in delent, for example by the bomb contact handler, are destroyed here
		// after the world step. Box2D does not allow destroying bodies inside a step, which is
		// when contact callbacks run.
		BatchDeleteBody();
		batchDetLoop();
		// Setting phase to END stops every phase branch from running again. The world is destroyed
		// at once; when the 0.4-second fade ends, the scene is released and the lobby scene is
		// loaded.
		if(endFlag){
			phase = PHASE.END;
			endFlag = false;
			worldDestroy();
			gd.callingIntAD = true;
			setFadeOut(0.4f, new IEntityModifier.IEntityModifierListener() {
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {	}
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					EndSceneRelease();
					ma.CallLoadingScene(new LobbyScene(ma), true);
				}
			});
		}

	}

	/**
	 * Buttons highlight on ACTION_DOWN through checkTouch and act on ACTION_UP or ACTION_CANCEL
	 * through checkRelease. The method always returns false.
	 */
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pte) {

		pos.x = pte.getX();
		pos.y = pte.getY();
		// The touch point is truncated to whole pixels. The same value places the local object and
		// is posted as sendPos, so both clients receive identical coordinates.
		Intint ii = new Intint((int)pos.x,(int)pos.y);
		if (pte.getAction() == TouchEvent.ACTION_DOWN) {
			if (phase == PHASE.SYNC) {
				
			}
			if (phase == PHASE.FAILSYNC) {
				bt_failsync.checkTouch();
			} else if (phase == PHASE.ERROREND) {
				bt_errorend.checkTouch();
			} else if (phase == PHASE.TURN_PLAYER) {
				bt_command_box.checkTouch(sheet_bts);
				bt_command_ball.checkTouch(sheet_bts);
				bt_command_spell1.checkTouch(sheet_bts);
				bt_command_spell2.checkTouch(sheet_bts);
				bt_view.checkTouch();
			}else if (phase == PHASE.SELECT_PLAYER) {
				// While selecting, any touch that misses the cancel button commits the move at
				// that point. The object is placed first, then sendCommand and sendPos are set,
				// then objActive_player posts them.
				if(!(bt_cancel.checkTouch())){
					if(selectactive == SELECTACTIVE.BOX){	
						setObj_box(ii);
						sendCommand = 0;
						sendPos.set(ii);
						objActive_player();
					}else if(selectactive == SELECTACTIVE.BALL){
						setObj_ball(ii);
						sendCommand = 1;
						sendPos.set(ii);
						objActive_player();
					}else if(selectactive == SELECTACTIVE.SPELL1){
						if(gd.bdc_player.getChara()==ENUM_CHARACTER.NITORI){
							setObj_bomb(ii);
						}else if(gd.bdc_player.getChara()==ENUM_CHARACTER.SUIKA){
							setObj_iwa(ii);
						}else if(gd.bdc_player.getChara()==ENUM_CHARACTER.REMILIA){
							setObj_spear(ii);
						}else if(gd.bdc_player.getChara()==ENUM_CHARACTER.KOISHI){
							// Koishi's spell one is counted so it can be cast twice: spell1used is
							// set only on the second use. Suika's spell two works the same way
							// with count_useIbukiKensetsu.
							setObj_muishiki(ii);
							count_useMuishiki++;
						}					
						sendCommand = 2;
						sendPos.set(ii);
						objActive_player();
						if(gd.bdc_player.getChara()==ENUM_CHARACTER.KOISHI){
							if(count_useMuishiki>=2){
								spell1used = true;
							}
						}else{
							spell1used = true;
						}
						// Marks this turn as a spell turn, which skips the negative tally when the
						// move settles; it is cleared after that check.
						isUsedSpell  = true;
					}else if(selectactive == SELECTACTIVE.SPELL2){
						if(gd.bdc_player.getChara()==ENUM_CHARACTER.NITORI){
							setObj_opt(ii);
						}else if(gd.bdc_player.getChara()==ENUM_CHARACTER.SUIKA){
							setObj_Fix(ii);
							count_useIbukiKensetsu++;
						}else if(gd.bdc_player.getChara()==ENUM_CHARACTER.REMILIA){
							setObj_redbox(ii);
						}else if(gd.bdc_player.getChara()==ENUM_CHARACTER.KOISHI){
							setObj_koishiattack(ii);
						}					
						sendCommand = 3;
						sendPos.set(ii);
						objActive_player();
						if(gd.bdc_player.getChara()==ENUM_CHARACTER.SUIKA){
							if(count_useIbukiKensetsu>=2){
								spell2used = true;
							}
						}
						else{spell2used = true;}
						isUsedSpell  = true;
					}
				
					
					
				}				
			} else if (phase == PHASE.VIEW_PLAYER) {				
				bt_view.checkTouch();
			} else if (phase == PHASE.RESULT) {
				bt_result.checkTouch();				
			}			
			
		
		} else if (pte.getAction() == TouchEvent.ACTION_MOVE) {
		
		
		} else if (pte.getAction() == TouchEvent.ACTION_UP||pte.getAction() == TouchEvent.ACTION_CANCEL) {
			
			
			
			if(phase == PHASE.FAILSYNC){
				if(bt_failsync.checkRelease()){
					// Sync failed: tell the server the match is cancelled and leave through the
					// endFlag teardown.
					endFlag = true;phase = PHASE.END;
					phpAccess_Cancel( ma);
					gd.pse(SOUNDS.DECIDE);
				}
			}else if(phase == PHASE.ERROREND){
				if(bt_errorend.checkRelease()){
					endFlag = true;phase = PHASE.END;
					gd.pse(SOUNDS.CANCEL);
				}
			}else if(phase == PHASE.TURN_PLAYER){			
				if(bt_command_box.checkRelease(sheet_bts)){
					setSelectPhase(SELECTACTIVE.BOX);
					gd.pse(SOUNDS.PRESS);
				}else if(bt_command_ball.checkRelease(sheet_bts)){
					setSelectPhase(SELECTACTIVE.BALL);
					gd.pse(SOUNDS.PRESS);
				}else if(bt_command_spell1.checkRelease(sheet_bts)){
					setSelectPhase(SELECTACTIVE.SPELL1);
					gd.pse(SOUNDS.PRESS);
				}else if(bt_command_spell2.checkRelease(sheet_bts)){
					setSelectPhase(SELECTACTIVE.SPELL2);
					gd.pse(SOUNDS.PRESS);
				}else if(bt_view.checkRelease()){
					// View mode slides away every HUD panel so the stage can be seen. The turn
					// timer keeps running.
					phase = PHASE.VIEW_PLAYER;
					bt_view.setText("元に戻す");
					hide_sheet_bts();
					hide_playerInfo();
					hide_enemyInfo();
					hide_timeremain();
					gd.pse(SOUNDS.PRESS);
				}
			}else if(phase == PHASE.SELECT_PLAYER){
				// Cancelling drops the chosen command and restores the turn's panels. The timer
				// has kept running and is not reset.
				if(bt_cancel.checkRelease()){
					phase = PHASE.TURN_PLAYER;
					hide_bt_cancel();
					show_bt_view();
					show_sheet_bts();
					hide_selectInfo();
					show_enemyInfo();
					show_playerInfo();
					gd.pse(SOUNDS.CANCEL);
				}
			}else if(phase == PHASE.VIEW_PLAYER){
				if(bt_view.checkRelease()){
					phase = PHASE.TURN_PLAYER;
					bt_view.setText("状況を\nよく見る");
					show_sheet_bts();
					show_playerInfo();
					show_enemyInfo();
					show_timeremain();
					gd.pse(SOUNDS.CANCEL);
				}
			}else if(phase == PHASE.RESULT){
				if(bt_result.checkRelease()){
					endFlag = true;
					phase = PHASE.END;
					gd.pse(SOUNDS.DECIDE);
					
					
				}
			}
			lastbt = null;
		}
		return false;
	}
	
	
	
	/**
	 * Slides the sheet 250 pixels off the left and hides it when the slide ends.
	 */
	private void hide_sheet_bts() {
		sheet_bts.registerEntityModifier(new MoveXModifier(0.3f,0, -250,getIML_vis_false(),EaseSineOut.getInstance()));
	}

	/**
	 * Starts the sheet off-screen and slides it in. The spell tints are refreshed on every show,
	 * and the negative penalty darkens both spell buttons after the per-spell tint, whatever the
	 * used flags say.
	 */
	private void show_sheet_bts() {
		sheet_bts.setX(-250);
		sheet_bts.setVisible(true);
		sheet_bts.registerEntityModifier(new MoveXModifier(0.3f,-250,0,EaseSineOut.getInstance()));
		
		if(spell1used) bt_command_spell1.setBindColor_Dark(); else bt_command_spell1.setBindColor_Reset();
		if(spell2used) bt_command_spell2.setBindColor_Dark(); else bt_command_spell2.setBindColor_Reset();
		
		if(negativePunish){//ネガティブペナルティ
			sp_negative.setVisible(true);
			bt_command_spell1.setBindColor_Dark();
			bt_command_spell2.setBindColor_Dark();
		}
	}

	/**
	 * Existing modifiers are cleared first so a slide still running cannot fight the new one.
	 * Hiding either face also hides the balloon.
	 */
	private void hide_playerInfo() {
		bface_player.clearEntityModifiers();
		bface_player.registerEntityModifier(new MoveXModifier(0.3f, 0,-250,getIML_vis_false(),EaseSineOut.getInstance()));
		hide_balloon();
	}

	private void show_playerInfo() {
		bface_player.setX(-250);
		bface_player.setVisible(true);
		bface_player.clearEntityModifiers();
		bface_player.registerEntityModifier(new MoveXModifier(0.3f,-250,0,EaseSineOut.getInstance()));
	}
	private void hide_balloon() {
		sp_balloon.clearEntityModifiers();
		sp_balloon.registerEntityModifier(new ScaleModifier(0.2f, 1, 0,getIML_vis_false(),EaseBackIn.getInstance()));
	}
	
	private void hide_enemyInfo() {
		bface_enemy.clearEntityModifiers();
		bface_enemy.registerEntityModifier(new MoveXModifier(0.3f, 800-bface_enemy.getWidth(),800,getIML_vis_false(),EaseSineOut.getInstance()));
		hide_balloon();
	}

	private void show_enemyInfo() {
		bface_enemy.setX(800);
		bface_enemy.setVisible(true);
		bface_enemy.clearEntityModifiers();
		bface_enemy.registerEntityModifier(new MoveXModifier(0.3f,800,800-bface_enemy.getWidth(),EaseSineOut.getInstance()));
	}
	
	/**
	 * Slides the timer from x 600 to 800 and hides it at the end; show_timeremain reverses this.
	 */
	private void hide_timeremain() {
		sheet_timeremain.registerEntityModifier(new MoveXModifier(0.3f, 600,800,getIML_vis_false(),EaseSineOut.getInstance()));
	}

	private void show_timeremain() {
		sheet_timeremain.setVisible(true);
		sheet_timeremain.setX(800);
		sheet_timeremain.registerEntityModifier(new MoveXModifier(0.3f,800,600,EaseSineOut.getInstance()));		
	}

	/**
	 * Enters selection for the given command. All turn panels slide away, cancel slides in, and a
	 * hint describes how the chosen object will be launched.
	 */
	private void setSelectPhase(SELECTACTIVE psa) {
		phase = PHASE.SELECT_PLAYER;
		selectactive = psa;
		hide_sheet_bts();
		hide_bt_view();
		show_bt_cancel();
		hide_balloon();
		hide_enemyInfo();
		hide_playerInfo();
		if(psa == SELECTACTIVE.BOX){
			show_selectInfo(new StringBoolean("【ボックス】\nタッチ位置上空から落下",true));
		}else if(psa == SELECTACTIVE.BALL){
			show_selectInfo(new StringBoolean("【ボール】\nタッチ位置の真横\n近い方の左右端から発射",false));			
		}else if(psa == SELECTACTIVE.SPELL1){
			show_selectInfo(gd.bdc_player.getChara().getSpellAShortInfo());
		}else if(psa == SELECTACTIVE.SPELL2){
			show_selectInfo(gd.bdc_player.getChara().getSpellBShortInfo());
		}
	}
	
	private void hide_bt_view() {
		bt_view.clearEntityModifiers();
		bt_view.registerEntityModifier(new MoveXModifier(0.3f, 790-bt_view.getWidth(),800,getIML_vis_false(),EaseSineOut.getInstance()));
	}

	private void show_bt_view() {
		bt_view.clearEntityModifiers();
		bt_view.setVisible(true);
		bt_view.registerEntityModifier(new MoveXModifier(0.3f,800,790-bt_view.getWidth(),EaseSineOut.getInstance()));
	}

	/**
	 * The cancel button's resting x follows a saved setting: 1 puts it at 120, 2 centres it at 400
	 * minus half its width, and any other value puts it at 10. show_bt_cancel uses the same rule.
	 */
	private void hide_bt_cancel() {
		bt_cancel.clearEntityModifiers();
		float x = 10;
		if(pd.getCancelBtPosNum()==1) x = 120; else if(pd.getCancelBtPosNum()==2) x = 400-bt_cancel.getWidth()/2;
		bt_cancel.registerEntityModifier(new MoveXModifier(0.3f, x,-bt_cancel.getWidth(),getIML_vis_false(),EaseSineOut.getInstance()));
	}

	private void show_bt_cancel() {
		bt_cancel.clearEntityModifiers();
		bt_cancel.setVisible(true);
		float x = 10;
		if(pd.getCancelBtPosNum()==1) x = 120;
		else if(pd.getCancelBtPosNum()==2) x = 400-bt_cancel.getWidth()/2;
		bt_cancel.registerEntityModifier(new MoveXModifier(0.3f,-bt_cancel.getWidth(),x,EaseSineOut.getInstance()));
	}
	
	/**
	 * Gives a fresh 900-update turn and a full 150-pixel bar at each player turn start.
	 */
	private void setTimeRemain() {
		count_timeremain= limit_timeremain;
		rect_timeremain_main.setWidth(150);		
	}

	/**
	 * sb.s is the hint text and sb.b the side. true slides the panel in from the left to x 10 at y
	 * 280; false drops it from the top to y 30, centred.
	 */
	private void show_selectInfo(StringBoolean sb) {
		String s = sb.s;
		boolean side = sb.b;
		rect_selectInfo.setVisible(true);
		rect_selectInfo.clearEntityModifiers();
		text_selectInfo.setText(s);
		rect_selectInfo.setWidth(text_selectInfo.getWidth()+20);
		rect_selectInfo.setHeight(text_selectInfo.getHeight()+20);
		if(side){
			rect_selectInfo.setPosition(-rect_selectInfo.getWidth(), 280);
			text_selectInfo.setPosition(rect_selectInfo.getWidth()/2 - text_selectInfo.getWidth()/2, rect_selectInfo.getHeight()/2 - text_selectInfo.getHeight()/2);
			rect_selectInfo.registerEntityModifier(new MoveXModifier(0.3f, -rect_selectInfo.getWidth(), 10,EaseSineOut.getInstance()));
		}else{
			rect_selectInfo.setPosition(400-rect_selectInfo.getWidth()/2, -rect_selectInfo.getHeight());
			text_selectInfo.setPosition(rect_selectInfo.getWidth()/2 - text_selectInfo.getWidth()/2, rect_selectInfo.getHeight()/2 - text_selectInfo.getHeight()/2);
			rect_selectInfo.registerEntityModifier(new MoveYModifier(0.3f, -rect_selectInfo.getHeight(), 30,EaseSineOut.getInstance()));
		}
		
		
	}

	/**
	 * The side is inferred from the current x. A left panel rests at 10, while a top panel rests
	 * at 400 minus half its width, which stays at or above 100 for widths up to 600.
	 */
	private void hide_selectInfo() {
		rect_selectInfo.clearEntityModifiers();
		if(rect_selectInfo.getX()<100) rect_selectInfo.registerEntityModifier(new MoveXModifier(0.3f, 10, -rect_selectInfo.getWidth(),getIML_vis_false(),EaseSineOut.getInstance()));
		else rect_selectInfo.registerEntityModifier(new MoveYModifier(0.3f, 30, -rect_selectInfo.getHeight(),getIML_vis_false(),EaseSineOut.getInstance()));
	}
	
	/**
	 * The skin comes from the player while selecting (their own move) and from the enemy otherwise
	 * (a replay during TURN_ENEMY). The box starts just above the top edge, centred on the touch
	 * x, and falls under gravity with density 6.
	 */
	private void setObj_box(Intint p){
		int pn;
		if(phase == PHASE.SELECT_PLAYER){
			pn = gd.bdc_player.getBoxSkinNumber();
		}else{
			pn = gd.bdc_enemy.getBoxSkinNumber();
		}		
		Sprite sp = getSprite(getTiledTextureRegion("sp_box_set").getTextureRegion(pn));
		sp.setPosition(p.x-sp.getWidth()/2, -sp.getHeight());
		sp.setTag(ISOBJ);
		attachChild(sp);
		sp.setZIndex(10);
		sortChildren();
		Body body = PhysicsFactory.createBoxBody(world, sp, BodyType.DynamicBody, objectFixtureDef_heavy);
		body.setUserData(new OBJTAG(OBJTYPE.BOX, true, body.getPosition(), body.getAngle(), sp,true,false,false));
		world.registerPhysicsConnector(new PhysicsConnector(sp, body, true, true));
		gd.pse(SOUNDS.THROWBOX);
	}
	/**
	 * The ball enters from the nearer side at the touch height. For example, x 150 launches from
	 * the left with a +3800 push, and x 600 from the right with -3800.
	 */
	private void setObj_ball(Intint p){
		int pn;
		if(phase == PHASE.SELECT_PLAYER){
			pn = gd.bdc_player.getBallSkinNumber();
		}else{
			pn = gd.bdc_enemy.getBallSkinNumber();
		}
		Sprite sp = getSprite(getTiledTextureRegion("sp_ball_set").getTextureRegion(pn));	
		sp.setTag(ISOBJ);
		attachChild(sp);		
		sp.setZIndex(10);
		sortChildren();
		float power = 3800f;
		Body body;
		if(p.x<400){
			sp.setPosition(-sp.getWidth(), p.y-sp.getWidth()/2);
			body = PhysicsFactory.createCircleBody(world, sp, BodyType.DynamicBody, objectFixtureDef);
			world.registerPhysicsConnector(new PhysicsConnector(sp, body, true, true));
			body.applyForce(new Vector2(power, 0), body.getWorldCenter(), true);
		}else{
			sp.setPosition(800, p.y-sp.getWidth()/2);
			body = PhysicsFactory.createCircleBody(world, sp, BodyType.DynamicBody, objectFixtureDef);
			world.registerPhysicsConnector(new PhysicsConnector(sp, body, true, true));
			body.applyForce(new Vector2(-power, 0), body.getWorldCenter(), true);
		}
		body.setUserData(new OBJTAG(OBJTYPE.BALL, true, body.getPosition(), body.getAngle(), sp,true,false,false));
		gd.pse(SOUNDS.THROWBALL);
	}
	/**
	 * Dropped above the touch x with density 10, then pushed down with 40000 on top of gravity. It
	 * is tagged as a spell object.
	 */
	private void setObj_spear(Intint p){
		Sprite sp = getSprite(TXS.sp_spear.getName());		
		sp.setPosition(p.x-sp.getWidth()/2, -sp.getHeight());
		sp.setTag(ISOBJ);
		attachChild(sp);
		sp.setZIndex(10);
		sortChildren();
		Body body = PhysicsFactory.createBoxBody(world, sp, BodyType.DynamicBody, objectFixtureDef_strongHeavy);
		body.setUserData(new OBJTAG(OBJTYPE.SPEAR, true, body.getPosition(), body.getAngle(), sp,true,false,true));
		world.registerPhysicsConnector(new PhysicsConnector(sp, body, true, true));
		body.applyForce(new Vector2(0, 40000), body.getWorldCenter(), true);
		gd.pse(SOUNDS.SPEAR);
	}
	/**
	 * Like the ball, it enters from the nearer side at the touch height, but with a 8000 push and
	 * tagged as a spell object.
	 */
	private void setObj_iwa(Intint p){
		Sprite sp = getSprite(TXS.sp_iwa.getName());		
		sp.setTag(ISOBJ);
		attachChild(sp);
		sp.setZIndex(10);
		sortChildren();
		float spd = 8000f;
		Body body;
		if(p.x<400){
			sp.setPosition(-sp.getWidth(),p.y-sp.getWidth()/2);
			body = PhysicsFactory.createCircleBody(world, sp, BodyType.DynamicBody, objectFixtureDef);
			world.registerPhysicsConnector(new PhysicsConnector(sp, body, true, true));
			body.applyForce(new Vector2(spd, 0), body.getWorldCenter(), true);
		}else{
			sp.setPosition(800, p.y-sp.getWidth()/2);
			body = PhysicsFactory.createCircleBody(world, sp, BodyType.DynamicBody, objectFixtureDef);
			world.registerPhysicsConnector(new PhysicsConnector(sp, body, true, true));
			body.applyForce(new Vector2(-spd, 0), body.getWorldCenter(), true);
		}
		body.setUserData(new OBJTAG(OBJTYPE.ROCK, true, body.getPosition(), body.getAngle(), sp,true,false,true));
		gd.pse(SOUNDS.THROWHEAVY);
	}
	/**
	 * Dropped above the touch x; the explosion happens in beginContact when it touches anything
	 * but the Hina.
	 */
	private void setObj_bomb(Intint p){
		Sprite sp = getSprite("sp_bomb");
		sp.setPosition(p.x-sp.getWidth()/2, -sp.getHeight());
		sp.setTag(ISOBJ);
		attachChild(sp);
		sp.setZIndex(10);
		sortChildren();
		Body body = PhysicsFactory.createCircleBody(world, sp, BodyType.DynamicBody, objectFixtureDef);
		body.setUserData(new OBJTAG(OBJTYPE.BOMB, true, body.getPosition(), body.getAngle(), sp,true,false,true));
		world.registerPhysicsConnector(new PhysicsConnector(sp, body, true, true));
		gd.pse(SOUNDS.THROWBOX);
	}
	/**
	 * Dropped tagged BUILD_PRE. Its first contact makes it BUILD_BOUNCE, and leaving that contact
	 * makes it a static BUILD_COMPLETE that kicks the other body.
	 */
	private void setObj_Fix(Intint p){
		Sprite sp = getSprite(TXS.sp_maruta.getName());
		sp.setPosition(p.x-sp.getWidth()/2, -sp.getHeight());
		sp.setTag(ISOBJ);
		attachChild(sp);
		sp.setZIndex(10);
		sortChildren();
		Body body = PhysicsFactory.createBoxBody(world, sp, BodyType.DynamicBody, objectFixtureDef_heavy);
		body.setUserData(new OBJTAG(OBJTYPE.BUILD_PRE, true, body.getPosition(), body.getAngle(), sp,true,false,true));
		world.registerPhysicsConnector(new PhysicsConnector(sp, body, true, true));
		gd.pse(SOUNDS.THROWBOX);
	}
	/**
	 * Dropped tagged OPT. Contacts fade other sprites, and the tag becomes BOX when the turn
	 * settles.
	 */
	private void setObj_opt(Intint p){
		int pn;
		if(phase == PHASE.SELECT_PLAYER){
			pn = gd.bdc_player.getBoxSkinNumber();
		}else{
			pn = gd.bdc_enemy.getBoxSkinNumber();
		}		
		Sprite sp = getSprite(TXS.sp_camo.getName());
		sp.setPosition(p.x-sp.getWidth()/2, -sp.getHeight());
		sp.setTag(ISOBJ);
		attachChild(sp);
		sp.setZIndex(10);
		sortChildren();
		Body body = PhysicsFactory.createBoxBody(world, sp, BodyType.DynamicBody, objectFixtureDef_heavy);
		body.setUserData(new OBJTAG(OBJTYPE.OPT, true, body.getPosition(), body.getAngle(), sp,true,false,true));
		world.registerPhysicsConnector(new PhysicsConnector(sp, body, true, true));
		gd.pse(SOUNDS.THROWBOX);
	}
	/**
	 * Dropped tagged REDBOX. Its first contact spawns a red mist over the box and retypes it
	 * REDBOX_ACTED.
	 */
	private void setObj_redbox(Intint p){
		Sprite sp = getSprite(TXS.sp_redbox.getName());
		sp.setPosition(p.x-sp.getWidth()/2, -sp.getHeight());
		sp.setTag(ISOBJ);
		attachChild(sp);
		sp.setZIndex(10);
		sortChildren();
		Body body = PhysicsFactory.createBoxBody(world, sp, BodyType.DynamicBody, objectFixtureDef_heavy);
		body.setUserData(new OBJTAG(OBJTYPE.REDBOX, true, body.getPosition(), body.getAngle(), sp,true,false,true));
		world.registerPhysicsConnector(new PhysicsConnector(sp, body, true, true));
		gd.pse(SOUNDS.THROWBOX);
	}
	/**
	 * Dropped tagged MUISHIKIBOX. On the end of its first contact, endContact pushes it left or
	 * right with 11500.
	 */
	private void setObj_muishiki(Intint p){
		Sprite sp = getSprite(TXS.sp_muishiki.getName());
		sp.setPosition(p.x-sp.getWidth()/2, -sp.getHeight());
		sp.setTag(ISOBJ);
		attachChild(sp);
		sp.setZIndex(10);
		sortChildren();
		Body body = PhysicsFactory.createBoxBody(world, sp, BodyType.DynamicBody, objectFixtureDef_heavy);
		body.setUserData(new OBJTAG(OBJTYPE.MUISHIKIBOX, true, body.getPosition(), body.getAngle(), sp,true,false,true));
		world.registerPhysicsConnector(new PhysicsConnector(sp, body, true, true));
		gd.pse(SOUNDS.THROWBOX);
	}
	/**
	 * Launched sideways like the ball, and stronger with each turn of the side casting it: 5000 +
	 * 1400 × turns. The player's third turn gives 9200. Rotation is fixed and not copied to the
	 * sprite, and the sprite is flipped when it comes from the left.
	 */
	private void setObj_koishiattack(Intint p){
		Sprite sp = getSprite(TXS.sp_koishiattack.getName());

		sp.setTag(ISOBJ);
		attachChild(sp);
		sp.setZIndex(10);
		sortChildren();	
		float power = 5000f;
		// The enemy's replay runs during TURN_ENEMY, before the phase becomes ENEMY_ACTIVE, which
		// is why that phase selects the enemy's turn count here.
		if(phase == PHASE.SELECT_PLAYER){
			power= power+count_turn_player*1400;
		}else if(phase == PHASE.TURN_ENEMY){
			power= power+count_turn_enemy*1400;
		}
		Body body;
		if(p.x<400){
			sp.setPosition(-sp.getWidth(), p.y-sp.getWidth()/2);
			sp.setFlippedHorizontal(true);
			body = PhysicsFactory.createBoxBody(world, sp, BodyType.DynamicBody, objectFixtureDef);
			world.registerPhysicsConnector(new PhysicsConnector(sp, body, true, false));
			body.applyForce(new Vector2(power, 0), body.getWorldCenter(), true);
		}else{
			sp.setPosition(800, p.y-sp.getWidth()/2);
			body = PhysicsFactory.createBoxBody(world, sp, BodyType.DynamicBody, objectFixtureDef);
			world.registerPhysicsConnector(new PhysicsConnector(sp, body, true, false));
			body.applyForce(new Vector2(-power, 0), body.getWorldCenter(), true);
		}
		body.setFixedRotation(true);
		body.setUserData(new OBJTAG(OBJTYPE.KOISHIATTACK, true, body.getPosition(), body.getAngle(), sp,true,false,true));
		gd.pse(SOUNDS.KOISHIATTACK);
	}
	/**
	 * Re-centres the text for its new size, then pops the balloon in over 0.8 s, holds it 0.6 s
	 * and shrinks it away over 0.4 s. Clearing modifiers first restarts the animation when
	 * balloons overlap.
	 */
	private void setBalloon(String st){
		text_balloon.setText(st);
		text_balloon.setPosition(sp_balloon.getWidth()/2+10-text_balloon.getWidth()/2, sp_balloon.getHeight()/2-text_balloon.getHeight()/2);
		sp_balloon.setVisible(true);
		sp_balloon.clearEntityModifiers();
		sp_balloon.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.8f, 0, 1,EaseElasticOut.getInstance()),
				new DelayModifier(0.6f),new ScaleModifier(0.4f, 1, 0,getIML_vis_false(),EaseBackIn.getInstance())));
		
	}
	
	
	
	
	/**
	 * For each queued entity that still has a physics connector, the connector is unregistered and
	 * the body deactivated and destroyed. Entities without a connector are skipped.
	 */
	private void BatchDeleteBody() {		
		for (int i = 0; i < delent.size(); i++) {
			final PhysicsConnector pc = world.getPhysicsConnectorManager().findPhysicsConnectorByShape((IShape) delent.get(i));
			if (pc != null) {
				world.unregisterPhysicsConnector(pc);
				Body body = pc.getBody();
				body.setActive(false);
				world.destroyBody(body);
			}
		}
	}

	/**
	 * beginContact applies the one-shot effects and the player's hit tallies. endContact finishes
	 * building blocks and Muishiki pushes. postSolve plays hit sounds.
	 */
	private ContactListener createContactListener() {
		return new ContactListener() {
			public void beginContact(Contact contact) {	
				Fixture x1 = contact.getFixtureA();
				Fixture x2 = contact.getFixtureB();
				// Bodies without user data get a throwaway NONE tag, so every check below works
				// without null tests and such bodies never count as thrown.
				OBJTAG ot1 = new OBJTAG(OBJTYPE.NONE,false,new Vector2(),0,null,true,false,false);
				OBJTAG ot2 = (new OBJTAG (OBJTYPE.NONE,false,new Vector2(),0,null,true,false,false));
				if(x1.getBody().getUserData() != null) ot1 = (OBJTAG)x1.getBody().getUserData();
				if(x2.getBody().getUserData() != null) ot2 = (OBJTAG)x2.getBody().getUserData();
				if(ot1 != null&&ot2 != null){
					// A thrown object touching the Hina shows the voice bubble, at most once per
					// 240 active updates. Only during the player's own move does it earn the
					// direct-attack bonus.
					if((ot1.type.equals(OBJTYPE.HINA)&&ot2.threw)||(ot2.type.equals(OBJTYPE.HINA)&&ot1.threw)){						
						if(voiceInterval==0){
							voiceInterval = 240;
							hinavoice.setVisible(true);
							hinavoice.setScale(0);
							hinavoice.setCurrentTileIndex(ra.nextInt(4));
							hinavoice.clearEntityModifiers();
							hinavoice.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.2f, 0, 1,EaseBackOut.getInstance()),
									new DelayModifier(0.4f),new ScaleModifier(0.2f, 1, 0,getIML_vis_false(),EaseBackIn.getInstance())));
							if(ot1.type.equals(OBJTYPE.HINA)){
								// Body positions are in meters, and 32 pixels per meter converts
								// them. The bubble sits 100 to the left and 80 above the Hina's
								// centre.
								hinavoice.setPosition(x1.getBody().getPosition().x*32-100,x1.getBody().getPosition().y*32-80);	
							}else if(ot2.type.equals(OBJTYPE.HINA)){
								hinavoice.setPosition(x2.getBody().getPosition().x*32-100,x2.getBody().getPosition().y*32-80);	
							}
							if(phase == PHASE.PLAYER_ACTIVE) hitHina = true;
							gd.pse(SOUNDS.HINA);
						}
						
					}
					// A thrown object reaching the treasure gives the player the bonus and both
					// spells back, but only during the player's own move. The sound plays on
					// either side's move.
					if(ot1.type.equals(OBJTYPE.OTAKARA)&&ot2.threw || ot2.type.equals(OBJTYPE.OTAKARA)&&ot1.threw){
						if(phase == PHASE.PLAYER_ACTIVE){
							gotOtakara = true;
							spell1used = false;
							spell2used = false;
						}
						gd.pse(SOUNDS.OTAKARA);
						// The treasure becomes a WALL so it pays out once, and tile 1 shows it as
						// taken. The cast holds because setStage builds the treasure as an
						// AnimatedSprite.
						if(ot1.type== OBJTYPE.OTAKARA){
							ot1.type = OBJTYPE.WALL;
							((AnimatedSprite)ot1.myParent).setCurrentTileIndex(1);
						}else if(ot2.type== OBJTYPE.OTAKARA){
							ot2.type = OBJTYPE.WALL;
							((AnimatedSprite)ot2.myParent).setCurrentTileIndex(1);
						}
					}
					
					
					// A bomb explodes on contact with anything except the Hina.
					if((ot1.type.equals(OBJTYPE.BOMB)&&ot2.type != OBJTYPE.HINA)||(ot2.type.equals(OBJTYPE.BOMB)&&ot1.type != OBJTYPE.HINA)){
						eff_expl.setVisible(true);
						eff_expl.stopAnimation();
						eff_expl.setScale(1.5f);
						// Plays the explosion once at 40 ms per frame and hides the sprite when it
						// ends.
						eff_expl.animate(40, false,new AnimatedSprite.IAnimationListener() {
							public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {}
							public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex,int pNewFrameIndex) {}
							public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {}
							public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
								pAnimatedSprite.setVisible(false);
							}
						});
						
						gd.pse(SOUNDS.BOMB);
						int bpower = 3800;
						if(ot1.type.equals(OBJTYPE.BOMB)){
							delent.add(ot1.myParent);
							// The bomb is queued for removal and retyped BALL, so further contacts
							// before its removal cannot explode it again.
							ot1.type = OBJTYPE.BALL;
							eff_expl.setPosition(x1.getBody().getPosition().x*32-eff_expl.getWidth()/2,x1.getBody().getPosition().y*32-eff_expl.getHeight()/2);
							// The other body is destroyed if it is breakable, or if the moving
							// side is on its fifth turn. Otherwise it is pushed along +y,
							// downward, with 3800, applied at the bomb's centre.
							if (ot2.isBreakable) {
								delent.add(ot2.myParent);
							}else if(phase == PHASE.PLAYER_ACTIVE&&count_turn_player==5){
								delent.add(ot2.myParent);
							}else if(phase == PHASE.ENEMY_ACTIVE&&count_turn_enemy==5){
								delent.add(ot2.myParent);
							}else x2.getBody().applyForce(new Vector2(0, bpower), x1.getBody().getWorldCenter(), true);
						}else {
							delent.add(ot2.myParent);
							ot2.type = OBJTYPE.BALL;
							eff_expl.setPosition(x2.getBody().getPosition().x*32-eff_expl.getWidth()/2,x2.getBody().getPosition().y*32-eff_expl.getHeight()/2);
							if (ot1.isBreakable) {
								delent.add(ot1.myParent);
							}else if(phase == PHASE.PLAYER_ACTIVE&&count_turn_player==5){
								delent.add(ot1.myParent);
							}else if(phase == PHASE.ENEMY_ACTIVE&&count_turn_enemy==5){
								delent.add(ot1.myParent);
							}else x1.getBody().applyForce(new Vector2(0, bpower), x2.getBody().getWorldCenter(), true);
						}
					}
					
					// First contact switches a build block from BUILD_PRE to BUILD_BOUNCE, ready
					// for endContact to finish it.
					if(ot1.type.equals(OBJTYPE.BUILD_PRE)||ot2.type.equals(OBJTYPE.BUILD_PRE)){
						if(ot1.type == OBJTYPE.BUILD_PRE){
							ot1.type = OBJTYPE.BUILD_BOUNCE;
						}else  ot2.type = OBJTYPE.BUILD_BOUNCE;
					}
					if(ot1.type.equals(OBJTYPE.OPT)||ot2.type.equals(OBJTYPE.OPT)){
						// The alpha == 1 test fades each sprite only once. The player's own move
						// leaves it at 0.7, while the opponent's move makes it invisible.
						if(ot1.type == OBJTYPE.OPT&&ot2.type != OBJTYPE.HINA&&ot2.myParent.getAlpha()==1){
							if(phase == PHASE.PLAYER_ACTIVE) ot2.myParent.setAlpha(0.7f);
							else ot2.myParent.setAlpha(0);
							gd.pse(SOUNDS.OPT);
						}else if(ot2.type == OBJTYPE.OPT&&ot1.type != OBJTYPE.HINA&&ot1.myParent.getAlpha()==1){
							if(phase == PHASE.PLAYER_ACTIVE) ot1.myParent.setAlpha(0.7f);
							else ot1.myParent.setAlpha(0);
							gd.pse(SOUNDS.OPT);
						}
					}
					// Spawns the red mist over the box once; retyping it REDBOX_ACTED stops later
					// contacts from spawning more.
					if(ot1.type.equals(OBJTYPE.REDBOX)||ot2.type.equals(OBJTYPE.REDBOX)){
						Sprite sp = getSprite(TXS.sp_redmist.getName());
						sp.setZIndex(200);
						attachChild(sp);
						sp.setAlpha(0);
						sp.setScale(0);
						float aimal = 1f;
						// The mist is 30% opaque on the player's own move and fully opaque on the
						// opponent's move.
						if(phase == PHASE.PLAYER_ACTIVE) aimal = 0.3f;
						// Grows and fades in over 0.6 s, then pulses between stretched and
						// squashed every 1.5 s with no end.
						sp.registerEntityModifier(
								new SequenceEntityModifier(
								new ParallelEntityModifier(
								(new ScaleModifier(0.6f, 0, 1,0,1.1f, EaseSineOut.getInstance())),
								(new AlphaModifier(0.6f, 0, aimal, EaseSineOut.getInstance()))),
								new LoopEntityModifier(new SequenceEntityModifier(
										new ScaleModifier(1.5f, 1, 1.1f,1.1f,1, EaseSineInOut.getInstance()),
										new ScaleModifier(1.5f, 1.1f, 1,1,1.1f, EaseSineInOut.getInstance())
										))));
						
						if(ot1.type == OBJTYPE.REDBOX){
							sp.setPosition(x1.getBody().getPosition().x*32-sp.getWidth()/2, x1.getBody().getPosition().y*32-sp.getHeight()/2);
							ot1.type = OBJTYPE.REDBOX_ACTED; 
						}else if(ot2.type == OBJTYPE.REDBOX){
							sp.setPosition(x2.getBody().getPosition().x*32-sp.getWidth()/2, x2.getBody().getPosition().y*32-sp.getHeight()/2);
							ot2.type = OBJTYPE.REDBOX_ACTED; 
						} 
						gd.pse(SOUNDS.MIST);
					}
					
					// Thrown objects are marked on the ground while touching something; endContact
					// sets them airborne again.
					if(ot1.threw) ot1.onAir = false;
					if(ot2.threw) ot2.onAir = false;
					// Only the player's own move is tallied. A thrown spell object sets phitc to
					// 1. A thrown object touching a fixed stage object adds to phitFixc. Any other
					// contact by a thrown object adds to phitc. These feed the negative tally at
					// turn end.
					if(phase == PHASE.PLAYER_ACTIVE){
						if(ot1.threw){
							if(ot1.isSpellObject){
								phitc = 1;
							}else if(ot2.isFixedObject){
								phitFixc++;
								print("phitFixc");
							}else phitc++;
						}else if(ot2.threw){
							if(ot2.isSpellObject){
								phitc =1;
							}else if(ot1.isFixedObject){
								phitFixc++;
								print("phitFixc");
							}else phitc++;
						}
					}
				}

			}

			public void endContact(Contact contact) {
				Fixture x1 = contact.getFixtureA();
				Fixture x2 = contact.getFixtureB();
				OBJTAG ot1 = new OBJTAG(OBJTYPE.NONE,false,new Vector2(),0,null,true,false,false);
				OBJTAG ot2 = (new OBJTAG (OBJTYPE.NONE,false,new Vector2(),0,null,true,false,false));
				if(x1.getBody().getUserData() != null) ot1 = (OBJTAG)x1.getBody().getUserData();
				if(x2.getBody().getUserData() != null) ot2 = (OBJTAG)x2.getBody().getUserData();
				if(ot1 != null&&ot2 != null){
					// The 6000 push given to whatever a finished build block was touching.
					int kpower = 6000;
					if(ot1.type.equals(OBJTYPE.BUILD_BOUNCE)||ot2.type.equals(OBJTYPE.BUILD_BOUNCE)){
						// Body types cannot change while the world steps: the change and the push run before the next step.
						if(ot1.type == OBJTYPE.BUILD_BOUNCE){							
							// Retyping to BUILD_COMPLETE right away stops this from happening
							// twice before the posted runnable runs.
							ot1.type = OBJTYPE.BUILD_COMPLETE;
							world.postRunnable(new Runnable(){ public void run(){
							x1.getBody().setType(BodyType.StaticBody);
							if(x2.getBody().getType() == BodyType.StaticBody){
								x2.getBody().setType(BodyType.DynamicBody);
							}
							x2.getBody().applyForce(new Vector2(0, kpower), x2.getBody().getWorldCenter(), true);
							}});
							gd.pse(SOUNDS.THROWBOX);
						}else{
							
							ot2.type = OBJTYPE.BUILD_COMPLETE;
							world.postRunnable(new Runnable(){ public void run(){
							x2.getBody().setType(BodyType.StaticBody);
							if(x1.getBody().getType() == BodyType.StaticBody){
								x1.getBody().setType(BodyType.DynamicBody);
							}
							x1.getBody().applyForce(new Vector2(0, kpower), x1.getBody().getWorldCenter(), true);
							}});
							gd.pse(SOUNDS.THROWBOX);
						}
						
					}
					// On the end of its first contact, the Muishiki box is pushed left or right
					// with 11500.
					if(ot1.type.equals(OBJTYPE.MUISHIKIBOX)||ot2.type.equals(OBJTYPE.MUISHIKIBOX)){
						print("TMP"+tmpPlayerPass);
						// The seed is tmpPlayerPass, which comes from the sync response, plus a
						// counter that rises by 10 per use. The left/right sequence therefore
						// depends only on those two values, not on the shared random generator.
						Random pra = new Random(tmpPlayerPass+count_muishiki);
						count_muishiki=count_muishiki+10;
						
						boolean left = pra.nextBoolean();
						int power = 11500;
						if(ot1.type == OBJTYPE.MUISHIKIBOX){
							ot1.type = OBJTYPE.MUISHIKIBOX_ACTED;
							if(left){
								x1.getBody().applyForce(new Vector2(-power, 0), x1.getBody().getWorldCenter(), true);
							}else{
								x1.getBody().applyForce(new Vector2(power, 0), x1.getBody().getWorldCenter(), true);
							}	
						}else if(ot2.type == OBJTYPE.MUISHIKIBOX){
							ot2.type = OBJTYPE.MUISHIKIBOX_ACTED;
							if(left){
								x2.getBody().applyForce(new Vector2(-power, 0), x2.getBody().getWorldCenter(), true);
							}else{
								x2.getBody().applyForce(new Vector2(power, 0), x2.getBody().getWorldCenter(), true);
							}	
						}
						gd.pse(SOUNDS.MUISHIKI);
					}

					
					if(ot1.threw) ot1.onAir = true;
					if(ot2.threw) ot2.onAir = true;
				}
				
			}

			public void preSolve(Contact contact, Manifold oldManifold) {
			}

			// Plays the hit sound when the first normal impulse exceeds 15, then blocks it for 7
			// updates so a pile-up does not spam it.
			public void postSolve(Contact contact, ContactImpulse impulse) {
					if(impulse.getNormalImpulses()[0]>15&&count_hitsound==0){
						gd.pse(SOUNDS.HIT);
						count_hitsound = 7;
					}
			}
			
		};
	}
	/**
	 * Destroys every body, catching and printing any per-body exception so the loop finishes. It
	 * then clears forces and connectors, and resets and disposes the world.
	 */
	private void worldDestroy() {
		Iterator<Body> it = world.getBodies();
		while(it.hasNext()){
			try{
				world.destroyBody(it.next());
			}catch(Exception e){
				print(e);
			}
		}
		world.clearForces();
		world.clearPhysicsConnectors();
		world.reset();
		world.dispose();
		System.gc();
	}
	/**
	 * n = 0 starts the player's turn and n = 1 the enemy's turn; each increments its side's turn
	 * count. The enemy branch clears the receive state to (-1,-1) and sends the first poll, so the
	 * TURN_ENEMY loop starts fresh.
	 */
	private void setStartTurn(int n){
		print("GETSTARTTURN CALLED");
		if(n==0){
			phase = PHASE.TURN_PLAYER;
			count_turn_player++;
		}else if(n==1){
			
			phase = PHASE.TURN_ENEMY;
			count_receive = 0;
			count_error=0;
			cs_receive = CONNECT_STATUS.WAIT;
			count_turn_enemy++;
			receiveCommand = 0;
			receivePos.set(-1,-1);
			phpAccess_receiveActive(ma);
			show_enemyInfo();
		}
		// Only the player's turn brings back the command panels and a fresh timer.
		if(n==0){
			show_bt_view();
			show_sheet_bts();
			show_timeremain();
			setTimeRemain();	
		}
		// Picks the banner tile: 0 for the player and 1 for the enemy, plus 2 on that side's fifth
		// turn. The player's last turn therefore shows tile 2.
		int spn = n;
		if(n==0){
			if(count_turn_player<5){
				setBalloon(gd.getCD(true).getTalk_TURNSTART(ra));
			}else{
				setBalloon(gd.getCD(true).gettalk_LASTTURNSTART(ra));
			}		
			if(count_turn_player>=5) spn+=2;
			gd.pse(SOUNDS.TURNSTART);
		}else if(n==1){
			setBalloon(gd.getCD(true).gettalk_ENEMYTURNSTART(ra));
			if(count_turn_enemy>=5)spn+=2;
			gd.pse(SOUNDS.TURNSTARTENEMY);
		}
		sp_turninfo.setCurrentTileIndex(spn);
		sp_turninfo.setVisible(true);
		sp_turninfo.setPosition(400-sp_turninfo.getWidth()/2,-sp_turninfo.getHeight());
		sp_turninfo.clearEntityModifiers();
		// The banner drops to the screen centre over 0.4 s, waits 0.6 s, then rises off the top
		// and hides.
		sp_turninfo.registerEntityModifier(new SequenceEntityModifier(
				new MoveYModifier(0.4f, -sp_turninfo.getHeight(), 240-sp_turninfo.getHeight()/2,EaseBackOut.getInstance()),
				new DelayModifier(0.6f),
				new MoveYModifier(0.4f, 240-sp_turninfo.getHeight()/2, -sp_turninfo.getHeight(),getIML_vis_false(),EaseBackIn.getInstance())));
	}	
	
	private void setGameset(){
		// Skipped when the player lost by timeout.
		if(!timeupLose)pd.setBattleAfter(true, true);
		
		phase = PHASE.GAMESET;
		sp_gamesetinfo.setVisible(true);
		sp_gamesetinfo.setPosition(400-sp_gamesetinfo.getWidth()/2,-sp_gamesetinfo.getHeight());
		sp_gamesetinfo.clearEntityModifiers();
		sp_gamesetinfo.registerEntityModifier(new SequenceEntityModifier(
				new MoveYModifier(0.4f, -sp_gamesetinfo.getHeight(), 240-sp_gamesetinfo.getHeight()/2,EaseBackOut.getInstance()),
				new DelayModifier(1.0f),
				new MoveYModifier(0.4f, 240-sp_gamesetinfo.getHeight()/2, -sp_gamesetinfo.getHeight(),getIML_vis_false(),EaseBackIn.getInstance())));
		
		if(battleresult == BATTLERESULT.WIN){
			setBalloon(gd.getCD(true).gettalk_WIN(ra));
		}else if(battleresult == BATTLERESULT.LOSE){
			setBalloon(gd.getCD(true).gettalk_LOSE(ra));
		}else{
			setBalloon(gd.getCD(true).gettalk_DRAW(ra));
		}
		// A decided game shakes the whole scene. Each group of moves adds to zero (-20, +40, -20,
		// and so on down to -4, +4) over 0.28 s, and the final listener snaps the position back to
		// (0, 0). A draw plays the timeup sound instead.
		if (battleresult != BATTLERESULT.DRAW) {
			setPosition(0,0);
			clearEntityModifiers();
			setScale(1);
			registerEntityModifier(new SequenceEntityModifier(
					new MoveByModifier(0.02f, 0, -20),
					new MoveByModifier(0.02f, 0, 40),
					new MoveByModifier(0.02f, 0, -20),
					new MoveByModifier(0.02f, 0, -16),
					new MoveByModifier(0.02f, 0, 32),
					new MoveByModifier(0.02f, 0, -16),
					new MoveByModifier(0.02f, 0, -12),
					new MoveByModifier(0.02f, 0, 24),
					new MoveByModifier(0.02f, 0, -12),
					new MoveByModifier(0.02f, 0, -8),
					new MoveByModifier(0.02f, 0, 16),
					new MoveByModifier(0.02f, 0, -8),
					new MoveByModifier(0.02f, 0, -4),
					new MoveByModifier(0.02f, 0, 4),
					new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {				
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}						
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							setPosition(0,0);
						}
					}))
			);
		}else{
			gd.pse(SOUNDS.TIMEUP);
		}
		
	
	}
	
	/**
	 * A player timeout is a loss and lowers the play bonus to 100. The TIMEUP branch opens the
	 * result screen after 120 updates.
	 */
	private void setTimeupPlayer(){
		battleresult = BATTLERESULT.LOSE;
		timeupLose = true;
		phase = PHASE.TIMEUP_PLAYER;
		sp_timeupinfo.setVisible(true);
		sp_timeupinfo.setPosition(400-sp_timeupinfo.getWidth()/2,-sp_timeupinfo.getHeight());
		sp_timeupinfo.clearEntityModifiers();
		sp_timeupinfo.registerEntityModifier(new SequenceEntityModifier(
				new MoveYModifier(0.4f, -sp_timeupinfo.getHeight(), 240-sp_timeupinfo.getHeight()/2,EaseBackOut.getInstance()),
				new DelayModifier(1.0f),
				new MoveYModifier(0.4f, 240-sp_timeupinfo.getHeight()/2, -sp_timeupinfo.getHeight(),getIML_vis_false(),EaseBackIn.getInstance())));
		setBalloon(gd.getCD(true).gettalk_TIMEUP(ra));
		gd.pse(SOUNDS.TIMEUP);
	}
	/**
	 * An enemy timeout is a win, but the win bonus drops to 150 and the one-turn and no-spell
	 * bonuses are withheld.
	 */
	private void setTimeupEnemy(){
		battleresult = BATTLERESULT.WIN;
		timeupWin = true;
		phase = PHASE.TIMEUP_ENEMY;
		sp_timeupinfo.setVisible(true);
		sp_timeupinfo.setPosition(400-sp_timeupinfo.getWidth()/2,-sp_timeupinfo.getHeight());
		sp_timeupinfo.clearEntityModifiers();
		sp_timeupinfo.registerEntityModifier(new SequenceEntityModifier(
				new MoveYModifier(0.4f, -sp_timeupinfo.getHeight(), 240-sp_timeupinfo.getHeight()/2,EaseBackOut.getInstance()),
				new DelayModifier(1.0f),
				new MoveYModifier(0.4f, 240-sp_timeupinfo.getHeight()/2, -sp_timeupinfo.getHeight(),getIML_vis_false(),EaseBackIn.getInstance())));
		setBalloon(gd.getCD(true).gettalk_ENEMYTIMEUP(ra));
		gd.pse(SOUNDS.TIMEUP);
	}
	/**
	 * Shows the result, works out the points line by line, saves the points and any win, and
	 * starts the end report.
	 */
	private void setResult(){
		phase = PHASE.RESULT;		
		rect_result.setVisible(true);
		if(battleresult == BATTLERESULT.WIN)sp_battleresult.setCurrentTileIndex(0);
		else if(battleresult == BATTLERESULT.LOSE)sp_battleresult.setCurrentTileIndex(1);
		else sp_battleresult.setCurrentTileIndex(2);
		
		text_result_main.setPosition(400f-text_result_main.getWidth()/2f, 20);
		
		String s = "";
		// For example, a first-moving player wins on turn one without spells and hits the Hina:
		// 250 + 300 + 140 + 240 + 110 = 1040.
		int playbonus=250,winbonus=300,oneturnbonus=140,lastturnbonus=190,nousespellbonus=240,hitohinabonus=110,getp=0;
		if(timeupLose) playbonus = 100;
		s = s+"プレイボーナス："+playbonus+"\n";
		getp+=playbonus;
		if(battleresult == BATTLERESULT.WIN){	
			if(timeupWin) winbonus = 150;
			s = s+"勝利ボーナス："+winbonus+"\n";
			getp+=winbonus;
			// A first-turn win is worth 140 under either name: one name when the player moved
			// first, another when the enemy did. A win on the fifth turn earns 190 instead.
			if(count_turn_player == 1&&!timeupWin){
				if(firstflag == 0){
					s = s+"一撃必殺："+oneturnbonus+"\n";
					getp+=oneturnbonus;
				}else{
					s = s+"リターンエース："+oneturnbonus+"\n";
					getp+=oneturnbonus;
				}			
			}else if(count_turn_player == 5){
				s = s+"粘り勝ち："+lastturnbonus+"\n";		
				getp+=lastturnbonus;
			}
			if(!spell1used&&!spell2used&&!timeupWin){
				s = s+"スペル節約勝利："+nousespellbonus+"\n";
				getp+=nousespellbonus;
			}			
		}else {
			// Covers both losses and draws. The 150 consolation applies only when the enemy moved
			// first and the match ended after one enemy turn.
			if(count_turn_enemy == 1&&!timeupWin){
				int mimaibonus = 150;
				if(firstflag == 1){
					s = s+"お見舞金："+mimaibonus+"\n";
					getp+=mimaibonus;
				}		
			
			}
			
		}
		
		if(hitHina){
			s = s+"ダイレクトアタック："+hitohinabonus+"\n";
			getp+=hitohinabonus;
		}
		if(gotOtakara){
			// The treasure reuses this variable at 400, after the Hina bonus has already been
			// added at 110.
			hitohinabonus = 400;
			s = s+"お宝ゲット："+hitohinabonus+"\n";
			getp+=hitohinabonus;
		}
		// The multipliers apply in order, and each result is truncated to an int. For example,
		// 1040 becomes 780 in a player match, then 195 under the negative penalty.
		if(gd.isPlayerMatch){
			s = s+"プレイヤーマッチにつき75%\n";
			getp = (int) (getp*0.75);
		}
		if(negativePunish){
			s = s+"ネガティブパニッシュ25%\n";
			getp =(int) (getp*0.25);
		}
		pd.plusMoney(getp, true);
		
		s = s+"\n合計獲得ポイント："+getp + "P　\n所持ポイント："+pd.getMoney()+"P";
		
		text_result_detail.setText(s);
		text_result_detail.setPosition(400f-text_result_detail.getWidth()/2f, 120);
		text_result_detail.setVisible(true);
		
		text_result_rankup.setVisible(false);
		// Wins count only outside player matches. A rank-up message shows when the rank name for
		// the new win count differs from the one for the previous count.
		if(battleresult == BATTLERESULT.WIN&&!gd.isPlayerMatch){
			
			pd.cud.setWins(pd.cud.getWins()+1, true);
			int pwins = pd.cud.getWins();
			print(RankNameClass.getRank(pwins-1)+":"+RankNameClass.getRank(pwins));
			if(!RankNameClass.getRank(pwins-1).equals(RankNameClass.getRank(pwins))){
				text_result_rankup.setVisible(true);
				text_result_rankup.setText(RankNameClass.getRank(pwins)+"に昇格！");
				text_result_rankup.setPosition(400f-text_result_rankup.getWidth()/2f, 340);
			}
		}
		// Starts the end report; the battleEndSendFlag poll resends it on failure.
		cs_end = Connected_Status.WAIT;
		count_end = 0;
		battleEndSendFlag = true;
		phpAccess_End( ma);
	}


	/**
	 * Posts name, key and enemy name. A good reply is a JSON object whose "toJSON" array entries
	 * carry "tf" and "ppp". Any parse or number error, or a transport error, marks FAILED for the
	 * SYNC poll to retry. An empty array still counts as success and keeps the current firstflag
	 * and stageNum.
	 */
	public void phpAccess_battleSync( MultiSceneActivity ma) {
		print("SYNC START!!!");
		String POST_URL="";
		if (gd.isOldServer()) POST_URL =
		"http://legacy-server.example/HinaBreaker/phpAccess_HinaBreaker_battle_sync.php";
		else POST_URL = "http://game-server.example/HinaBreaker_SKR/phpAccess_HinaBreaker_battle_sync.php";
		
		StringRequest stringReq = new StringRequest(Request.Method.POST,POST_URL, new Response.Listener<String>() {
			public void onResponse(String s) {
				Log.d("accesPHP SYNC", "wrote:" + s);
				try {
					JSONObject jsonobj = new JSONObject(s);
					JSONArray count = jsonobj.getJSONArray("toJSON");
					for (int i = 0; i < count.length(); i++) {
						JSONObject data = count.getJSONObject(i);
						firstflag = Integer.parseInt(data.getString("tf"));
		
						int sn = Integer.parseInt(data.getString("ppp"));
						tmpPlayerPass = sn;
						// The stage index is the server value modulo the stage count. For example,
						// ppp 1234 with 10 stages picks stage 4.
						stageNum = (sn) % gd.getStage().size();
					}
					cs_sync = Connected_Status.SUCCESS;
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("accesPHP search_php", "toJSON error");
					cs_sync = Connected_Status.FAILED;
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				Log.d("accesPHP register_php", "failed");
				cs_sync = Connected_Status.FAILED;			
			}
		}) {
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("name", pd.cud.getPlayerName());
				params.put("key", pd.cud.getAccessKey());
				params.put("enemy", gd.bdc_enemy.getPlayerName());
				return params;
			}
		};
		// A 2.5-second timeout with no Volley retries; every retry goes through the polling loops
		// in onManagedUpdate. The same policy is used by each request in this class.
		stringReq.setRetryPolicy(new DefaultRetryPolicy(2500, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		ma.postQueue.add(stringReq);
	}

	/**
	 * Starts simulating the player's move: panels slide away, the face returns, and the move is
	 * posted with polling enabled. coworld and voiceInterval restart for this move.
	 */
	private void objActive_player(){
		phase = PHASE.PLAYER_ACTIVE;
		hide_bt_cancel();
		hide_timeremain();
		hide_selectInfo();
		hide_balloon();
		show_playerInfo();
		flag_send = true;
		count_send = 0;
		phpAccess_sendActive(ma);
		coworld = 0;
		voiceInterval = 0;
	}
	/**
	 * Posts the player's name with the command and position. Any reply containing "ok" counts as
	 * delivered; any other reply or a transport error marks FAILED for the send poll to retry.
	 */
	private void phpAccess_sendActive(MultiSceneActivity ma) {
	print("SEND START!!!");
	String POST_URL="";
	if (gd.isOldServer()) POST_URL =
	"http://legacy-server.example/HinaBreaker/phpAccess_HinaBreaker_battle_sendActive.php";
	else POST_URL = "http://game-server.example/HinaBreaker_SKR/phpAccess_HinaBreaker_battle_sendActive.php";
	StringRequest stringReq = new StringRequest(Request.Method.POST,POST_URL, new Response.Listener<String>() {
		public void onResponse(String s) {
			Log.d("accesPHP send", "wrote:" + s);
			if (s.contains("ok")) {
				print("SEND SUCCESS");
				cs_send = CONNECT_STATUS.SUCCESS;
			} else {
				print("SEND FAILED");
				cs_send = CONNECT_STATUS.FAILED;
			}
		}
	}, new Response.ErrorListener() {
		public void onErrorResponse(VolleyError error) {
			Log.d("accesPHP register_php", "failed");
			cs_send = CONNECT_STATUS.FAILED;
		}
	}) {
		// Built when the request is sent, so it reads the current sendCommand and sendPos.
		protected Map<String, String> getParams() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("name", "" + gd.bdc_player.getPlayerName());
			params.put("command", "" + sendCommand);
			params.put("positionx", "" + sendPos.x);
			params.put("positiony", "" + sendPos.y);
			return params;
		}
	};
	stringReq.setRetryPolicy(new DefaultRetryPolicy(2500, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	ma.postQueue.add(stringReq);
	}
	
	/**
	 * Asks the server for the named opponent's latest move. Transport errors become ERROR, which
	 * counts toward the 12-error limit. Bad JSON becomes FAILED, which is simply polled again.
	 */
	private void phpAccess_receiveActive(MultiSceneActivity ma) {
	print("RECEIVE START!!!");
		String POST_URL="";
	if (gd.isOldServer()) POST_URL =
	"http://legacy-server.example/HinaBreaker/phpAccess_HinaBreaker_battle_receiveActive.php";
	else POST_URL = "http://game-server.example/HinaBreaker_SKR/phpAccess_HinaBreaker_battle_receiveActive.php";
		StringRequest stringReq = new StringRequest(Request.Method.POST, POST_URL, new Response.Listener<String>() {
			public void onResponse(String s) {
				Log.d("accesPHP RECEIVE", "wrote:" + s);
				try {
					JSONObject jsonobj = new JSONObject(s);
					JSONArray count = jsonobj.getJSONArray("toJSON");
					for (int i = 0; i < count.length(); i++) {
						JSONObject data = count.getJSONObject(i);
						int com = Integer.parseInt(data.getString("command"));
						int px  = Integer.parseInt(data.getString("positionx"));
						int py  = Integer.parseInt(data.getString("positiony"));
						// The server's all-zero reply for command and both coordinates is read as
						// "no move yet", not as a box at (0, 0).
						if(com==0&&px==0&&py==0){
							cs_receive = CONNECT_STATUS.FAILED;
						}else{
							receiveCommand = com;
							receivePos.set(px,py);
							cs_receive = CONNECT_STATUS.SUCCESS;
						}
					}					
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("accesPHP RECEIVE", "toJSON error");
					cs_receive = CONNECT_STATUS.FAILED;
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				Log.d("accesPHP RECEIVE", "error");
				cs_receive = CONNECT_STATUS.ERROR;			
			}
		}) {
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("enemy", gd.bdc_enemy.getPlayerName());
				return params;
			}
		};
		stringReq.setRetryPolicy(new DefaultRetryPolicy(2500, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		ma.postQueue.add(stringReq);
	}
	
	/**
	 * Posts name, key and the win count. setResult increments the win count before calling this,
	 * so a win is reported with the new count. Any reply at all counts as success.
	 */
	private void phpAccess_End(MultiSceneActivity ma) {
			String POST_URL="";
			if (gd.isOldServer()) POST_URL =
			"http://legacy-server.example/HinaBreaker/phpAccess_HinaBreaker_battle_end.php";
			else POST_URL = "http://game-server.example/HinaBreaker_SKR/phpAccess_HinaBreaker_battle_end.php";
			StringRequest stringReq = new StringRequest(Request.Method.POST,POST_URL, new Response.Listener<String>() {
				public void onResponse(String s) {
					Log.d("phpAccess_End", "wrote:" + s);
					cs_end = Connected_Status.SUCCESS;
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					Log.d("phpAccess_End", "failed");
					cs_end = Connected_Status.FAILED;
				}
			}) {
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("name",  pd.cud.getPlayerName());
					params.put("key",  pd.cud.getAccessKey());
					params.put("wins", "" + pd.cud.getWins());
					return params;
				}
			};
			stringReq.setRetryPolicy(new DefaultRetryPolicy(2500, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			ma.postQueue.add(stringReq);
		}
	/**
	 * Posts name, key and enemy name. The result only sets cs_end, and nothing polls it because
	 * battleEndSendFlag is not set on this path.
	 */
	private void phpAccess_Cancel(MultiSceneActivity ma) {
			String POST_URL="";
			if (gd.isOldServer()) POST_URL =
			"http://legacy-server.example/HinaBreaker/phpAccess_HinaBreaker_cancel.php";
			else POST_URL = "http://game-server.example/HinaBreaker_SKR/phpAccess_HinaBreaker_cancel.php";
			StringRequest stringReq = new StringRequest(Request.Method.POST,POST_URL, new Response.Listener<String>() {
				public void onResponse(String s) {
					Log.d("phpAccess_End", "wrote:" + s);
					cs_end = Connected_Status.SUCCESS;
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					Log.d("phpAccess_End", "failed");
					cs_end = Connected_Status.ERROR;
				}
			}) {
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("name",  pd.cud.getPlayerName());
					params.put("key",  pd.cud.getAccessKey());
					params.put("enemy",  gd.bdc_enemy.getPlayerName());
					return params;
				}
			};
			stringReq.setRetryPolicy(new DefaultRetryPolicy(2500, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			ma.postQueue.add(stringReq);
		}
	
	
	


	/**
	 * Builds the stage from gd.getStage().get(n). isWidthMinus treats px as the centre x, and
	 * isHeigthMinus treats py as the bottom edge. For example, px 400 with a 64-wide sprite puts x
	 * at 368.
	 */
	private void setStage(int n) {		
		for(int i=0;i<gd.getStage().get(n).size();i++){
			StagePartsData tspd = gd.getStage().get(n).get(i);
			if(tspd.getName().equals("お宝")){
				String name = StagePartsData.getObjCode(tspd.getName());
				AnimatedSprite sp = getAnimatedSprite(name);
				if(tspd.isWidthMinus()) sp.setX(tspd.getPx()-sp.getWidth()/2);
				else sp.setX(tspd.getPx());
				if(tspd.isHeigthMinus()) sp.setY(tspd.getPy()-sp.getHeight());
				else sp.setY(tspd.getPy());	
				// The treasure gets a light dynamic box body and is created as an AnimatedSprite
				// so contact can switch its tile.
				boolean isBreakableObject = StagePartsData.isObjectBreakable(tspd.getName());
				Body body = PhysicsFactory.createBoxBody(world, sp, BodyType.DynamicBody, objectFixtureDef);				
				world.registerPhysicsConnector(new PhysicsConnector(sp, body, true, true));
				body.setUserData(new OBJTAG(OBJTYPE.OTAKARA, false, body.getPosition(), body.getAngle(), sp,isBreakableObject,tspd.isFix(),false));
				sp.setTag(ISOBJ);
				attachChild(sp);
			}else{
				String name = StagePartsData.getObjCode(tspd.getName());
				Sprite sp = getSprite(name);
				if(tspd.isWidthMinus()) sp.setX(tspd.getPx()-sp.getWidth()/2);
				else sp.setX(tspd.getPx());
				if(tspd.isHeigthMinus()) sp.setY(tspd.getPy()-sp.getHeight());
				else sp.setY(tspd.getPy());	
				boolean isBreakableObject = StagePartsData.isObjectBreakable(tspd.getName());
				if(tspd.getName().equals("雛")){
					// The Hina's body is centred at (px, py - height/2) and is only three quarters
					// of the sprite's width. px is used as the centre here whatever isWidthMinus
					// says.
					Body body = PhysicsFactory.createBoxBody(world,tspd.getPx(), tspd.getPy()-sp.getHeight()/2,sp.getWidth()*3/4,sp.getHeight(), BodyType.DynamicBody, objectFixtureDef);
					world.registerPhysicsConnector(new PhysicsConnector(sp, body, true, true));
					body.setUserData(new OBJTAG(OBJTYPE.HINA, false, body.getPosition(), body.getAngle(), sp,isBreakableObject,tspd.isFix(),false));
					sp.setTag(ISSPHINA);
				}else if(tspd.getName().equals("三角屋根")){
					// The roof's triangle is given in meters around the sprite centre (pixels
					// divided by 32): apex at the top middle, base along the bottom edge.
					float halfWidth = sp.getWidth()/2/32.0f;
					float halfHeight = sp.getHeight()/2/32.0f;
					ArrayList<Vector2> vec = new ArrayList<Vector2>();
					vec.add(new Vector2(0.0f,-halfHeight));
					vec.add(new Vector2(-halfWidth,halfHeight));
					vec.add(new Vector2(halfWidth,halfHeight));
					Body body = PhysicsFactory.createTrianglulatedBody(world, sp, vec, BodyType.DynamicBody, objectFixtureDef);
					world.registerPhysicsConnector(new PhysicsConnector(sp, body, true, true));
					body.setUserData(new OBJTAG(OBJTYPE.WALL, false, body.getPosition(), body.getAngle(), sp,isBreakableObject,tspd.isFix(),false));
					sp.setTag(ISOBJ);
				}else{
					FixtureDef fd;
					// Weight "重" picks density 6 and "激重" density 10. A fixed part without either
					// also gets density 6; everything else gets density 1. Fixed parts become
					// static bodies, which gravity and pushes do not move.
					if(tspd.getWeight().equals("重")) fd = objectFixtureDef_heavy;
					else if(tspd.getWeight().equals("激重"))fd = objectFixtureDef_strongHeavy;
					else if(tspd.isFix())fd = objectFixtureDef_heavy;
					else fd = objectFixtureDef;
					BodyType bt;
					if(tspd.isFix()) bt = BodyType.StaticBody; else bt = BodyType.DynamicBody;
					Body body = PhysicsFactory.createBoxBody(world, sp, bt, fd);	
					world.registerPhysicsConnector(new PhysicsConnector(sp, body, true, true));
					body.setUserData(new OBJTAG(OBJTYPE.WALL, false, body.getPosition(), body.getAngle(), sp,isBreakableObject,tspd.isFix(),false));
					sp.setTag(ISOBJ);
				}
				attachChild(sp);
			}		
		}
	
	}
	
	/**
	 * Some types change during play: BUILD_PRE becomes BUILD_BOUNCE, then BUILD_COMPLETE; REDBOX
	 * and MUISHIKIBOX gain _ACTED after firing; OPT becomes BOX and KOISHIATTACK becomes NONE when
	 * the turn settles; OTAKARA becomes WALL once taken; a bomb becomes BALL when it explodes.
	 */
	public enum OBJTYPE{
		NONE,BOX,BALL,HINA,BOMB,WALL,FIXED,SPEAR,REDBOX,REDBOX_ACTED,MUISHIKIBOX,MUISHIKIBOX_ACTED,KOISHIATTACK,BUILD_PRE,BUILD_BOUNCE,BUILD_COMPLETE,ROCK,OPT,OTAKARA
	}
	/**
	 * Per-body state kept in the Box2D user data. threw marks objects placed this move,
	 * isBreakable lets bombs destroy the body, and isFixedObject and isSpellObject steer the hit
	 * tallies. count_stop counts updates spent at zero velocity, and the saved pose feeds
	 * checkStop.
	 */
	public class OBJTAG {
		public OBJTYPE type;
		public boolean threw;
		private int count;
		private Vector2 prePosition;
		private float preAngle;
		private Sprite myParent;
		public boolean onAir;
		public boolean isBreakable;
		public int count_stop;
		public boolean isFixedObject;
		public boolean isSpellObject;

		public OBJTAG(OBJTYPE ptype, boolean pthrew,Vector2 pprePosition,float ppreAngle,Sprite pmyparent,boolean pisBreakable,boolean pisFixedObject,boolean pisSpellObject) {
			type = ptype;
			threw = pthrew;
			count = 0;
			prePosition = pprePosition;
			preAngle = ppreAngle;
			myParent = pmyparent;
			onAir = true;
			isBreakable = pisBreakable;
			count_stop = 0;
			isFixedObject = pisFixedObject;
			isSpellObject = pisSpellObject;
		}
		
		/**
		 * Positions are compared in pixels (meters × 32) and must each differ by less than 1. The
		 * angle difference times 32 must be under 0.1, which is under about 0.003 radians. For
		 * example, a drift of 0.02 m is 0.64 px and still counts as stopped.
		 */
		public boolean checkStop(Vector2 nowPosition,float nowAngle){
			return (Math.abs((nowPosition.x*32)-(prePosition.x*32))<1f&&
					Math.abs((nowPosition.y*32)-(prePosition.y*32))<1f&&
					Math.abs((nowAngle*32)-(preAngle*32))<0.1f);					
		}

		public void setPreData(Vector2 v, float f) {
			// Copies the components into the stored vector instead of keeping the caller's vector.
			prePosition.x = v.x;
			prePosition.y = v.y;
			preAngle = f;
		}
	}

	/**
	 * ERROR is set only by the receive error listener and is counted toward the 12-error limit;
	 * FAILED just triggers another attempt.
	 */
	private enum CONNECT_STATUS {
		WAIT, SUCCESS, FAILED,ERROR
	}
	
	private enum BATTLERESULT {
		DRAW, WIN, LOSE
	}
	private enum SELECTACTIVE {
		NONE,BOX,BALL,SPELL1,SPELL2
	}
	private enum PHASE {
		SYNC,FAILSYNC,
		TURN_PLAYER,
		TURN_ENEMY,
		SELECT_PLAYER,PLAYER_ACTIVE,WAITING_ENEMY,
		VIEW_PLAYER,GAMESET,RESULT,TIMEUP_PLAYER,TIMEUP_ENEMY,ERROREND,
		ENEMY_ACTIVE,END
	}
	/**
	 * Each entry gives the lookup name later passed to getSprite and the asset path under the
	 * texture folder. The constructor loads entries whose isLoad is true and whose path is not
	 * empty.
	 */
	private enum TXS {
		sp_minibox {
			@Override
			public String getName() {
				return "sp_minibox";
			}

			@Override
			public String getCode() {				
				return "common/sp_minibox";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		sp_objbox {
			@Override
			public String getName() {
				return "sp_objbox";
			}

			@Override
			public String getCode() {				
				return "common/sp_objbox";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		sp_minibox_hor {
			@Override
			public String getName() {
				return "sp_minibox_hor";
			}

			@Override
			public String getCode() {				
				return "common/sp_minibox_hor";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		sp_longbox_vir {
			@Override
			public String getName() {
				return "sp_longbox_vir";
			}

			@Override
			public String getCode() {				
				return "common/sp_longbox_vir";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		sp_fix_middle_hor {
			@Override
			public String getName() {
				return "sp_fix_middle_hor";
			}

			@Override
			public String getCode() {				
				return "common/sp_fix_middle_hor";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		sp_fix_middle_ver {
			@Override
			public String getName() {
				return "sp_fix_middle_ver";
			}

			@Override
			public String getCode() {				
				return "common/sp_fix_middle_ver";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		sp_longerbox_hor {
			@Override
			public String getName() {
				return "sp_longerbox_hor";
			}

			@Override
			public String getCode() {				
				return "common/sp_longerbox_hor";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		sp_longestfloor {
			@Override
			public String getName() {
				return "sp_longestfloor";
			}

			@Override
			public String getCode() {				
				return "common/sp_longestfloor";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		sp_middlefloor {
			@Override
			public String getName() {
				return "sp_middlefloor";
			}

			@Override
			public String getCode() {				
				return "common/sp_middlefloor";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		sp_hina {
			@Override
			public String getName() {
				return "sp_hina";
			}

			@Override
			public String getCode() {				
				return "common/sp_hina";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		sp_table {
			@Override
			public String getName() {
				return "sp_table";
			}

			@Override
			public String getCode() {				
				return "common/sp_table";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		sp_tansu {
			@Override
			public String getName() {
				return "sp_tansu";
			}

			@Override
			public String getCode() {				
				return "common/sp_tansu";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		sp_yane {
			@Override
			public String getName() {
				return "sp_yane";
			}

			@Override
			public String getCode() {				
				return "common/sp_yane";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		sp_iwa {
			@Override
			public String getName() {
				return "sp_iwa";
			}

			@Override
			public String getCode() {				
				return "common/sp_iwa";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		sp_spear {
			@Override
			public String getName() {
				return "sp_spear";
			}

			@Override
			public String getCode() {				
				return "common/sp_spear";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		sp_maruta {
			@Override
			public String getName() {
				return "sp_maruta";
			}

			@Override
			public String getCode() {				
				return "common/sp_maruta";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		
		sp_bomb {
			@Override
			public String getName() {
				return "sp_bomb";
			}

			@Override
			public String getCode() {				
				return "common/sp_bomb";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		
		sp_camo {
			@Override
			public String getName() {
				return "sp_camo";
			}

			@Override
			public String getCode() {				
				return "common/sp_camo";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		sp_redbox {
			@Override
			public String getName() {
				return "sp_redbox";
			}

			@Override
			public String getCode() {				
				return "common/sp_redbox";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		sp_muishiki {
			@Override
			public String getName() {
				return "sp_muishiki";
			}

			@Override
			public String getCode() {				
				return "common/sp_muishiki";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		sp_koishiattack {
			@Override
			public String getName() {
				return "sp_koishiattack";
			}

			@Override
			public String getCode() {				
				return "common/sp_koishiattack";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		sp_namewindow {
			@Override
			public String getName() {
				return "sp_namewindow";
			}

			@Override
			public String getCode() {				
				return "common/sp_namewindow";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		sp_titlewindow {
			@Override
			public String getName() {
				return "sp_titlewindow";
			}

			@Override
			public String getCode() {				
				return "battle/sp_titlewindow";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		sp_balloon {
			@Override
			public String getName() {
				return "sp_balloon";
			}

			@Override
			public String getCode() {				
				return "common/sp_balloon";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		bt_command_box {
			@Override
			public String getName() {
				return "bt_command_box";
			}

			@Override
			public String getCode() {				
				return "common/bt_command_box";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		bt_command_ball {
			@Override
			public String getName() {
				return "bt_command_ball";
			}

			@Override
			public String getCode() {				
				return "common/bt_command_ball";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		sp_miniwindow {
			@Override
			public String getName() {
				return "sp_miniwindow";
			}

			@Override
			public String getCode() {				
				return "common/sp_miniwindow";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},
		sp_loadsync {
			@Override
			public String getName() {
				return "sp_loadsync";
			}

			@Override
			public String getCode() {				
				return "common/sp_loadsync";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		}, sp_timeremain {
			@Override
			public String getName() {
				return "sp_timeremain";
			}

			@Override
			public String getCode() {				
				return "common/sp_timeremain";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		}, back_sky {
			@Override
			public String getName() {
				return "back_sky";
			}

			@Override
			public String getCode() {				
				return "common/back_sky";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},back_middle {
			@Override
			public String getName() {
				return "back_middle";
			}

			@Override
			public String getCode() {				
				return "common/back_middle";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},sp_gamesetinfo {
			@Override
			public String getName() {
				return "sp_gamesetinfo";
			}

			@Override
			public String getCode() {				
				return "battle/sp_gamesetinfo";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},sp_timeupinfo {
			@Override
			public String getName() {
				return "sp_timeupinfo";
			}

			@Override
			public String getCode() {				
				return "battle/sp_timeupinfo";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},sp_redmist {
			@Override
			public String getName() {
				return "sp_redmist";
			}

			@Override
			public String getCode() {				
				return "battle/sp_redmist";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		},sp_negative {
			@Override
			public String getName() {
				return "sp_negative";
			}

			@Override
			public String getCode() {				
				return "battle/sp_negative";
			}

			@Override
			public boolean isLoad() {
				return true;
			}
		};

		public abstract String getCode();

		public abstract String getName();

		public abstract boolean isLoad();
	}
	
	
	/**
	 * Tiled textures for animated sprites and tile sets. The Intint gives the tile grid; for
	 * example, sp_turninfo's 1×4 holds the four banners setStartTurn chooses between, and
	 * sp_battleresult's 1×3 holds the three results. The box and ball sets take their grid from
	 * the skin enums.
	 */
	private enum TLTXS {
		bt_default_set {
			@Override
			public DefineAnimatedSpriteBase getDas() {
				return new DefineAnimatedSpriteBase("bt_default_set", "common/bt_default_set", new Intint(2, 2));
			}
		},hinavoice {
			@Override
			public DefineAnimatedSpriteBase getDas() {
				return new DefineAnimatedSpriteBase("hinavoice", "common/hinavoice", new Intint(2, 2));
			}
		},sp_box_set {
			@Override
			public DefineAnimatedSpriteBase getDas() {				
				return new DefineAnimatedSpriteBase("sp_box_set", "common/sp_box_set", ENUM_BOXSKIN.getTile());
			}
		},sp_ball_set {
			@Override
			public DefineAnimatedSpriteBase getDas() {				
				return new DefineAnimatedSpriteBase("sp_ball_set", "common/sp_ball_set", ENUM_BALLSKIN.getTile());
			}
		},bt_command_spell1 {
			@Override
			public DefineAnimatedSpriteBase getDas() {				
				return new DefineAnimatedSpriteBase("bt_command_spell1", "common/bt_command_spell1", new Intint(4, 1));
			}
		},bt_command_spell2 {
			@Override
			public DefineAnimatedSpriteBase getDas() {				
				return new DefineAnimatedSpriteBase("bt_command_spell2", "common/bt_command_spell2", new Intint(4, 1));
			}
		},sp_turninfo {
			@Override
			public DefineAnimatedSpriteBase getDas() {				
				return new DefineAnimatedSpriteBase("sp_turninfo", "battle/sp_turninfo", new Intint(1, 4));
			}
		},sp_battleresult {
			@Override
			public DefineAnimatedSpriteBase getDas() {				
				return new DefineAnimatedSpriteBase("sp_battleresult", "battle/sp_battleresult", new Intint(1, 3));
			}
		},eff_expl {
			@Override
			public DefineAnimatedSpriteBase getDas() {				
				return new DefineAnimatedSpriteBase("eff_expl", "battle/eff_expl", new Intint(3, 3));
			}
		},sp_otakara {
			@Override
			public DefineAnimatedSpriteBase getDas() {				
				return new DefineAnimatedSpriteBase("sp_otakara", "common/sp_otakara", new Intint(2, 1));
			}
		};
		public abstract DefineAnimatedSpriteBase getDas();		
	}
	
	
	
	/**
	 * Density 1 for light objects, 6 for heavy ones and 10 for the strongest. Elasticity and
	 * friction are 0.5 in all three, so only density, and with it mass, differs.
	 */
	private final FixtureDef objectFixtureDef = PhysicsFactory.createFixtureDef(1f, 0.5f, 0.5f);
	private final FixtureDef objectFixtureDef_heavy = PhysicsFactory.createFixtureDef(6f, 0.5f, 0.5f);
	private final FixtureDef objectFixtureDef_strongHeavy = PhysicsFactory.createFixtureDef(10f, 0.5f, 0.5f);	
}
