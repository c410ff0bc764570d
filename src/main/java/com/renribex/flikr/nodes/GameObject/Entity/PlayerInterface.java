/*
 * What a player object exposes: a per-frame update given the camera, plus current and maximum
 * energy.
 */
package com.renribex.flikr.nodes.GameObject.Entity;

import com.badlogic.gdx.graphics.Camera;

public interface PlayerInterface {
	
	public void updatePlayer(float dt, Camera camera);
	
	public float getEnergy();
	
	public float getMaxEnergy();
}
