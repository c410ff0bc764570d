package com.renribex.flikr.nodes.GameObject.Structures.PlatformGenerator.PlatformObject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.Helpers.DecayEndListener;
import com.renribex.flikr.Helpers.FlickeringEffect;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.Light;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.LightManager;
import com.renribex.flikr.nodes.CollisionHandling.CollisionFilters;
import com.renribex.flikr.nodes.GameObject.Structures.StructureObject;

import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.physics2.BoxObstacle;

/**
 * A kinematic box that moves between its start position and the position of offsetObject, with
 * behaviour picked by type. Its light fades in when it starts moving and fades out on arrival.
 * Positions and targets are stored in world units (physics units times units).
 */
public class PlatformObject extends StructureObject implements PlatformInterface, DecayEndListener {
    /** Marks the offset (destination) position of the platform */
    private PlatformOffsetObject offsetObject;

    /** type of platform*/
    private PlatformType platformType;

    /** physics units */
    private float units;

    /** x axis starting position in physics units */
    private float startX;

    /** y axis starting position in physics units */
    private float startY;

    /** speed of platform movement */
    private float speed;

    /** width of platform in world units*/
    private float width;

    /** height of platform in world units */
    private float height;

    /** If platform is currently moving */
    private boolean active = false;

    /** If platform is at the end of the program*/
    private boolean finished = false;

    /** light for platform */
    private final Light light;

    /** flicker for light */
    private final FlickeringEffect flicker;

    /** if the light is active*/
    private boolean lightActive;

    /** duration of the light fading in/out */
    private float lightPeriod;

    /** timer for light */
    private float lightTime;

    /** If the editor is currently editing this platform*/
    private boolean editing = false;

    /** x axis target offset for platform (where it will move)*/
    private float targetX;

    /** y axis target offset for platform (where it will move)*/
    private float targetY;

    /** platform texture*/
    private TextureRegion texture;

    /** emissive texture for lighting system*/
    private TextureRegion emissiveTexture;

    /** name of platform */
    private String name;

    /** temp vector. Done for memory reasons*/
    private Vector2 temp = new Vector2();

    /** time to wait before moving again */
    private float waitTime;

    /** timer for waiting */
    private float totalTime;

    /**
     * Constructor for PlatformObject
     *
     * @param platformCrystalAtlas texture atlas
     * @param platformCrystalEmissiveAtlas emissive texture atlas
     * @param world box2d world
     * @param units physics units
     * @param platformListConstants platform constants
     * @param platformName name of platform
     * @param lightManager light manager for lights
     */
    public PlatformObject(Texture platformCrystalAtlas, Texture platformCrystalEmissiveAtlas,
                          World world, float units, JsonValue platformListConstants,
                          String platformName, LightManager lightManager){
        this.world = world;
        this.units = units;

        // valueOf throws if the name is not a PlatformType constant. The same name must be a key
        // in the list, otherwise the getFloat calls below fail on null.
        this.platformType = PlatformType.valueOf(platformName);
        JsonValue platformConstants = platformListConstants.get(platformName);
        this.name = platformName;

        this.width = platformConstants.getFloat("width");
        this.height = platformConstants.getFloat("height");
        this.speed = platformConstants.getFloat("speed");
        // A missing waitTime means no pause at the ends of the path.
        this.waitTime = platformConstants.getFloat("waitTime", 0f);

        this.lightPeriod = platformConstants.getFloat("lightPeriod", 0.25f);
        // Starting lightTime at lightPeriod makes the unlit fade read as fully out (1 - 0.25/0.25
        // = 0), so nothing emissive is drawn before the first activation.
        this.lightTime = lightPeriod;

        this.texture = new TextureRegion(platformCrystalAtlas,
                platformConstants.getInt("atlasX"),
                platformConstants.getInt("atlasY"),
                platformConstants.getInt("atlasWidth"),
                platformConstants.getInt("atlasHeight"));
        this.emissiveTexture = new TextureRegion(platformCrystalEmissiveAtlas,
                platformConstants.getInt("atlasX"),
                platformConstants.getInt("atlasY"),
                platformConstants.getInt("atlasWidth"),
                platformConstants.getInt("atlasHeight"));

        // Box2D sizes are in physics units. For example, width 64 with units 32 gives 2.
        obstacle = new BoxObstacle(width/units, height/units);
        // Kinematic bodies move only by the velocity set in update and are not pushed by
        // collisions.
        obstacle.setBodyType(BodyDef.BodyType.KinematicBody);
        obstacle.setPhysicsUnits(units);
        obstacle.setFriction(1);

        Filter filter = new Filter();
        // Category 0x10 collides only with the categories listed in maskBits.
        filter.categoryBits = CollisionFilters.STRUCTURE;
        filter.maskBits = CollisionFilters.PLATFORM_FILTER;
        obstacle.setFilterData(filter);

        obstacle.activatePhysics(world);
        obstacle.getBody().setUserData(this);

        // Must exist before any setPosition(x, y, true), which moves this marker too.
        offsetObject = new PlatformOffsetObject(platformType, width, height, world, units);

        JsonValue lightConstants = platformConstants.get("light");
        // The light color array needs at least four entries (RGBA).
        float[] color = lightConstants.get("color").asFloatArray();
        light = lightManager.addPointLight(
                getWorldPosX(),
                getWorldPosY(),
                lightConstants.getFloat("radius"),
                new Color(color[0], color[1], color[2], color[3]),
                lightConstants.getFloat("intensity"));
        light.setIsActive(false);
        light.setCastShadow(false);

        flicker = new FlickeringEffect(platformConstants.get("flicker"));
        // Lets onDecayEnd switch the light off when the flicker decays to zero.
        flicker.registerDecayListener(this);
    }

    @Override
    public void update(float dt) {
        switch(platformType.ordinal() % 4){
            case 0:
                // Blue: on the first frame after activate, the platform is still on its start
                // target, so the target switches to the offset. finished then makes activate
                // refuse until setPosition(x, y, true) runs.
                if (reachedTarget() && active){
                    setTarget(offsetObject.getWorldPosX(), offsetObject.getWorldPosY());
                    active = false;
                    finished = true;
                } else if (lightActive && reachedTarget(offsetObject.getWorldPosX(), offsetObject.getWorldPosY())){
                    lightActive = false;
                    lightTime = 0;
                }

                break;
            case 1:
                // Red: leave for the offset, wait waitTime there, then return to start. The
                // fade-out starts once it is back at start and inactive.
                if (active && reachedTarget(startX, startY)){
                    // Snapping onto the target removes the up-to-1-unit error that reachedTarget
                    // allows.
                    setPosition(targetX / units, targetY / units);
                    setTarget(offsetObject.getWorldPosX(), offsetObject.getWorldPosY());
                    active = false;
                    totalTime = 0;
                } else if (reachedTarget(offsetObject.getWorldPosX(), offsetObject.getWorldPosY())) {
                    setPosition(targetX / units, targetY / units);
                    if (totalTime >= waitTime){
                        setTarget(startX, startY);
                        totalTime = 0f;
                    } else {
                        totalTime += dt;
                    }
                } else if (!active && lightActive && reachedTarget()){
                    lightActive = false;
                    lightTime = 0;
                }

                break;
            case 2:
                // Yellow: each activation moves one leg, to whichever end it is not at.
                if (reachedTarget(startX, startY)) {
                    if (active) {
                        setPosition(targetX / units, targetY / units);
                        setTarget(offsetObject.getWorldPosX(), offsetObject.getWorldPosY());
                    } else if (lightActive) {
                        lightActive = false;
                        lightTime = 0;
                    }
                } else if (reachedTarget(offsetObject.getWorldPosX(), offsetObject.getWorldPosY())) {
                    if (active) {
                        setPosition(targetX / units, targetY / units);
                        setTarget(startX, startY);
                    } else if (lightActive) {
                        lightActive = false;
                        lightTime = 0;
                    }
                }
                // active lasts only one frame. lightActive stays true until arrival, so activate
                // returns false mid-leg.
                active = false;
                break;
            case 3:
                        // While editing, white platforms stop switching targets.
                        if (editing){
                            break;
                        }
                        // White: at each end, the first frame turns the light toward fading out.
                        // It then waits waitTime, heads to the other end, and relights without
                        // activate.
                        if (reachedTarget(startX, startY)) {
                            setPosition(targetX / units, targetY / units);
                            if (lightActive) {
                                lightTime = 0;
                                lightActive = false;
                            } else if (totalTime >= waitTime) {
                                setTarget(offsetObject.getWorldPosX(), offsetObject.getWorldPosY());
                                totalTime = 0f;

                                lightActive = true;
                                light.setIsActive(true);
                                lightTime = 0;
                            } else {
                                totalTime += dt;
                            }
                        } else if (reachedTarget(offsetObject.getWorldPosX(), offsetObject.getWorldPosY())) {
                            setPosition(targetX / units, targetY / units);
                            if (lightActive) {
                                lightTime = 0;
                                lightActive = false;
                            } else if (totalTime >= waitTime) {
                                setTarget(startX, startY);
                                totalTime = 0f;

                                lightActive = true;
                                light.setIsActive(true);
                                lightTime = 0;
                            } else {
                                totalTime += dt;
                            }

                        }

                break;
        }

        float finalX = targetX;
        float finalY = targetY;

        // When the target has been reached, reachedTarget has left temp at (0,0), so the velocity
        // set below is zero.
        if (!reachedTarget()){
            float midpointX = (offsetObject.getWorldPosX() + startX)/2;
            float midpointY = (offsetObject.getWorldPosY() + startY)/2;

            // Both distances are squared, so the scale is quadratic in distance. A point halfway
            // between an end and the midpoint gives 1.15 - 0.25 = 0.9.
            float fullDst = Vector2.dst2(startX, startY, midpointX, midpointY);
            float dst = Vector2.dst2(getWorldPosX(), getWorldPosY(), midpointX, midpointY);

            // slowest (0.15) at both ends of the path, full speed around the midpoint

            float speedScl = MathUtils.clamp(1.15f - (dst / fullDst), 0f, 1f);
            temp.set(finalX - getWorldPosX(), finalY - getWorldPosY());
            temp.nor();
            temp.scl(speed * speedScl);
        }

        obstacle.setLinearVelocity(temp);

        // Drives the fade in drawEmissive.
        lightTime += dt;
        flicker.update(dt);

        // The flicker overwrites intensity every update. drawEmissive then scales that value by
        // the fade.
        light.setIntensity(flicker.getCurrentIntensity());
        light.setTint(flicker.getCurrentColor());
        light.setPosition(getWorldPosX(), getWorldPosY());
    }

    /**
     * Returns if platform has reached its current destination
     *
     * @return if platform has reached x axis target
     */
    private boolean reachedTarget(){
        return reachedTarget(targetX, targetY);
    }

    /**
     * Determines if platform has reached position (targetX, targetY)
     *
     * @param targetX x axis position
     * @param targetY y axis position
     * @return if platform position == (targetX, targetY)
     */
    private boolean reachedTarget(float targetX, float targetY){
        // Arrival is measured against the stored target, not the arguments. The arguments only
        // have to equal that target exactly, so pass values from the same source as the stored
        // target.
        temp.set(this.targetX - getWorldPosX(), this.targetY - getWorldPosY());
        float len2 = temp.len2();
        // temp is shared with update's velocity. Clearing it here is what stops the platform at
        // its target.
        temp.set(0,0);
        return len2 < 1 && targetX == this.targetX && this.targetY == targetY;
    }

    /**
     * Set the target position of the platform. Does not change position, just sets where the platform should move to.
     * Does not edit start pos.
     *
     * @param targetX x axis position
     * @param targetY y axis position
     */
    private void setTarget(float targetX, float targetY){
        this.targetX = targetX;
        this.targetY = targetY;
    }

    @Override
    public void onDecayEnd(float targetDecayFactor) {
        // Only a decay all the way to zero turns the light off.
        if (targetDecayFactor == 0){
            light.setIsActive(false);
        }
    }


    /**
     * Set position of platform without changing the starting position.
     *
     * @param x The horizontal position
     * @param y The vertical position
     */
    @Override
    public void setPosition(float x, float y) {
        setPosition(x, y, false);
    }

    /**
     * Set position and (if setStartPos is true) starting position of platform
     *
     * @param x x axis position
     * @param y y axis position
     * @param setStartPos if starting position should also be set
     */
    public void setPosition(float x, float y, boolean setStartPos) {
        // x and y are physics units. Start and target are kept in world units: with units 32, (2,
        // 3) becomes (64, 96).
        super.setPosition(x, y);

        if (setStartPos) {
            this.startX = x * units;
            this.startY = y * units;
            this.targetX = x * units;
            this.targetY = y * units;
            // Resetting here lets a finished blue platform be activated again after it is placed.
            active = false;
            finished = false;

            // The marker follows the platform and keeps its current offset.
            offsetObject.setPlatformPosition(x, y);
        }

    }
    @Override
    public void setRotation(float value) {
        super.setRotation(value);
        offsetObject.setRotation(value); // for displays
    }

    @Override
    public void deltaRotation(int rotationDirection) {
        this.rotationDirection = rotationDirection;
        super.deltaRotation(rotationDirection);

        offsetObject.deltaRotation((rotationDirection)); // for displays
    }

    @Override
    public void setTargetOffset(float x, float y){
        // Only stores the offset. The marker moves at the next setPosition(x, y, true).
        offsetObject.setOffset(x, y);
    }

    /**
     * Returns if the offset position is away from the starting position
     *
     * @return if platform has a destination to move to
     */
    private boolean getHasDestination(){
        float dx =  offsetObject.getWorldPosX() - startX;
        float dy =  offsetObject.getWorldPosY() - startY;

        // The offset must be at least 1 world unit from start.
        return dx*dx + dy*dy >= 1;
    }

    @Override
    public boolean activate() {
        // Refused while moving, while the light is still on, or after a one-shot platform has
        // finished.
        if (active || lightActive || finished) return false;
        active = true;
        lightActive = true;
        lightTime = 0f;
        light.setIsActive(true);
        return true;
    }

    @Override
    public void draw(SpriteBatch batch) {
        draw(batch, texture);
        if (editing){
            offsetObject.draw(batch);
        }
    }

    @Override
    public void drawEmissive(SpriteBatch batch) {
        // Fades 0 to 1 over lightPeriod. With period 0.25 and time 0.1, brightness is 0.4 when
        // lighting and 0.6 when fading out.
        float brightness = MathUtils.clamp(lightTime /lightPeriod, 0f, 1f);

        if (!lightActive){
            brightness = 1 - brightness;
        }

        // A fully faded-out light is switched off and the emissive texture is skipped.
        if (brightness == 0){
            if (!lightActive){
                light.setIsActive(false);
            }
            return;
        }

        light.setIntensity(brightness * light.getIntensity());
        // Color.WHITE is a shared libGDX constant used here as scratch tint. It must be restored
        // after drawing.
        Color.WHITE.set(brightness, brightness, brightness, 1f);
        batch.setColor(Color.WHITE);

        draw(batch, emissiveTexture);

        Color.WHITE.set(1f, 1f, 1f, 1f);
        batch.setColor(Color.WHITE);

    }

    /**
     * Draws texture in batch
     *
     * @param batch surface
     * @param texture texture to draw
     */
    private void draw(SpriteBatch batch, TextureRegion texture){
        batch.draw(texture,
                getWorldPosX() - width / 2,
                getWorldPosY() - height / 2,
                getWorldPosX(),
                getWorldPosY(),
                width,
                height,
                1,
                1,
                MathUtils.radiansToDegrees * obstacle.getAngle());
    }

    @Override
    public void drawDebug(SpriteBatch batch) {
        obstacle.draw(batch, Color.WHITE);
    }

    @Override
    public void dispose(){
        // Destroys the body directly, so this object must not be updated or drawn afterwards.
        world.destroyBody(obstacle.getBody());
        if (offsetObject != null){
            offsetObject.dispose();
        }
    }

    @Override
    public void setEditing(){
        editing = true;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public float getOffsetX() {
        return offsetObject.getOffsetX();
    }

    @Override
    public float getOffsetY() {
        return offsetObject.getOffsetY();
    }

    @Override
    public float getPlatformX() {
        return offsetObject.getPlatformX();
    }

    @Override
    public float getPlatformY() {
        return offsetObject.getPlatformY();
    }
}
