/*
 * Starts the app against a local game server with a set notice. Checks that the app reaches the
 * title and shows that notice, that closing it reveals the menu, and that back then finishes the
 * activity.
 */
package isy.hina.battle.mld;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startsToTheTitleWithTheServersNotice() throws Exception {
		GameServer server = Device.startServer();
		server.setNotice("本日メンテナンスなし");
		Device d = new Device(false);
		assertTrue(d.runUntil(() -> d.scene() instanceof TitleScene, 20));
		assertTrue(d.waitText("本日メンテナンスなし", 10));
		d.tapOn("\"OK\"");
		d.run(0.5);
		assertTrue(d.screen().contains("プレイヤー登録"));
		d.back();
		assertTrue(d.ma.isFinishing());
		server.stop();
	}
}
