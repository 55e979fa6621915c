/*
 * Checks the rules of the game's helper and data classes directly rather than through play. The
 * classes covered are the choice window, the talk window, BGM playback and volume, text buttons,
 * bounded value holders, shuffling, rank names, money, settings labels, skin grids, stage parts,
 * and saving and loading settings through SPUtil. Each test first starts the app to the title so
 * the activity, fonts and preference file exist. It then builds the class under test by hand and
 * drives it with its own update and touch calls.
 */
package isy.hina.battle.mld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.List;

import isy.hina.battle.mld.ChooseClass.CHCRET;

import miroTo.BGMManagerClass;
import miroTo.BTTextAnimatedSprite;
import miroTo.BTTextSprite;
import miroTo.BaseScene;
import miroTo.FONTS;
import miroTo.IntCase;
import miroTo.MUSICS;
import miroTo.MultiSceneActivity;
import miroTo.POS;
import miroTo.ReturnShuffleNumber;
import miroTo.SPUtil;
import miroTo.ValCase;

import org.andengine.audio.music.Music;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the helpers and data classes the jobs rest on, each as its code states it. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * The preference file that the value holders and PlayerData save into, read back to prove a
	 * save happened.
	 */
	private final SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("SPRDATA", 0);

	private static Device started() {
		Device d = new Device(false);
		assertTrue(d.runUntil(() -> d.scene() instanceof TitleScene, 20));
		return d;
	}

	@Test
	public void chooseTalkAndBgmHelpers() {
		Device d = started();
		// a scene as the game builds one: helpers register their textures, then the scene loads them
		BaseScene s = new BaseScene(d.ma) {
			// The scene's own hooks do nothing, so only the helpers' behaviour is seen.
			public void prepare() {}
			public void plusLoadContents() {}
			public void plusEndSceneRelease() {}
			public boolean dispatchKeyEvent(KeyEvent e) { return false; }
			public boolean onSceneTouchEvent(Scene sc, TouchEvent t) { return false; }
		};
		ChooseClass cc = new ChooseClass(s);
		TalkWindowClass tw = new TalkWindowClass(s);
		s.LoadResource();
		cc.prepare();

		// ChooseClass: nothing while it opens; then YES / NO; a release off both buttons clears lastbt
		cc.set(new String[] {"よろしいですか？", "はい", "いいえ"}, new POS(-1, 0));
		// The choice window is the HUD's second child; its children 1 and 2 are the YES and NO
		// buttons that press touches.
		IEntity win = s.myhud.getChildByIndex(1);
		assertEquals(CHCRET.EMPTY, press(s, cc, win, 1, true));
		// 0.4 s lets the window finish opening, after which touches are answered.
		d.run(0.4);
		assertEquals(CHCRET.YES, press(s, cc, win, 1, true));
		assertEquals(CHCRET.NO, press(s, cc, win, 2, true));
		// A press on NO with no release leaves that button as the scene's last pressed button.
		press(s, cc, win, 2, false);
		assertSame(win.getChildByIndex(2), s.lastbt);
		s.pos.x = 0;
		s.pos.y = 0;
		// With the touch point at 0,0, off both buttons, the release returns EMPTY and forgets the
		// pressed button.
		assertEquals(CHCRET.EMPTY, cc.myTouchEvent(touch(MotionEvent.ACTION_UP)));
		assertNull(s.lastbt);

		// TalkWindowClass: one character per 0.25 s; Ended only after a message that needs a touch
		Entity et = new Entity();
		tw.prepare(et);
		Text t = (Text) et.getChildByIndex(0).getChildByIndex(0);
		tw.regist("あいうえ", true, 0.25f);
		for (int i = 1; i <= 8; i++) {
			// At 0.25 s a character, each 0.125 s update is half a character, so update i shows i
			// / 2 characters, four after 1 s.
			et.onUpdate(0.125f);
			assertEquals(i / 2, t.getCharactersToDraw());
			assertFalse(tw.isEnded());
		}
		// Another 0.25 s after the last character ends this message.
		et.onUpdate(0.25f);
		assertTrue(tw.isEnded());
		tw.regist("かき", false, 0.25f);
		// 1.5 s shows both characters of the second message, yet it never ends.
		for (int i = 0; i < 6; i++) et.onUpdate(0.25f);
		assertEquals(2, t.getCharactersToDraw());
		assertFalse(tw.isEnded());

		// BGMManagerClass: tracks from assets <MUSICS name>.ogg; play, pause, restart, volume, stop
		BGMManagerClass bgm = new BGMManagerClass(d.ma);
		bgm.loadBGM(MUSICS.TITLE);
		bgm.loadBGM(MUSICS.CAMP);
		Music title = bgm.bgms.get(MUSICS.TITLE), camp = bgm.bgms.get(MUSICS.CAMP);
		assertTrue(camp.toString().endsWith("(bgm_Normal1.ogg)"));
		d.ma.pd.vol_bgm = 1;
		bgm.playBGM(MUSICS.TITLE);
		assertTrue(title.isPlaying() && title.isLooping());
		// Each volume level adds 0.4, so level 1 gives 0.4 and level 2 gives 0.8.
		assertEquals(0.4f, title.getVolume(), 0);
		title.seekTo(500);
		bgm.playBGM(MUSICS.TITLE); // already playing: not restarted
		assertEquals(500, title.getPosition());
		bgm.pauseBGM();
		assertFalse(title.isPlaying());
		bgm.restartBGM();
		assertTrue(title.isPlaying());
		d.ma.pd.vol_bgm = 2;
		bgm.setVol_BGM();
		assertEquals(0.8f, title.getVolume(), 0);
		assertEquals(1f, camp.getVolume(), 0); // not playing: untouched
		bgm.stopBGM();
		// stopBGM releases only the playing track and removes it from the map, leaving the loaded
		// but idle track in place.
		assertTrue(title.isReleased());
		assertNull(bgm.bgms.get(MUSICS.TITLE));
		assertFalse(camp.isReleased());
		assertSame(camp, bgm.bgms.get(MUSICS.CAMP));

		// Text buttons: pattern 2 ends its text 10 px + offset before the right edge; the textLength
		// constructor sets the default colour (black, white when animated) that a reset restores
		Font f = d.ma.gd.getFont(FONTS.FONT_K20);
		BTTextSprite right = new BTTextSprite(0, 0, new TextureRegion(200, 60, "bt"), s, 2, f, 5, false);
		right.setText("右寄せ");
		// With a width of 200 px, pattern 2 and offset 5, the text's right edge sits at 200 − 10 −
		// 5 = 185.
		assertEquals(185, right.text.getX() + right.text.getWidth(), 0.01);
		BTTextSprite sized = new BTTextSprite(0, 0, new TextureRegion(200, 60, "bt"), s, 1, f, 0, false, 20);
		BTTextAnimatedSprite animated = new BTTextAnimatedSprite(0, 0, new TiledTextureRegion(200, 120, 1, 2, "bt"), s, 2, f, 0, false, 20);
		animated.setText("右寄せ");
		// The tiled region is one column wide, so a tile is 200 px, and with offset 0 the edge is
		// at 200 − 10 = 190.
		assertEquals(190, animated.text.getX() + animated.text.getWidth(), 0.01);
		assertEquals(0, sized.text.getRed(), 0);
		sized.setBindColor_Dark();
		animated.setBindColor_Dark();
		sized.setBindColor_Reset();
		animated.setBindColor_Reset();
		assertEquals(0, sized.text.getRed(), 0);
		// Reset brings back each button's own default: red 0 for the black text and red 1 for the
		// white animated text.
		assertEquals(1, animated.text.getRed(), 0);
	}

	/** Touches the n-th child of the window: down there, then up there or (off) nowhere. */
	private static CHCRET press(BaseScene s, ChooseClass cc, IEntity win, int n, boolean up) {
		// The button's centre in scene coordinates is the window's position, plus the button's
		// position, plus half its size.
		IEntity b = win.getChildByIndex(n);
		s.pos.x = win.getX() + b.getX() + b.getWidth() / 2;
		s.pos.y = win.getY() + b.getY() + b.getHeight() / 2;
		// ChooseClass takes the point from the scene's pos, not from the event, so pos is set
		// first while the event carries 0,0.
		cc.myTouchEvent(touch(MotionEvent.ACTION_DOWN));
		return up ? cc.myTouchEvent(touch(MotionEvent.ACTION_UP)) : null;
	}

	private static TouchEvent touch(int action) {
		// Only the action matters here; times, coordinates and meta state are all 0.
		return new TouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	@Test
	public void valueAndDataRules() {
		MultiSceneActivity ma = started().ma;

		// IntCase: plusVal caps at max (none for max -1), minusVal floors at min, setVal stores as is
		IntCase ic = new IntCase(ma, "ic", 0, 99);
		// 95 + 10 stops at the maximum 99, and passing true saves it under the key.
		ic.setVal(95, false);
		ic.plusVal(10, true);
		assertEquals(99, sp.getInt("ic", -1));
		ic.minusVal(200, false);
		assertEquals(0, ic.getVal());
		// setVal skips the bounds, so 150 is kept above the maximum.
		ic.setVal(150, false);
		assertEquals(150, ic.getVal());
		// A maximum of -1 means no cap, so 100000 is kept.
		IntCase open = new IntCase(ma, "io", 0, -1);
		open.plusVal(100000, false);
		assertEquals(100000, open.getVal());
		// ValCase: no bounds applied; plusVal adds Integers only, and saves
		ValCase<Integer> vi = new ValCase<>();
		vi.prepare(ma, "vi", 0, 10);
		vi.setVal(5, false);
		// 5 + 7 = 12, and it is saved because the flag is true.
		vi.plusVal(7, true);
		assertEquals(12, sp.getInt("vi", -1));
		ValCase<String> vs = new ValCase<>();
		vs.prepare(ma, "vs", "", "");
		vs.setVal("a", false);
		// Adding to a String holder leaves it unchanged, yet the save still runs and stores "a".
		vs.plusVal("b", true);
		assertEquals("a", sp.getString("vs", ""));

		// Sorting shows the result is a permutation of 0 to n − 1; zero or negative n gives null.
		int[] p = ReturnShuffleNumber.get(10);
		Arrays.sort(p);
		assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, p);
		assertNull(ReturnShuffleNumber.get(0));
		assertNull(ReturnShuffleNumber.get(-3));

		// Dan counts on each side of the rank boundaries, up to a very large count that still maps
		// to the top rank.
		int[] dan = {0, 1, 2, 13, 14, 20, 22, 100000};
		String[] rank = {"駆け出し", "駆け出し", "見習い", "三級", "二級", "二級", "一級", "雛ちゃんブレイカー"};
		for (int i = 0; i < dan.length; i++) assertEquals("dan " + dan[i], rank[i], RankNameClass.getRank(dan[i]));

		PlayerData pd = new PlayerData(ma);
		// setMoney, plusMoney and minusMoney all clamp money to 0..99999: 120000 saves 99999,
		// 99990 + 20 stops at 99999, and 30 − 50 stops at 0.
		pd.setMoney(120000, true);
		assertEquals(99999, sp.getInt("money", -1));
		pd.setMoney(-5, false);
		assertEquals(0, pd.getMoney());
		pd.setMoney(99990, false);
		pd.plusMoney(20, false);
		assertEquals(99999, pd.getMoney());
		pd.setMoney(30, false);
		pd.minusMoney(50, false);
		assertEquals(0, pd.getMoney());
		String[] vol = {"無音", "小さめ", "大きめ", "最大", "最大"}, talk = {"通常", "速め", "最速", "最速"}, pos = {"左下", "左下やや右", "中央"};
		float[] tpf = {0.03f, 0.02f, 0.01f, 0.03f};
		int[] lv = {0, 1, 2, 3, -1};
		// Level -1 is checked only for the volume labels, where it reads as the top label. Talk
		// speeds are checked for levels 0 to 3, and the cancel position for levels 0 to 2.
		for (int i = 0; i < lv.length; i++) {
			pd.vol_bgm = pd.vol_se = pd.talkspd = lv[i];
			pd.setCancelBtPosNum(lv[i], false);
			assertEquals(vol[i], pd.getst_bgm());
			assertEquals(vol[i], pd.getst_se());
			if (i < 4) assertEquals(talk[i], pd.getst_talkspd());
			if (i < 4) assertEquals(tpf[i], pd.getTalkSpeedF(), 0);
			if (i < 3) assertEquals(pos[i], pd.getst_cancelPos());
		}

		// skin grids hold every skin: box 4 columns, ball 5, rows rounded up
		assertEquals("4x2 5x2", ENUM_BOXSKIN.getTile().x + "x" + ENUM_BOXSKIN.getTile().y + " "
				+ ENUM_BALLSKIN.getTile().x + "x" + ENUM_BALLSKIN.getTile().y);

		// A name outside the table falls back to the box sprite code and counts as breakable.
		// Among these parts, only the five fixed ones are not breakable.
		String[][] parts = {{"足場", "sp_minibox"}, {"箱", "sp_objbox"}, {"長床", "sp_longerbox_hor"}, {"超長床", "sp_longestfloor"},
				{"雛", "sp_hina"}, {"テーブル", "sp_table"}, {"タンス", "sp_tansu"}, {"お宝", "sp_otakara"}, {"三角屋根", "sp_yane"},
				{"長足場", "sp_fix_middle_hor"}, {"長足場縦", "sp_fix_middle_ver"}, {"中床", "sp_middlefloor"}, {"なにか", "sp_objbox"}};
		List<String> fixed = List.of("長足場", "長足場縦", "三角屋根", "長床", "超長床");
		for (String[] x : parts) {
			assertEquals(x[1], StagePartsData.getObjCode(x[0]));
			assertEquals(x[0], !fixed.contains(x[0]), StagePartsData.isObjectBreakable(x[0]));
		}
	}

	@Test
	public void spUtilRoundTripWithDefaultsAndFixedUnlocks() {
		MultiSceneActivity ma = started().ma;
		SPUtil u = SPUtil.getInstance(ma);
		// reset clears storage, so the first load shows the defaults in the string below.
		u.reset();
		PlayerData a = loaded(ma);
		assertEquals("3 2 0 true false true 0  NITORI 0 0", a.vol_se + " " + a.vol_bgm + " " + a.talkspd + " " + a.firsttime + " "
				+ a.useReward + " " + a.isBattleAfter() + " " + a.getMoney() + " " + a.cud.getPlayerName() + " " + a.cud.getSelChara()
				+ " " + a.cud.getBoxSkin() + " " + a.getCancelBtPosNum());
		// Character 2, box skin 1, ball skin 1 and character 3's skin 0 are unlocked from the
		// start; their neighbours are not.
		assertTrue(a.getCharaUseFlag(2) && !a.getCharaUseFlag(3) && a.getUseBoxSkinFlag(1) && !a.getUseBoxSkinFlag(2)
				&& a.getUseBallSkinFlag(1) && !a.getUseBallSkinFlag(2) && a.getCskinUseFlag(3, 0) && !a.getCskinUseFlag(3, 1));

		u.save_common(1, "vol_se");
		u.save_common(0, "vol_bgm");
		u.save_common(2, "talkspd");
		u.save_common(false, "firsttime");
		u.save_common(true, "useReward");
		a.setMoney(1234, true);
		a.cud.setPlayerName("ひな", true);
		a.cud.setAccessKey("12345678", true);
		a.cud.setWins(7, true);
		a.cud.setSelChara(ENUM_CHARACTER.SUIKA, true);
		a.cud.setCharaSkin(1, 2, true);
		a.cud.setTitle("称号", true);
		a.cud.setBoxSkin(3, true);
		a.cud.setBallSkin(4, true);
		a.setCharaUseFlag(0, false, true); // fixed unlocks: read back as true
		a.setUseBoxSkinFlag(1, false, true);
		a.setUseBallSkinFlag(0, false, true);
		a.setCskinUseFlag(2, 0, false, true);
		a.setCharaUseFlag(3, true, true);
		a.setUseBoxSkinFlag(5, true, true);
		a.setUseBallSkinFlag(7, true, true);
		a.setCskinUseFlag(2, 1, true, true);
		a.setTitleUseFlag(1, true, true);
		a.setSendPcode(true, true);
		a.setBattleAfter(false, true);
		a.setCancelBtPosNum(2, true);

		// A fresh PlayerData loaded from storage must show every value saved above.
		PlayerData b = loaded(ma);
		assertEquals("1 0 2 false true false 1234 ひな 12345678 7 SUIKA 2 称号 3 4 2", b.vol_se + " " + b.vol_bgm + " " + b.talkspd + " "
				+ b.firsttime + " " + b.useReward + " " + b.isBattleAfter() + " " + b.getMoney() + " " + b.cud.getPlayerName() + " "
				+ b.cud.getAccessKey() + " " + b.cud.getWins() + " " + b.cud.getSelChara() + " " + b.cud.getCharaSkin(1) + " "
				+ b.cud.getTitle() + " " + b.cud.getBoxSkin() + " " + b.cud.getBallSkin() + " " + b.getCancelBtPosNum());
		assertTrue(b.getCharaUseFlag(0) && b.getUseBoxSkinFlag(1) && b.getUseBallSkinFlag(0) && b.getCskinUseFlag(2, 0));
		assertTrue(b.getCharaUseFlag(3) && b.getUseBoxSkinFlag(5) && b.getUseBallSkinFlag(7) && b.getCskinUseFlag(2, 1)
				&& b.getTitleUseFlag(1) && !b.getTitleUseFlag(0) && b.isSendPcode());
	}

	private static PlayerData loaded(MultiSceneActivity ma) {
		// Builds the data as the game does, prepare then load_all, so each result reads only what
		// is stored.
		PlayerData pd = new PlayerData(ma);
		pd.prepare();
		SPUtil.getInstance(ma).load_all(pd);
		return pd;
	}
}
