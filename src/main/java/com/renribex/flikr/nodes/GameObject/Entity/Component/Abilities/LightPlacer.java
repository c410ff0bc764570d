/*
 * Limits how many light bulbs its owner can place. The limit comes from the numLights constant.
 * Each placeLight call spends one and asks the registered listener to spawn a light bulb object at
 * the given position, and with none left the call does nothing. registerGameObjectCreatorListener
 * has to be called before the first placement.
 */
package com.renribex.flikr.nodes.GameObject.Entity.Component.Abilities;

import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.nodes.GameObject.CreateGameObjectListener;
import com.renribex.flikr.nodes.GameObject.Entity.Component.BaseComponent;
import com.renribex.flikr.nodes.GameObject.Entity.EntityObject;
import com.renribex.flikr.nodes.GameObject.GOI;

public class LightPlacer extends BaseComponent{
	private int numLightsAvailable;
	private CreateGameObjectListener creatorListener;
	
	public LightPlacer (EntityObject owner, JsonValue constants) {
		super(owner);
		numLightsAvailable = constants.getInt("numLights");
	}
	
	public boolean canPlaceLight() {
		return numLightsAvailable > 0;
	}
	
	public void placeLight(float posX, float posY) {
		if (numLightsAvailable <= 0) 
			return;
		numLightsAvailable--;
		creatorListener.createGameObject(GOI.SpawnableObjects.LightBulb, posX, posY, 0f);
	}
	
	public void registerGameObjectCreatorListener(CreateGameObjectListener listener) {
		creatorListener = listener;
	}
}
