// Stands in for the GDIAC library (edu.cornell.gdiac), which no registry serves.
package edu.cornell.gdiac.physics2;

import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.utils.Array;

/** An obstacle whose fixtures are made from the shared fixture definition and a set of shapes. */
abstract class SimpleObstacle extends Obstacle {
    private final Array<Fixture> geometry = new Array<>();

    SimpleObstacle(float x, float y) {
        super(x, y);
    }

    /** The shapes of this obstacle, in physics units around the body origin. */
    abstract Shape[] makeShapes();

    @Override
    protected void createFixtures() {
        if (body == null) return;
        releaseFixtures();
        for (Shape shape : makeShapes()) {
            fixture.shape = shape;
            geometry.add(body.createFixture(fixture));
            shape.dispose();
        }
        fixture.shape = null;
    }

    @Override
    protected void releaseFixtures() {
        for (Fixture f : geometry) body.destroyFixture(f);
        geometry.clear();
    }
}
