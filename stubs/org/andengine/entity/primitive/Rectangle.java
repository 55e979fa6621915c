// Stand-in for AndEngine's Rectangle: a coloured box of a given size.
package org.andengine.entity.primitive;

import org.andengine.entity.Entity;
import org.andengine.entity.shape.IShape;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Rectangle extends Entity implements IShape {
	public Rectangle(float pX, float pY, float pWidth, float pHeight, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY);
		setWidth(pWidth);
		setHeight(pHeight);
	}
}
