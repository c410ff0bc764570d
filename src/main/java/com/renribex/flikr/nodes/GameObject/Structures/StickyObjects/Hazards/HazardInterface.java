package com.renribex.flikr.nodes.GameObject.Structures.StickyObjects.Hazards;

import com.renribex.flikr.nodes.GameObject.Entity.PlayerObject;

/**
 * Receives player contact start and end so a hazard can act on the player in update.
 */
public interface HazardInterface {
	/**
	 * Set the player object that the hazard should attack
	 * @param playerObject player object to attack
	 */
	public void beginContact(PlayerObject playerObject);

	/**
	 * Remove the player object reference
	 */
	public void endContact();
}
