// Stand-in for AndEngine's TimerHandler: fires its callback after each interval (once, or repeatedly with auto-reset).
package org.andengine.engine.handler.timer;

import org.andengine.engine.handler.IUpdateHandler;

public class TimerHandler implements IUpdateHandler {
	private final float mInterval;
	private final ITimerCallback mCallback;
	private boolean mAutoReset;
	private boolean mFired;
	private float mElapsed;

	public TimerHandler(float pInterval, boolean pAutoReset, ITimerCallback pCallback) {
		mInterval = pInterval;
		mAutoReset = pAutoReset;
		mCallback = pCallback;
	}

	public void setAutoReset(boolean pAutoReset) {
		mAutoReset = pAutoReset;
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		if (mFired && !mAutoReset) {
			return;
		}
		mElapsed += pSecondsElapsed;
		// A repeating timer fires once for every interval that has passed, several times in a long
		// frame, and keeps the remainder; a one-shot timer fires once.
		while (mElapsed >= mInterval && !(mFired && !mAutoReset)) {
			mElapsed -= mInterval;
			mFired = true;
			mCallback.onTimePassed(this);
			if (mInterval <= 0) break;
		}
	}

	@Override
	public void reset() {
		mFired = false;
		mElapsed = 0;
	}
}
