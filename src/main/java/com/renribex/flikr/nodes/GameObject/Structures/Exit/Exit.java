package com.renribex.flikr.nodes.GameObject.Structures.Exit;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.nodes.CollisionHandling.CollisionFilters;
import com.renribex.flikr.nodes.GameObject.Structures.StructureGeneratorInterface;
import com.renribex.flikr.nodes.GameObject.Structures.StructureObject;

import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.physics2.BoxObstacle;

/**
 * A static sensor that marks the level exit; it only records completion and never pushes bodies.
 */
public class Exit extends StructureObject implements ExitInterface {
	/** The texture associated with this exit */
	private TextureRegion texture;

	/** Whether the level is complete */
	private boolean levelComplete;

	/**
	 * Creates a new exit based on the input constants
	 * 
	 * @param structureAtlas
	 *            The structure texture atlas
	 * @param world
	 *            The world physics to set up the exit in
	 * @param units
	 *            The number of physics units in a world unit
	 * @param exitConstants
	 *            The JSON constants for this exit
	 * */
	public Exit(Texture structureAtlas, World world, float units,
			JsonValue exitConstants) {
		this.world = world;
		type = StructureGeneratorInterface.StructureTypes.exit;

		int width = exitConstants.getInt("atlasWidth");
		int height = exitConstants.getInt("atlasHeight");

		texture = new TextureRegion(structureAtlas, exitConstants
				.getInt("atlasX"), exitConstants.getInt("atlasY"), width, height);

		// Atlas pixel size is also the world size, divided by units for physics; e.g. 64 pixels
		// wide with units 32 gives a 2-unit box.
		obstacle = new BoxObstacle(width / units, height / units);
		obstacle.setPhysicsUnits(units);
		obstacle.setBodyType(BodyDef.BodyType.StaticBody);
		obstacle.activatePhysics(world);
		obstacle.getBody().setUserData(this);
		// As a sensor it reports contacts but produces no collision response.
		obstacle.setSensor(true);
		obstacle.setRestitution(0.0f);
		obstacle.setFriction(0.0f);

		Filter filter = new Filter();
		filter.categoryBits = 528;
		// Only fixtures whose category includes the lowest bit can touch this exit.
		filter.maskBits = CollisionFilters.EXIT_FILTER;
		obstacle.setFilterData(filter);

		levelComplete = false;
	}

	public boolean isLevelComplete() {
		return levelComplete;
	}

	@Override
	public void draw(SpriteBatch batch) {
		// The region is centered on the body and rotated about it.
		batch
				.draw(texture, getWorldPosX() - texture.getRegionWidth() / 2.0f,
						getWorldPosY() - texture.getRegionHeight() / 2.0f,
						getWorldPosX(), getWorldPosY(), texture
								.getRegionWidth(), texture.getRegionHeight(),
						1.0f, 1.0f, MathUtils.radiansToDegrees * obstacle.getAngle());
	}

	@Override
	public void drawDebug(SpriteBatch batch) {
		obstacle.draw(batch, Color.WHITE);
	}

	@Override
	public void setEditing() {
		Filter filter = getObstacle().getFilterData();
		// A mask of zero stops every contact, so the exit cannot trigger while editing.
		filter.maskBits = 0;
		obstacle.setFilterData(filter);
	}

	@Override
	public void onLevelComplete() {
		// Once set, the flag stays true, so repeated calls change nothing.
		if (!levelComplete) {
			levelComplete = true;
		}
	}

	@Override
	public void dispose() {
		if (obstacle != null) {
			world.destroyBody(obstacle.getBody());
		}
	}
}
