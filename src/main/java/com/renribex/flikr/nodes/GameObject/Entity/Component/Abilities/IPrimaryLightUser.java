package com.renribex.flikr.nodes.GameObject.Entity.Component.Abilities;

/**
 * Callbacks for the charge and light attacks of the implementing entity.
 */
public interface IPrimaryLightUser {
	// called when the charge attack begins
	public void onChargeAttackBegin();
	
	// called when the charge attack is cancelled
	public void onChargeAttackCancel();
	
	// called when a light attack is made
	public void onLightAttack();
}
