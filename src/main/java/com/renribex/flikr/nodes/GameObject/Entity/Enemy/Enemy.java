package com.renribex.flikr.nodes.GameObject.Entity.Enemy;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.AudioController.ACI;
import com.renribex.flikr.AudioController.AudioController;
import com.renribex.flikr.Helpers.AfterImageTrail;
import com.renribex.flikr.nodes.CollisionHandling.CollisionFilters;
import com.renribex.flikr.nodes.GameObject.Entity.EntityObject;
import com.renribex.flikr.nodes.LightGameSystem.LightObject;

import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.graphics.SpriteSheet;
import edu.cornell.gdiac.math.Path2;
import edu.cornell.gdiac.physics2.CapsuleObstacle;

import java.util.Arrays;

/**
 * Flying enemy driven by a state machine (Idle, Chase, Attack, Stunned, Dead, Respawning). It
 * steers along waypoints stored in its own path array toward a goal that the owning container
 * sets.
 */
public class Enemy extends EntityObject implements EnemyInterface{

    //TODO: put some of this public static io global config
    // time for cooldowns/etc

    // cooldown after changing states
    private static final float STATE_COOLDOWN = 0.5f;

    // distance between waypoints to move on
    private static final float WAYPOINT_THRESH = 2;

    // amplitude of indicial response
    private static final float FLAP_AMPLITUDE = 5;

    private static final float REPATH_THRESH = 2; // tiles moved to repath

    // How long mothie remembers lumi after an attack
    private static final float AGGRO_DURATION = 3f;

    // TODO: Move the below to enemy constants json
    // attack / death / etc constants
    // The below are initialized as fields, but have to be constant

    /** The initial position of the enemy */
    private final float[] initPos;

    /** How far away from enemy the lumi has to be to trigger a chase */
    private final float chaseRange;
    /** How far away from enemy the lumi has to be to trigger an attack */
    private final float attkRange;

    // constants
    /** How long it takes for enemy to cooldown between attacks */
    private float ATTACK_COOLDOWN = 4;
    /** How long the damage tint lasts */
    private float damageTintTime = 0.75f;
    /** How long it takes enemy to wake up after being hit*/
    private final float stunDuration = 1f;
    /** Time since death until respawn */
    private final float RESPAWN_DELAY = 6f;


    private EnemyInterface.EnemyMode enemyMode;

    private EnemyInterface.State state;
    private final float maxHP;
    private final World world;

    // Box2D
    /** Units of physics */
    private final float units;
    //Physics components
    private Fixture sensorFixture;

    /** The x, y position of the lumi being targeted
     * Should only/always be assigned by the parent container */
    private float[] goal;
    // How far away the goal is from where we think it is
    private float deltaGoal2 = Float.MAX_VALUE;
    // is the enemy following Lumi?
    private boolean aggroOnLumi;
    /** List of nearby lights */
    private Array<LightObject> nearbyLights;

    // Motion/Attack Parameters
    /** Locomotion speed */
    private float moveSpeed;
    /** The max velocity of the enemy */
    private float maxMoveSpeed;
    /** Attack speed (when charging) */
    private float attkSpeed;
    /** Knockback after getting hit */
    private float knockback;

    // Pathing and waypoints
    /** Tile size in pixels */
    private final int tileSize;
    /** Path array representing waypoints to lumi */
    private final float[] path;
    /**
     * Float offset into path where the current path begins. Waypoint i is at path[pathStart + 2i]
     * and path[pathStart + 2i + 1].
     */
    private int pathStart;
    /** Length of path*/
    private int pathLen;
    /** Index of current waypoint */
    private int currWaypoint;

    //Moth specific, TODO: may need an interface or some refactor for the render suite
    // Animation and drawing
    private Texture animeSprite;
    private float spriteHeight;
    private float spriteWidth;
    private AfterImageTrail trail;

    private final float inAttackTime = 0.45f; // take this in from json later
    private final float attackTrailSpacingTime = 0.1f; // take this in from json later, idk what to call it
    private float attackTrailSpacingAccumulator;

    private SpriteSheet animator;      // animate state


    private float animeframe;          // animated frame
    private Affine2 transform;
    /** The amount to scale the enemy scale */
    private float scale = 1.5f;
    /** Time for one animation cycle */
    private float animeDuration;

    /** Default animator for entite */
    private static SpriteSheet defaultAnimator;
    /** Death specific animator*/
    private static SpriteSheet deathAnimator;

    // if we're in editing mode, don't be gctted
    private boolean editing = false;

    private float stateChangeTimer; // cooldown before changing states (idle->chase->attack)
    private float aggroTimer; // how long until we stop chasing lumi
    private float hitTimer; // cooldown for getting hit
    private float attackCooldownLeft; // time we have left attack cooldown
    private float damageTintLeft; // time we have left for dmg tint effect
    private float stunTimer = stunDuration; // how long we're stunned
    private float respawnTimer = RESPAWN_DELAY;

    // For flipping the sprite
    private boolean facingRight = true;
    private float flipCooldown = 0f;
    private static final float FLIP_DELAY = 0.5f; // seconds



    // TODO Move moth constants into an enemy constants JSON instead of putting them in as explicit params
    /**
     * Instantiates an enemy entity
     * @param world the Box2D world
     * @param enemyConstants The enemy constants as a JSONValue from enemy.json
     * @param posX Initial position-x
     * @param posY Initial position-y
     * @param size The maximum size of the path (should be one index for every tile)
     * @param tileSize The size of a tile in pixels
     */
    public Enemy(World world, JsonValue enemyConstants,float posX, float posY, int size,int tileSize,float units){
        super();

        this.world = world;
        this.tileSize = tileSize;
        this.units = units;


        // Holds x,y pairs, so a path of size floats fits at most size/2 waypoints.
        this.path = new float[size];
        pathLen = 0;
        pathStart = 0;
        currWaypoint = 0;

        initPos = new float[]{posX, posY};

        //TODO move these to config.json
        // Need something config-y for other members here too like attk/chase range and stalk variable
        stateChangeTimer = STATE_COOLDOWN;
        aggroTimer = 0;
        state = State.Idle;
        goal = null;
        aggroOnLumi = false;
        nearbyLights = new Array<>(64);


        enemyMode = EnemyInterface.EnemyMode.valueOf(enemyConstants.getString("mode"));

        // Movement stuff
        chaseRange = enemyConstants.getFloat("chaseRange");
        attkRange = enemyConstants.getFloat("attackRange");
        attkSpeed = enemyConstants.getFloat("attackSpeed");
        moveSpeed = enemyConstants.getFloat("moveSpeed");
        maxMoveSpeed = enemyConstants.getFloat("maxMoveSpeed");
        knockback = enemyConstants.getFloat("knockback");
        // Combat stuff
        maxHP = enemyConstants.getInt("maxHP");
        HP = maxHP;

        //animation
        JsonValue spriteSheets = enemyConstants.get("spriteSheets");
        // Both sheets are static and shared by every enemy: the first Enemy loads them and
        // finalDispose frees them.
        if (defaultAnimator == null) {
            defaultAnimator = new SpriteSheet().set(new Texture(spriteSheets.getString("default")), 1, 28);
            deathAnimator = new SpriteSheet().set(new Texture(spriteSheets.getString("death")),1,23);
        }
        animator = defaultAnimator;
        // A random start frame keeps enemies from flapping in unison.
        animeframe = MathUtils.random()*animator.getSize();//stagger
        transform =new Affine2();
        animeDuration = enemyConstants.getFloat("animeDuration");
        //getting the size
        this.spriteWidth = enemyConstants.getFloat("width");
        this.spriteHeight = enemyConstants.getFloat("height");

        // Physics
        obstacle = new CapsuleObstacle(posX/units, posY/units, spriteWidth*scale/units*0.60f, spriteHeight*scale/units*0.70f);
        obstacle.setBodyType(BodyDef.BodyType.DynamicBody);
        obstacle.setPhysicsUnits(units);
        obstacle.activatePhysics(world);
        this.obstacle.getBody().setUserData(this);
        Filter filter = new Filter();
        filter.categoryBits = CollisionFilters.ENEMY;
        // Mask 0x001F collides with categories 0x0001 through 0x0010, including other enemies
        // (0x0002).
        filter.maskBits = CollisionFilters.ENEMY_FILTER;
        obstacle.setFilterData(filter);
        // No gravity, so the enemy hovers. All vertical motion comes from applyMovement's forces.
        obstacle.getBody().setGravityScale(0);
        obstacle.getBody().setLinearDamping(enemyConstants.getFloat("damping"));
        obstacle.setRestitution(enemyConstants.getFloat("restitution"));
        obstacle.setFriction(enemyConstants.getFloat("friction"));
        this.trail = new AfterImageTrail(6, AfterImageTrail.TrailDrawMode.SpriteSheet, true, 0.25f);

    }

    /**
     * Enemy drawing
     * @param batch
     */
    @Override
    public void draw(SpriteBatch batch){
        // don't draw if we havent been initialized Or we are respawning
        if ((animator==null && animeSprite==null && !editing)|| state == State.Respawning) return;
        // handle animation
        if (animator!=null){
            // check death animation
            if (state == State.Dead && animeframe >= deathAnimator.getSize()){
                // DEFAULT enemies are flagged for removal once the death animation ends. RESPAWN
                // enemies hide and start the respawn countdown instead.
                if (enemyMode == EnemyInterface.EnemyMode.DEFAULT) {
                    dirty = true;
                }else if (enemyMode == EnemyInterface.EnemyMode.RESPAWN){
                    state = State.Respawning;
                }
                // death over, box will be destroyed on cleanup
            }
            float ox = animator.getRegionWidth()/2.0f;  // center origin
            float oy = animator.getRegionHeight()/2.0f; // center origin
            // A negative x scale mirrors the sprite about its centre origin.
            float scaleX = (scale)*(facingRight ? 1 : -1);
            SpriteBatch.computeTransform(transform,ox,oy,
                    getWorldPosX(), getWorldPosY(),
                    0f,
                    scaleX, scale);
            // draw the appropriate animation frame
            int currentAnimationFrame = ((int)animeframe);
            // While Dead, animeframe is not wrapped and runs past the last frame. Skipping
            // setFrame holds the final death frame.
            if (currentAnimationFrame < animator.getSize()) {
                animator.setFrame(currentAnimationFrame);
            }
            // draw the trail
            if (getInAttack() && attackTrailSpacingAccumulator > attackTrailSpacingTime){
                attackTrailSpacingAccumulator = 0;
                trail.addFrame(animator, transform);
            }
            trail.draw(batch);

            // set tint color
            if (damageTintLeft > 0){
                // Green and blue rise from 0 to 1 as the tint expires. With 0.375 left of 0.75,
                // ratio is 0.5, giving colour (1, 0.5, 0.5): a red flash fading to white.
                float ratio = (1 - (damageTintLeft / damageTintTime));
                batch.setColor( 1f, 1f * ratio,  1f * ratio, 1f);
            }else{
                batch.setColor(Color.WHITE);
            }

            // Gray overrides the damage tint while stunned.
            if (state == State.Stunned) {
                batch.setColor(Color.GRAY);
            }

            // draw mothie
            batch.draw(animator,transform);

        }else {
            float ox = 0.5f * spriteWidth;  // center origin
            float oy = 0.5f * spriteHeight; // center origin
            batch.setColor(Color.WHITE);
            batch.draw(animeSprite, obstacle.getPosition().x * units - ox, obstacle.getBody().getPosition().y * units - oy, spriteWidth, spriteHeight);
        }
        // Reset so later batch draws are not tinted.
        batch.setColor(Color.WHITE);
    }

    public void updateDirection(){
        if (goal == null) return;

        // True when the goal lies left of the enemy, compared in world pixels. flipCooldown limits
        // flips to one per FLIP_DELAY so the sprite does not jitter near the goal's x.
        boolean shouldFaceRight = goal[0] - (obstacle.getX() * units) < 0;
        if (shouldFaceRight != facingRight && flipCooldown <= 0){
            facingRight = shouldFaceRight;
            flipCooldown = FLIP_DELAY;
        }

    }

    /**
     * Debugging draw, will show the hitbox
     * @param batch
     */
    @Override
    public void drawDebug(SpriteBatch batch) {
        // don't draw if we havent been initialized
        if (animator == null) return;

        obstacle.draw(batch,Color.WHITE);
    }

    /**
     * For debugging purposes, will draw the path
     * @param batch
     */
    public void drawPathDebug(SpriteBatch batch){
        // An outline needs at least two remaining points. The slice runs from the current waypoint
        // to the path's end.
        if (pathLen == 0 || currWaypoint >= pathLen-1 || animator == null) return;
        batch.setColor(Color.RED);
        batch.outline(new Path2(Arrays.copyOfRange(path, pathStart + (currWaypoint * 2), pathStart + (pathLen *2))));
        batch.setColor(Color.WHITE);
    }

    /**
     * disposes of physics body
     */
    @Override
    public void dispose(){
        world.destroyBody(obstacle.getBody());
    }

    /**
     * Class-level cleanup: frees the sprite sheets shared by every enemy.
     */
    public static void finalDispose() {
        if (defaultAnimator != null) {
            defaultAnimator.getTexture().dispose();
            deathAnimator.getTexture().dispose();
            defaultAnimator = null;
            deathAnimator = null;
        }
    }


    @Override
    public void setEditing() {
        // disable colliding with player/other enemies
        Filter filter = obstacle.getFilterData();
        // Keeps only categories 0x0004 and 0x0010 and drops 0x0001, 0x0002 and 0x0008.
        filter.maskBits = CollisionFilters.ENEMY_EDITING_FILTER;
        obstacle.setFilterData(filter);
        editing = true;
    }


    @Override
    public boolean getGrounded() {
        return grounded;
    }

    @Override
    public void setGrounded(boolean grounded) {
        this.grounded = grounded;
    }
    /**
     * Update loop: timers, animation and the current state's behavior
     *
     * @param dt
     */
    @Override
    public void update(float dt) {
        // Runs every frame while HP <= 0, but die() returns early once Dead or Respawning.
        // IMMORTAL enemies never reach it from here.
        if (HP <= 0 && enemyMode != EnemyInterface.EnemyMode.IMMORTAL){
            die();
        }
        // if we're respawning, only tick the respawn timer
        if (state == State.Respawning){
            respawnTimer -= dt;

            if (respawnTimer <= 0){
                respawn();
            }
            // Don't run update state if we're respawning
            return;
        }

        // Counts seconds since the last accepted hit. damage() rejects hits until it reaches 1.
        hitTimer = Math.max(hitTimer + dt,0);
        // These timers may go negative; every check compares against 0.
        stateChangeTimer -= dt;
        attackCooldownLeft -= dt;
        damageTintLeft -= dt;
        aggroTimer -= dt;
        attackTrailSpacingAccumulator += dt;
        flipCooldown -= dt;
        updateDirection();

        // updating behavior
        if (state == State.Stunned) {
            stunTimer -= dt;

            if (stunTimer <= 0) {
                stunTimer = stunDuration;
                state = State.Idle;
            }
            // dont do any more updates if we're stunned
            return;
        }

        // update animation
        if (animator!=null) {
            //update animation frame
            animeframe += (dt / animeDuration) * animator.getSize();
            // Not wrapped while Dead, so draw can detect the end of the death animation.
            if (animeframe >= animator.getSize() && state != State.Dead) {
                animeframe -= animator.getSize();
            }
            trail.update(dt);
        }


        if (state == State.Chase) {
            applyMovement(dt);
        }
        else if (state == State.Attack) {
            // A single impulse per attack, after which the state returns to Chase and the cooldown
            // restarts.
            attack();
        }
    }


    // BEHAVIOR

    /**
     * Executes one attack
     */
    private void attack(){
        attackCooldownLeft = ATTACK_COOLDOWN;
        // attack the intended way lol
        float dx = goal[0] - super.getWorldPosX();
        float dy = goal[1] - super.getWorldPosY();
        float dist = (float) Math.sqrt(dx*dx + dy*dy);

        // The impulse has magnitude attkSpeed and points toward the goal.
        applyImpulse(dx/dist * attkSpeed, dy/dist * attkSpeed);
        state = State.Chase;
    }

    /** Executes one stun */
    private void stun() {
        state = State.Stunned;
        stunTimer = stunDuration;
        obstacle.getBody().setLinearVelocity(0.0f, 0.0f);
    }


    /**
     * A single step to pathfind
     * Do not call this directly. Call {@code setPath} on the owner container instead.
     * @param dt
     */
    public void applyMovement(float dt) {
        if (currWaypoint >= pathLen) return; // end of path
        int idx = pathStart + (currWaypoint * 2);

        double borderLen = 0.001;
        // Frame-rate-independent blend: each step closes this fraction of the gap to the desired
        // velocity. At dt 1/60 it is about 0.108, and a full second of steps leaves 0.1% of the
        // gap.
        float scaleFactor = 1 - (float) Math.pow(borderLen, dt);

        float dx = path[idx] - super.getWorldPosX(); // x displacement
        float dy = path[idx+1] - super.getWorldPosY(); // y displacement

        float lenSq = dx*dx + dy*dy;
        // A waypoint counts as reached within WAYPOINT_THRESH tiles, e.g. 64 px for 32 px tiles.
        // Advancing takes the whole tick with no force applied.
        if (lenSq < (tileSize * tileSize * WAYPOINT_THRESH * WAYPOINT_THRESH)) {
            // reached a waypoint, go to next one
            currWaypoint++;
            return;
        }

        float len = (float) Math.sqrt(lenSq);
        float vx = obstacle.getVX();
        float vy = obstacle.getVY();

        //todo check if there's more than one light and take averages
        // compute scaling towards target
        float fx = 0;
        float fy = 0;
        // An axis only gets steering force while speed in the travel direction is below
        // maxMoveSpeed.
        if(dx<0){
            if(-vx<maxMoveSpeed){
                fx = scaleFactor * ((dx*moveSpeed/len) - vx);
            }
        } else {
            if(vx<maxMoveSpeed){
                fx = scaleFactor * ((dx*moveSpeed/len) - vx);
            }
        }
        if(dy<0){
            if(-vy<maxMoveSpeed){
                fy = scaleFactor * ((dy*moveSpeed/len) - vy);
            }
        } else {
            if(vy<maxMoveSpeed){
                fy = scaleFactor * ((dy*moveSpeed/len) - vy);
            }
        }


        // vertical bob synced with the wing flap animation
        float phase = (2 * (float) Math.PI) * ((animeframe / animator.getSize()) + 0.5f);
        float indicialEffect = -MathUtils.sin(phase) * FLAP_AMPLITUDE * (((float) Math.PI * 2f) / animeDuration);

        applyForce(fx, fy + indicialEffect);

    }

    /**
     * Damages entity by the specified amount
     * @param dmg the amount of health to remove
     * @return True if the damage was successful
     */
    @Override
    public boolean damage(float dmg) {
        return damage(dmg, 0, 0, 0);
    }

    @Override
    public boolean damage(float dmg, float knockbackForce, Vector2 vec) {
        return damage(dmg, knockbackForce, vec.x, vec.y);
    }

    @Override
    public boolean damage(float dmg, float knockbackForce, float sourceX, float sourceY) {
        // 1 s invulnerability after a hit. Rejected hits have no tint, sound or knockback.
        if (hitTimer < 1.0f) return false;

        super.damage(dmg);
        damageTintLeft = damageTintTime;
        hitTimer = 0;
        AudioController.getInstance().play("mothHit", ACI.AudioType.Async);

        // usual case, defer knockback to source
        float dx = getWorldPosX() - sourceX;
        float dy = getWorldPosY() - sourceY;
        float dx2 = dx*dx;
        float dy2 = dy*dy;

        // source is lumi, cancel out knockback
        if (dx2 + dy2 > 0.01){
            // The weights are dx²/(dx²+dy²) and dy²/(dx²+dy²) and sum to 1. For dx=3 and dy=4 they
            // are 0.36 and 0.64, so the impulse components sum to knockbackForce rather than
            // having that length.
            float lerpX = MathUtils.lerp(1, 0, (dy2) / (dx2 + dy2)); // weigh the vector
            float lerpY = MathUtils.lerp(1, 0, (dx2) / (dx2 + dy2));
            applyImpulse(knockbackForce * lerpX * Math.signum(dx), knockbackForce * lerpY * Math.signum(dy));

            if (enemyMode != EnemyMode.DEFAULT) {
                stun();
            }
        }

        return true;
    }

    /**
     * Only Idle, Chase and Attack transition here. Any change restarts stateChangeTimer.
     */
    public void changeStateIfApplicable() {
        State curr_state = state;

        switch (state) {
            case Idle:
                if (goal == null) break;
                else if (canAttack()) {
                    state = State.Attack;
                }
                else {
                    state = State.Chase;
                }
                break;
            // only attack if we have a path to lumi to attack
            case Chase:
                //if we don't need to be chasing, stop chasing
                if (goal == null){
                    state = State.Idle;
                    break;
                }
                if ((dist2Goal() <= (attkRange* attkRange) && canAttack() )) {
                    state = State.Attack;
                }
                break;
            case Attack:
                //if we don't need to be chasing, stop chasing
                if (goal == null){
                    state = State.Idle;
                }
                // fall through if we want to keep on attacking lumi
                else if (dist2Goal() > (attkRange* attkRange)) {
                    state = State.Chase;
                }
                break;
            default:
                break;
        }

        if (state != curr_state) {
            stateChangeTimer = STATE_COOLDOWN;
        }
    }

    private void respawn(){
        System.out.println("respawning");

        pathLen = 0;
        pathStart = 0;
        currWaypoint = 0;
        HP = maxHP;
        stateChangeTimer = STATE_COOLDOWN;
        aggroTimer = 0;
        state = State.Idle;
        goal = null;
        clearLights();
        damageTintLeft = 0;
        // Starting on full cooldown prevents an attack immediately after respawning.
        attackCooldownLeft = ATTACK_COOLDOWN;
        respawnTimer = RESPAWN_DELAY;
        animeframe =0;
        animator = defaultAnimator;
        // The body comes back where it was deactivated.
        obstacle.getBody().setActive(true);
    }

    ////// ------------- Getter/setters ---------------------------------//
    public float[] getPath(){
        return path;
    }

    /**
     * start is a float offset into getPath(); length counts waypoints. Resets progress to the
     * first waypoint.
     */
    public void setPath(int start, int length) {
        currWaypoint = 0;
        this.pathStart = start;
        this.pathLen = length;
    }

    @Override
    public State getState() {
        return state;
    }

    public void setAggroOnLumi(boolean aggro) { aggroOnLumi = aggro; }
    public boolean isAggroOnLumi() {
        return aggroOnLumi;
    }
    public float getAggroTimer() {
        return aggroTimer;
    }

    public boolean needPath() {
        // Repath when out of waypoints or when the goal moved more than about 1.41 tiles. The
        // squared distance is compared to tileSize² * 2, e.g. 2048 px² (about 45 px) for 32 px
        // tiles. The MAX_VALUE that setGoal stores also forces a repath.
        return currWaypoint >= pathLen || deltaGoal2 > (tileSize * tileSize * REPATH_THRESH);
    }

    private float dist2Goal() {
        return Vector2.dst2(goal[0], goal[1], super.getWorldPosX(), super.getWorldPosY());
    }
    public void addLight(LightObject l) {
        float dist2light = Vector2.dst2(l.getLight().getX(),
                l.getLight().getY(),
                super.getWorldPosX(), super.getWorldPosY());

        // Only lights within chaseRange are kept. Duplicates are not filtered, so the list must be
        // cleared each pass.
        if (dist2light <= chaseRange * chaseRange) {
            nearbyLights.add(l);
        }
    }

    public void clearLights() {
        nearbyLights.clear();
    }

    public Array<LightObject> getNearbyLights() {
        return nearbyLights;
    }

    public float[] getGoal() {
        return goal;
    }

    public void setGoal(float[] goal) {
        if(goal != null && this.goal != null) {
            // Squared distance the goal moved since the previous setGoal, read by needPath.
            this.deltaGoal2 = Vector2.dst2(
                    this.goal[0], this.goal[1],
                    goal[0], goal[1]);

        } else {
            deltaGoal2 = Float.MAX_VALUE;
        }

        // Stores the caller's array itself. Later writes to it move the goal without updating
        // deltaGoal2.
        this.goal = goal;
    }

    public void acquireLumiTarget() {
        // Every sighting refreshes aggro, but the hiss plays only on the transition into aggro.
        aggroTimer = AGGRO_DURATION;

        if (!aggroOnLumi) {
            aggroOnLumi = true;
            AudioController.getInstance().play("hiss", ACI.AudioType.Async);
        }
    }

    public boolean canChangeState() {
        return stateChangeTimer <= 0;
    }

    @Override
    public boolean canAttack() {
        // no attack if we're on cooldown and no goal
        if (goal == null || attackCooldownLeft > 0) return false;

        // Exact overlap counts as attackable before the range and line-of-sight checks.
        if (super.getWorldPosX() == goal[0] && super.getWorldPosY() == goal[1]) return true;

        if (dist2Goal() > (attkRange * attkRange)) return false;

        // raycast this enemy to lumi to check if we are losing eyes of goal; the world is in
        // physics units, so the pixel positions are divided by units.
        boolean[] isBlocked = new boolean[]{false};
        // In Box2D, returning 0 stops the cast and -1 ignores the fixture. Only fixtures whose
        // category is exactly 0x0004 block line of sight.
        world.rayCast((fixture, point, normal, fraction) -> {
            if (fixture.getFilterData().categoryBits == CollisionFilters.TILES) { // ground category bit
                isBlocked[0] = true; // something is in the way
                return 0; // terminate raycast
            }
            else return -1; // continue raycast
        }, super.getWorldPosX() / units, super.getWorldPosY() / units, goal[0] / units, goal[1] / units);

        return !isBlocked[0];
    }
    public boolean getInAttack() {
        // True for the first inAttackTime seconds after attackCooldownLeft is set. With the
        // defaults, that means while more than 3.55 s of cooldown remain.
        return ATTACK_COOLDOWN - attackCooldownLeft < inAttackTime;
    }

    public void die() {
        // Repeated calls are ignored. Deactivating the body stops collisions during the death
        // animation and the respawn wait.
        if (state == State.Dead || state == State.Respawning) return;
        state = State.Dead;

        animator = deathAnimator;
        animeframe = 0;
        obstacle.getBody().setActive(false);
    }
}
