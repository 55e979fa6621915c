// Stand-in for AndEngine's EaseBackOut: back ease-out with overshoot s = 1.70158.
package org.andengine.util.modifier.ease;

public class EaseBackOut implements IEaseFunction {
	private static final EaseBackOut INSTANCE = new EaseBackOut();

	public static EaseBackOut getInstance() {
		return INSTANCE;
	}

	@Override
	public float getPercentage(float pSecondsElapsed, float pDuration) {
		final float t = pDuration <= 0 ? 1 : Math.min(1, pSecondsElapsed / pDuration);
		final float s = 1.70158f;
		final float u = t - 1;
		return u * u * ((s + 1) * u + s) + 1;
	}
}
