// Stand-in for AndEngine's PhysicsFactory: fixture definitions and box/circle/triangle bodies centred on shapes, at 32 px per metre.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;

import java.util.List;

import org.andengine.entity.shape.IShape;
import org.andengine.extension.physics.box2d.util.constants.PhysicsConstants;

public class PhysicsFactory {
	private static final float PTM = PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT;

	public static FixtureDef createFixtureDef(float pDensity, float pElasticity, float pFriction) {
		final FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.density = pDensity;
		fixtureDef.restitution = pElasticity;
		fixtureDef.friction = pFriction;
		return fixtureDef;
	}

	public static Body createBoxBody(PhysicsWorld pWorld, IShape pShape, BodyType pBodyType, FixtureDef pFixtureDef) {
		final Body body = createBody(pWorld, pShape, pBodyType);
		// Unscaled size here; AndEngine sizes the box by the shape's scaled width and height.
		return withBox(body, pShape.getWidth(), pShape.getHeight(), pFixtureDef);
	}

	/** pCenterX/pCenterY are the body's centre in scene pixels. */
	public static Body createBoxBody(PhysicsWorld pWorld, float pCenterX, float pCenterY, float pWidth, float pHeight,
			BodyType pBodyType, FixtureDef pFixtureDef) {
		final Body body = createBody(pWorld, pCenterX, pCenterY, 0, pBodyType);
		return withBox(body, pWidth, pHeight, pFixtureDef);
	}

	/** The radius is half the shape's width. */
	public static Body createCircleBody(PhysicsWorld pWorld, IShape pShape, BodyType pBodyType, FixtureDef pFixtureDef) {
		final Body body = createBody(pWorld, pShape, pBodyType);
		final CircleShape circle = new CircleShape();
		// Half the unscaled width here; AndEngine halves the scaled width.
		circle.setRadius(pShape.getWidth() / 2 / PTM);
		return withShape(body, circle, pFixtureDef);
	}

	/** Every three vertices (metres, relative to the shape's centre) make one triangle fixture. */
	public static Body createTrianglulatedBody(PhysicsWorld pWorld, IShape pShape, List<Vector2> pTriangleVertices,
			BodyType pBodyType, FixtureDef pFixtureDef) {
		final Body body = createBody(pWorld, pShape, pBodyType);
		for (int i = 0; i + 2 < pTriangleVertices.size(); i += 3) {
			final PolygonShape triangle = new PolygonShape();
			triangle.set(new Vector2[] { pTriangleVertices.get(i), pTriangleVertices.get(i + 1), pTriangleVertices.get(i + 2) });
			withShape(body, triangle, pFixtureDef);
		}
		return body;
	}

	private static Body createBody(PhysicsWorld pWorld, IShape pShape, BodyType pBodyType) {
		// The centre comes from the shape's own x/y and unscaled size; AndEngine's factory uses
		// the shape's scene centre, so a moved parent shifts the body only there.
		return createBody(pWorld, pShape.getX() + pShape.getWidth() / 2, pShape.getY() + pShape.getHeight() / 2,
				pShape.getRotation(), pBodyType);
	}

	private static Body createBody(PhysicsWorld pWorld, float pCenterX, float pCenterY, float pRotation, BodyType pBodyType) {
		final BodyDef bodyDef = new BodyDef();
		bodyDef.type = pBodyType;
		bodyDef.position.set(pCenterX / PTM, pCenterY / PTM);
		bodyDef.angle = MathUtils.degreesToRadians * pRotation;
		return pWorld.createBody(bodyDef);
	}

	private static Body withBox(Body pBody, float pWidth, float pHeight, FixtureDef pFixtureDef) {
		final PolygonShape box = new PolygonShape();
		box.setAsBox(pWidth / 2 / PTM, pHeight / 2 / PTM);
		return withShape(pBody, box, pFixtureDef);
	}

	private static Body withShape(Body pBody, Shape pShape, FixtureDef pFixtureDef) {
		pFixtureDef.shape = pShape;
		pBody.createFixture(pFixtureDef);
		pFixtureDef.shape = null;
		pShape.dispose();
		return pBody;
	}
}
