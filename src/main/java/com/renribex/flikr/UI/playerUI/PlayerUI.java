/*
 * Draws the in-game HUD on its own 1280x720 FitViewport stage: an energy bar with a tip, a row of
 * bulb images for hit points, and a play-time label. The constructor reads the player's default
 * HP, max HP and max energy once, loads the textures and a FreeType font, and then calls
 * drawPlayerUI to build the actors. On each render while active, the current HP, energy and
 * InputController play time are copied into those actors before the stage acts and draws.
 * setActive(false) stops both updating and drawing.
 */
package com.renribex.flikr.UI.playerUI;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.renribex.flikr.InputController.ICI;
import com.renribex.flikr.InputController.InputController;
import com.renribex.flikr.nodes.GameObject.Entity.PlayerObject;

import edu.cornell.gdiac.graphics.SpriteBatch;

/**
 * PlayerUI class renders the player's UI.
 */
public class PlayerUI implements PlayerUIInterface {

    // ***** Game Objects *****
    private PlayerObject player;

    // ***** Textures *****
    private Texture bulb;
    private Texture bulbBroken;
    private Texture bulbBlue;
    private Texture energyBar;
    private Texture energyTip;
    private Texture energyBase;

    // ***** UI Components *****
    private Image[] bulbs;
    private Image barImage;
    private Image barTipImage;
    private Image barBaseImage;
    private Drawable bulbDrawable;
    private Drawable bulbBrokenDrawable;
    private Drawable bulbBlueDrawable;
    private Stage stage;
    private BitmapFont font;
    private Label timerLabel;

    // ***** State Variables *****
    private boolean active;
    /**
     * Bulbs below this index are base bulbs, which turn broken when lost. Bulbs from here up to
     * maxHP are bonus bulbs, which stay hidden unless filled.
     */
    private int defaultHP;
    /**
     * Fixes the bulb array length at construction. Both HP values are truncated to int.
     */
    private int maxHP;
    private float maxEnergy;

    // ***** Camera *****
    private float idealWidth = 1280f;
    private float idealHeight = 720f;

    /**
     * Creates a new PlayerUI object.
     * 
     * @param spriteBatch The spritebatch to use for rendering.
     * @param player      The player object.
     */
    public PlayerUI(SpriteBatch spriteBatch, PlayerObject player) {
        this.player = player;

        this.defaultHP = (int) player.getDefaultHP();
        this.maxHP = (int) player.getMaxHP();
        this.maxEnergy = player.getMaxEnergy();

        // Init stage.
        this.stage = new Stage(new FitViewport(idealWidth, idealHeight), spriteBatch);

        // Init textures.
        this.energyBar = new Texture(Gdx.files.internal("UI/energyBar.png"));
        this.energyTip = new Texture(Gdx.files.internal("UI/energyTip.png"));
        this.energyBase = new Texture(Gdx.files.internal("UI/energyBase1.png"));

        this.bulb = new Texture(Gdx.files.internal("UI/lightbulbV2.png"));
        this.bulbBroken = new Texture(Gdx.files.internal("UI/lightbulbBrokenV2.png"));
        this.bulbBlue = new Texture(Gdx.files.internal("UI/lightbulbBlue.png"));

        // Init drawables.
        this.bulbDrawable = new TextureRegionDrawable(new TextureRegion(bulb));
        this.bulbBrokenDrawable = new TextureRegionDrawable(new TextureRegion(bulbBroken));
        this.bulbBlueDrawable = new TextureRegionDrawable(new TextureRegion(bulbBlue));

        // Init font & label.
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(
                Gdx.files.internal("fonts/gabriele-bad.ttf"));

        FreeTypeFontGenerator.FreeTypeFontParameter fontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        fontParameter.size = 40;
        fontParameter.color = Color.WHITE;

        this.font = generator.generateFont(fontParameter);
        // The generated font stays usable after the generator is freed, and dispose releases it.
        generator.dispose(); // Dispose generator after use

        Label.LabelStyle labelStyle = new Label.LabelStyle(font, Color.WHITE);
        this.timerLabel = new Label("00:00", labelStyle);
        // Anchors the label's top-right corner. updatePlayerUI moves it on every update.
        this.timerLabel.setPosition(idealWidth - 40f, idealHeight - 50f, Align.topRight);

        this.stage.addActor(timerLabel);

        this.active = true;

        // Builds the bar and bulb actors. Every call to drawPlayerUI adds a fresh set of actors to
        // the stage, and the constructor makes one call.
        drawPlayerUI(spriteBatch);
    }

    @Override
    public void drawPlayerUI(SpriteBatch spriteBatch) {
        // Create an Image for the background bar.
        this.barBaseImage = new Image(energyBase);
        this.barBaseImage.setSize(energyBase.getWidth() * 0.75f, energyBase.getHeight() * 0.75f);
        // The base bar is scaled to 75% and pinned 110 units below the top, at y = 610.
        this.barBaseImage.setPosition(15f, idealHeight - 110f);
        this.stage.addActor(barBaseImage);

        // Create Image for foreground bar.
        this.barImage = new Image(energyBar);
        this.barImage.setAlign(Align.left);
        this.barImage.setSize(energyBar.getWidth() * 0.75f, energyBar.getHeight() * 0.76f);
        // The left edge stays at x = 105 while updateEnergyUI changes only the width, so the bar
        // shrinks from the right.
        this.barImage.setPosition(105f, idealHeight - 76.375f);
        this.stage.addActor(barImage);

        // Create Energy Bar Tip
        this.barTipImage = new Image(energyTip);
        this.barTipImage.setAlign(Align.left);
        this.barTipImage.setSize(energyTip.getWidth() * 0.75f, energyTip.getHeight() * 0.76f);
        // The tip is placed at the full-width right end, computed from the texture width rather
        // than the current bar width, so it never follows the shrinking bar.
        this.barTipImage.setPosition(this.barImage.getX() + energyBar.getWidth() * 0.75f,
                this.barImage.getY() + 2.3f);
        this.barTipImage.setVisible(true);
        this.stage.addActor(barTipImage);

        // Create Light Bulbs.
        this.bulbs = new Image[this.maxHP];
        for (int i = 0; i < this.maxHP; i++) {
            bulbs[i] = new Image(bulbDrawable);
            bulbs[i].setSize(80f, 62f);
            // Bulbs are 80 wide but step only 48, so they overlap. x = 80 + 48i gives 80, 128,
            // 176, and so on, and y = 610 - 40 = 570 for every bulb.
            bulbs[i].setPosition(i * 0.6f * bulbs[i].getWidth() + bulbs[i].getWidth(),
                    barBaseImage.getY() - bulbs[i].getWidth() / 2);
            // Bonus bulbs start hidden, and updateHealthUI shows them once HP reaches their index.
            if (i >= this.defaultHP)
                bulbs[i].setVisible(false);
            this.stage.addActor(bulbs[i]);
        }

        // Applies current HP, energy and time at once instead of waiting for the first render.
        updatePlayerUI();
    }

    /**
     * Updates the player's UI.
     */
    public void updatePlayerUI() {
        // While inactive, the actors keep whatever values they were last given.
        if (!this.active) {
            return;
        }

        updateHealthUI();
        updateEnergyUI();

        this.timerLabel.setText(ICI.getStringTime(InputController.getInstance().getPlayTime()));
        // FitViewport keeps the world size at 1280x720, so this resolves to (1248, 670), 8 units
        // right of the constructor's position.
        this.timerLabel.setPosition(stage.getViewport().getWorldWidth() - 32f,
                stage.getViewport().getWorldHeight() - 50f, Align.topRight);
    }

    /**
     * Updates the health UI.
     */
    public void updateHealthUI() {
        // Clamps HP into [0, maxHP] before truncating. Negative HP lights no bulbs, and surplus HP
        // never indexes past the array.
        int hp = (int) Math.max(0, Math.min(this.player.getHP(), this.maxHP));

        // Update bulb drawables based on HP.
        for (int i = 0; i < bulbs.length; i++) {
            if (i < hp) {
                if (i >= this.defaultHP) {
                    bulbs[i].setVisible(true);
                    bulbs[i].setDrawable(bulbBlueDrawable);
                } else {
                    bulbs[i].setVisible(true);
                    bulbs[i].setDrawable(bulbDrawable);
                }
            } else {
                if (i < this.defaultHP) {
                    bulbs[i].setVisible(true);
                    bulbs[i].setDrawable(bulbBrokenDrawable);
                } else {
                    bulbs[i].setVisible(false);
                }
            }
        }
    }

    /** 
     * Updates the energy UI.
     */
    public void updateEnergyUI() {
        float energy = this.player.getEnergy();

        float fullWidth = energyBar.getWidth() * 0.75f;
        // The ratio is not clamped, so energy above maxEnergy widens the bar past fullWidth. For
        // example, a 400-pixel texture gives fullWidth 300, so energy 25 of 100 gives a bar 75
        // wide.
        float energyPercentage = energy / this.maxEnergy;

        this.barImage.setWidth(fullWidth * energyPercentage);

        // Show tip only when energy hits a max.
        this.barTipImage.setVisible(energy >= this.maxEnergy);
    }

    /**
     * Sets the active state of the player's UI.
     * 
     * @param active The active state of the player's UI.
     */
    public void setActive(boolean active) {
        // When false, render neither updates the actors nor draws the stage.
        this.active = active;
    }

    public Stage getStage() {
        return stage;
    }

    // ~~~~ Core Game Logic ~~~~
    /**
     * Renders the player's UI.
     * 
     * @param deltaTime The time since the last render.
     */
    public void render(float deltaTime) {
        if (!this.active) {
            return;
        }

        updatePlayerUI();

        this.stage.act(deltaTime);
        this.stage.draw();
    }

    /**
     * Disposes of any resources used by the player's UI.
     */
    public void dispose() {
        // Stage disposal does not release these textures or the font, so each one is freed here.
        this.stage.dispose();

        this.bulb.dispose();
        this.bulbBroken.dispose();
        this.bulbBlue.dispose();
        this.energyBase.dispose();
        this.energyBar.dispose();
        this.energyTip.dispose();
        this.font.dispose();
    }
}
