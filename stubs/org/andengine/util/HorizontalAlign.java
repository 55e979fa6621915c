// Stand-in for AndEngine's HorizontalAlign: text alignment choices.
package org.andengine.util;

public enum HorizontalAlign {
	LEFT, CENTER, RIGHT
}
