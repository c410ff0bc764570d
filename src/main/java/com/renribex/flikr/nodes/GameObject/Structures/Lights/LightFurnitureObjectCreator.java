/*
 * Builds light furniture by name from one JSON object. Each name maps to a constants entry, and
 * every piece shares one atlas texture that is loaded once in the constructor.
 */
package com.renribex.flikr.nodes.GameObject.Structures.Lights;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.nodes.LightGameSystem.LightGameManager;

public class LightFurnitureObjectCreator {
	private final Texture textureAtlas;
	private final JsonValue lightFurnitureConstants;
	private final LightGameManager lightGameManager;
	private final World world;
	private final float units;

	public LightFurnitureObjectCreator(JsonValue lightFurnitureConstants, World world, float units,
									   LightGameManager lightGameManager) {
		this.world = world;
		this.units = units;
		this.lightGameManager = lightGameManager;

		// The atlas path is read from the JSON and loaded as an internal file.
		this.textureAtlas = new Texture(Gdx.files.internal(lightFurnitureConstants.getString("textureAtlas")));
		this.lightFurnitureConstants = lightFurnitureConstants;
	}

	public LightFurnitureObject createLightFurniture(String name, float rotation, float scale) {
		return new LightFurnitureObject(this.world, this.units, this.lightGameManager, textureAtlas,
				lightFurnitureConstants.get(name), name, rotation, scale);
	}


	/**
	 * Furniture made here holds regions of this atlas, so call this only after those objects are
	 * no longer drawn.
	 */
	public void dispose() {
		// dispose of the atlas
		this.textureAtlas.dispose();
	}
}
