// Stand-in for AndEngine's ScreenOrientation: the orientation an EngineOptions asks for.
package org.andengine.engine.options;

public enum ScreenOrientation {
	LANDSCAPE_FIXED
}
