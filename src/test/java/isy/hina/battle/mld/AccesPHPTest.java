package isy.hina.battle.mld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import miroTo.accesPHP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import server.GameServer;

/** accesPHP's read, write, search and update against the data server's table, and what each logs. */
@RunWith(RobolectricTestRunner.class)
public class AccesPHPTest {
	private Device d;

	@Test
	public void theFourCallsWorkOnTheTableAndLogSuccessOddRepliesAndFailures() throws Exception {
		GameServer server = Device.startServer();
		d = new Device(false);
		assertTrue(d.runUntil(() -> d.scene() instanceof TitleScene, 20));

		// success: write a row, search it, update it, read the table back
		call(() -> accesPHP.startVolley(d.ma), "PHPA SV");
		assertEquals(List.of("write ok!:ok"), logs("PHPA SV"));
		dataPost("edit.php", "FastText=999999&SecondText=%E3%81%86%E3%82%93%E3%81%93%E3%81%BE%E3%82%93"); // another client's row, うんこまん
		call(() -> accesPHP.kensaku(d.ma), "PHPA CLV");
		assertEquals("kensaku ok!:{\"SQL_TEST\":[{\"num\":\"999999\",\"name\":\"うんこまん\"}]}", logs("PHPA ENSAKU").get(0));
		assertEquals("999999 うんこまん", logs("PHPA CLV").get(1));
		call(() -> accesPHP.updateData(d.ma), "PHPA UD");
		assertEquals(List.of("updated!:updated 1"), logs("PHPA UD"));
		call(() -> accesPHP.rereadVolley(d.ma), "PHPA CLV");
		assertEquals(List.of("{\"SQL_TEST\":[{\"num\":\"555\",\"name\":\"勇儀\"},{\"num\":\"999999\",\"name\":\"神奈子\"}]}",
				"555 勇儀", "999999 神奈子"), logs("PHPA CLV"));

		// a reply without SQL_TEST: read and search log FAILED; a reply that is no JSON: the search logs only the reply
		HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String[] body = {"{\"rows\":[]}"};
		odd.createContext("/", ex -> {
			byte[] b = body[0].getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		odd.start();
		Device.host(odd.getAddress().getPort());
		call(() -> accesPHP.rereadVolley(d.ma), "PHPA CLV");
		assertEquals(List.of("{\"rows\":[]}", "FAILED"), logs("PHPA CLV"));
		call(() -> accesPHP.kensaku(d.ma), "PHPA CLV");
		assertEquals(List.of("{\"rows\":[]}", "FAILED"), logs("PHPA CLV"));
		body[0] = "no data";
		call(() -> accesPHP.kensaku(d.ma), "PHPA ENSAKU");
		d.run(0.5);
		assertEquals(List.of("kensaku ok!:no data"), logs("PHPA ENSAKU"));
		assertEquals(List.of(), logs("PHPA CLV"));
		odd.stop(0);

		// failure: no server; read logs nothing, the others their failure line
		try (ServerSocket dead = new ServerSocket(0)) {
			Device.host(dead.getLocalPort());
		}
		call(() -> accesPHP.startVolley(d.ma), "PHPA SV");
		assertEquals(List.of("write fail"), logs("PHPA SV"));
		call(() -> accesPHP.kensaku(d.ma), "KENSAKU");
		assertEquals(List.of("write fail"), logs("KENSAKU"));
		call(() -> accesPHP.updateData(d.ma), "PHPA UD");
		assertEquals(List.of("update fail"), logs("PHPA UD"));
		accesPHP.rereadVolley(d.ma);
		d.run(1);
		assertEquals(List.of(), logs("PHPA CLV"));
		server.stop();
	}

	/** Clears the log, makes the call and runs until the tag has logged. */
	private void call(Runnable r, String tag) {
		ShadowLog.clear();
		r.run();
		assertTrue(tag, d.runUntil(() -> !logs(tag).isEmpty(), 10));
		d.run(0.2);
	}

	private static List<String> logs(String tag) {
		List<String> l = new ArrayList<>();
		ShadowLog.getLogsForTag(tag).forEach(li -> l.add(li.msg));
		return l;
	}

	private static void dataPost(String script, String body) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://data-server.example/" + script).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		assertEquals(200, c.getResponseCode());
	}
}
