package com.renribex.flikr.nodes.GameObject.Structures.BorderObject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.physics.box2d.World;
import com.renribex.flikr.nodes.GameObject.Structures.StructureObject;

import edu.cornell.gdiac.graphics.SpriteBatch;

/**
 * World Border implemented as a game object to be drawn.
 */
public class BorderObject extends StructureObject {
        
    /**
     * Constructer for border object.
     * 
     * @param world Reference to Box2D world.
     * @param mapWidth Map width in pixels.
     * @param mapHeight Map height in pixels.
     * @param tileSize Size of tiles.
     * @param units Box2D units.
     */
    public BorderObject(World world, float mapWidth, float mapHeight, float tileSize, float units) {
        // The world is kept so that dispose() can destroy the body.
        this.world = world;
        obstacle = new BorderObstacle(world, mapWidth, mapHeight, tileSize, units);
        // Lets the game object be reached from the Box2D body, for example from a contact.
        obstacle.getBody().setUserData(this);
    }
    
    /**
     * The border has no sprite. It is visible only through drawDebug.
     */
    @Override
    public void draw(SpriteBatch batch) {}

    @Override
    public void drawDebug(SpriteBatch batch) {
        obstacle.draw(batch, Color.WHITE);
    }

    @Override
    public void dispose() {
        // Destroys the body and with it every border fixture. The object must not be used after
        // this.
        world.destroyBody(obstacle.getBody());
    }

    @Override
    public void setEditing() {}

    // SETTERS AND GETTERS
    
    public float constrainX(float x) {
        // This cast and the ones below rely on obstacle still being the BorderObstacle set in the
        // constructor.
        return ((BorderObstacle) obstacle).constrainX(x);
    }
    
    public float constrainY(float y) {
        return ((BorderObstacle) obstacle).constrainY(y);
    }
    
    public float getMinX() {
        return ((BorderObstacle) obstacle).getMinX();
    }
    
    public float getMinY() {
        return ((BorderObstacle) obstacle).getMinY();
    }
    
    public float getMaxX() {
        return ((BorderObstacle) obstacle).getMaxX();
    }
    
    public float getMaxY() {
        return ((BorderObstacle) obstacle).getMaxY();
    }
}
