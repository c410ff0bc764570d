package com.renribex.flikr.nodes.GameObject.Structures.BorderObject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.renribex.flikr.nodes.CollisionHandling.CollisionFilters;

import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.graphics.Texture2D;
import edu.cornell.gdiac.physics2.Obstacle;

/**
 * Physical representation of world border.
 */
public class BorderObstacle extends Obstacle {
    /** Fixtures of the border  */
    private Array<Fixture> fixtures;
    /** Size of tiles  */
    private final float tileSize;
    /** Minimum and maximum boundary x values */
    private final float minX, maxX;
    /** Minimum and maximum boundary y values */
    private final float minY, maxY;
    
    /**
     * BorderObstacle constructor. 
     * 
     * Creates boundaries of mapHeight x mapWidth size from (tileSize,tileSize) 
     * to (mapWidth-tileSize,mapHeight-tileSize)
     *
     * @param world The Box2d world
     * @param mapWidth Width of map
     * @param mapHeight Height of map
     * @param tileSize Width of walls
     */
    public BorderObstacle(World world, float mapWidth, float mapHeight, float tileSize, float units) {
        super();
        this.tileSize = tileSize;
        this.units = units;
        fixtures = new Array<>();
        
        //Calculate borders from tile size
        this.minX = tileSize/units;
        this.minY = tileSize/units;
        this.maxX = minX + ((mapWidth-(2*tileSize))/units);
        this.maxY = minY + ((mapHeight-(2*tileSize))/units);
        
        // A static body at the origin makes the edge vertices world coordinates directly.
        bodyinfo.type = BodyDef.BodyType.StaticBody;
        bodyinfo.position.set(0,0);
        bodyinfo.fixedRotation = true;
        
        setPhysicsUnits(units);
        
        // The filter is set before activatePhysics so the fixtures are created with it.
        // BORDER_FILTER includes STRUCTURE, so borders also collide with each other.
        Filter filter = new Filter();
        filter.categoryBits = CollisionFilters.STRUCTURE;
        filter.maskBits = CollisionFilters.BORDER_FILTER;
        setFilterData(filter);
        
        // Must come last, because it builds the fixtures from minX..maxY and the filter set above.
        activatePhysics(world);
    }
    
    /**
     * Creates borders from a line for each wall.
     * 
     * Called automatically in activatePhysics. Does nothing if there is no body.
     */
    protected void createFixtures() {
        if (this.body == null) return;
        
        // Box2D copies the shape into each fixture, so one EdgeShape is reused for all four walls
        // and disposed once. The walls run bottom, right, top, left.
        EdgeShape edge = new EdgeShape();
        attachEdge(edge, minX, minY, maxX, minY);
        attachEdge(edge, maxX, minY, maxX, maxY);
        attachEdge(edge, maxX, maxY, minX, maxY);
        attachEdge(edge, minX, maxY, minX, minY);
        edge.dispose();
    }
    
    /** Line (edge) definitions for borders */
    private void attachEdge(EdgeShape edge, float v1X, float v1Y, float v2X, float v2Y) {
        edge.set(v1X, v1Y, v2X, v2Y);
        // fixture is the inherited fixture definition; only its shape changes between edges.
        fixture.shape = edge;
        fixtures.add(body.createFixture(fixture));
    }
    
    /**
     * Releases the fixtures and deallocates associated physics objects
     * 
     * Called automatically in deactivatePhysics
     */
    protected void releaseFixtures() {
        if (body == null)
            return;
        // Destroys only the fixtures this class created and recorded.
        for(Fixture f: fixtures){
            body.destroyFixture(f);
        }
        fixtures.clear();
    }
    
    /**
     * Draws the outline of the physics body.
     
     * @param batch The sprite batch to draw to
     * @param color The color to tint the fixtures
     */
    public void draw(SpriteBatch batch, Color color) {
        Color c =batch.getColor();
        batch.setTexture(Texture2D.getBlank());
        batch.setColor(color);
        // The outline is drawn in pixels. In the example above it starts at (32, 32) with width
        // (19-1)*32 = 576 = 640 - 2*32.
        batch.outline(tileSize, tileSize, (maxX-minX)*units, (maxY-minY)*units);
        batch.setColor(c);
    }
    
    /**
     * Makes sure a position is inside the allowed boundaries.
     * 
     * @param x Horizontal value.
     * @return Valid horizontal input.
     */
    public float constrainX(float x) {
        // Keeps x within [minX, maxX] in physics units. The clamp is correct only when the map is
        // wider than two tiles.
        return MathUtils.clamp(x, this.minX, this.maxX);
    }
    
    /**
     * Makes sure a position is inside the allowed boundaries.
     * 
     * @param y Vertical value.
     * @return Valid vertical input.
     */
    public float constrainY(float y) {
        return MathUtils.clamp(y, this.minY, this.maxY);
    } 
    
    
    //SETTERS AND GETTERS

    public float getMinX() {
        return minX;
    }

    public float getMinY() {
        return minY;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMaxY() {
        return maxY;
    }
    
} // End of class.
