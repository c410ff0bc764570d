package com.renribex.flikr.nodes.GameObject.Entity;

import com.badlogic.gdx.math.Vector2;

/**
 * Contract for damageable entities that live in the physics world. Health is a float measured
 * against a float maximum, and every damage overload returns whether damage was applied. The
 * knockback overloads take the direction either as a Vector2 or as separate x and y components.
 * Grounded state is written through setGrounded as well as read here, so getGrounded is only as
 * current as the last caller that set it.
 */
public interface EntityInterface {

	/**
	 * Returns this entity's current health points.
	 * This method should be called to access entity health points.
	 */
	float getHP();
	
	/**
	 * Returns this entity's max health points.
	 */
	float getMaxHP();
		
	/**
	 * Damages this {@link EntityObject} according to the given parameters.
	 * @param damage The amount of damage done to this entity.
	 * @return {@code true} if damaged occurred and {@code false} otherwise.
	 */
	boolean damage(float damage);
	
	/**
	 * Damages this {@link EntityObject} according to the given parameters.
	 * This method is different than the main damage method as it takes into
	 * account knockback and other physics dependent effects of damage.
	 * @param damage The amount of damage dealt to this entity.
	 * @param knockback The magnitude of knockback felt by this entity.
	 * @param direction The direction of the knockback force in a 
	 * {@link Vector2} form.
	 * @return {@code true} if the damage process was successful and 
	 * {@code false} otherwise.
	 */
	boolean damage(float damage, float knockback, Vector2 direction);
	
	/**
	 * Damages this {@link EntityObject} according to the given parameters.
	 * This method is different than the main damage method as it takes into
	 * account knockback and other physics dependent effects of damage.
	 * @param damage The amount of damage dealt to this entity.
	 * @param knockback The magnitude of knockback felt by this entity.
	 * @param x The x component of the knockback direction.
	 * @param y The y component of the knockback direction.
	 * @return {@code true} if the damage process was successful and 
	 * {@code false} otherwise.
	 */
	boolean damage(float damage, float knockback, float x, float y);
	
	/**
	 * Returns {@code true} if this entity is currently being supported by a
	 * solid surface, and {@code false} otherwise.
	 */
	boolean getGrounded();
	
	
	/**
	 * Sets the linear damping (i.e. the rate it slows down in air) for this 
	 * entity.
	 * @param damp The damp to be set.
	 */
	void setDamping(float damp);
	
	/**
	 * Sets the friction (i.e. the rate it accelerates in contact with a 
	 * surface) for this entity.
	 * @param friction The friction to be set.
	 */
	void setFriction(float friction);
	
	/**
	 * Sets the restitution (i.e. the rate a entity bounces after hitting a 
	 * surface) for this entity.
	 * @param res The restitution to be set.
	 */
	void setRestitution(float res);
	
	/**
	 * Sets whether this entity is supported by a solid surface.
	 */
	void setGrounded(boolean b);
		
}
