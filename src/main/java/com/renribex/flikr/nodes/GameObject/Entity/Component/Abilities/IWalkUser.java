/*
 * Callbacks an owner implements to react to jumping, landing, leaving the ground and knockback.
 */
package com.renribex.flikr.nodes.GameObject.Entity.Component.Abilities;

public interface IWalkUser {	
	public void onJump();
	
	public void onGrounded();
	
	public void onAirborne();
	
	public void onKnockback();
	
	public void onKnockbackEnd();

}
