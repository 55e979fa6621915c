/*
 * Runs the player-registration scene end to end against a game server started by
 * Device.startServer, checking both the device's saved preferences and the server's own answers.
 * Helpers open the title, close its notice and reach the registration scene. post calls the
 * server's scripts directly, either to set up other players or to confirm what the game stored.
 * Each test starts its own server, and the @After method stops it unless the test already stopped
 * it and cleared the field.
 */
package isy.hina.battle.mld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.GameServer;

/** Registration, reconnect pass code, reconnect, emergency name change, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	GameServer server;

	@After
	public void stop() {
		if (server != null) server.stop();
	}

	/**
	 * The game's preference file; tests seed and read playerName, accessKey, wins, money and
	 * sendPcode through it.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SPRDATA", 0);
	}

	/** Posts to one of the game's scripts as another copy of the game would. */
	static String post(String script, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		// Arguments alternate key and value, so an odd count fails on kv[i + 1]. Each value is
		// URL-encoded as UTF-8, and the pairs are joined with &.
		for (int i = 0; i < kv.length; i += 2) b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
		HttpURLConnection c = (HttpURLConnection) new URL("http://main-server.example/HinaBreaker_SKR/" + script).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(b.toString().getBytes(StandardCharsets.UTF_8));
		// Writing a body makes the request a POST; the whole reply is returned as UTF-8 text.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** A player registered on the server (as its own copy would have), optionally saved as this device's player. */
	static void player(String name, String key, boolean mine) throws Exception {
		assertEquals("ok", post("phpAccess_HinaBreaker_SearchNameAlready.php", "name", name, "key", key));
		// commit writes synchronously, so the next Device already sees this player as its own.
		if (mine) prefs().edit().putString("playerName", name).putString("accessKey", key).commit();
	}

	/** Starts the app, closes the notice and opens the scene behind the title button. */
	static Device open(String button, Class<?> scene) {
		Device d = new Device(false);
		assertTrue(d.runUntil(() -> d.scene() instanceof TitleScene, 30));
		assertTrue(d.waitText("\"OK\"", 10));
		d.tapOn("\"OK\"");
		// The half-second runs let the notice close and the new scene finish opening before the
		// next tap.
		d.run(0.5);
		d.tapOn(button);
		assertTrue(d.runUntil(() -> scene.isInstance(d.scene()), 20));
		d.run(0.5);
		return d;
	}

	private static void input(Device d, String button, String text) {
		// The tap opens the text input, type answers it, and the short run lets the scene take the
		// text.
		d.tapOn(button);
		d.type(text);
		d.run(0.2);
	}

	@Test
	public void registersAFreeName() throws Exception {
		server = Device.startServer();
		Device d = open("プレイヤー登録", RegisterNameScene.class);
		// Before a name exists, the two buttons at 302,410 and 594,410 are darkened.
		assertTrue(d.screen().contains("[3] (dark) at 302,410") && d.screen().contains("[3] (dark) at 594,410"));
		d.tapOn("プレイヤー名登録");
		// An empty or one-character name leaves the confirm button darkened.
		for (String bad : new String[] {"", "a"}) {
			input(d, "入力する", bad);
			assertTrue(d.screen().contains("bt_default_set.png[2] (dark)"));
		}
		input(d, "入力する", "ひな\n太郎と花子さんたち");
		// The newline is dropped, and the remaining eleven characters are cut to the first ten.
		assertTrue(d.screen().contains("text \"ひな太郎と花子さんた\""));
		input(d, "入力する", "ひな太郎");
		d.tapOn("これでOK");
		assertTrue(d.waitText("プレイヤー名「ひな太郎」で\\n登録に成功しました。", 10));
		String key = prefs().getString("accessKey", "");
		assertEquals("ひな太郎", prefs().getString("playerName", ""));
		// The saved key is eight digits. setPcode accepting it below shows the server stored the
		// name with that same key.
		assertTrue(key.matches("\\d{8}"));
		// the server holds this name with the saved key
		assertEquals("ok", post("phpAccess_HinaBreaker_setPcode.php", "name", "ひな太郎", "key", key, "pcode", "13579"));
		d.tapOn("\"OK\"");
		d.run(0.5);
		// A registered name lights both buttons that were dark before.
		assertFalse(d.screen().contains("(dark) at 302,410") || d.screen().contains("(dark) at 594,410"));
		d.tapOn("タイトルに戻る");
		assertTrue(d.runUntil(() -> d.scene() instanceof TitleScene, 20));
		assertTrue(d.runUntil(() -> d.screen().contains("\"対戦\"") && !d.screen().contains("(dark)"), 10));
	}

	@Test
	public void takenNameAndUnreachableServerLetTheUserTryAgain() throws Exception {
		server = Device.startServer();
		// Registers the name under another key without saving it, so this device's attempt is
		// refused as taken.
		player("ひな太郎", "11112222", false);
		Device d = open("プレイヤー登録", RegisterNameScene.class);
		d.tapOn("プレイヤー名登録");
		input(d, "入力する", "ひな太郎");
		d.tapOn("これでOK");
		assertTrue(d.waitText("「ひな太郎」は\\n既に同名が登録されています。", 10));
		d.tapOn("戻る");
		assertTrue(d.screen().contains("登録するプレイヤー名を入力してください。"));
		// Going back returns to name entry with the refused name cleared.
		assertFalse(d.screen().contains("text \"ひな太郎\""));
		input(d, "入力する", "にとり");
		// The server stops after the name is typed, so only the confirm request fails. The field
		// is cleared so the @After method does not stop it again.
		server.stop();
		server = null;
		d.tapOn("これでOK");
		assertTrue(d.waitText("サーバーへの接続に失敗しました。", 20));
		d.tapOn("戻る");
		// After a connection failure, the typed name stays and nothing is saved.
		assertTrue(d.screen().contains("text \"にとり\""));
		assertEquals("", prefs().getString("playerName", ""));
	}

	@Test
	public void passCodeIsSentAndDarkensItsButton() throws Exception {
		server = Device.startServer();
		player("ひな太郎", "11112222", true);
		Device d = open("プレイヤー登録", RegisterNameScene.class);
		d.tapOn("再接続用パス登録");
		// A code with a leading zero or with a non-digit keeps the confirm button dark.
		for (String bad : new String[] {"01234", "12a45"}) {
			input(d, "入力する", bad);
			assertTrue(bad, d.screen().contains("bt_default_set.png[2] (dark)"));
		}
		input(d, "入力する", "54321");
		d.tapOn("これでOK");
		assertTrue(d.waitText("再接続パスコード設定に成功しました。", 10));
		assertTrue(prefs().getBoolean("sendPcode", false));
		d.tapOn("\"OK\"");
		d.run(0.5);
		// Once the code is sent, its button at 302,330 is darkened.
		assertTrue(d.screen().contains("bt_long_set.png[1] (dark) at 302,330"));
		// the server now reconnects with this code
		assertTrue(post("phpAccess_HinaBreaker_loadPcode.php", "name", "ひな太郎", "pcode", "54321").contains("\"ackey\":\"11112222\""));
	}

	private static Device reconnect(String name, String code) {
		Device d = open("プレイヤー登録", RegisterNameScene.class);
		d.tapOn("プレイヤー再接続");
		input(d, "名前入力", name);
		input(d, "パスコード\\n入力", code);
		d.tapOn("これでOK");
		return d;
	}

	/** A registered player with a pass code and wins on the server, as the game's scripts leave them. */
	private static void playerWithCode(String name, String key, int wins) throws Exception {
		// Seeds the server as another install would: a name, the pass code 54321, and a win count
		// from a finished battle.
		player(name, key, false);
		assertEquals("ok", post("phpAccess_HinaBreaker_setPcode.php", "name", name, "key", key, "pcode", "54321"));
		assertEquals("ok", post("phpAccess_HinaBreaker_battle_end.php", "name", name, "key", key, "wins", "" + wins));
	}

	@Test
	public void reconnectRestoresThePlayerOnANewInstall() throws Exception {
		server = Device.startServer();
		playerWithCode("ひな太郎", "11112222", 3);
		Device d = reconnect("ひな太郎", "54321");
		// Points are granted at 450 a win, so 3 wins give 1350.
		assertTrue(d.waitText("プレイヤー名「ひな太郎」\\n勝利数：3\\n1350ポイントが付与されました。", 10));
		assertEquals("ひな太郎", prefs().getString("playerName", ""));
		assertEquals("11112222", prefs().getString("accessKey", ""));
		assertEquals(3, prefs().getInt("wins", 0));
		assertEquals(1350, prefs().getInt("money", 0));
	}

	@Test
	public void reconnectFailsOnAWrongCodeCapsPointsAndWorksOnce() throws Exception {
		server = Device.startServer();
		playerWithCode("ひな太郎", "11112222", 200);
		// 54320 is one digit off the registered code, so the first reconnect fails and nothing is
		// saved.
		Device d = reconnect("ひな太郎", "54320");
		assertTrue(d.waitText("再接続に失敗しました。", 10));
		assertEquals("", prefs().getString("playerName", ""));
		d.tapOn("戻る");
		input(d, "名前入力", "ひな太郎");
		input(d, "パスコード\\n入力", "54321");
		d.tapOn("これでOK");
		// 200 wins at 450 each would be 90000 points; the grant is capped at 50000.
		assertTrue(d.waitText("勝利数：200\\n50000ポイントが付与されました。", 10));
		assertEquals(50000, prefs().getInt("money", 0));
		// Destroying the device and clearing its preferences acts as a fresh install, yet the
		// server refuses a second reconnect for the same player.
		d.controller.pause().stop().destroy();
		prefs().edit().clear().commit();
		d = reconnect("ひな太郎", "54321");
		assertTrue(d.waitText("このプレイヤーはすでに再接続を行っています。", 10));
		assertEquals("", prefs().getString("playerName", ""));
	}

	@Test
	public void emergencyNameChangeNeedsTheServersCode() throws Exception {
		server = Device.startServer();
		// Only this code lets the emergency name change through; the loop tries a wrong code
		// first, then this one.
		server.setNameCode("24680");
		player("ひな太郎", "11112222", true);
		Device d = open("プレイヤー登録", RegisterNameScene.class);
		for (String code : new String[] {"13579", "24680"}) {
			d.tapOn("緊急名前変更");
			// The taps at y 124 and y 224 focus the new-name field and the code field in turn.
			d.tap(400, 124);
			d.type("ひな次郎");
			d.tap(400, 224);
			d.type(code);
			d.tapOn("変更開始");
			// Waits until the change dialog has closed before reading the toast.
			assertTrue(d.runUntil(() -> !d.screen().contains("変更開始"), 10));
			d.run(0.2);
			boolean right = code.equals("24680");
			assertEquals(right ? "変更に成功しました" : "変更に失敗しました", ShadowToast.getTextOfLatestToast());
			assertEquals(right ? "ひな次郎" : "ひな太郎", prefs().getString("playerName", ""));
		}
	}
}
