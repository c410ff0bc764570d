/*
 * A dynamic capsule body that carries one point light whose intensity and tint come from a
 * FlickeringEffect each frame. The constructor starts the light at zero intensity and queues a
 * decay on the flicker. Each hit that gets through the base cooldown lowers health. At zero health
 * a second decay is queued, and when the flicker reports a decay end the bulb is marked dirty,
 * which stops its drawing.
 */
package com.renribex.flikr.nodes.GameObject.Structures.Lights;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.Helpers.DecayEndListener;
import com.renribex.flikr.Helpers.FlickeringEffect;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.LMI;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.Light;
import com.renribex.flikr.nodes.CollisionHandling.CollisionFilters;
import com.renribex.flikr.nodes.LightGameSystem.LightGameManager;

import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.physics2.CapsuleObstacle;

public class LightBulb extends BaseLightGameObject implements DecayEndListener {

	/**
	 * Shared by every bulb: the first constructor loads it and only finalDispose releases it, so
	 * instance dispose leaves it alone.
	 */
	private static Texture texture;
	private final Vector2 offset = new Vector2(0, -2);
	private final FlickeringEffect flicker;
	/**
	 * Hits left before the fade-out. Because of the base cooldown of 1, three hits at least a
	 * second apart are needed.
	 */
	private int health = 3;


	public LightBulb(World world, float units, LightGameManager lightGameManager, JsonValue constants, float initialPosX, float initialPosY){
		this.lightGameManager = lightGameManager;
		this.world = world;
		lightObject = lightGameManager.createLightObject(LMI.LightType.Point, constants.get("lightConstants"), initialPosX, initialPosY);
		hitCooldown = 1;
		// Starts dark. From the first update onward the flicker sets the real intensity.
		lightObject.getLight().setIntensity(0);
		lightObject.setTransparentFilter(CollisionFilters.LIGHTBULB_COLLISION_FILTER);
		lightObject.canTriggerLightEvents = true;
		lightObject.collisionWhileOverlapped = true;
		lightObject.setIsLumiLight(true);
		if (texture == null){
			texture = new Texture(constants.getString("lightBulbPath"));
		}
		// The light's position and the configured size are divided by units to get physics
		// coordinates.
		obstacle = new CapsuleObstacle(lightObject.getLight().getX() / units,
				lightObject.getLight().getY() / units,
				constants.getFloat("width") / units,
				constants.getFloat("height") / units);

		Filter filter = new Filter();
		filter.categoryBits = CollisionFilters.STRUCTURE;
		filter.maskBits = CollisionFilters.LIGHTBULB_FILTER;
		obstacle.setFilterData(filter);
		obstacle.setBodyType(BodyDef.BodyType.DynamicBody);
		obstacle.setPhysicsUnits(units);

		// Physics properties
		obstacle.setRestitution(constants.getFloat("restitution"));
		obstacle.setDensity(constants.getFloat("density"));
		obstacle.setFriction(constants.getFloat("friction"));
		// The body is dynamic, so it can be pushed, but fixed rotation keeps the capsule upright.
		obstacle.setFixedRotation(true);

		obstacle.activatePhysics(world);
		// The body's user data points back to this bulb, so contacts can be mapped to it.
		obstacle.getBody().setUserData(this);
		JsonValue flickerConstants = constants.get("flicker");
		this.flicker = new FlickeringEffect(flickerConstants);
		// The bulb listens for decay ends so onDecayEnd can mark it dirty after the death fade.
		this.flicker.registerDecayListener(this);
		flicker.addDecay(0.25f, 0.0f, 1.0f);
	}

	@Override
	public void update(float dt) {
		super.update(dt);
		flicker.update(dt);
		Light l = lightObject.getLight();
		l.setIntensity(flicker.getCurrentIntensity());
		l.setTint(flicker.getCurrentColor());
	}

	@Override
	public void draw(SpriteBatch batch) {
		if (invulnerable) {
			// The tint runs from red back to white over the cooldown. For example, 0.5s into a 1s
			// cooldown gives (1, 0.5, 0.5). The scale stays below 1 because update clears
			// invulnerable once the accumulator reaches hitCooldown.
			float colorScale = this.hitCooldownAccumulator / this.hitCooldown;
			batch.setColor(1,colorScale,colorScale,1);
		}
		drawTexture(batch, texture);
		if (invulnerable) {
			// The color is reset so later draws in the same batch are not tinted.
			batch.setColor(Color.WHITE);
		}
	}

	private void drawTexture(SpriteBatch batch, Texture texture) {
		if (this.dirty) {
			return;
		}
		float posX = getWorldPosX() - texture.getWidth() / 2f + offset.x;
		float posY = getWorldPosY() - texture.getHeight() / 2f + offset.y;
		batch.draw(texture, posX, posY, texture.getWidth(), texture.getHeight());
	}

	@Override
	public void drawDebug(SpriteBatch batch) {
		if (this.dirty) {
			return;
		}
		obstacle.draw(batch, Color.WHITE);
	}


	@Override
	public void onRegisterHit() {
		// Hits after the third one keep lowering health and queue the fade decay again.
		health--;
		if (health <= 0) {
			flicker.addDecay(0.25f, 1.0f, 0.0f);
		}
	}

	@Override
	public void onDecayEnd(float targetDecayFactor) {
		// The decay queued by the constructor also ends here, but it is ignored while health is
		// above zero.
		if (health <= 0) {
			dirty = true;
		}
	}

	@Override
	public void setEditing() {

	}

	@Override
	public void dispose() {
		// The light is marked for deletion and nulled, so the base update skips it if it runs
		// afterward.
		world.destroyBody(obstacle.getBody());
		if (lightObject != null) {
			lightObject.markForDeletion();
			lightObject = null;
		}
	}

	public static void finalDispose() {
		if (texture != null) {
			texture.dispose();
			texture = null;
		}
	}

}
