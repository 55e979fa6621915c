// Stand-in for AndEngine's ParallaxBackground: a colour plus layers that scroll with a parallax value times their factor.
package org.andengine.entity.scene.background;

import java.util.ArrayList;

import org.andengine.entity.IEntity;

public class ParallaxBackground extends Background {
	private final ArrayList<ParallaxEntity> mParallaxEntities = new ArrayList<ParallaxEntity>();
	private float mParallaxValue;

	public ParallaxBackground(float pRed, float pGreen, float pBlue) {
		super(pRed, pGreen, pBlue);
	}

	public void attachParallaxEntity(ParallaxEntity pEntity) {
		mParallaxEntities.add(pEntity);
	}

	/**
	 * Only stored; nothing draws the layers, while AndEngine shifts each by value times factor.
	 */
	public void setParallaxValue(float pParallaxValue) {
		mParallaxValue = pParallaxValue;
	}

	public static class ParallaxEntity {
		public final float mParallaxFactor;
		public final IEntity mEntity;

		public ParallaxEntity(float pParallaxFactor, IEntity pEntity) {
			mParallaxFactor = pParallaxFactor;
			mEntity = pEntity;
		}
	}
}
