// Stand-in for AndEngine's EaseBackIn: back ease-in with overshoot s = 1.70158.
package org.andengine.util.modifier.ease;

public class EaseBackIn implements IEaseFunction {
	private static final EaseBackIn INSTANCE = new EaseBackIn();

	public static EaseBackIn getInstance() {
		return INSTANCE;
	}

	@Override
	public float getPercentage(float pSecondsElapsed, float pDuration) {
		final float t = pDuration <= 0 ? 1 : Math.min(1, pSecondsElapsed / pDuration);
		final float s = 1.70158f;
		return t * t * ((s + 1) * t - s);
	}
}
