/*
 * Builds and runs the end-of-level results screen: a scene2d stage in a fixed 1280x720 virtual
 * space, showing the time, health and, when the level defines goals, items and moths rows, plus a
 * letter grade. The constructor reads the player's counters once and lays out all actors;
 * calculateScore turns those values and the level's "results" goals into a grade string.
 * setListener must be called for the invisible continue and replay hit areas to receive input,
 * render advances a looping sprite-sheet animation drawn over the stage, and dispose frees the
 * stage and both textures.
 */
package com.renribex.flikr.UI.EndScenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.renribex.flikr.GameStateListener;
import com.renribex.flikr.Languages.LanguageManager;
import com.renribex.flikr.Languages.LanguageUIManager;
import com.renribex.flikr.UI.Cursor.CursorManager;
import com.renribex.flikr.nodes.GameObject.Entity.PlayerObject;
import com.renribex.flikr.nodes.levelScene.LevelScene;

import edu.cornell.gdiac.assets.AssetDirectory;
import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.graphics.SpriteSheet;

public class ResultsScreen {
    /**
     * Item and moth counts are copied from the player at construction, so later changes to the
     * player do not alter the screen.
     */
    private PlayerObject player;
    private LevelScene levelScene;
    private float timeTaken;
    private int itemsCollected;
    private int mothsKilled;
    private Stage stage;
    private Texture resultsTexture;
    private BitmapFont font;
    private BitmapFont scoreFont;
    private BitmapFont titleFont;
    private Label scoreLabel;
    private BitmapFont gradeFont;
    private float idealWidth = 1280f;
    private float idealHeight = 720f;
    private GameStateListener listener;
    private int heartsRemaining;
    private LanguageUIManager langUI;
    private int lastLang = -1;

    private SpriteSheet resultsSheet;
    private int currentFrame = 0;
    /**
     * Must match the column count passed to SpriteSheet.set, since frames wrap modulo this value.
     */
    private int totalFrames = 52;
    private float animTime = 0f;
    /**
     * Seconds per frame; with 52 frames one loop takes at least 2.6 seconds.
     */
    private float animPeriod = 0.05f;
    private float animX, animY, animW, animH;

    public ResultsScreen(SpriteBatch batch, PlayerObject player, LevelScene levelScene, String levelPrefix, JsonValue levelData, float timeTaken, AssetDirectory directory) {
        this.player = player;
        this.levelScene = levelScene;
        this.timeTaken = timeTaken;
        this.itemsCollected = player.getItemsCollected();
        this.mothsKilled = player.getMothsKilled();
        langUI = LanguageUIManager.getInstance(directory);


        float centerX = idealWidth / 2;
        float centerY = idealHeight / 2;

        stage = new Stage(new FitViewport(idealWidth, idealHeight), batch);

        Texture animTexture = new Texture(Gdx.files.internal("UI/winAnimation2.png"));
        // One row of 52 frames, so each region is a fifth of the texture's width divided by ten,
        // i.e. width/52.
        resultsSheet = new SpriteSheet().set(animTexture, 1, totalFrames);
        float animScale = 2.5f;
        animW = resultsSheet.getRegionWidth() * animScale;
        animH = resultsSheet.getRegionHeight() * animScale;
        animX = -30;
        // Vertically centres the scaled frame on the 720-high view, then raises it 27 units.
        animY = centerY - (animH/2)+27;

        resultsTexture = new Texture(Gdx.files.internal("UI/resultsScreen.png"));
        Image resultsImage = new Image(resultsTexture);
        resultsImage.setSize(idealWidth, idealHeight);
        resultsImage.setPosition(0, 0);
        stage.addActor(resultsImage);

        // Font slots 5, 3, 2 and 1 are looked up by index from the language manager; the same slot
        // numbers are passed to makeButtonLabel below.
        font = langUI.getLangFont(5);
        scoreFont = langUI.getLangFont(3);
        titleFont = langUI.getLangFont(2);
        gradeFont = langUI.getLangFont(1);

        Label.LabelStyle style = new Label.LabelStyle(font, Color.valueOf("28160e"));
        Label.LabelStyle gradeStyle = new Label.LabelStyle(titleFont, Color.valueOf("28160e"));

        JsonValue results = levelData.get("results");
        // A row and score term appear only when the goal exists and is positive, so a goal of 0
        // hides the moths row entirely.
        boolean hasMoths = results != null && results.has("mothsKilled") && results.getInt("mothsKilled", 0) > 0;
        boolean hasItems = results != null && results.has("itemsCollected") && results.getInt("itemsCollected", 0) > 0;
        boolean hasTime = results != null && results.has("time");

        float rowH = idealHeight * 0.08f;
        float labelX = centerX + idealHeight * 0.005f;
        // Rows start at 360 + 115.2 = 475.2 and step down 57.6 units each, so skipped rows leave
        // no gap.
        float startY = centerY + idealHeight * 0.16f;
        float currentY = startY;

        Actor resultTitleActor = new Actor();
        // A fresh Actor has width 0, so this lands at x = 840.
        resultTitleActor.setPosition(centerX + resultTitleActor.getWidth() + 200f, startY + 80f);
        Label resultTitle = langUI.makeButtonLabel(resultTitleActor, "results", 4, Align.center);
        stage.addActor(resultTitle);
        stage.addActor(resultTitleActor);

        Actor timeActor = new Actor();
        timeActor.setPosition(labelX, currentY);
        // Each row pairs an anchor actor, which the localized label is built against, with a value
        // label placed 20 units past the anchor's right edge.
        stage.addActor(langUI.makeButtonLabel(timeActor, "timeElapsed", 5, Align.left));
        stage.addActor(timeActor);

        Label timeValue = new Label(levelScene.getStringTime(), style);
        timeValue.setPosition(timeActor.getX() + timeActor.getWidth() + 20f, timeActor.getY());
        stage.addActor(timeValue);
        currentY -= rowH;


        if (hasItems) {
            int itemsGoal = results.getInt("itemsCollected");

            Actor itemsCollectedActor = new Actor();
            itemsCollectedActor.setPosition(labelX, currentY);
            stage.addActor(langUI.makeButtonLabel(itemsCollectedActor, "itemsCollected", 5, Align.left));
            stage.addActor(itemsCollectedActor);


            Label itemsValue = new Label(itemsCollected + " / " + itemsGoal, style);
            itemsValue.setPosition(itemsCollectedActor.getX() + itemsCollectedActor.getWidth() + 20f, itemsCollectedActor.getY());
            stage.addActor(itemsValue);

            currentY -= rowH;
        }

        // HP values are truncated to int for display, e.g. 2.7 of 5 shows "2 / 5", and
        // calculateScore uses this truncated count.
        int maxHearts = (int)player.getDefaultHP();
        heartsRemaining = (int)player.getHP();

        Actor heartsActor = new Actor();
        heartsActor.setPosition(labelX, currentY);
        stage.addActor(langUI.makeButtonLabel(heartsActor, "health", 5, Align.left));
        stage.addActor(heartsActor);

        Label heartsValue = new Label(heartsRemaining + " / " + maxHearts, style);
        heartsValue.setPosition(heartsActor.getX() + heartsActor.getWidth() + 20f, heartsActor.getY());
        stage.addActor(heartsValue);

        currentY -= rowH;

        if (hasMoths) {
            int mothsGoal = results.getInt("mothsKilled");

            Actor mothsActor = new Actor();
            mothsActor.setPosition(labelX, currentY);
            stage.addActor(langUI.makeButtonLabel(mothsActor, "mothsKilled", 5, Align.left));
            stage.addActor(mothsActor);

            Label mothsValue = new Label(mothsKilled + " / " + mothsGoal, style);
            mothsValue.setPosition(mothsActor.getX() + mothsActor.getWidth() + 20f, mothsActor.getY());
            stage.addActor(mothsValue);

            currentY -= rowH;
        }

        Actor gradeTitleActor = new Actor();
        gradeTitleActor.setPosition(centerX + 60f, 240f);
        stage.addActor(langUI.makeButtonLabel(gradeTitleActor, "grade", 2, Align.left));
        stage.addActor(gradeTitleActor);

        scoreLabel = new Label(calculateScore(levelData, hasTime, hasMoths, hasItems), gradeStyle);
        scoreLabel.setPosition(gradeTitleActor.getX() + gradeTitleActor.getWidth() + 20f, gradeTitleActor.getY());
        stage.addActor(scoreLabel);

        Actor continueButton = new Actor();
        // Continue and replay are invisible actors whose bounds act as hit areas over the
        // background art.
        continueButton.setBounds(centerX + 360f, centerY - 155f, 70f , 73f);
        continueButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // The null check lets clicks before setListener do nothing.
                if (listener != null) listener.setLevelSelectionScreen(); //go back to level selection
            }
        });
        stage.addActor(continueButton);

        Actor replayButton = new Actor();
        replayButton.setBounds(centerX - 48f, centerY - 155f, 78f , 73f);
        replayButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) listener.setLevelScene(levelPrefix);
            }
        });
        stage.addActor(replayButton);
    }

    /**
     * Weighted average of per-category ratios in 0..1, divided by the weights actually counted so
     * optional categories don't penalize. Example with no items or moths: time 60 against goal 60
     * gives 0.5*0.4 = 0.2, full health 0.3, total 0.5/0.7 ≈ 0.714, grade B.
     */
    private String calculateScore(JsonValue levelData, Boolean hasTime, Boolean hasMoth, Boolean hasItems) {
        JsonValue results = levelData.get("results");
        // Returned without reading any counters when the level defines no goals.
        if (results == null) return "C";

        float timeWeight = 0.4f;
        float heartsWeight = 0.3f;
        float itemsWeight = 0.15f;
        float mothsWeight = 0.15f;

        float totalWeight = 0f;
        float score = 0f;

        // Time weight is always counted, even when goal or time is 0 and nothing is added to the
        // score.
        totalWeight += timeWeight;
        float timeGoal = results.getFloat("time");

        if (timeGoal > 0 && timeTaken > 0) {
            // Full marks only at zero time, half at exactly the goal, zero at twice the goal or
            // slower; e.g. 30 seconds against 60 gives 0.75.
            float timeRatio = Math.max(0, 1f - (timeTaken / (timeGoal * 2f)));
            score += timeRatio * timeWeight;
        }

        float maxHearts = player.getDefaultHP();
        // Guards the division below; with zero max HP the health term is left out of both score
        // and weight.
        if (maxHearts > 0) {
            totalWeight += heartsWeight;
            float heartsRatio = (float)heartsRemaining / maxHearts;
            score += heartsRatio * heartsWeight;
        }

        if (hasItems) {
            totalWeight += itemsWeight;
            int goal = results.getInt("itemsCollected", 0);
            if (goal > 0) {
                // Capped at 1 so exceeding the goal earns no extra.
                float itemsRatio = Math.min(1f, (float)itemsCollected / goal);
                score += itemsRatio * itemsWeight;
            }
        }

        if (hasMoth){
            totalWeight += mothsWeight;
            int goal = results.getInt("mothsKilled", 0);
            System.out.println(String.format("moth goal: %d", goal));
            if (goal > 0) {
                float mothRatio = Math.min(1f, (float)mothsKilled / goal);
                score += mothRatio * mothsWeight;
            }
            System.out.println(score);
        }

        // totalWeight is at least 0.4 here, so the division is defined.
        score = score / totalWeight;

        System.out.println("final score:" + score);
        // With every other term full, S+ needs a time ratio of at least 0.975, i.e. finishing
        // within 5% of the goal time.
        if (score >= 0.99f) return "S+";
        if (score >= 0.9) return "S";
        if (score >= 0.8f) return "A";
        if (score >= 0.6f) return "B";
        if (score >= 0.4f) return "C";
        return "haha noob";
    }


    public void setListener(GameStateListener listener) {
        this.listener = listener;
        // Routes input to this stage so the hit areas respond; without this call they receive no
        // clicks.
        Gdx.input.setInputProcessor(stage);
    }

    public Stage getStage() { return stage; }

    public void render(float delta) {
        CursorManager.getInstance().setCursor(CursorManager.CursorType.Menu);
        // lastLang starts at -1, so the first render always applies the current language, and
        // later renders only when it changes.
        int currentLang = LanguageManager.getInstance().getLanguage();
        if (currentLang != lastLang) {
            lastLang = currentLang;
            langUI.setLanguage(currentLang);
        }
        // UPDATE
        animTime += delta;
        // Resetting to 0 rather than subtracting the period drops leftover time, so frames never
        // skip on a long delta.
        if (animTime > animPeriod) {
            currentFrame = (currentFrame + 1) % totalFrames;
            resultsSheet.setFrame(currentFrame);
            animTime = 0;
        }

        stage.getViewport().apply(true);
        stage.act(delta);
        stage.draw();

        SpriteBatch spriteBatch = (SpriteBatch) stage.getBatch();
        // Uses the stage camera so the animation is drawn in the same 1280x720 virtual units as
        // the actors.
        spriteBatch.setProjectionMatrix(stage.getCamera().combined);

        // RENDER ANIMATION
        spriteBatch.setColor(Color.WHITE); // Ensure it's not tinted
        // Drawn after stage.draw, so the animation appears on top of all stage actors.
        spriteBatch.begin();
        spriteBatch.draw(resultsSheet, animX, animY, animW, animH);
        spriteBatch.end();
    }

    public void dispose() {
        stage.dispose();
        // The animation texture is only reachable through the sheet, so it is released here.
        resultsSheet.getTexture().dispose();
        resultsTexture.dispose();
    }

    public void resize(int width, int height) {
        // The last argument recentres the camera so the fixed virtual layout stays aligned after a
        // resize.
        stage.getViewport().update(width, height, true);
    }


}
