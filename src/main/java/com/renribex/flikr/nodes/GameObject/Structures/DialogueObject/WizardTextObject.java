package com.renribex.flikr.nodes.GameObject.Structures.DialogueObject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.nodes.GameObject.GameObject;

import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.graphics.SpriteSheet;
import edu.cornell.gdiac.graphics.Texture2D;
import edu.cornell.gdiac.math.Path2;
import edu.cornell.gdiac.physics2.BoxObstacle;

/**
 * Represents the wizard text box that belongs to a dialogue indicator
 *
 */
public class WizardTextObject extends GameObject implements WizardTextInterface {
    /** Constant physics units */
    private float units;
    /** WizardTextObject texture atlas */
    private SpriteSheet wizardSheet;
    /** Current wizard text state */
    private TextState state = TextState.nonexistent;
    /** Whether the object is in editing mode */
    private boolean editing;
    /** Whether the textbox itself should display */
    private boolean active;
    /** Sets the font and its instance to display and retrieve font related information */
    private BitmapFont font = new BitmapFont();
    /**
     * Rebuilt on every update from displayText, so dialogue changes appear on the next update.
     */
    private GlyphLayout text = new GlyphLayout();
    /** The path outline rectangle of the text box*/
    private Path2 textBoxOutline = new Path2();
    /** The corner vertices of the text rectangle in textBox outline */
    private float[] textOutlinePoints = new float[8];
    /** x-offset of where the text is rendered in the textbox*/
    private int textOffsetX;
    /** y-offset of where the text is rendered in the textbox*/
    private int textOffsetY;
    /** How wide the text area is in the text box*/
    private int textWidth;
    /** How tall the text area is in the text box */
    private int textHeight;
    /** Frames per animation type in the dialogue sprite sheet*/
    private int totalFrames;
    /** Total frames in the animation frames of the dialogue */
    private int animationFrames;
    /** Current frame of the animation */
    private int currentFrame = 0;
    /** The string representation of the displayed text*/
    private String displayText = "";
    /** Current animation time */
    private float animationTime;
    /** Animation period to increment the frames */
    private float animationPeriod;
    /** Animation cycle for a single text box */
    private float talkingPeriod;
    /** Text box easing in time */
    private float easeIn;
    /** Text box easing out time */
    private float easeOut;
    /** Alpha value of the text box */
    private float alpha;
    /** WIzard state time for easing */
    private float stateTime;
    /** The indicator positions to sync text object with */
    private float indicatorX;
    private  float indicatorY;
    /** Text Object x - relative to indicator x and y relative to indicator y */
    private float offsetX;
    /**
     * By default the box sits 100 pixels above the indicator, with no horizontal offset.
     */
    private float offsetY = 100;


    /**
     * The constructor of the WIzard TextObject, can display the dialogue and
     * animation given the JSON value
     * @param textData the JSOn value of the information of the wizardtext
     * @param world the Box2D world
     * @param units hte constant Box2D units
     */
    public WizardTextObject(JsonValue textData, World world, float units) {
        this.world = world;
        this.units = units;

        // Dialogue display constants
        textOffsetX = textData.getInt("textOffsetX");
        textOffsetY = textData.getInt("textOffsetY");
        textWidth = textData.getInt("textWidth");
        textHeight = textData.getInt("textHeight");

        // Animation frames for idle state (talking), other states (fading/appearing)
        totalFrames = textData.getInt("frames");
        // Number of frames the animation cycles through
        animationFrames = textData.getInt("animationFrames");
        // How long to wait before incrementing to the next frame
        animationPeriod = textData.getFloat("animationPeriod");
        // How long for the dialouge text box to be displayed
        talkingPeriod = textData.getFloat("talkingPeriod");
        // How long to ease in and out each text box appearance
        easeIn = textData.getFloat("easeIn");
        easeOut = textData.getFloat("easeOut");

        // Import wizard text animation sprite sheet
        Texture animationTexture = new Texture(Gdx.files.internal(textData.getString("texture")));
        wizardSheet = new SpriteSheet(animationTexture, textData.getInt("rows"), textData.getInt("columns"));

        // The body is the size of one sheet frame, in physics units.
        obstacle = new BoxObstacle(wizardSheet.getRegionWidth()/units,
                wizardSheet.getRegionHeight()/units);
        obstacle.setBodyType(BodyDef.BodyType.StaticBody);
        obstacle.setPhysicsUnits(units);
        obstacle.activatePhysics(world);
        Filter f = obstacle.getFilterData();
        // Category and mask 0 mean the body touches nothing. It only carries position and the
        // debug outline.
        f.categoryBits = 0;
        f.maskBits = 0;
        obstacle.setFilterData(f);
        obstacle.getBody().setUserData(this);
        }

    @Override
    public void update(float dt) {
        // Time and animation stand still while the text is nonexistent.
        if (state != TextState.nonexistent) {
            animationTime += dt;
            // Increment the frame based upon the state
            if (animationTime > animationPeriod) {
                // Example: totalFrames 8 and currentFrame 3 while fading selects frame 1*8+3 = 11.
                // The timer resets to 0 rather than subtracting the period, so at most one frame
                // advances per update.
                currentFrame = (currentFrame + 1) % animationFrames;
                // Ordinals 2 and 3 are fadingIn and fadingOut. Reordering the enum changes which
                // block is used.
                int animationType = state.ordinal() > 1 ? 1 : 0;
                wizardSheet.setFrame(animationType * totalFrames + currentFrame);
                animationTime = 0;
            }

            stateTime += dt;
            switch (state) {
                default:
                    break;
                case fadingIn:
                    // Example: easeIn 0.5 and stateTime 0.25 give alpha 0.5. The min makes alpha
                    // reach exactly 1, which the equality check needs.
                    alpha = Math.min(stateTime / easeIn , 1);
                    if (alpha == 1) {
                        stateTime = 0;
                        state = TextState.talking;
                    }
                    break;
                case fadingOut:
                    // While editing, this stays in fadingOut at alpha 0, yet draw still shows the
                    // box fully opaque. stateTime is reset later by setState.
                    alpha = Math.max(0, 1 - stateTime / easeOut);
                    if (alpha == 0 && !editing) {
                        state = TextState.nonexistent;
                    }
                    break;
                case talking:
                    // Talking lasts at least talkingPeriod, and lasts indefinitely while active
                    // stays true.
                    if (!active && stateTime > talkingPeriod) {
                        stateTime = 0;
                        state = TextState.fadingOut;
                    }
                    break;
            }
            // Set the text for drawing
            if (!displayText.isEmpty()) {
                // Wraps the text at textWidth pixels in black. An empty string takes the plain
                // overload.
                text.setText(font, displayText, 0, displayText.length(), Color.BLACK, textWidth, Align.left, true, null);
            }
            else {
                text.setText(font, displayText);
            }
        }
    }

    /**
     * Draws the wizard text box in its current animation frame
     * @param batch the batch used to render the assets
     */
    @Override
    public void draw(SpriteBatch batch) {
        if (state != TextState.nonexistent) {
            // Set to fully opaque regardless of state if editing
            Color.WHITE.a = editing ? 1.0f : alpha;
            batch.setColor(Color.WHITE);

            batch.draw(wizardSheet, getWorldPosX() - (float) wizardSheet.getRegionWidth()/2,
                    getWorldPosY() - (float) wizardSheet.getRegionHeight()/2,
                    (float) wizardSheet.getRegionWidth() - 1, wizardSheet.getRegionHeight());
            // The text starts textOffsetX, textOffsetY pixels from the frame's top-left, the same
            // corner updateTextOutline uses.
            font.draw(batch, text, getWorldPosX() - ((float) wizardSheet.getRegionWidth()/2) + textOffsetX,
                   getWorldPosY() + ((float) wizardSheet.getRegionHeight()/2) - textOffsetY);

            // Reset alpha to default
            Color.WHITE.a = 1;
            batch.setColor(Color.WHITE);
        }
    }

    /**
     * Sets the position of the box position relative to the indicator
     * @param x x position in box2D units
     * @param y y position in box2D units
     */
    @Override
    public void setPosition(float x, float y) {
        // x and y are physics units, but the offsets are stored in pixels because indicatorX/Y are
        // in pixels. The indicator position must be set first for the offsets to be meaningful.
        super.setPosition(x, y);
        offsetX = getWorldPosX() - indicatorX;
        offsetY = getWorldPosY() - indicatorY;
        updateTextOutline();
    }

    private void updateTextOutline() {
        // The corners of the text area in pixels, clockwise from top-left. This must match the
        // font placement in draw.
        textOutlinePoints[0] = getWorldPosX() - (float) wizardSheet.getRegionWidth()/2 + textOffsetX;
        textOutlinePoints[1] = getWorldPosY() + ((float) wizardSheet.getRegionHeight()/2) - textOffsetY;
        textOutlinePoints[2] = getWorldPosX() - (float) wizardSheet.getRegionWidth()/2 + textOffsetX + textWidth;
        textOutlinePoints[3] = getWorldPosY() + ((float) wizardSheet.getRegionHeight()/2) - textOffsetY;
        textOutlinePoints[4] = getWorldPosX() - (float) wizardSheet.getRegionWidth()/2 + textOffsetX + textWidth;
        textOutlinePoints[5] = getWorldPosY() + ((float) wizardSheet.getRegionHeight()/2) - textOffsetY - textHeight;
        textOutlinePoints[6] = getWorldPosX() - (float) wizardSheet.getRegionWidth()/2 + textOffsetX;
        textOutlinePoints[7] = getWorldPosY() + ((float) wizardSheet.getRegionHeight()/2) - textOffsetY - textHeight;
        textBoxOutline.vertices.clear();
        textBoxOutline.vertices.addAll(textOutlinePoints);
        textBoxOutline.closed = true;
    }

    @Override
    public void drawDebug(SpriteBatch batch) {
        obstacle.draw(batch, Color.WHITE);
        Color c = batch.getColor();
        batch.setTexture(Texture2D.getBlank());
        batch.setColor(Color.MAGENTA);
        batch.outline(textBoxOutline);
        batch.setColor(c);
    }

    @Override
    public void dispose() {
        world.destroyBody(obstacle.getBody());
        wizardSheet.getTexture().dispose();
        font.dispose();
    }

    @Override
    public void setEditing() {
        // Editing pins the box in place: it is fully opaque, update never moves it to nonexistent,
        // and setState never restarts the fade.
        editing = true;
        alpha = 1;
        this.state = TextState.talking;
    }

    /**
     * This sets the new dialogue to be displayed in the textbox
     * @param dialogue will be the new dialogue set to the object
     */
    @Override
    public void setDialogue(String dialogue) {
        // The new text is laid out on the next update.
        displayText = dialogue;
    }

    @Override
    public String getDialogue() {
        return displayText;
    }

    /**
     * Sets the indicator position of the text object
     * @param x x position in box2D units
     * @param y y position in box2D units
     */
    @Override
    public void setIndicatorPosition(float x, float y){
        // Text should maintain a constant offset relative to the indicator
        super.setPosition(x + offsetX/units, y + offsetY/units);
        // The indicator is stored in pixels while the box is placed in physics units. Example:
        // indicator (5, 3), units 32 and offset (0, 100) put the box at (5, 6.125) and store the
        // indicator as (160, 96).
        this.indicatorX = x * units;
        this.indicatorY = y * units;
        updateTextOutline();
    }

    /** Returns the text offset x */
    @Override
    public float getOffsetX() {
        return offsetX;
    }

    /** Returns the text offset y */
    @Override
    public float getOffsetY() {
        return offsetY;
    }

    /** Sets the offsets of the text relative to its indicator*/
    @Override
    public void setOffset(float x, float y) {
        this.offsetX = x;
        this.offsetY = y;
    }


    /** Sets the state to active or not - fade in or fade out based on it*/
    @Override
    public void setState(boolean active) {
        // Reset animation if not editing and text is ready to fade in again
        if (!editing && state == TextState.nonexistent && active) {
            state = TextState.fadingIn;
            // Clears the old layout until the next update rebuilds it from displayText.
            text.setText(font, "");
            stateTime = 0;
        }
        // Stored in every case. While talking, a true value keeps the box from fading out.
        this.active = active;
    }
}
