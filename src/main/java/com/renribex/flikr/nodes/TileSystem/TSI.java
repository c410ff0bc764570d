/*
 * Contract for a tile system that is updated and drawn against a camera, draws debug shapes,
 * saves, and exposes its atlas and save state; it is Disposable so GPU resources can be released.
 */
package com.renribex.flikr.nodes.TileSystem;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Disposable;

import edu.cornell.gdiac.graphics.SpriteBatch;

public interface TSI extends Disposable {
	/**
	 * Lowercase hex digits, indexed by nibble value.
	 */
	char[] HEX = "0123456789abcdef".toCharArray();
	/**
	 * Most quads per draw; 16384 quads use 65536 vertices, which is exactly the range of unsigned
	 * short indices.
	 */
	short maxBatchSize = 16384;
	
	
	public void updateTiles(Camera camera, float dt);
	public void updateTileLife(int index, float dt);
	public void drawTiles(Camera camera);
	public void drawDebug(SpriteBatch batch);
	public void saveTiles();
	public Texture getAtlas();
	public boolean getSameAsSave();
	
	

}
