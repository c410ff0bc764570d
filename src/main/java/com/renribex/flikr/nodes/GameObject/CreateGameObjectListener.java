/*
 * A callback that builds a spawnable object at a given position and rotation.
 */
package com.renribex.flikr.nodes.GameObject;

public interface CreateGameObjectListener {

  GameObject createGameObject(GOI.SpawnableObjects objectType, float x, float y, float rotation);

}
