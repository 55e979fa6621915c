// Stand-in for AndEngine's MoveYModifier: moves an entity's y from one value to another.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public class MoveYModifier extends DurationEntityModifier {
	private final float mFrom, mTo;

	public MoveYModifier(float pDuration, float pFromY, float pToY) {
		this(pDuration, pFromY, pToY, null, null);
	}

	public MoveYModifier(float pDuration, float pFromY, float pToY, IEaseFunction pEase) {
		this(pDuration, pFromY, pToY, null, pEase);
	}

	public MoveYModifier(float pDuration, float pFromY, float pToY, IEntityModifierListener pListener, IEaseFunction pEase) {
		super(pDuration, pListener, pEase);
		mFrom = pFromY;
		mTo = pToY;
	}

	@Override
	protected void onApply(IEntity pItem, float pPercentage) {
		pItem.setY(lerp(mFrom, mTo, pPercentage));
	}
}
