/*
 * Drives CustomFixedStepPhysicsWorld with real box2d bodies to check three things: its fixed-step
 * clock, how it stops nearly still bodies, and how it deactivates bodies outside the play area.
 * Bodies are placed in pixels and divided by 32 into metres. Tagged bodies carry a
 * MainScene.OBJTAG, so a MainScene is built lazily on the first tagged body.
 */
package isy.hina.battle.mld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The battle's world with real gdx-box2d bodies, at 32 px a metre and no gravity. */
@RunWith(RobolectricTestRunner.class)
public class PhysicsWorldTest {
	/**
	 * Steps at 60 a second with zero gravity, so one step is 1/60 s, about 0.0167 s, and bodies
	 * move only by their set velocity.
	 */
	private final CustomFixedStepPhysicsWorld world = new CustomFixedStepPhysicsWorld(60, new Vector2(0, 0), false, null);
	private MainScene scene;

	/** A body at x,y px moving at vx,vy m/s; tagged as the battle tags its objects when type is given. */
	private Body body(float x, float y, float vx, float vy, MainScene.OBJTYPE type, boolean threw) {
		BodyDef def = new BodyDef();
		def.type = BodyDef.BodyType.DynamicBody;
		def.position.set(x / 32, y / 32);
		Body b = world.createBody(def);
		CircleShape c = new CircleShape();
		c.setRadius(0.3f);
		b.createFixture(c, 1);
		c.dispose();
		b.setLinearVelocity(vx, vy);
		if (type != null) {
			// OBJTAG is an inner class, so an outer MainScene instance must exist before scene.new
			// can build one.
			if (scene == null) scene = new MainScene(new Device(false).ma);
			b.setUserData(scene.new OBJTAG(type, threw, new Vector2(), 0, null, true, false, false));
		}
		return b;
	}

	@Test
	public void stepsAtItsFixedRateCountsStepsAndStopsNearlyStillBodies() {
		Body slow = body(100, 100, 0.05f, -0.05f, null, false);
		Body thrown = body(200, 100, 0.04f, 0, MainScene.OBJTYPE.BOX, true);
		Body landed = body(300, 100, 0.04f, 0, MainScene.OBJTYPE.BOX, false);
		Body moving = body(400, 100, 0.06f, 0, MainScene.OBJTYPE.BOX, false);
		// 0.04 s holds two whole steps (0.0333 s) and leaves about 0.0067 s. The untagged body at
		// about 0.07 m/s and the unthrown box at 0.04 m/s are stopped. The thrown box and the box
		// at 0.06 m/s keep their speed.
		world.onUpdate(0.04f);
		assertEquals(2, world.getStepCount());
		assertEquals(0, slow.getLinearVelocity().len(), 0);
		assertEquals(0, landed.getLinearVelocity().len(), 0);
		assertEquals(0.04f, thrown.getLinearVelocity().x, 1e-6);
		assertEquals(0.06f, moving.getLinearVelocity().x, 1e-6);
		assertFalse(world.isStoped());
		world.onUpdate(0.001f);
		assertFalse("an update too short for a step keeps the last finding", world.isStoped());
		world.onUpdate(0.011f);
		assertEquals("0.0077 s left over and 0.011 s make one more step", 3, world.getStepCount());
		world.resetStepCount();
		for (Body b : new Body[] {thrown, moving}) world.destroyBody(b);
		// With only the two still bodies left, 0.1 s would hold six steps, but the world finds
		// them still after the first and stops there.
		world.onUpdate(0.1f);
		assertTrue(world.isStoped());
		assertEquals("a still world stops after one step and keeps the rest of the time", 1, world.getStepCount());
	}

	@Test
	public void deactivatesBodiesThatLeaveTheAreaExceptHina() {
		Body below = body(400, 790, 0, 0, null, false);
		Body left = body(-310, 100, 0, 0, MainScene.OBJTYPE.BALL, true);
		Body right = body(1110, 100, 0, 0, MainScene.OBJTYPE.BOX, false);
		Body hina = body(400, 790, 0, 0, MainScene.OBJTYPE.HINA, false);
		Body inside = body(400, 770, 0, 0, MainScene.OBJTYPE.BOX, false);
		// Just over one step's time, so exactly one step runs and its area check decides each
		// body.
		world.onUpdate(1 / 60f + 0.001f);
		for (Body b : new Body[] {below, left, right}) assertFalse(b.isActive());
		assertTrue(hina.isActive());
		assertTrue(inside.isActive());
	}
}
