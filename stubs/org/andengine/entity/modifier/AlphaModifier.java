// Stand-in for AndEngine's AlphaModifier: fades an entity's alpha from one value to another.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public class AlphaModifier extends DurationEntityModifier {
	private final float mFrom, mTo;

	public AlphaModifier(float pDuration, float pFrom, float pTo, IEntityModifierListener pListener) {
		this(pDuration, pFrom, pTo, pListener, null);
	}

	public AlphaModifier(float pDuration, float pFrom, float pTo, IEaseFunction pEase) {
		this(pDuration, pFrom, pTo, null, pEase);
	}

	public AlphaModifier(float pDuration, float pFrom, float pTo, IEntityModifierListener pListener, IEaseFunction pEase) {
		super(pDuration, pListener, pEase);
		mFrom = pFrom;
		mTo = pTo;
	}

	@Override
	protected void onApply(IEntity pItem, float pPercentage) {
		pItem.setAlpha(lerp(mFrom, mTo, pPercentage));
	}
}
