// Stand-in for AndEngine's VertexBufferObjectManager: a plain holder passed to shapes (nothing is drawn).
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
