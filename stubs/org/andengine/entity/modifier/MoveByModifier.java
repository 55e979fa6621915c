// Stand-in for AndEngine's MoveByModifier: moves an entity by (dx, dy) from where it is when the modifier starts.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveByModifier extends DurationEntityModifier {
	private final float mDeltaX, mDeltaY;
	private float mStartX, mStartY;

	public MoveByModifier(float pDuration, float pDeltaX, float pDeltaY) {
		super(pDuration, null, null);
		mDeltaX = pDeltaX;
		mDeltaY = pDeltaY;
	}

	@Override
	protected void onStart(IEntity pItem) {
		mStartX = pItem.getX();
		mStartY = pItem.getY();
	}

	@Override
	protected void onApply(IEntity pItem, float pPercentage) {
		pItem.setPosition(mStartX + mDeltaX * pPercentage, mStartY + mDeltaY * pPercentage);
	}
}
