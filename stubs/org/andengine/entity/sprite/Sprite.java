// Stand-in for AndEngine's Sprite: an entity sized by its texture region.
package org.andengine.entity.sprite;

import org.andengine.entity.Entity;
import org.andengine.entity.shape.IShape;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Sprite extends Entity implements IShape {
	private final ITextureRegion mTextureRegion;
	private boolean mFlippedHorizontal, mFlippedVertical;

	public Sprite(float pX, float pY, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY);
		mTextureRegion = pTextureRegion;
		setWidth(pTextureRegion.getWidth());
		setHeight(pTextureRegion.getHeight());
	}

	public ITextureRegion getTextureRegion() {
		return mTextureRegion;
	}

	/**
	 * Only stored, as nothing is drawn; AndEngine mirrors the sprite's texture coordinates when it
	 * is flipped.
	 */
	public void setFlippedHorizontal(boolean pFlipped) { mFlippedHorizontal = pFlipped; }
	public void setFlippedVertical(boolean pFlipped) { mFlippedVertical = pFlipped; }

	@Override
	public String toString() {
		return super.toString() + " " + getTextureRegion();
	}
}
