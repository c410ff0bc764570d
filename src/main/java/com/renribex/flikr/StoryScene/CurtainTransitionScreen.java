/*
 * Plays a curtain animation from a sprite sheet while handing the display from one screen to
 * another. For the first second the curtain closes over the outgoing screen, which keeps rendering
 * underneath. Once the curtain is fully closed, the outgoing screen is hidden and disposed, and
 * the incoming one is shown, resized and rendered instead. After a short hold the curtain reopens
 * over the incoming screen. When the full time has passed, control goes back to the game and this
 * screen frees its own batch and texture.
 */
package com.renribex.flikr.StoryScene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.GDXRoot;

import edu.cornell.gdiac.graphics.SpriteBatch;

public class CurtainTransitionScreen implements Screen {
    private final GDXRoot game;
    private final Screen outgoing;
    private final Screen incoming;
    private final SpriteBatch batch;
    private final OrthographicCamera uiCamera;
    private final TextureRegion[] frames;
    private final int frameCount;
    private int animeframe = 0;
    private Texture texture;

    /**
     * Seconds since the first render, summed from each dt; it drives both the screen swap and
     * which curtain frame is drawn.
     */
    private float animTime = 0f;
    private static final float CLOSE_DURATION = 1f;
    private static final float HOLD_DURATION = 0.3f;
    private static final float OPEN_DURATION = 1f;
    private static final float TOTAL_DURATION = CLOSE_DURATION + HOLD_DURATION + OPEN_DURATION;

    /**
     * Set once, on the first frame at or past CLOSE_DURATION; from then on render, pause and
     * resume go to the incoming screen instead of the outgoing one.
     */
    private boolean swapped = false;

    public CurtainTransitionScreen(GDXRoot game, JsonValue curtainJson,
                                   Screen outgoing, Screen incoming) {
        this.game = game;
        this.outgoing = outgoing;
        this.incoming = incoming;
        texture = new Texture(Gdx.files.internal(curtainJson.getString("curtainTexture")));

        batch = new SpriteBatch();
        uiCamera = new OrthographicCamera();
        uiCamera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        int frameW = 640;
        int frameH = 360;
        int margin = 5;
        // Each cell is the 640x360 frame plus a 5-pixel margin on both sides, so a 1950x1110 sheet
        // gives 3 columns, 3 rows and 9 frames, numbered row by row from the top-left.
        int cellW = 650;
        int cellH = 370;
        int cols = texture.getWidth() / cellW;
        int rows = texture.getHeight() / cellH;
        frameCount = cols * rows;
        frames = new TextureRegion[frameCount];
        int i = 0;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int srcX = c * cellW + margin;
                int srcY = r * cellH + margin;
                frames[i++] = new TextureRegion(texture,
                        srcX, srcY, frameW, frameH);
            }
        }
    }

    @Override
    public void render(float dt) {
        animTime += dt;
        // The swap runs before anything is drawn, so the incoming screen is already rendered under
        // the curtain on the frame it becomes active; outgoing may be null, in which case only the
        // incoming side is handled.
        if (!swapped && animTime >= CLOSE_DURATION) {
            if(outgoing != null) {
                outgoing.hide();
                outgoing.dispose();
            }
            incoming.show();
            // show() may claim input; it is handed back in onTransitionComplete.
            Gdx.input.setInputProcessor(null);
            incoming.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            swapped = true;
        }

        if(!swapped){
            if(outgoing != null) {
                outgoing.render(dt);
            }
        }
        else {
            incoming.render(dt);
        }

        float progress;
        if (animTime < CLOSE_DURATION) {
            progress = Interpolation.pow2Out.apply(animTime / CLOSE_DURATION);
        } else if (animTime < CLOSE_DURATION + HOLD_DURATION) {
            // Curtain stays fully closed
            progress = 1f;
        } else if (animTime < TOTAL_DURATION) {
            // Curtain opens over the new scene
            float t = (animTime - CLOSE_DURATION - HOLD_DURATION) / OPEN_DURATION;
            progress = 1f - Interpolation.pow2In.apply(t);
        } else {
            // Once TOTAL_DURATION is reached nothing is drawn on this frame, and the batch and
            // texture are disposed here, so render must not run on this object again afterwards.
            game.onTransitionComplete(incoming);
            dispose();
            return;
        }

        // Progress from 0 to 1 picks a frame: with 9 frames, progress 0.5 gives frame 4, and
        // progress 1 would give 9, so it is clamped to 8. While opening, progress falls, so the
        // frames play back in reverse.
        animeframe = Math.min((int) (progress * frameCount),
                frameCount - 1);
        TextureRegion frame = frames[animeframe];

        batch.setProjectionMatrix(uiCamera.combined);
        batch.begin(uiCamera);
        batch.draw(frame, 0, 0,
                Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        batch.end();
    }

    @Override
    public void resize(int width, int height) {
        uiCamera.setToOrtho(false, width, height);
        if(!swapped && outgoing != null) {
            outgoing.resize(width, height);
        }else{
            incoming.resize(width, height);
        }
    }
    /**
     * Clearing the input processor keeps clicks from reaching either wrapped screen while the
     * curtain runs.
     */
    @Override public void show() {
        Gdx.input.setInputProcessor(null);
    }
    @Override public void hide() {}
    @Override public void pause() {if(!swapped){if(outgoing != null){outgoing.pause();}}else{incoming.pause();}}
    @Override public void resume() {if(!swapped){if(outgoing != null){outgoing.resume();}}else{incoming.resume();}}
    @Override public void dispose() { batch.dispose(); texture.dispose();
    }
}
