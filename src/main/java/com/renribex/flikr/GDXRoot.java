package com.renribex.flikr;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.AudioController.AudioController;
import com.renribex.flikr.ExternalSettings.ExternalSettings;
import com.renribex.flikr.InputController.ICI;
import com.renribex.flikr.InputController.InputController;
import com.renribex.flikr.Languages.LanguageUIManager;
import com.renribex.flikr.StoryScene.CurtainTransitionScreen;
import com.renribex.flikr.StoryScene.StoryScene;
import com.renribex.flikr.UI.Cursor.CursorManager;
import com.renribex.flikr.UI.Options.OptionsScreen;
import com.renribex.flikr.UI.PauseMenuUI.PauseMenu;
import com.renribex.flikr.nodes.LevelEditor.LevelEditor;
import com.renribex.flikr.nodes.LevelSelection.LevelManager;
import com.renribex.flikr.nodes.LevelSelection.LevelSelection;
import com.renribex.flikr.nodes.levelScene.LevelScene;

import edu.cornell.gdiac.assets.AssetDirectory;
import edu.cornell.gdiac.audio.SoundEffect;
import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.util.ScreenListener;

/**
 * Root class for a LibGDX.
 * <p>
 * This class is technically not the ROOT CLASS. Each platform has another class above
 * this (e.g. PC games use DesktopLauncher) which serves as the true root. However,
 * those classes are unique to each platform, while this class is the same across all
 * platforms. In addition, this functions as the root class all intents and purposes,
 * and you would draw it as a root in a scene graph.
 * <p>
 * The primary purpose of this class is to manage the loading scene and scenes. All of
 * the other classes (e.g. scenes) are managed by this class.
 */
public class GDXRoot extends Game implements ScreenListener, GameStateListener {
    // All assets for the game.
    AssetDirectory directory;
    /** Drawing context to display graphics */
    private SpriteBatch batch;
    /** Scene for initial loading */
    private LoadingScene loading;
    /**
     * Screen for the game
     * **/
    private Screen currentScene;
    /**All the sounds in the game*/
    private Array<SoundEffect> sounds = new Array<>();
    private Array<Music> music = new Array<>();
    private boolean loadedAssets = false;
    private AssetDirectory levelAssets;
    private JsonValue gameDefaults;
    private OptionsScreen optionsScreen;
    private PauseMenu pauseMenu;
    private LevelSelection levelSelection;
    private boolean paused;

    private boolean optionsOpen = false; // whether options screen is currently open
    private GameState currState, lastState;
    private LevelManager levelManager;
    private ExternalSettings externalSettings;
    private LanguageUIManager languageUIManager;

    /**
     * Called when the Application is first created.
     *
     * This method creates the sprite batch and cursors, and sets up the loading
     * screen as the first screen.
     */
    public void create() {
        batch = new SpriteBatch();
        String path = Gdx.files.getExternalStoragePath();
        System.out.println(String.format("External Dir: %s%s", path, "RenriBexFlicker/settings.json"));
        CursorManager.getInstance().loadCursors();
        CursorManager.getInstance().setCursor(CursorManager.CursorType.Menu);
        // Initialize the loading screen
        loading = new LoadingScene("assets.json", batch, 1);
        loading.setScreenListener(this);        // Wait for loading screen to exit
        loading.setGameStateListener(this);
        setScreen(loading);
        // Init keeps setPauseMenu from pausing until loading has handed over.
        currState = GameState.Init;

    }

    /**
     * Called when the Application is destroyed.
     *
     * This is for one-time disposal of any internal resources.
     */
    public void dispose() {
        // Call dispose on our children
        setScreen(null);
        if (loading != null) {
            loading.dispose();
            loading = null;
        }
        if (currentScene != null) {
            currentScene.dispose();
            currentScene = null;
        }
        if (pauseMenu != null) {
            pauseMenu.dispose();
            pauseMenu = null;
        }
        // The batch is disposed after the screens that draw with it.
        batch.dispose();
        batch = null;
        if (directory != null) {
            directory.unloadAssets();
            directory.dispose();
            directory = null;
        }
        AudioController.getInstance().dispose();
        CursorManager.getInstance().dispose();
        super.dispose();
    }

    /**
     * Called when the Application is resized.
     *
     * This can happen at any point during a non-paused state but will never
     * happen before a call to create().
     *
     * @param width  The new width in pixels
     * @param height The new height in pixels
     */
    public void resize(int width, int height) {
        // Resizing screens in libgdx is finicky. If a screen is maintained as
        // an attribute, it must have its resize method called explicitly.
        if (loading != null) {
            loading.resize(width, height);
        }
        if (currentScene != null) {
            currentScene.resize(width, height);
        }
        if (pauseMenu != null) {
            // Passing true re-centres the pause menu camera on the new viewport.
            pauseMenu.getStage().getViewport().update(width, height, true);
        }
        if (optionsScreen != null) {
            optionsScreen.resize(width, height);
        }
        super.resize(width, height);
    }

    /**
     * The given screen has made a request to exit its player mode.
     *
     * The value exitCode can be used to implement menu options.
     *
     * @param screen   The screen requesting to exit
     * @param exitCode The state of the screen upon exit
     */
    public void exitScreen(Screen screen, int exitCode) {
        // Before you get in, we got to get you ready. (Load the levels)
        if (screen == loading) {
            directory = loading.getAssets();
            levelAssets = loading.getLevelAssets();
            pauseMenu = loading.getPauseMenu();
            pauseMenu.setListener(this);
            optionsScreen = loading.getOptionsScreen();
            optionsScreen.setListener(this);
            this.externalSettings = loading.getExternalSettings();
            this.languageUIManager = loading.getLanguageUIManager();

            this.levelManager = new LevelManager(levelAssets);
            // Progress is reset every time loading finishes, before level selection is built on
            // this manager.
            this.levelManager.resetProgress();
            this.gameDefaults = directory.getEntry("gameDefaults-constant", JsonValue.class);
            this.levelSelection = new LevelSelection(this.gameDefaults.get
                    ("levelSelection"), batch, this.levelManager);
            // The loading screen becomes currentScene so the curtain transition into the story has
            // an outgoing screen.
            this.currentScene = screen;
            setStoryScreen();
        }
    }

    /**
     * Called when the Application is ready to render.
     *
     * This is the method that any graphical calls go in.
     */
    public void render() {
        // update input controller (needed for pause suppression)
        InputController ic = InputController.getInstance();
        ic.sync(Gdx.graphics.getDeltaTime());

        // check for pause even if screen is null
        if ((ic.getInstantMask() & ICI.ESCAPE) == ICI.ESCAPE) {
            setPauseMenu();
        }

        if (screen != null) {
            screen.render(Gdx.graphics.getDeltaTime());
        }

        // overlay the pause menu if paused
        if (paused && pauseMenu != null) {
            pauseMenu.render(Gdx.graphics.getDeltaTime());
        }

        // render options screen if open
        if (optionsOpen && optionsScreen != null) {
            optionsScreen.render(Gdx.graphics.getDeltaTime());
        }

        // once the loading scene's assets are fully loaded, register the audio
        if (!loadedAssets && loading != null && loading.getAssets().getProgress() == 1.0f) {
            loadSounds(); // Load all the sounds for sound effects
            loadMusic(); // Load all the music for music effects
            loadedAssets = true;
            AudioController.getInstance().playMusic("mainTheme", true);
        }
    }

    private void loadSounds() {
        // Load sound files
        directory = loading.getAssets();
        directory.getAll(SoundEffect.class, this.sounds);

        for (SoundEffect s : sounds) {
            // The part after the colon in the asset file name is the sound name.
            String soundName = directory.getAssetFileName(s).split(":")[1];
            AudioController.getInstance().addSound(soundName, s);
        }
    }

    private void loadMusic() {
        directory.getAll(Music.class, this.music);
        for (Music m : music) {
            String fullPath = directory.getAssetFileName(m);
            // replace removes every occurrence, e.g. "sounds/mainTheme.mp3" becomes "mainTheme",
            // the key later passed to playMusic. Paths outside "sounds/" or not ending ".mp3" keep
            // those parts.
            String finalName = fullPath.replace("sounds/", "").replace(".mp3", "");
            AudioController.getInstance().addMusic(finalName, m);
        }
    }

    @Override
    public void setPauseMenu() {
        // Don't pause during loading or init
        switch (currState) {
            case Loading:
            case Init:
                return;
            default:
                break;
        }

        // If options are open, close them and return to the pause menu or the game.
        if (optionsOpen) {
            optionsOpen = false; // close options screen

            if (paused) {
                // Resume pause menu input handling
                Gdx.input.setInputProcessor(pauseMenu.getStage());
            } else {
                // Restore gameplay
                Gdx.input.setInputProcessor(null);
                setScreen(currentScene);
            }
            return;
        }

        if (externalSettings == null) {
            return;
        }

        // toggle pause
        paused = !paused;

        // get user set music volume; halve it while paused
        float musicVolume = externalSettings.getMusicVolume();
        // The user's music volume is applied as the master volume and halved while paused, e.g.
        // 0.8 becomes 0.4; unpausing restores the full value.
        float pausedMusicVolume = paused ? musicVolume * 0.5f : musicVolume;
        if (paused) {
            if (currentScene != null) {
                currentScene.pause();
            }

            pauseMenu.refreshLanguage();
            pauseMenu.showPauseMenu();
            Gdx.input.setInputProcessor(pauseMenu.getStage());
            AudioController.getInstance().setMasterVolume(pausedMusicVolume);
        } else {
            if (currentScene != null) {
                currentScene.resume();
                setScreen(currentScene);
            }

            pauseMenu.hidePauseMenu();
            AudioController.getInstance().setMasterVolume(musicVolume);
        }
    }

    @Override
    public void setLevelScene(String levelPrefix) {
        LevelScene playScene = new LevelScene(levelAssets, this.gameDefaults, levelPrefix, batch);
        playScene.setAssetDirectory(directory);
        this.currentScene = playScene;
        playScene.setAssets(directory);
        playScene.setListener(this);
        playScene.setLevelManager(this.levelManager);
        setScreen(playScene); // set to the main level screen
        currState = GameState.Playing;
        AudioController.getInstance().stopMusic();
        AudioController.getInstance().playMusic("anxiousTheme", true);
    }

    @Override
    public void setLevelSelectionScreen() {
        // The state is captured before currState changes, so the main theme restarts only when
        // leaving a level, not when coming from the editor or story.
        lastState = currState; // used below to decide whether to switch music
        switch (currState) {
            case LevelEditor:
                ((LevelEditor) currentScene).dispose(true); // disposes the level editor scene.
                break;
            case Playing:
                currentScene.dispose();
                break;
            default:
                break;
        }
        currentScene = null;
        if (levelSelection == null) {
            this.levelSelection = new LevelSelection(this.gameDefaults.get
                    ("levelSelection"), batch, this.levelManager);
        }
        currentScene = levelSelection;
        levelSelection.setListener(this);
        setScreen(levelSelection);
        currState = GameState.LevelSelection;
        if(lastState == GameState.Playing) {
            AudioController.getInstance().stopMusic();
            AudioController.getInstance().playMusic("mainTheme", true);
        }
    }

    @Override
    public void setLevelEditorScreen(String levelName) {
        // The editor can only be opened from level selection; from any other state nothing changes
        // and an error is printed.
        if (this.currState == GameState.LevelSelection) {
            LevelEditor editorScene = new LevelEditor(this.levelAssets, this.gameDefaults, levelName, batch);
            this.currentScene = editorScene;
            editorScene.setListener(this);
            setScreen(editorScene); // set to the level editor
            editorScene.setInputProcessor();
            this.currState = GameState.LevelEditor;
        } else {
            System.err.println(String.format("Switching GameState to LevelEditor state from %s\n must be from "
                    + "LevelSelection state", currState.getName()));
        }
    }

    @Override
    public void setTitleScreen() {
        optionsOpen = false; // close options when going back to title
        if (currentScene == levelSelection) {
            levelSelection = null; // the curtain disposes it, so a new one is built next time
        }

        if (loading != null) {
            // Return to initial loading/title screen and let it switch again after load
            loading.setScreenListener(this);
            loading.setGameStateListener(this);
            // currState is left as it was; the loading screen drives the next switch through its
            // listeners.
            transitionToScreen(loading);
            // currState is left unchanged here
        } else if (currState == GameState.LevelSelection
                || currState == GameState.Init) {
            // Fallback when the loading screen is gone
            currentScene = null;
            loading.setScreenListener(this);
            currState = GameState.Loading;
            transitionToScreen(loading);
        }
    }

    @Override
    public void setOptionsScreen() {
        // Lazily create options screen if needed
        if (optionsScreen == null) {
            optionsScreen = loading.getOptionsScreen();
            optionsScreen.setListener(this);
        }

        // choose where to go back depending on if we are paused
        if (paused) {
            optionsScreen.setReturnTarget(OptionsScreen.ReturnTarget.PAUSE);
        } else {
            optionsScreen.setReturnTarget(OptionsScreen.ReturnTarget.TITLE);
        }
        optionsOpen = true; // open options screen
        optionsScreen.show();
    }


    public void setStoryScreen() {
        StoryScene storyScene = new StoryScene(this,
                directory.getEntry("story-constant", JsonValue.class), batch);

        transitionToScreen(storyScene);
    }

    public void exitStoryScreen() {
        transitionToScreen(levelSelection);
    }



    public void transitionToScreen(Screen next){
        // The curtain gets the outgoing currentScene. currentScene is updated only in
        // onTransitionComplete, so it stays the old scene during the transition. Needs directory,
        // so only usable after loading has exited.
        Screen curtain = new CurtainTransitionScreen(
                this,
                directory.getEntry("story-constant", JsonValue.class),
                this.currentScene,
                next);
        setScreen(curtain);
    }

    public void onTransitionComplete(Screen next){
        // Check if we are going back to levelSelection to handle the state
        if (next instanceof LevelSelection) {
            setLevelSelectionScreen();
        } else {
            this.currentScene = next;
            setScreen(next);
        }
    }


}
