/*
 * A battery pickup that restores one point of player health. The constructor loads a texture and a
 * normals texture from the constants, builds a BatteryObstacle, and places it in physics units. It
 * also stores itself as the body's user data so contact handling can get from a body back to this
 * object. Once collect succeeds, the dirty flag hides both textures and blocks any further
 * collection. dispose releases the textures and removes the body from the world.
 */
package com.renribex.flikr.nodes.GameObject.Collectibles.Battery;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.nodes.CollisionHandling.CollisionFilters;
import com.renribex.flikr.nodes.GameObject.Collectibles.CollectableObject;
import com.renribex.flikr.nodes.GameObject.Entity.PlayerObject;

import edu.cornell.gdiac.graphics.SpriteBatch;

/**
 * Battery Object
 */
public class BatteryObject extends CollectableObject {


    private Texture battery;

    /*the normals*/
    private Texture batteryNormals;

    /**
     * Pixels per physics unit, used to turn the pixel spawn position into physics coordinates.
     */
    private float units;
    /**
     * Kept so dispose can destroy the body in the world it was created in.
     */
    private World world;

    /**
     * x and y are in pixels. The obstacle gets half the pixel size because its box takes half
     * extents: width 64 and units 32 give a half extent of 1, a box 2 units (64 px) wide.
     */
    public BatteryObject(World world, float x, float y, JsonValue batteryConstants, float units) {

        this.units = units;
        this.world = world;
        type = CollectableType.Battery;

        battery = new Texture(Gdx.files.internal(batteryConstants.getString("texture")));
        batteryNormals = new Texture(Gdx.files.internal(batteryConstants.getString("normalsTexture")));
        //get the width and height
        width = batteryConstants.getInt("width");
        height = batteryConstants.getInt("height");
        //create the obstacle
        obstacle = new BatteryObstacle(width/2f, height/2f, world, units);

        //set it to the initial position.
        obstacle.setPosition(x / units, y / units);
        // Get the object representation to know what to do when contact is initiated

        obstacle.getBody().setUserData(this);

    }

    /**
     * increases the player's health
     * @param player
     */
    public void collect(PlayerObject player){
        //shouldn't be able to get health if already at max
        if(!dirty && player.getHP() < player.getMaxHP()){
            // Passes -1 to damage, as the method comment says, to raise health. The HP check keeps
            // a battery from being used up at full health.
            player.damage(-1);
            // Set only once; after this, collect does nothing and draw and drawNormals skip the
            // battery.
            dirty = true;
        }
    }

    @Override
    public void draw(SpriteBatch sb) {

        if(!dirty)
            drawTexture(sb, battery);
    }

    @Override
    public void drawNormals(SpriteBatch sb) {
        if(!dirty)
            drawTexture(sb, batteryNormals);
    }

    private void drawTexture(SpriteBatch sb, Texture texture) {
        // Centres the texture on the body. A body at (3, 2) with units 32 sits at (96, 64) px, so
        // a 64-wide texture starts at x = 64.
        sb.draw(texture, getWorldPosX() - (width / 2f), getWorldPosY() - (height / 2f),
                width, height);
    }

    @Override
    public void drawDebug(SpriteBatch sb) {
        obstacle.draw(sb, Color.WHITE);
    }

    public void dispose(){
        battery.dispose();
        batteryNormals.dispose();
        // Runs after the textures are freed; the obstacle's body is no longer usable after this.
        world.destroyBody(obstacle.getBody());
    }

    @Override
    public void setEditing() {
        Filter filter = obstacle.getFilterData();
        filter.categoryBits = CollisionFilters.COLLECTABLE;
        // In editing mode the editing mask replaces the gameplay collision mask, while the
        // category stays COLLECTABLE.
        filter.maskBits = CollisionFilters.BATTERY_EDITING_FILTER;
        obstacle.setFilterData(filter);
    }
}
