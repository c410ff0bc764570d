package com.renribex.flikr.nodes.GameObject.Structures.DialogueObject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.nodes.CollisionHandling.CollisionFilters;
import com.renribex.flikr.nodes.GameObject.Structures.StructureGeneratorInterface;
import com.renribex.flikr.nodes.GameObject.Structures.StructureObject;

import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.physics2.BoxObstacle;

/**
 * Dialogue object.
 *
 * Contains an indicator the player can interact with
 * and the actual dialogue text promot
 */
public class DialogueObject extends StructureObject implements DialogueInterface {

    /** Indicator texture for player to interact with*/
    private TextureRegion indicatorTexture;
    /** Text object when a player starts interacting with the indicator */
    private WizardTextObject wizardTextObject;

    /**
     * The dialogue object constructor.
     *
     * Creates a wizard text object and an indicator texture
     *
     * @param structureAtlas the texture for the idnctr atlas
     * @param dialogueData the JSON values of the dialogue object
     * @param world the Box2D world
     * @param units Box2D units
     */
    public DialogueObject(Texture structureAtlas, JsonValue dialogueData, World world, float units) {
        this.world = world;
        type = StructureGeneratorInterface.StructureTypes.dialogue;
        indicatorTexture = new TextureRegion(structureAtlas, dialogueData.getInt("atlasX"),
                dialogueData.getInt("atlasY"), dialogueData.getInt("atlasWidth"), dialogueData.getInt("atlasHeight"));

        float size = dialogueData.getFloat("collisionSize");
        // collisionSize is in pixels. Dividing by units gives a square body in physics units.
        obstacle = new BoxObstacle(size/units, size/units);
        obstacle.setBodyType(BodyDef.BodyType.StaticBody);
        obstacle.setPhysicsUnits(units);
        // As a sensor the indicator reports overlaps but never pushes anything.
        obstacle.setSensor(true);
        obstacle.activatePhysics(world);
        Filter f = obstacle.getFilterData();
        // It only touches PLAYER fixtures whose mask also accepts DIALOGUE.
        f.categoryBits = CollisionFilters.DIALOGUE;
        f.maskBits = CollisionFilters.PLAYER;
        obstacle.setFilterData(f);
        obstacle.getBody().setUserData(this);

        // The text object creates its own body, which dispose() below destroys too.
        wizardTextObject = new WizardTextObject(dialogueData.get("textData"), world, units);
    }

    public void update(float dt) {
        wizardTextObject.update(dt);
    }

    @Override
    public void setPosition(float x, float y) {
        // x and y are physics units. The text box is moved with the indicator so it keeps its
        // offset.
        super.setPosition(x,y);
        wizardTextObject.setIndicatorPosition(x ,y);
    }

    @Override
    public void draw(SpriteBatch batch) {
         // Centres the indicator sprite on the body position, in pixels.
         batch.draw(indicatorTexture, getWorldPosX() - indicatorTexture.getRegionWidth()/2.0f,
                 getWorldPosY() - indicatorTexture.getRegionHeight()/2.0f, indicatorTexture.getRegionWidth(),
                 indicatorTexture.getRegionHeight());
        wizardTextObject.draw(batch);
    }

    @Override
    public void drawDebug(SpriteBatch batch) {
        obstacle.draw(batch, Color.WHITE);
        wizardTextObject.drawDebug(batch);
    }

    @Override
    public void dispose() {
        // Destroys both bodies. The atlas belongs to the generator and is not disposed here.
        world.destroyBody(obstacle.getBody());
        wizardTextObject.dispose();
    }

    @Override
    public void setEditing() {
        wizardTextObject.setEditing();
    }

    @Override
    public WizardTextObject getWizardTextObject() {
        return wizardTextObject;
    }
}
