/*
 * Static furniture with any number of point lights, built from a JSON entry that gives a texture
 * region of a shared atlas, a body size, per-light offsets and flicker settings. update rotates
 * and scales each offset around the body to place its light, then applies that light's flicker. On
 * a registered hit every flicker decays. When light 0's decay ends at zero, the base disable timer
 * starts and all lights are switched off. After disableTime the lights come back and a two-second
 * window follows in which hits do not decay them. Furniture flagged with fire also emits
 * candle-flame particles at each light while it is not disabled.
 */
package com.renribex.flikr.nodes.GameObject.Structures.Lights;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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
import com.renribex.flikr.nodes.LightGameSystem.LightObject;
import com.renribex.flikr.particleSystem.CPUParticleSystem;
import com.renribex.flikr.particleSystem.PSI;

import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.physics2.BoxObstacle;

public class LightFurnitureObject extends BaseLightGameObject implements DecayEndListener {
	private final float units;
	private final JsonValue constants;
	private final TextureRegion texture;
	private final int textureOffsetX;
	private final int textureOffsetY;
	/**
	 * lights, lightDefaultRadii and flickers are parallel arrays indexed by light.
	 */
	private final LightObject[] lights;
	private final float[] lightDefaultRadii;
	private final FlickeringEffect[] flickers;
	/**
	 * The array is flattened: light i uses x at 2i and y at 2i+1.
	 */
	private final float[] offsets;
	private final float undisableableTime = 2f;
	/**
	 * Set to undisableableTime by onReenable and counted down only while enabled. Hits are ignored
	 * while it is above zero.
	 */
	private float undisableableTimeAccumulator;
	private boolean fire;
	private String name;
	private float scale;

	public LightFurnitureObject(World world, float units, LightGameManager lightGameManager, Texture textureAtlas, JsonValue constants,
								String name, float rotation, float scale) {
		this.world = world;
		this.units = units;
		this.hitCooldown = 1;
		// Unlike the other lights, this one sets disableTime, because it is the only one that
		// calls disable().
		this.disableTime = 7.5f;
		this.lightGameManager = lightGameManager;
		this.constants = constants;
		this.name = name;

		this.texture = new TextureRegion(textureAtlas, constants.getInt("textureX"), constants.getInt("textureY"),
				constants.getInt("textureWidth"), constants.getInt("textureHeight"));
		this.textureOffsetX = constants.getInt("textureOffsetX");
		this.textureOffsetY = constants.getInt("textureOffsetY");
		this.fire = constants.getBoolean("fire");

		JsonValue lightsConstants = constants.get("lights");
		int lightCount = lightsConstants.size;
		this.lights = new LightObject[lightCount];
		this.lightDefaultRadii = new float[lightCount];
		this.flickers = new FlickeringEffect[lightCount];
		this.offsets = new float[lightCount * 2];
		int count = 0;
		for (JsonValue lightConstant : lightsConstants) {
			this.lights[count] = lightGameManager.createLightObject(LMI.LightType.Point, lightConstant.get("light"), 0, 0);
			this.lights[count].interactsWithMirrors = false;
			this.flickers[count] = new FlickeringEffect(lightConstant.get("flicker"));
			this.offsets[count * 2] = lightConstant.getFloat("offsetX");
			this.offsets[count * 2 + 1] = lightConstant.getFloat("offsetY");
			// The unscaled radius is stored so setScale always multiplies from it, and repeated
			// calls do not compound.
			this.lightDefaultRadii[count] = this.lights[count].getLight().getRadius();
			if (count == 0) {
				// only pay attention to one light for the decay
				this.flickers[0].registerDecayListener(this);
			}
			count++;
		}
		// setScale builds the physics obstacle, so it runs before setRotation.
		setScale(scale);
		setRotation(rotation);
	}

	@Override
	public void update(float dt) {
		super.update(dt);
		// While disabled, the flickers keep advancing so the re-enable decay can progress, but the
		// lights are neither moved nor updated.
		if (isDisabled) {
			for (int i = 0; i < lights.length; i++) {
				this.flickers[i].update(dt);
			}
			return;
		}
		this.undisableableTimeAccumulator -= dt;

		for (int i = 0; i < lights.length; i++) {
			float offsetX = offsets[i * 2];
			float offsetY = offsets[i * 2 + 1];
			// This is a standard 2D rotation of the offset, then scaling. For example, offset (10,
			// 0) at 90° (cos 0, sin 1) and scale 2 gives x + 0 and y + 20.
			float posX = getWorldPosX() + (offsetX * cosRotation - offsetY * sinRotation) * this.scale;
			float posY = getWorldPosY() + (offsetX * sinRotation + offsetY * cosRotation) * this.scale;
			Light l = lights[i].getLight();
			l.setPosition(posX, posY);
			flickers[i].update(dt);
			l.setIntensity(flickers[i].getCurrentIntensity());
			l.setTint(flickers[i].getCurrentColor());
		}
	}

	public void setScale(float scale) {
		this.scale = scale;
		// A fresh box obstacle is built at the scaled size and activated in the world.
		obstacle = new BoxObstacle(
				constants.getFloat("width") / units * scale,
				constants.getFloat("height") / units * scale);

		Filter filter = new Filter();
		filter.categoryBits = CollisionFilters.STRUCTURE;
		filter.maskBits = CollisionFilters.LIGHT_FURNITURE_FILTER;

		obstacle.setFilterData(filter);
		obstacle.setBodyType(BodyDef.BodyType.StaticBody);
		obstacle.setPhysicsUnits(units);
		// Without collision the box becomes a sensor, so it still reports contacts but does not
		// block movement.
		if (!constants.getBoolean("hasCollision")) {
			obstacle.setSensor(true);
		}
		obstacle.activatePhysics(world);
		obstacle.getBody().setUserData(this);

		for (int i = 0; i < lights.length; i++) {
			// Light radii follow the same scale as the body.
			lights[i].getLight().setRadius(lightDefaultRadii[i] * scale);
		}
	}

	@Override
	public void draw(SpriteBatch batch) {
		drawTexture(batch, texture);
	}

	private void drawTexture(SpriteBatch batch, TextureRegion texture) {
		float posX = getWorldPosX() + this.textureOffsetX - texture.getRegionWidth() / 2f;
		float posY = getWorldPosY() + this.textureOffsetY - texture.getRegionHeight() / 2f;
		batch.draw(texture,
				posX,
				posY,
				getWorldPosX(),
				getWorldPosY(),
				texture.getRegionWidth(),
				texture.getRegionHeight(),
				this.scale,
				this.scale,
				obstacle.getAngle() * (180 / (float) Math.PI));
	}

	public String getName() {
		return name;
	}

	@Override
	public void drawDebug(SpriteBatch batch) {
		obstacle.draw(batch, Color.WHITE);
	}

	@Override
	public void onDecayEnd(float targetDecay) {
		// Only light 0 is registered as a listener, so this runs once per decay set. A target of
		// exactly zero means the lights faded out.
		if (targetDecay == 0.0f) {
			disable();
			for (int i = 0; i < lights.length; i++) {
				Light l = lights[i].getLight();
				l.setIsActive(false);
			}
		}

	}

	@Override
	public void onRegisterHit() {
		if (this.undisableableTimeAccumulator > 0) {
			return;
		}
		for (int i = 0; i < lights.length; i++) {
			// Every light fades with the same duration, so light 0's end stands for all of them.
			flickers[i].addDecay(0.45f, 1.0f, 0.0f);
		}
	}

	@Override
	protected void onReenable() {
		// This opens the window in which hits cannot disable the lights, right as they fade back
		// in.
		this.undisableableTimeAccumulator = undisableableTime;
		for (int i = 0; i < lights.length; i++) {
			Light l = lights[i].getLight();
			l.setIsActive(true);
			flickers[i].addDecay(0.45f, 0.0f, 1.0f);
		}
	}


	@Override
	public void dispose() {
		world.destroyBody(obstacle.getBody());
		for (LightObject l : lights) {
			// The lights are removed through the manager here, while the other lights only mark
			// theirs for deletion.
			lightGameManager.removeLightObject(l);
		}
	}

	@Override
	public void setEditing() {

	}

	@Override
	public void spawnParticles(CPUParticleSystem cps) {
		if (this.fire) {
			for (LightObject l : lights) {
				addCandleFire(cps, 2, l.getLight().getX(), l.getLight().getY(), 9, 4.0f);
			}
		}
	}

	private void addCandleFire(CPUParticleSystem cps, int amt, float px, float py, int size, float randomRadius) {
		// No flames are emitted while the lights are off.
		if (this.isDisabled) {
			// do nothing if disabled
			return;
		}
		for (int i = 0; i < amt; i++) {
			// The start hue is 35 with up to ±5 random variation, and the end color gets a random
			// hue between 0 and 10.
			float iColor = PSI.getPackedHSV((int) (35 + (Math.random() - 0.5) * 2 * 5), 255, 200, 25);
			float finalColor = PSI.getPackedHSV((int) (10 * Math.random()), 255, 0, 75);
			// Allow more particles near center, less on the edge. Also circular.
			float r1 = (float) Math.random() * 2 - 1;
			float r2 = (float) Math.random() * 2 - 1;
			// Squaring each value pulls it toward 0 and makes it non-negative, in the range [0,
			// 1].
			r1 *= r1;
			r2 *= r2;
			float sum = (r1 + r2);
			// The average is squared again. For example, r1 = 0.5 and r2 = -0.5 give 0.25 + 0.25 =
			// 0.5, halved to 0.25, then 0.0625.
			float lerpFactor = sum / 2;
			lerpFactor *= lerpFactor;
			float initialColor = PSI.lerpPackedHSV(iColor, finalColor, lerpFactor);
			// The second argument grows with lerpFactor, up to 2.5.
			cps.setBaseParticle(8288, lerpFactor * 2.5f, size, size);
			// Each particle starts at most randomRadius / 2 from the light along each axis.
			cps.setParticleOrientation(px + (randomRadius / 2) * r1, py + (randomRadius / 2) * r2, 0.0f, 0.0f, 15);
			cps.setParticleColor(initialColor, finalColor);
			cps.setParticleTextureData(PSI.ShaderType.Square);
			cps.nextParticle();
		}
	}
}
