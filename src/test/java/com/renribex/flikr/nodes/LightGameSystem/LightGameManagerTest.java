package com.renribex.flikr.nodes.LightGameSystem;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.renribex.flikr.LightRenderingSystemBox2D.LightColliderManagerBox2D;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.LightManager;
import com.renribex.flikr.nodes.CollisionHandling.CollisionFilters;

import org.junit.jupiter.api.Test;

/** Which fixtures a light reports to the collision listener, with the masks the level uses. */
class LightGameManagerTest {
    static final float UNITS = 20;

    static Fixture add(World world, Shape shape, short category) {
        Body body = world.createBody(new BodyDef());
        Fixture fixture = body.createFixture(shape, 0);
        fixture.getFilterData().categoryBits = category;
        fixture.refilter();
        shape.dispose();
        return fixture;
    }

    @Test
    void theOverlapQueryReportsNoIgnoredFixtureNorOneThatMissesTheOrigin() {
        GdxNativesLoader.load();
        Box2D.init();
        World world = new World(new Vector2(0, -30), true);
        LightGameManager manager = new LightGameManager(new LightManager(Color.BLACK),
                new LightColliderManagerBox2D(world, UNITS, (short) 251), (short) 234, (short) 161);
        Array<Fixture> hits = new Array<>();
        manager.registerLightColliderListener((light, fixture) -> hits.add(fixture));
        // A light at (5, 5) in physics units whose rays are too short to reach either fixture.
        manager.createLightObject(5 * UNITS, 5 * UNITS, 2, Color.WHITE, 1);

        // Lumi's box holds the origin, but the player category is ignored by light.
        PolygonShape box = new PolygonShape();
        box.setAsBox(0.5f, 0.5f, new Vector2(5, 5), 0);
        Fixture player = add(world, box, CollisionFilters.PLAYER);
        // A moth whose bounding box holds the origin while its circle does not.
        CircleShape circle = new CircleShape();
        circle.setRadius(1);
        circle.setPosition(new Vector2(5.9f, 5.9f));
        Fixture moth = add(world, circle, CollisionFilters.ENEMY);
        world.step(1 / 60f, 6, 2);

        manager.updateAllLightCollisions();
        assertTrue(hits.isEmpty(), "reported: " + (hits.contains(player, true) ? "player " : "")
                + (hits.contains(moth, true) ? "moth" : ""));
        world.dispose();
    }
}
