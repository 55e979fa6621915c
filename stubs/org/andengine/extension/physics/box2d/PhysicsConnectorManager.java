// Stand-in for AndEngine's PhysicsConnectorManager: the world's connectors, updated together and found by shape.
package org.andengine.extension.physics.box2d;

import java.util.concurrent.CopyOnWriteArrayList;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.shape.IShape;

/**
 * AndEngine's manager is itself an ArrayList of connectors; this one offers only add, remove,
 * clear and lookup by shape.
 */
public class PhysicsConnectorManager implements IUpdateHandler {
	private final CopyOnWriteArrayList<PhysicsConnector> mConnectors = new CopyOnWriteArrayList<PhysicsConnector>();

	public void add(PhysicsConnector pConnector) { mConnectors.add(pConnector); }
	public boolean remove(PhysicsConnector pConnector) { return mConnectors.remove(pConnector); }
	public void clear() { mConnectors.clear(); }

	@Override
	public void onUpdate(float pSecondsElapsed) {
		for (PhysicsConnector connector : mConnectors) {
			connector.onUpdate(pSecondsElapsed);
		}
	}

	@Override
	public void reset() {
		for (PhysicsConnector connector : mConnectors) {
			connector.reset();
		}
	}

	public PhysicsConnector findPhysicsConnectorByShape(IShape pShape) {
		for (PhysicsConnector connector : mConnectors) {
			if (connector.getShape() == pShape) {
				return connector;
			}
		}
		return null;
	}
}
