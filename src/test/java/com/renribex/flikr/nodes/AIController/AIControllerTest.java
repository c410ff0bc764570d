/*
 * Checks the tile pathfinder by asking AIController.findPath for a route between two tile centres
 * and reading back the waypoints it leaves on an Enemy. The enemy keeps its path as a flat array
 * of pixel x, y pairs starting at a private offset. So path() reads pathStart and pathLen by
 * reflection and divides each coordinate by the tile size to get tile numbers. Everything that
 * touches libGDX or Box2D runs through onGL, and stop calls Enemy.finalDispose before
 * GameHarness.stop, while onGL can still run it.
 */
package com.renribex.flikr.nodes.AIController;

import static com.renribex.flikr.GameHarness.onGL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonReader;
import com.renribex.flikr.GameHarness;
import com.renribex.flikr.nodes.GameObject.Entity.Enemy.Enemy;

import java.lang.reflect.Field;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Paths on an 8 by 6 grid of 32 pixel tiles; waypoints are tile centres in pixels. */
class AIControllerTest {
    /**
     * Tiles are indexed row by row as y * W + x, so tile (4, 2) is index 2 * 8 + 4 = 20.
     */
    static final int W = 8, H = 6, TILE = 32;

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

    /** The tiles of the path the controller gives an enemy going from one tile to another. */
    static int[][] path(byte[] tiles, int fromX, int fromY, int toX, int toY) {
        return onGL(() -> {
            Enemy enemy = new Enemy(new World(new Vector2(), true),
                    new JsonReader().parse(Gdx.files.internal("data/gameDefaults.json")).get("moth"),
                    0, 0, W * H, TILE, 20);
            // Start and goal are passed as tile centres in pixels: tile (3, 2) becomes (112, 80).
            new AIController(tiles, W, H, TILE).findPath((fromX + 0.5f) * TILE, (fromY + 0.5f) * TILE,
                    (toX + 0.5f) * TILE, (toY + 0.5f) * TILE, enemy);
            int start = field(enemy, "pathStart"), length = field(enemy, "pathLen");
            int[][] waypoints = new int[length][];
            for (int i = 0; i < length; i++) {
                // The cast truncates the float pixel coordinate before the integer division, so
                // 112.0 gives 112 / 32 = 3, and any point inside a tile maps to that tile.
                waypoints[i] = new int[]{(int) enemy.getPath()[start + 2 * i] / TILE,
                        (int) enemy.getPath()[start + 2 * i + 1] / TILE};
            }
            return waypoints;
        });
    }

    /**
     * Throws if the field is missing or not an int, which fails the calling test.
     */
    static int field(Enemy enemy, String name) throws ReflectiveOperationException {
        Field f = Enemy.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(enemy);
    }

    @Test
    void thePathEndsOnTheGoalTileAlsoInTheFirstColumn() {
        int[][] waypoints = path(new byte[W * H], 3, 2, 0, 2);
        assertTrue(waypoints.length > 0, "no path");
        assertEquals("0,2", waypoints[waypoints.length - 1][0] + "," + waypoints[waypoints.length - 1][1]);
    }

    @Test
    void aDiagonalStepNeverPassesBetweenTwoWalls() {
        byte[] tiles = new byte[W * H];
        // The walls at (4, 2) and (3, 3) flank the diagonal from (3, 2) to (4, 3), so the path has
        // to detour around them.
        tiles[2 * W + 4] = 1;
        tiles[3 * W + 3] = 1;
        int[][] waypoints = path(tiles, 3, 2, 4, 3);
        assertEquals("4,3", waypoints[waypoints.length - 1][0] + "," + waypoints[waypoints.length - 1][1]);
        for (int i = 1; i < waypoints.length; i++) {
            int[] a = waypoints[i - 1], b = waypoints[i];
            // For a step from a to b, the corner tiles are (b.x, a.y) and (a.x, b.y). On a
            // straight step these are just b and a themselves.
            assertTrue(tiles[a[1] * W + b[0]] == 0 && tiles[b[1] * W + a[0]] == 0,
                    "step " + a[0] + "," + a[1] + " -> " + b[0] + "," + b[1] + " cuts a wall's corner");
        }
    }
}
