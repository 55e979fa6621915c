// Stand-in for AndEngine's TextureOptions: the filtering choice of a texture (kept only as a name).
package org.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions BILINEAR = new TextureOptions("BILINEAR");

	private final String mName;

	private TextureOptions(String pName) {
		mName = pName;
	}

	@Override
	public String toString() {
		return mName;
	}
}
