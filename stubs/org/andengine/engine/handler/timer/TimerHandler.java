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
		if (mElapsed >= mInterval) {
			// One firing per frame; a repeating timer keeps the remainder.
			mElapsed -= mInterval;
			mFired = true;
			mCallback.onTimePassed(this);
		}
	}

	@Override
	public void reset() {
		mFired = false;
		mElapsed = 0;
	}
}
