/*
 * Tests lobby matching and the movie reward with two players registered on the in-process server.
 * The device plays ひな太郎, and にとり is simulated by posting to the server's scripts. @Before
 * registers both players, gives ひな太郎 7 wins and uploads にとり's customize, and @After stops the
 * server after every test. Each match test brings the device to a waiting state, makes にとり answer,
 * and ends in bothGoToBattle, which checks the data seen from both sides.
 */
package isy.hina.battle.mld;

import static isy.hina.battle.mld.RegisterTest.open;
import static isy.hina.battle.mld.RegisterTest.player;
import static isy.hina.battle.mld.RegisterTest.post;
import static isy.hina.battle.mld.RegisterTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.GameServer;

/**
 * Matching and the movie reward in the lobby. The device plays ひな太郎; にとり is a
 * second copy of the game, played by posting to the server's scripts as that copy would.
 */
@RunWith(RobolectricTestRunner.class)
public class LobbyTest {
	/**
	 * にとり's access key, sent with every one of にとり's posts.
	 */
	static final String NITORI = "33334444";
	GameServer server;

	@Before
	public void players() throws Exception {
		server = Device.startServer();
		player("ひな太郎", "11112222", true);
		player("にとり", NITORI, false);
		// The 7 wins let later checks find them in にとり's view of the match and in the device's
		// preferences.
		post("phpAccess_HinaBreaker_battle_end.php", "name", "ひな太郎", "key", "11112222", "wins", "7");
		post("phpAccess_HinaBreaker_updateCustomize.php", "name", "にとり", "key", NITORI, "chara", "1", "cskin", "2",
				"boxskin", "1", "ballskin", "1", "title", "河童の友");
	}

	@After
	public void stop() {
		server.stop();
	}

	/** One post of にとり's copy. */
	private static String nitori(String script, String... kv) throws Exception {
		String[] all = new String[kv.length + 4];
		// name and key always go first, followed by the caller's pairs.
		System.arraycopy(new String[] {"name", "にとり", "key", NITORI}, 0, all, 0, 4);
		System.arraycopy(kv, 0, all, 4, kv.length);
		return post(script, all);
	}

	/** にとり's copy posts again while the device runs, until the answer is neither failed nor wait. */
	private static String nitori(Device d, String script, String... kv) throws Exception {
		// Up to 60 tries with 0.3 s of device time between them, about 18 s in all; "no answer"
		// fails the caller's later checks.
		for (int i = 0; i < 60; i++) {
			String r = nitori(script, kv);
			if (!r.equals("failed") && !r.equals("wait")) return r;
			d.run(0.3);
		}
		return "no answer";
	}

	/**
	 * Fixed search parameters for にとり's phase-one posts.
	 */
	private static final String[] SEARCH = {"wins", "5", "battleversion", "3", "playpass", "0", "matchtype", "0"};

	/** Both copies finish the last phase; the device must then have にとり's data and start the battle. */
	private static void bothGoToBattle(Device d, String matchtype) throws Exception {
		String mine = nitori(d, "phpAccess_HinaBreaker_matching_phase_final.php", "enemy", "ひな太郎", "matchtype", matchtype);
		// mine is what にとり receives; it must carry ひな太郎 and the 7 wins set in @Before.
		assertTrue(mine, mine.contains("\"enemyname\":\"ひな太郎\"") && mine.contains("\"wins\":\"7\""));
		assertTrue(d.runUntil(() -> d.scene() instanceof MainScene, 20));
		BattleDataClass e = d.ma.gd.bdc_enemy;
		assertEquals("にとり", e.getPlayerName());
		// The chara "1" uploaded in @Before arrives as SUIKA.
		assertEquals(ENUM_CHARACTER.SUIKA, e.getChara());
		// The expected string is character skin 2, box skin 1, ball skin 1, 0 wins (only ひな太郎 was
		// given wins) and the uploaded title.
		assertEquals("2 1 1 0 河童の友", e.getCharaSkinNumber() + " " + e.getBoxSkinNumber() + " " + e.getBallSkinNumber()
				+ " " + e.getWins() + " " + e.getTitle());
	}

	@Test
	public void randomMatchPairsTwoSearchingPlayers() throws Exception {
		Device d = open("\"対戦\"", LobbyScene.class);
		d.tapOn("マッチング開始");
		assertTrue(d.waitText("ステータス：検索中A", 10));
		// The wins saved in preferences come from the server's answer to the customize upload made
		// when matching starts.
		assertEquals(7, prefs().getInt("wins", 0)); // the customize upload's answer
		assertEquals("ひな太郎", nitori(d, "phpAccess_HinaBreaker_matching_phase_one.php", SEARCH));
		bothGoToBattle(d, "0");
		assertFalse(d.ma.gd.isPlayerMatch);
	}

	@Test
	public void evenMatchClaimsAWaitingPlayer() throws Exception {
		Device d = open("\"対戦\"", LobbyScene.class);
		// にとり's even search posts first and finds no one; the device's start that follows reaches
		// the waiting-for-reply state.
		assertEquals("failed", nitori("phpAccess_HinaBreaker_matchingEven_phase_one.php", SEARCH));
		d.tapOn("イーブンマッチ");
		d.tapOn("マッチング開始");
		assertTrue(d.waitText("相手の応答待ち", 10));
		bothGoToBattle(d, "0");
	}

	@Test
	public void searchPhasesRetryAndCancelFreesThePlayer() throws Exception {
		Device d = open("\"対戦\"", LobbyScene.class);
		d.tapOn("マッチング開始");
		assertTrue(d.waitText("ステータス：検索中B", 10)); // two phase-one tries found no one
		assertTrue(d.waitText("ステータス：検索中A", 10)); // three phase-two tries, then phase one again
		d.tapOn("マッチング\\nキャンセル");
		assertTrue(d.waitText("マッチング開始", 10));
		assertFalse(d.screen().contains("ステータス"));
		// After the cancel, にとり's search finds no one, which shows that ひな太郎 no longer counts as
		// searching.
		assertEquals("failed", nitori("phpAccess_HinaBreaker_matching_phase_one.php", SEARCH));
	}

	@Test
	public void aFailedCustomizeUploadLetsTheNextStartTryAgain() throws Exception {
		Device d = open("\"対戦\"", LobbyScene.class);
		// With the upload script down, starting shows a toast and does not search; bringing it
		// back lets the next tap search.
		server.setDown("phpAccess_HinaBreaker_updateCustomize.php", true);
		d.tapOn("マッチング開始");
		assertTrue(d.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("接続に失敗しました"));
		server.setDown("phpAccess_HinaBreaker_updateCustomize.php", false);
		d.tapOn("マッチング開始");
		assertTrue(d.waitText("ステータス：検索中A", 10));
	}

	@Test
	public void playerMatchTakesTheTypedNameButNotOneself() throws Exception {
		Device d = open("\"対戦\"", LobbyScene.class);
		d.tapOn("プレイヤーマッチ");
		// Before a name is typed, the start button is the dark sprite at 302,298.
		assertTrue(d.screen().contains("bt_long_set.png[3] (dark) at 302,298"));
		d.tapOn("\"入力する\"");
		d.type("ひな太郎");
		d.tapOn("マッチング開始");
		// Typing one's own name is refused with a toast, and the start button stays on screen.
		assertEquals("自身とは対戦できません", ShadowToast.getTextOfLatestToast());
		assertTrue(d.screen().contains("マッチング開始"));
		d.tapOn("\"入力する\"");
		d.type("にとり");
		d.tapOn("マッチング開始");
		assertTrue(d.waitText("相手の応答待ち", 10));
		// にとり names ひな太郎 in return; this is a player match, so bothGoToBattle is given match type
		// "1".
		assertEquals("playerMatch", nitori("phpAccess_HinaBreaker_matching_playerMatch.php", "enemy", "ひな太郎", "battleversion", "3"));
		bothGoToBattle(d, "1");
		assertTrue(d.ma.gd.isPlayerMatch);
	}

	@Test
	public void movieRewardNeedsARestartThenPaysOncePerBattle() throws Exception {
		Device d = open("\"対戦\"", LobbyScene.class);
		d.tapOn("ポイントを稼ぐ");
		d.tapOn("\"有効にする\"");
		assertTrue(d.screen().contains("動画機能を有効にしました。\\n一度ゲームを終了し、もう一度起動してください。"));
		assertTrue(prefs().getBoolean("useReward", false));
		// The reward only works after a restart, so the activity is destroyed and a new device is
		// opened.
		d.controller.pause().stop().destroy();
		Device d2 = open("\"対戦\"", LobbyScene.class);
		d2.tapOn("ポイントを稼ぐ");
		assertTrue(d2.screen().contains("所持ポイント:0\\n現在利用可能です。"));
		d2.tapOn("\"動画を見る\"");
		assertTrue(d2.waitText("所持ポイント:1500\\n現在利用できません。\\n一度対戦を終えるとまた利用できます。", 5));
		assertTrue(d2.screen().contains("所持ポイント：1500P"));
		assertEquals(1500, prefs().getInt("money", 0));
		// battleAfter is false after a watch, so the second tap below must not pay again.
		assertFalse(prefs().getBoolean("battleAfter", true));
		d2.tapOn("\"動画を見る\"");
		d2.run(0.5);
		assertEquals(1500, prefs().getInt("money", 0));
	}
}
