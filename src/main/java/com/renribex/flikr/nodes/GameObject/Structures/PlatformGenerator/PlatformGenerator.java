/*
 * Builds platform and crystal game objects from one JSON constants block, and every object shares
 * one pair of atlas textures (normal and emissive) that the constructor loads. generatePlatform
 * gives each PlatformObject the "platforms" section and the name to look up. generateCrystal gives
 * each CrystalObject its own entry under "crystals" and the platform it attaches to. All created
 * objects share the same world, units and light manager.
 */
package com.renribex.flikr.nodes.GameObject.Structures.PlatformGenerator;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.LightManager;
import com.renribex.flikr.nodes.GameObject.Structures.PlatformGenerator.PlatformObject.PlatformObject;
import com.renribex.flikr.nodes.GameObject.Structures.StickyObjects.CrystalObject.CrystalObject;

public class PlatformGenerator implements PlatformGeneratorInterface {
    /** atlas that contains platform textures*/
    private Texture platformCrystalAtlas = null;

    /** atlas that contains platform emissive textures*/
    private Texture platformCrystalEmissiveAtlas = null;

    /** list of platform and crystal constants from json*/
    private JsonValue platformCrystalConstants = null;

    /** LightManager for lights */
    LightManager lightManager;

    /** Box2d world */
    private World world = null;

    /** physics units */
    private float units;

    /**
     * Constructor for platformGenerator
     *
     * @param platformCrystalConstants platform and crystal constants
     * @param world box2d world
     * @param units physics units
     * @param lightManager manager for lights
     */
    public PlatformGenerator(JsonValue platformCrystalConstants, World world, float units,
                             LightManager lightManager){
        this.world = world;
        this.units = units;
        this.lightManager = lightManager;
        // The atlas paths come from the "textureAtlas" and "textureEmissiveAtlas" keys, so the
        // textures are loaded before any object is generated.
        platformCrystalAtlas = new Texture(Gdx.files.internal(platformCrystalConstants.getString("textureAtlas")));
        platformCrystalEmissiveAtlas = new Texture(Gdx.files.internal(platformCrystalConstants.getString("textureEmissiveAtlas")));
        this.platformCrystalConstants = platformCrystalConstants;
    }

    @Override
    public PlatformObject generatePlatform(String name){
        // This passes the whole "platforms" section; PlatformObject picks the entry by name and
        // also parses the name with PlatformType.valueOf, so it must match an enum constant.
        return new PlatformObject(platformCrystalAtlas,
                platformCrystalEmissiveAtlas,
                world,
                units,
                platformCrystalConstants.get("platforms"),
                name,
                lightManager);
    }

    @Override
    public CrystalObject generateCrystal(String name, PlatformObject platformObject){
        // Unlike platforms, the crystal's own entry is selected here by name before construction.
        return new CrystalObject(platformCrystalAtlas,
                platformCrystalEmissiveAtlas,
                platformObject,
                world,
                units,
                platformCrystalConstants.get("crystals").get(name),
                lightManager);
    }

    @Override
    public void dispose() {
        // The texture regions held by every platform and crystal built here point into these
        // textures, so disposing them should wait until none of those objects draw again.
        platformCrystalAtlas.dispose();
        platformCrystalEmissiveAtlas.dispose();
    }
}
