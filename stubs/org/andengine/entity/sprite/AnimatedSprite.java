// Stand-in for AndEngine's AnimatedSprite: a sprite showing one tile of a tiled region, optionally stepping through the tiles.
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedSprite extends Sprite {
	private final ITiledTextureRegion mTiledTextureRegion;
	private int mCurrentTileIndex;
	private boolean mAnimationRunning, mLoop;
	private long mFrameDurationMs;
	private float mFrameElapsedMs;
	private IAnimationListener mListener;

	public AnimatedSprite(float pX, float pY, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
		mTiledTextureRegion = pTiledTextureRegion;
	}

	/** The region of the tile now shown. */
	@Override
	public ITextureRegion getTextureRegion() {
		return mTiledTextureRegion.getTextureRegion(mCurrentTileIndex);
	}

	public void setCurrentTileIndex(int pTileIndex) {
		if (pTileIndex < 0 || pTileIndex >= mTiledTextureRegion.getTileCount()) {
			throw new IndexOutOfBoundsException("tile " + pTileIndex + " of " + mTiledTextureRegion);
		}
		mCurrentTileIndex = pTileIndex;
	}

	/** Shows every tile in turn for pFrameDurationEach ms, from tile 0, once or looping. */
	public void animate(long pFrameDurationEach, boolean pLoop, IAnimationListener pListener) {
		mFrameDurationMs = Math.max(1, pFrameDurationEach);
		mLoop = pLoop;
		mListener = pListener;
		mFrameElapsedMs = 0;
		mCurrentTileIndex = 0;
		mAnimationRunning = true;
		if (mListener != null) {
			mListener.onAnimationStarted(this, pLoop ? -1 : 0);
		}
	}

	public void stopAnimation() {
		mAnimationRunning = false;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		if (!mAnimationRunning) {
			return;
		}
		mFrameElapsedMs += pSecondsElapsed * 1000;
		while (mAnimationRunning && mFrameElapsedMs >= mFrameDurationMs) {
			mFrameElapsedMs -= mFrameDurationMs;
			final int old = mCurrentTileIndex;
			int next = old + 1;
			if (next >= mTiledTextureRegion.getTileCount()) {
				if (!mLoop) {
					mAnimationRunning = false;
					if (mListener != null) {
						mListener.onAnimationFinished(this);
					}
					return;
				}
				if (mListener != null) {
					mListener.onAnimationLoopFinished(this, -1, -1);
				}
				next = 0;
			}
			mCurrentTileIndex = next;
			if (mListener != null && next != old) {
				mListener.onAnimationFrameChanged(this, old, next);
			}
		}
	}

	public interface IAnimationListener {
		void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount);

		void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex);

		void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount);

		void onAnimationFinished(AnimatedSprite pAnimatedSprite);
	}
}
