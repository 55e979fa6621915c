/*
 * Checks the title scene against a game server whose notice and status each test sets, or against
 * no server at all. Helpers start the app, close the notice, move between scenes and read the text
 * screen dump. A darkened button is found by looking at the line just above its label. An
 * unreachable server is made by pointing the HTTP proxy port or Device.host at a port whose socket
 * has closed, or at one that accepts connections and never answers.
 */
package isy.hina.battle.mld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.GameServer;

/** The title: the notice, the server status, the menu for a player with or without a name, the links and back. */
@RunWith(RobolectricTestRunner.class)
public class TitleTest {
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SPRDATA", 0);
	}

	/** Starts the app to the title and closes the server's notice. */
	static Device menu() {
		Device d = new Device(false);
		assertTrue(d.runUntil(() -> d.scene() instanceof TitleScene, 20));
		assertTrue(d.waitText("\"OK\"", 15));
		d.tapOn("\"OK\"");
		return d;
	}

	/** Taps the button and waits until the scene of the given class is shown. */
	static void go(Device d, String button, Class<?> scene) {
		d.tapOn(button);
		assertTrue(d.screen(), d.runUntil(() -> scene.isInstance(d.scene()), 20));
		d.run(0.3);
	}

	/** Whether the button whose label holds s is darkened (its sprite is the line above the label). */
	static boolean dark(Device d, String s) {
		String[] l = d.screen().split("\n");
		// Starts at the second line because the sprite line sits above its label. A label missing
		// from the screen throws rather than reading as not dark.
		for (int i = 1; i < l.length; i++) if (l[i].contains(s)) return l[i - 1].contains("(dark)");
		throw new AssertionError("not on the screen: " + s);
	}

	static BooleanSupplier logged(String tag, String msg) {
		// Searches Robolectric's captured log each time it is called, so a wait can end on a
		// message the scene logs.
		return () -> ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(msg));
	}

	@Test
	public void noticeNoNameLinksAndBack() throws Exception {
		GameServer server = Device.startServer();
		server.setNotice("重要なお知らせです");
		// The flag is set before start so the test can see the back press clear it.
		prefs().edit().putBoolean("onGame", true).commit();
		Device d = new Device(false);
		assertTrue(d.runUntil(() -> d.scene() instanceof TitleScene, 20));
		assertTrue(d.waitText("重要なお知らせです", 15));
		// The 1.8 s run and then the 0.3 s run straddle the 2 s before this notice shows its OK.
		d.run(1.8);
		assertFalse("OK stays hidden for 2 s", d.screen().contains("\"OK\""));
		d.run(0.3);
		assertTrue(d.screen().contains("\"OK\""));
		d.tapOn("bt_blog");
		assertEquals("http://blog.example/", shadowOf(d.ma).getNextStartedActivity().getDataString());
		assertTrue(d.runUntil(logged("serverStatus", "success:ok"), 10));
		d.tapOn("\"OK\"");
		assertFalse(d.screen().contains("重要なお知らせです"));
		// No player name: customize and match stay dark and do nothing.
		assertTrue(dark(d, "カスタマイズ") && dark(d, "対戦"));
		assertFalse(dark(d, "プレイヤー登録") || dark(d, "ゲーム解説") || dark(d, "オプション"));
		// Taps on the dark buttons change nothing, and the title is still shown a second later.
		d.tapOn("カスタマイズ");
		d.tapOn("\"対戦\"");
		d.run(1);
		assertTrue(d.scene() instanceof TitleScene);
		d.tapOn("bt_isy");
		assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper",
				shadowOf(d.ma).getNextStartedActivity().getDataString());
		d.back();
		assertTrue(d.ma.isFinishing());
		assertFalse(prefs().getBoolean("onGame", true));
		server.stop();
	}

	@Test
	public void maintenanceDarkensOnlineButtonsAndUnreachableStatusCountsAsOk() throws Exception {
		GameServer server = Device.startServer();
		server.setStatus("maintenance");
		prefs().edit().putString("playerName", "ひな").commit();
		Device d = new Device(false);
		assertTrue(d.runUntil(() -> d.scene() instanceof TitleScene, 20));
		assertTrue(d.waitText("お知らせ】", 15));
		assertTrue("a plain notice shows OK at once", d.screen().contains("\"OK\""));
		d.tapOn("\"OK\"");
		assertTrue(d.waitText("サーバーメンテナンス中", 10));
		assertTrue(dark(d, "プレイヤー登録") && dark(d, "カスタマイズ") && dark(d, "対戦"));
		assertFalse(dark(d, "ゲーム解説") || dark(d, "オプション"));
		go(d, "ゲーム解説", HowToScene.class);
		// The status page cannot be reached on the next visit to the title.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + s.getLocalPort());
		}
		go(d, "タイトルに", TitleScene.class);
		assertTrue(d.runUntil(logged("serverStatus", "failed"), 10));
		assertFalse(d.screen().contains("サーバーメンテナンス中"));
		// A failed status lights the online buttons again, as if the server were up.
		assertFalse(dark(d, "プレイヤー登録") || dark(d, "カスタマイズ") || dark(d, "対戦"));
		d.tapOn("オプション");
		assertTrue("the menu works", d.screen().contains("BGM音量"));
		server.stop();
	}

	@Test
	public void aSilentStatusHoldsTheMenuOnlyThroughItsRetriesAndALateStatusLeavesOptionsWorking() throws Exception {
		GameServer server = Device.startServer();
		Device d = menu();
		go(d, "ゲーム解説", HowToScene.class);
		// The open socket accepts connections but never writes, so each status try waits out its
		// time limit.
		try (ServerSocket silent = new ServerSocket(0)) { // takes connections and never answers
			System.setProperty("http.proxyPort", "" + silent.getLocalPort());
			go(d, "タイトルに", TitleScene.class);
			d.tapOn("オプション");
			assertFalse("the menu waits for the status", d.screen().contains("BGM音量"));
			// eleven tries of 2.5 s each
			for (long end = System.currentTimeMillis() + 45_000; System.currentTimeMillis() < end
					&& !logged("serverStatus", "failed").getAsBoolean();) d.run(0.1);
			// The wait loop allows up to 45 s, longer than the tries take, and ends as soon as the
			// failure is logged.
			assertTrue(logged("serverStatus", "failed").getAsBoolean());
		}
		d.tapOn("オプション");
		assertTrue(d.screen().contains("BGM音量"));
		// Points the proxy back at the running server and asks for the status again while the
		// options are open.
		System.setProperty("http.proxyPort", "" + server.port());
		((TitleScene) d.scene()).phpAccess_getServerStatus(d.ma);
		assertTrue(d.runUntil(logged("serverStatus", "success:ok"), 10));
		// The tap at 355,55 changes an option, showing the late status reply did not block the
		// options.
		d.tap(355, 55);
		assertTrue("the options still take touches", d.screen().contains("小さめ"));
		server.stop();
	}

	@Test
	public void anUnreachableNoticeShowsItsFailureWithOkAndTheMenuWorks() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			// Device.host gets a port that was just freed, so fetching the notice fails.
			Device.host(s.getLocalPort());
		}
		Device d = new Device(false);
		assertTrue(d.runUntil(() -> d.scene() instanceof TitleScene, 20));
		assertTrue(d.waitText("お知らせの読み込みに失敗しました。", 15));
		assertTrue(d.screen().contains("\"OK\""));
		d.tapOn("\"OK\"");
		d.tapOn("オプション");
		assertTrue(d.screen().contains("BGM音量"));
	}
}
