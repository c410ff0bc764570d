package com.renribex.flikr.nodes.GameObject.Entity.Component.Abilities;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.nodes.CollisionHandling.CollisionFilters;
import com.renribex.flikr.nodes.GameObject.Entity.Component.BaseComponent;
import com.renribex.flikr.nodes.GameObject.Entity.EntityObject;

/**
 * Ground and air movement, jumping with coyote time, jump buffering and variable height,
 * knockback, and automatic stepping up small ledges for a Box2D body.
 */
public class Walk extends BaseComponent {
    private final IWalkUser user;
    private final World world;
    // controls
    private boolean left, down, right;
    private boolean tryJump, holdingJump;
    // movement constants
    private final float walkForce;
    private final float strafeForce;
    private final float terminalVelocity;
    private final float defaultMaxMoveSpeed;
    private float maxMoveSpeed; // copy of defaultMaxMoveSpeed that can be affected
    // movement variables
    private final float groundFriction, airFriction;
    private float floorVelX, floorVelY, floorNormalX, floorNormalY, hitPointX, hitPointY; // used in movement calculations
    // jump constants
    private final float initialJumpSpeed;
    private final float endJumpSpeed;
    private final float halfHeight, halfWidth;
    // jump variables
    private float jumpCooldownLeft;
    private final float jumpCooldown;
    private float airborneTime;
    private boolean isJumping;
    private final float jumpDuration;
    private float lastTimeJumped;
    private final float coyoteJumpTime;
    private final float jumpBufferTime;
    private float jumpLastPressedTime;
    private boolean grounded;
    private boolean knockback;
    private float knockbackTimeLeft;
    private final short ownerCategoryBits;

    private final float maxStepHeight = 1.1f; // maximum height that entity can step up
    private final float ledgeCheckDistance = 0.15f; // distance to start checking for ledges
    private final float maxLedgeAngleDegrees = 35f; // min angle with horizontal that we try to step up
    private final float ledgeMaximumSlopeX; // width wanted for ledge stepping
    private final GroundWallHit groundWallHit; // object for getting the results of raycasts

    public Walk(EntityObject owner,
                float halfHeight, float halfWidth,
                JsonValue walkConstants) {
        // Every key read here has to be present in walkConstants. endJumpSpeedFactor is a
        // multiplier of initialJumpSpeed, not a speed.
        this(owner, halfHeight, halfWidth,
                walkConstants.getFloat("walkForce"), walkConstants.getFloat("strafeForce"), walkConstants.getFloat("maxMoveSpeed"),
                walkConstants.getFloat("groundFriction"), walkConstants.getFloat("airFriction"),
                walkConstants.getFloat("initialJumpSpeed"), walkConstants.getFloat("jumpCooldown"), walkConstants.getFloat("endJumpSpeedFactor"),
                walkConstants.getFloat("jumpDuration"), walkConstants.getFloat("coyoteJumpTime"), walkConstants.getFloat("jumpBufferTime"),
                walkConstants.getFloat("terminalVelocity")
        );
    }

    public Walk(EntityObject owner,
                float halfHeight, float halfWidth,
                float walkForce, float strafeForce, float defaultMaxMoveSpeed,
                float groundFriction, float airFriction,
                float initialJumpSpeed, float jumpCooldown, float endJumpSpeedFactor,
                float jumpDuration, float coyoteJumpTime, float jumpBufferTime,
                float terminalVelocity
    ) {
        super(owner);
        // Owners that do not implement IWalkUser get no callbacks; every callback checks for null.
        if(owner instanceof IWalkUser){
            this.user = (IWalkUser) owner;
        }else{
            this.user = null;
        }
        this.world = ownerBody.getWorld();
        //todo: will this allow switching collisionMasks during gameplay?
        this.ownerCategoryBits = ownerBody.getFixtureList().get(0).getFilterData().categoryBits;
        // block constants
        this.halfHeight = halfHeight;
        this.halfWidth = halfWidth;
        // movement constants
        this.walkForce = walkForce;
        this.strafeForce = strafeForce;
        this.defaultMaxMoveSpeed = defaultMaxMoveSpeed;
        // movement variables
        this.groundFriction = groundFriction;
        this.airFriction = airFriction;
        // jump constants
        this.jumpCooldown = jumpCooldown;
        this.initialJumpSpeed = initialJumpSpeed;
        this.jumpDuration = jumpDuration;
        this.coyoteJumpTime = coyoteJumpTime;
        this.jumpBufferTime = jumpBufferTime;
        // Starts expired, so no buffered press is read before the first jump press.
        this.jumpLastPressedTime = jumpBufferTime;
        this.terminalVelocity = terminalVelocity;
        // jump variables
        this.endJumpSpeed = initialJumpSpeed * endJumpSpeedFactor;
        this.maxMoveSpeed = defaultMaxMoveSpeed;
        // block variables
        this.groundWallHit = new GroundWallHit();
        // With a 1.1 step and a 35 degree angle this is 1.1 / tan(35°), about 1.57 horizontal
        // units, the run a 35 degree slope needs to climb one full step.
        this.ledgeMaximumSlopeX = maxStepHeight / ((float) Math.tan(Math.toRadians(maxLedgeAngleDegrees)));
    }

    public void update(float dt) {
        // Timers keep counting past zero; negative cooldown or knockback time means it has ended.
        jumpCooldownLeft -= dt;
        airborneTime += dt;
        jumpLastPressedTime += dt;
        lastTimeJumped += dt;
        knockbackTimeLeft -= dt;
    }

    public void updateMovement(float dt, boolean canMove) {
        if (tryJump) {
            jumpLastPressedTime = 0; // todo make sure not too late to jump, can attach to this
        }

        boolean wasGrounded = grounded;
        // Grounded state and floor data are rebuilt on each call, so floor data from an earlier
        // frame is never used while airborne.
        grounded = false;
        floorVelX = 0;
        floorVelY = 0;
        floorNormalX = 0;
        floorNormalY = 0;

        // check if grounded
        if (knockbackTimeLeft < 0) {
            // Skipping the check during cooldown keeps the body from counting as grounded in the
            // frames right after takeoff.
            if (jumpCooldownLeft <= 0) { // no grounded check until jump cooldown is over
                checkIsGrounded();
            }
            // The knockback flag makes onKnockbackEnd fire once, on the first call after the timer
            // runs out.
            if (knockback) {
                knockback = false;
                if (user != null) {
                    user.onKnockbackEnd();
                }
            }
        }

        // determine state
        if (grounded) {
            airborneTime = 0f;
            boolean canJump = canMove && (tryJump || jumpLastPressedTime < jumpBufferTime) && jumpCooldownLeft <= 0;
            if (canJump) {
                beginJump();
            } else if (canMove) {
                applyFrictionGrounded(dt);
                moveOnGround();
                handleLedges();
            }
        } else {
            // Off the ground a jump is only allowed within coyoteJumpTime of leaving it.
            boolean canJump = canMove && (tryJump || jumpLastPressedTime < jumpBufferTime) && airborneTime < coyoteJumpTime && jumpCooldownLeft <= 0;
            if (canJump) {
                beginJump();
            } else if (canMove) {
                applyFrictionAirborne(dt);
                moveAirborne();
                applyTerminalVelocity();
            }
        }

        // revert to instant jump if not holding
        if (isJumping && (!holdingJump || ownerBody.getLinearVelocity().y < 0 || lastTimeJumped > jumpDuration)) {
            endJump();
        }

        // run custom user methods
        if (!wasGrounded && grounded) {
            if (user != null) {
                user.onGrounded();
            }
        } else if (wasGrounded && !grounded) {
            if (user != null) {
                user.onAirborne();
            }
        }
    }

    public void handleInput(boolean left, boolean down, boolean right, boolean tryJump, boolean holdingJump) {
        this.left = left;
        this.down = down;
        this.right = right;
        this.tryJump = tryJump;
        this.holdingJump = holdingJump;
    }

    private void moveOnGround() {
        float vx = ownerBody.getLinearVelocity().x;
        if (right && vx < floorVelX + maxMoveSpeed) {
            // Pushes along the floor tangent, the normal turned a quarter turn clockwise; a flat
            // floor with normal (0, 1) gives (walkForce, 0). The speed cap is measured relative to
            // the floor's velocity.
            ownerBody.applyForceToCenter(walkForce * floorNormalY, -walkForce * floorNormalX, true);
        }
        if (left && vx > floorVelX - maxMoveSpeed) {
            ownerBody.applyForceToCenter(-walkForce * floorNormalY, walkForce * floorNormalX, true);
        }
    }

    private void moveAirborne() {
        float vx = ownerBody.getLinearVelocity().x;
        if (right && vx < maxMoveSpeed) {
            ownerBody.applyForceToCenter(strafeForce, 0, true);
        }
        if (left && vx > -maxMoveSpeed) {
            ownerBody.applyForceToCenter(-strafeForce, 0, true);
        }
    }

    private void applyFrictionGrounded(float dt) {
        // Frame-rate independent decay: the friction fraction is per second, so with
        // groundFriction 0.9 at dt 1/60 the factor is 0.1^(1/60), about 0.962. groundFriction must
        // stay within 0..1, since a negative base makes Math.pow return NaN for fractional dt.
        float frictionConstant = (float) Math.pow(1 - groundFriction, dt);
        // Friction acts on velocity relative to the floor, so a body standing on a moving platform
        // keeps the platform's velocity.
        final float newLocalVelX = (ownerBody.getLinearVelocity().x - floorVelX) * frictionConstant;
        final float newLocalVelY = (ownerBody.getLinearVelocity().y - floorVelY) * frictionConstant;
        ownerBody.setLinearVelocity(
                floorVelX + newLocalVelX,
                floorVelY + newLocalVelY
        );
        // Cancels this body's gravity while grounded, so it does not slide down slopes or press
        // into the floor.
        ownerBody.applyForceToCenter(0, -world.getGravity().y * ownerBody.getGravityScale() * ownerBody.getMass(), true);
    }

    private void applyFrictionAirborne(float dt) {
        float newLocalVelX = ownerBody.getLinearVelocity().x * (float) Math.pow(1 - airFriction, dt);
        ownerBody.setLinearVelocity(newLocalVelX, ownerBody.getLinearVelocity().y);
    }

    private void applyTerminalVelocity() {
        // terminalVelocity is a lower bound on vertical velocity, so it is negative for a downward
        // cap, for example -20.
        if (ownerBody.getLinearVelocity().y < terminalVelocity) {
            ownerBody.setLinearVelocity(
                    ownerBody.getLinearVelocity().x,
                    terminalVelocity
            );
        }
    }

    private void beginJump() {
        isJumping = true;
        jumpCooldownLeft = jumpCooldown;
        // Closes the coyote window so this jump cannot be repeated in the air.
        airborneTime = coyoteJumpTime;
        // Consumes the buffered press; Float.MAX_VALUE plus dt stays MAX_VALUE, so it cannot
        // trigger again until pressed.
        jumpLastPressedTime = Float.MAX_VALUE;
        lastTimeJumped = 0;
        // Because grounded is now false, updateMovement reports onAirborne on this same call if
        // the body was grounded before.
        grounded = false;
        ownerBody.setLinearVelocity(
                ownerBody.getLinearVelocity().x,
                initialJumpSpeed
        );
        // Wakes the body so the new velocity takes effect on a sleeping body.
        ownerBody.setAwake(true);
        // user method
        if (user == null) {
            return;
        }
        user.onJump();
    }

    public void endJump() {
        if (!isJumping) {
            return;
        }
        isJumping = false;
        // The buffer test uses strict "<", so this value counts as expired.
        jumpLastPressedTime = jumpBufferTime;
        airborneTime = coyoteJumpTime;
        // Only cuts upward speed. For example, initialJumpSpeed 10 with endJumpSpeedFactor 0.5
        // caps it at 5.
        if (ownerBody.getLinearVelocity().y > endJumpSpeed) {
            ownerBody.setLinearVelocity(
                    ownerBody.getLinearVelocity().x,
                    endJumpSpeed
            );
        }
    }

    private void checkIsGrounded() {
        float groundedRaycastLength = halfHeight + 0.1f;
        // Inset by 0.05 so the side rays do not catch walls the body is touching.
        float groundedRaycastWidth = halfWidth - 0.05f;

        // Casts in the order centre, right edge, left edge (j = 0, 1, -1), each starting at the
        // feet and reaching 0.1 below. It stops at the first hit, so the floor velocity and normal
        // come from that ray.
        for (int i = 0; i <= 2; i++) {
            int j = i;
            if (j == 2) {
                j = -1;
            }
            groundWallHit.prep(true, false);
            float rayX = ownerBody.getPosition().x + (groundedRaycastWidth * j);
            world.rayCast(groundWallHit, rayX, ownerBody.getPosition().y - halfHeight,
                    rayX, ownerBody.getPosition().y - groundedRaycastLength);
            if (groundWallHit.hit) {
                grounded = true;
                return;
            }
        }
    }

    private void handleLedges() {
        // should not see if both left and right are held
        if (right == left) {
            return;
        }
        checkAndMoveOverLedges(right);
    }

    public void checkAndMoveOverLedges(boolean right) {
        // todo: checks when landing in wedges? should
        final float dir = right ? 1 : -1;
        // find if there is a tile in the way, then how high is the tile
        final float footY = ownerBody.getPosition().y - halfHeight - 0.05f; // give the y a little buffer to help the raycasts, could be improved
        final float edgeX = ownerBody.getPosition().x + (halfWidth - 0.05f) * dir;
        final float maxLedgeLocation = edgeX + dir * ledgeCheckDistance;
        // Casts at foot level from just inside the leading edge to ledgeCheckDistance ahead; its
        // hitPointX is needed by the second cast.
        groundWallHit.prep(false, true); // only want the hit point info
        // check from foot level, so only check ledges facing up
        world.rayCast(groundWallHit, edgeX, footY, maxLedgeLocation, footY);
        if (!groundWallHit.hit) { // no tile encountered
            return;
        }
        // can increase distance that our entity can step over (walk faster),
        // can lower to take into account going over ledges in the air (e.g. wallJump over a
        // short wall), maybe make another raycast method that measures if multiple levels of stairs
        // are present (and how many are there) and allows crossing all and determines the distance
        // we need to over whatever holes there are
        final float stepMaxY = footY + maxStepHeight;
        final float checkIfLedgeSteppableX = hitPointX + ledgeMaximumSlopeX * dir;
        // This cast saves no hit point, so hitPointX from the first cast survives for the bound on
        // the next line and is not overwritten.
        groundWallHit.prep(false, false); // only want to know if hit
        // compute whether the steppable ledge can present itself (whether there is something in the way
        // of a visibly steppable ledge. If this happens, user will not see obvious ledge (e.g.
        // block above obvious ledge at an angle where slope of line from bottom ledge to there is too
        // steep), or ledge is too high., should also ensure that ledge is the lowest ledge (there is no
        // other ledge below, e.g. L shaped floor ledge touching a staircase)
        // casts from higher y rather from the bottom, have to ensure that either minCheckDistance matches
        // the stepHeight, or we also cast from bottom, so we dont miss staircases/similar (would have to cast from different spots?),
        world.rayCast(groundWallHit, edgeX, stepMaxY, checkIfLedgeSteppableX, stepMaxY);
        if (groundWallHit.hit) { // highest point allowed is blocked, so we cant step up (assuming dumb position of block)
            return;
        }
        groundWallHit.prep(false, true); // only want the hitPointY info
        // finds shallowest point (highest) of the tile within stepping distance, assuming
        // there is actually a ledge there and the ledge isn't super tall (e.g. a side of a block)
        // this could have issues (if there is a HILLY ledge, will step up to first point, and
        // then the second point could put entity in wall with angles), would be best to only
        // get topmost tile (ledge) within our minimum distance, or have the code to
        // cast entity at different heights (even under ledge? or would we even do that?) and
        // gather results of all of the casts, and use index of higher height if blocked
        // could check if edge is far enough away at all
        world.rayCast(groundWallHit, maxLedgeLocation, stepMaxY, maxLedgeLocation, footY); // ray from top to see
        if (!groundWallHit.hit) {
            // With no top found, the step falls back to the current foot height.
            hitPointY = ownerBody.getPosition().y - halfHeight;
        }
        // can also set this for movement in air, might have issues with the jump physics (since
        // we keep it at the same jump height  when moving on air, keeping below through walking
        // won't work that well with jumping
        ownerBody.setTransform(
                ownerBody.getPosition().x + dir * 0.01f, // add extra space to avoid getting stuck on wedge
                hitPointY + halfHeight + 0.1f, // using hitPointY directly, would only check for ledges facing up (not a problem with LevelBlock creation)
                ownerBody.getAngle()); // todo: might have bugs with momentum (e.g. not resetting it, even if done forcefully)
    }

    private class GroundWallHit implements RayCastCallback {
        boolean hit;
        boolean saveWallInfo;
        boolean saveHitPointInfo;

        @Override
        public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
            short cat = fixture.getFilterData().categoryBits, mask = fixture.getFilterData().maskBits;
            // Returning -1 skips the fixture and the ray continues. Sensors, categories in this
            // mask, and fixtures whose mask shares no bit with the owner's category are never
            // treated as ground or wall.
            if ((cat & CollisionFilters.PLAYER_UNJUMPABLE_FILTER) > 0
                    || fixture.isSensor()
                    // check if collision is even relevant
                    || (ownerCategoryBits & mask) == 0) {
                return -1;
            }
            if (((cat & CollisionFilters.HIDDEN_TILES) == CollisionFilters.HIDDEN_TILES) && mask == 0) {
                return -1;
            }
            hit = true;
            if (saveWallInfo) {
                Body floor = fixture.getBody();
                // These write the enclosing Walk's fields, so results of one cast are read after
                // world.rayCast returns.
                floorVelX = floor.getLinearVelocity().x;
                floorVelY = floor.getLinearVelocity().y;
                floorNormalX = normal.x;
                floorNormalY = normal.y;
            }
            if (saveHitPointInfo) {
                hitPointX = point.x;
                hitPointY = point.y;
            }
            // Returning 0 stops the ray at the first accepted fixture Box2D reports, which is not
            // necessarily the closest one.
            return 0;
        }

        public void prep(boolean saveWallInfo, boolean saveHitPointInfo) {
            this.saveWallInfo = saveWallInfo;
            this.saveHitPointInfo = saveHitPointInfo;
            hit = false;
        }
    }

    public void knockback(float duration) {
        knockback = true;
        knockbackTimeLeft = duration;
        endJump();
        // prevent player from having huge downwards velocity when falling
        if (ownerBody.getLinearVelocity().y < 0) {
            ownerBody.setLinearVelocity(
                    ownerBody.getLinearVelocity().x,
                    ownerBody.getLinearVelocity().y * 0.1f
            );
        }
        // user method
        if (user != null) {
            user.onKnockback();
        }
    }

    public void setMoveSpeed(float moveSpeed) {
        maxMoveSpeed = moveSpeed;
    }

    public void resetMoveSpeed() {
        maxMoveSpeed = defaultMaxMoveSpeed;
    }

    public boolean getIsGrounded() {
        return grounded;
    }

    public float getMaxMoveSpeed() {
        return maxMoveSpeed;
    }
    
    public float getDefaultMaxMoveSpeed(){
        return defaultMaxMoveSpeed;
    }
}
