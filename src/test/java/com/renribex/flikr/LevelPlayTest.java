/*
 * Plays the game through GameHarness. Level 1 is entered from the level selection and driven with
 * held and tapped keys, while tests poll the player and the level on the GL thread. The first four
 * tests run in order on the same level, each starting where the last ended: play, death and retry,
 * pause, then walking to the exit. Three more tests build a sprite batch, a particle system and
 * depth buffers directly. The last test opens level 2 and checks that leaving it frees its
 * textures.
 */
package com.renribex.flikr;

import static com.renribex.flikr.GameHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.Helpers.AfterImageTrail;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.GameDepthFrameBuffers;
import com.renribex.flikr.UI.PauseMenuUI.PauseMenu;
import com.renribex.flikr.nodes.GameObject.Entity.Enemy.Enemy;
import com.renribex.flikr.nodes.GameObject.Entity.PlayerObject;
import com.renribex.flikr.nodes.GameObject.GameObjectManager;
import com.renribex.flikr.nodes.GameObject.Structures.DialogueObject.WizardTextObject;
import com.renribex.flikr.nodes.LevelSelection.LevelManager;
import com.renribex.flikr.nodes.LevelSelection.LevelNode.LevelStatus;
import com.renribex.flikr.nodes.LevelSelection.LevelSelection;
import com.renribex.flikr.nodes.levelScene.LevelScene;
import com.renribex.flikr.particleSystem.CPUParticleSystem;

import edu.cornell.gdiac.graphics.SpriteBatch;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Level 1 played from the level selection: Lumi starts on the floor with a battery, a spike, a moth
 * and the exit to her right.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LevelPlayTest {
    @BeforeAll
    static void start() {
        startGame();
        toLevelSelection();
    }

    @AfterAll
    static void stopGame() {
        stop();
    }

    static LevelScene level() {
        // Casts whatever screen is current, so it is only called while a level is shown.
        return (LevelScene) root.getScreen();
    }

    static GameObjectManager objects() {
        return onGL(() -> get(level(), "objectManager"));
    }

    static PlayerObject player() {
        return onGL(() -> objects().getPlayer());
    }

    @Test
    @Order(1)
    void lumiLandsWalksCollectsIsHurtAndPlacesALight() {
        click(onGL(() -> centre(levelButtons().first())));
        waitUntil("level 1", 20, () -> root.getScreen() instanceof LevelScene);
        PlayerObject lumi = player();
        waitUntil("Lumi on the floor", 10, lumi::getGrounded);
        // Lumi's starting x is taken only once she stands on the floor.
        float x0 = onGL(lumi::getWorldPosX);
        assertEquals(3f, onGL(lumi::getHP));

        // E places a light, which is expected to cost one hit point.
        tap(Input.Keys.E);
        waitUntil("a placed light", 10, () -> ((Array<?>) get(objects(), "lights")).size == 1);
        waitUntil("the light's cost", 5, () -> lumi.getHP() == 2f);

        hold(Input.Keys.D);
        // Walking right she picks up the battery, which restores the point, then runs into the
        // spike, which takes one.
        waitUntil("the battery", 20, () -> lumi.getItemsCollected() == 1 && lumi.getHP() == 3f);
        waitUntil("the spike's hit", 20, () -> lumi.getHP() == 2f);
        release(Input.Keys.D);
        assertTrue(onGL(lumi::getWorldPosX) > x0 + 300, "Lumi did not walk right");
    }

    @Test
    @Order(2)
    void deathShowsTheDeathScreenAndRetryBuildsTheLevelAgain() {
        LevelScene first = level();
        PlayerObject lumi = player();
        // The hit Lumi takes from the spike leaves her briefly invulnerable.
        waitUntil("Lumi's death", 10, () -> lumi.damage(lumi.getHP()) || lumi.getIsDead());
        waitUntil("the death screen", 20, first::isShowingDeath);
        clickText(text("retry"));
        // A new LevelScene instance, not the one that died, shows that retry rebuilt the level.
        waitUntil("a new level 1", 20, () -> root.getScreen() instanceof LevelScene && level() != first);
        PlayerObject again = player();
        assertEquals("level-1", get(level(), "prefix"));
        assertFalse(onGL(again::getIsDead));
        assertEquals(3f, onGL(again::getHP));
    }

    @Test
    @Order(3)
    void escapePausesAndEscapeResumes() {
        LevelScene level = level();
        PauseMenu pauseMenu = get(root, "pauseMenu");
        tap(Input.Keys.ESCAPE);
        assertTrue(onGL(() -> (boolean) get(root, "paused")));
        // The pause menu's stage takes input while the game is paused.
        assertSame(pauseMenu.getStage(), onGL(() -> Gdx.input.getInputProcessor()));
        float time = onGL(level::getTotalTime);
        frames(10);
        assertEquals(time, onGL(level::getTotalTime), "the level ran while paused");

        tap(Input.Keys.ESCAPE);
        assertFalse(onGL(() -> (boolean) get(root, "paused")), "Escape did not resume");
        frames(10);
        assertTrue(onGL(level::getTotalTime) > time, "the level did not run again");
    }

    @Test
    @Order(4)
    void theExitShowsResultsAndUnlocksTheNextLevel() {
        LevelManager levels = get(root, "levelManager");
        PlayerObject lumi = player();
        hold(Input.Keys.D);
        // The condition is polled until the results show, and each poll may add a W tap.
        waitUntil("the results screen", 40, () -> {
            // Jump the spike.
            if (lumi.getGrounded() && lumi.getWorldPosX() > 400 && lumi.getWorldPosX() < 520) input.tapped.add(Input.Keys.W);
            return level().isShowingResults();
        });
        release(Input.Keys.D);
        assertEquals(LevelStatus.COMPLETED, levels.getStatus("level-1"));
        // Completing level 1 unlocks level 2, which the last test opens.
        assertEquals(LevelStatus.UNLOCKED, levels.getStatus("level-2"));

        // Continue is the right one of the results screen's two hit areas.
        Actor next = onGL(() -> {
            Actor right = null;
            for (Actor a : ((Stage) Gdx.input.getInputProcessor()).getActors()) {
                // Only plain Actor instances with listeners are hit areas; the one with the
                // largest x wins.
                if (a.getClass() == Actor.class && a.getListeners().size > 0 && (right == null || a.getX() > right.getX())) right = a;
            }
            return right;
        });
        click(onGL(() -> centre(next)));
        waitUntil("level selection", 10, () -> root.getScreen() instanceof LevelSelection);
        JsonValue looks = onGL(() -> ((JsonValue) get(root, "gameDefaults")).get("levelSelection"));
        // The first button's look must be one of the two completed textures named in the defaults.
        String look = texturePath(levelButtons().first());
        assertTrue(look.equals(looks.get("completed").getString("c1"))
                || look.equals(looks.get("completedH").getString("cH1")), look);
    }

    @Test
    @Order(5)
    void anAfterImageTrailDrawsOnlyItsFramesAndWithoutALifetimeKeepsThemOpaque() {
        FloatArray alphas = new FloatArray();
        onGL(() -> {
            // Records the alpha of every colour set on the batch, in order.
            SpriteBatch batch = new SpriteBatch() {
                @Override
                public void setColor(Color tint) {
                    alphas.add(tint.a);
                    super.setColor(tint);
                }
            };
            Texture texture = new Texture(1, 1, Pixmap.Format.RGBA8888);
            AfterImageTrail trail = new AfterImageTrail(3, AfterImageTrail.TrailDrawMode.Texture, false, 0f);
            batch.begin();
            // One frame is added and drawn, then the trail is reset and drawn again.
            trail.addFrame(texture, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 1, 1, false, false);
            trail.draw(batch);
            // With three alphas expected in all, the draw after reset must draw no image and only
            // restore the colour.
            trail.reset();
            trail.draw(batch);
            batch.end();
            batch.dispose();
            texture.dispose();
        });
        // The one image, then the batch colour back after each draw.
        assertArrayEquals(new float[] {1f, 1f, 1f}, alphas.toArray());
    }

    @Test
    @Order(6)
    void aParticleRotationReachesTheVertexDataAsAByte() {
        int data = onGL(() -> {
            CPUParticleSystem particles = new CPUParticleSystem(((JsonValue) get(root, "gameDefaults")).get("particles"), null, 1f, (short) 0);
            particles.setBaseParticle(0, 1f, 8, 8);
            particles.setParticleOrientation(0f, 0f, MathUtils.PI / 4);
            particles.updateParticles(0f);
            float[] vertices = get(particles, "vertices");
            particles.dispose();
            // The test reads vertices[4] as raw bits, because it holds packed byte fields rather
            // than one float value.
            return Float.floatToRawIntBits(vertices[4]);
        });
        // pi/4 lies three quarters of the way from -pi/2 to pi/2: 0.75 * 255. The opaque flag stays off.
        assertEquals(191, data >>> 16 & 0xFF);
        assertEquals(0, data >>> 24);
    }

    @Test
    @Order(7)
    void depthBuffersThatNeverDrewAreFreed() {
        assertNull(onGL(() -> {
            // Buffers disposed without ever being drawn into must leave no light buffer behind.
            GameDepthFrameBuffers buffers = new GameDepthFrameBuffers(64, 64, null);
            buffers.dispose();
            return buffers.getLight();
        }));
    }

    @Test
    @Order(8)
    void leavingALevelReleasesTheTexturesOfItsMothsSignsAndFurniture() {
        // The second level button opens level 2, unlocked by the exit test.
        click(onGL(() -> centre(levelButtons().get(1))));
        waitUntil("level 2", 20, () -> root.getScreen() instanceof LevelScene);
        assertEquals("level-2", get(level(), "prefix"));
        frames(10);
        Array<Texture> textures = onGL(() -> {
            GameObjectManager objects = objects();
            Array<Texture> all = new Array<>();
            // Collects the textures behind each moth's animator, the first sign's sprite sheet and
            // font, and both furniture atlases.
            for (Enemy moth : objects.getEnemies()) all.add(((TextureRegion) get(moth, "animator")).getTexture());
            WizardTextObject sign = objects.getDialogueObjects().first().getWizardTextObject();
            all.add(((TextureRegion) get(sign, "wizardSheet")).getTexture());
            all.add(((BitmapFont) get(sign, "font")).getRegion().getTexture());
            all.add(get(get(objects, "framesGenerator"), "furnitureAtlas"));
            all.add(get(get(objects, "flatFurnitureGenerator"), "furnitureAtlas"));
            return all;
        });
        // Leaves through the pause menu's exit.
        tap(Input.Keys.ESCAPE);
        clickText(text("exit"));
        waitUntil("level selection", 10, () -> root.getScreen() instanceof LevelSelection);
        // A disposed libGDX texture has its GL handle set to 0, so any non-zero handle is a
        // texture still alive.
        for (Texture t : textures) assertEquals(0, t.getTextureObjectHandle(), "a texture left alive");
    }
}
