/*
 * Builds a level-select screen from a JSON config and the completion state held by LevelManager,
 * and forwards clicks to a GameStateListener. The whole stage is torn down and rebuilt by
 * buildButtons() from the constructor, show() and resize(), so each button always shows the
 * current status and screen size. Every texture made during a build is kept in buttonTextures and
 * freed at the start of the next build or in dispose(); only the background lives for the whole
 * screen. Clicks do nothing until setListener() has supplied a listener.
 */
package com.renribex.flikr.nodes.LevelSelection;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.renribex.flikr.GameStateListener;
import com.renribex.flikr.UI.Cursor.CursorManager;

import edu.cornell.gdiac.graphics.SpriteBatch;

public class LevelSelection implements LevelSelectionInterface, Screen {
    private final Stage stage;
    private final Skin skin;
    private GameStateListener listener;
    private BitmapFont font;
    private Texture background;
    /**
     * Holds every texture made by the current build: two per shown level plus one for the back
     * arrow.
     */
    private final Array<Texture> buttonTextures = new Array<>();
    /**
     * Read for the node list and each level's status on every build; nothing in this class marks a
     * level completed.
     */
    private final LevelManager levelManager;

    /**
     * Expected to hold "background", a "backArrow" block, and four texture blocks ("unlocked",
     * "hover", "completed", "completedH") keyed by level index, with "width" and "height" in the
     * "unlocked" and "hover" blocks.
     */
    private JsonValue levelSelectionValue;
    private final SpriteBatch batch;

    /**
     * Locked levels are hidden only when this is false.
     */
    private boolean devMode = true;

    /**
     * The constructor already builds the UI from Gdx.graphics, so the graphics context must exist
     * when this screen is created.
     */
    public LevelSelection(JsonValue levelSelectionValue, SpriteBatch batch, LevelManager levelManager) {
        this.levelManager = levelManager;
        this.levelSelectionValue = levelSelectionValue;
        this.batch = batch;

        stage = new Stage(new ScreenViewport(), batch);
        skin = new Skin();

        // One default font backs both registered styles, so buttons and labels share its lifetime.
        font = new BitmapFont();

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.font = this.font;
        skin.add("default", style);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = this.font;
        skin.add("default", labelStyle);

        // The background is outside buttonTextures, so it survives each rebuild and is disposed
        // only in dispose().
        background = new Texture(Gdx.files.internal(levelSelectionValue.getString("background")));
        // This first build gives the screen a valid stage before show() is called, and show()
        // rebuilds it again.
        buildButtons();
    }

    @Override
    public void setListener(GameStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void setInputProcessor() {
        // Points input at the stage without rebuilding it, unlike show().
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void show() {
        CursorManager.getInstance().setCursor(CursorManager.CursorType.Menu);

        // rebuild UI (apply unlocks/locks)
        buildButtons();

        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void hide() {
        // Clearing the processor stops the hidden stage from receiving input.
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void render(float delta) {
        // The grey clear colour only shows where the background image does not cover the window.
        Gdx.gl.glClearColor(0.5f, 0.5f, 0.5f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.act(delta);
        stage.draw();
    }

    @Override
    public void dispose() {
        // Disposing the stage first drops its actors before the textures they draw are freed
        // below.
        stage.dispose();
        skin.dispose();
        font.dispose();

        if (background != null) {
            background.dispose();
        }

        for (Texture t : buttonTextures) {
            t.dispose();
        }
        buttonTextures.clear();
    }

    @Override
    public void resize(int width, int height) {
        // Centring the camera puts the origin at the bottom-left corner, so pixel coordinates from
        // Gdx.graphics match stage coordinates.
        stage.getViewport().update(width, height, true);
        // Positions and sizes are computed from pixel screen size, so everything is rebuilt after
        // the viewport changes.
        buildButtons();
    }

    @Override
    public void pause() {}

    @Override
    public void resume() {}

    /**
     * Rebuilds the whole stage. Called from the constructor, show() and resize(), so each call
     * must free the textures made by the previous one.
     */
    private void buildButtons() {
        // Every width, height and position fraction in the config is multiplied by these pixel
        // sizes.
        final float screenW = Gdx.graphics.getWidth();
        final float screenH = Gdx.graphics.getHeight();

        // Clean up previous textures
        for (Texture t : buttonTextures) {
            t.dispose();
        }
        buttonTextures.clear();
        // Clearing the stage also drops the old listeners, whose closures still reference the
        // textures just disposed.
        stage.clear();

        // Background
        Image bg = new Image(background);
        bg.setSize(screenW, screenH);
        bg.setPosition(0, 0);
        stage.addActor(bg);

        buildBackArrow(screenW, screenH);

        // Buttons (Levels)
        Array<LevelNode> nodes = levelManager.getNodes();

        // These blocks are read once per build and captured by the listeners below.
        JsonValue unlocked = levelSelectionValue.get("unlocked");
        JsonValue hover = levelSelectionValue.get("hover");
        JsonValue completed = levelSelectionValue.get("completed");
        JsonValue completedH = levelSelectionValue.get("completedH");

        for (int i = 0; i < nodes.size; i++) {
            final LevelNode node = nodes.get(i);
            // Status is read again on every build, so levels completed since the last show()
            // switch to their completed textures.
            LevelNode.LevelStatus status = levelManager.getStatus(node.id);

            // A locked node that is shown takes the else branch below and uses the unlocked
            // textures. A skipped node still advances i, so texture keys stay tied to graph
            // position.
            if (status == LevelNode.LevelStatus.LOCKED && !devMode) {
                continue;
            }

            // posX is measured from the left. With posX 0.5 and a width of 1280, x = 640, which
            // becomes the button's bottom-left corner.
            float x = node.posX * screenW;
            // posY is measured from the top. With posY 0.25 and a height of 720, y = 540.
            float y = (1f - node.posY) * screenH;

            // Texture keys follow the node's position in the graph, not its id. The third node
            // uses "u3", "h3", "c3" and "cH3".
            String index = String.valueOf(i + 1);
            String unlockedKey = "u" + index;
            String hoverKey = "h" + index;
            String completedKey = "c" + index;
            String completedHKey = "cH" + index;

            final Texture defaultTexture;
            final Texture hoverTexture;

            // Only COMPLETED picks the completed pair; UNLOCKED and any shown LOCKED level share
            // the unlocked and hover pair.
            if (status == LevelNode.LevelStatus.COMPLETED) {
                defaultTexture = new Texture(Gdx.files.internal(completed.getString(completedKey)));
                hoverTexture = new Texture(Gdx.files.internal(completedH.getString(completedHKey)));
            } else {
                defaultTexture = new Texture(Gdx.files.internal(unlocked.getString(unlockedKey)));
                hoverTexture = new Texture(Gdx.files.internal(hover.getString(hoverKey)));
            }

            buttonTextures.add(defaultTexture);
            buttonTextures.add(hoverTexture);

            final Image button = new Image(defaultTexture);
            button.setPosition(x, y);
            // Both normal sizes come from the "unlocked" block, completed buttons included.
            button.setSize(unlocked.getFloat("width") * screenW, unlocked.getFloat("height") * screenH);

            button.addListener(new ClickListener() {
                @Override
                public void enter(InputEvent event, float ex, float ey, int pointer, Actor fromActor) {
                    // Hover swaps the drawable, takes its size from the "hover" block and shifts
                    // the position, so the hover image can differ in size from the normal one.
                    button.setDrawable(new TextureRegionDrawable(new TextureRegion(hoverTexture)));
                    button.setSize(hover.getFloat("width") * screenW, hover.getFloat("height") * screenH);
                    // This offset is in fixed pixels and does not scale with the screen, unlike
                    // the sizes.
                    button.setPosition(x - 6.5f, y - 3f);
                }

                @Override
                public void exit(InputEvent event, float ex, float ey, int pointer, Actor toActor) {
                    // Exit restores the normal texture, size and position, undoing everything
                    // enter changed.
                    button.setDrawable(new TextureRegionDrawable(new TextureRegion(defaultTexture)));
                    button.setSize(unlocked.getFloat("width") * screenW, unlocked.getFloat("height") * screenH);
                    button.setPosition(x, y);
                }

                @Override
                public void clicked(InputEvent event, float cx, float cy) {
                    // Without a listener, a click does nothing.
                    if (listener != null) {
                        // The node's id, not its index, identifies the level for the listener.
                        listener.setLevelScene(node.id);
                    }
                }
            });
            // A right click opens the level in the level editor.
            button.addListener(new ClickListener(Input.Buttons.RIGHT) {
                @Override
                public void clicked(InputEvent event, float cx, float cy) {
                    if (listener != null) {
                        listener.setLevelEditorScreen(node.id);
                    }
                }
            });

            stage.addActor(button);
        }
    }

    private void buildBackArrow(float screenW, float screenH) {
        // Unlike the level buttons, the arrow's config block names its texture directly instead of
        // by index.
        JsonValue backArrow = levelSelectionValue.get("backArrow");
        Texture arrowTexture = new Texture(Gdx.files.internal(backArrow.getString("backArrowTexture")));
        // Adding the arrow texture here means the next build or dispose() frees it with the button
        // textures.
        buttonTextures.add(arrowTexture);

        // Scale with screen size
        float w = backArrow.getFloat("width") * screenW;
        float h = backArrow.getFloat("height") * screenH;

        // Margin from edges
        float margin = screenW * 0.02f; // 2% margin
        float x = margin;
        // With a 1280 by 720 screen and a height of 0.1, h = 72 and margin = 25.6, so y = 720 - 72
        // - 25.6 = 622.4.
        float y = screenH - h - margin; // top-left

        final Image backButton = new Image(arrowTexture);
        backButton.setSize(w, h);
        backButton.setPosition(x, y);

        // The default ClickListener reacts to the left button only, so a right click on the arrow
        // does nothing.
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float cx, float cy) {
                if (listener != null) {
                    listener.setTitleScreen();
                }
            }
        });

        stage.addActor(backButton);
    }
}
