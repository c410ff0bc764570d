package com.renribex.flikr.nodes.GameObject.Structures.StickyObjects.Hazards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.nodes.CollisionHandling.CollisionFilters;
import com.renribex.flikr.nodes.GameObject.Structures.StructureGeneratorInterface;

import edu.cornell.gdiac.graphics.SpriteBatch;

public class Spike extends HazardObject {
	/**
	 * currTime counts up to damageTimer and is capped there.
	 */
	private float damageTimer, currTime;            // The cooldown on hurting the player and how long since the last hit
	private TextureRegion texture;                  // The texture data of the spike
	private final int damage;                       // The spike's damage

	public Spike(Texture structureAtlas, World world, float units, JsonValue spikeData, String name) {
		super(world, units, spikeData);
		// valueOf throws IllegalArgumentException when the name is not a StructureTypes constant.
		type = StructureGeneratorInterface.StructureTypes.valueOf(name);

		texture = new TextureRegion(structureAtlas, spikeData.getInt("atlasX"), spikeData.getInt("atlasY"), spikeData.getInt("atlasWidth"), spikeData.getInt("atlasHeight"));

		Filter filter = obstacle.getFilterData();
		filter.categoryBits |= CollisionFilters.HAZARD;
		filter.maskBits |= CollisionFilters.HAZARD_FILTER;
		obstacle.setFilterData(filter);

		damageTimer = spikeData.getFloat("damageTimer");
		damage = spikeData.getInt("damage");

		// Starting full lets the first contact damage immediately.
		currTime = damageTimer;
	}

	/**
	 * Update the spike to apply damage when the timer is completed
	 *
	 * @param dt current change in time
	 */
	@Override
	public void update(float dt) {
		// The cap stops idle time from stacking up. With damageTimer 1, a player who stays in
		// contact is hit at most once per second.
		currTime = Math.min(currTime + dt, damageTimer);
		// The timer restarts only if damage() returns true; otherwise it retries next frame.
		if (playerObject != null && currTime >= damageTimer)
			if (playerObject.damage(damage, 15, getWorldPosX(), getWorldPosY() - 5))
				currTime = 0;

		super.update(dt);
	}

	/**
	 * Render the spike
	 *
	 * @param batch spritebatch to draw with
	 */
	@Override
	public void draw(SpriteBatch batch) {
		batch.draw(texture, getWorldPosX() - texture.getRegionWidth() / 2f,
				getWorldPosY() - texture.getRegionHeight() / 2f,
				getWorldPosX(), getWorldPosY(),
				texture.getRegionWidth(), texture.getRegionHeight(),
				1, 1, MathUtils.radiansToDegrees * obstacle.getAngle());
	}

	/**
	 * Editing is not supported for this object
	 */
	@Override
	public void setEditing() {
	}

	/**
	 * Render the spike's collider
	 *
	 * @param batch spritebatch to draw with
	 */
	@Override
	public void drawDebug(SpriteBatch batch) {
		obstacle.draw(batch, Color.WHITE);
	}

	/**
	 * Destroy the spike's collider
	 */
	@Override
	public void dispose() {
		// Skips destroying when there is no body.
		if (obstacle.getBody() != null)
			world.destroyBody(obstacle.getBody());
	}
}
