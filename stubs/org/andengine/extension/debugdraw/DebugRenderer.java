// Stand-in for AndEngine's DebugRenderer extension: an entity that would outline a world's bodies; draws nothing.
package org.andengine.extension.debugdraw;

import org.andengine.entity.Entity;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class DebugRenderer extends Entity {
	public DebugRenderer(PhysicsWorld pWorld, VertexBufferObjectManager pVertexBufferObjectManager) {
	}

	/** Nothing is drawn, so the choice has no effect. */
	public void setDrawBodies(boolean pDrawBodies) {
	}
}
