/*
 * An image button for a BaseScene with the same press and release handshake as the other buttons.
 * A press is recorded in scene.lastbt, and a release counts only if lastbt is still this button.
 * The checks come in three variants: plain, with an adj value passed to Col.hitcheck, or
 * hit-tested against a parent entity. setBindColor_Dark disables every variant until
 * setBindColor_Reset.
 */
package miroTo;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.color.Color;

public class BTsprite extends Sprite
{
	private BaseScene scene;
	private Color defColor;
	private boolean cantTouch;

	public BTsprite(final float pX, final float pY,
			final ITextureRegion pTextureRegion, BaseScene ppscene)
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
		// Clearing first lets a fresh 0.2-second 0.8-to-1.0 scale replace any unfinished one.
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
			touch();
			scene.lastbt = this;
			return true;
		}
		return false;
	}

	/**
	 * adj goes straight to Col.hitcheck; pair it with checkRelease(int adj) using the same value
	 * so the press and the release test the same area.
	 */
	public boolean checkTouch(int adj)
	{
		if (Col.hitcheck(scene, this, adj) && this.isVisible()
				&& this.hasParent() && !cantTouch)
		{
			touch();
			scene.lastbt = this;
			return true;
		}
		return false;
	}

	/**
	 * Besides the hit test through Col.hitcheck_parent, both this sprite and parent must be
	 * visible.
	 */
	public boolean checkTouch(IEntity parent)
	{
		if (Col.hitcheck_parent(scene, this, parent) && this.isVisible()
				&& parent.isVisible() && !cantTouch)
		{
			touch();
			scene.lastbt = this;
			return true;
		}
		return false;
	}

	/**
	 * hasParent and visibility are not checked here; the lastbt match alone ensures the press
	 * passed those checks.
	 */
	public boolean checkRelease()
	{
		if (Col.hitcheck(scene, this) && scene.lastbt == this && !cantTouch)
		{
			return true;
		}
		return false;
	}

	public boolean checkRelease(int adj)
	{
		if (Col.hitcheck(scene, this, adj) && scene.lastbt == this && !cantTouch)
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
		// Setting cantTouch makes every checkTouch and checkRelease variant return false while
		// greyed.
		cantTouch = true;
	}

}
