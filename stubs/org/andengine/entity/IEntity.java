// Stand-in for AndEngine's IEntity: the entity tree node interface (what the game calls on entities).
package org.andengine.entity;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.color.Color;

/**
 * Has fewer members than AndEngine's IEntity; for example there are no onAttached or onDetached
 * callbacks, so code written against it gets no attach or detach notice.
 */
public interface IEntity {
	float getX();
	float getY();
	void setX(float pX);
	void setY(float pY);
	void setPosition(float pX, float pY);

	float getWidth();
	float getHeight();
	void setWidth(float pWidth);
	void setHeight(float pHeight);

	float getScaleX();
	float getScaleY();
	void setScale(float pScale);
	void setScale(float pScaleX, float pScaleY);
	void setScaleX(float pScaleX);
	void setScaleY(float pScaleY);
	float getScaleCenterX();
	float getScaleCenterY();
	void setScaleCenter(float pX, float pY);
	void setScaleCenterX(float pX);
	void setScaleCenterY(float pY);

	float getRotation();
	void setRotation(float pRotation);

	float getSkewX();
	float getSkewY();
	void setSkew(float pSkewX, float pSkewY);
	void setSkewCenter(float pX, float pY);

	float getRed();
	float getGreen();
	float getBlue();
	float getAlpha();
	void setAlpha(float pAlpha);
	void setColor(Color pColor);
	void setColor(float pRed, float pGreen, float pBlue);
	void setColor(float pRed, float pGreen, float pBlue, float pAlpha);

	boolean isVisible();
	void setVisible(boolean pVisible);
	int getTag();
	void setTag(int pTag);
	int getZIndex();
	void setZIndex(int pZIndex);

	IEntity getParent();
	void setParent(IEntity pParent);
	boolean hasParent();
	int getChildCount();
	IEntity getChildByIndex(int pIndex);
	void attachChild(IEntity pEntity);
	boolean detachChild(IEntity pEntity);
	void detachChildren();
	boolean detachSelf();
	void sortChildren();

	void registerUpdateHandler(IUpdateHandler pHandler);
	boolean unregisterUpdateHandler(IUpdateHandler pHandler);
	void clearUpdateHandlers();
	void registerEntityModifier(IEntityModifier pModifier);
	boolean unregisterEntityModifier(IEntityModifier pModifier);
	void clearEntityModifiers();

	void onUpdate(float pSecondsElapsed);
	void reset();
}
