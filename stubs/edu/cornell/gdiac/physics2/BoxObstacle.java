// Stands in for the GDIAC library (edu.cornell.gdiac), which no registry serves.
package edu.cornell.gdiac.physics2;

import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;

/** A box of the given full width and height, centred on the body. */
public class BoxObstacle extends SimpleObstacle {
    private final float width, height;

    public BoxObstacle(float width, float height) {
        this(0, 0, width, height);
    }

    public BoxObstacle(float x, float y, float width, float height) {
        super(x, y);
        this.width = width;
        this.height = height;
        float w = width / 2, h = height / 2;
        outline.vertices.addAll(-w, -h, w, -h, w, h, -w, h);
        outline.closed = true;
    }

    @Override
    Shape[] makeShapes() {
        PolygonShape box = new PolygonShape();
        box.setAsBox(width / 2, height / 2);
        return new Shape[]{box};
    }
}
