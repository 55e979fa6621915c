// Stand-in for AndEngine's TextureManager: a plain holder passed to textures.
package org.andengine.opengl.texture;

public class TextureManager {
}
