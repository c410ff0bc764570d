/*
 * Common base for components: it stores the owning game object and caches the physics body of its
 * obstacle for subclasses to move.
 */
package com.renribex.flikr.nodes.GameObject.Entity.Component;

import com.badlogic.gdx.physics.box2d.Body;
import com.renribex.flikr.nodes.GameObject.GameObject;

public abstract class BaseComponent implements ComponentInterface {	
	protected GameObject owner;
	protected Body ownerBody;
	
	public BaseComponent(GameObject owner) {
		this.owner = owner;
		ownerBody = owner.getObstacle().getBody();
	}
}
