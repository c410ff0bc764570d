// Stands in for the GDIAC library (edu.cornell.gdiac), which no registry serves.
package edu.cornell.gdiac.physics2;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;

/**
 * A width x height rectangle whose ends along the longer side are half circles, centred on
 * the body: a box core plus two circles.
 */
public class CapsuleObstacle extends SimpleObstacle {
    private final boolean vertical;
    /** Radius of the end circles and half the length of the core between their centres. */
    private final float radius, core;

    public CapsuleObstacle(float x, float y, float width, float height) {
        super(x, y);
        vertical = height >= width;
        radius = Math.min(width, height) / 2;
        core = Math.max(width, height) / 2 - radius;
        // Outline: two half circles joined by straight sides, in the body frame.
        for (int end = 0; end < 2; end++) {
            float sign = end == 0 ? 1 : -1;
            for (int i = 0; i <= 8; i++) {
                float a = (vertical ? 0 : -MathUtils.HALF_PI) + end * MathUtils.PI + i * MathUtils.PI / 8;
                float x0 = radius * MathUtils.cos(a), y0 = radius * MathUtils.sin(a);
                outline.vertices.addAll(vertical ? x0 : x0 + sign * core, vertical ? y0 + sign * core : y0);
            }
        }
        outline.closed = true;
    }

    @Override
    Shape[] makeShapes() {
        float dx = vertical ? 0 : core, dy = vertical ? core : 0;
        CircleShape end1 = new CircleShape();
        end1.setRadius(radius);
        end1.setPosition(new Vector2(dx, dy));
        CircleShape end2 = new CircleShape();
        end2.setRadius(radius);
        end2.setPosition(new Vector2(-dx, -dy));
        if (core <= 0.005f) {
            end2.dispose();
            return new Shape[]{end1};
        }
        PolygonShape box = new PolygonShape();
        box.setAsBox(vertical ? radius : core, vertical ? core : radius);
        return new Shape[]{box, end1, end2};
    }
}
