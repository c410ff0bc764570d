/*
 * Base for game objects that have health and ground contact. It implements the health getters and
 * plain damage, which always succeeds and can drive HP below zero. It also forwards damping,
 * friction and restitution to the physics obstacle, and leaves knockback damage and grounding to
 * subclasses.
 */
package com.renribex.flikr.nodes.GameObject.Entity;

import com.renribex.flikr.nodes.GameObject.GameObject;

public abstract class EntityObject extends GameObject implements EntityInterface {
	protected int maxHP;
	protected float HP;
	
	protected boolean grounded;
	
	@Override
	public float getHP() {
		return HP;
	}
	
	@Override
	public float getMaxHP() {
		return maxHP;
	}
	
	@Override
	public boolean damage(float damage) { 
		HP -= damage;
		return true;
	}
	
	@Override
	public void setDamping(float damp) {
		obstacle.getBody().setLinearDamping(damp);		
	}
	
	@Override
	public void setFriction(float friction) {
		obstacle.setFriction(friction);
	}
	
	@Override
	public void setRestitution(float res) {
		obstacle.setRestitution(res);
	}
}
