/*
 * Drives the running game through GameHarness helpers to edit level 1. A right-click on its
 * level-selection button opens the editor. Sidebar arrows and grid cells are clicked at screen
 * points worked out from the editor's private fields, and results are read back through get on the
 * GL thread. The tests run in their declared order on one game, each quitting back to the level
 * selection. The fourth test saves level 1 and plays it, so the level's two files are read before
 * the game starts and written back after it stops.
 */
package com.renribex.flikr;

import static com.renribex.flikr.GameHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.nodes.GameObject.Entity.Enemy.Enemy;
import com.renribex.flikr.nodes.GameObject.GameObjectManager;
import com.renribex.flikr.nodes.GameObject.Structures.StickyObjects.CrystalObject.CrystalObject;
import com.renribex.flikr.nodes.LevelEditor.LevelEditor;
import com.renribex.flikr.nodes.LevelSelection.LevelSelection;
import com.renribex.flikr.nodes.TileSystem.TileSystem;
import com.renribex.flikr.nodes.levelScene.LevelScene;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Level 1 opened in the editor from the level selection; its files are put back afterwards. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LevelEditorTest {
    static final Path CONSTANTS = Path.of("levels/level-1/constants.json");
    static final Path TILES = Path.of("levels/level-1/saveTiles.txt");
    /**
     * Raw bytes of the two level files as they were before any test, written back unchanged by
     * restore.
     */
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
        // The game is stopped before the files are put back, undoing the save made by the fourth
        // test.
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
            // Cell width is the sidebar width less padding on both sides, split into columns: a
            // 240-wide bar with 10 padding and 4 columns gives 55, so column 1 sits at bar x + 10
            // + 82.5. The y value ignores the bar's position and counts padding and button rows
            // down from the top; with 3 rows of 40-high buttons it is 40 + 120 + 27.5 = 187.5.
            float cell = (bar.getWidth() - 2 * padding) / columns;
            return new float[] {bar.getX() + padding + (column + 0.5f) * cell,
                    (rowsAbove + 1) * padding + rowsAbove * button + cell / 2};
        });
    }

    static void leftClickAt(float x, float y) {
        mouseAt(x, y);
        // The left button is marked as tapped on the GL thread after the pointer moves, then three
        // frames run before the caller reads any state.
        onGL(() -> input.tappedButtons.add(Input.Buttons.LEFT));
        frames(3);
    }

    static byte[] tileMap() {
        // Cloned, so the snapshot cannot change when later painting changes the tile system's map.
        return onGL(() -> ((TileSystem) get(root.getScreen(), "tse")).getTileMap().clone());
    }

    static LevelEditor openEditor() {
        // Right-clicking the first level button opens the editor; a left click starts the level
        // instead, as the fourth test does.
        click(onGL(() -> centre(levelButtons().first())).x, onGL(() -> centre(levelButtons().first())).y,
                Input.Buttons.RIGHT);
        // Also waits for the editor's stage to take input, so the clicks that follow are not sent
        // before the editor can receive them.
        waitUntil("the editor", 20, () -> root.getScreen() instanceof LevelEditor
                && Gdx.input.getInputProcessor() == get(root.getScreen(), "stage"));
        return (LevelEditor) root.getScreen();
    }

    static void quitEditor() {
        clickText("Quit");
        waitUntil("level selection", 10, () -> root.getScreen() instanceof LevelSelection
                && Gdx.input.getInputProcessor() == get(root.getScreen(), "stage"));
    }

    /**
     * Clicks a sidebar arrow at its outer edge, which a long kind name in this small window does
     * not cover: 0 and 1 change the world type, 2 and 3 the kind of object.
     */
    static void arrow(LevelEditor editor, int which) {
        click(onGL(() -> {
            Array<Actor> arrows = new Array<>();
            for (Actor a : ((Table) get(editor, "sideBar")).getChildren()) {
                if (a instanceof ImageButton) arrows.add(a);
            }
            Actor a = arrows.get(which);
            // Left arrows (even which) are hit two pixels in from their left edge, right arrows
            // two pixels in from their right edge, in the arrow's own coordinates.
            Vector2 edge = a.localToStageCoordinates(new Vector2(which % 2 == 0 ? 2 : a.getWidth() - 2, a.getHeight() / 2));
            return a.getStage().stageToScreenCoordinates(edge);
        }));
    }

    static int crystalBodies(LevelEditor editor) {
        return onGL(() -> {
            Array<Body> bodies = new Array<>();
            ((World) get(editor, "world")).getBodies(bodies);
            int crystals = 0;
            for (Body b : bodies) {
                if (b.getUserData() instanceof CrystalObject) crystals++;
            }
            return crystals;
        });
    }

    @Test
    @Order(1)
    void aHeldObjectTakesItsCrystalOrTextAlongAndStickyShowsItsReset() {
        LevelEditor editor = openEditor();
        int crystals = crystalBodies(editor);
        // Four presses of the left kind arrow reach platforms, whose grid the next lines click.
        for (int i = 0; i < 4; i++) arrow(editor, 2);
        // Clicks the sticky toggle while its label reads Sticky?[x], the label expected again
        // after the kind changes.
        clickText("Sticky?[x]");
        float[] blue = gridCell(editor, 0, 4, 3), red = gridCell(editor, 1, 4, 3);
        // Two picks in a row: column 0, then column 1 of the four-column grid, three button rows
        // down.
        leftClickAt(blue[0], blue[1]);
        leftClickAt(red[0], red[1]);
        assertEquals(crystals + 1, crystalBodies(editor), "the first platform's crystal stays");

        // Platforms to Lights and back: the held crystal goes, sticky and its label are reset.
        arrow(editor, 3);
        assertEquals(crystals, crystalBodies(editor));
        // secondaryObject holds the held object's crystal or text, and a change of kind must clear
        // it.
        assertNull(onGL(() -> get(editor, "secondaryObject")));
        arrow(editor, 2);
        assertEquals("Sticky?[x]", onGL(() -> ((ImageTextButton) get(editor, "stickyButton")).getText().toString()));

        // A dialogue's text object goes with the dialogue.
        for (int i = 0; i < 4; i++) arrow(editor, 2);
        float[] dialogue = gridCell(editor, 2, 4, 3);
        leftClickAt(dialogue[0], dialogue[1]);
        assertNotNull(onGL(() -> get(editor, "secondaryObject")));
        arrow(editor, 3);
        assertNull(onGL(() -> get(editor, "secondaryObject")));
        quitEditor();
    }

    @Test
    @Order(2)
    void theBackgroundListShowsAndLoadsTheBackgroundsOfTheWorldType() {
        // Level 1 is a small room; the first world arrow turns it into a medium one.
        LevelEditor editor = openEditor();
        JsonValue atlas = onGL(() -> ((JsonValue) get(editor, "gameDefaults")).get("backgroundAtlas"));
        arrow(editor, 2);
        for (String room : new String[] {"smallRoom", "bigRoom"}) {
            // The first entry is fetched again each round, since the list follows the current
            // world type.
            ImageButton first = onGL(() -> (ImageButton) ((Table) get(editor, "backgroundTable")).getChildren().first());
            click(onGL(() -> centre(first)));
            assertEquals("Background/" + room + ".png", onGL(() -> ((FileTextureData)
                    ((Texture) get(editor, "bg")).getTextureData()).getFileHandle().path()));
            // The entry's thumbnail region must be as wide as the atlas entry for the room.
            assertEquals(atlas.get(room).getInt("width"), onGL(() ->
                    ((TextureRegionDrawable) first.getImage().getDrawable()).getRegion().getRegionWidth()));
            // The right world arrow moves on from the small room to the big one for the next
            // round.
            arrow(editor, 1);
        }
        quitEditor();
    }

    @Test
    @Order(3)
    void anObjectPickedUpFromTheLevelStaysInItWhenThePaletteOrKindChanges() {
        LevelEditor editor = openEditor();
        Enemy moth = onGL(() -> ((GameObjectManager) get(editor, "objectManager")).getEnemies().first());
        // Projects the moth's world position through the editor camera to window coordinates, with
        // y counted up.
        Vector3 at = onGL(() -> ((Camera) get(editor, "camera"))
                .project(new Vector3(moth.getWorldPosX(), moth.getWorldPosY(), 5)));
        // The next kind is enemies, whose second grid cell is empty and selects nothing.
        float[] cell = gridCell(editor, 1, 4, 2);
        for (int i = 0; i < 2; i++) {
            // Input y counts down from the top, so the projected y is flipped against the window
            // height.
            leftClickAt(at.x, Gdx.graphics.getHeight() - at.y);
            assertSame(moth, onGL(() -> get(editor, "currentObject")));
            // The first round leaves by changing kind and the second by clicking an empty palette
            // cell; both must drop the held moth without removing it from the level.
            if (i == 0) arrow(editor, 3);
            else leftClickAt(cell[0], cell[1]);
            assertNull(onGL(() -> get(editor, "currentObject")));
            // The body's user data is still the moth, so its body stayed in the world.
            assertSame(moth, onGL(() -> moth.getObstacle().getBody().getUserData()), "the moth's body was destroyed");
        }
        quitEditor();
    }

    @Test
    @Order(4)
    void placedObjectAndPaintedTilesAreSavedAndLoadWithTheLevel() {
        click(onGL(() -> centre(levelButtons().first())).x, onGL(() -> centre(levelButtons().first())).y,
                Input.Buttons.RIGHT);
        waitUntil("the editor", 20, () -> root.getScreen() instanceof LevelEditor);
        LevelEditor editor = (LevelEditor) root.getScreen();
        // The input processor is read right after the screen changes, and mouse moves are later
        // fed to it directly.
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
        // Holding left while dragging from x 150 to 200 paints along that row.
        holdButton(Input.Buttons.LEFT);
        mouseAt(200, 60);
        frames(3);
        releaseButton(Input.Buttons.LEFT);
        byte[] painted = tileMap();
        // Indices of the cells whose value changed, checked again once the level is played.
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
        // Enemy palette: column 0 of four, two rows down, holds the moth.
        float[] moth = gridCell(editor, 0, 4, 2);
        leftClickAt(moth[0], moth[1]);
        mouseAt(250, 150);
        frames(3);
        leftClickAt(250, 150);
        assertEquals(mothsBefore + 1, onGL(() -> ((GameObjectManager) get(editor, "objectManager")).getEnemies().size));

        clickText("Save");
        // Reads the saved constants straight from disk, the same file that restore writes back.
        JsonValue saved = new JsonReader().parse(Gdx.files.local("levels/level-1/constants.json"));
        assertEquals(mothsBefore + 1, saved.get("enemies").size);

        clickText("Quit");
        waitUntil("level selection", 10, () -> root.getScreen() instanceof LevelSelection);
        // A left click on the same button plays level 1 instead of editing it.
        click(onGL(() -> centre(levelButtons().first())));
        waitUntil("level 1", 20, () -> root.getScreen() instanceof LevelScene);
        LevelScene level = (LevelScene) root.getScreen();
        assertEquals(mothsBefore + 1, onGL(() -> ((GameObjectManager) get(level, "objectManager")).getEnemies().size));
        byte[] loaded = onGL(() -> ((TileSystem) get(level, "ts")).getTileMap());
        for (int i : changed) assertEquals(painted[i], loaded[i], "tile " + i);
    }
}
