// Stand-in for AndEngine's FontFactory: makes a Font of the given size from a font asset, failing if the asset is missing.
package org.andengine.opengl.font;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.andengine.opengl.texture.ITexture;

public class FontFactory {
	public static Font createFromAsset(FontManager pFontManager, ITexture pTexture, AssetManager pAssetManager,
			String pAssetPath, float pSize, boolean pAntiAlias, int pColor) {
		try {
			pAssetManager.open(pAssetPath).close();
		} catch (IOException e) {
			throw new UncheckedIOException("cannot open font asset " + pAssetPath, e);
		}
		return new Font(pAssetPath, pSize);
	}
}
