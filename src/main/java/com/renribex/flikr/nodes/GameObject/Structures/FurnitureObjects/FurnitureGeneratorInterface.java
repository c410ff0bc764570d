package com.renribex.flikr.nodes.GameObject.Structures.FurnitureObjects;

/**
 * An interface representing a factory that generates furniture.
 * 
 * */
public interface FurnitureGeneratorInterface {
	/**
	 * Generates a new furniture object based on the given name.
	 * 
	 * @param name
	 *            The name of the furniture in the constants file
	 * @return The furniture object specified by the name
	 * */
	public FurnitureObject generateFurniture(String name);
	
	/**
	 * Disposes of all textures associated with the furniture generator.
	 * */
	public void dispose();
}
