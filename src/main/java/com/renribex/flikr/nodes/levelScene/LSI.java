/*
 * Defines a level scene's listener setter, fixed world sizes in tiles, and single-bit flags that
 * combine into one long describing a level's effects.
 */
package com.renribex.flikr.nodes.levelScene;

import com.renribex.flikr.GameStateListener;

public interface LSI {

	void setListener(GameStateListener listener);

	enum WorldType {
		hSmall(32, 16, "hSmall"),
		hMedium(64, 32, "hMedium");

		// Set by the WorldType defined above. When making a new world type, increase by 1!
		private final static int worldCount = 2;
		private int sizeX, sizeY;
		private String name;

		WorldType(int x, int y, String name) {
			this.sizeX = x;
			this.sizeY = y;
			this.name = name;
		}

		public int getSizeX() {
			return sizeX;
		}

		public int getSizeY() {
			return sizeY;
		}

		public String getName() {
			return name;
		}

		public int getWorldCount() {
			return worldCount;
		}

		/**
		 * Scales the tile counts by tileSize, e.g. hSmall with tileSize 16 gives "512 x 256".
		 */
		public String getStringRep(int tileSize) {
			return String.format("%d x %d", sizeX * tileSize, sizeY * tileSize);
		}
	}

	/**
	 * Each flag holds a distinct bit, so they can be ORed together and tested with a mask.
	 */
	final long DUST = (1 << 0);
	final long RAIN = (1 << 1);
	final long FURNITURE = (1 << 2);
}
