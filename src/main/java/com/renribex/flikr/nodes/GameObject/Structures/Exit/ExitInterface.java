package com.renribex.flikr.nodes.GameObject.Structures.Exit;

/**
 * An interface representing an exit object.
 * 
 * */
public interface ExitInterface {
	/**
	 * Marks the level as complete
	 * */
	public void onLevelComplete();
}
