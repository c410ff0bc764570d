/*
 * Walks the menus of one running game in the order a player meets them, each test starting on the
 * screen the one before left: the title's options, saving settings, the story, the level
 * selection, the curtain back to the title, and quitting. Actors are found by their text, their
 * type or their listeners, and values are read on the GL thread through get.
 */
package com.renribex.flikr;

import static com.renribex.flikr.GameHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.ExternalSettings.ExternalSettings;
import com.renribex.flikr.Languages.LanguageManager;
import com.renribex.flikr.StoryScene.CurtainTransitionScreen;
import com.renribex.flikr.UI.Options.OptionsScreen;
import com.renribex.flikr.nodes.LevelSelection.LevelManager;
import com.renribex.flikr.nodes.LevelSelection.LevelNode.LevelStatus;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The menus in the order a player meets them, in one run of the game. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuFlowTest {
    @BeforeAll
    static void start() {
        startGame();
    }

    @AfterAll
    static void stopGame() {
        stop();
    }

    @Test
    @Order(1)
    void loadingEndsInTitleWhoseOptionsOpen() {
        waitForTitle();
        // Title button 1 opens the options.
        click(titleButton(1));
        assertTrue(onGL(() -> (boolean) get(root, "optionsOpen")));
        OptionsScreen options = get(root, "optionsScreen");
        // The options stage must hold input once the options open.
        assertSame(get(options, "stage"), onGL(() -> Gdx.input.getInputProcessor()));
    }

    @Test
    @Order(2)
    void optionsAreSavedToTheSettingsFileAndReadBack() {
        OptionsScreen options = get(root, "optionsScreen");
        ExternalSettings live = onGL(() -> ((LoadingScene) get(root, "loading")).getExternalSettings());
        clickText(text("audio"));
        // The first input-taking image in the audio group is the music pin, dragged 40 pixels
        // left.
        Actor musicPin = pins(get(options, "audioGroup")).first();
        drag(onGL(() -> centre(musicPin)), onGL(() -> centre(musicPin).sub(40, 0)));
        // The reread volume must move off 0.5 and match the live settings, so the file holds what
        // the game uses.
        assertNotEquals(0.5f, reread().getMusicVolume(), 0.01f);
        assertEquals(live.getMusicVolume(), reread().getMusicVolume(), 1e-6f);
        clickText(text("back"));

        clickText(text("video"));
        Actor gammaPin = pins(get(options, "videoGroup")).first();
        drag(onGL(() -> centre(gammaPin)), onGL(() -> centre(gammaPin).add(40, 0)));
        assertNotEquals(0.5f, reread().getGamma(), 0.01f);
        assertEquals(live.getGamma(), reread().getGamma(), 1e-6f);
        clickText(text("back"));

        clickText(text("language"));
        Group language = get(options, "languageGroup");
        // The right language arrow is the plain Actor with listeners that lies furthest right.
        Actor right = onGL(() -> {
            Actor r = null;
            for (Actor a : language.getChildren()) {
                if (a.getClass() == Actor.class && a.getListeners().size > 0 && (r == null || a.getX() > r.getX())) r = a;
            }
            return r;
        });
        click(onGL(() -> centre(right)));
        // One click moves the language to index 1, and the file stores it.
        assertEquals(1, onGL(() -> LanguageManager.getInstance().getLanguage()));
        assertEquals(1, reread().getLang());
        // The labels follow the language: the Back label now carries the second language's text.
        assertNotEquals("Back", text("back"));
        // Two backs: out of the language page, then out of the options.
        clickText(text("back"));
        clickText(text("back"));
        waitForTitle();
    }

    @Test
    @Order(3)
    void optionsShownAgainHoldNoMoreTextures() {
        int[] counts = new int[2];
        // Options are opened and closed twice; equal managed texture counts after each show that
        // the second showing kept nothing more.
        for (int i = 0; i < 2; i++) {
            click(titleButton(1));
            clickText(text("back"));
            waitForTitle();
            counts[i] = onGL(() -> Texture.getNumManagedTextures());
        }
        assertEquals(counts[0], counts[1]);
    }

    /** The settings as the next start reads them: the file over the unchanged defaults. */
    static ExternalSettings reread() {
        assertTrue(Gdx.files.external("RenriBexFlicker/settings.json").exists());
        return onGL(() -> new ExternalSettings(new JsonReader().parse(Gdx.files.internal("data/defaultSettings.json"))));
    }

    /** Images and anchors on a group that take input: the slider pins. */
    private static Array<Actor> pins(Group group) {
        return onGL(() -> {
            Array<Actor> pins = new Array<>();
            for (Actor a : group.getChildren()) {
                if (a instanceof Image && a.getListeners().size > 0) pins.add(a);
            }
            return pins;
        });
    }

    @Test
    @Order(4)
    void playLeadsThroughTheStoryToLevelSelection() {
        toLevelSelection();
    }

    @Test
    @Order(5)
    void levelSelectionListsTheLevelGraphWithItsState() {
        // The level graph file lists each level's id and the levels it requires.
        JsonValue graph = new JsonReader().parse(Gdx.files.internal("levels/level-graph.json")).get("levels");
        LevelManager levels = get(root, "levelManager");
        JsonValue looks = onGL(() -> ((JsonValue) get(root, "gameDefaults")).get("levelSelection"));
        Array<Image> buttons = levelButtons();
        assertEquals(graph.size, buttons.size);
        for (int i = 0; i < graph.size; i++) {
            String id = graph.get(i).getString("id");
            // A level with an empty requires list must start unlocked, and any other level locked.
            boolean open = graph.get(i).get("requires").size == 0;
            assertEquals(open ? LevelStatus.UNLOCKED : LevelStatus.LOCKED, levels.getStatus(id), id);
            // Every button, locked or not, must show the unlocked look named u plus its 1-based
            // position.
            assertEquals(looks.get("unlocked").getString("u" + (i + 1)), texturePath(buttons.get(i)), id);
        }
    }

    @Test
    @Order(6)
    void theTitleTakesNoClickWhileTheCurtainOpens() {
        click(backArrow());
        // Waits until the curtain screen reports swapped, while the title is still being revealed.
        waitUntil("the curtain to open over the title", 10, () -> root.getScreen() instanceof CurtainTransitionScreen
                && (boolean) get(root.getScreen(), "swapped"));
        // A Play released here would start a new curtain on every frame that follows.
        assertNull(onGL(() -> Gdx.input.getInputProcessor()));
        waitForTitle();
    }

    @Test
    @Order(7)
    void theStoryAndItsCurtainsHoldNoTexturesOnceLeft() {
        // Managed textures before the trip through the story to the level selection and back to
        // the title.
        int before = onGL(() -> Texture.getNumManagedTextures());
        toLevelSelection();
        click(backArrow());
        waitForTitle();
        assertEquals(before, onGL(() -> Texture.getNumManagedTextures()));
    }

    /** Screen point of the level selection's back arrow: its one image with a single listener. */
    private static Vector2 backArrow() {
        return onGL(() -> {
            Stage stage = get(root.getScreen(), "stage");
            for (Actor a : stage.getActors()) {
                // Returns the centre of the first image with exactly one listener, or null if the
                // stage has none.
                if (a instanceof Image && a.getListeners().size == 1) return centre(a);
            }
            return null;
        });
    }

    @Test
    @Order(8)
    void quitOnTheTitleEndsTheGame() {
        Vector2 quit = titleButton(0);
        // Title button 0 is Quit, and ended(20) must then report the game over.
        press(quit.x, quit.y, Input.Buttons.LEFT);
        assertTrue(ended(20), "the game is still running");
        // The root's batch field is null once the root's dispose has run.
        assertNull(get(root, "batch"), "GDXRoot.dispose did not run");
    }
}
