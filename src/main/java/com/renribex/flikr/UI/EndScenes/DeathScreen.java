/*
 * Shows a death screen as a scene2d stage: a full-screen background, a retry button and a quit
 * button, each an image with a localized label, plus a looping sprite-sheet animation drawn over
 * the stage on every render. Layout is derived from the current window size against a 1280 by 720
 * reference, and resize rebuilds every actor from scratch. Retry asks the listener to load the
 * level named by levelPrefix, and quit asks it for the level selection screen. Clicks do nothing
 * until setListener supplies a listener. dispose frees the stage and the textures this screen
 * loaded.
 */
package com.renribex.flikr.UI.EndScenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.renribex.flikr.GameStateListener;
import com.renribex.flikr.Languages.LanguageUIManager;
import com.renribex.flikr.UI.Cursor.CursorManager;

import edu.cornell.gdiac.assets.AssetDirectory;
import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.graphics.SpriteSheet;

public class DeathScreen  {
    private Texture deathScreen;
    private Texture retryTex, quitTex, animTex;
    private Stage stage;
    private GameStateListener listener;
    private LanguageUIManager languageUIManager;
    private String levelPrefix;
    private SpriteSheet deathSheet;

    private int deathCurrentFrame = 0;
    /**
     * The sheet is one row of 28 frames; advancing one frame every 0.05 s means a full loop takes
     * at least 1.4 s.
     */
    private int deathTotalFrames = 28;
    private float deathAnimationTime = 0f;
    private float deathAnimationPeriod = 0.05f;

    // Animation position
    private float animX, animY, animW, animH;

    // Retry button position
    private float retryX, retryY, retryW, retryH;

    // Quit button position
    private float quitX, quitY, quitW, quitH;

    public DeathScreen(SpriteBatch batch, AssetDirectory assets, JsonValue levelConstants, String levelPrefix) {
        languageUIManager = LanguageUIManager.getInstance(assets);
        this.levelPrefix = levelPrefix;
        // ScreenViewport maps one world unit to one pixel, so every position below is in window
        // pixels.
        stage = new Stage(new ScreenViewport(), batch);

        deathScreen = new Texture(Gdx.files.internal("UI/deathScreen.png"));
        animTex = new Texture(Gdx.files.internal("UI/deathAnimation.png"));
        deathSheet = new SpriteSheet().set(animTex, 1, deathTotalFrames);
        retryTex = new Texture(Gdx.files.internal("loading/playButton.png"));
        // Retry and quit each load their own Texture from the same image, and each is disposed on
        // its own in dispose.
        quitTex = new Texture(Gdx.files.internal("loading/playButton.png"));

        // perform build
        build(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    private void build(int w, int h) {
        // Removes the actors of any earlier build, so a resize does not stack duplicate buttons.
        stage.clear();
        CursorManager.getInstance().setCursor(CursorManager.CursorType.Menu);
        float scaleX         = w / 1280f;
        float scaleY         = h / 720f;

        // Taking the smaller scale keeps text within both dimensions: at 1920 by 720, scaleX is
        // 1.5 and scaleY is 1, so text scale is 1.
        float textScale = Math.min(scaleX, scaleY);
        
        final float centerX = w / 2f;
        final float centerY = h / 2f;

        // Background - fills entire screen
        Image backgroundImg = new Image(deathScreen);
        backgroundImg.setSize(w, h);
        backgroundImg.setPosition(0, 0);
        stage.addActor(backgroundImg);

        // Animation - scaled to 1.7x, centered horizontally and placed slightly below the vertical center
        float scale = 1.7f;
        animW = deathSheet.getRegionWidth() * scale * scaleX;
        animH = deathSheet.getRegionHeight() * scale * scaleY;
        animX = centerX - animW / 2f;
        // Dividing by 1.8 rather than 2 shifts the animation down: with animH 180, animY is
        // centerY minus 100, leaving 80 pixels above the center and 100 below.
        animY = centerY - animH / 1.8f;

        // Buttons - scaled to 0.7x width and 0.9x height, positioned left and right of center
        retryW = retryTex.getWidth() * 0.7f * scaleX;
        retryH = retryTex.getHeight() * 0.9f * scaleY;
        quitW = quitTex.getWidth() * 0.7f * scaleX;
        quitH = quitTex.getHeight() * 0.9f * scaleY;

        // Space between buttons and center
        float buttonOffsetFromCenter = 140f * scaleX;
        // The retry button's right edge and the quit button's left edge sit the same distance
        // either side of center; at 1280 wide, centerX is 640, so retry ends at 500 and quit
        // starts at 780.
        retryX = centerX - buttonOffsetFromCenter - retryW;
        // Both buttons share a bottom edge 150 reference pixels below center.
        retryY = centerY - 150f * scaleY;

        quitX = centerX + buttonOffsetFromCenter;
        quitY = centerY - 150f * scaleY;

        // Retry button
        final Image retryImage = new Image(retryTex);
        retryImage.setSize(retryW, retryH);
        retryImage.setPosition(retryX, retryY);
        // Hovering tints the image gray and leaving restores white.
        retryImage.addListener(new ClickListener() {
            @Override
            public void enter(InputEvent e, float x, float y, int p, Actor from) {
                retryImage.setColor(Color.GRAY);
            }

            @Override
            public void exit(InputEvent e, float x, float y, int p, Actor to) {
                retryImage.setColor(Color.WHITE);
            }

            @Override
            public void clicked(InputEvent evt, float x, float y) {
                if (listener != null) {
                    listener.setLevelScene(levelPrefix);
                }
            }
        });

        // An empty actor placed at the button's center, handed to makeButtonLabel together with
        // Align.center.
        final Actor retryActor = new Actor();
        retryActor.setPosition(retryX + retryW / 2f, retryY + retryH / 2f);
        stage.addActor(retryImage);
        stage.addActor(retryActor);

        final Label retryLabel = languageUIManager.makeButtonLabel(retryActor, "retry", 1, Align.center);
        retryLabel.setFontScale(textScale);
        // The label repeats the image's listeners, so hovering or clicking the text acts the same
        // as the image beneath it; the label is added after the image, so scene2d tests it first
        // for hits.
        retryLabel.addListener(new ClickListener() {
            @Override
            public void enter(InputEvent e, float x, float y, int p, Actor from) {
                retryImage.setColor(Color.GRAY);
            }

            @Override
            public void exit(InputEvent e, float x, float y, int p, Actor to) {
                retryImage.setColor(Color.WHITE);
            }

            @Override
            public void clicked(InputEvent evt, float x, float y) {
                if (listener != null) {
                    listener.setLevelScene(levelPrefix);
                }
            }
        });
        stage.addActor(retryLabel);

        // Quit button
        final Image quitImage = new Image(quitTex);
        quitImage.setSize(quitW, quitH);
        quitImage.setPosition(quitX, quitY);
        quitImage.addListener(new ClickListener() {
            @Override
            public void enter(InputEvent e, float x, float y, int p, Actor from) {
                quitImage.setColor(Color.GRAY);
            }

            @Override
            public void exit(InputEvent e, float x, float y, int p, Actor to) {
                quitImage.setColor(Color.WHITE);
            }

            @Override
            public void clicked(InputEvent evt, float x, float y) {
                if (listener != null) {
                    listener.setLevelSelectionScreen();
                }
            }
        });
        final Actor quitActor = new Actor();
        quitActor.setPosition(quitX + quitW / 2f, quitY + quitH / 2f);
        stage.addActor(quitImage);
        stage.addActor(quitActor);

        final Label quitLabel = languageUIManager.makeButtonLabel(quitActor, "quit", 1, Align.center);
        quitLabel.setFontScale(textScale);
        quitLabel.addListener(new ClickListener() {
            @Override
            public void enter(InputEvent e, float x, float y, int p, Actor from) {
                quitImage.setColor(Color.GRAY);
            }

            @Override
            public void exit(InputEvent e, float x, float y, int p, Actor to) {
                quitImage.setColor(Color.WHITE);
            }

            @Override
            public void clicked(InputEvent evt, float x, float y) {
                if (listener != null) {
                    listener.setLevelSelectionScreen();
                }
            }
        });
        stage.addActor(quitLabel);
    }

    public void resize(int w, int h) {
        // The viewport is updated with a centered camera before rebuilding, so new positions match
        // the new window size.
        stage.getViewport().update(w, h, true);
        build(w, h);
    }


    public void setListener(GameStateListener listener) {
        this.listener = listener;
    }

    public Stage getStage() {
        return stage;
    }

    public void render(float delta) {
        // updates the animation
        deathAnimationTime += delta;
        // Leftover time is dropped on reset, so a long delta still advances only one frame per
        // call.
        if (deathAnimationTime > deathAnimationPeriod) {
            // Wraps from frame 27 back to 0 to loop.
            deathCurrentFrame = (deathCurrentFrame + 1) % deathTotalFrames;
            deathSheet.setFrame(deathCurrentFrame);
            deathAnimationTime = 0;
        }

        stage.getViewport().apply(true);
        stage.act(delta);
        stage.draw();

        // Draw animation on top of the stage
        SpriteBatch sb = (SpriteBatch) stage.getBatch();
        // Drawn after stage.draw so it sits on top, using the stage camera so animX and animY
        // share its pixel coordinates.
        sb.setProjectionMatrix(stage.getCamera().combined);
        // Resets the tint so no color left on the batch carries into the animation.
        sb.setColor(Color.WHITE);
        sb.begin();
        sb.draw(deathSheet, animX, animY, animW, animH);
        sb.end();
    }

    public void dispose() {
        // The stage did not create the batch it was given, so the batch stays with the caller.
        stage.dispose();
        deathScreen.dispose();
        // The sheet's texture is animTex, so this frees the animation image.
        deathSheet.getTexture().dispose();
        retryTex.dispose();
        quitTex.dispose();
    }
}
