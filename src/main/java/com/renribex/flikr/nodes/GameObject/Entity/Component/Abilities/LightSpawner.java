package com.renribex.flikr.nodes.GameObject.Entity.Component.Abilities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.Helpers.Chain;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.Light;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.LightManager;
import com.renribex.flikr.nodes.GameObject.CreateGameObjectListener;
import com.renribex.flikr.nodes.GameObject.Entity.Component.BaseComponent;
import com.renribex.flikr.nodes.GameObject.GOI;
import com.renribex.flikr.nodes.GameObject.GameObject;

import edu.cornell.gdiac.graphics.SpriteBatch;

/**
 * Keeps one light projectile per available light. Link 0 of the chain is the anchor. While k
 * projectiles are unactivated there are k+1 links, and unactivated projectile j follows link j+1.
 */
public class LightSpawner extends BaseComponent {	
	private final World world;
	private final LightManager lightManager;

	private CreateGameObjectListener creatorListener;
	private Texture lightProjectileTexture;
	
	private final int numLightStart;
	private int numLightsAvailable;
	
	private final Array<LightProjectileSpawner> lightProjectiles;
	private final FloatArray pointPositions;
	
	private Array<Chain> chains;	
	
	// TODO: magic numbers; put in constants
	private float chainGravity = -50f;
	private float chainClampPositionInfluence = 0.33f;
	private float initialChainDistLimit = 33f;
	private float chainDistLimit = 8f;
	private float chainConstantBounceFactor = 0;
	private float chainScalingBounceFactor = 50f;
	private float projectileSpeedActivated = 500f;
	private float lightRadius = 20f;
	private Color lightColor = new Color(1, 1, 1, 1);
	private float lightIntensity = 0.75f;
	
	
	/**
	 * Creates a light spawner ability with one light projectile per
	 * available light, each hanging on a chain that follows the owner.
	 * @param owner
	 * @param constants
	 * @param lightManager
	 */
	public LightSpawner(GameObject owner, JsonValue constants, LightManager lightManager) {
		super(owner);
		
		this.world = ownerBody.getWorld();
		
		this.lightManager = lightManager;
		
		this.numLightStart = constants.getInt("numLights");
		this.numLightsAvailable = numLightStart;
		
		lightProjectiles = new Array<LightProjectileSpawner>();
		for (int i = 0; i < numLightStart; i++) {
			// These start offsets are overwritten on the first update, which snaps each
			// unactivated projectile to its chain link.
			lightProjectiles.add(new LightProjectileSpawner(owner.getWorldPosX() + i*100, owner.getWorldPosY() + i*50));
		}
		
		pointPositions = new FloatArray();
		
		
		
		// create the chain structure
		// Note: Chain is only created here because LightProjectiles can be placed whereever,
		// and they should be tethered in the same order they appear here.
		this.chains = new Array<Chain>();
		
		// One extra link is needed. Index 0 is the gravity-free anchor with distance limit 33. The
		// rest hang under gravity with limit 8, each tied to the link before it.
		for (int i = 0; i < numLightStart + 1; i++) {
			boolean hasGravity = false;
			Chain prevChain = null;
			float distLimit = initialChainDistLimit;
			if (i != 0) {
				prevChain = chains.get(i-1);
				hasGravity = true;
				distLimit = chainDistLimit;
			}
			chains.add(new Chain(prevChain, hasGravity, chainGravity, chainClampPositionInfluence, 
						distLimit, chainConstantBounceFactor, chainScalingBounceFactor, owner.getWorldPosX(), owner.getWorldPosY()));
		}
		
		numLightsAvailableChanged();
	}

	
	/**
	 * Holds the anchor 25 units above the owner. Only link 0 is updated directly here.
	 */
	public void update(float dt) {
		// Update the chain
		chains.get(0).setFixedPosition(owner.getWorldPosX(), owner.getWorldPosY() + 25); // FIXME magic number
		chains.get(0).update(dt);
		
		// Update spawner for projectile lights
		pointPositions.clear();
		// Rebuilt every frame as flat x,y pairs in projectile order.
		for (int i = 0; i < lightProjectiles.size; i++) {
			LightProjectileSpawner p = lightProjectiles.get(i);
			p.update(dt);
			// A projectile that reached its goal removed itself, and the next one moved into i.
			if (!lightProjectiles.contains(p, true)) {
				i--;
				continue;
			}
			pointPositions.add(p.posX);	pointPositions.add(p.posY);
		}
	}
	
	// should be called only if something changes
	private void numLightsAvailableChanged() {
		// Renumbers the unactivated projectiles 0..k-1 in list order, skipping activated ones. For
		// example, with three projectiles and the last one activated, the first two keep 0 and 1,
		// which map to links 1 and 2 of the three links that remain.
		int availableLightIndex = 0;
		for (int i = 0; i < lightProjectiles.size; i++) {
			LightProjectileSpawner p = lightProjectiles.get(i);
			if (!p.isActivated) {				
				p.availableLightIndex = availableLightIndex;
				availableLightIndex++;
			}
		}
	}
	
	/**
	 * Activates the last available light projectile towards the goal.
	 * @return {@code false} if no light projectile is available.
	 */
	public boolean trySpawnLightProjectile(float goalX, float goalY) {
		// find an available projectile to spawn -- start from the back
		for (int i = lightProjectiles.size - 1; i >= 0; i--) {
			// Scanning from the back picks the projectile on the link that activate removes, so
			// the others keep their links.
			LightProjectileSpawner p = lightProjectiles.get(i);
			if (!p.isActivated) {
				// spawn the projectile
				p.activate(goalX, goalY);
				return true;
			}
		}

		// none available to spawn
		return false;
	}
	
	/**
	 * Places a light bulb game object at the given position.
	 * @param posX
	 * @param posY
	 */
	public void spawnLight(float posX, float posY) {
		// Requires registerGameObjectCreatorListener to have been called first.
		creatorListener.createGameObject(GOI.SpawnableObjects.LightBulb, posX, posY, 0f);
	}
	
	private void drawLightPoints(SpriteBatch batch) {
		for (int i = 0; i < pointPositions.size; i+=2) {
			batch.draw(lightProjectileTexture, 
					pointPositions.get(i) - lightProjectileTexture.getWidth()/2f, 
					pointPositions.get(i+1) - lightProjectileTexture.getHeight()/2f);
		}
	}
	
	public void registerGameObjectCreatorListener(CreateGameObjectListener listener) {
		this.creatorListener = listener;
	}
	
	/**
	 * Returns the live array, which update clears and refills each frame.
	 */
	public FloatArray getLightPointPositions() {
		return pointPositions;
	}
	
	
	//======= Begin LightProjectile subclass ==============//
		
	// Single light projectiles activated from the chain
	private class LightProjectileSpawner {
		private final Light light;
		float posX;
		float posY;
		
		int availableLightIndex; // index of the chain link this projectile follows while not activated
		
		boolean isActivated; // whether it is being reigned in towards the activation goals
		float goalX;
		float goalY;
		
		
		public LightProjectileSpawner(float posX, float posY) {
			this.posX = posX;
			this.posY = posY;
			
			// Each projectile owns a point light with shadows off; removeSelf releases it.
			this.light = lightManager.addPointLight(posX, posY, lightRadius, lightColor, lightIntensity);
			light.setCastShadow(false);
		}
		
		void update(float dt) {
			if (!isActivated) {
				// The +1 skips the anchor link.
				Chain c = chains.get(availableLightIndex+1);
				posX = c.getX();
				posY = c.getY();

				// keep the light (light manager) updated, too
				light.setPosition(posX, posY);
			} else {				
				// otherwise, move to the goal
				
				float centerToGoalX = posX - goalX;
				// centerToGoal points from the goal to the projectile, which is why the step below
				// is negated.
				float centerToGoalY = posY - goalY;
				float magnitude = (float) Math.sqrt(centerToGoalX*centerToGoalX + centerToGoalY*centerToGoalY);
				
				// we made it to the goal
				// add a new and permanent light
				if (magnitude <= 10) { // TODO: magic number
					// The projectile arrives within 10 units, and the bulb goes at the goal, not
					// at the current position. This check also keeps magnitude nonzero for the
					// division below.
					spawnLight(goalX, goalY);
					
					// and remove this projectile
					removeSelf();
					return;
				}
				
				// update position
				float unitDisplacementX = centerToGoalX / magnitude;
				float unitDisplacementY = centerToGoalY / magnitude;
				
				// Clamped to the remaining distance. For example, a speed of 500 at dt 0.016 moves
				// 8 units per frame.
				float step = Math.min(projectileSpeedActivated * dt, magnitude); // don't overshoot
				posX += step * -unitDisplacementX;
				posY += step * -unitDisplacementY;
				light.setPosition(posX, posY);
			}
		}
		
		// try to activate towards a point
		void activate(float goalX, float goalY) {
			isActivated = true;
			this.goalX = goalX;
			this.goalY = goalY;	
			
			// The count drops at activation, not on arrival.
			numLightsAvailable--;
			
			// Remove the last chain link
			chains.removeIndex(chains.size-1);
			// Must run after the link removal so the renumbered indices fit the shorter chain
			// list.
			numLightsAvailableChanged();		
		}
		
		void removeSelf() {
			for (int i = 0; i < lightProjectiles.size; i++) {
				if (lightProjectiles.get(i) == this) {
					lightProjectiles.removeValue(this, true);
					lightManager.removeLight(light);
					return;
				}
			}
		}
		
	}
}
