/*
 * Builds and draws a pause screen on its own scene2d Stage with a fixed 1280x720 FitViewport. The
 * screen has a tinted full-screen shade, a centered panel, and a group holding a title and three
 * clickable entries whose labels are made by LanguageUIManager. Clicks are forwarded to a
 * GameStateListener. showPauseMenu and hidePauseMenu toggle only that group and switch the cursor,
 * while render advances and draws the whole stage.
 */
package com.renribex.flikr.UI.PauseMenuUI;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.renribex.flikr.ExternalSettings.ExternalSettings;
import com.renribex.flikr.GameStateListener;
import com.renribex.flikr.Languages.LanguageManager;
import com.renribex.flikr.Languages.LanguageUIManager;
import com.renribex.flikr.UI.Cursor.CursorManager;

import edu.cornell.gdiac.assets.AssetDirectory;
import edu.cornell.gdiac.graphics.SpriteBatch;

/**
 * PauseMenu class renders the pause menu UI.
 */
public class PauseMenu implements PauseMenuInterface {

    // ***** UI Management *****
    private ExternalSettings externalSettings;
    /**
     * Stays null until setListener is called, and the click handlers call it directly, so the
     * listener must be set before input reaches the stage.
     */
    private GameStateListener gameStateListener;
    private Stage stage;

    // ***** UI Components *****
    private Texture pauseTexture;
    private Texture shadeTexture;
    private Image pauseImage;
    private Image bgShader;
    private Group pauseGroup;

    // ***** Constants *****
    private final int M1 = 1;
    private final int M2 = 2;
    private final int L = 3;

    // ***** Translations *****
    private LanguageUIManager languageUIManager;

    // ***** Camera *****
    private float idealWidth = 1280f;
    private float idealHeight = 720f;

    /**
     * Constructor for PauseMenu. Creates a new PauseMenu object.
     *
     * @param spriteBatch The spritebatch to use for rendering.
     */
    public PauseMenu(SpriteBatch spriteBatch, AssetDirectory directory,
            ExternalSettings externalSettings) {
        this.externalSettings = externalSettings;

        // FitViewport keeps the world at 1280x720 and scales it to the window, so every position
        // below is in these fixed units.
        this.stage = new Stage(new FitViewport(idealWidth, idealHeight), spriteBatch);

        this.shadeTexture = new Texture(Gdx.files.internal("UI/bgShade.png"));
        this.bgShader = new Image(shadeTexture);
        // Scales the texture's red channel to 0.7 and sets alpha to 0.8, so whatever was drawn
        // before this stage shows through.
        this.bgShader.setColor(0.7f, 1f, 1f, 0.8f);
        this.bgShader.setSize(idealWidth, idealHeight);
        // Added first so it is drawn beneath the panel and the group, because a stage draws its
        // children in the order they were added.
        this.stage.addActor(bgShader);

        // Pause menu background.
        this.pauseTexture = new Texture(Gdx.files.internal("UI/pauseMenu.png"));
        this.pauseImage = new Image(pauseTexture);
        this.pauseImage.setSize(idealWidth * 0.9f, idealHeight * 0.85f);
        // The panel is 1152x612, so centering puts it at (64, 54).
        this.pauseImage.setPosition(idealWidth / 2 - pauseImage.getWidth() / 2,
                idealHeight / 2 - pauseImage.getHeight() / 2);
        this.stage.addActor(this.pauseImage);

        // Language
        this.languageUIManager = LanguageUIManager.getInstance(directory);

        // Create pause menu
        createPauseMenu();

        // createPauseMenu builds every label through languageUIManager, so it can only run after
        // that field is assigned.
        this.pauseGroup.setVisible(true);
    }

    /**
     * Each entry is a bare Actor, which draws nothing itself, placed relative to the center (640,
     * 360), followed by its language label. The title sits at (625, 470), options at (625, 392),
     * resume at (625, 320) and exit at (625, 250).
     */
    public void createPauseMenu() {
        this.pauseGroup = new Group();

        // Retrieve the center of the camera.
        float centerX = idealWidth / 2;
        float centerY = idealHeight / 2;

        // Center
        Actor pauseTitle = new Actor();
        pauseTitle.setPosition(centerX - 15, centerY + 110);
        pauseGroup.addActor(languageUIManager.makeButtonLabel(pauseTitle, "paused", L, Align.center));
        pauseGroup.addActor(pauseTitle);

        // OPTIONS Button
        Actor optionsButton = new Actor();
        optionsButton.setPosition(centerX - 15, centerY + 110 - 78);
        optionsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                gameStateListener.setOptionsScreen();
            }
        });
        this.pauseGroup.addActor(languageUIManager.makeButtonLabel(optionsButton, "options", M1, Align.center));
        this.pauseGroup.addActor(optionsButton);

        // RESUME Button
        Actor resumeButton = new Actor();
        resumeButton.setPosition(centerX - 15, centerY - 40);
        resumeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                gameStateListener.setPauseMenu();
            }
        });
        this.pauseGroup.addActor(languageUIManager.makeButtonLabel(resumeButton, "resume", M1, Align.center));
        this.pauseGroup.addActor(resumeButton);

        // EXIT Button
        Actor exitButton = new Actor();
        exitButton.setPosition(centerX - 15, centerY - 110);
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Makes the same setPauseMenu call that resume makes before asking for the level
                // selection screen.
                gameStateListener.setPauseMenu();
                gameStateListener.setLevelSelectionScreen();
            }
        });
        this.pauseGroup.addActor(languageUIManager.makeButtonLabel(exitButton, "exit",M2, Align.center));
        this.pauseGroup.addActor(exitButton);

        // Add pauseGroup to stage after.
        this.stage.addActor(pauseGroup);
    }

    public void refreshLanguage() {
        // Copies LanguageManager's current language into languageUIManager and does not rebuild
        // pauseGroup itself.
        languageUIManager.setLanguage(LanguageManager.getInstance().getLanguage());
    }

    @Override
    public void setListener(GameStateListener gameStateListener) {
        this.gameStateListener = gameStateListener;
    }

    /**
     * Shows the pause menu.
     */
    public void showPauseMenu() {
        this.pauseGroup.setVisible(true);

        CursorManager.getInstance().setCursor(CursorManager.CursorType.Menu);
    }

    /**
     * Hides the pause menu.
     */
    public void hidePauseMenu() {
        // Only the group is hidden; the shade and panel are direct stage children and are still
        // drawn whenever render is called.
        this.pauseGroup.setVisible(false);

        CursorManager.getInstance().setCursor(CursorManager.CursorType.Game);
    }


    // ~~~~ Core Game Logic ~~~~
    /**
     * Renders the pause menu.
     * 
     * @param delta The time in seconds since the last render.
     */
    public void render(float delta) {
        this.stage.act(delta);
        this.stage.draw();
    }

    /**
     * Disposes of any resources used by the pause menu.
     */
    public void dispose() {
        // Stage.dispose does not free the textures behind its Images, so both are released
        // separately.
        this.stage.dispose();
        this.pauseTexture.dispose();
        this.shadeTexture.dispose();
    }

    /**
     * The ClickListeners only fire if this stage receives input, and this class never registers it
     * as an input processor.
     */
    public Stage getStage() {
        return stage;
    }
}
