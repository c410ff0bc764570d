/*
 * Base for destructible light structures that keep one light pinned to the structure and run two
 * timers in update. The first counts up after disable() and, once disableTime has passed, clears
 * isDisabled and calls onReenable. The second counts up after a hit and ends invulnerability once
 * hitCooldown has passed. onHit forwards a hit to onRegisterHit only while the structure is not
 * invulnerable, so subclasses see at most one hit per cooldown.
 */
package com.renribex.flikr.nodes.GameObject.Structures.Lights;

import com.renribex.flikr.nodes.GameObject.Structures.DestructibleInterface;
import com.renribex.flikr.nodes.GameObject.Structures.StructureObject;
import com.renribex.flikr.nodes.LightGameSystem.LightGameManager;
import com.renribex.flikr.nodes.LightGameSystem.LightObject;

public abstract class BaseLightGameObject extends StructureObject implements DestructibleInterface {
	// The following params must be set by subclasses
	protected LightObject lightObject;
	protected LightGameManager lightGameManager;
	protected float disableTime;

	protected float disabledTimeAccumulator;
	protected boolean isDisabled;
	protected float hitCooldown;
	protected float hitCooldownAccumulator;
	protected boolean invulnerable;

	public enum LightGameObjectsType {
		Torch, LightBulb
	}

	@Override
	public void update(float dt) {
		if (lightObject != null) {
			lightObject.getLight().setPosition(getWorldPosX(), getWorldPosY());
		}
		// The disabled timer runs before the invulnerability timer, and both run every frame,
		// independently of each other.
		if (isDisabled) {
			disabledTimeAccumulator += dt;
			if (disabledTimeAccumulator >= disableTime) {
				isDisabled = false;
				onReenable();
			}
		}
		if (invulnerable) {
			hitCooldownAccumulator += dt;
			if (hitCooldownAccumulator >= hitCooldown) {
				this.invulnerable = false;
			}
		}
	}

	public void onHit() {
		if (this.invulnerable) {
			// do nothing if invulnerable
			return;
		}
		// The hook runs before invulnerability is set. With hitCooldown 1, a hit at 0s registers,
		// one at 0.6s is dropped, and the update at 1.0s makes the next hit count again.
		onRegisterHit();
		this.invulnerable = true;
		this.hitCooldownAccumulator = 0;
	}

	/**
	 * Resetting the accumulator makes every call restart the full disableTime wait, even if the
	 * structure is already disabled.
	 */
	protected void disable() {
		isDisabled = true;
		disabledTimeAccumulator = 0;
	}

	protected void onRegisterHit() {
	}

	protected void onReenable() {
	}

	public LightObject getLightObject() {
		return lightObject;
	}
}
