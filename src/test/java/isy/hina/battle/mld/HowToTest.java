/*
 * Opens the how-to scene from the title menu and checks each category's first detail label and
 * text, then paging through the long rule list. details() and arrows() both parse the screen()
 * dump, so they depend on sprite names and positions. A detail label is the text line that
 * directly follows a bt_long_set.png[1] sprite at x 10, and the arrow states come in screen order,
 * up first. open and categories wait 0.4 s for the switch before they check the header.
 */
package isy.hina.battle.mld;

import static isy.hina.battle.mld.TitleTest.dark;
import static isy.hina.battle.mld.TitleTest.go;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;

/** The how-to scene: its five categories, their detail buttons and texts, RULE's scrolling, back to the title. */
@RunWith(RobolectricTestRunner.class)
public class HowToTest {
	Device d;

	/** Labels of the visible detail buttons, top to bottom. */
	String details() {
		StringBuilder sb = new StringBuilder();
		String[] l = d.screen().split("\n");
		for (int i = 1; i < l.length; i++) {
			// Offset 6 skips the leading text-and-quote prefix, and the end index stops before the
			// quote of " at", which leaves only the label.
			if (l[i - 1].startsWith("sprite gfx/common/bt_long_set.png[1] at 10,")) sb.append(l[i], 6, l[i].indexOf("\" at")).append('|');
		}
		return sb.toString();
	}

	/** The up and down arrows: dark or lit. */
	String arrows() {
		StringBuilder sb = new StringBuilder();
		for (String l : d.screen().split("\n")) if (l.contains("cur_up.png")) sb.append(l.contains("(dark)") ? "dark " : "lit ");
		return sb.toString().trim();
	}

	void open(String category) {
		d.tapOn("\"" + category + "\"");
		d.run(0.4);
		assertTrue(d.screen().contains("カテゴリ：" + category));
	}

	void categories() {
		d.tapOn("選択に戻る");
		d.run(0.4);
		assertTrue(d.screen().contains("カテゴリを選択してください"));
	}

	@Test
	public void categoriesDetailsScrollAndBack() throws Exception {
		GameServer server = Device.startServer();
		d = TitleTest.menu();
		go(d, "ゲーム解説", HowToScene.class);
		String[][] first = {{"ゲーム概要", "あらすじ", "ついに爆発した雛ちゃん"}, {"対戦までの流れ", "プレイヤー登録", "名前だけ登録すればOK"},
				{"ゲームのルール", "メインルール", "勝利となります"}, {"カスタマイズ", "カスタマイズ概要", "見た目を変更"}, {"その他諸々", "再接続", "再接続パス"}};
		for (String[] c : first) {
			open(c[0]);
			assertTrue(details().startsWith(c[1] + "|"));
			// (108, 80) is the centre of the top detail button, and the rows are 65 px apart, so
			// the sixth row is tapped at y 80 + 5 * 65 = 405.
			d.tap(108, 80);
			assertTrue(d.screen().contains("カテゴリ：" + c[0] + "\\n【" + c[1] + "】"));
			assertTrue(d.screen().contains(c[2]));
			categories();
		}
		open("ゲーム概要");
		assertEquals("あらすじ|どんなゲーム？|", details());
		assertEquals("dark dark", arrows());
		categories();

		open("ゲームのルール");
		assertEquals("メインルール|ボックス|ボール|スペル|制限時間|勝利/敗北|", details());
		assertEquals("dark lit", arrows());
		// Six taps on the down arrow at (105, 457) move the first row to 勝利/敗北, the sixth entry,
		// and darken the down arrow, so the list is at its end.
		for (int i = 0; i < 6; i++) d.tap(105, 457);
		assertEquals("勝利/敗北|先攻後攻|ステージ|勝利数/段位|ネガティブパニッシュ|お宝|", details());
		assertEquals("lit dark", arrows());
		d.tap(108, 80 + 5 * 65);
		assertTrue(d.screen().contains("【お宝】"));
		assertTrue(d.screen().contains("お宝が隠されている"));
		// Six taps on the up arrow at (105, 23) bring the list back to the top, where the up arrow
		// is dark again.
		for (int i = 0; i < 6; i++) d.tap(105, 23);
		assertTrue(details().startsWith("メインルール|"));
		assertEquals("dark lit", arrows());
		categories();
		// Going back to the categories must also remove the open detail text.
		assertFalse(d.screen().contains("お宝が隠されている"));
		go(d, "タイトルに", TitleScene.class);
		server.stop();
	}
}
