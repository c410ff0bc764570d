/*
 * Builds the physics body for a battery as a box with two fixtures made from one shape. Both
 * fixtures are in the COLLECTABLE category: a solid one masked by BATTERY_FILTER and a sensor
 * masked by BATTERY_SENSOR_FILTER. Both are stored in fixtureArray so releaseFixtures can destroy
 * them later. activatePhysics must run before the fixtures are created, because it is what makes
 * the body they attach to. The debug outline is set to the same box.
 */
package com.renribex.flikr.nodes.GameObject.Collectibles.Battery;

import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.renribex.flikr.nodes.CollisionHandling.CollisionFilters;

import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.physics2.Obstacle;

public class BatteryObstacle extends Obstacle {

    /* Array of fixtures (the 2 separate colliders) */
    Array<Fixture> fixtureArray;

    public BatteryObstacle(float width, float height, World world, float units) {

        fixtureArray = new Array<Fixture>();

        /*get physics units*/
        this.setPhysicsUnits(units);

        /*define the battery object*/
        PolygonShape shape = new PolygonShape();

        float physicsWidth = width / units;
        float physicsHeight = height / units;
        // setAsBox takes half extents, so the box is twice physicsWidth wide and twice
        // physicsHeight tall.
        shape.setAsBox(width / units, height / units);

        /*activate physics*/
        activatePhysics(world);

        // Replaces the outline with the box corners so the debug drawing matches the fixture.
        outline.vertices.clear();
		 /* the four corners of the box */
        outline.vertices.addAll(
                -physicsWidth , -physicsHeight,
                physicsWidth , -physicsHeight,
                physicsWidth , physicsHeight,
                -physicsWidth , physicsHeight);

        /* closed loop */
        outline.closed = true;

        /*create the fixture for the object. */
        fixture.shape = shape;

        Filter collisionFilter = new Filter();
        collisionFilter.categoryBits = CollisionFilters.COLLECTABLE;
        // The solid fixture only collides with categories in BATTERY_FILTER.
        collisionFilter.maskBits = CollisionFilters.BATTERY_FILTER;

        FixtureDef collisionFixtureDef = new FixtureDef();
        collisionFixtureDef.shape = shape;

        /*for contacting the fixture. */
        Fixture collisionFixture = body.createFixture(collisionFixtureDef);
        // The filter is applied after creation because the FixtureDef keeps its default filter.
        collisionFixture.setFilterData(collisionFilter);
        fixtureArray.add(collisionFixture);


        /*define the sensor */
        Filter sensorFilter = new Filter();
        sensorFilter.categoryBits = CollisionFilters.COLLECTABLE;
        sensorFilter.maskBits = CollisionFilters.BATTERY_SENSOR_FILTER;



        FixtureDef sensorFixtureDef = new FixtureDef();
        sensorFixtureDef.shape = shape;
        // A sensor reports contacts but produces no collision response.
        sensorFixtureDef.isSensor = true;

        /*the sensor fixture. */
        Fixture sensorFixture = body.createFixture(sensorFixtureDef);
        // The sensor has its own mask, so it can detect categories the solid fixture ignores.
        sensorFixture.setFilterData(sensorFilter);


        fixtureArray.add(sensorFixture);

        /*Get rid of shapes*/
        shape.dispose();

    }


    @Override
    public void draw(SpriteBatch sb) {

    }

    /**
     * Left empty because the fixtures are built in the constructor.
     */
    @Override
    protected void createFixtures() {
    }

    @Override
    protected void releaseFixtures() {
        // Walks backward so removeIndex never shifts entries that have not been visited yet.
        for (int i = fixtureArray.size - 1; i >= 0; i--) {
            body.destroyFixture(fixtureArray.get(i));
            fixtureArray.removeIndex(i);
        }
    }

    /**
     * Destroys only the fixtures; BatteryObject.dispose is what destroys the body.
     */
    public void dispose(){
        releaseFixtures();
    }


}
