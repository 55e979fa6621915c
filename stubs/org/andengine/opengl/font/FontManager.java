// Stand-in for AndEngine's FontManager: a plain holder passed to fonts.
package org.andengine.opengl.font;

public class FontManager {
}
