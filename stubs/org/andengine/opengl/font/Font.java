// Stand-in for AndEngine's Font: keeps its size, which Text measures with.
package org.andengine.opengl.font;

public class Font {
	private final String mAssetPath;
	private final float mSize;

	Font(String pAssetPath, float pSize) {
		mAssetPath = pAssetPath;
		mSize = pSize;
	}

	public float getSize() {
		return mSize;
	}

	/** Nothing is drawn, so every letter is always available. */
	public void prepareLetters(char... pCharacters) {
	}

	/** Nothing is uploaded. */
	public void load() { }
	public void unload() { }

	@Override
	public String toString() {
		return "Font(" + mAssetPath + ", " + mSize + ")";
	}
}
