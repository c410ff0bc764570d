/*
 * Wraps a TileObstacle as a structure object and forwards tile calls to it by casting the
 * inherited obstacle. Only debug drawing shows anything, as white tile outlines; regular drawing,
 * editing and disposal do nothing here.
 */
package com.renribex.flikr.nodes.TileSystem.TileObstacle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.physics.box2d.World;
import com.renribex.flikr.nodes.GameObject.Structures.StructureObject;

import edu.cornell.gdiac.graphics.SpriteBatch;

public class TileStructure extends StructureObject{
	
	public TileStructure(int tileSize, int worldWidth, int worldHeight, World world, float units) {
		obstacle = new TileObstacle(tileSize, worldWidth, worldHeight, world, units);
		// Links the physics body back to this structure, so code holding the body can reach its
		// owner.
		obstacle.getBody().setUserData(this);
	}

	public void markBit(int index) {
		((TileObstacle) obstacle).markBit(index);
	}
	
	public void greedyMesh(byte[] tileMap, int width, int height) {
		((TileObstacle) obstacle).greedyMesh(tileMap, width, height);
	}
	
	public void addTileFixture(int tx, int ty, boolean hidden) {
		((TileObstacle) obstacle).addTileFixture(tx, ty, hidden);
	}
	
	public void removeTileFixture(int index) {
		((TileObstacle) obstacle).removeTileFixture(index);
	}
	
	@Override
	public void setEditing() {
	}
	
	@Override
	public void draw(SpriteBatch batch) {
	}
	
	@Override
	public void drawDebug(SpriteBatch batch) {
		obstacle.draw(batch,Color.WHITE);
	}
	
	@Override
	public void dispose() {
		
	}
}
