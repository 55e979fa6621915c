/*
 * An animated button sprite for a BaseScene. On a press, checkTouch hit-tests through Col, plays a
 * short scale animation and records itself in scene.lastbt. checkRelease later reports a release
 * only if this same button took the press. setBindColor_Dark greys the sprite and turns both
 * checks off until setBindColor_Reset restores white and turns them on again.
 */
package miroTo;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.util.color.Color;

public class BTAnimatedSprite extends AnimatedSprite
{
	private BaseScene scene;
	private Color defColor;
	private boolean cantTouch;

	public BTAnimatedSprite(final float pX, final float pY,
			final ITiledTextureRegion pTextureRegion, BaseScene ppscene)
	{
		super(pX, pY, pTextureRegion, ppscene.ma
				.getVertexBufferObjectManager());
		scene = ppscene;
		defColor = Color.WHITE;
		cantTouch = false;
	}

	public void touch()
	{
		this.clearEntityModifiers();
		// Running modifiers are cleared first, so repeated taps restart one 0.2-second scale from
		// 0.8 to 1.0 instead of stacking.
		this.registerEntityModifier(new ScaleModifier(0.2f, 0.8f, 1.0f));
	};

	public void scReset()
	{
		this.clearEntityModifiers();
		this.reset();
	}

	public boolean checkTouch()
	{
		if (Col.hitcheck(scene, this) && this.isVisible() && this.hasParent()
				&& !cantTouch)
		{

			this.touch();
			scene.lastbt = this;
			return true;
		}
		return false;
	}

	/**
	 * Hit test through Col.hitcheck_parent against parent; parent must also be visible.
	 */
	public boolean checkTouch(IEntity parent)
	{
		if (Col.hitcheck_parent(scene, this, parent) && this.isVisible()
				&& parent.isVisible() && !cantTouch)
		{
			this.touch();
			scene.lastbt = this;
			return true;
		}
		return false;
	}

	public boolean checkRelease()
	{
		// lastbt == this ties the release to the button that took the press, so pressing one
		// button and releasing on another counts for neither.
		if (Col.hitcheck(scene, this) && scene.lastbt == this && !cantTouch)
		{
			return true;
		}
		return false;
	}

	public boolean checkRelease(IEntity parent)
	{
		if (Col.hitcheck_parent(scene, this, parent) && scene.lastbt == this
				&& !cantTouch)
		{
			return true;
		}
		return false;
	}

	public void setBindColor_Reset()
	{
		super.setColor(defColor);
		cantTouch = false;
	}

	public void setBindColor_Dark()
	{
		super.setColor(0.3f, 0.3f, 0.3f);
		cantTouch = true;
	}

}
