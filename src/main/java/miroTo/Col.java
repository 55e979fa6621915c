package miroTo;

import org.andengine.entity.IEntity;

/**
 * Tests whether the scene's last touch point (scene.pos) lies on an entity.
 */
public class Col {
	public static boolean hitcheck(BaseScene scene, IEntity e) {
		return hitcheck(scene, e, 0);
	}

	/**
	 * adj widens the area by adj pixels on every side.
	 */
	public static boolean hitcheck(BaseScene scene, IEntity e, int adj) {
		return inside(scene.pos, e.getX() - adj, e.getY() - adj, e.getWidth() + adj * 2, e.getHeight() + adj * 2);
	}

	/**
	 * For an entity attached to parent: its position counts from the parent's.
	 */
	public static boolean hitcheck_parent(BaseScene scene, IEntity e, IEntity parent) {
		return inside(scene.pos, parent.getX() + e.getX(), parent.getY() + e.getY(), e.getWidth(), e.getHeight());
	}

	private static boolean inside(POS p, float x, float y, float w, float h) {
		return p.x >= x && p.x <= x + w && p.y >= y && p.y <= y + h;
	}
}
