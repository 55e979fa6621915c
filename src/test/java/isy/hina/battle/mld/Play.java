package isy.hina.battle.mld;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command: runs the game in real time and takes typed lines as the device:
 * tap X Y, back, type TEXT, wait S, screen, restart, quit. -Dserver=PORT uses a running stand-in server
 * on this machine instead of starting one; -Ddemo=true launches the demo title.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	private Device d;
	private int toasts;
	private AlertDialog dialog;

	@Test
	public void play() throws Exception {
		String port = System.getProperty("server", "");
		if (port.isEmpty()) {
			System.out.println("game server on port " + Device.startServer().port());
		} else {
			Device.host(Integer.parseInt(port));
		}
		d = new Device(Boolean.getBoolean("demo"));
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
				String s;
				while ((s = in.readLine()) != null) lines.add(s);
			} catch (Exception e) {
				e.printStackTrace();
			}
			lines.add("quit");
		});
		reader.setDaemon(true);
		reader.start();
		System.out.println("commands: tap X Y, back, type TEXT, wait S, screen, restart, quit");
		long last = System.nanoTime();
		double waitUntil = 0;
		while (!d.ma.isFinishing()) {
			String line = System.nanoTime() / 1e9 < waitUntil ? null : lines.poll(16, TimeUnit.MILLISECONDS);
			if (waitUntil > 0 && line == null) Thread.sleep(16);
			long now = System.nanoTime();
			// At most 100 ms a step, so that a slow frame cannot make the clock run away.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(Math.min(now - last, 100_000_000L)));
			last = now;
			report();
			if (line == null || line.isBlank()) continue;
			String[] w = line.trim().split("\\s+", 2);
			try {
				switch (w[0]) {
				case "tap":
					String[] xy = w[1].split("\\s+");
					d.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
					break;
				case "back":
					d.back();
					break;
				case "type":
					d.type(w.length > 1 ? w[1] : "");
					break;
				case "wait":
					waitUntil = System.nanoTime() / 1e9 + Double.parseDouble(w[1]);
					break;
				case "restart":
					// As a user quitting and starting the game again: the saved settings stay.
					d.controller.pause().stop().destroy();
					d = new Device(Boolean.getBoolean("demo"));
					break;
				case "screen":
					System.out.print(d.screen());
					break;
				case "quit":
					System.out.println("quit");
					return;
				default:
					System.out.println("unknown command: " + line);
				}
			} catch (RuntimeException | AssertionError e) {
				System.out.println("error: " + e);
			}
		}
		System.out.println("the game has ended");
	}

	/** Prints the toasts, input dialogs and browser starts that the game has shown since the last call. */
	private void report() {
		if (ShadowToast.shownToastCount() != toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		AlertDialog now = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (now != null && now != dialog && now.isShowing()) {
			dialog = now;
			System.out.println("dialog: " + shadowOf(now).getTitle() + " / " + shadowOf(now).getMessage() + " (answer with: type TEXT)");
		}
		Intent started = shadowOf(d.ma).getNextStartedActivity();
		if (started != null) System.out.println("browser: " + started.getData());
	}
}
