/*
 * Writes tile files into a JUnit temporary directory and loads each one as a TileSystem for
 * WorldType.hSmall, whose map holds 32 * 16 tiles. A file whose leading world-type digit is 1
 * gives getSameAsSave false and an all-empty map. A file with fewer tile pairs than the map fills
 * only those tiles, reading each pair as a hex byte.
 */
package com.renribex.flikr.nodes.TileSystem;

import static com.renribex.flikr.GameHarness.onGL;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonReader;
import com.renribex.flikr.GameHarness;
import com.renribex.flikr.nodes.levelScene.LSI.WorldType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The tile file: one hex digit of world type, then two hex digits per tile. */
class TileSystemTest {
    /**
     * Static, so one directory serves every test in the class.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void start() {
        GameHarness.start(new ApplicationAdapter() {});
    }

    @AfterAll
    static void stop() {
        GameHarness.stop();
    }

    static TileSystem load(String name, String data) throws IOException {
        Path file = Files.writeString(dir.resolve(name), data);
        return onGL(() -> new TileSystem(
                new JsonReader().parse(Gdx.files.internal("data/gameDefaults.json")).get("tiles"),
                file.toString(), (byte) 32, WorldType.hSmall, new World(new Vector2(0, -30), true), 20));
    }

    @Test
    void aFileOfAnotherWorldTypeGivesAnEmptyMap() throws IOException {
        TileSystem tiles = load("other.txt", "1" + "01".repeat(32 * 16));
        assertFalse(tiles.getSameAsSave());
        assertArrayEquals(new byte[32 * 16], tiles.getTileMap());
    }

    @Test
    void aShortFileFillsTheFirstTilesAndLeavesTheRestEmpty() throws IOException {
        // The digit 0 is accepted for hSmall. The pair 83 becomes 0x83, which is -125 as a signed
        // byte, and the trailing newline does not stop loading.
        TileSystem tiles = load("short.txt", "0" + "01" + "83" + "00" + "02\n");
        assertTrue(tiles.getSameAsSave());
        byte[] expected = new byte[32 * 16];
        expected[0] = 1;
        expected[1] = (byte) 0x83;
        expected[3] = 2;
        assertArrayEquals(expected, tiles.getTileMap());
        // The map keeps its full size of 512 tiles, though the file lists only four.
        assertEquals(32 * 16, tiles.getTileMap().length);
    }
}
