package com.renribex.flikr.nodes.GameObject.Structures.FurnitureObjects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.nodes.CollisionHandling.CollisionFilters;
import com.renribex.flikr.nodes.GameObject.Structures.StructureObject;

import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.physics2.BoxObstacle;

/**
 * A class representing a piece of furniture.
 * 
 * */
public class FurnitureObject extends StructureObject implements
		FurnitureObjectInterface {

	/** The texture region of the furniture */
	private TextureRegion texture;

	/** The obstacle position x */
	private float obstacleX;

	/** The obstacle position y */
	private float obstacleY;

	/** The obstacle width */
	private float obsWidth;

	/** The obstacle height */
	private float obsHeight;

	/** The texture location in the atlas x */
	private int atlasX;

	/** The texture location in the atlas y */
	private int atlasY;

	/** The width of the texture in the atlas */
	private int atlasWidth;

	/** The height of the texture in the atlas */
	private int atlasHeight;

	/** The number of physics units in a world unit */
	private float units;

	/** The name of the furniture (corresponds to an entry in the constants) */
	private String name;

	/** The velocity of the furniture object */
	private float flyingVelocity;

	/** The quantization of the flying motion */
	private float quantization;

	/** The position of the furniture */
	private float posX;

	/** The position of the furniture */
	private float posY;

	/** A temp vector to calculate velocity */
	private static Vector2 temp = new Vector2();

	/** The total time elapsed */
	private float totalTime;

	/** Randomness for the equation for the motion of the furniture */
	private float randA;

	/** Randomness for the equation for the motion of the furniture */
	private float randB;

	/** The time scale for the furniture */
	private float timeScale;

	/**
	 * Creates a new furniture object based on the input constants
	 * 
	 * @param textureAtlas
	 *            The texture atlas that has all the furniture
	 * @param atlasConstants
	 *            The specific constants for this furniture object
	 * @param basicData
	 *            The basic data constants for this furniture object
	 * @param name
	 *            The name of the entry in the constants from which this was
	 *            generated
	 * @param world
	 *            The world physics to set up the furniture in
	 * @param units
	 *            The number of units in a world unit
	 * */
	public FurnitureObject(Texture textureAtlas, JsonValue atlasConstants,
			JsonValue basicData, String name, World world, float units) {
		this.world = world;
		this.units = units;
		this.name = name;
		this.flyingVelocity = basicData.getFloat("flyingVelocity");
		this.quantization = basicData.getFloat("quantization");
		this.timeScale = basicData.getFloat("timeScale");

		obstacleX = atlasConstants.getFloat("obstacleX");
		obstacleY = atlasConstants.getFloat("obstacleY");
		obsWidth = atlasConstants.getFloat("width");
		obsHeight = atlasConstants.getFloat("height");

		obstacleHalfWidth = obsWidth / 2.0f;
		obstacleHalfHeight = obsHeight / 2.0f;

		atlasX = atlasConstants.getInt("atlasX");
		atlasY = atlasConstants.getInt("atlasY");
		atlasWidth = atlasConstants.getInt("atlasWidth");
		atlasHeight = atlasConstants.getInt("atlasHeight");

		texture = new TextureRegion(textureAtlas, atlasX, atlasY, atlasWidth,
				atlasHeight);

		Filter filter = new Filter();
		filter.categoryBits = CollisionFilters.STRUCTURE;
		filter.maskBits = CollisionFilters.FURNITURE_FILTER;

		// Box size is atlas pixels divided by units; e.g. 96 by 48 with units 32 gives a 3 by 1.5
		// box.
		obstacle = new BoxObstacle(obsWidth / units, obsHeight / units);
		// Kinematic, so it moves only by the velocity set in update and is not pushed by contacts.
		obstacle.setBodyType(BodyDef.BodyType.KinematicBody);
		obstacle.setPhysicsUnits(units);
		obstacle.setFriction(1.0f);
		obstacle.setFilterData(filter);
		obstacle.activatePhysics(world);
		obstacle.getBody().setUserData(this);

		randA = (float) Math.random();
		randB = (float) Math.random();
	}

	/**
	 * Updates the object during an update
	 * */
	@Override
	public void update(float dt) {
		// Velocity is a pull back toward the home position plus a wandering term, both scaled by
		// flyingVelocity.
		totalTime += dt;
		// temp is static and shared by all instances, so its value is only meaningful within one
		// call.
		temp.set(posX, posY);
		temp.sub(getWorldPosX(), getWorldPosY());
		// E.g. 8 units right of home with quantization 4 gives a pull of (-2, 0).
		temp.scl(1.0f / quantization);
		// The factor randA * .5 + .5 lies in [0.5, 1), so each piece wanders at its own speed; at
		// totalTime 0 this term is (0.75, 0.25).
		temp.add((float) (.75 * Math.cos(.25 * totalTime * timeScale
				* (randA * .5 + .5)) + .25
				* Math.sin(.75 * totalTime * timeScale * (randA * .5 + .5))),
				(float) (.25 * Math.cos(.75 * totalTime * timeScale
						* (randA * .5 + .5)) + .75
						* Math.sin(.25 * totalTime * timeScale * (randA * .5
								+ .5))));
		temp.scl(flyingVelocity);

		obstacle.setLinearVelocity(temp);
	}

	@Override
	public void setPosition(float x, float y) {
		// Records the home position that update pulls toward and that getInitialPos returns; until
		// this runs it is (0, 0).
		super.setPosition(x, y);
		posX = getWorldPosX();
		posY = getWorldPosY();
	}

	@Override
	public void draw(SpriteBatch batch) {
		// Shifts the region so the obstacle rectangle, placed at (obstacleX, obstacleY) inside the
		// atlas region, lands on the body; the angle is converted to degrees.
		batch.draw(texture, getWorldPosX() - (obstacleX - atlasX)
				- obsWidth / 2.0f, getWorldPosY() + obsHeight / 2.0f
				- atlasHeight + (obstacleY - atlasY), getWorldPosX(),
				getWorldPosY(), texture.getRegionWidth(), texture
						.getRegionHeight(), 1.0f, 1.0f, MathUtils.radiansToDegrees
						* obstacle.getAngle());
	}

	@Override
	public void drawDebug(SpriteBatch batch) {
		obstacle.draw(batch, Color.WHITE);
	}

	@Override
	public void dispose() {
		// Destroys the body, so this may run only once per object.
		world.destroyBody(obstacle.getBody());
	}

	@Override
	public void setEditing() {

	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public float getInitialPosX() {
		return posX;
	}

	@Override
	public float getInitialPosY() {
		return posY;
	}

	@Override
	public float getTextureWidth() {
		return texture.getRegionWidth();
	}

	@Override
	public float getTextureHeight() {
		return texture.getRegionHeight();
	}

	@Override
	public float getObstacleX() {
		return obstacleX;
	}

	@Override
	public float getObstacleY() {
		return obstacleY;
	}

	/** Points of the furniture object tiled for SAT */
	private static float[] pointsA = new float[8];

	/** Points of the tile object tiled for SAT */
	private static float[] pointsB = new float[8];

	/** Axes for seperating axes theorem */
	private static float[] axes = new float[4];

	/**
	 * The scratch arrays above are static and shared by every instance, so this method and
	 * calculateSAT must not run concurrently.
	 */
	@Override
	public void addFurnitureTiles(byte[] tileMap, int tileMapWidth,
			int tileMapHeight, int tileSize, boolean add) {
		// Find the bounds of the obstacle
		float obstaclePointX1 = -obstacleHalfWidth * cosRotation
				+ obstacleHalfHeight * sinRotation;
		float obstaclePointY1 = -obstacleHalfWidth * sinRotation
				- obstacleHalfHeight * cosRotation;
		float obstaclePointX2 = obstacleHalfWidth * cosRotation
				+ obstacleHalfHeight * sinRotation;
		float obstaclePointY2 = obstacleHalfWidth * sinRotation
				- obstacleHalfHeight * cosRotation;
		float obstaclePointX3 = obstacleHalfWidth * cosRotation
				- obstacleHalfHeight * sinRotation;
		float obstaclePointY3 = obstacleHalfWidth * sinRotation
				+ obstacleHalfHeight * cosRotation;
		float obstaclePointX4 = -obstacleHalfWidth * cosRotation
				- obstacleHalfHeight * sinRotation;
		float obstaclePointY4 = -obstacleHalfWidth * sinRotation
				+ obstacleHalfHeight * cosRotation;

		float wObstaclePointX1 = obstaclePointX1 + getWorldPosX();
		float wObstaclePointY1 = obstaclePointY1 + getWorldPosY();
		float wObstaclePointX2 = obstaclePointX2 + getWorldPosX();
		float wObstaclePointY2 = obstaclePointY2 + getWorldPosY();
		float wObstaclePointX3 = obstaclePointX3 + getWorldPosX();
		float wObstaclePointY3 = obstaclePointY3 + getWorldPosY();
		float wObstaclePointX4 = obstaclePointX4 + getWorldPosX();
		float wObstaclePointY4 = obstaclePointY4 + getWorldPosY();

		float minObstacleX = Math.min(Math.min(wObstaclePointX1,
				wObstaclePointX2), Math.min(wObstaclePointX3, wObstaclePointX4));
		float maxObstacleX = Math.max(Math.max(wObstaclePointX1,
				wObstaclePointX2), Math.max(wObstaclePointX3, wObstaclePointX4));
		float minObstacleY = Math.min(Math.min(wObstaclePointY1,
				wObstaclePointY2), Math.min(wObstaclePointY3, wObstaclePointY4));
		float maxObstacleY = Math.max(Math.max(wObstaclePointY1,
				wObstaclePointY2), Math.max(wObstaclePointY3, wObstaclePointY4));

		// Tile bounds are clamped to [1, size - 1), and the loops exclude the upper bound, so the
		// first and last row and column are never marked. E.g. width 20 lets i reach at most 18.
		int minObstacleTileX = (int) Math.max(
				Math.floor(minObstacleX / tileSize), 1);
		int maxObstacleTileX = (int) Math.min(Math.ceil(maxObstacleX
				/ tileSize), tileMapWidth - 1);
		int minObstacleTileY = (int) Math.max(
				Math.floor(minObstacleY / tileSize), 1);
		int maxObstacleTileY = (int) Math.min(Math.ceil(maxObstacleY
				/ tileSize), tileMapHeight - 1);

		// Separating axes theorem here
		pointsA[0] = wObstaclePointX1;
		pointsA[1] = wObstaclePointY1;
		pointsA[2] = wObstaclePointX2;
		pointsA[3] = wObstaclePointY2;
		pointsA[4] = wObstaclePointX3;
		pointsA[5] = wObstaclePointY3;
		pointsA[6] = wObstaclePointX4;
		pointsA[7] = wObstaclePointY4;

		// tileMap is row-major, indexed as j * tileMapWidth + i, with j as the row.
		for (int i = minObstacleTileX; i < maxObstacleTileX; i++) {
			for (int j = minObstacleTileY; j < maxObstacleTileY; j++) {

				// When adding, tiles that already hold a nonzero value are kept; when removing,
				// every tile in range is tested.
				if (!(tileMap[j * tileMapWidth + i] == 0)
						&& add)
					continue;

				float minX = i * tileSize;
				float maxX = (i + 1) * tileSize;
				float minY = j * tileSize;
				float maxY = (j + 1) * tileSize;

				// Find the points
				pointsB[0] = minX;
				pointsB[1] = minY;
				pointsB[2] = maxX;
				pointsB[3] = minY;
				pointsB[4] = maxX;
				pointsB[5] = maxY;
				pointsB[6] = minX;
				pointsB[7] = maxY;

				// Axes
				axes[0] = 1;
				axes[1] = 0;
				axes[2] = 0;
				axes[3] = 1;

				// Calculate for the first two
				if (!calculateSAT()) {
					continue;
				}

				// Normals for the main object
				axes[0] = cosRotation;
				axes[1] = sinRotation;
				axes[2] = -sinRotation;
				axes[3] = cosRotation;

				// Calculate for the last two
				if (calculateSAT()) {
					byte data = tileMap[j * tileMapWidth + i];
					if (add) {
						// Furniture marks its tiles with -128, and removal clears only that value,
						// so other tile contents survive.
						data = -128;
					} else if (tileMap[j * tileMapWidth + i] == -128) {
						data = 0;
					}
					tileMap[j * tileMapWidth + i] = data;
				}
			}
		}
	}

	/**
	 * @return Whether the pointsA and pointsB overlap when projected onto the
	 *         given axis.
	 * */
	private boolean calculateSAT() {
		// A points
		float mainPX1 = axes[0] * pointsA[0] + axes[1] * pointsA[1];
		// Projects both rectangles onto the two axes held in axes[0..1] and axes[2..3].
		float mainPY1 = axes[2] * pointsA[0] + axes[3] * pointsA[1];
		float mainPX2 = axes[0] * pointsA[2] + axes[1] * pointsA[3];
		float mainPY2 = axes[2] * pointsA[2] + axes[3] * pointsA[3];
		float mainPX3 = axes[0] * pointsA[4] + axes[1] * pointsA[5];
		float mainPY3 = axes[2] * pointsA[4] + axes[3] * pointsA[5];
		float mainPX4 = axes[0] * pointsA[6] + axes[1] * pointsA[7];
		float mainPY4 = axes[2] * pointsA[6] + axes[3] * pointsA[7];

		float mainMinX = Math.min(Math.min(mainPX1, mainPX2), Math.min(mainPX3,
				mainPX4));
		float mainMinY = Math.min(Math.min(mainPY1, mainPY2), Math.min(mainPY3,
				mainPY4));
		float mainMaxX = Math.max(Math.max(mainPX1, mainPX2), Math.max(mainPX3,
				mainPX4));
		float mainMaxY = Math.max(Math.max(mainPY1, mainPY2), Math.max(mainPY3,
				mainPY4));

		// B points
		float refPX1 = axes[0] * pointsB[0] + axes[1] * pointsB[1];
		float refPY1 = axes[2] * pointsB[0] + axes[3] * pointsB[1];
		float refPX2 = axes[0] * pointsB[2] + axes[1] * pointsB[3];
		float refPY2 = axes[2] * pointsB[2] + axes[3] * pointsB[3];
		float refPX3 = axes[0] * pointsB[4] + axes[1] * pointsB[5];
		float refPY3 = axes[2] * pointsB[4] + axes[3] * pointsB[5];
		float refPX4 = axes[0] * pointsB[6] + axes[1] * pointsB[7];
		float refPY4 = axes[2] * pointsB[6] + axes[3] * pointsB[7];

		float refMinX = Math.min(Math.min(refPX1, refPX2), Math.min(refPX3,
				refPX4));
		float refMinY = Math.min(Math.min(refPY1, refPY2), Math.min(refPY3,
				refPY4));
		float refMaxX = Math.max(Math.max(refPX1, refPX2), Math.max(refPX3,
				refPX4));
		float refMaxY = Math.max(Math.max(refPY1, refPY2), Math.max(refPY3,
				refPY4));

		// Object collision
		return Math.max(mainMinX, refMinX) <= Math.min(mainMaxX, refMaxX)
				&& Math.max(mainMinY, refMinY) <= Math.min(mainMaxY, refMaxY);
	}
}
