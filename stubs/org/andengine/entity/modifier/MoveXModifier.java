// Stand-in for AndEngine's MoveXModifier: moves an entity's x from one value to another.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public class MoveXModifier extends DurationEntityModifier {
	private final float mFrom, mTo;

	public MoveXModifier(float pDuration, float pFromX, float pToX, IEaseFunction pEase) {
		this(pDuration, pFromX, pToX, null, pEase);
	}

	public MoveXModifier(float pDuration, float pFromX, float pToX, IEntityModifierListener pListener, IEaseFunction pEase) {
		super(pDuration, pListener, pEase);
		mFrom = pFromX;
		mTo = pToX;
	}

	@Override
	protected void onApply(IEntity pItem, float pPercentage) {
		pItem.setX(lerp(mFrom, mTo, pPercentage));
	}
}
