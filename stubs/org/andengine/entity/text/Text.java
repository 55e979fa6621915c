// Stand-in for AndEngine's Text: a string sized by a plain measure (widest line's chars x font size, lines x font size).
package org.andengine.entity.text;

import org.andengine.entity.Entity;
import org.andengine.entity.shape.IShape;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Text extends Entity implements IShape {
	private final Font mFont;
	private String mText;
	private int mCharactersToDraw;

	public Text(float pX, float pY, Font pFont, CharSequence pText, int pCharactersMaximum, TextOptions pTextOptions,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY);
		mFont = pFont;
		setText(pText);
	}

	public CharSequence getText() {
		return mText;
	}

	/** Texts longer than the maximum given at construction are kept whole (nothing is drawn). */
	public void setText(CharSequence pText) {
		mText = pText.toString();
		mCharactersToDraw = mText.length();
		final String[] lines = mText.split("\n", -1);
		int widest = 0;
		for (String line : lines) {
			widest = Math.max(widest, line.length());
		}
		setWidth(widest * mFont.getSize());
		setHeight(lines.length * mFont.getSize());
	}

	public int getCharactersToDraw() {
		return mCharactersToDraw;
	}

	public void setCharactersToDraw(int pCharactersToDraw) {
		mCharactersToDraw = pCharactersToDraw;
	}

	@Override
	public String toString() {
		return super.toString() + " \"" + mText + "\"";
	}
}
