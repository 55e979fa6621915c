/*
 * Shows a modal yes/no dialog on the scene's HUD, made of a dimming overlay and a window holding a
 * message and two text buttons. The constructor queues the two textures in the scene's list, and
 * prepare() builds and attaches the hidden entities. set() then fills in the texts and grows the
 * window in, myTouchEvent() turns touches into a CHCRET result, and close() shrinks the window
 * away. prepare() must run before the other methods, which use the entities it creates.
 */
package isy.hina.battle.mld;

import miroTo.BTTextSprite;
import miroTo.BaseScene;
import miroTo.FONTS;
import miroTo.POS;
import miroTo.TextureCode;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBackIn;
import org.andengine.util.modifier.ease.EaseBackOut;

public class ChooseClass {
	/**
	 * EMPTY means no decision on this touch, so callers keep polling until they get YES or NO.
	 */
	public enum CHCRET {
		EMPTY, YES, NO
	};

	private BaseScene bs;
	private Sprite window_choose;
	private Text text_choose;
	private BTTextSprite bt_yes;
	private BTTextSprite bt_no;
	private Rectangle rect_black;
	/**
	 * Blocks input while the window is animating; only the end of the grow animation in set() sets
	 * it back to true.
	 */
	private boolean canTouch;

	public ChooseClass(BaseScene pbs) {
		bs = pbs;
		bs.arTR.add(new TextureCode("window_choose", "common/window_choose"));
		bs.arTR.add(new TextureCode("bt_skind", "common/bt_skind"));
	}

	public void prepare() {
		// black overlay, below the window
		rect_black = bs.getRectangle(480, 800);
		rect_black.setColor(0f, 0f, 0f, 0.6f);
		// Z index 299 keeps the 480x800 dimming rectangle just under the window, which sits at
		// 300.
		rect_black.setZIndex(299);
		rect_black.setVisible(false);
		bs.myhud.attachChild(rect_black);
		// window skind
		window_choose = bs.getSprite("window_choose");
		window_choose.setZIndex(300);
		window_choose.setVisible(false);
		bs.myhud.attachChild(window_choose);
		// window text
		text_choose = bs.getTEXT_C(bs.gd.getFont(FONTS.FONT_K20), 150);
		window_choose.attachChild(text_choose);
		bt_yes = bs.getBTTextSprite_C("bt_skind", bs.gd.getFont(FONTS.FONT_K20), false);
		// Buttons are children of the window, placed 100 px left and right of its center, and hang
		// half below its bottom edge.
		bt_yes.setPosition((window_choose.getWidth() / 2) - 100 - (bt_yes.getWidth() / 2), window_choose.getY()
				+ window_choose.getHeight() - (bt_yes.getHeight() / 2));
		window_choose.attachChild(bt_yes);
		bt_no = bs.getBTTextSprite_C("bt_skind", bs.gd.getFont(FONTS.FONT_K20), false);
		bt_no.setPosition((window_choose.getWidth() / 2) + 100 - (bt_no.getWidth() / 2), window_choose.getY()
				+ window_choose.getHeight() - (bt_no.getHeight() / 2));
		window_choose.attachChild(bt_no);
		canTouch = false;
	}

	/**
	 * texts needs at least three entries: the message, the yes label and the no label. A POS with
	 * x == -1 centers the window on (240, 300); for a 400x200 window that puts it at (40, 200).
	 */
	public void set(String[] texts, POS p) {
		canTouch = false;
		rect_black.setVisible(true);
		window_choose.setVisible(true);
		// Starts at zero scale so the 0.3 s EaseBackOut grow below pops it in.
		window_choose.setScale(0.0f);
		if (p.x == -1) {
			window_choose.setPosition(240 - window_choose.getWidth() / 2, 300
					- window_choose.getHeight() / 2);
		} else {
			window_choose.setPosition(p.x, p.y);
		}
		// Clearing first stops a close() shrink that is still running from hiding the window after
		// it reopens.
		window_choose.clearEntityModifiers();
		window_choose.registerEntityModifier(new ScaleModifier(0.3f, 0.0f, 1.0f, new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				canTouch = true;
			}
		}, EaseBackOut.getInstance()));
		text_choose.setText(texts[0]);
		// Centered in the window but lifted 10 px above the middle to leave room for the buttons.
		text_choose.setPosition((window_choose.getWidth() / 2) - text_choose.getWidth() / 2,
				(window_choose.getHeight() / 2) - text_choose.getHeight() / 2 - 10);
		bt_yes.setText(texts[1]);
		bt_no.setText(texts[2]);
	}
	public void setDarkBts() {
		bt_yes.setBindColor_Dark();
		bt_no.setBindColor_Dark();		
	}
	public void setLightBts() {
		bt_yes.setBindColor_Reset();
		bt_no.setBindColor_Reset();		
	}
	public void setDarkYes() {
		bt_yes.setBindColor_Dark();
	}
	/**
	 * The overlay hides and touches stop right away; the window shrinks over 0.2 s and only then
	 * hides itself.
	 */
	public void close() {
		rect_black.setVisible(false);
		canTouch=false;
		window_choose.clearEntityModifiers();
		window_choose.registerEntityModifier(new ScaleModifier(0.2f, 1.0f, 0.0f, new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				pItem.setVisible(false);
			}
		}, EaseBackIn.getInstance()));
	}

	/**
	 * ACTION_DOWN only marks a pressed button, and the result comes on UP or CANCEL, with YES
	 * checked first. A release off both buttons clears the scene's lastbt and yields EMPTY, as
	 * does any touch while canTouch is false.
	 */
	public CHCRET myTouchEvent(TouchEvent pte) {
		if (!canTouch) {
		} else {
			if (pte.getAction() == TouchEvent.ACTION_DOWN) {
				bt_yes.checkTouch(window_choose);
				bt_no.checkTouch(window_choose);
			} else if (pte.getAction() == TouchEvent.ACTION_CANCEL || pte.getAction() == TouchEvent.ACTION_UP) {
				if (bt_yes.checkRelease(window_choose)) {
					return CHCRET.YES;
				} else if (bt_no.checkRelease(window_choose)) {
					return CHCRET.NO;
				} else {
					bs.lastbt = null;
				}
			}
		}
		return CHCRET.EMPTY;
	}
}
