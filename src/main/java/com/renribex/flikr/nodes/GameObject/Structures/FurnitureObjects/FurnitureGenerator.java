package com.renribex.flikr.nodes.GameObject.Structures.FurnitureObjects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;

/**
 * The generator used for generating all furniture in levels
 * */
public class FurnitureGenerator implements FurnitureGeneratorInterface {
	/** The texture atlas containing all the furniture */
	private Texture furnitureAtlas;

	/** The constants for all furniture */
	private JsonValue furnitureListConstants;

	/** The basic data constants for the furniture */
	private JsonValue basicData;

	/** The world this furniture will be set up in */
	private World world;

	/** The number of physics units in a world unit */
	private float units;

	/**
	 * Creates a new furniture generator base on the input constants
	 * 
	 * @param furnitureListConstants
	 *            The JSON constants for all furniture
	 * @param world
	 *            The world physics to set up the furniture in
	 * @param units
	 *            The number of units in a world unit
	 * */
	public FurnitureGenerator(JsonValue furnitureListConstants, World world,
			float units) {
		this.world = world;
		this.units = units;
		// One atlas is loaded here and shared by every furniture object this generator makes.
		furnitureAtlas = new Texture(Gdx.files.internal(furnitureListConstants
				.getString("textureAtlas")));
		basicData = furnitureListConstants.get("basicData");

		this.furnitureListConstants = furnitureListConstants;
	}

	@Override
	public FurnitureObject generateFurniture(String name) {
		// The name must be a key in the constants; a missing key gives a null entry, and the
		// furniture constructor fails on it.
		return new FurnitureObject(furnitureAtlas, furnitureListConstants
				.get(name), basicData, name, world, units);
	}

	@Override
	public void dispose() {
		// Frees the shared atlas, so no furniture from this generator should be drawn afterwards.
		furnitureAtlas.dispose();
	}
}
