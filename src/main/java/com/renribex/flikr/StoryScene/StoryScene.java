/*
 * Shows one story image through a StoryCamera and overlays a scene2d stage with a quit button and
 * two arrow buttons. The arrows step the camera back or forward with deltaFrame, and quit calls
 * the game's exitStoryScreen. Each render clears the screen, updates the camera, draws the image,
 * lets the camera do its own rendering and then draws the stage on top. The sprite batch comes
 * from the caller and is shared with the stage, so only the image, atlas, font and stage are
 * disposed here.
 */
package com.renribex.flikr.StoryScene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.renribex.flikr.GDXRoot;
import com.renribex.flikr.GameStateListener;
import com.renribex.flikr.StoryScene.StoryCamera.StoryCamera;

import edu.cornell.gdiac.graphics.SpriteBatch;

public class StoryScene implements Screen, StoryInterface {
    private Texture texture;
    private SpriteBatch batch;
    private GameStateListener listener;
    private GDXRoot game;
    private StoryCamera storyCamera;
    private Stage stage;
    private Texture editorAtlas;
    private BitmapFont font;

    public StoryScene(GDXRoot game, JsonValue storyJson, SpriteBatch batch) {
        this.batch = batch;
        this.game = game;

        texture = new Texture(Gdx.files.internal(storyJson.getString("texture")));

        // The camera is sized to the story image's pixel dimensions and reads its remaining
        // settings from the same JSON.
        storyCamera = new StoryCamera(texture.getWidth(), texture.getHeight(), storyJson);

        // The stage's world size is fixed at the window size when the scene is built; stretch
        // scaling maps it onto later window sizes, so the button positions below stay in those
        // original units.
        stage = new Stage(new ScalingViewport(Scaling.stretch, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), new OrthographicCamera()), batch);

        float padding = storyJson.getFloat("padding");
        editorAtlas = new Texture(Gdx.files.internal(storyJson.getString("editorAtlas")));
        // The atlas holds a 128x64 label background at its top-left, with a 128x64 arrow directly
        // below it.
        TextureRegionDrawable labelTexture = new TextureRegionDrawable(new TextureRegion(editorAtlas, 0, 0, 128, 64));
        TextureRegion buttonTRL = new TextureRegion(editorAtlas, 0, 64, 128, 64);
        TextureRegion buttonTRR = new TextureRegion(editorAtlas, 0, 64, 128, 64); // Reusing texture for the right arrow
        TextureRegionDrawable buttonLeftTexture = new TextureRegionDrawable(buttonTRL);
        TextureRegionDrawable buttonRightTexture = new TextureRegionDrawable(buttonTRR);
        // Both arrow regions cover the same pixels but are separate objects, so flipping this one
        // mirrors only the left arrow; the drawable wraps this same region object, so the flip
        // still applies after the drawable was built.
        buttonTRL.flip(true, false); // Flip the texture for the left arrow

        // Creating the skin styles for labels and buttons
        Skin theme = new Skin();
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal(storyJson.getString("textFont")));
        FreeTypeFontGenerator.FreeTypeFontParameter parameters = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameters.size = storyJson.getInt("fontSize");
        font = generator.generateFont(parameters);
        // The generator is only needed to build the font; the font itself is kept and disposed
        // with the scene.
        generator.dispose();

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = font;
        // Skin keys styles by name and type, so each widget type can have its own "default" entry,
        // and widgets built with this skin pick those entries up.
        theme.add("default", labelStyle);
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = font;
        buttonStyle.up = labelTexture;
        buttonStyle.down = labelTexture;
        buttonStyle.checked = labelTexture;
        theme.add("default", buttonStyle);
        ImageTextButton.ImageTextButtonStyle imageTextButtonStyle = new ImageTextButton.ImageTextButtonStyle(labelTexture, labelTexture, labelTexture, font);
        theme.add("default", imageTextButtonStyle);
        TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
        textFieldStyle.font = font;
        textFieldStyle.fontColor = Color.WHITE;
        theme.add("default", textFieldStyle);

        // Create quit button
        ImageTextButton quitButton = new ImageTextButton("Quit", theme);
        quitButton.setBackground(labelTexture);
        quitButton.setSize(100, 50);
        // With padding 5 the quit button spans x 5 to 105 and y 5 to 55.
        quitButton.setPosition(padding, padding);
        quitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.exitStoryScreen();
            }
        });
        stage.addActor(quitButton);

        ImageButton leftButton = new ImageButton(buttonLeftTexture);
        leftButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                storyCamera.deltaFrame(false);
            }
        });
        // The arrows sit one row above quit: with padding 5 the left spans x 5 to 50 and y 60 to
        // 110, and the right spans x 60 to 105, so together they line up with quit's width,
        // separated by twice the padding.
        leftButton.setSize(50 - padding, 50);
        leftButton.setPosition(padding, 50 + padding * 2);
        stage.addActor(leftButton);

        ImageButton rightButton = new ImageButton(buttonRightTexture);
        rightButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                storyCamera.deltaFrame(true);
            }
        });
        rightButton.setSize(50 - padding, 50);
        rightButton.setPosition(padding * 2 + 50, 50 + padding * 2);
        stage.addActor(rightButton);
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void render(float delta) {
        // The clear comes before the image so each frame starts blank, and the stage is drawn last
        // so the buttons stay on top of the image.
        ScreenUtils.clear(.39f, .58f, .93f, 1);
        storyCamera.update(delta);
        batch.begin(storyCamera);
        // The image is drawn at the origin at its pixel size, the same size the camera was built
        // with.
        batch.draw(texture, 0, 0, texture.getWidth(), texture.getHeight());
        batch.end();
        storyCamera.cameraRender();
        stage.draw();

    }

    @Override
    public void resize(int width, int height) {
        // The camera gets the new window ratio, and the stage viewport is updated with its camera
        // recentred.
        storyCamera.setRatio(width, height);
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        // Resume reclaims input for the stage the same way show does.
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        texture.dispose();
        stage.dispose();
        editorAtlas.dispose();
        font.dispose();

    }

    @Override
    public void setListener(GameStateListener listener) {
        this.listener = listener;
    }

}
