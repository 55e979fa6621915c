// Stand-in for AndEngine's SequenceEntityModifier: runs its modifiers one after another, passing leftover time on.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class SequenceEntityModifier implements IEntityModifier {
	private final IEntityModifier[] mModifiers;
	private int mIndex;

	/**
	 * Takes no listener, unlike AndEngine's, which can report the sequence and each sub-modifier
	 * starting and finishing.
	 */
	public SequenceEntityModifier(IEntityModifier... pModifiers) {
		mModifiers = pModifiers;
	}

	@Override
	public float onUpdate(float pSecondsElapsed, IEntity pItem) {
		float remaining = pSecondsElapsed;
		while (mIndex < mModifiers.length) {
			final IEntityModifier current = mModifiers[mIndex];
			remaining -= current.onUpdate(remaining, pItem);
			if (!current.isFinished()) {
				break;
			}
			mIndex++;
		}
		return pSecondsElapsed - remaining;
	}

	@Override
	public boolean isFinished() {
		return mIndex >= mModifiers.length;
	}

	@Override
	public void reset() {
		mIndex = 0;
		for (IEntityModifier modifier : mModifiers) {
			modifier.reset();
		}
	}
}
