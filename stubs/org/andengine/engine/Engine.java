// Stand-in for AndEngine's Engine: holds the scene and camera, ticks them in frames posted on the main looper, and routes touches.
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;

public class Engine {
	private static final long FRAME_MS = 16;

	private final Camera mCamera;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile Scene mScene;
	private volatile boolean mRunning;
	private long mLastTickMs;

	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			if (!mRunning) {
				return;
			}
			final long now = SystemClock.uptimeMillis();
			final float seconds = (now - mLastTickMs) / 1000f;
			mLastTickMs = now;
			// Posted first, so a frame that throws does not stop the ticking.
			mHandler.postDelayed(this, FRAME_MS);
			onUpdate(seconds);
		}
	};

	public Engine(EngineOptions pEngineOptions) {
		mCamera = pEngineOptions.getCamera();
	}

	public Camera getCamera() { return mCamera; }
	public Scene getScene() { return mScene; }
	public void setScene(Scene pScene) { mScene = pScene; }

	public synchronized void start() {
		if (!mRunning) {
			mRunning = true;
			mLastTickMs = SystemClock.uptimeMillis();
			mHandler.postDelayed(mFrame, FRAME_MS);
		}
	}

	public synchronized void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mFrame);
	}

	/** One frame: the scene, then the camera's HUD. */
	public void onUpdate(float pSecondsElapsed) {
		final Scene scene = mScene;
		if (scene != null) {
			scene.onUpdate(pSecondsElapsed);
		}
		final HUD hud = mCamera.getHUD();
		if (hud != null) {
			hud.onUpdate(pSecondsElapsed);
		}
	}

	/** The HUD gets the touch first, then the scene; coordinates are used as they are. */
	public boolean onTouchEvent(MotionEvent pMotionEvent) {
		final TouchEvent touchEvent = new TouchEvent(pMotionEvent);
		final HUD hud = mCamera.getHUD();
		if (hud != null && hud.onSceneTouchEvent(touchEvent)) {
			return true;
		}
		final Scene scene = mScene;
		return scene != null && scene.onSceneTouchEvent(touchEvent);
	}
}
