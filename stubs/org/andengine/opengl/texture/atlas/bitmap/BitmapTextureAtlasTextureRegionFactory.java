// Stand-in for AndEngine's BitmapTextureAtlasTextureRegionFactory: makes regions sized from the PNG asset's IHDR header (no decoding); atlas and position are not used.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public class BitmapTextureAtlasTextureRegionFactory {
	private static String sAssetBasePath = "";

	/**
	 * Any string is taken and prefixed as is; AndEngine throws unless the path is empty or ends in
	 * '/'.
	 */
	public static void setAssetBasePath(String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static TextureRegion createFromAsset(BitmapTextureAtlas pAtlas, Context pContext, String pAssetPath,
			int pTextureX, int pTextureY) {
		final String path = sAssetBasePath + pAssetPath;
		final int[] size = readPngSize(pContext, path);
		return new TextureRegion(size[0], size[1], path);
	}

	public static TiledTextureRegion createTiledFromAsset(BitmapTextureAtlas pAtlas, Context pContext, String pAssetPath,
			int pTextureX, int pTextureY, int pTileColumns, int pTileRows) {
		final String path = sAssetBasePath + pAssetPath;
		final int[] size = readPngSize(pContext, path);
		return new TiledTextureRegion(size[0], size[1], pTileColumns, pTileRows, path);
	}

	/** Width and height are the big-endian ints at bytes 16..23 (inside the IHDR chunk). */
	private static int[] readPngSize(Context pContext, String pPath) {
		try (InputStream in = pContext.getAssets().open(pPath)) {
			final DataInputStream data = new DataInputStream(in);
			final byte[] head = new byte[16];
			data.readFully(head);
			// Only PNG passes here; AndEngine reads any format Android's BitmapFactory decodes.
			if ((head[0] & 0xFF) != 0x89 || head[1] != 'P' || head[2] != 'N' || head[3] != 'G') {
				throw new IOException("not a PNG: " + pPath);
			}
			return new int[] { data.readInt(), data.readInt() };
		} catch (IOException e) {
			throw new UncheckedIOException("cannot read texture asset " + pPath, e);
		}
	}
}
