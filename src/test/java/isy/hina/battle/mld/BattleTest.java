package isy.hina.battle.mld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.GameServer;

/**
 * The battle (MainScene) between ME, the game under test, and FOE, played through the server's
 * scripts as a second copy of the game would post them: matched in the lobby, synced, moves sent
 * and received, ended. Stage 0 (FOE's playpass 0): a table with hina on it, a step on a box on
 * each side and the treasure left of the table. A drop at x 20 or a throw at y 470 touches nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleTest {
	static final String[] CHARA = {"河城にとり", "伊吹萃香", "レミリア・スカーレット", "古明地こいし"};
	static final String[] BT = {"bt_command_box", "bt_command_ball", "bt_command_spell1", "bt_command_spell2"};
	static final String SEND = "phpAccess_HinaBreaker_battle_sendActive.php", RECEIVE = "phpAccess_HinaBreaker_battle_receiveActive.php",
			END = "phpAccess_HinaBreaker_battle_end.php", NONE = json(0, 0, 0), TURN = BT[0] + ".png at 20,250";
	GameServer server;
	Device d;
	SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SPRDATA", 0);
	boolean foeFirst;

	@After
	public void stop() {
		if (server != null) server.stop();
	}

	static String json(int command, int x, int y) {
		return "{\"toJSON\":[{\"command\":\"" + command + "\",\"positionx\":\"" + x + "\",\"positiony\":\"" + y + "\"}]}";
	}

	/** Posts to a script of the game server through the JVM's proxy, as the game does. */
	static String post(String script, String... kv) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://game-server.example/HinaBreaker_SKR/" + script).openConnection();
		c.setDoOutput(true);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		c.getOutputStream().write(b.toString().getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	static String foe(String script, String... kv) throws IOException {
		String[] all = new String[kv.length + 4];
		all[0] = "name"; all[1] = "FOE"; all[2] = "key"; all[3] = "FOEk";
		System.arraycopy(kv, 0, all, 4, kv.length);
		return post(script, all);
	}

	/** ME's wins on the server (its customize script answers them). */
	static int serverWins(String name) {
		try {
			return Integer.parseInt(post("phpAccess_HinaBreaker_updateCustomize.php", "name", name, "key", name + "k"));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the game as the registered player ME (character, wins on the server) and goes to the lobby. */
	void start(int chara, int wins) throws Exception {
		server = Device.startServer();
		prefs.edit().putString("playerName", "ME").putString("accessKey", "MEk").putString("selChara", CHARA[chara]).commit();
		post("phpAccess_HinaBreaker_SearchNameAlready.php", "name", "ME", "key", "MEk");
		post(END, "name", "ME", "key", "MEk", "wins", "" + wins);
		foe("phpAccess_HinaBreaker_SearchNameAlready.php");
		d = new Device(false);
		assertTrue(d.runUntil(() -> d.scene() instanceof TitleScene, 30));
		assertTrue(d.waitText("\"OK\"", 10));
		d.tapOn("\"OK\"");
		d.run(0.5);
		d.tapOn("\"対戦\"");
		assertTrue(d.runUntil(() -> d.scene() instanceof LobbyScene, 20));
		d.run(1);
	}

	/**
	 * FOE (character, box and ball skin 1) and ME meet in the lobby's random match; FOE then syncs
	 * unless told not to, and when it starts drops a box at x 20, so that ME's turn comes next.
	 */
	JSONObject match(int foeChara, boolean sync) throws Exception {
		foe("phpAccess_HinaBreaker_updateCustomize.php", "chara", "" + foeChara, "cskin", "0", "boxskin", "1", "ballskin", "1", "title", "");
		String[] search = {"playpass", "0", "battleversion", "3", "wins", "0"};
		assertEquals("failed", foe("phpAccess_HinaBreaker_matching_phase_one.php", search));
		int answers = ShadowLog.getLogsForTag("matching_phase_final").size();
		d.tapOn("マッチング開始");
		// ME asks for the final phase first (and hears "wait"), so FOE's playpass 0 sets the stage.
		assertTrue(d.runUntil(() -> ShadowLog.getLogsForTag("matching_phase_final").size() > answers, 10));
		assertEquals("ME", foe("phpAccess_HinaBreaker_matching_phase_second.php", search));
		assertTrue(foe("phpAccess_HinaBreaker_matching_phase_final.php", "enemy", "ME").contains("\"enemyname\":\"ME\""));
		assertTrue(d.runUntil(() -> d.scene() instanceof MainScene, 20));
		if (!sync) return null;
		String s;
		while ((s = foe("phpAccess_HinaBreaker_battle_sync.php", "enemy", "ME")).equals("wait")) d.run(0.2);
		JSONObject r = new JSONObject(s).getJSONArray("toJSON").getJSONObject(0);
		foeFirst = r.getString("tf").equals("0");
		assertEquals("0", r.getString("ppp"));
		assertTrue(d.runUntil(() -> d.screen().contains(foeFirst ? "sp_turninfo.png[1]" : TURN), 10));
		assertTrue(d.screen().contains("sp_table.png at 340,370"));
		if (foeFirst) foeMove(0, 20, 100, "sp_box_set.png[1]");
		return r;
	}

	/** ME's turn: the command's button, then the place; FOE receives the move once. */
	void move(int cmd, int x, int y) throws Exception {
		assertTrue(d.waitText(TURN, 30));
		d.tapOn(BT[cmd]);
		d.run(0.4);
		d.tap(x, y);
		String got = NONE;
		for (int i = 0; i < 50 && (got = foe(RECEIVE, "enemy", "ME")).equals(NONE); i++) d.run(0.1);
		assertEquals(json(cmd, x, y), got);
		assertEquals(NONE, foe(RECEIVE, "enemy", "ME"));
	}

	/** FOE's move; ME puts one more of the sprite into its world and plays on once it has settled. */
	void foeMove(int cmd, int x, int y, String sprite) throws Exception {
		int n = count(sprite);
		assertEquals("ok", foe(SEND, "command", "" + cmd, "positionx", "" + x, "positiony", "" + y));
		assertTrue(d.runUntil(() -> count(sprite) > n, 30));
		assertTrue(d.runUntil(() -> d.screen().contains(TURN) || d.screen().contains("sp_battleresult"), 30));
		assertTrue(count(sprite) <= n + 1);
	}

	/** ME's move, then FOE's (none when foe is null). */
	void turn(Object[] mine, Object[] foe) throws Exception {
		move((int) mine[0], (int) mine[1], (int) mine[2]);
		if (foe != null) foeMove((int) foe[0], (int) foe[1], (int) foe[2], (String) foe[3]);
	}

	/** How many of the sprite the screen lists. */
	int count(String sprite) {
		return d.screen().split(Pattern.quote(sprite), -1).length - 1;
	}

	/** Whether ME's command button is dark (not to be used), read once ME's turn has come. */
	boolean dark(String button) {
		assertTrue(d.waitText(TURN, 30));
		return d.screen().contains(button + ".png[" + d.ma.gd.bdc_player.getChara().ordinal() + "] (dark)");
	}

	/** The result screen's total, after checking it was saved. */
	int total() {
		String s = d.screen();
		int p = Integer.parseInt(s.replaceAll("(?s).*合計獲得ポイント：(\\d+)P.*", "$1"));
		assertEquals(p, prefs.getInt("money", -1));
		return p;
	}

	@Test
	public void aBattleFromTheLobbyToItsResultAndBackToTheLobby() throws Exception {
		start(0, 1);
		match(2, true);
		assertTrue(d.screen().matches("(?s).*(私の番だね|技術の見せ所！|計算通りに).*"));
		turn(new Object[] {2, 250, 100}, new Object[] {2, 20, 100, "sp_spear"});
		assertFalse("the bomb blew up the left step", d.screen().contains("sp_minibox.png at 230"));
		turn(new Object[] {3, 550, 100}, new Object[] {3, 20, 100, "sp_redbox"});
		turn(new Object[] {0, 20, 100}, new Object[] {1, 20, 470, "sp_ball_set.png[1]"});
		assertTrue(d.screen().contains("sp_camo") && d.screen().contains("sp_box_set.png[0]"));
		move(1, 780, 350);
		assertTrue("the ball knocked hina out", d.waitText("勝利ボーナス：300", 10));
		assertTrue(d.screen().contains("sp_battleresult.png[0]") && d.screen().contains(RankNameClass.getRank(2) + "に昇格！"));
		total();
		assertEquals(2, prefs.getInt("wins", 0));
		assertTrue(d.runUntil(() -> serverWins("ME") == 2, 5));
		d.tapOn("\"終了\"");
		assertTrue(d.runUntil(() -> d.scene() instanceof LobbyScene, 20));
		assertEquals(1, prefs.getInt("intAD", 0));
	}

	@Test
	public void fiveTurnsEachEndInADraw() throws Exception {
		prefs.edit().putInt("cancelBtPosNum", 2).commit();
		start(1, 0);
		match(3, true);
		d.tapOn("よく見る");
		assertTrue(d.waitText("元に戻す", 2));
		d.run(0.5);
		assertFalse(d.screen().contains(BT[0]));
		d.tapOn("元に戻す");
		assertTrue(d.waitText(TURN, 2));
		d.tapOn(BT[0]);
		assertTrue("cancel where the option puts it", d.waitText("bt_default_set.png[1] at 344,", 2));
		d.tapOn("キャンセル");
		Object[][] mine = {{2, 20, 10}, {0, 310, 100}, {3, 20, 100}, {3, 20, 100}, {1, 20, 470}};
		Object[][] foes = {{2, 20, 100, "sp_muishiki"}, {2, 20, 100, "sp_muishiki"}, {3, 780, 479, "sp_koishiattack"},
				{0, 20, 100, "sp_box_set.png[1]"}, {1, 20, 470, "sp_ball_set.png[1]"}};
		for (int i = 0; i < 5; i++) {
			turn(mine[i], foeFirst && i == 4 ? null : foes[i]);
			if (i == 0) assertTrue(dark(BT[2]));
			if (i == 1) assertTrue("the box fell on the treasure", d.screen().contains("sp_otakara.png[1]") && !dark(BT[2]));
			if (i == 2) assertFalse("the pillar builds twice", dark(BT[3]));
			if (i == 3) assertTrue(dark(BT[3]));
		}
		assertTrue(d.waitText("sp_battleresult.png[2]", 10));
		assertTrue(d.screen().contains("お宝ゲット：400") && !d.screen().contains("勝利"));
		assertEquals(650, total());
	}

	@Test
	public void suikasBuildLandingOnTheStageStaysAndTheTurnPasses() throws Exception {
		start(1, 0);
		match(0, true);
		move(3, 300, 60);
		assertTrue(d.waitText("sp_turninfo.png[1]", 30));
		Field f = MainScene.class.getDeclaredField("world");
		f.setAccessible(true);
		int built = 0;
		for (Iterator<Body> it = ((CustomFixedStepPhysicsWorld) f.get(d.scene())).getBodies(); it.hasNext();) {
			Body b = it.next();
			if (b.getUserData() != null && ((MainScene.OBJTAG) b.getUserData()).type == MainScene.OBJTYPE.BUILD_COMPLETE) {
				assertEquals(BodyType.StaticBody, b.getType());
				built++;
			}
		}
		assertEquals(1, built);
	}

	@Test
	public void timeUpOnMySideLoses() throws Exception {
		start(3, 0);
		match(1, true);
		turn(new Object[] {2, 550, 100}, new Object[] {2, 20, 10, "sp_iwa"});
		turn(new Object[] {2, 250, 100}, new Object[] {3, 20, 100, "sp_maruta"});
		assertTrue("the box works twice", dark(BT[2]) && !dark(BT[3]));
		turn(new Object[] {3, 780, 479}, new Object[] {3, 20, 100, "sp_maruta"});
		assertTrue(dark(BT[3]));
		assertTrue(d.runUntil(() -> d.screen().matches("(?s).*(ないみたい|急げー).*"), 9));
		assertTrue(d.waitText("sp_timeupinfo", 8));
		assertTrue(d.waitText("sp_battleresult.png[1]", 5));
		assertTrue(d.screen().contains("プレイボーナス：100") && !d.screen().contains("勝利"));
		assertEquals(100, total());
	}

	@Test
	public void idleMovesArePunishedAndTheFoesSilenceWinsWithTheEndSentAgain() throws Exception {
		start(0, 85);
		match(2, true);
		Object[] box = {0, 20, 100, "sp_box_set.png[1]"};
		turn(new Object[] {0, 20, 100}, box);
		turn(new Object[] {0, 20, 100}, box);
		assertTrue(dark(BT[2]) && dark(BT[3]) && d.screen().contains("sp_negative"));
		move(0, 20, 100);
		server.setDown(END, true);
		assertTrue(d.waitText("sp_timeupinfo", 30));
		assertTrue(d.waitText("sp_battleresult.png[0]", 5));
		assertTrue(d.screen().contains("勝利ボーナス：150") && d.screen().contains("ネガティブパニッシュ25%"));
		assertEquals(100, total());
		assertEquals(86, prefs.getInt("wins", 0));
		d.run(0.5);
		server.setDown(END, false);
		assertTrue(d.runUntil(() -> serverWins("ME") == 86, 5));
	}

	@Test
	public void failedConnectionsEndInTheirScreensAndGoBackToTheLobby() throws Exception {
		start(0, 0);
		match(2, false);
		assertTrue(d.waitText("相手の応答がありませんでした。", 15));
		d.tapOn("\"OK\"");
		assertTrue(d.runUntil(() -> d.scene() instanceof LobbyScene, 20));
		d.run(1);
		match(2, true);
		server.setDown(SEND, true);
		assertTrue(d.waitText(TURN, 30));
		d.tapOn(BT[0]);
		d.run(0.4);
		d.tap(20, 100);
		assertTrue(d.waitText("code:10sendf", 15));
		d.tapOn("\"OK\"");
		assertTrue(d.runUntil(() -> d.scene() instanceof LobbyScene, 20));
		server.setDown(SEND, false);
		d.run(1);
		match(2, true);
		move(0, 20, 100);
		server.setDown(RECEIVE, true);
		assertTrue(d.waitText("code:errorRc", 20));
		d.tapOn("\"OK\"");
		assertTrue(d.runUntil(() -> d.scene() instanceof LobbyScene, 20));
	}
}
