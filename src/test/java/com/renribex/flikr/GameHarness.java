package com.renribex.flikr;

import static org.junit.jupiter.api.Assertions.fail;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.IntSet;
import com.renribex.flikr.ExternalSettings.ExternalSettingsInterface;
import com.renribex.flikr.Languages.LanguageUIManager;
import com.renribex.flikr.StoryScene.StoryScene;
import com.renribex.flikr.nodes.LevelSelection.LevelSelection;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Runs the desktop application on its own thread, as DesktopLauncher does, and drives it from a
 * test: code runs on the GL thread through postRunnable, clicks go to the current InputProcessor
 * and keys and mouse buttons through an Input whose polled state the test can force.
 */
public final class GameHarness {
    static GDXRoot root;
    static TestInput input;
    private static Thread thread;
    private static volatile Throwable failure;

    private GameHarness() {}

    /** Starts GDXRoot with no settings file left over from an earlier run. */
    static GDXRoot startGame() {
        new File(System.getProperty("user.home"), ExternalSettingsInterface.externalSettingsPath).delete();
        root = new GDXRoot();
        start(root);
        return root;
    }

    public static void start(ApplicationListener listener) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(640, 360);
        config.setResizable(false);
        config.setOpenGLEmulation(Lwjgl3ApplicationConfiguration.GLEmulation.GL30, 3, 2);
        config.setForegroundFPS(60);
        thread = new Thread(() -> {
            try {
                new Lwjgl3Application(listener, config) {
                    @Override
                    public Lwjgl3Input createInput(Lwjgl3Window window) {
                        input = new TestInput(window);
                        return input;
                    }
                };
            } catch (Throwable t) {
                failure = t;
            }
        }, "game");
        thread.setDaemon(true);
        thread.start();
        waitUntil("the window to open", 30, () -> Gdx.graphics != null && Gdx.graphics.getFrameId() > 2);
    }

    public static void stop() {
        if (thread != null && thread.isAlive()) {
            Gdx.app.exit();
            ended(30);
        }
    }

    /** Whether the application loop has ended within the given seconds. */
    static boolean ended(double seconds) {
        try {
            thread.join((long) (seconds * 1000));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return !thread.isAlive();
    }

    /** Runs the call on the GL thread between two frames and returns its result. */
    public static <T> T onGL(Callable<T> call) {
        if (Thread.currentThread() == thread) {
            try {
                return call.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        FutureTask<T> task = new FutureTask<>(call);
        Gdx.app.postRunnable(task);
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            checkAlive();
            try {
                return task.get(100, TimeUnit.MILLISECONDS);
            } catch (java.util.concurrent.TimeoutException e) {
                if (System.currentTimeMillis() > end) fail("the GL thread did not run a task");
            } catch (java.util.concurrent.ExecutionException e) {
                throw new AssertionError(e.getCause());
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void onGL(Runnable run) {
        onGL(() -> {
            run.run();
            return null;
        });
    }

    private static void checkAlive() {
        if (failure != null) throw new AssertionError("the game stopped", failure);
        if (!thread.isAlive()) fail("the game stopped");
    }

    /** Waits until the condition, checked on the GL thread, holds; fails after the timeout. */
    static void waitUntil(String what, double seconds, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            if (thread != null && Gdx.app != null && onGL(condition)) return;
            sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    static void frames(int count) {
        long target = onGL(() -> Gdx.graphics.getFrameId()) + count;
        waitUntil(count + " frames", 60, () -> Gdx.graphics.getFrameId() >= target);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Screen point of a title button: row 2 is Play, 1 Options, 0 Quit. */
    static Vector2 titleButton(int row) {
        return onGL(() -> {
            LoadingScene loading = get(root, "loading");
            float h = Gdx.graphics.getHeight();
            float start = (int) (loading.constants.getFloat("bar.height") * h) - h * 0.08f;
            return new Vector2(Gdx.graphics.getWidth() / 2f, h - (start + 0.15f * h * row));
        });
    }

    static void waitForTitle() {
        waitUntil("the title menu", 60, () -> {
            LoadingScene loading = get(root, "loading");
            return root.getScreen() == loading && (float) get(loading, "progress") == 1f
                    && Gdx.input.getInputProcessor() == loading;
        });
    }

    /** From the title: Play, then Quit in the story. */
    static void toLevelSelection() {
        waitForTitle();
        click(titleButton(2));
        waitUntil("the story", 30, () -> root.getScreen() instanceof StoryScene);
        clickText("Quit");
        waitUntil("level selection", 30, () -> root.getScreen() instanceof LevelSelection
                && Gdx.input.getInputProcessor() == get(root.getScreen(), "stage"));
    }

    /** The level buttons of the level selection on screen: images with left and right click. */
    static Array<Image> levelButtons() {
        return onGL(() -> {
            Array<Image> buttons = new Array<>();
            Stage stage = get(root.getScreen(), "stage");
            for (Actor a : stage.getActors()) {
                if (a instanceof Image && a.getListeners().size == 2) buttons.add((Image) a);
            }
            return buttons;
        });
    }

    static String texturePath(Image image) {
        return onGL(() -> ((FileTextureData) ((TextureRegionDrawable) image.getDrawable()).getRegion()
                .getTexture().getTextureData()).getFileHandle().path());
    }

    // ---- input ----------------------------------------------------------------------------

    /** A key pressed for one frame. */
    static void tap(int key) {
        onGL(() -> input.tapped.add(key));
        frames(2);
    }

    static void hold(int key) {
        onGL(() -> {
            input.tapped.add(key);
            input.held.add(key);
        });
    }

    static void release(int key) {
        onGL(() -> input.held.remove(key));
    }

    /** Moves the polled mouse to the screen point (origin at the top left). */
    static void mouseAt(float x, float y) {
        onGL(() -> {
            input.mouseX = (int) x;
            input.mouseY = (int) y;
        });
    }

    static void holdButton(int button) {
        onGL(() -> {
            input.tappedButtons.add(button);
            input.heldButtons.add(button);
        });
    }

    static void releaseButton(int button) {
        onGL(() -> input.heldButtons.remove(button));
    }

    /** A click at a screen point through the current InputProcessor; waits two frames. */
    static void click(float x, float y, int button) {
        press(x, y, button);
        frames(2);
    }

    static void press(float x, float y, int button) {
        onGL(() -> {
            InputProcessor p = Gdx.input.getInputProcessor();
            p.mouseMoved((int) x, (int) y);
            p.touchDown((int) x, (int) y, 0, button);
            // The processor may change with the press (e.g. the options screen), so the release
            // goes to the one that took the press.
            p.touchUp((int) x, (int) y, 0, button);
        });
    }

    static void click(Vector2 screen) {
        click(screen.x, screen.y, Input.Buttons.LEFT);
    }

    /** Presses on one screen point, drags to another and releases, through the current processor. */
    static void drag(Vector2 from, Vector2 to) {
        onGL(() -> {
            InputProcessor p = Gdx.input.getInputProcessor();
            p.touchDown((int) from.x, (int) from.y, 0, Input.Buttons.LEFT);
            p.touchDragged((int) to.x, (int) to.y, 0);
            p.touchUp((int) to.x, (int) to.y, 0, Input.Buttons.LEFT);
        });
        frames(2);
    }

    /** Clicks the visible label with this text on the stage that takes the input. */
    static void clickText(String text) {
        click(onGL(() -> {
            Stage stage = (Stage) Gdx.input.getInputProcessor();
            Actor label = findLabel(stage.getRoot(), text);
            if (label == null) fail("no visible \"" + text + "\" on the current stage");
            return centre(label);
        }));
    }

    /** The text of a key in the game's current language. */
    static String text(String key) {
        return onGL(() -> LanguageUIManager.getInstance(null).getText(key));
    }

    private static Actor findLabel(Group group, String text) {
        for (Actor a : group.getChildren()) {
            if (!a.isVisible()) continue;
            if (a instanceof Label && ((Label) a).getText().toString().equals(text)) return a;
            if (a instanceof Group) {
                Actor found = findLabel((Group) a, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Screen point (origin top left) of an actor's centre. */
    static Vector2 centre(Actor actor) {
        Vector2 v = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        return actor.getStage().stageToScreenCoordinates(v);
    }

    // ---- reflection -----------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name + " in " + owner.getClass().getName());
    }

    /** Input whose polled keys, buttons and cursor can be forced; real events still arrive. */
    static final class TestInput extends DefaultLwjgl3Input {
        final IntSet held = new IntSet(), tapped = new IntSet();
        final IntSet heldButtons = new IntSet(), tappedButtons = new IntSet();
        int mouseX = -1, mouseY = -1;

        TestInput(Lwjgl3Window window) {
            super(window);
        }

        @Override
        public boolean isKeyPressed(int key) {
            return held.contains(key) || tapped.contains(key) || super.isKeyPressed(key);
        }

        @Override
        public boolean isKeyJustPressed(int key) {
            return tapped.contains(key) || super.isKeyJustPressed(key);
        }

        @Override
        public boolean isButtonPressed(int button) {
            return heldButtons.contains(button) || tappedButtons.contains(button) || super.isButtonPressed(button);
        }

        @Override
        public boolean isButtonJustPressed(int button) {
            return tappedButtons.contains(button) || super.isButtonJustPressed(button);
        }

        @Override
        public int getX() {
            return mouseX >= 0 ? mouseX : super.getX();
        }

        @Override
        public int getY() {
            return mouseY >= 0 ? mouseY : super.getY();
        }

        @Override
        public void prepareNext() {
            super.prepareNext();
            tapped.clear();
            tappedButtons.clear();
        }
    }
}
