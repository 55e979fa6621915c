// Stand-in for AndEngine's BoundCamera: a camera that could be kept inside bounds (the game sets none).
package org.andengine.engine.camera;

public class BoundCamera extends Camera {
	public BoundCamera(float pX, float pY, float pWidth, float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}
}
