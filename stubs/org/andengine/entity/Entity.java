// Stand-in for AndEngine's Entity: a node with transform, colour, children, update handlers and modifiers; draws nothing.
package org.andengine.entity;

import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.color.Color;

public class Entity implements IEntity {
	// Copy-on-write lists: attach/detach/register from callbacks or other threads never break an update in progress.
	private final CopyOnWriteArrayList<IEntity> mChildren = new CopyOnWriteArrayList<IEntity>();
	private final CopyOnWriteArrayList<IUpdateHandler> mUpdateHandlers = new CopyOnWriteArrayList<IUpdateHandler>();
	private final CopyOnWriteArrayList<IEntityModifier> mModifiers = new CopyOnWriteArrayList<IEntityModifier>();
	private IEntity mParent;
	private float mX, mY, mWidth, mHeight;
	private float mScaleX = 1, mScaleY = 1, mRotation, mSkewX, mSkewY;
	// NaN means "the entity's centre".
	private float mScaleCenterX = Float.NaN, mScaleCenterY = Float.NaN;
	private float mRed = 1, mGreen = 1, mBlue = 1, mAlpha = 1;
	private boolean mVisible = true;
	private int mTag, mZIndex;

	public Entity() {
	}

	public Entity(float pX, float pY) {
		mX = pX;
		mY = pY;
	}

	@Override public float getX() { return mX; }
	@Override public float getY() { return mY; }
	@Override public void setX(float pX) { mX = pX; }
	@Override public void setY(float pY) { mY = pY; }
	@Override public void setPosition(float pX, float pY) { mX = pX; mY = pY; }

	@Override public float getWidth() { return mWidth; }
	@Override public float getHeight() { return mHeight; }
	@Override public void setWidth(float pWidth) { mWidth = pWidth; }
	@Override public void setHeight(float pHeight) { mHeight = pHeight; }

	@Override public float getScaleX() { return mScaleX; }
	@Override public float getScaleY() { return mScaleY; }
	@Override public void setScale(float pScale) { mScaleX = pScale; mScaleY = pScale; }
	@Override public void setScale(float pScaleX, float pScaleY) { mScaleX = pScaleX; mScaleY = pScaleY; }
	@Override public void setScaleX(float pScaleX) { mScaleX = pScaleX; }
	@Override public void setScaleY(float pScaleY) { mScaleY = pScaleY; }
	@Override public float getScaleCenterX() { return Float.isNaN(mScaleCenterX) ? getWidth() / 2 : mScaleCenterX; }
	@Override public float getScaleCenterY() { return Float.isNaN(mScaleCenterY) ? getHeight() / 2 : mScaleCenterY; }
	@Override public void setScaleCenter(float pX, float pY) { mScaleCenterX = pX; mScaleCenterY = pY; }
	@Override public void setScaleCenterX(float pX) { mScaleCenterX = pX; }
	@Override public void setScaleCenterY(float pY) { mScaleCenterY = pY; }

	@Override public float getRotation() { return mRotation; }
	@Override public void setRotation(float pRotation) { mRotation = pRotation; }

	@Override public float getSkewX() { return mSkewX; }
	@Override public float getSkewY() { return mSkewY; }
	@Override public void setSkew(float pSkewX, float pSkewY) { mSkewX = pSkewX; mSkewY = pSkewY; }
	// The skew centre only matters for drawing, which the stand-in does not do.
	@Override public void setSkewCenter(float pX, float pY) { }

	@Override public float getRed() { return mRed; }
	@Override public float getGreen() { return mGreen; }
	@Override public float getBlue() { return mBlue; }
	@Override public float getAlpha() { return mAlpha; }
	@Override public void setAlpha(float pAlpha) { mAlpha = pAlpha; }
	@Override public void setColor(Color pColor) { setColor(pColor.getRed(), pColor.getGreen(), pColor.getBlue(), pColor.getAlpha()); }
	@Override public void setColor(float pRed, float pGreen, float pBlue) { mRed = pRed; mGreen = pGreen; mBlue = pBlue; }
	@Override public void setColor(float pRed, float pGreen, float pBlue, float pAlpha) { setColor(pRed, pGreen, pBlue); mAlpha = pAlpha; }

	@Override public boolean isVisible() { return mVisible; }
	@Override public void setVisible(boolean pVisible) { mVisible = pVisible; }
	@Override public int getTag() { return mTag; }
	@Override public void setTag(int pTag) { mTag = pTag; }
	@Override public int getZIndex() { return mZIndex; }
	@Override public void setZIndex(int pZIndex) { mZIndex = pZIndex; }

	@Override public IEntity getParent() { return mParent; }
	@Override public void setParent(IEntity pParent) { mParent = pParent; }
	@Override public boolean hasParent() { return mParent != null; }
	@Override public int getChildCount() { return mChildren.size(); }
	@Override public IEntity getChildByIndex(int pIndex) { return mChildren.get(pIndex); }

	@Override
	public void attachChild(IEntity pEntity) {
		if (pEntity.hasParent()) {
			throw new IllegalStateException("pEntity already has a parent: " + pEntity);
		}
		// The child is not told it was attached, unlike AndEngine's Entity, which calls the
		// child's onAttached after setting its parent.
		mChildren.add(pEntity);
		pEntity.setParent(this);
	}

	@Override
	public boolean detachChild(IEntity pEntity) {
		if (mChildren.remove(pEntity)) {
			// No onDetached call follows, unlike AndEngine's Entity; detachChildren and detachSelf
			// both come through here, so none of them notifies the child.
			pEntity.setParent(null);
			return true;
		}
		return false;
	}

	@Override
	public void detachChildren() {
		for (IEntity child : mChildren) {
			detachChild(child);
		}
	}

	@Override
	public boolean detachSelf() {
		return mParent != null && mParent.detachChild(this);
	}

	@Override
	public void sortChildren() {
		// A stable sort, so equal z-indices keep their attach order.
		mChildren.sort(Comparator.comparingInt(IEntity::getZIndex));
	}

	@Override public void registerUpdateHandler(IUpdateHandler pHandler) { mUpdateHandlers.add(pHandler); }
	@Override public boolean unregisterUpdateHandler(IUpdateHandler pHandler) { return mUpdateHandlers.remove(pHandler); }
	@Override public void clearUpdateHandlers() { mUpdateHandlers.clear(); }
	@Override public void registerEntityModifier(IEntityModifier pModifier) { mModifiers.add(pModifier); }
	@Override public boolean unregisterEntityModifier(IEntityModifier pModifier) { return mModifiers.remove(pModifier); }
	@Override public void clearEntityModifiers() { mModifiers.clear(); }

	@Override
	public void onUpdate(float pSecondsElapsed) {
		onManagedUpdate(pSecondsElapsed);
	}

	/** Runs the update handlers, then the modifiers (dropping finished ones), then the children. */
	protected void onManagedUpdate(float pSecondsElapsed) {
		for (IUpdateHandler handler : mUpdateHandlers) {
			if (mUpdateHandlers.contains(handler)) {
				handler.onUpdate(pSecondsElapsed);
			}
		}
		for (IEntityModifier modifier : mModifiers) {
			if (mModifiers.contains(modifier)) {
				modifier.onUpdate(pSecondsElapsed, this);
				if (modifier.isFinished()) {
					mModifiers.remove(modifier);
				}
			}
		}
		for (IEntity child : mChildren) {
			child.onUpdate(pSecondsElapsed);
		}
	}

	/** Back to visible, unscaled, unrotated, unskewed and white; position, size, children, handlers and modifiers are kept. */
	@Override
	public void reset() {
		// Children and modifiers are not reset here, unlike AndEngine's Entity.reset, which also
		// resets the registered modifiers and every child.
		mVisible = true;
		mScaleX = mScaleY = 1;
		mRotation = mSkewX = mSkewY = 0;
		mRed = mGreen = mBlue = mAlpha = 1;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + mX + "," + mY + " " + getWidth() + "x" + getHeight() + ")";
	}
}
