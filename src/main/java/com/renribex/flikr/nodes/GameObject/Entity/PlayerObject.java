/*
 * Runs the player character each frame: it reads mouse and key input, regenerates energy, and
 * feeds that input to the Dash, Walk and PrimaryLight components, which call back into the on...
 * hooks defined here. A PlayerState machine picks the animation. updateState switches between
 * grounded and airborne states, updateAnimations advances a float frame and fires the timed light
 * placement, and syncHead derives the head position, look angle and chain anchor from that frame.
 * draw and drawEmissive render the body, head, chains, dash after-images and smoke from what
 * updatePlayer left, so updatePlayer must run before drawing in a frame. Textures and animation
 * constants are static, loaded by the first constructor and shared by all instances until dispose
 * clears them, while damage handles healing, post-hit invulnerability, death and knockback.
 */
package com.renribex.flikr.nodes.GameObject.Entity;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.AudioController.ACI;
import com.renribex.flikr.AudioController.AudioController;
import com.renribex.flikr.Helpers.AfterImageTrail;
import com.renribex.flikr.Helpers.AnimatedParticle;
import com.renribex.flikr.Helpers.AnimatedParticleFunction;
import com.renribex.flikr.Helpers.Chain;
import com.renribex.flikr.InputController.ICI;
import com.renribex.flikr.InputController.InputController;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.ConeLight;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.QuadLight;
import com.renribex.flikr.nodes.CollisionHandling.CollisionFilters;
import com.renribex.flikr.nodes.GameObject.CreateGameObjectListener;
import com.renribex.flikr.nodes.GameObject.Entity.Component.Abilities.Dash;
import com.renribex.flikr.nodes.GameObject.Entity.Component.Abilities.IDashUser;
import com.renribex.flikr.nodes.GameObject.Entity.Component.Abilities.IPrimaryLightUser;
import com.renribex.flikr.nodes.GameObject.Entity.Component.Abilities.IWalkUser;
import com.renribex.flikr.nodes.GameObject.Entity.Component.Abilities.LightPlacer;
import com.renribex.flikr.nodes.GameObject.Entity.Component.Abilities.PrimaryLight;
import com.renribex.flikr.nodes.GameObject.Entity.Component.Abilities.Walk;
import com.renribex.flikr.nodes.LightGameSystem.LightGameManager;
import com.renribex.flikr.playerCamera.ScreenShake;

import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.graphics.SpriteSheet;
import edu.cornell.gdiac.math.Poly2;
import edu.cornell.gdiac.math.PolyFactory;
import edu.cornell.gdiac.physics2.BoxObstacle;

/**
 * A class that represents Lumi. Handles input and animations.
 *
 */
public class PlayerObject extends EntityObject implements PlayerInterface, IDashUser, IWalkUser, IPrimaryLightUser {

    /** The head position */
    private float headX;
    /**
     * Head position in the same pixel space as getWorldPosX, recomputed in syncHead from the body
     * position plus animation and visual offsets; the light, the chain anchor and the head sprite
     * all use it.
     */
    private float headY;
    /** The angle the head is looking at, in radians */
    private float lookAngle;

    /** The mouse x position in pixels */
    private float mouseX;
    /** The mouse y position in pixels */
    private float mouseY;
    /** Plane representing world, shifted 1 unit towards the camera so that it is above objects in the foreground */
    private final Plane worldPlane = new Plane(Vector3.Z, -1);
    /** Temp vector for getting the mouse's world intersection coordinates */
    private final Vector3 mouseIntersection = new Vector3();

    /** Whether left mouse click is pressed or not */
    private boolean mouseL;
    /**
     * Read from the instant mask rather than the held mask; it is what arms tryChargeAttack in
     * updateInput.
     */
    private boolean instantMouseL;
    /** Whether the player wants to charge their light attack or not */
    private boolean tryChargeAttack;
    /** Whether right mouse click is pressed or not */
    private boolean instantMouseR;
    /** Whether space bar is pressed or not */
    private boolean space;
    private boolean instantSpace;
    /** Whether shift key is pressed or not */
    private boolean shift;
    /**
     * wi, aj, dl and sk are held flags, each true when any bit of its mask in updateInput is set,
     * and the instant variants use the instant mask; they go to Dash and Walk as direction input,
     * and aj/dl also set facingRight.
     */
    private boolean instantWI;
    private boolean wi;
    private boolean aj;
    private boolean dl;
    private boolean sk;
    private boolean instantSK;
    /**
     * Starts the place-light state in updatePlayer when the other conditions there also hold.
     */
    private boolean instantEO;

    /** Whether the object is facing right or not */
    private boolean facingRight;

    /**
     * Starting HP, and also the starting energy set in the constructor.
     */
    private static final int DEFAULT_HP = 3;
    /**
     * Upper bound used when clamping heal and damage amounts.
     */
    private static final int MAX_HP = 10;
    /**
     * How much time until next player hit
     */
    private static final float hitCooldown = 1.5f;
    /**
     * Seconds since the last registered hit; while it is below hitCooldown, damage is ignored and
     * the sprite is tinted. It starts at hitCooldown so the player can be hit at once.
     */
    private float hit;

    /**
     * Light-attack resource, kept in [0, MAX_ENERGY] by updateEnergy and regenerated in
     * updatePlayer.
     */
    private float energy;
    /** Maximum energy */
    private static final float MAX_ENERGY = 3;
    /** Seconds to regenerate one unit of energy */
    private final float ENERGY_REGEN_TIME = 4.5f;
    /**
     * Reset to 0 whenever exactly one horizontal direction is held; the hop cycle only advances
     * while this is under 0.25 s.
     */
    private float timeSinceAttemptingMove;

    // Walk
    private final Walk walk;

    /**
     * Applied to the body in the constructor, so the player falls with 1.1 times the world
     * gravity.
     */
    private final float playerGravityScale = 1.1f;
    /**
     * Body restitution during knockback, set in onKnockback and returned to 0 in onKnockbackEnd.
     */
    private final float knockbackRestitution = 0.5f;

    // Dash
    private final Dash dash;
    /**
     * Two six-frame after-image trails: one records body sprite-sheet frames, the other the
     * rotated head texture.
     */
    private final AfterImageTrail dashBodyTrail;
    private final AfterImageTrail dashHeadTrail;
    /**
     * A new after-image is recorded roughly every 0.033 s while dashing and each lives 0.2 s, so
     * about six are alive at once, matching the trail capacity of 6.
     */
    private final float dashTrailFrameSpacingTime = 0.033f;
    private final float dashTrailLifetime = 0.2f;
    /**
     * addDashTrail is decided in updatePlayer and read by draw and drawHead in the same frame, so
     * both trails get frames on the same ticks.
     */
    private float dashTrailFrameCooldown;
    private boolean addDashTrail;

    /**
     * Three smoke puffs per dash, each paired by index with its own DashParticleFunction.
     */
    private final AnimatedParticle[] dashSmokeTrails;
    private final DashParticleFunction[] dashParticleFunctions;
    /**
     * The X offset is multiplied by the dash direction, so its negative value always puts the puff
     * behind the player.
     */
    private final float dashSmokeOffsetX = -5f;
    private final float dashSmokeOffsetY = 6f;
    /**
     * Puff 0 spawns in onDashBegin and puffs 1 and 2 follow 0.06 s apart in updatePlayer.
     */
    private final float dashSmokeTrailSpacingTime = 0.06f;
    private float dashSmokeTrailCooldown;
    /**
     * Index of the next puff to spawn. It reaches 3 after the last puff and stays there until
     * onDashBegin sets it back to 1.
     */
    private int currentDashSmokeTrailIndex;
    /**
     * Puff i gets vertical scale 1.25 - i * 0.25, so the three puffs are 1.25, 1.0 and 0.75 tall.
     */
    private final float dashSmokeMaxSizeY = 1.25f;
    private final float dashSmokeSizeOffsetY = 0.25f;
    /**
     * Changes the color and size of the dash smoke.
     */
    private static class DashParticleFunction implements AnimatedParticleFunction {
        /**
         * Base color is opaque white; faded is the reused output instance.
         */
        Color color;
        Color faded;
        /**
         * scaleX is set to 1 or -1 when a puff spawns, to mirror it with the dash; neither scale
         * depends on lifetimeRatio, so a puff keeps its size for its whole life.
         */
        float scaleX;
        float scaleY;
        DashParticleFunction() {
            color = new Color(1, 1, 1, 1);
            faded = new Color();
        }
        @Override
        public Color particleColor(float lifetimeRatio) {
            // Returns the same faded instance on every call, so the result must be used before the
            // next call. Alpha fades linearly, so half way through its life the puff is at half
            // alpha.
            return faded.set(color.r, color.g, color.b, color.a * (1 - lifetimeRatio));
        }
        @Override
        public float scaleX(float lifetimeRatio) { return scaleX; }
        @Override
        public float scaleY(float lifetimeRatio) { return scaleY; }
    }

    // Light
    private final PrimaryLight primaryLight;
    /**
     * Charging needs at least this much energy, and each light attack subtracts it except in
     * editing mode.
     */
    private final float lightAttackEnergyCost;
    /**
     * onLightAttack multiplies this by the light's charge, with 0.45 as a floor.
     */
    private final float lightAttackMaxShakeFactor = 0.6f; // screen shake trauma at full charge
    /** The speed of movement while charging light attack */
    private final float chargeLightAttackMoveSpeed = 5.5f;
    /** Offset of the ConeLight origin from (headX, headY) */
    private final float lightOriginOffsetX = 20;

    // LightPlacer
    private final LightPlacer lightPlacer;
    /** The speed of movement while placing a light */
    private final float placeLightMoveSpeed = 1.0f;

    // Animation and drawing
    /** Reference used by both methods deciding what to draw and methods moving for animation */
    private enum PlayerState {
        /**
         * Hop is the grounded state and also plays the walking cycle; Jump, Falling and Land share
         * one sprite sheet.
         */
        Hop,
        Dash,
        Jump,
        Falling,
        Land,
        /**
         * While in PlaceLight, walking is slowed and dashing and charging are blocked until the
         * animation ends.
         */
        PlaceLight,
        Win,
        /**
         * Dead and Win are final: once either is entered, changeState ignores every further
         * request.
         */
        Dead
    }

    /**
     * Starts as Hop; only changeState writes it, and it also sets the matching start frame.
     */
    private PlayerState currentState;
    /** The float frame of the current animation */
    private float currentAnimFrame;
    /** The head texture, chains textures, emissive head texture, and other drawing-related data. Static to prevent re-loading and duplicates */
    private static Texture lumiHead;
    /**
     * Pixel offset from the head position to the head texture's lower-left corner, used by
     * drawHead.
     */
    private static int headTextureOffsetX;
    private static int headTextureOffsetY;
    private static Texture lumiHeadEmissive;
    /** The static offsets from center to Lumi's body/head */
    private final int lumiVisualOffsetY;
    private final int lumiVisualOffsetX;
    private static final int NUM_CHAINS = 6;
    /**
     * Links run from chains[0], the anchor pinned near the head, to the loose end; each link is
     * built with the one before it.
     */
    private final Chain[] chains = new Chain[NUM_CHAINS];
    private static Texture chainTexture;
    /**
     * One region per link, cut from chainTexture in the constructor.
     */
    private static TextureRegion[] lumiChains;
    /**
     * Anchor offset from the head, rotated by the head angle in syncHead before use.
     */
    private final int chainOffsetFromHeadX;
    private final int chainOffsetFromHeadY;
    /** The two variables moved in syncHead */
    private float animHeadOffsetX;
    private float animHeadOffsetY;

    /** Hop animation data */
    private static Texture hopTexture;
    /**
     * Frames sit in one row, and the frame count is the texture width divided by its height, so
     * frames are taken as square.
     */
    private static SpriteSheet hopAnimation;
    private static float hopAnimationSpeed;
    private static int hopAnimationEndFrame;
    private static int hopAnimationStartFrame;
    /**
     * Below this horizontal speed the hop cycle stops advancing and eases back to rest.
     */
    private static float hopAnimationMinSpeed;
    /** Offset of the head for each frame of the hop animation */
    private static int[] hopAnimationOffsets;
    /**
     * Hop keeps cycling for 0.25 s after the last directional input, as long as speed stays at or
     * above the minimum.
     */
    private final float durationOfHopAnimationPlayAfterAttemptingMove = 0.25f;
    /** Jump/Fall/Land animation data. Header variables define which frames are jump, fall,
     *  and land frames. */
    private static Texture jumpFallLandTexture;
    private static SpriteSheet jumpFallLandAnimation;
    private static float jumpAnimationSpeed;
    private static float fallAnimationSpeed;
    private static float landAnimationSpeed;
    private static int jumpFallLandAnimationStartFrame;
    /**
     * The three segments are consecutive in one sheet: Jump runs from the start frame to
     * jumpEndFrame, Falling from there to fallEndFrame, and Land from there to landEndFrame.
     */
    private static int jumpAnimationEndFrame;
    private static int fallAnimationEndFrame;
    private static int landAnimationEndFrame;
    /** Offset of the head for each frame of the jump/fall/land animation */
    private static int[] jumpFallLandAnimationOffsets;
    /** Place light animation/state data. */
    private static Texture placeLightTexture;
    private static SpriteSheet placeLightAnimation;
    private static float placeLightAnimationSpeed;
    private static int placeLightAnimationEndFrame;
    /**
     * Frame at which placeLight fires during the place-light animation.
     */
    private static int placeLightPlaceLightFrame;
    private static int placeLightAnimationStartFrame;
    private static int[] placeLightAnimationOffsets;
    /**
     * Makes placeLight run only once per place-light animation; startPlaceLightAnimation clears
     * it.
     */
    private boolean hasPlacedLight;
    /** Death and win animation data. */
    private static Texture deathTexture;
    private static SpriteSheet deathAnimation;
    private static float deathAnimationSpeed;
    /**
     * Frame after which isDead is set; it is separate from the sheet's last frame, where the
     * sprite stops.
     */
    private static int deathAnimationEndFrame;
    private static int deathAnimationFrames;
    private static Texture winTexture;
    private static SpriteSheet winAnimation;
    private static float winAnimationSpeed;
    private static int winAnimationEndFrame;
    private static int winAnimationFrames;
    /**
     * These flags are set once the death or win animation passes its end frame and are read by
     * getFinishedDeathAnimation and getFinishedWinAnimation, whereas getIsDead reports the state
     * from its first frame.
     */
    private boolean isDead;
    private boolean hasWon;

    /**
     * The transformation for drawing Lumi's body
     */
    private final Affine2 transform = new Affine2();

    /**
     * A reference to the screen shake for Lumi.
     */
    private final ScreenShake screenShake;

    /**
     * Whether the map is currently being edited
     */
    private boolean editing = false;

    /* Statistics */
    private int itemsCollected;
    private int mothsKilled;
    /**
     * Reused scratch vector for the knockback direction in damage.
     */
    private final Vector2 temp = new Vector2();

    /**
     * Creates a Lumi object
     * @param units Pixels/Meter ratio constant of the world
     * @param playerConstants JsonValue holding physical, state, movement, and animation constants
     * @param initialPosX X Position of spawn on the grid (pixel scaled)
     * @param initialPosY Y Position of spawn on the grid (pixel scaled)
     */
    public PlayerObject(World world, float units, JsonValue playerConstants, float initialPosX, float initialPosY, LightGameManager lightGameManager, ScreenShake screenShake) {
        this.world = world;
        this.screenShake = screenShake;
        /* Get initial state and animation data before physics data */
        currentState = PlayerState.Hop;

        // Chain settings feed both the static texture regions and the per-instance Chain links
        // below.
        JsonValue chainConstants = playerConstants.get("chains");

        // Static assets load only while lumiHead is null, so the first player after startup or
        // after dispose loads them and later players reuse them.
        if (lumiHead == null) {
            hopTexture = new Texture(playerConstants.getString("hopAnimationPath"));
            jumpFallLandTexture = new Texture(playerConstants.getString("jumpFallLandAnimationPath"));
            placeLightTexture = new Texture(playerConstants.getString("placeLightAnimationPath"));
            deathTexture = new Texture(playerConstants.getString("deathAnimationPath"));
            winTexture = new Texture(playerConstants.getString("winAnimationPath"));
            chainTexture = new Texture(playerConstants.getString("lumiChainPath"));
            lumiHead = new Texture(playerConstants.getString("lumiHeadPath"));
            lumiHeadEmissive = new Texture(playerConstants.getString("lumiHeadEmissivePath"));
            // Both arrays hold pairs per link: entries 2i and 2i+1 are link i's region x/y and
            // width/height, so each needs 2 * NUM_CHAINS values.
            int[] chainTextureOffsets = chainConstants.get("textureOffsets").asIntArray();
            int[] chainTextureDimensions = chainConstants.get("textureDimensions").asIntArray();
            lumiChains = new TextureRegion[NUM_CHAINS];
            for (int i = 0; i < lumiChains.length; i++) {
                lumiChains[i] = new TextureRegion(chainTexture, chainTextureOffsets[2*i], chainTextureOffsets[2*i +1],
                        chainTextureDimensions[2*i], chainTextureDimensions[2*i +1]);
            }

            JsonValue anim = playerConstants.get("animation");
            headTextureOffsetX = anim.getInt("headTextureOffsetX");
            headTextureOffsetY = anim.getInt("headTextureOffsetY");

            JsonValue hop = anim.get("hop");
            hopAnimationSpeed = hop.getFloat("animSpeed");
            hopAnimationMinSpeed = hop.getFloat("minSpeed");
            hopAnimationEndFrame = hop.getInt("endFrame");
            hopAnimationStartFrame = hop.getInt("startFrame");
            // Integer width/height ratio gives the frame count, e.g. a 512x64 strip yields 8
            // frames in one row.
            hopAnimation = new SpriteSheet().set(hopTexture, 1 , hopTexture.getWidth()/hopTexture.getHeight());
            hopAnimationOffsets = hop.get("headOffsets").asIntArray();

            JsonValue jumpFallLand = anim.get("jumpFallLand");
            jumpAnimationSpeed = jumpFallLand.getFloat("jumpAnimSpeed");
            fallAnimationSpeed = jumpFallLand.getFloat("fallAnimSpeed");
            landAnimationSpeed = jumpFallLand.getFloat("landAnimSpeed");
            jumpFallLandAnimationStartFrame = jumpFallLand.getInt("startFrame");
            jumpAnimationEndFrame = jumpFallLand.getInt("jumpEndFrame");
            fallAnimationEndFrame = jumpFallLand.getInt("fallEndFrame");
            landAnimationEndFrame = jumpFallLand.getInt("landEndFrame");
            jumpFallLandAnimation = new SpriteSheet().set(jumpFallLandTexture, 1, jumpFallLandTexture.getWidth()/jumpFallLandTexture.getHeight());
            jumpFallLandAnimationOffsets = jumpFallLand.get("headOffsets").asIntArray();

            JsonValue placeLight = anim.get("placeLight");
            placeLightAnimationSpeed = placeLight.getFloat("animSpeed");
            placeLightAnimationEndFrame = placeLight.getInt("endFrame");
            placeLightPlaceLightFrame = placeLight.getInt("placeLightFrame");
            placeLightAnimationStartFrame = placeLight.getInt("startFrame");
            placeLightAnimation = new SpriteSheet().set(placeLightTexture, 1, placeLightTexture.getWidth()/placeLightTexture.getHeight());
            placeLightAnimationOffsets = placeLight.get("headOffsets").asIntArray();

            JsonValue death = anim.get("death");
            // Frame count is kept because updateAnimations clamps or loops at the last frame.
            deathAnimationFrames = deathTexture.getWidth()/deathTexture.getHeight();
            deathAnimation = new SpriteSheet().set(deathTexture, 1, deathAnimationFrames);
            deathAnimationSpeed = death.getFloat("animSpeed");
            deathAnimationEndFrame = death.getInt("endFrame");

            JsonValue win = anim.get("win");
            winAnimationFrames = winTexture.getWidth()/winTexture.getHeight();
            winAnimation = new SpriteSheet().set(winTexture, 1, winAnimationFrames);
            winAnimationSpeed = win.getFloat("animSpeed");
            winAnimationEndFrame = win.getInt("endFrame");
        }

        /* Create physics body - A box obstacle */
        obstacle = new BoxObstacle(initialPosX/units, initialPosY/units,
                playerConstants.getFloat("width")/units, playerConstants.getFloat("height")/units);
        // Position and size above were divided by units to get physics units; this filter sets the
        // body's collision category and the categories it collides with.
        Filter filter = new Filter();
        filter.categoryBits = CollisionFilters.PLAYER;
        filter.maskBits = CollisionFilters.PLAYER_FILTER;
        obstacle.setFilterData(filter);
        obstacle.setBodyType(BodyDef.BodyType.DynamicBody);
        obstacle.setPhysicsUnits(units);
        obstacle.activatePhysics(world);
        // Storing the player as user data lets collision code reach this object from the Box2D
        // body.
        obstacle.getBody().setUserData(this);
        // With zero damping, restitution and friction, nothing in the body itself slows or bounces
        // the player; restitution is only raised during knockback.
        obstacle.getBody().setLinearDamping(0);
        obstacle.setRestitution(0);
        obstacle.setGravityScale(playerGravityScale);
        obstacle.setFriction(0);

        // Head starts at the spawn point so the chain links created next start there too; syncHead
        // moves it on the first update.
        headX = initialPosX;
        headY = initialPosY;

        // Link 0 has no predecessor and becomes the anchor, which syncHead pins near the head each
        // frame.
        for (int i = 0; i < chains.length; i++) {
            Chain prevChain;
            if (i == 0) {
                prevChain = null;
            }
            else prevChain = chains[i - 1];
            chains[i] = new Chain(prevChain, true, chainConstants.getFloat("gravity"),
                    chainConstants.getFloat("clampPositionInfluence"), chainConstants.getFloat("distanceLimit"),
                    chainConstants.getFloat("constantBounceFactor"), chainConstants.getFloat("scalingBounceFactor"),
                    headX, headY);
            if (i == 0) chains[0].setIsAnchor(true);
        }
        chainOffsetFromHeadX = chainConstants.getInt("offsetFromHeadX");
        chainOffsetFromHeadY = chainConstants.getInt("offsetFromHeadY");

        // Cast binds before the division, so the height is truncated and then halved with integer
        // division: height 50.7 gives 25, and centerToFeetHeight 40 then gives an offset of 15.
        lumiVisualOffsetY = playerConstants.getInt("centerToFeetHeight") - (int)playerConstants.getFloat("height")/2;
        lumiVisualOffsetX = playerConstants.getInt("visualOffsetX");

        // Half extents in physics units, passed to Walk.
        float playerHalfHeight = playerConstants.getFloat("height") / units / 2;
        float playerHalfWidth = playerConstants.getFloat("width") / units / 2;
        walk = new Walk(this,
                playerHalfHeight,
                playerHalfWidth,
                playerConstants.get("walk"));

        dash = new Dash(this, playerConstants.get("dash"));
        JsonValue dashVisuals = playerConstants.get("dashVisuals");
        // The body trail records sprite-sheet frames and the head trail plain textures, matching
        // how each is drawn.
        dashBodyTrail = new AfterImageTrail(6, AfterImageTrail.TrailDrawMode.SpriteSheet,
                true, dashTrailLifetime);
        dashHeadTrail = new AfterImageTrail(6, AfterImageTrail.TrailDrawMode.Texture,
                true, dashTrailLifetime);

        // Three puffs: scaleY is fixed here per index, and scaleX is set when each puff spawns.
        dashParticleFunctions = new DashParticleFunction[3];
        dashSmokeTrails = new AnimatedParticle[3];
        for (int i = 0; i < dashSmokeTrails.length; i++) {
            dashParticleFunctions[i] = new DashParticleFunction();
            dashParticleFunctions[i].scaleY = dashSmokeMaxSizeY - i * dashSmokeSizeOffsetY;
            dashSmokeTrails[i] = new AnimatedParticle(dashVisuals.get("dashSmokeTrail"), dashParticleFunctions[i]);
        }

        /* Light */
        primaryLight = new PrimaryLight(this, lightGameManager, playerConstants.get("primaryLight"));

        ConeLight coneLight = primaryLight.getConeLight();
        // Cone angle is converted from radians to degrees for makeArc; the arc starts at -angle
        // and sweeps 2 * angle, so it is symmetric about the x axis.
        float angleInDegrees = (float) Math.toDegrees(coneLight.getAngle());

        PolyFactory factory = new PolyFactory();
        Poly2 mask = factory.makeArc(-5, 0, 47, -angleInDegrees, angleInDegrees *2);
        coneLight.setMask(mask.vertices, mask.indices, true);
        coneLight.setOriginOffset(lightOriginOffsetX, 0);
        coneLight.setCastBackgroundShadow(true);

        primaryLight.getAttackLight().setShadowColor(0);
        primaryLight.getAttackLight().setIlluminateWhileOverlapped(false);
        lightAttackEnergyCost = playerConstants.getFloat("lightAttackEnergyCost");

        /* Light Placer */
        lightPlacer = new LightPlacer(this, playerConstants.get("lightPlacer"));

        grounded = false;
        isDead = false;
        hasWon = false;

        // DEFAULT_HP is 3, equal to MAX_ENERGY, so the player starts with full energy.
        energy = DEFAULT_HP;
        HP = DEFAULT_HP;
        // Starting hit at hitCooldown means no invulnerability or red tint at spawn.
        hit = hitCooldown;
    }

    /**
     * Update player based on input and time delta
     */
    @Override
    public void updatePlayer(float dt, Camera camera) {
        // Order matters: input first, dash before walk so canMove sees an active dash, then state
        // and animation, then syncHead, and the light last because it uses the head position and
        // lookAngle that syncHead just computed.
        updateTimeVariables(dt);
        updateInput(camera);

        // Regenerates 1/4.5 energy per second, so refilling from 0 to 3 takes 13.5 s; the min
        // stops it overshooting.
        if (energy < MAX_ENERGY) {
            float regenRate = 1 / ENERGY_REGEN_TIME;
            energy = Math.min(MAX_ENERGY, energy + regenRate * dt);
        }

        // Placing a light needs a fresh press, no active dash, LightPlacer's consent and at least
        // 2 HP, because placeLightUpdateHP then takes HP for the light.
        boolean enterPlaceLightAnimation = instantEO && currentState != PlayerState.PlaceLight && !dash.getIsDashing() && lightPlacer.canPlaceLight();
        if (enterPlaceLightAnimation && HP>=2) {
            changeState(PlayerState.PlaceLight);
        }

        // Dash input is suppressed while placing a light.
        boolean tryDash = (shift || space) && currentState != PlayerState.PlaceLight;

        // Last argument tells Dash whether the mouse lies to the right of the body.
        dash.handleInput(tryDash, aj, dl, wi, sk, mouseX - getWorldPosX() > 0);
        dash.update(dt, false);
        if (dash.getIsDashing()) {
            // Ledge handling follows the dash's own horizontal direction rather than facingRight.
            boolean dashFacingRight = dash.getCurrentDashDirectionX() > 0;
            walk.checkAndMoveOverLedges(dashFacingRight);

            // The cooldown counts down only on frames that add no trail frame; onDashBegin zeroes
            // it so the first dashing update records one.
            if (dashTrailFrameCooldown <= 0) {
                addDashTrail = true;
                dashTrailFrameCooldown = dashTrailFrameSpacingTime;
            }
            else {
                addDashTrail = false;
                dashTrailFrameCooldown -= dt;
            }

            // Spawns puffs 1 and 2 (puff 0 comes from onDashBegin) 0.06 s apart; once the index
            // reaches 3, no more puffs spawn in this dash.
            if(dashSmokeTrailCooldown <= 0) {
                if (currentDashSmokeTrailIndex < dashSmokeTrails.length) {
                    float dashDirection = dashFacingRight ? 1 : -1;
                    dashSmokeTrails[currentDashSmokeTrailIndex].init(
                            getWorldPosX() + dashDirection * dashSmokeOffsetX,
                            getWorldPosY() + dashSmokeOffsetY, 0, 0, 0);
                    dashParticleFunctions[currentDashSmokeTrailIndex].scaleX = dashDirection;
                    currentDashSmokeTrailIndex++;
                    dashSmokeTrailCooldown = dashSmokeTrailSpacingTime;
                }
            }
            else {
                dashSmokeTrailCooldown -= dt;
            }
        }
        // Trails and puffs update every frame, dashing or not, so they keep fading after the dash
        // ends.
        dashBodyTrail.update(dt);
        dashHeadTrail.update(dt);
        for (AnimatedParticle p : dashSmokeTrails) {
            p.update(dt);
        }

        // Walk still runs its update and takes input every frame; only its movement is gated by
        // canMove.
        boolean canMove = !dash.getIsDashing();

        walk.update(dt);
        walk.handleInput(aj, sk, dl, instantWI, wi);
        walk.updateMovement(dt, canMove);

        // Animations
        updateState();
        updateAnimations(dt);
        syncHead(dt);

        // Charging needs the player's intent, enough energy for one attack, and a state other than
        // PlaceLight.
        boolean tryCharging = tryChargeAttack && getEnergy() >= lightAttackEnergyCost && currentState != PlayerState.PlaceLight;

        // Right click or an instant sk press is the first input and release of the left button is
        // the third; lookAngle and the head position come from syncHead above.
        primaryLight.handleInput(instantMouseR || instantSK, tryCharging, !mouseL, lookAngle, headX, headY);
        primaryLight.update(dt);
    }

    @Override
    public void onDashBegin() {
        // Ends any jump, clears old after-images and spawns puff 0 at once; the index then starts
        // at 1 so updatePlayer spawns the other two.
        walk.endJump();
        dashBodyTrail.reset();
        dashHeadTrail.reset();
        dashTrailFrameCooldown = 0;
        float dashDirection = dash.getCurrentDashDirectionX() > 0 ? 1 : -1;
        dashSmokeTrails[0].init(
                getWorldPosX() + dashDirection * dashSmokeOffsetX,
                getWorldPosY() + dashSmokeOffsetY, 0, 0, 0);
        dashParticleFunctions[0].scaleX = dashDirection;
        dashSmokeTrailCooldown = dashSmokeTrailSpacingTime;
        currentDashSmokeTrailIndex = 1;
        AudioController.getInstance().play("dash", ACI.AudioType.Sync);
    }

    @Override
    public void onDashEnd() { }

    @Override
    public void onChargeAttackBegin() {
        // Move speed drops to 5.5 while charging; cancel, attack or leaving PlaceLight restore it.
        walk.setMoveSpeed(chargeLightAttackMoveSpeed);
        AudioController.getInstance().play("chargeLightAttack", ACI.AudioType.Cyclic);
    }

    @Override
    public void onChargeAttackCancel() {
        // Clearing the intent keeps charging from restarting until the next fresh left click.
        tryChargeAttack = false;
        walk.resetMoveSpeed();
        AudioController.getInstance().stop("chargeLightAttack");
    }

    @Override
    public void onLightAttack() {
        // No energy is spent in editing mode.
        if (!editing) updateEnergy(-lightAttackEnergyCost);
        walk.knockback(0.05F);
        walk.resetMoveSpeed();
        tryChargeAttack = false;

        // Trauma scales with charge but never drops below 0.45: a charge of 0.5 gives 0.3, raised
        // to 0.45, while a charge of 1 gives 0.6.
        float trauma = lightAttackMaxShakeFactor * primaryLight.getCharge();
        if (trauma < 0.45F) trauma = 0.45F;

        screenShake.addTrauma(trauma);
        AudioController.getInstance().play("lightAttack", ACI.AudioType.Sync);
        AudioController.getInstance().stop("chargeLightAttack");
    }

    @Override
    public void onJump() {
        changeState(PlayerState.Jump);
        AudioController.getInstance().play("jump", ACI.AudioType.Sync);
    }

    @Override
    public void onAirborne() {
    }

    @Override
    public void onGrounded() {
        AudioController.getInstance().play("thump", ACI.AudioType.Sync);
    }

    @Override
    public void onKnockback() {
        obstacle.setRestitution(knockbackRestitution);
    }

    @Override
    public void onKnockbackEnd() {
        // Restitution is left at the knockback value if the player has died.
        if (currentState != PlayerState.Dead) obstacle.setRestitution(0);
    }

    // Animation
    private void startPlaceLightAnimation() {
        // Entering the placement cancels any charge and slows walking to 1.0; changeState restores
        // the speed when PlaceLight is left.
        primaryLight.cancelChargeAttack();
        hasPlacedLight = false;
        walk.setMoveSpeed(placeLightMoveSpeed);
    }

    private void placeLight() {
        hasPlacedLight = true;
        // The light goes at the current head position, then HP is charged for it.
        lightPlacer.placeLight(headX, headY);
        placeLightUpdateHP();
        AudioController.getInstance().play("lightbulbActivate", ACI.AudioType.Sync);
    }

    private void updateTimeVariables(float dt) {
        // Both timers only grow here; updateInput resets the move timer and a registered hit in
        // damage resets hit.
        timeSinceAttemptingMove += dt;
        hit += dt;
    }

    private void updateInput(Camera camera) {
        // In Dead or Win every input flag, tryChargeAttack included, is cleared so no component
        // acts on stale input; mouse coordinates keep their last values.
        if (getIgnorePlayerInput()) {
            mouseL = false;
            instantMouseL = false;
            instantMouseR = false;

            wi = false;
            instantWI = false;
            space = false;
            instantSpace = false;
            shift = false;

            aj = false;
            sk = false;
            dl = false;
            instantSK = false;

            instantEO = false;
            tryChargeAttack = false;
            return;
        }

        InputController input = InputController.getInstance();
        int inputMask = input.getInputMask();
        int instantMask = input.getInstantMask();

        // The cursor becomes a world position by casting a camera ray through it onto worldPlane;
        // the boolean result is not checked, so when there is no intersection mouseIntersection
        // keeps its previous value.
        Ray pickRay = camera.getPickRay(input.getMouseX(), input.getMouseY());
        Intersector.intersectRayPlane(pickRay, worldPlane, mouseIntersection);

        mouseX = mouseIntersection.x;
        mouseY = mouseIntersection.y;

        // Get instant masks as well
        mouseL = (inputMask & ICI.LEFT_CLICK) > 0;
        instantMouseL = (instantMask & ICI.LEFT_CLICK) > 0;
        instantMouseR = (instantMask & ICI.RIGHT_CLICK) > 0;

        // Each flag is true when any bit of its mask is set, so a combined mask such as 0x801
        // accepts either of its bits.
        wi = (inputMask & 0x801) > 0;
        instantWI = (instantMask & 0x801) > 0;
        space = (inputMask & ICI.SPACE) > 0;
        instantSpace = (instantMask & ICI.SPACE) > 0;
        shift = (inputMask & 0x8040) > 0;

        aj = (inputMask & 0x1002) > 0;
        sk = (inputMask & 0x2004) > 0;
        dl = (inputMask & 0x4008) > 0;
        instantSK = (instantMask & 0x2004) > 0;

        instantEO = (instantMask & 0x180000) > 0;

        // Facing changes only outside PlaceLight and only when exactly one of aj and dl is held:
        // dl alone gives facingRight true, while both or neither keep the last facing.
        if (currentState != PlayerState.PlaceLight) {
            if (aj != dl) {
                facingRight = dl;
                timeSinceAttemptingMove = 0;
            }
        }

        // A fresh left click arms the charge only while the light is on and not placing a light;
        // releasing the button clears it only when energy is below one attack's cost.
        if (instantMouseL) {
            if (primaryLight.getLightOn() && currentState != PlayerState.PlaceLight) {
                tryChargeAttack = true;
            }
        }
        else if (!mouseL) {
            if (energy < lightAttackEnergyCost) {
                tryChargeAttack = false;
            }
        }
    }

    private void changeState(PlayerState toState) {
        // Dead and Win can be neither left nor re-entered, so enterWinDeadState runs once.
        if (getCannotChangeAnimationState()) return;
        // Exit actions for the old state run before entry actions for the new one; leaving
        // PlaceLight restores walk speed.
        switch (currentState) {
            case PlaceLight:
                walk.resetMoveSpeed();
                break;
        }
        switch (toState) {
            case PlaceLight:
                currentAnimFrame = placeLightAnimationStartFrame;
                startPlaceLightAnimation();
                break;
            case Hop:
                currentAnimFrame = hopAnimationStartFrame;
                break;
            case Jump:
                currentAnimFrame = jumpFallLandAnimationStartFrame;
                break;
            case Falling:
                // Falling and Land start where the previous segment of the shared sheet ends.
                currentAnimFrame = jumpAnimationEndFrame;
                break;
            case Land:
                currentAnimFrame = fallAnimationEndFrame;
                break;
            case Dead:
                currentAnimFrame = 0;
                enterWinDeadState();
                break;
            case Win:
                currentAnimFrame = 0;
                enterWinDeadState();
                break;
        }
        // Set last, so entry actions such as startPlaceLightAnimation run while the old state is
        // still current.
        currentState = toState;
    }

    /**
     * This method controls state transitions between grounded and airborne states
     */
    private void updateState() {
        // States not listed here are left alone, so grounding changes never interrupt PlaceLight,
        // Dead or Win.
        switch (currentState) {
            case Hop:
            case Land:
                // Leaving the ground from Hop or Land goes to Falling; a jump enters Jump through
                // onJump instead.
                if (!walk.getIsGrounded()) {
                    changeState(PlayerState.Falling);
                }
                break;
            case Jump:
            case Falling:
                if (walk.getIsGrounded()) {
                    changeState(PlayerState.Land);
                }
                break;
        }
    }

    /**
     * Updates the animation frame based on the current animation state
     * @param dt time since the last update
     */
    private void updateAnimations(float dt) {
        switch (currentState) {
            case PlaceLight:
                // If placing the light drops HP to 0, the Dead state set there blocks the later
                // return to Hop; otherwise that return also restores walk speed through
                // changeState.
                currentAnimFrame += dt * placeLightAnimationSpeed;
                if (currentAnimFrame >= placeLightPlaceLightFrame && !hasPlacedLight) {
                    placeLight();
                }
                if (currentAnimFrame >= placeLightAnimationEndFrame) {
                    changeState(PlayerState.Hop);
                }
                break;
            case Hop:
                // The cycle advances only while moving at least hopAnimationMinSpeed and within
                // 0.25 s of a move input; its rate scales with the walk speed ratio, so at half
                // the default max speed it plays at half rate.
                if (Math.abs(getVelX()) >= hopAnimationMinSpeed &&
                        timeSinceAttemptingMove < durationOfHopAnimationPlayAfterAttemptingMove) {
                    currentAnimFrame += dt * hopAnimationSpeed * walk.getMaxMoveSpeed()/walk.getDefaultMaxMoveSpeed();
                    if (currentAnimFrame >= hopAnimationEndFrame) {
                        // Wraps into the loop range and keeps the overshoot: with start 1, end 9
                        // and frame 9.5, the frame becomes 1 + (8.5 % 8) = 1.5.
                        currentAnimFrame = hopAnimationStartFrame + ((currentAnimFrame - hopAnimationStartFrame) % (hopAnimationEndFrame - hopAnimationStartFrame));
                    }
                }
                else if (currentAnimFrame > hopAnimationEndFrame/2.0f) {
                    // the frame is within the second half from the end, so loop back around to the start
                    currentAnimFrame += dt * hopAnimationSpeed;
                    if (currentAnimFrame >= hopAnimationEndFrame) {
                        currentAnimFrame = 0;
                    }
                }
                else {
                    // the frame is within the first half from the end, so go back to the start
                    currentAnimFrame -= dt * hopAnimationSpeed;
                    if (currentAnimFrame < 0) {
                        currentAnimFrame = 0;
                    }
                }
                break;
            case Jump:
                currentAnimFrame += dt * jumpAnimationSpeed;
                // changeState sets the frame to jumpAnimationEndFrame, so any overshoot past it is
                // dropped.
                if (currentAnimFrame >= jumpAnimationEndFrame) {
                    changeState(PlayerState.Falling);
                }
                break;
            case Falling:
                currentAnimFrame += dt * fallAnimationSpeed;
                // Falling holds its last frame until updateState sees the ground.
                if (currentAnimFrame >= fallAnimationEndFrame) {
                    currentAnimFrame = fallAnimationEndFrame;
                }
                break;
            case Land:
                currentAnimFrame += dt * landAnimationSpeed;
                if (currentAnimFrame >= landAnimationEndFrame) {
                    changeState(PlayerState.Hop);
                }
                break;
            case Dead:
                currentAnimFrame += dt * deathAnimationSpeed;
                // isDead flips once the end frame is passed, while the sprite keeps playing until
                // it clamps at the sheet's last frame.
                if (currentAnimFrame >= deathAnimationEndFrame) {
                    isDead = true;
                }
                if (currentAnimFrame >= (deathAnimationFrames - 1)) {
                    currentAnimFrame = (deathAnimationFrames - 1);
                }
                break;
            case Win:
                currentAnimFrame += dt * winAnimationSpeed;
                if (currentAnimFrame >= winAnimationEndFrame) {
                    hasWon = true;
                }
                // Win loops the whole sheet from frame 0, and hasWon stays true once set.
                if (currentAnimFrame >= (winAnimationFrames - 1)) {
                    currentAnimFrame = 0;
                }
                break;
        }
    }

    private void calculateAnimationOffsets(int[] animationOffsets, int endFrame) {
        // Blends the head offset of the current whole frame with that of the next, wrapping the
        // next index at endFrame. Offsets are x,y pairs, so the array needs two entries for every
        // frame below endFrame. At frame 2.25, the result is 0.75 of pair 2 plus 0.25 of pair 3.
        int nextAnimFrame = ((int)currentAnimFrame + 1) % endFrame;
        float offsetX = animationOffsets[(int)currentAnimFrame * 2];
        float offsetY = animationOffsets[(int)currentAnimFrame * 2 + 1];
        float nextOffsetX = animationOffsets[nextAnimFrame * 2];
        float nextOffsetY = animationOffsets[nextAnimFrame * 2 + 1];
        // Fractional part of the frame, used as the blend weight toward the next frame.
        float a = currentAnimFrame % 1;

        animHeadOffsetX = offsetX * (1-a) + nextOffsetX * a;
        animHeadOffsetY = offsetY * (1-a) + nextOffsetY * a;
    }

    private void syncHead(float dt) {
        // Jump, Falling and Land share one offset table, wrapped at the land end frame; states
        // without a table leave the head at the base visual offset.
        switch (currentState) {
            case PlaceLight:
                calculateAnimationOffsets(placeLightAnimationOffsets, placeLightAnimationEndFrame);
                break;
            case Hop:
                calculateAnimationOffsets(hopAnimationOffsets, hopAnimationEndFrame);
                break;
            case Jump:
            case Falling:
            case Land:
                calculateAnimationOffsets(jumpFallLandAnimationOffsets, landAnimationEndFrame);
                break;
            case Dash:
                animHeadOffsetX = 0;
                animHeadOffsetY = 0;
                break;
            default:
                animHeadOffsetX = 0;
                animHeadOffsetY = 0;
                break;
        }
        // The x offset mirrors with facing but the y offset does not: facing left with animation
        // offset 3 and visual offset 4 puts the head 7 pixels left of the body.
        headX = getWorldPosX() + (facingRight?1:-1) * (animHeadOffsetX+ lumiVisualOffsetX);
        headY = getWorldPosY() + animHeadOffsetY + lumiVisualOffsetY;
        
        // With the light on, the angle is measured from the light position so the cone aims at the
        // mouse; otherwise it is measured from the head. During PlaceLight the head looks straight
        // down.
        if (currentState != PlayerState.PlaceLight) {
            if (primaryLight.getLightOn()) {
                lookAngle = (float) Math.atan2(mouseY - primaryLight.getLightY(), mouseX - primaryLight.getLightX());
            }
            else {
                lookAngle = (float) Math.atan2(mouseY - headY, mouseX - headX);
            }
        }
        else {
            lookAngle = -(float)Math.PI/2;
        }

        /* Rotate the chain anchor offset around the head */
        float headAngle = lookAngle + (float)Math.PI/2;
        float cosAngle = (float)Math.cos(headAngle);
        float sinAngle = (float)Math.sin(headAngle);
        float chainX = headX + chainOffsetFromHeadX * cosAngle - chainOffsetFromHeadY * sinAngle;
        float chainY = headY + chainOffsetFromHeadX * sinAngle + chainOffsetFromHeadY * cosAngle;
        // Only the anchor link is positioned and updated here.
        chains[0].setFixedPosition(chainX, chainY);
        chains[0].update(dt);
    }

    @Override
    public void draw(SpriteBatch batch) {
        /* Tint player red while recovering from a hit */
        if (hit < hitCooldown) {
            // Green and blue scale with hit / hitCooldown, so the sprite is pure red right after a
            // hit and fades back to white; at hit 0.75 the color is (1, 0.5, 0.5).
            float ratio = hit/ hitCooldown;
            batch.setColor(1f, 1f * ratio, 1f*ratio, 1f);
        }

        // The head is drawn before the body and chains, so those cover it where they overlap.
        if (getDrawHead()) drawHead(batch, lumiHead, true);

        SpriteSheet currentAnimation = null;
        // Body sprite is centered at the body position plus the visual offsets, with x mirrored
        // like the head.
        float textureCenterX = getWorldPosX() + (facingRight ? 1:-1)*lumiVisualOffsetX;
        float textureCenterY = getWorldPosY() + lumiVisualOffsetY;
        float angle = 0;
        float ox = 0;
        float oy = 0;
        // A negative x scale flips the sprite to face left.
        float scaleX = facingRight ? 1 : -1;
        float scaleY = 1;
        // A state without a case here leaves currentAnimation null, so the body sprite is skipped.
        switch (currentState) {
            case PlaceLight:
                ox = placeLightAnimation.getRegionWidth()/2.0f;
                oy = placeLightAnimation.getRegionHeight()/2.0f;
                currentAnimation = placeLightAnimation;
                break;
            case Hop:
                ox = hopAnimation.getRegionWidth()/2.0f;
                oy = hopAnimation.getRegionHeight()/2.0f;
                currentAnimation = hopAnimation;
                break;
            case Jump:
            case Falling:
            case Land:
                ox = jumpFallLandAnimation.getRegionWidth()/2.0f;
                oy = jumpFallLandAnimation.getRegionHeight()/2.0f;
                currentAnimation = jumpFallLandAnimation;
                break;
            case Dead:
                ox = deathAnimation.getRegionWidth()/2.0f;
                oy = deathAnimation.getRegionHeight()/2.0f;
                currentAnimation = deathAnimation;
                break;
            case Win:
                ox = winAnimation.getRegionWidth() / 2.0f;
                oy = winAnimation.getRegionHeight() / 2.0f;
                currentAnimation = winAnimation;
                break;
        }

        // Origin is the region center, so the flip by scaleX happens around the sprite's middle.
        SpriteBatch.computeTransform(transform, ox, oy, textureCenterX, textureCenterY, angle, scaleX, scaleY);

        // Trail frames are recorded only on ticks where updatePlayer set addDashTrail, and are
        // drawn beneath the live body.
        if (dash.getIsDashing() && addDashTrail) dashBodyTrail.addFrame(currentAnimation, transform);
        dashBodyTrail.draw(batch);
        for (AnimatedParticle p : dashSmokeTrails) p.draw(batch);
        if (currentAnimation != null) {
            // The float frame is truncated to select the sheet frame.
            currentAnimation.setFrame((int) currentAnimFrame);
            batch.draw(currentAnimation, transform);
        }

        if (getDrawChain()) drawChains(batch, lumiChains);

        // Resetting the color keeps the hit tint from reaching later draws in the batch.
        batch.setColor(Color.WHITE);
    }

    @Override
    public void drawEmissive(SpriteBatch batch) {
        // The emissive head shows only while the light is on and not in Dead or Win, using the
        // same placement as the diffuse head.
        if (primaryLight.getLightOn() && !(currentState == PlayerState.Dead) && !(currentState == PlayerState.Win)) {
            drawHead(batch, lumiHeadEmissive, false);
        }
    }

    private void drawHead(SpriteBatch batch, Texture headTexture, boolean diffusePass) {
        // Angle matches the chain rotation in syncHead: lookAngle in degrees plus 90.
        float lookAngleDegrees = (float) Math.toDegrees(lookAngle);
        float headAngleDegrees = lookAngleDegrees + 90;
        float textureCornerX = headX - headTextureOffsetX;
        float textureCornerY = headY - headTextureOffsetY;
        // Only the diffuse pass records and draws the head trail, so the emissive pass does not
        // draw it a second time.
        if (diffusePass) {
            if (dash.getIsDashing() && addDashTrail) {
                dashHeadTrail.addFrame(headTexture,
                        textureCornerX, textureCornerY,
                        headX, headY, headTexture.getWidth(), headTexture.getHeight(),
                        1, 1, headAngleDegrees,
                        0, 0, headTexture.getWidth(), headTexture.getHeight(),
                        false, false);
            }

            dashHeadTrail.draw(batch);
        }
        batch.draw(headTexture,
                   textureCornerX, textureCornerY,
                   headX, headY,
                   headTexture.getWidth(), headTexture.getHeight(),
                   1, 1, headAngleDegrees,
                   0, 0, headTexture.getWidth(), headTexture.getHeight(),
                   false, false);
    }

    /**
     * Each link's region is centered on the link position, with no rotation.
     */
    private void drawChains(SpriteBatch batch, TextureRegion[] chainTexture) {
        for (int i = 0; i < NUM_CHAINS; i++) {
            TextureRegion chainTextureRegion = chainTexture[i];
            batch.draw(chainTextureRegion,
                    /* Get center offset from this */
                    chains[i].getX() - (chainTextureRegion.getRegionWidth()/2.0f),
                    chains[i].getY() - (chainTextureRegion.getRegionHeight()/2.0f));
        }
    }

    /** Draw collision spheres and cones */
    @Override
    public void drawDebug(SpriteBatch batch) {
        obstacle.draw(batch, Color.WHITE);
        PolyFactory polyFactory = new PolyFactory();
        batch.fill(polyFactory.makeCircle(headX, headY, 1));
        for (Chain c : chains) {
            batch.fill(polyFactory.makeCircle(c.getX(), c.getY(), 1));
        }

        // Red marks the attack light position and blue the mouse's world intersection.
        batch.setColor(Color.RED);
        QuadLight al = primaryLight.getAttackLight();
        batch.fill(polyFactory.makeCircle(al.getX(), al.getY(), 5));

        batch.setColor(Color.BLUE);
        batch.fill(polyFactory.makeCircle(mouseX, mouseY, 5));

        batch.setColor(Color.WHITE);
    }

    /**
     * In the win or dead states, shut off the cone light, activate the point light
     * and make it large, and cancel any charge attack
     */
    private void enterWinDeadState() {
        primaryLight.getConeLight().setIsActive(false);
        primaryLight.getPointLight().setIsActive(true);
        primaryLight.getPointLight().setIntensity(2);
        primaryLight.getPointLight().setRadius(200);
        primaryLight.cancelChargeAttack();
    }

    /* When Lumi is dead or won, stop taking keyboard/mouse input. */
    private boolean getIgnorePlayerInput() {
        return currentState == PlayerState.Dead || currentState == PlayerState.Win;
    }
    /* Keeps Lumi in the death or win state once he enters it */
    private boolean getCannotChangeAnimationState() { return currentState == PlayerState.Dead || currentState == PlayerState.Win; }
    /* Lumi's head and chains are not drawn if he's dead or won */
    private boolean getDrawHead() { return currentState != PlayerState.Dead && currentState != PlayerState.Win; }
    private boolean getDrawChain() { return currentState != PlayerState.Dead && currentState != PlayerState.Win; }

    public void registerGameObjectCreatorListener(CreateGameObjectListener listener) {
        lightPlacer.registerGameObjectCreatorListener(listener);
    }

    @Override
    public boolean getGrounded() {
        // Grounding is reported from Walk.
        return walk.getIsGrounded();
    }

    @Override
    public void setGrounded(boolean grounded) {
        this.grounded = grounded;
    }

    public float getDefaultHP() {
        return DEFAULT_HP;
    }

    @Override
    public float getMaxHP() {
        return MAX_HP;
    }

    @Override
    public float getMaxEnergy() {
        return MAX_ENERGY;
    }

    @Override
    public float getEnergy() {
        return energy;
    }

    /**
     * Clamps to [0, MAX_ENERGY]: energy 1 with a change of -1.5 gives 0, and energy 2.5 with +1
     * gives 3.
     */
    public void updateEnergy(float energyChange) {
        if(energyChange < 0) {
            energy = Math.max(0, energy + energyChange);
        }
        else {
            energy = Math.min(MAX_ENERGY, energy + energyChange);
        }
    }

    @Override
    public void applyImpulse(float x, float y) {
        // Every impulse, knockback from damage included, first puts Walk into knockback with 0.33,
        // against 0.05 for the light attack's recoil.
        walk.knockback(0.33f);
        super.applyImpulse(x, y);
    }

    /** This is called when Lumi places a light. In this case it is assumed the player cannot damage the light like the enemy can */
    private void placeLightUpdateHP() {
        // The amount is 1 clamped into [0, MAX_HP - HP], e.g. 1 at HP 3, and editing mode skips
        // it; the HP check still runs and enters Dead at 0.
        if (!editing) super.damage(MathUtils.clamp(1, 0, MAX_HP-HP));
        if (HP <= 0) {
            changeState(PlayerState.Dead);
        }
    }

    @Override
    public boolean damage(float value) {
        // Without knockback the source position is never read.
        return damage(value, 0, 0, 0);
    }

    @Override
    public boolean damage(float value, float knockbackForce, Vector2 sourcePosition) {
        return damage(value, knockbackForce, sourcePosition.x, sourcePosition.y);
    }

    @Override
    public boolean damage(float value, float knockbackForce, float sourceX, float sourceY) {
        // Players in Dead or Win ignore both damage and healing and return false.
        if (currentState != PlayerState.Dead && currentState != PlayerState.Win) {
            boolean hitRegistered = false;

            // Fix cursed case if parameter is negative, heal Lumi
            if (value < 0 && HP < MAX_HP) {
                // The clamp keeps the negative value no lower than HP - MAX_HP: HP 8 with value -5
                // passes -2. Because this runs before the invulnerability check, it happens during
                // i-frames too, though the method then returns false.
                super.damage(MathUtils.clamp(value, -MAX_HP + HP, 0));
                hitRegistered = true;
            }

            // IFRAMES
            if (hit < hitCooldown) {
                return false;
            }

            // Take damage
            if (HP > 0 && value > 0) {
                // The timer reset starts the i-frames and the red tint; in editing mode the hit
                // still registers and plays its sound, and only the HP change is skipped.
                hit = 0f;
                if (!editing) super.damage(MathUtils.clamp(value, 0, MAX_HP - HP));
                AudioController.getInstance().play("glassBreak", ACI.AudioType.Sync);
                hitRegistered = true;
            }

            if (HP <= 0) changeState(PlayerState.Dead);

            /* Knockback pushes the player away from the damage source,
             * scaled by knockbackForce
             */
            if (knockbackForce != 0) {
                // Direction runs from the source to the player and is normalized, so the impulse
                // magnitude equals knockbackForce; if source and player coincide, the zero vector
                // stays zero and so does the impulse.
                temp.set(getWorldPosX() - sourceX, getWorldPosY() - sourceY);
                temp.nor();
                applyImpulse(knockbackForce * temp.x, knockbackForce * temp.y);
            }
            return hitRegistered;
        }
        return false;
    }

    public boolean getIsDead() {
        return currentState == PlayerState.Dead;
    }

    public boolean getFinishedDeathAnimation() {
        return isDead;
    }

    public boolean getFinishedWinAnimation() {
        return hasWon;
    }

    public void beginWin() {
        // Ignored if already Dead or Win.
        changeState(PlayerState.Win);
    }

    /**
     * Collects the player-collectible item
     */
    public void collectItem() {
        itemsCollected++;
    }

    public int getItemsCollected() {
        return itemsCollected;
    }


    /**
     * Kills the moth
     */
    public void killMoth() {
        mothsKilled++;
    }

    public int getMothsKilled() {
        return mothsKilled;
    }

    /**
     * Signals that the player is in editing mode
     */
    @Override
    public void setEditing() {
        // Editing mode stops energy costs and HP changes from damage and light placement; nothing
        // in this class turns it off.
        editing = true;
    }

    /**
     * Releases the static textures for every instance, not just this one, and this player's dash
     * smoke textures, then destroys this player's own body. The static fields are nulled so a
     * later constructor reloads them.
     */
    @Override
    public void dispose() {
        if (lumiHead != null) {
            lumiHead.dispose();
            lumiHead = null;
        }
        if (lumiHeadEmissive != null) {
            lumiHeadEmissive.dispose();
            lumiHeadEmissive = null;
        }
        if (chainTexture != null) {
            chainTexture.dispose();
            chainTexture = null;
        }
        if (hopTexture != null) {
            hopTexture.dispose();
            hopTexture = null;
        }
        if (jumpFallLandTexture != null) {
            jumpFallLandTexture.dispose();
            jumpFallLandTexture = null;
        }
        if (placeLightTexture != null) {
            placeLightTexture.dispose();
            placeLightTexture = null;
        }
        if (deathTexture != null) {
            deathTexture.dispose();
            deathTexture = null;
        }
        if (winTexture != null) {
            winTexture.dispose();
            winTexture = null;
        }
        // Smoke puffs belong to this instance; the body is destroyed in the world passed to the
        // constructor.
        for (AnimatedParticle p : dashSmokeTrails) p.dispose();
        world.destroyBody(obstacle.getBody());
    }
}
