/*
 * Builds moths from the "moth" entry of gameDefaults.json in a Box2D world without gravity, at 20
 * pixels per unit. One test puts a static tile box between a moth and a light it could otherwise
 * reach, and expects canAttack to be false. The other counts libGDX managed textures around the
 * creation of two more moths and expects no change. Enemy.finalDispose runs through onGL before
 * the harness stops.
 */
package com.renribex.flikr.nodes.GameObject.Entity.Enemy;

import static com.renribex.flikr.GameHarness.onGL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.GameHarness;
import com.renribex.flikr.nodes.CollisionHandling.CollisionFilters;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A moth in a world of 20 pixels per physics unit, as in a level. */
class EnemyTest {
    static final float UNITS = 20;

    @BeforeAll
    static void start() {
        GameHarness.start(new ApplicationAdapter() {});
    }

    @AfterAll
    static void stop() {
        onGL(() -> {
            Enemy.finalDispose();
            return null;
        });
        GameHarness.stop();
    }

    static JsonValue moth() {
        return new JsonReader().parse(Gdx.files.internal("data/gameDefaults.json")).get("moth");
    }

    @Test
    void aMothCannotAttackThroughAWall() {
        boolean canAttack = onGL(() -> {
            World world = new World(new Vector2(), true);
            Enemy moth = new Enemy(world, moth(), 100, 100, 64, 32, UNITS);
            // A ground tile between the moth and a light 60 pixels to its right, within range.
            PolygonShape box = new PolygonShape();
            // Half extents of 0.5 by 2 around (6.5, 5) units span pixels 120 to 140 in x and 60 to
            // 140 in y. That lies across the line from the moth at (100, 100) to the goal at (160,
            // 100).
            box.setAsBox(0.5f, 2, new Vector2(130 / UNITS, 100 / UNITS), 0);
            Fixture wall = world.createBody(new BodyDef()).createFixture(box, 0);
            box.dispose();
            // Only the category is set; the mask keeps its Box2D default.
            wall.getFilterData().categoryBits = CollisionFilters.TILES;
            wall.refilter();
            moth.setGoal(new float[]{160, 100});
            return moth.canAttack();
        });
        assertFalse(canAttack);
    }

    @Test
    void furtherMothsLoadNoTextures() {
        int[] textures = onGL(() -> {
            World world = new World(new Vector2(), true);
            new Enemy(world, moth(), 100, 100, 64, 32, UNITS);
            // The count is taken after the first moth, so any textures it loads are excluded and
            // only the two later moths are measured.
            int before = Texture.getNumManagedTextures();
            new Enemy(world, moth(), 200, 100, 64, 32, UNITS);
            new Enemy(world, moth(), 300, 100, 64, 32, UNITS);
            return new int[]{before, Texture.getNumManagedTextures()};
        });
        assertEquals(textures[0], textures[1]);
    }
}
