/*
 * A static-image button carrying a Text label whose default colour is black. The integer pattern
 * chooses alignment: 0 left at x offset+10, 1 centred with a vertical offset and an optional width
 * fit, 2 right-aligned offset+10 in from the edge. checkTouch animates the press and stores the
 * button in scene.lastbt, and checkRelease accepts a release only from that same button. The dark
 * and reset colour methods also switch touch handling off and on.
 */
package miroTo;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.color.Color;

public class BTTextSprite extends Sprite
{
	private BaseScene scene;
	private int pattern;
	private int offset;
	public Text text;
	private Color defColor;
	private boolean scaling;
	private boolean cantTouch;

	public BTTextSprite(final float pX, final float pY,
			final ITextureRegion pTextureRegion, BaseScene ppscene,
			int ppattern, Font font, int poffset, boolean pscaling)
	{
		// This constructor sizes the label with 30; the second takes textLength from the caller.
		super(pX, pY, pTextureRegion, ppscene.ma
				.getVertexBufferObjectManager());
		scene = ppscene;
		pattern = ppattern;
		offset = poffset;
		if (pattern == 0)
		{
			text = scene.getTEXT_L(font, 30);
		} else if (pattern == 1)
		{
			text = scene.getTEXT_C(font, 30);
		} else if (pattern == 2)
		{
			text = scene.getTEXT_R(font, 30);
		}
		this.attachChild(text);
		defColor = Color.BLACK;
		text.setColor(defColor);
		scaling = pscaling;
		cantTouch = false;
	}

	public BTTextSprite(final float pX, final float pY,
			final ITextureRegion pTextureRegion, BaseScene ppscene,
			int ppattern, Font font, int poffset, boolean pscaling,
			int textLength)
	{
		super(pX, pY, pTextureRegion, ppscene.ma
				.getVertexBufferObjectManager());
		scene = ppscene;
		pattern = ppattern;
		offset = poffset;
		if (pattern == 0)
		{
			text = scene.getTEXT_L(font, textLength);
		} else if (pattern == 1)
		{
			text = scene.getTEXT_C(font, textLength);
		} else if (pattern == 2)
		{
			text = scene.getTEXT_R(font, textLength);
		}
		this.attachChild(text);
		defColor = Color.BLACK;
		text.setColor(defColor);
		scaling = pscaling;
	}

	/**
	 * Setting text always re-runs setTposition because alignment depends on the label's measured
	 * size.
	 */
	public void setText(String s)
	{
		text.setText(s);
		setTposition();
	}

	public String getText()
	{
		return (String) text.getText();
	}

	/**
	 * For pattern 1 with sprite 200x80, text 120x30 and offset 4, the label lands at (40, 29).
	 */
	public void setTposition()
	{
		if (pattern == 0)
		{
			text.setPosition(offset + 10, this.getHeight() / 2
					- text.getHeight() / 2);
		} else if (pattern == 1)
		{
			text.setPosition(this.getWidth() / 2 - text.getWidth() / 2,
					this.getHeight() / 2 - text.getHeight() / 2 + offset);
			// The scale returns to 1 first so that setScaling measures from a clean state.
			text.setScale(1);
			setScaling();
		} else if (pattern == 2)
		{
			text.setPosition(this.getWidth() - 10 - offset - text.getWidth(), this.getHeight()
					/ 2 - text.getHeight() / 2);
		}
	}

	/**
	 * Applies only when the constructor's pscaling was true, and only narrows the label: a text
	 * width of 250 on a 200-wide sprite gives a scaleX of 0.68.
	 */
	public void setScaling()
	{
		if (scaling)
		{
			int hami = 30;
			if (text.getWidth() > this.getWidth() - hami)
			{
				text.setScaleX((this.getWidth() - hami) / text.getWidth());
			}
		}
	}

	/**
	 * Pins the scale centre to the label's left edge, so the pattern-0 label shrinks toward
	 * offset+10 instead of toward its middle.
	 */
	public void forceScalingX(int hw)
	{
		if (pattern == 0)
		{
			text.setScaleCenterX(0);
			if (text.getWidth() > this.getWidth() - hw)
			{
				text.setScaleX((this.getWidth() - hw) / text.getWidth());
			}
			text.setX(offset + 10);
		}
	}

	/**
	 * For centred labels, scales uniformly so the label fits within the sprite height minus hw.
	 */
	public void forceScalingY(int hw)
	{
		if (pattern == 1)
		{
			if (text.getHeight() > this.getHeight() - hw)
			{
				text.setScale((this.getHeight() - hw) / text.getHeight());
			}
		}
	}

	/**
	 * Clears any forced scale and puts a left-aligned label back at offset+10.
	 */
	public void forcereset()
	{
		text.setScale(1);
		if (pattern == 0)
		{
			text.setX(offset + 10);
		}
	}

	public void touch()
	{
		this.clearEntityModifiers();
		this.registerEntityModifier(new ScaleModifier(0.2f, 0.8f, 1.0f));
	};

	public void scReset()
	{
		this.clearEntityModifiers();
		this.reset();
		// Re-fits the label after reset(), which may have changed its scale.
		this.setScaling();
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

	public boolean checkTouch(IEntity parent)
	{
		if (Col.hitcheck_parent(scene, this, parent) && this.isVisible()
				&& !cantTouch)
		{
			this.touch();
			scene.lastbt = this;
			return true;
		}
		return false;
	}

	/**
	 * The colour goes to both sprite and label, and touch state is not affected.
	 */
	public void setBindColor(float r, float g, float b)
	{
		super.setColor(r, g, b);
		text.setColor(r, g, b);
	}

	public void setBindColor_Reset()
	{
		super.setColor(1, 1, 1);
		// The label goes back to its black default rather than to white.
		text.setColor(defColor);
		cantTouch = false;
	}

	public void setBindColor_Dark()
	{
		super.setColor(0.3f, 0.3f, 0.3f);
		text.setColor(0.3f, 0.3f, 0.3f);
		cantTouch = true;
	}

	public boolean checkRelease()
	{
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

}
