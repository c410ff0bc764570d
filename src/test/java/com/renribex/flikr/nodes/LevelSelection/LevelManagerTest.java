/*
 * Checks LevelManager's unlock rules on a small graph added to an AssetDirectory as a run-time
 * "level-graph" entry. A level unlocks once every level it requires is completed, and a level
 * without a requires list is unlocked at once. Completion marked through one LevelManager is seen
 * by later ones until resetProgress. For that reason clear() resets progress before each test, so
 * the tests stay independent.
 */
package com.renribex.flikr.nodes.LevelSelection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.nodes.LevelSelection.LevelNode.LevelStatus;

import edu.cornell.gdiac.assets.AssetDirectory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LevelManagerTest {
    static AssetDirectory directory;

    @BeforeAll
    static void start() {
        // HeadlessApplication sets up Gdx.files, which the internal file resolver uses to read
        // levels/assets.json.
        new HeadlessApplication(new ApplicationAdapter() {});
        directory = new AssetDirectory("levels/assets.json");
        // a opens b; c needs both; d has no requires list.
        directory.addEntry("level-graph", JsonValue.class, new JsonReader().parse("{levels:["
                + "{id:a,displayName:A,posX:0,posY:0,requires:[]},"
                + "{id:b,displayName:B,posX:0,posY:0,requires:[a]},"
                + "{id:c,displayName:C,posX:0,posY:0,requires:[a,b]},"
                + "{id:d,displayName:D,posX:0,posY:0}]}"));
    }

    @BeforeEach
    void clear() {
        new LevelManager(directory).resetProgress();
    }

    @Test
    void levelsUnlockOnceAllTheyRequireIsCompleted() {
        LevelManager levels = new LevelManager(directory);
        assertEquals(LevelStatus.UNLOCKED, levels.getStatus("a"));
        assertEquals(LevelStatus.LOCKED, levels.getStatus("b"));
        assertEquals(LevelStatus.UNLOCKED, levels.getStatus("d"));
        // An id that is not in the graph reads as LOCKED rather than failing.
        assertEquals(LevelStatus.LOCKED, levels.getStatus("unknown"));

        levels.markCompleted("a");
        assertEquals(LevelStatus.COMPLETED, levels.getStatus("a"));
        assertEquals(LevelStatus.UNLOCKED, levels.getStatus("b"));
        // c requires both a and b, and only a is completed so far.
        assertEquals(LevelStatus.LOCKED, levels.getStatus("c"));

        levels.markCompleted("b");
        assertEquals(LevelStatus.UNLOCKED, levels.getStatus("c"));
    }

    @Test
    void completionIsKeptUntilProgressIsReset() {
        new LevelManager(directory).markCompleted("a");
        LevelManager next = new LevelManager(directory);
        assertEquals(LevelStatus.COMPLETED, next.getStatus("a"));
        assertEquals(LevelStatus.UNLOCKED, next.getStatus("b"));

        next.resetProgress();
        assertEquals(LevelStatus.UNLOCKED, new LevelManager(directory).getStatus("a"));
        assertEquals(LevelStatus.LOCKED, new LevelManager(directory).getStatus("b"));
    }
}
