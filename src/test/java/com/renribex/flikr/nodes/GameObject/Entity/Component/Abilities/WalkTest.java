/*
 * Puts Lumi, a PlayerObject built from the "lumi" defaults, above a static floor in a Box2D world
 * with gravity of -30. It then runs 30 frames, half a second, each a world.step followed by
 * updatePlayer with no input. The highest upward velocity seen must stay under 1 unit a second, so
 * any jump she starts by herself fails the test. The player also needs a LightGameManager over the
 * same world and a ScreenShake.
 */
package com.renribex.flikr.nodes.GameObject.Entity.Component.Abilities;

import static com.renribex.flikr.GameHarness.onGL;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonReader;
import com.renribex.flikr.GameHarness;
import com.renribex.flikr.LightRenderingSystemBox2D.LightColliderManagerBox2D;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.LightManager;
import com.renribex.flikr.nodes.CollisionHandling.CollisionFilters;
import com.renribex.flikr.nodes.GameObject.Entity.PlayerObject;
import com.renribex.flikr.nodes.LightGameSystem.LightGameManager;
import com.renribex.flikr.playerCamera.ScreenShake;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Lumi's walk on a floor, stepped at 60 frames a second with no key pressed. */
class WalkTest {
    /**
     * UNITS is pixels per physics unit; DT is one frame at 60 frames a second.
     */
    static final float UNITS = 20, DT = 1 / 60f;

    @BeforeAll
    static void start() {
        GameHarness.start(new ApplicationAdapter() {});
    }

    @AfterAll
    static void stop() {
        GameHarness.stop();
    }

    @Test
    void aNewLumiOnTheFloorDoesNotJumpOnHerOwn() {
        float topSpeed = onGL(() -> {
            World world = new World(new Vector2(0, -30), true);
            PolygonShape box = new PolygonShape();
            // Half extents of 20 by 1 around (20, 1) make the floor cover x 0 to 40 and y 0 to 2
            // in physics units.
            box.setAsBox(20, 1, new Vector2(20, 1), 0);
            Fixture floor = world.createBody(new BodyDef()).createFixture(box, 0);
            box.dispose();
            // The floor takes the tile category and mask so the player meets it as it would a
            // level tile. Box2D applies filter data changed after a fixture is made only once
            // refilter is called.
            floor.getFilterData().categoryBits = CollisionFilters.TILES;
            floor.getFilterData().maskBits = CollisionFilters.TILE_FILTER;
            floor.refilter();
            PlayerObject lumi = new PlayerObject(world, UNITS,
                    new JsonReader().parse(Gdx.files.internal("data/gameDefaults.json")).get("lumi"), 100, 60,
                    new LightGameManager(new LightManager(Color.BLACK),
                            new LightColliderManagerBox2D(world, UNITS, (short) 251), (short) 234, (short) 161),
                    new ScreenShake());
            OrthographicCamera camera = new OrthographicCamera(640, 360);
            float top = 0;
            for (int frame = 0; frame < 30; frame++) {
                world.step(DT, 6, 2);
                lumi.updatePlayer(DT, camera);
                // top starts at 0, so falling velocities, which are negative, never raise it.
                top = Math.max(top, lumi.getObstacle().getBody().getLinearVelocity().y);
            }
            return top;
        });
        assertTrue(topSpeed < 1, "Lumi rose at " + topSpeed + " units a second");
    }
}
