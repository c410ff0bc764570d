package com.renribex.flikr.nodes.GameObject.Structures.StickyObjects.Hazards;

import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.nodes.GameObject.Entity.PlayerObject;
import com.renribex.flikr.nodes.GameObject.Structures.StickyObjects.StickyObject;

/**
 * Holds at most one player. A later beginContact replaces the earlier one, and endContact clears
 * it whatever player is held.
 */
public abstract class HazardObject extends StickyObject implements HazardInterface {
	/**
	 * Null while no player is in contact; subclasses check this before damaging.
	 */
	protected PlayerObject playerObject;

	public HazardObject(World world, float units, JsonValue stickyConstants) {
		super(world, units, stickyConstants);
	}

	/**
	 * Set the player object that the hazard should attack
	 * @param playerObject player object to attack
	 */
	@Override
	public void beginContact(PlayerObject playerObject) {
		this.playerObject = playerObject;
	}

	/**
	 * Remove the player object reference
	 */
	@Override
	public void endContact() {
		playerObject = null;
	}
}
