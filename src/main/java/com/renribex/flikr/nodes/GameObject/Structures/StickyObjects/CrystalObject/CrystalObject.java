package com.renribex.flikr.nodes.GameObject.Structures.StickyObjects.CrystalObject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.AudioController.ACI;
import com.renribex.flikr.AudioController.AudioController;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.Light;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.LightManager;
import com.renribex.flikr.nodes.CollisionHandling.CollisionFilters;
import com.renribex.flikr.nodes.GameObject.Structures.PlatformGenerator.PlatformObject.PlatformObject;
import com.renribex.flikr.nodes.GameObject.Structures.StickyObjects.StickyObject;
import com.renribex.flikr.nodes.GameObject.Structures.StructureGeneratorInterface;

import edu.cornell.gdiac.graphics.SpriteBatch;

/**
 * A sticky crystal which a player can interact with to activate its corresponding platform
 */
public class CrystalObject extends StickyObject implements CrystalInterface {

	private final PlatformObject platformObject;        // The corresponding platform to the crystal

	private final TextureRegion texture;                // The static texture of the object

	boolean active;                                     // Is the crystal active (meaning it is displaying its light)

	/**
	 * Both times are in the same units as dt. The flash (2) is shorter than the light (5), so it
	 * ends first.
	 */
	float lightActiveTime = 5, lightActiveTimeAccumulator;  // How long is the light on, and keep track of the total time its been active
	private final Light light;                          // Reference to the crystal's lights
	/**
	 * Taken after the light is created; the fade scales down from this value.
	 */
	private final float defaultLightIntensity;          // The starting point for the intensity of the crystal's lights

	private final TextureRegion emissiveTexture;        // The emissive texture data
	boolean flash;                                      // Determines if the crystal should be transparently rendered over the static crystal data
	float flashTime = 2, flashTimeAccumulator;          // Details defining how long the transparent crystal should be layed

	/**
	 * Creates a crystal platform in the world with a StickyObject, TextureRegion, and Light
	 * Refers to the parameters in StickyObject and StructureGeneratorObject for the starter
	 * constructor params
	 *
	 * @param atlas            the spritesheet of the texture
	 * @param emissiveAtlas    the emissive spritesheet of the texture
	 * @param platformObject   the platform the crystal corresponds to
	 * @param crystalConstants global constants for this constructor
	 * @param lightManager     the LightManager for adding light sources
	 */
	public CrystalObject(Texture atlas, Texture emissiveAtlas, PlatformObject platformObject,
						 World world, float units, JsonValue crystalConstants, LightManager lightManager) {

		super(world, units, crystalConstants);
		this.platformObject = platformObject;

		type = StructureGeneratorInterface.StructureTypes.crystal;

		//Load the texture data and set the filter data for the sticky collider
		texture = new TextureRegion(atlas, crystalConstants.getInt("atlasX"), crystalConstants.getInt("atlasY"), crystalConstants.getInt("atlasWidth"), crystalConstants.getInt("atlasHeight"));
		// Uses the same atlas rectangle as the static texture, so both images line up when drawn
		// over each other.
		emissiveTexture = new TextureRegion(emissiveAtlas, crystalConstants.getInt("atlasX"), crystalConstants.getInt("atlasY"), crystalConstants.getInt("atlasWidth"), crystalConstants.getInt("atlasHeight"));

		Filter filter = obstacle.getFilterData();
		// Added on top of the base sticky category, keeping the base mask.
		filter.categoryBits |= CollisionFilters.INTERACTIVE; //Add the crystal's category bit to the collider
		obstacle.setFilterData(filter);

		//Create the light for the crystal to render
		JsonValue lightConstants = crystalConstants.get("light");
		float[] lightColor = lightConstants.get("color").asFloatArray();
		// Placed at the crystal's position at construction. It only follows the crystal while
		// active.
		light = lightManager.addPointLight(getWorldPosX(), getWorldPosY(), lightConstants.getFloat("radius"),
				new Color(lightColor[0], lightColor[1], lightColor[2], lightColor[3]), lightConstants.getFloat("intensity"));
		// The light stays off until interact() succeeds.
		light.setIsActive(false);
		light.setCastShadow(false);
		defaultLightIntensity = light.getIntensity();
	}

	/**
	 * Update the crystal to have its light fade linearly
	 *
	 * @param dt current change in time
	 */
	public void update(float dt) {
		super.update(dt);

		//If we are currently active we perform our fade logic
		if (active) {

			//Add to our active time
			lightActiveTimeAccumulator += dt;

			//If the light is no longer active, we deactivate it
			if (lightActiveTimeAccumulator >= lightActiveTime) {
				// Only the light is switched off here. The flash below still gets this frame's
				// time.
				active = false;
				light.setIsActive(false);

				//Otherwise we ensure that its position tracks our current tracked position
			} else {
				light.setPosition(getWorldPosX(), getWorldPosY());
				// Linear fade: at 2.5 of 5 the intensity is half the default.
				light.setIntensity(defaultLightIntensity * (1 - lightActiveTimeAccumulator / lightActiveTime));
			}

			//At the activation point of the crystal, we want to display a broad flash of light
			if (flash) {
				// The flash only advances while the crystal is active, because this check sits
				// inside the active block.
				flashTimeAccumulator += dt;

				//When we are done with a flash, we stop rendering it
				if (flashTimeAccumulator >= flashTime) {
					flash = false;
				}
			}
		}
	}

	/**
	 * Draw the crystal object as a texture
	 *
	 * @param batch spritebatch to draw with
	 */
	public void draw(SpriteBatch batch) {
		draw(batch, texture);
	}

	/**
	 * Draw the crystal using its emissive texture, coloring it according to time
	 *
	 * @param batch spritebatch to draw with
	 */
	public void drawEmissive(SpriteBatch batch) {

		//Do nothing if a flash hasn't been triggered
		if (!flash)
			return;

		//Otherwise we fade the emissive texture out over the time of the flash
		float brightnessScale = 1 - flashTimeAccumulator / flashTime;
		// Goes from 1 down to 0; at 1.5 of 2 the brightness is 0.25. Alpha stays at 1.
		batch.setColor(brightnessScale, brightnessScale, brightnessScale, 1);
		draw(batch, emissiveTexture);

		//We reset the batch color to avoid impacting other draws
		batch.setColor(Color.WHITE);
	}

	private void draw(SpriteBatch batch, TextureRegion texture) {
		batch.draw(texture, getWorldPosX() - texture.getRegionWidth() / 2f,
				getWorldPosY() - texture.getRegionHeight() / 2f,
				getWorldPosX(), getWorldPosY(),
				texture.getRegionWidth(), texture.getRegionHeight(),
				1, 1, MathUtils.radiansToDegrees * obstacle.getAngle());
	}

	/**
	 * Editing is not supported for this object
	 */
	public void setEditing() {
	}

	/**
	 * Draw the crystal's obstacle
	 *
	 * @param batch spritebatch to draw with
	 */
	public void drawDebug(SpriteBatch batch) {
		obstacle.draw(batch, Color.WHITE);
	}

	/**
	 * Destroy the sticky collider's body
	 */
	public void dispose() {
		world.destroyBody(obstacle.getBody());
	}

	/**
	 * Interaction method that activates the corresponding platform and starts the crystal fade
	 */
	public void interact() {
		// Nothing happens unless the platform reports activation. A successful repeat interaction
		// restarts both the light fade and the flash from full.
		if (platformObject.activate()) {
			light.setIsActive(true);
			active = true;
			lightActiveTimeAccumulator = 0;

			flash = true;
			flashTimeAccumulator = 0;

			AudioController.getInstance().play("crystalActivate", ACI.AudioType.Async);
		}
	}
}
