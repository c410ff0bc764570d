/*
 * Builds structure objects by name. The constructor loads one atlas texture from the constants'
 * "texture" path and keeps the world, units and light managers. generateStructure turns the name
 * into a StructureTypes case and passes the atlas and that name's JSON block to the matching
 * constructor. All generated structures share the one atlas, so dispose belongs after they are no
 * longer drawn.
 */
package com.renribex.flikr.nodes.GameObject.Structures;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.LightManager;
import com.renribex.flikr.nodes.GameObject.Structures.DialogueObject.DialogueObject;
import com.renribex.flikr.nodes.GameObject.Structures.Exit.Exit;
import com.renribex.flikr.nodes.GameObject.Structures.StickyObjects.Hazards.MouseTrap;
import com.renribex.flikr.nodes.GameObject.Structures.StickyObjects.Hazards.Spike;
import com.renribex.flikr.nodes.GameObject.Structures.StickyObjects.Mirror.Mirror;
import com.renribex.flikr.nodes.LightGameSystem.LightGameManager;

public class StructureGenerator implements StructureGeneratorInterface {
    /**
     * Assets need to instantiate a world obstacle
     **/
    private final LightGameManager lightGameManager;
    private final LightManager lightManager;
    private final World world;
    private final float units;

    /** Structure texture atlas*/
    private final Texture structureAtlas;

    private final JsonValue structureConstants;

    /**
     * Constructor to set up assets for world objects
     *
     * @param structureConstants JSON constants for the structures
     * @param lightGameManager light game manger
     * @param lightManager     light manager
     * @param world            Box2D world
     * @param units            physics units
     */
    public StructureGenerator(JsonValue structureConstants, LightGameManager lightGameManager, LightManager lightManager,
                              World world, float units) {
        this.world = world;
        this.units = units;
        this.lightGameManager = lightGameManager;
        this.lightManager = lightManager;
        // Loaded once here and handed to every structure this generator creates, so they all draw
        // regions of the same texture.
        structureAtlas = new Texture(Gdx.files.internal(structureConstants.getString("texture")));
        this.structureConstants = structureConstants;
    }

    /**
     * Generates the world obstacle and texture based on its name
     *
     * @param name name of the world object
     * @return StructureObject
     */
    public StructureObject generateStructure(String name) {
        StructureObject structureObject = null;
        // valueOf matches the enum constant name exactly, so an unknown or differently cased name
        // throws IllegalArgumentException and a null name throws NullPointerException; crystal has
        // no case and leaves the result null.
        switch (StructureTypes.valueOf(name)) {
            case exit:
                structureObject = new Exit(structureAtlas, world, units, structureConstants.get(name));
                break;
            case mirror:
                structureObject = new Mirror(structureAtlas, lightGameManager, lightManager, world, units,
                        structureConstants.get(name));
                break;
            case dialogue:
                structureObject = new DialogueObject(structureAtlas, structureConstants.get(name), world, units);
                break;
            // These six names share the Spike class; the name itself is passed to the constructor
            // along with its own JSON block.
            case spike1:
            case spike2:
            case stickmen:
            case lego1:
            case lego2:
            case lego3:
                structureObject = new Spike(structureAtlas, world, units, structureConstants.get(name), name);
                break;
            case mouseTrap:
                structureObject = new MouseTrap(structureAtlas, world, units, structureConstants.get(name));
                break;
        }
        return structureObject;
    }

    /**
     * Disposes the shared atlas that every structure built here draws from.
     */
    public void dispose() {
        structureAtlas.dispose();
    }

}
