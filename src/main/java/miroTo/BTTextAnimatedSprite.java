/*
 * An animated button with a Text label attached as a child, where pattern picks the alignment.
 * Pattern 0 puts the label on the left at x offset+10. Pattern 1 centres it, adds offset
 * vertically and can shrink it to fit. Pattern 2 puts it on the right, offset+10 in from the edge.
 * setText repositions after every change. Press and release follow the same scene.lastbt handshake
 * as the other buttons, and setBindColor_Dark disables both.
 */
package miroTo;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.util.color.Color;

public class BTTextAnimatedSprite extends AnimatedSprite
{
	private BaseScene scene;
	private int pattern;
	private int offset;
	public Text text;
	private Color defColor;
	private boolean scaling;
	private boolean cantTouch;

	public BTTextAnimatedSprite(final float pX, final float pY,
			final ITiledTextureRegion pTextureRegion, BaseScene ppscene,
			int ppattern, Font font, int poffset, boolean pscaling)
	{
		// This constructor passes 30 to the scene's text factory where the other passes
		// textLength.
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
		// As a child, the label's positions below are relative to the sprite, not the scene.
		this.attachChild(text);
		defColor = Color.WHITE;
		text.setColor(defColor);
		scaling = pscaling;
		cantTouch = false;
	}

	public BTTextAnimatedSprite(final float pX, final float pY,
			final ITiledTextureRegion pTextureRegion, BaseScene ppscene,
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
		defColor = Color.WHITE;
		text.setColor(defColor);
		scaling = pscaling;
	}

	/**
	 * The label's position depends on its new size, so it is recomputed after every change.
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
	 * For pattern 2 with sprite width 200, offset 5 and text width 100, x = 200 - 10 - 5 - 100 =
	 * 85.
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
			// The scale is reset before setScaling, so an earlier shrink does not carry over to
			// shorter text.
			text.setScale(1);
			setScaling();
		} else if (pattern == 2)
		{
			text.setPosition(this.getWidth() - 10 - offset - text.getWidth(), this.getHeight()
					/ 2 - text.getHeight() / 2);
		}
	}

	/**
	 * Shrinks only the X axis, keeping a 30-unit margin: sprite width 200 and text width 250 give
	 * a scaleX of 170 / 250 = 0.68.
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
	 * Pattern 0 only; the scale centre X of 0 keeps the left edge fixed at offset+10 while the
	 * label shrinks to the sprite width minus hw.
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
	 * Pattern 1 only; both axes scale alike: height 60, hw 20 and text height 50 give 40 / 50 =
	 * 0.8.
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
	 * Undoes forceScalingX or forceScalingY by restoring scale 1 and the pattern-0 x position.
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
		// reset() can undo the label's fit, so setScaling is applied again afterwards.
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
	 * Tints the sprite and the label alike but leaves cantTouch unchanged.
	 */
	public void setBindColor(float r, float g, float b)
	{
		super.setColor(r, g, b);
		text.setColor(r, g, b);
	}

	public void setBindColor_Reset()
	{
		super.setColor(1, 1, 1);
		// The sprite goes back to white and the label to defColor, and the button can be touched
		// again.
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
