package com.renribex.flikr.nodes.GameObject.Structures.FurnitureObjects;

/**
 * An interface that represents a piece of furniture.
 * 
 * */
public interface FurnitureObjectInterface {
	/**
	 * @return The name of the furniture object (the entry in the constants)
	 * */
	public String getName();

	/**
	 * @return The initial x position of the furniture object
	 * */
	public float getInitialPosX();

	/**
	 * @return The initial y position of the furniture object
	 * */
	public float getInitialPosY();

	/**
	 * @return The width of the furniture texture
	 * */
	public float getTextureWidth();

	/**
	 * @return The height of the furniture texture
	 * */
	public float getTextureHeight();

	/**
	 * @return The x position of the obstacle in the texture atlas
	 * */
	public float getObstacleX();

	/**
	 * @return The y position of the obstacle in the texture atlas
	 * */
	public float getObstacleY();

	/**
	 * Adds (or removes) its own tiles into the given tilemap using SAT.
	 * 
	 * @param tileMap
	 *            The map to add its objects to
	 * @param tileMapWidth
	 *            The width of the tilemap in number of tiles
	 * @param tileMapHeight
	 *            The height of the tilemap in number of tiles
	 * @param tileSize
	 *            The length of a tile in world units
	 * @param add
	 *            Whether to add these tiles or remove them
	 * */
	public void addFurnitureTiles(byte[] tileMap, int tileMapWidth,
			int tileMapHeight, int tileSize, boolean add);
}
