// Stand-in for AndEngine's PhysicsWorld: an update handler owning a Box2D World, stepping it by the frame time and then moving the connected shapes.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Iterator;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.runnable.RunnableHandler;

public class PhysicsWorld implements IUpdateHandler {
	static {
		// Loads libGDX's Box2D natives; AndEngine's extension loads its own bundled native library
		// instead.
		Box2D.init();
	}

	private static final int VELOCITY_ITERATIONS_DEFAULT = 8;
	private static final int POSITION_ITERATIONS_DEFAULT = 8;

	protected final PhysicsConnectorManager mPhysicsConnectorManager = new PhysicsConnectorManager();
	protected final RunnableHandler mRunnableHandler = new RunnableHandler();
	protected final World mWorld;
	protected int mVelocityIterations;
	protected int mPositionIterations;

	public PhysicsWorld(Vector2 pGravity, boolean pAllowSleep) {
		this(pGravity, pAllowSleep, VELOCITY_ITERATIONS_DEFAULT, POSITION_ITERATIONS_DEFAULT);
	}

	public PhysicsWorld(Vector2 pGravity, boolean pAllowSleep, int pVelocityIterations, int pPositionIterations) {
		mWorld = new World(pGravity, pAllowSleep);
		mVelocityIterations = pVelocityIterations;
		mPositionIterations = pPositionIterations;
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		mRunnableHandler.onUpdate(pSecondsElapsed);
		mWorld.step(pSecondsElapsed, mVelocityIterations, mPositionIterations);
		mPhysicsConnectorManager.onUpdate(pSecondsElapsed);
	}

	/** Drops queued runnables and resets the connectors; bodies stay. */
	@Override
	public void reset() {
		mRunnableHandler.reset();
		mPhysicsConnectorManager.reset();
	}

	/** Runs the runnable before the next step (where bodies may be changed safely). */
	public void postRunnable(Runnable pRunnable) {
		mRunnableHandler.postRunnable(pRunnable);
	}

	public PhysicsConnectorManager getPhysicsConnectorManager() { return mPhysicsConnectorManager; }
	public void registerPhysicsConnector(PhysicsConnector pConnector) { mPhysicsConnectorManager.add(pConnector); }
	public void unregisterPhysicsConnector(PhysicsConnector pConnector) { mPhysicsConnectorManager.remove(pConnector); }
	public void clearPhysicsConnectors() { mPhysicsConnectorManager.clear(); }

	public Body createBody(BodyDef pDefinition) { return mWorld.createBody(pDefinition); }
	public void destroyBody(Body pBody) { mWorld.destroyBody(pBody); }
	public void setContactListener(ContactListener pListener) { mWorld.setContactListener(pListener); }
	public void clearForces() { mWorld.clearForces(); }
	public void dispose() { mWorld.dispose(); }

	/** A snapshot of the world's bodies, so bodies may be destroyed while iterating. */
	public Iterator<Body> getBodies() {
		// AndEngine's version hands back an iterator over the world's live bodies, not a copy.
		final Array<Body> bodies = new Array<Body>();
		mWorld.getBodies(bodies);
		final ArrayList<Body> list = new ArrayList<Body>(bodies.size);
		for (Body body : bodies) {
			list.add(body);
		}
		return list.iterator();
	}
}
