/*
 * Operations a tile collision obstacle offers: per-tile or merged fixtures, removal by position,
 * marking tiles for merging, hidden-tile updates, outline drawing and release.
 */
package com.renribex.flikr.nodes.TileSystem.TileObstacle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.physics.box2d.Body;

import edu.cornell.gdiac.graphics.SpriteBatch;

public interface TileObstacleInterface {
	public Body getBody();
	public void greedyMesh(byte[] tileMap, int width, int height);
	public void addTileFixture(int tx, int ty, boolean hidden);
	public void markBit(int index);
	public void removeTileFixture(int index);
	public void updateHiddenTile(int index, boolean hidden);
	public void draw(SpriteBatch batch, Color color);
	public void dispose();
}
