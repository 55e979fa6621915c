// Stand-in for AndEngine's TouchEvent: a touch at scene coordinates, made from an Android MotionEvent.
package org.andengine.input.touch;

import android.view.MotionEvent;

public class TouchEvent {
	public static final int ACTION_DOWN = MotionEvent.ACTION_DOWN;
	public static final int ACTION_UP = MotionEvent.ACTION_UP;
	public static final int ACTION_MOVE = MotionEvent.ACTION_MOVE;
	public static final int ACTION_CANCEL = MotionEvent.ACTION_CANCEL;

	private final float mX, mY;
	private final int mAction;

	/** The MotionEvent's x/y are taken as scene coordinates. */
	public TouchEvent(MotionEvent pMotionEvent) {
		mX = pMotionEvent.getX();
		mY = pMotionEvent.getY();
		mAction = pMotionEvent.getActionMasked();
	}

	public float getX() { return mX; }
	public float getY() { return mY; }
	public int getAction() { return mAction; }
}
