package com.renribex.flikr.nodes.GameObject.Structures.StickyObjects.CrystalObject;

/**
 * Interface for activating the Crystal
 */
public interface CrystalInterface {
	/**
	 * Activate the crystal and its corresponding platform
	 */
	public void interact();
}
