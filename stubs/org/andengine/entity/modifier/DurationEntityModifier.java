// Stand-in for AndEngine's timed entity modifiers: runs for a duration through an ease function and tells its listener on start and finish.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.EaseLinear;
import org.andengine.util.modifier.ease.IEaseFunction;

public abstract class DurationEntityModifier implements IEntityModifier {
	private final float mDuration;
	private final IEntityModifierListener mListener;
	private final IEaseFunction mEase;
	private float mElapsed;
	private boolean mStarted, mFinished;

	protected DurationEntityModifier(float pDuration, IEntityModifierListener pListener, IEaseFunction pEase) {
		mDuration = pDuration;
		mListener = pListener;
		mEase = pEase != null ? pEase : EaseLinear.getInstance();
	}

	@Override
	public final float onUpdate(float pSecondsElapsed, IEntity pItem) {
		if (mFinished) {
			return 0;
		}
		if (!mStarted) {
			mStarted = true;
			onStart(pItem);
			if (mListener != null) {
				mListener.onModifierStarted(this, pItem);
			}
		}
		final float used;
		if (pSecondsElapsed >= mDuration - mElapsed) {
			used = mDuration - mElapsed;
			mElapsed = mDuration;
			mFinished = true;
		} else {
			used = pSecondsElapsed;
			mElapsed += pSecondsElapsed;
		}
		onApply(pItem, mFinished ? 1 : mEase.getPercentage(mElapsed, mDuration));
		if (mFinished && mListener != null) {
			mListener.onModifierFinished(this, pItem);
		}
		return Math.max(0, used);
	}

	@Override
	public boolean isFinished() {
		return mFinished;
	}

	@Override
	public void reset() {
		mElapsed = 0;
		mStarted = false;
		mFinished = false;
	}

	/** Called each time the modifier (re)starts, before the first onApply. */
	protected void onStart(IEntity pItem) {
	}

	/** pPercentage is the eased progress, 1 at the end. */
	protected abstract void onApply(IEntity pItem, float pPercentage);

	protected static float lerp(float pFrom, float pTo, float pPercentage) {
		return pFrom + (pTo - pFrom) * pPercentage;
	}
}
