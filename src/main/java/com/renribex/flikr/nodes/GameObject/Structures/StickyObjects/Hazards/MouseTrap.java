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

public class MouseTrap extends HazardObject {
	/**
	 * Static, so every new MouseTrap replaces the regions drawn by all traps.
	 */
	private static TextureRegion unactivatedTexture;    // The texture for when the mouse trap has not been sprung
	private static TextureRegion activatedTexture;      // The texture for when the mouse trap has been activated
	/**
	 * Once true it is never reset, so a trap damages at most once.
	 */
	private boolean active;                             // Whether the mouse trap has been activated or not
	private final int damage;                           // Damage from the mouse trap

	public MouseTrap(Texture structureAtlas, World world, float units, JsonValue mouseTrapConstants) {
		//Calls the superclass's constructor
		super(world, units, mouseTrapConstants);

		JsonValue active = mouseTrapConstants.get("active");

		//Setting the object type of this object in from our StructureGeneratorInterface enum
		type = StructureGeneratorInterface.StructureTypes.mouseTrap;

		//Initializing the mouse trap's texture data from our structure atlas
		unactivatedTexture = new TextureRegion(structureAtlas, active.getInt("atlasX"), active.getInt("atlasY"), active.getInt("atlasWidth"), active.getInt("atlasHeight"));

		JsonValue unactive = mouseTrapConstants.get("unactive");
		activatedTexture = new TextureRegion(structureAtlas, unactive.getInt("atlasX"), unactive.getInt("atlasY"), unactive.getInt("atlasWidth"), unactive.getInt("atlasHeight"));

		//Adding the hazard category bit and extending the collider's mask
		Filter filter = obstacle.getFilterData();
		// The hazard bit joins the base 0x100 category. The mask now also includes 0x1 on top of
		// 0x10 | 0x4.
		filter.categoryBits |= CollisionFilters.HAZARD;
		filter.maskBits |= CollisionFilters.HAZARD_FILTER;
		obstacle.setFilterData(filter);

		//Integer representation of the mouse trap's damage
		damage = mouseTrapConstants.getInt("damage");
	}

	/**
	 * Render the texture onto the screen if it's not expired
	 *
	 * @param batch spritebatch to draw with
	 */
	@Override
	public void draw(SpriteBatch batch) {
		// A dirty trap draws nothing.
		if (dirty)
			return;
		//If the mouse trap is active, it will pass its "sprung" texture into our custom drawer
		if (active)
			drawMouseTrap(batch, activatedTexture);

		    //Otherwise, it will pass its "unsprung" texture
		else
			drawMouseTrap(batch, unactivatedTexture);
	}

	private void drawMouseTrap(SpriteBatch batch, TextureRegion texture) {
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
	 * Render the object's collider as a debug addition
	 *
	 * @param batch spritebatch to draw with
	 */
	@Override
	public void drawDebug(SpriteBatch batch) {
		obstacle.draw(batch, Color.WHITE);
	}

	/**
	 * Removes the mouse trap's body from the world
	 */
	@Override
	public void dispose() {
		if (obstacle.getBody() != null)
			world.destroyBody(obstacle.getBody());
	}

	/**
	 * Applies damage to the player if collision occurs between the player and a non-active mouse trap
	 *
	 * @param dt current change in time
	 */
	@Override
	public void update(float dt) {
		//If the mouse trap is unactive and it collides with the player, it will damage the player
		if (!active && playerObject != null) {
			// active is set whatever damage() returns, so a refused hit is not retried.
			playerObject.damage(damage, 15, getWorldPosX(), getWorldPosY() - 5);
			active = true;
		}
		// The damage check runs before the sticky update, using the contact recorded so far.
		super.update(dt);
	}
}
