// Stand-in for AndEngine's TiledTextureRegion: a region cut by columns and rows into equal tiles, numbered row by row.
package org.andengine.opengl.texture.region;

public class TiledTextureRegion implements ITiledTextureRegion {
	private final TextureRegion[] mTiles;
	private final String mSource;

	public TiledTextureRegion(float pWidth, float pHeight, int pTileColumns, int pTileRows, String pSource) {
		mSource = pSource;
		mTiles = new TextureRegion[pTileColumns * pTileRows];
		for (int i = 0; i < mTiles.length; i++) {
			mTiles[i] = new TextureRegion(pWidth / pTileColumns, pHeight / pTileRows, pSource + "[" + i + "]");
		}
	}

	@Override public int getTileCount() { return mTiles.length; }
	@Override public ITextureRegion getTextureRegion(int pTileIndex) { return mTiles[pTileIndex]; }
	@Override public float getWidth() { return mTiles[0].getWidth(); }
	@Override public float getHeight() { return mTiles[0].getHeight(); }

	@Override
	public String toString() {
		return mSource;
	}
}
