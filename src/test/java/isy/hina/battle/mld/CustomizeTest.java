/*
 * Drives the customize scene on a Device against the in-process server: it taps each dialog's
 * arrows and its buy/select button, then checks the points and the flags saved in preferences. The
 * first test starts with 39500 points and spends them down to exactly 0 over five purchases. It
 * then restarts the activity to confirm that the choices reload, and ends in the lobby. The second
 * test starts one point below the cheapest price and checks that nothing unlocks. Every helper
 * works on the field d, so open() must run before any of them.
 */
package isy.hina.battle.mld;

import static isy.hina.battle.mld.TitleTest.dark;
import static isy.hina.battle.mld.TitleTest.go;
import static isy.hina.battle.mld.TitleTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;

/** Customize: character, character skin, box skin, ball skin and title bought and set, details, saved, on to the lobby. */
@RunWith(RobolectricTestRunner.class)
public class CustomizeTest {
	/**
	 * Labels the customize screen must show once every purchase is set; they are checked both
	 * before and after the restart.
	 */
	static final String[] MAIN = {"【古明地こいし】", "【帽子なし】", "【レインボー】", "【車のタイヤ】", "肩書き\\n【見習い解体屋】"};
	Device d;

	/** Opens a dialog of the customize menu and steps its arrows (right for n > 0, left for n < 0). */
	void dialog(String button, int n) {
		d.tapOn(button);
		// The right arrow is at x 645 and the left at x 155, both at y 140; for example, n = -3
		// taps left three times, and n = 0 taps nothing, so the dialog stays on its first entry.
		for (int i = 0; i < Math.abs(n); i++) d.tap(n > 0 ? 645 : 155, 140);
	}

	/** The dialog's buy / select button. */
	void buy() {
		// One button unlocks a locked entry and selects an unlocked one, which is why the tests
		// usually call it twice in a row.
		d.tap(300, 350);
	}

	void close() {
		d.tap(500, 350);
	}

	boolean has(String s) {
		return d.screen().contains(s);
	}

	int money() {
		// The default of -1 tells a missing key apart from a balance of 0.
		return prefs().getInt("money", -1);
	}

	void open() {
		// Each call replaces d with a new device already at the title menu.
		d = TitleTest.menu();
		go(d, "カスタマイズ", CustomizeScene.class);
	}

	@Test
	public void buyAndSetEachSavedAcrossRestartThenLobby() throws Exception {
		GameServer server = Device.startServer();
		// The budget equals the five prices 26000 + 3000 + 4000 + 2000 + 4500 = 39500, so the last
		// purchase must leave exactly 0.
		prefs().edit().putString("playerName", "ひな").putInt("money", 39500).commit();
		open();
		dialog("使用キャラ変更", -1);
		assertTrue(has("古明地こいし\\nロックされています\\n価格：26000P\\n所持P：39500P"));
		assertFalse(dark(d, "ロックを解除"));
		buy();
		assertTrue(has("古明地こいし\\n使用可能"));
		// 39500 - 26000 = 13500.
		assertEquals(13500, money());
		assertTrue(prefs().getBoolean("charaUseFlag_3", false));
		buy();
		assertEquals("古明地こいし", prefs().getString("selChara", ""));
		assertTrue("the character in use cannot be chosen again", dark(d, "選択する"));
		close();

		dialog("キャラスキン変更", 1);
		assertTrue(has("帽子なし\\nロックされています\\n価格：3000P"));
		buy();
		buy();
		// 13500 - 3000 = 10500.
		assertEquals(10500, money());
		assertTrue(prefs().getBoolean("cskinUseFlag_3_1", false));
		assertEquals(1, prefs().getInt("charaSkin_3", -1));
		close();

		dialog("ボックススキン変更", -1);
		assertTrue(has("\"レインボー\"") && has("価格：4000P"));
		buy();
		buy();
		// 10500 - 4000 = 6500.
		assertEquals(6500, money());
		assertTrue(prefs().getBoolean("useBoxSkinFlag_7", false));
		assertEquals(7, prefs().getInt("boxSkin", -1));
		close();

		dialog("肩書き変更", 0);
		assertTrue(has("\"見習い解体屋\"") && has("価格：2000P"));
		buy();
		// 6500 - 2000 = 4500.
		assertEquals(4500, money());
		assertTrue(prefs().getBoolean("titleUseFlag_0", false));
		buy();
		assertEquals("見習い解体屋", prefs().getString("title", ""));
		assertTrue(has("解除する"));
		buy();
		assertEquals("choosing the set title again unsets it", "", prefs().getString("title", "x"));
		// A fourth press sets the title again, so the title line in MAIN is on screen later.
		buy();
		close();

		dialog("ボールスキン変更", -3);
		assertTrue(has("\"車のタイヤ\"") && has("価格：4500P"));
		buy();
		buy();
		// 4500 - 4500 = 0.
		assertEquals(0, money());
		assertTrue(prefs().getBoolean("useBallSkinFlag_7", false));
		assertEquals(7, prefs().getInt("ballSkin", -1));
		close();
		for (String s : MAIN) assertTrue(s, has(s));

		d.tapOn("情報確認");
		assertTrue(has("【プレイヤー名】　ひな\\n【所持P】　0ポイント\\n【勝利数】　0\\n【段位】　" + RankNameClass.getRank(0)));
		close();
		assertFalse(has("【プレイヤー名】"));
		go(d, "タイトルに", TitleScene.class);
		d.back();
		// Destroying the activity and opening a new device shows that the choices come back from
		// saved preferences.
		d.controller.pause().stop().destroy();

		open();
		for (String s : MAIN) assertTrue(s, has(s));
		dialog("使用キャラ変更", -1);
		assertTrue(has("古明地こいし\\n使用可能"));
		close();
		go(d, "対戦ロビーへ", LobbyScene.class);
		server.stop();
	}

	@Test
	public void withoutEnoughPointsEachBuyStaysLockedAndDark() throws Exception {
		GameServer server = Device.startServer();
		// 1999 is one point below the cheapest price of 2000, so every unlock button must stay
		// dark.
		prefs().edit().putString("playerName", "ひな").putInt("money", 1999).commit();
		open();
		// Each row holds the dialog button, the arrow steps passed to dialog(), and the expected
		// price.
		Object[][] locked = {{"使用キャラ変更", -1, "26000P"}, {"キャラスキン変更", 1, "3000P"}, {"ボックススキン変更", 2, "5000P"},
				{"ボールスキン変更", 2, "5000P"}, {"肩書き変更", 0, "2000P"}};
		for (Object[] c : locked) {
			dialog((String) c[0], (Integer) c[1]);
			assertTrue(c[0] + "", has("ロックされています\\n価格：" + c[2] + "\\n所持P：1999P"));
			assertTrue(c[0] + "", dark(d, "ロックを解除"));
			buy();
			assertTrue(c[0] + "", has("ロックされています"));
			close();
		}
		assertEquals(1999, money());
		// No key containing "Flag" means that no purchase flag was written.
		assertFalse(prefs().getAll().keySet().stream().anyMatch(k -> k.contains("Flag")));
		server.stop();
	}
}
