/*
 * Gives the owner's physics body a short burst of fixed-speed velocity. handleInput starts a dash
 * only when one is asked for, none is running and the cooldown has run out. startDash then fixes
 * the direction, update overrides the body's velocity each frame until the dash duration has
 * passed, and endDash damps the velocity and notifies the owner. One countdown, dashCooldownLeft,
 * times both the dash and the cooldown, because it is reset to dashCooldown when a dash starts.
 */
package com.renribex.flikr.nodes.GameObject.Entity.Component.Abilities;

import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.nodes.GameObject.Entity.Component.BaseComponent;
import com.renribex.flikr.nodes.GameObject.Entity.EntityObject;

public class Dash extends BaseComponent {
	/**
	 * Null when the owner does not implement IDashUser, and then the begin and end callbacks are
	 * skipped.
	 */
	private final IDashUser user;
	
	private float dashCooldown;
	private float dashCooldownLeft;
	private float dashDuration;
	private float dashSpeed;
	private float dashSpeedEndFactor;
	
	private final float preComputedDashVerticalComponent;
	private final float preComputedDashHorizontalComponent;
	
	private final boolean maintainVerticalSpeed;
	private final float verticalSpeedRatio;
	
	private boolean isDashing;
	
	private float dashDirectionX;
	private float dashDirectionY;

	
	public Dash(EntityObject owner, JsonValue dashConstants) {
		this(owner,
				dashConstants.getFloat("dashCooldown"),
				dashConstants.getFloat("dashDuration"),
				dashConstants.getFloat("dashSpeed"),
				dashConstants.getFloat("dashSpeedEndFactor"),
				dashConstants.getFloat("dashVerticalRatio"),
				dashConstants.getBoolean("maintainVerticalSpeed"),
				dashConstants.getFloat("verticalSpeedRatio")
				);
	}

	public Dash(EntityObject owner, float dashCooldown, float dashDuration, float dashSpeed, float dashSpeedEndFactor,
			float dashVerticalRatio, boolean maintainVerticalSpeed, float verticalSpeedRatio) {
		super(owner);
		
		if (owner instanceof IDashUser) {
			this.user = (IDashUser)owner;
		} else {
			this.user = null;
		}

		this.dashCooldown = dashCooldown;
		this.dashDuration = dashDuration;
		this.dashSpeed = dashSpeed;
		this.dashSpeedEndFactor = dashSpeedEndFactor;

		this.maintainVerticalSpeed = maintainVerticalSpeed;
		this.verticalSpeedRatio = verticalSpeedRatio;
		
		// unit vector of the diagonal dash direction (1, dashVerticalRatio)
		float dashMagnitude = (float) Math.sqrt(1 + dashVerticalRatio*dashVerticalRatio);
		// With dashVerticalRatio 1 the magnitude is about 1.414, so both components come to about
		// 0.707.
		preComputedDashHorizontalComponent = 1/dashMagnitude;
		preComputedDashVerticalComponent = dashVerticalRatio/dashMagnitude;
	}
	
	public void update(float dt, boolean hasGravity) {
		dashCooldownLeft -= dt;
		
		if (isDashing) {
			// if dash is done, end dash
			float timeElapsed = dashCooldown - dashCooldownLeft;
			// Elapsed time is read off the cooldown countdown. With cooldown 1 and duration 0.25,
			// after 0.3 s the countdown is 0.7, elapsed is 0.3 and the dash ends.
			if (timeElapsed > dashDuration) {
				endDash();
				return;
			} 
			
			// apply dash velocity; with gravity the vertical speed is kept
			if (hasGravity) {
				ownerBody.setLinearVelocity(dashDirectionX*dashSpeed, ownerBody.getLinearVelocity().y);
			} else {
				ownerBody.setLinearVelocity(dashDirectionX*dashSpeed, dashDirectionY*dashSpeed);
			}
			
		}
	}

	/**
	 * The countdown starts at zero and the check is strict, so no dash can start until update has
	 * subtracted some time.
	 */
	public void handleInput(boolean tryDash, boolean tryMoveLeft, boolean tryMoveRight, boolean tryMoveUp, boolean tryMoveDown, boolean lookRight) {		
		// start dash if possible and desired
		if (tryDash && !isDashing && dashCooldownLeft < 0) {
			startDash(tryMoveLeft, tryMoveRight, tryMoveUp, tryMoveDown, lookRight);
		}
	}
	
	/**
	 * Holding both or neither of left and right falls back to the facing direction, and up and
	 * down cancel out the same way, which gives a flat dash.
	 */
	private void startDash(boolean tryMoveLeft, boolean tryMoveRight, boolean tryMoveUp, boolean tryMoveDown, boolean lookRight) {
			isDashing = true;
			dashCooldownLeft = dashCooldown;
			
			// horizontal direction
			if (tryMoveRight != tryMoveLeft) {
				dashDirectionX = tryMoveRight ? 1 : -1;
			} else {
				dashDirectionX = lookRight ? 1 : -1;
			}
			
			// vertical direction
			if (maintainVerticalSpeed) {
				// Scaled so that, times dashSpeed in update, the vertical velocity becomes the
				// current one times verticalSpeedRatio: vy -4 with ratio 0.5 gives -2.
				dashDirectionY = ownerBody.getLinearVelocity().y * verticalSpeedRatio / dashSpeed;
			} else {
				if (tryMoveUp != tryMoveDown) {
					dashDirectionY = tryMoveUp ? 1 : -1;
				} else {
					dashDirectionY = 0;
				}
				
				if (dashDirectionY != 0) {
					// normalize so the diagonal dash has the same speed
					dashDirectionX = preComputedDashHorizontalComponent * dashDirectionX;
					dashDirectionY = preComputedDashVerticalComponent * dashDirectionY;
				}
			}
			
			if (user == null) return;
			user.onDashBegin();
	}
		
	private void endDash() {
		isDashing = false;
		// Scales both velocity components, so a factor of 0.5 leaves half the speed the body had
		// when the dash ended.
		ownerBody.setLinearVelocity(ownerBody.getLinearVelocity().x*dashSpeedEndFactor, ownerBody.getLinearVelocity().y*dashSpeedEndFactor);
		
		if (user == null) return;
		user.onDashEnd();
	}
	
	public boolean getIsDashing() {
		return isDashing;
	}
	
	/**
	 * Fraction of the dash duration elapsed since the last dash began, 0 at its start and 1 at its
	 * end; afterwards it keeps rising past 1.
	 */
	public float getDashFactor() {
		return (dashCooldown - dashCooldownLeft)/ dashDuration;
	}
	
	public float getCurrentDashDirectionX() {
		return dashDirectionX;
	}
}
