/*
 * Adds mouse editing and saving to the tile system. Each updateTiles call casts a ray from the
 * mouse through the camera onto a fixed plane and turns the hit point into tile indices. While
 * editing is on and the left click is in the input mask, it writes the selected type into tileMap
 * for any tile off the border and hands the change to addFixture before the base update runs.
 * setTileType picks that type, setEditTiles switches editing, and saveTiles writes the map as hex
 * text to a local file.
 */
package com.renribex.flikr.nodes.TileSystem.TileSystemEditor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.InputController.ICI;
import com.renribex.flikr.InputController.InputController;
import com.renribex.flikr.nodes.TileSystem.TileSystem;
import com.renribex.flikr.nodes.levelScene.LSI;

public class TileSystemEditor extends TileSystem implements TileSystemEditorInterface {
	
	/**
	 * Plane with normal +Z and distance -6, that is z = 6, against which mouse rays are
	 * intersected.
	 */
	private final Plane worldPlane = new Plane(Vector3.Z, -6);
	private Vector3 temp = new Vector3();
	private byte currentType = 0;
	
	private boolean edit = false;
	
	public TileSystemEditor(JsonValue tileData, String levelPath, byte tileSize, LSI.WorldType worldType, World world, float units) {
		super(tileData,levelPath,tileSize,worldType,world,units);
	}

	@Override
	public void updateTiles(Camera camera, float dt) {
		InputController input = InputController.getInstance();
		
		Ray pickRay = camera.getPickRay(input.getMouseX(), input.getMouseY());
		Intersector.intersectRayPlane(pickRay, worldPlane, temp);
		
		// Truncating casts map the hit point to tile indices; points just below or left of the
		// origin round to 0, which the border check excludes.
		int tileX = (int)(temp.x / tileSize);
		int tileY = (int)(temp.y / tileSize);
		
		if(edit && (input.getInputMask() & ICI.LEFT_CLICK) == ICI.LEFT_CLICK) {
			// Border tiles are never edited
			if(tileX > 0 && tileX < worldType.getSizeX()-1 && tileY > 0 && tileY < worldType.getSizeY()-1) {
				// Row-major index into tileMap; addFixture receives both the old and the new type.
				byte oldType = tileMap[tileY*worldType.getSizeX() + tileX];
				tileMap[tileY*worldType.getSizeX() + tileX] = currentType;
				addFixture(tileX,tileY,oldType,currentType);
			}
		}
		// The base update runs on every call, after any edit.
		super.updateTiles(camera,dt);
	}
	
	@Override
	public void saveTiles() {
		// One leading character for the world type, then two hex digits per tile.
		char[] hexString = new char[tileMap.length*2+1];
		hexString[0] = HEX[worldType.ordinal()];
		for(int i = 0; i < tileMap.length; i++) {
			// Masking turns the signed byte into 0..255, so byte -123 becomes 133.
			int tile = tileMap[i] & 0x000000FF;
			// A value of 128 is saved as 0.
			if(tile == 128) {
				tile = 0;
			}
			// High nibble, then low nibble: 133 is written as 8 followed by 5.
			hexString[2*i+1] = HEX[tile >> 4];
			hexString[2*i+2] = HEX[tile & 0x0000000F];
		}
		FileHandle saveFile = Gdx.files.local(InputController.prefix+savePath);
		// false overwrites the file instead of appending.
		saveFile.writeString(new String(hexString), false);
	}
	
	@Override
	public void setTileType(byte id, boolean hidden) {
		// Hidden nonzero ids get 128 added, so id 5 hidden becomes 133, while id 0 stays 0 whether
		// hidden or not.
		currentType = (byte) (id + ((hidden && id > 0) ? 128 : 0));
	}
	
	@Override
	public void setEditTiles(boolean edit) {
		this.edit = edit;
	}
}
