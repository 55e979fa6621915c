// Stand-in for AndEngine's BitmapTextureAtlas: a texture that regions are cut from; nothing is uploaded, so load/unload do nothing.
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

public class BitmapTextureAtlas implements ITexture {
	/** The size is not enforced: regions take their size from their image. */
	public BitmapTextureAtlas(TextureManager pTextureManager, int pWidth, int pHeight, TextureOptions pTextureOptions) {
	}

	@Override public void load() { }
	@Override public void unload() { }
}
