/*
 * Opens the title's options window, steps each row's arrows, and checks three things: the shown
 * labels, the saved preference and the live effect. The BGM volume is read from the MediaPlayer in
 * bzm's private mp field, and the SE volume from the first Sound in GameData's private se list.
 * The talk speed is measured by how many sample characters are drawn 0.1 s after a change. The
 * test then closes and reopens the window, restarts the activity, and checks that every value is
 * loaded back.
 */
package isy.hina.battle.mld;

import static isy.hina.battle.mld.TitleTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.andengine.audio.sound.Sound;
import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;

/** The options window of the title: the four settings, applied at once, saved and read back after a restart. */
@RunWith(RobolectricTestRunner.class)
public class OptionTest {
	static final String SAMPLE = "会話はこの速さで表示されます";
	Device d;

	/** Taps the left (-1) or right (+1) arrow of row 0 BGM, 1 SE, 2 talk speed, 3 cancel position. */
	void step(int row, int dir) {
		// The arrows are at x 355 and x 555; the rows start at y 55 and are 80 px apart.
		d.tap(dir < 0 ? 355 : 555, 55 + row * 80);
	}

	/** The four values the window shows, in row order. */
	String shown() {
		StringBuilder sb = new StringBuilder();
		for (String l : d.screen().split("\n")) {
			// Each value text sits at an x of 400-499 and 10 px above its row's arrow y: 45, 125,
			// 205, 285.
			if (l.matches("text \".*\" at 4\\d\\d,(45|125|205|285) .*")) sb.append(l, 6, l.indexOf("\" at")).append(' ');
		}
		return sb.toString().trim();
	}

	float bgmVolume() throws Exception {
		java.lang.reflect.Field f = d.ma.gd.bzm.getClass().getDeclaredField("mp");
		f.setAccessible(true);
		return shadowOf((MediaPlayer) f.get(d.ma.gd.bzm)).getLeftVolume();
	}

	@SuppressWarnings("unchecked")
	float seVolume() throws Exception {
		java.lang.reflect.Field f = GameData.class.getDeclaredField("se");
		f.setAccessible(true);
		return ((java.util.List<Sound>) f.get(d.ma.gd)).get(0).getVolume();
	}

	static Text find(IEntity e, String s) {
		if (e instanceof Text && ((Text) e).getText().toString().equals(s)) return (Text) e;
		for (int i = 0; i < e.getChildCount(); i++) {
			Text t = find(e.getChildByIndex(i), s);
			if (t != null) return t;
		}
		return null;
	}

	/** Characters of the talk sample shown 0.1 s after the last change. */
	int sampleDrawn() {
		d.run(0.1);
		// getCharactersToDraw counts how much of the sample has been typed so far.
		return find(d.ma.camera.getHUD(), SAMPLE).getCharactersToDraw();
	}

	@Test
	public void changeApplySaveAndReadBackAfterRestart() throws Exception {
		GameServer server = Device.startServer();
		d = TitleTest.menu();
		d.tapOn("オプション");
		// The default values, in row order.
		assertEquals("大きめ 最大 通常 左下", shown());
		step(0, 1);
		step(0, 1);
		assertEquals("最大", shown().split(" ")[0]);
		// Two right steps from 大きめ reach level 3, shown as 最大, at full volume 1.0.
		assertEquals(3, prefs().getInt("vol_bgm", -1));
		assertEquals(1f, bgmVolume(), 0);
		for (int i = 0; i < 4; i++) step(0, -1);
		// Four left steps from level 3 end at 無音 with volume 0 rather than below it.
		assertEquals("無音", shown().split(" ")[0]);
		assertEquals(0f, bgmVolume(), 0);
		step(0, 1);
		step(1, 1);
		step(1, -1);
		step(1, -1);
		// One right step from 無音 gives 小さめ, level 1, at volume 0.4 for both BGM and SE.
		assertEquals("小さめ 小さめ 通常 左下", shown());
		assertEquals(0.4f, bgmVolume(), 1e-6);
		assertEquals(0.4f, seVolume(), 1e-6);
		assertEquals(1, prefs().getInt("vol_se", -1));
		// The talk sample is typed out again at the chosen speed: 0.03, 0.02, 0.01 s a character.
		step(2, 1);
		step(2, 1);
		step(2, 1);
		// After three right steps, the whole sample is drawn within 0.1 s.
		assertEquals(SAMPLE.length(), sampleDrawn());
		step(2, -1);
		int fast = sampleDrawn();
		step(2, -1);
		int normal = sampleDrawn();
		// The ranges leave room for frame timing around the counts each speed gives in 0.1 s.
		assertTrue(fast + " " + normal, fast >= 7 && fast <= 10 && normal >= 4 && normal <= 7);
		step(2, 1);
		// Three right steps reach 中央, and one step back gives 左下やや右, saved as 1.
		for (int i = 0; i < 3; i++) step(3, 1);
		assertEquals("中央", shown().split(" ")[3]);
		step(3, -1);
		assertEquals("小さめ 小さめ 速め 左下やや右", shown());
		assertEquals(1, prefs().getInt("talkspd", -1));
		assertEquals(1, prefs().getInt("cancelBtPosNum", -1));
		d.tapOn("閉じる");
		assertFalse(d.screen().contains("BGM音量"));
		d.tapOn("オプション");
		assertEquals("小さめ 小さめ 速め 左下やや右", shown());
		// Back closes the window before the activity is destroyed; the new menu device must then
		// read the values from preferences.
		d.back();
		d.controller.pause().stop().destroy();

		d = TitleTest.menu();
		assertEquals(0.4f, bgmVolume(), 1e-6);
		assertEquals(0.4f, seVolume(), 1e-6);
		// The cancel position is read from pd after the restart.
		assertEquals(1, d.ma.pd.getCancelBtPosNum());
		d.tapOn("オプション");
		assertEquals("小さめ 小さめ 速め 左下やや右", shown());
		server.stop();
	}
}
