/*
 * Editor controls: choose the tile type to place, and toggle editing.
 */
package com.renribex.flikr.nodes.TileSystem.TileSystemEditor;

public interface TileSystemEditorInterface {
	public void setTileType(byte id, boolean hidden);
	public void setEditTiles(boolean edit);
}
