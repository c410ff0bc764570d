// Stands in for the GDIAC library (edu.cornell.gdiac), which no registry serves.
package edu.cornell.gdiac.physics2;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Shape;

/** A circle of the given radius, centred on the body. */
public class WheelObstacle extends SimpleObstacle {
    private final float radius;

    public WheelObstacle(float radius) {
        super(0, 0);
        this.radius = radius;
        for (int i = 0; i < 16; i++) {
            float a = i * MathUtils.PI2 / 16;
            outline.vertices.addAll(radius * MathUtils.cos(a), radius * MathUtils.sin(a));
        }
        outline.closed = true;
    }

    @Override
    Shape[] makeShapes() {
        CircleShape circle = new CircleShape();
        circle.setRadius(radius);
        return new Shape[]{circle};
    }
}
