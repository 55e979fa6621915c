// Stand-in for AndEngine's ScaleModifier: scales an entity on both axes together or on each axis separately.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public class ScaleModifier extends DurationEntityModifier {
	private final float mFromX, mToX, mFromY, mToY;

	public ScaleModifier(float pDuration, float pFrom, float pTo) {
		this(pDuration, pFrom, pTo, pFrom, pTo, null, null);
	}

	public ScaleModifier(float pDuration, float pFrom, float pTo, IEaseFunction pEase) {
		this(pDuration, pFrom, pTo, pFrom, pTo, null, pEase);
	}

	public ScaleModifier(float pDuration, float pFrom, float pTo, IEntityModifierListener pListener) {
		this(pDuration, pFrom, pTo, pFrom, pTo, pListener, null);
	}

	public ScaleModifier(float pDuration, float pFrom, float pTo, IEntityModifierListener pListener, IEaseFunction pEase) {
		this(pDuration, pFrom, pTo, pFrom, pTo, pListener, pEase);
	}

	public ScaleModifier(float pDuration, float pFromX, float pToX, float pFromY, float pToY, IEaseFunction pEase) {
		this(pDuration, pFromX, pToX, pFromY, pToY, null, pEase);
	}

	public ScaleModifier(float pDuration, float pFromX, float pToX, float pFromY, float pToY, IEntityModifierListener pListener) {
		this(pDuration, pFromX, pToX, pFromY, pToY, pListener, null);
	}

	public ScaleModifier(float pDuration, float pFromX, float pToX, float pFromY, float pToY, IEntityModifierListener pListener, IEaseFunction pEase) {
		super(pDuration, pListener, pEase);
		mFromX = pFromX;
		mToX = pToX;
		mFromY = pFromY;
		mToY = pToY;
	}

	@Override
	protected void onApply(IEntity pItem, float pPercentage) {
		pItem.setScale(lerp(mFromX, mToX, pPercentage), lerp(mFromY, mToY, pPercentage));
	}
}
