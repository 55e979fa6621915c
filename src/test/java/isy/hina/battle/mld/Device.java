package isy.hina.battle.mld;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.time.Duration;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.GameServer;

/**
 * The device for the start command and the tests: starts the app under Robolectric, moves its
 * clock, taps, types into its input dialog, presses back and lists what the screen shows.
 */
public class Device {
	public final ActivityController<MainActivity> controller;
	public final MainActivity ma;

	/** Host set-up: media info for MediaPlayer, the log on standard output, the proxy to the server. */
	public static void host(int serverPort) {
		// A long track: each loop of a short one adds media events, and the frames slow down.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
		ShadowLog.stream = System.out;
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + serverPort);
	}

	/** Starts the in-process stand-in server on a free port and points the game at it. */
	public static GameServer startServer() throws Exception {
		GameServer server = new GameServer(0);
		server.start();
		host(server.port());
		return server;
	}

	public Device(boolean demo) {
		try {
			// SPUtil keeps the preferences of the first app it saw; each test has a new app.
			java.lang.reflect.Field f = miroTo.SPUtil.class.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		Intent intent = new Intent().putExtra(MainActivity.EXTRA_DEMO, demo);
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		ma = controller.get();
	}

	/** Moves the clock by the given seconds in 16 ms frames, letting real threads work too. */
	public void run(double seconds) {
		for (long ms = 0; ms < seconds * 1000; ms += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			sleep(1);
		}
	}

	/** Runs until the condition holds; false when it did not within the given seconds. */
	public boolean runUntil(java.util.function.BooleanSupplier cond, double seconds) {
		for (long ms = 0; ms < seconds * 1000; ms += 16) {
			if (cond.getAsBoolean()) return true;
			run(0.016);
			sleep(2);
		}
		return cond.getAsBoolean();
	}

	/** Runs until a visible text containing s is on the screen. */
	public boolean waitText(String s, double seconds) {
		return runUntil(() -> screen().contains(s), seconds);
	}

	public Scene scene() {
		return ma.getEngine().getScene();
	}

	public void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		ma.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		run(0.05);
		ma.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		run(0.05);
	}

	/** Taps the centre of the visible entity whose line in screen() holds s. */
	public void tapOn(String s) {
		float[] c = find(s);
		if (c == null) throw new AssertionError("not on the screen: " + s + "\n" + screen());
		tap(c[0], c[1]);
	}

	public void back() {
		ma.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ma.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		run(0.05);
	}

	/** Fills the open input dialog with the text and presses OK. */
	public void type(String text) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (d == null || !d.isShowing()) throw new AssertionError("no input dialog is open");
		findEdit(d.getWindow().getDecorView()).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(0.05);
	}

	private static EditText findEdit(View v) {
		if (v instanceof EditText) return (EditText) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = findEdit(((ViewGroup) v).getChildAt(i));
				if (e != null) return e;
			}
		}
		return null;
	}

	/** One line per visible text and sprite of the scene and its HUD, with its place on the screen. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		list(scene(), 0, 0, sb, null);
		list(ma.camera.getHUD(), 0, 0, sb, null);
		return sb.toString();
	}

	private float[] find(String s) {
		StringBuilder sb = new StringBuilder();
		float[][] hit = new float[1][];
		list(ma.camera.getHUD(), 0, 0, sb, new Object[] {s, hit});
		if (hit[0] == null) list(scene(), 0, 0, sb, new Object[] {s, hit});
		return hit[0];
	}

	private static void list(IEntity e, float px, float py, StringBuilder sb, Object[] search) {
		if (e == null || !e.isVisible()) return;
		float x = px + e.getX(), y = py + e.getY();
		String line = null;
		if (e instanceof Text) {
			String t = ((Text) e).getText().toString();
			if (!t.isEmpty()) line = "text \"" + t.replace("\n", "\\n") + "\"";
		} else if (e instanceof Sprite) {
			line = "sprite " + ((Sprite) e).getTextureRegion();
			if (e.getRed() < 0.5f && e.getGreen() < 0.5f && e.getBlue() < 0.5f) line += " (dark)";
		}
		if (line != null) {
			line += String.format(" at %.0f,%.0f size %.0fx%.0f", x, y, e.getWidth(), e.getHeight());
			sb.append(line).append('\n');
			if (search != null && line.contains((String) search[0])) {
				IEntity target = e instanceof Text && e.getParent() instanceof Sprite ? e.getParent() : e;
				float tx = target == e ? x : px, ty = target == e ? y : py;
				((float[][]) search[1])[0] = new float[] {tx + target.getWidth() / 2, ty + target.getHeight() / 2};
			}
		}
		for (int i = 0; i < e.getChildCount(); i++) {
			list(e.getChildByIndex(i), x, y, sb, search);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
