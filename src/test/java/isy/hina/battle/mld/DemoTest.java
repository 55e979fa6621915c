package isy.hina.battle.mld;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.GameServer;

/** The demo title from the start as a new user, against a second player ひなB played through the demo scripts. */
@RunWith(RobolectricTestRunner.class)
public class DemoTest {
	static final String B = "ひなB", KEY_B = "11112222";

	@Test
	public void demoTitleRegistersCustomizesCancelsAndPairsByNameAndAtRandom() throws Exception {
		GameServer server = Device.startServer();
		assertEquals("ok", post("HinaBreaker_playerNameRegister.php", "name", B, "key", KEY_B));
		Device d = startDemo();
		assertTrue(d.screen().contains("bt_long_set.png[2] (dark)")); // no name yet: no match

		// name entry: a taken name, a failing name check, a failing registration (the name is not kept), then success
		d.tapOn("プレイヤー登録");
		enterName(d, B);
		assertTrue(d.waitText("既に同名のプレイヤー", 5));
		d.tapOn("\"OK\"");
		server.setDown("hinaBreaker_php_searchName.php", true);
		enterName(d, "ひなA");
		assertTrue(d.waitText("通信エラーが発生しました", 10));
		d.tapOn("\"OK\"");
		server.setDown("hinaBreaker_php_searchName.php", false);
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("SPRDATA", 0);
		server.setDown("HinaBreaker_playerNameRegister.php", true);
		d.tapOn("これでOK");
		assertTrue(d.waitText("通信エラーが発生しました", 10));
		assertEquals("", sp.getString("playerName", ""));
		d.tapOn("\"OK\"");
		server.setDown("HinaBreaker_playerNameRegister.php", false);
		d.tapOn("これでOK");
		assertTrue(d.waitText("登録成功", 5));
		assertEquals("ひなA", sp.getString("playerName", ""));
		assertTrue(sp.getString("accessKey", "").matches("\\d{8}"));
		d.tapOn("\"OK\"");

		// customize: character →, box skin → three times, ball skin ← (wraps to the last)
		d.tapOn("キャラクター");
		tapNth(d, "cur_status", 1);
		for (int i = 0; i < 3; i++) tapNth(d, "cur_status", 3);
		tapNth(d, "cur_status", 4);
		String s = d.screen();
		assertTrue(s, s.contains("伊吹萃香") && s.contains("sp_box_set.png[3]") && s.contains("雛フェイス")
				&& s.contains("sp_ball_set.png[9]") && s.contains("サードアイ（閉）"));
		d.tapOn("これでOK");
		assertEquals("伊吹萃香", sp.getString("selChara", ""));
		assertEquals(3, sp.getInt("boxSkin", 0));
		assertEquals(9, sp.getInt("ballSkin", 0));

		// random match, cancelled while searching
		d.tapOn("\"対戦\"");
		d.tapOn("ランダムマッチ");
		assertTrue(d.waitText("対戦相手を探しています", 2));
		d.run(1);
		d.tapOn("キャンセル");
		assertTrue(d.waitText("マッチングキャンセル中", 2));
		assertTrue(d.waitText("プレイヤーマッチ", 5));

		// ひなB waits and the game claims it, but the last phase cannot be reached: retried, then cancelled
		assertEquals("failed", post("hinaBreaker_php_match_wait.php", "name", B, "key", KEY_B));
		server.setDown("hinaBreaker_php_match_lastphase.php", true);
		d.tapOn("ランダムマッチ");
		assertTrue(d.waitText("マッチングキャンセル中", 20));
		assertTrue(d.waitText("プレイヤーマッチ", 5));
		server.setDown("hinaBreaker_php_match_lastphase.php", false);

		// player match by typed name; ひなB names ひなA too; both get the other's data
		d.tapOn("プレイヤーマッチ");
		d.tapOn("入力");
		d.type(B);
		d.tapOn("これでOK");
		assertTrue(d.waitText("対戦相手を探しています", 5));
		assertEquals("playerMatch", post("hinaBreaker_php_setPlayerMatch.php", "name", B, "key", KEY_B, "enemy", "ひなA"));
		String mine = lastPhase(d);
		assertTrue(mine, mine.contains("\"enemyname\":\"ひなA\",\"chara\":\"1\"") && mine.contains("\"boxskin\":\"3\",\"ballskin\":\"9\""));
		assertEquals(B, d.ma.gd.bdc_enemy.getPlayerName());

		// random match after a restart: ひなB waits first, the game claims it
		d.controller.pause().stop().destroy();
		d = startDemo();
		d.tapOn("\"対戦\"");
		assertEquals("failed", post("hinaBreaker_php_match_wait.php", "name", B, "key", KEY_B));
		d.tapOn("ランダムマッチ");
		for (int i = 0; i < 40 && !post("hinaBreaker_php_match_wait.php", "name", B, "key", KEY_B).equals("ひなA"); i++) d.run(0.3);
		assertTrue(lastPhase(d).contains("\"enemyname\":\"ひなA\""));
		server.stop();
	}

	private static Device startDemo() {
		Device d = new Device(true);
		assertTrue(d.runUntil(() -> d.scene() instanceof DemoTitleScene, 20));
		assertTrue(d.waitText("タッチで閉じます", 5));
		d.tap(400, 240);
		d.run(0.6);
		assertFalse(d.screen().contains("タッチで閉じます"));
		return d;
	}

	private static void enterName(Device d, String name) {
		d.tapOn("入力");
		d.type(name);
		d.tapOn("これでOK");
	}

	/** ひなB asks the last phase until it gets the game's data and the game is in the battle. */
	private static String lastPhase(Device d) {
		String got = "";
		for (int i = 0; i < 100 && !(got.startsWith("{") && d.scene() instanceof MainScene); i++) {
			d.run(0.3);
			if (!got.startsWith("{")) got = post("hinaBreaker_php_match_lastphase.php", "name", B, "enemy", "ひなA");
		}
		assertTrue(got, d.scene() instanceof MainScene);
		return got;
	}

	/** Taps the centre of the n-th (from 0) screen line holding s. */
	private static void tapNth(Device d, String s, int n) {
		Matcher m = Pattern.compile(Pattern.quote(s) + ".* at (-?\\d+),(-?\\d+) size (\\d+)x(\\d+)").matcher(d.screen());
		for (int i = 0; i <= n; i++) assertTrue(m.find());
		d.tap(Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3)) / 2f, Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2f);
	}

	/** A POST to a demo script as the other player's client would send it, through the proxy. */
	static String post(String script, String... kv) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://hina-battle.example/" + script).openConnection();
			c.setDoOutput(true);
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], UTF_8));
			c.getOutputStream().write(b.toString().getBytes(UTF_8));
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), UTF_8);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
