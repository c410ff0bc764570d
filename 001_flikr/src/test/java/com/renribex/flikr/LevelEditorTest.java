package com.renribex.flikr;

import static com.renribex.flikr.GameHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.nodes.GameObject.GameObjectManager;
import com.renribex.flikr.nodes.LevelEditor.LevelEditor;
import com.renribex.flikr.nodes.LevelSelection.LevelSelection;
import com.renribex.flikr.nodes.TileSystem.TileSystem;
import com.renribex.flikr.nodes.levelScene.LevelScene;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Level 1 opened in the editor from the level selection; its files are put back afterwards. */
class LevelEditorTest {
    static final Path CONSTANTS = Path.of("levels/level-1/constants.json");
    static final Path TILES = Path.of("levels/level-1/saveTiles.txt");
    static byte[] constants, tiles;

    @BeforeAll
    static void start() throws IOException {
        constants = Files.readAllBytes(CONSTANTS);
        tiles = Files.readAllBytes(TILES);
        startGame();
        toLevelSelection();
    }

    @AfterAll
    static void restore() throws IOException {
        stop();
        Files.write(CONSTANTS, constants);
        Files.write(TILES, tiles);
    }

    /** Screen point of a cell in the editor's sidebar grid, rowsAbove button rows under its top. */
    static float[] gridCell(LevelEditor editor, int column, int columns, int rowsAbove) {
        return onGL(() -> {
            Table bar = get(editor, "sideBar");
            float padding = get(editor, "padding");
            float button = get(editor, "buttonSize");
            float cell = (bar.getWidth() - 2 * padding) / columns;
            return new float[] {bar.getX() + padding + (column + 0.5f) * cell,
                    (rowsAbove + 1) * padding + rowsAbove * button + cell / 2};
        });
    }

    static void leftClickAt(float x, float y) {
        mouseAt(x, y);
        onGL(() -> input.tappedButtons.add(Input.Buttons.LEFT));
        frames(3);
    }

    static byte[] tileMap() {
        return onGL(() -> ((TileSystem) get(root.getScreen(), "tse")).getTileMap().clone());
    }

    @Test
    void placedObjectAndPaintedTilesAreSavedAndLoadWithTheLevel() {
        click(onGL(() -> centre(levelButtons().first())).x, onGL(() -> centre(levelButtons().first())).y,
                Input.Buttons.RIGHT);
        waitUntil("the editor", 20, () -> root.getScreen() instanceof LevelEditor);
        LevelEditor editor = (LevelEditor) root.getScreen();
        InputProcessor sideBar = onGL(() -> Gdx.input.getInputProcessor());
        int mothsBefore = onGL(() -> ((GameObjectManager) get(editor, "objectManager")).getEnemies().size);

        // Tiles: pick tile 1 in the grid, move out of the sidebar into the level and paint.
        float[] tile = gridCell(editor, 1, 5, 3);
        leftClickAt(tile[0], tile[1]);
        byte[] before = tileMap();
        // The stage notes the pointer leaving the sidebar on its next frame.
        onGL(() -> sideBar.mouseMoved((int) tile[0], (int) tile[1]));
        frames(2);
        onGL(() -> sideBar.mouseMoved(150, 60));
        frames(2);
        mouseAt(150, 60);
        holdButton(Input.Buttons.LEFT);
        mouseAt(200, 60);
        frames(3);
        releaseButton(Input.Buttons.LEFT);
        byte[] painted = tileMap();
        Array<Integer> changed = new Array<>();
        for (int i = 0; i < painted.length; i++) {
            if (painted[i] != before[i]) changed.add(i);
        }
        assertTrue(changed.size > 0, "no tile painted");

        // Objects: the next kind is enemies; pick the moth and place it in the level.
        Actor nextKind = onGL(() -> {
            Array<Actor> arrows = new Array<>();
            for (Actor a : ((Table) get(editor, "sideBar")).getChildren()) {
                if (a instanceof ImageButton) arrows.add(a);
            }
            return arrows.get(3);
        });
        click(onGL(() -> centre(nextKind)));
        float[] moth = gridCell(editor, 0, 4, 2);
        leftClickAt(moth[0], moth[1]);
        mouseAt(250, 150);
        frames(3);
        leftClickAt(250, 150);
        assertEquals(mothsBefore + 1, onGL(() -> ((GameObjectManager) get(editor, "objectManager")).getEnemies().size));

        clickText("Save");
        JsonValue saved = new JsonReader().parse(Gdx.files.local("levels/level-1/constants.json"));
        assertEquals(mothsBefore + 1, saved.get("enemies").size);

        clickText("Quit");
        waitUntil("level selection", 10, () -> root.getScreen() instanceof LevelSelection);
        click(onGL(() -> centre(levelButtons().first())));
        waitUntil("level 1", 20, () -> root.getScreen() instanceof LevelScene);
        LevelScene level = (LevelScene) root.getScreen();
        assertEquals(mothsBefore + 1, onGL(() -> ((GameObjectManager) get(level, "objectManager")).getEnemies().size));
        byte[] loaded = onGL(() -> ((TileSystem) get(level, "ts")).getTileMap());
        for (int i : changed) assertEquals(painted[i], loaded[i], "tile " + i);
    }
}
