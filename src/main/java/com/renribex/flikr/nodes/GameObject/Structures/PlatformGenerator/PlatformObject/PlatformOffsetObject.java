package com.renribex.flikr.nodes.GameObject.Structures.PlatformGenerator.PlatformObject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.World;
import com.renribex.flikr.nodes.GameObject.GameObject;

import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.physics2.BoxObstacle;

/**
 * A marker body at the parent platform's position plus an offset, used as the platform's
 * destination and drawn while editing. Positions and offsets are in world units.
 */
public class PlatformOffsetObject extends GameObject {
    /** if this platform is being edited */
    private boolean editing;

    /** physics units*/
    private float units;

    /** x axis position of the platform this object is attached to */
    private float platformX;

    /** y axis position of the platform this object is attached to */
    private float platformY;

    /** x axis offset of this object relative of the platform parent*/
    private float offsetX;

    /** y axis offset of this object relative of the platform parent*/
    private float offsetY;

    /** platform type associated with this object */
    private PlatformInterface.PlatformType platformType;

    /**
     * Constructor for platform offset object
     *
     * @param platformType type of the parent platform
     * @param width width of parent platform
     * @param height height of parent platform
     * @param world box2d world object
     * @param units physics units
     */
    public PlatformOffsetObject(PlatformInterface.PlatformType platformType, float width, float height, World world, float units){
        this.platformType = platformType;
        this.world = world;
        this.units = units;

        obstacle = new BoxObstacle(width / units, height / units);
        obstacle.setBodyType(BodyDef.BodyType.StaticBody);
        obstacle.setPhysicsUnits(units);

        obstacle.activatePhysics(world);
        obstacle.getBody().setUserData(this);

        Filter f = obstacle.getFilterData();
        // With zero category and mask bits, the marker never collides with anything and only holds
        // a position.
        f.categoryBits = 0;
        f.maskBits = 0;
        obstacle.setFilterData(f);
    }

    /**
     * Set the position of the parent platform
     *
     * @param x in physics units
     * @param y in physics units
     */
    public void setPlatformPosition(float x, float y){
        // With units 32, platform (2, 3) and offset (64, 0), platformX is 64 and the marker lands
        // at (4, 3).
        platformX = x * units;
        platformY = y * units;
        super.setPosition(x + offsetX / units, y + offsetY / units);
    }

    public float getOffsetX(){
        return offsetX;
    }

    public float getOffsetY(){
        return offsetY;
    }

    /**
     * Set the offset to the platform parent
     *
     * @param x x axis offset
     * @param y y axis offset
     */
    public void setOffset(float x, float y){
        // Only stores the offset. The marker does not move until the next setPlatformPosition.
        offsetX = x;
        offsetY = y;
    }

    public float getPlatformX(){
        return platformX;
    }

    public float getPlatformY(){
        return platformY;
    }

    /**
     * Set the position of the platform offset object
     *
     * @param x x axis position
     * @param y y axis position
     */
    @Override
    public void setPosition(float x, float y) {
        // Moving the marker directly recomputes the offset from the parent, so the offset follows
        // whatever position was set.
        super.setPosition(x, y);
        offsetX = getWorldPosX() - platformX;
        offsetY = getWorldPosY() - platformY;
    }

    @Override
    public void draw(SpriteBatch batch) {
        // Colour comes from the type, so each Long variant draws like its base type.
        obstacle.draw(batch, platformType.getColor());
        batch.setColor(Color.WHITE);
    }

    @Override
    public void drawDebug(SpriteBatch batch) {

    }

    @Override
    public void dispose() {
        world.destroyBody(obstacle.getBody());
    }

    @Override
    public void setEditing(){

    }
}
