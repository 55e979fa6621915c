// Stand-in for AndEngine's TextureRegion: a rectangle of a texture, remembering the asset it came from.
package org.andengine.opengl.texture.region;

public class TextureRegion implements ITextureRegion {
	private final float mWidth, mHeight;
	private final String mSource;

	public TextureRegion(float pWidth, float pHeight, String pSource) {
		mWidth = pWidth;
		mHeight = pHeight;
		mSource = pSource;
	}

	@Override public float getWidth() { return mWidth; }
	@Override public float getHeight() { return mHeight; }

	/** The asset path, with "[tile]" for a tile of a tiled region. */
	@Override
	public String toString() {
		return mSource;
	}
}
