package com.renribex.flikr;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ScreenUtils;
import com.renribex.flikr.AudioController.AudioController;
import com.renribex.flikr.ExternalSettings.ExternalSettings;
import com.renribex.flikr.Languages.LanguageManager;
import com.renribex.flikr.Languages.LanguageUIManager;
import com.renribex.flikr.UI.Options.OptionsScreen;
import com.renribex.flikr.UI.PauseMenuUI.PauseMenu;

import edu.cornell.gdiac.assets.AssetDirectory;
import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.graphics.SpriteSheet;
import edu.cornell.gdiac.util.ScreenListener;

/**
 * Boot screen that streams the game's assets in time-budgeted chunks, shows a progress bar, then
 * switches to a play/options/quit menu. It is also the input processor for that menu.
 */
public class LoadingScene implements Screen, InputProcessor {

    /**
     * Milliseconds of asset loading allowed per frame when no budget is passed in.
     */
    private static int DEFAULT_BUDGET = 15;

    /** Internal assets for this loading screen */
    private AssetDirectory internal;

    /** The actual assets to be loaded */
    private AssetDirectory assets;
    /**
     * Level assets only start streaming once the main assets are complete, and they fill the
     * second half of the progress bar.
     */
    private AssetDirectory levelAssets;

    private PauseMenu pauseMenu;

    private OptionsScreen optionsScreen;

    private ExternalSettings externalSettings;

    /** Camera for the screen */
    private OrthographicCamera camera;

    /** Sprite batch used for drawing */
    private SpriteBatch batch;


    /** Affine for managing the button positions */
    private Affine2 affine;

    /** Listener that will update the player mode when we are done */
    private ScreenListener listener;

    /** Pixel width of the screen */
    private int width;
    /** Pixel height of the screen */
    private int height;

    JsonValue constants;

    /** Scaling factor to transform to screen coordinates */
    private float scale;
    /** How much of the assets have been loaded */
    private float progress;


    /**
     * 0 means no press, 1 means pressed down on play, 2 means released after that press. Only 2
     * makes isReady true.
     */
    private int pressState;

    /**
     * Set to 1 by touchDown over the button. touchUp acts on it and clears it back to 0.
     */
    private int quitState;
    private int optionState;

    /** The current number of millis to spend in updating (in a loop) */
    private int budget;

    /** Whether or not this player mode is still active */
    private boolean active;

    private GameStateListener gameStateListener;

    // constants for animation playback
    private static final float FRAME_RATE     = 24f;   // playback speed in frames per second
    private static final int   FRAMES_PER_FILE = 25;   // frames per sheet file
    /**
     * Must equal the sum of FILE_FRAME_COUNTS: 7*25 + 10 = 185.
     */
    private static final int   TOTAL_FRAMES    = 185;  // total frames in the background animation
    private static final int   NUM_FILES       = 8;    // number of sheet files

    /**
     * Only the last sheet may be shorter than FRAMES_PER_FILE, because draw maps frames to sheets
     * by dividing by 25.
     */
    private static final int[] FILE_FRAME_COUNTS = {
            25, 25, 25, 25, 25, 25, 25, 10
    };
    // animation playback state
    private float      animTime     = 0f;  // counts up in seconds
    /**
     * Wraps back to 0 after TOTAL_FRAMES - 1.
     */
    private int        currentFrame = 0;   // index across all TOTAL_FRAMES
    /**
     * Stays null until updateAnimation first runs. Until then, draw uses the static
     * titleBackground.
     */
    private SpriteSheet[] animSheets; 	   // one SpriteSheet per file

    private LanguageUIManager languageUIManager;

    /** Getter for budget */
    public int getBudget() {
        return budget;
    }

    /** Setter for budget */
    public void setBudget(int millis) {
        budget = millis;
    }

    /** Whether the play button has been released */
    public boolean isReady() {
        return pressState == 2;
    }

    /** Getter for assets */
    public AssetDirectory getAssets() {
        return assets;
    }
    public AssetDirectory getLevelAssets() { return levelAssets;}
    public PauseMenu getPauseMenu(){
        return this.pauseMenu;
    }
    public OptionsScreen getOptionsScreen(){
        return this.optionsScreen;
    }

    public ExternalSettings getExternalSettings(){
        return externalSettings;
    }
    /**
     * Creates a LoadingScene with the default budget
     *
     * @param batch The sprite batch to use
     */
    public LoadingScene(String file, SpriteBatch batch) {
        this(file, batch, DEFAULT_BUDGET);
    }

    /**
     * Creates a LoadingScene with the given budget.
     *
     * @param batch The sprite batch to use
     * @param millis The loading batch budget in milliseconds
     */
    public LoadingScene(String file, SpriteBatch batch, int millis) {
        this.batch = batch;
        budget = millis;

        // Load the boot assets immediately.
        internal = new AssetDirectory("loading/boot.json");
        internal.loadAssets();
        internal.finishLoading();

        constants = internal.getEntry("constants", JsonValue.class);

        // This needs constants, so it must come after the entry above is read.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // No progress so far.
        progress   = 0f;
        pressState = 0;

        affine = new Affine2();
        // Takes input now so the menu can respond without waiting for show.
        Gdx.input.setInputProcessor( this );

        assets = new AssetDirectory(file);
        // This only queues the loads. The data arrives through update(budget) calls each frame.
        assets.loadAssets();

        // Load level assets.
        levelAssets = new AssetDirectory("levels/assets.json", new InternalFileHandleResolver());
        levelAssets.loadAssets();
        // Loading is not finished here; the assets are streamed in update()

        active = true;
    }

    /**
     * Called when this screen should release all resources.
     */
    @Override
    public void dispose() {
    }

    /**
     * Update the status of this player mode.
     *
     * We prefer to separate update and draw from one another as separate methods, instead
     * of using the single render() method that LibGDX does.
     *
     * @param delta Number of seconds since last animation frame
     */
    private void update(float delta) {
        // The animation keeps running whether or not loading has finished.
        updateAnimation(delta); // update the background animation
        totalTime+=delta;
        // Each directory gets half of the bar. For example, main at 0.6 gives 0.3, and levels at
        // 0.5 give 0.5 + 0.25 = 0.75.
        if (assets.getProgress() < 1f) {
            // We are still loading the first file
            // Give first file all the load time
            assets.update(budget);
            progress = assets.getProgress() / 2.0f;
        } else {
            levelAssets.update(budget);
            progress = 0.5f + levelAssets.getProgress() / 2.0f;
        }
        // After both directories finish, progress is held at 0.9 while the menu objects are built.
        // Only one is built per frame, each at least loadingDelay seconds after the previous one.
        // The menu appears only once all four exist. externalSettings comes first because
        // PauseMenu and OptionsScreen take it as an argument.
        if (progress >= 1f) {
            progress = 0.9f;
            if (externalSettings == null && totalTime > loadingDelay) {
                externalSettings = new ExternalSettings(assets.getEntry("defaultSettings-constant", JsonValue.class));
                LanguageManager.init(externalSettings);
                AudioController.getInstance().setMusicVolume(externalSettings.getMusicVolume());
                AudioController.getInstance().setSFXVolume(externalSettings.getSFXVolume());
                // Restarting the timer spaces the next construction step by loadingDelay.
                totalTime=0f;
            }
            else if (pauseMenu == null && totalTime > loadingDelay) { // Initialize pauseMenu
                pauseMenu = new PauseMenu(batch, assets, externalSettings);
                totalTime=0f;
            } else if (optionsScreen == null && totalTime > loadingDelay) { // Initialize optionsScreen
                optionsScreen = new OptionsScreen(batch, assets, externalSettings);
                totalTime=0f;
            }else if (languageUIManager == null && totalTime > loadingDelay) { // Initialize languageUIManager
                languageUIManager = LanguageUIManager.getInstance(assets);
                totalTime=0f;
            }else if (totalTime > loadingDelay){
                progress = 1f;
            }
        }
    }

    /**
     * Draw the status of this player mode.
     *
     * We prefer to separate update and draw from one another as separate methods, instead
     * of using the single render() method that LibGDX does.
     */
    private void draw() {
        ScreenUtils.clear(0,0,0,1f);

        // Draw background unscaled.
        batch.begin(camera);
        batch.setColor(Color.WHITE);
        // Draw background as a full-screen sprite, cycling through animation frames
        if (animSheets != null) {
            // find which file (and local frame) our currentFrame index maps to
            int fileIndex  = currentFrame / FRAMES_PER_FILE;
            // For example, frame 180 is sheet 7, local frame 5.
            int localFrame = currentFrame % FRAMES_PER_FILE;
            animSheets[fileIndex].setFrame(localFrame);
            // Stretched to the current window size, with no aspect correction.
            batch.draw(animSheets[fileIndex], 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        } else {
            Texture bg = internal.getEntry("titleBackground", Texture.class);
            batch.draw(bg, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }


        // The bar is shown while loading and the buttons once progress reaches exactly 1.
        if (progress < 1f) {
            drawProgress();
        } else {
            // Buttons are stacked at startingHeight, +after and +2*after, with after being 15% of
            // the height. At 720 px tall, that puts them 108 px apart. touchDown and mouseMoved
            // repeat this geometry, so all three places must change together.
            float after = 0.15f*this.height;
            float offset = constants.getFloat("bar.height");
            float cx = this.width/2;
            float cy = (int)(offset*this.height);
            float startingHeight = cy - (this.height*0.08f); //changing starting button positions
            float s = scale*constants.getFloat("button.scale");
            Texture image;
            Color tint;

            //Play button
            tint = hoverPlay?  Color.GRAY: Color.WHITE;

            image = internal.getEntry("play", Texture.class);
            SpriteBatch.computeTransform(affine, image.getWidth()/2, image.getHeight()/2,
                    cx, startingHeight + after*2, 0.0f, s, s);

            batch.setColor(tint);
            batch.draw(image, affine);

            //Option button
            image = internal.getEntry("play", Texture.class);
            SpriteBatch.computeTransform(affine, image.getWidth()/2, image.getHeight()/2,
                    cx, startingHeight + after, 0.0f, s, s);
            tint = hoverOption?  Color.GRAY: Color.WHITE;
            batch.setColor(tint);
            batch.draw(image, affine);

            //Quit/Exit button
            image = internal.getEntry("play", Texture.class);
            SpriteBatch.computeTransform(affine, image.getWidth()/2, image.getHeight()/2,
                    cx, startingHeight, 0.0f, s, s);
            tint = hoverQuit?  Color.GRAY: Color.WHITE;
            batch.setColor(tint);
            batch.draw(image, affine);
            // Button labels
            if(languageUIManager != null) {
                BitmapFont font = languageUIManager.getLangFont(1);
                // The scale is reapplied every frame so labels follow resizes.
                font.getData().setScale(this.scale);
                GlyphLayout layout = new GlyphLayout();
                batch.setColor(Color.WHITE);

                layout.setText(font, languageUIManager.getText("play"));
                // Adding half the layout height to the button's centre y centres the text
                // vertically on the button.
                font.draw(batch, layout, cx - layout.width / 2, (startingHeight + after * 2) + (layout.height / 2));

                layout.setText(font, languageUIManager.getText("options"));
                font.draw(batch, layout, cx - layout.width / 2, (startingHeight + after) + (layout.height / 2));

                layout.setText(font, languageUIManager.getText("quit"));
                font.draw(batch, layout, cx - layout.width / 2, (startingHeight) + (layout.height / 2));
            }
        }
        batch.end();
    }

    /**
     * Draws the progress bar according to loading progress
     *
     * The progress bar is composed of parts: two caps on the ends and
     * a stretched middle. The foreground spans the loaded fraction of
     * the bar between the caps.
     */
    private void drawProgress() {
        // scaling based on bar width and bar height
        float width = constants.getFloat("bar.width");
        float offset = constants.getFloat("bar.height");

        // Bar length is the bar.width fraction of screen width, truncated to whole pixels.
        float w = (int)(width*this.width);
        float cx = this.width/2;
        float cy = (int)(offset*this.height);


        TextureRegion left;
        TextureRegion right;
        TextureRegion middle;

        batch.setColor( Color.WHITE );
        left = internal.getEntry("progress.backleft", TextureRegion.class);
        // Background caps sit at the ends, and the stretched middle fills the gap between them.
        batch.draw(left,cx-w/2,cy,scale*left.getRegionWidth(),scale*left.getRegionHeight());
        right = internal.getEntry("progress.backright", TextureRegion.class);
        batch.draw(right,cx+w/2-scale*right.getRegionWidth(),cy,scale*right.getRegionWidth(),scale*right.getRegionHeight());
        middle = internal.getEntry("progress.background", TextureRegion.class);
        batch.draw(middle,
                cx-w/2+scale*left.getRegionWidth(),cy,
                w-scale*(right.getRegionWidth()+left.getRegionWidth()),
                scale*middle.getRegionHeight());

        left = internal.getEntry("progress.foreleft", TextureRegion.class);
        batch.draw(left,cx-w/2,cy,scale*left.getRegionWidth(),scale*left.getRegionHeight());
        // The foreground right cap slides right by the loaded span. With nothing loaded, it sits
        // flush against the left cap.
        if (this.progress > 0) {
            right = internal.getEntry("progress.foreright", TextureRegion.class);
            // For example, w = 600 with two 10 px caps at scale 1 gives span = 0.5 * 580 = 290.
            float span = this.progress*(w-scale*(left.getRegionWidth()+right.getRegionWidth()));
            batch.draw(right,cx-w/2+scale*left.getRegionWidth()+span,
                    cy,scale*right.getRegionWidth(),scale*right.getRegionHeight());
            middle = internal.getEntry("progress.foreground", TextureRegion.class);
            batch.draw(middle,cx-w/2+scale*left.getRegionWidth(),cy,span,scale*middle.getRegionHeight());
        } else {
            right = internal.getEntry("progress.foreright", TextureRegion.class);
            batch.draw(right,cx-w/2+scale*left.getRegionWidth(),cy,
                    scale*right.getRegionWidth(),scale*right.getRegionHeight());
        }
    }

    /**
     * Called when the Screen is painted.
     *
     * This is the method that updates the screen.  It is NOT the same as update(), which
     * is the method that animates the new frame.  This would be the method that paints
     * changes to that frame to the screen.  As MVC is not a strict architecture for games,
     * it is okay to mix the two.
     *
     * However, the view of a well-designed game loop is to only have calls to render()
     * and update() at the TOP LEVEL of the method. Anything that you have in render()
     * or update() should be delegated to helper methods.
     */
    public void render(float delta) {
        // Does nothing while hidden. hide clears active and show sets it again.
        if (active) {
            update(delta);
            draw();

            // If we are ready, notify our listener
            if (isReady() && listener != null) {
                // Exit code 0 signals play. This fires on every frame while ready and a listener
                // is set.
                listener.exitScreen(this, 0);
            }
        }
    }

    /**
     * Called when the Screen is resized.
     *
     * This can happen at any point during a non-paused state but will never happen
     * before a call to show().
     *
     * @param width  The new width in pixels
     * @param height The new height in pixels
     */
    public void resize(int width, int height) {
        // Compute the drawing scale
        this.scale = height/constants.getFloat("height");
        this.width = width;
        this.height = height;
        // The first call comes from the constructor and creates the camera. Later calls only reset
        // its viewport.
        if (camera == null) {
            camera = new OrthographicCamera(width,height);
        } else {
            camera.setToOrtho(false,width, height);
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    /** Called when this screen becomes the current screen for a Game. */
    public void show() {
        active = true;
        Gdx.input.setInputProcessor(this);
        // Clearing pressState stops a returning screen from exiting again on its first frame.
        pressState = 0;

        optionState = 0;
        quitState = 0;

        hoverPlay   = false;
        hoverOption = false;
        hoverQuit   = false;
        // Reapplies the language, which may have been changed in options while this screen was
        // hidden.
        if (languageUIManager != null && externalSettings != null) {
            languageUIManager.setLanguage(externalSettings.getLang());
        }
    }

    /** Called when this screen is no longer the current screen for a Game. */
    public void hide() {
        active = false;
    }

    /**
     * Sets the ScreenListener for this mode
     *
     * The ScreenListener will respond to requests to quit.  This listener
     * is used for NavigationScene objects when moving between menus
     */
    public void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }

    /** Whether the cursor hovers over each menu button */
    private boolean hoverPlay;
    private boolean hoverOption;
    private boolean hoverQuit;

    private float totalTime;

    /**
     * Minimum seconds between the staged menu-object constructions in update.
     */
    private float loadingDelay = 0.1f; //in seconds

    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Touches are swallowed until the menu is shown, and again once play has been released.
        if (progress < 1f || pressState == 2) {
            return true;
        }

        // Flip to match graphics coordinates
        screenY = height-screenY;

        float after = 0.15f*this.height;
        float cx = width/2;
        float s = scale*constants.getFloat("button.scale");
        float offset = constants.getFloat("bar.height");
        float startingHeight = (int)(offset*this.height) - (this.height*0.08f); //changing starting button positions
        // check play
        Texture image = internal.getEntry("play", Texture.class);
        float cy = startingHeight + after*2;
        float rx = s*image.getWidth()/2.0f;
        float ry = s*image.getHeight()/2.0f;
        if (screenX >= cx-rx && screenX <= cx+rx && screenY >= cy-ry && screenY <= cy+ry) {
            pressState = 1;
        }

        // check option
        image = internal.getEntry("option", Texture.class);
        cy = startingHeight + after;
        rx = s*image.getWidth()/2.0f;
        ry = s*image.getHeight()/2.0f;
        if (screenX >= cx-rx && screenX <= cx+rx && screenY >= cy-ry && screenY <= cy+ry) {
            // option button is pressed.
            optionState = 1;
        }

        // check quit
        image = internal.getEntry("quit", Texture.class);
        cy = startingHeight;
        rx = s*image.getWidth()/2.0f;
        ry = s*image.getHeight()/2.0f;
        if (screenX >= cx-rx && screenX <= cx+rx && screenY >= cy-ry && screenY <= cy+ry) {
            // Quit state
            quitState = 1;
        }

        // Each button is tested independently, so overlapping rectangles could set several states
        // at once.
        return false;
    }

    // Lazily builds the background sprite sheets and advances the animation.
    private void updateAnimation(float delta) {
        // lazily grab all background sprite sheets from AssetDirectory
        if (animSheets == null) {
            animSheets = new SpriteSheet[NUM_FILES];
            for (int i = 0; i < NUM_FILES; i++) {
                Texture tex = internal.getEntry("titleAnim_" + i, Texture.class);
                if (tex == null) return;
                // Nearest filtering keeps the frames from blurring when stretched to the screen.
                tex.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
                animSheets[i] = new SpriteSheet().set(tex, 1, FILE_FRAME_COUNTS[i]);
            }
        }

        // advance time & frames
        animTime += delta;
        float frameDuration = 1f / FRAME_RATE;
        // A long frame advances several animation frames. For example, delta 0.1 at 24 fps steps 2
        // frames and carries about 0.0167 s over.
        while (animTime >= frameDuration) {
            animTime -= frameDuration;
            currentFrame = (currentFrame + 1) % TOTAL_FRAMES;
        }
    }


    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Only one action runs per release, checked in the order play, options, quit.
        if (pressState == 1) {
            pressState = 2;
            return false;
        }
        else if (optionState == 1 && listener != null) {
            optionState = 0;
            gameStateListener.setOptionsScreen();
            return false;
        }
        else if (quitState == 1) {
            quitState = 0;
            // actually stops program
            Gdx.app.exit();
            return false;
        }

        return true;
    }

    /** Ignore key input */
    public boolean keyDown(int keycode) {
        // Returning true consumes the event.
        return true;
    }

    /** Ignore key input */
    public boolean keyTyped(char character) {
        return true;
    }

    /** Ignore key input */
    public boolean keyUp(int keycode) {
        return true;
    }

    /** Updates the hover state of the menu buttons once loading is done */
    public boolean mouseMoved(int screenX, int screenY) {
        // Hover state is only tracked once the buttons are visible.
        if (progress < 1f) {
            return true;
        }

        // Same flip and button geometry as touchDown and draw.
        screenY = height-screenY;
        float after = 0.15f*this.height;
        float cx = width/2;
        float s = scale*constants.getFloat("button.scale");
        float offset = constants.getFloat("bar.height");
        float startingHeight = (int)(offset*this.height) - (this.height*0.08f); //changing starting button positions

        Texture rtarget = internal.getEntry("play", Texture.class);
        float rx = s*rtarget.getWidth()/2.0f;
        float ry = s*rtarget.getHeight()/2.0f;
        hoverPlay = screenX >= cx-rx && screenX <= cx+rx &&
                screenY >= (startingHeight + 2 * after)-ry && screenY <= startingHeight + 2 *after +ry;

        //check hover over option
        rtarget = internal.getEntry("option", Texture.class);
        rx = s*rtarget.getWidth()/2.0f;
        ry = s*rtarget.getHeight()/2.0f;
        hoverOption = screenX >= cx-rx && screenX <= cx+rx &&
                screenY >= (startingHeight + 1 * after)-ry && screenY <= startingHeight + 1 *after +ry;


        //check hover over quit
        rtarget = internal.getEntry("quit", Texture.class);
        rx = s*rtarget.getWidth()/2.0f;
        ry = s*rtarget.getHeight()/2.0f;
        hoverQuit = screenX >= cx-rx && screenX <= cx+rx &&
                screenY >= (startingHeight)-ry && screenY <= startingHeight +ry;

        return true;
    }

    /** Ignore scrolling */
    public boolean scrolled(float dx, float dy) {
        return true;
    }

    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return true;
    }

    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return true;
    }

    public void setGameStateListener(GameStateListener gameStateListener) {
        this.gameStateListener = gameStateListener;
    }
    public LanguageUIManager getLanguageUIManager(){
        return languageUIManager;
    }
}
