package com.renribex.flikr.nodes.GameObject.Structures.StickyObjects;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.nodes.CollisionHandling.CollisionFilters;
import com.renribex.flikr.nodes.GameObject.Structures.StructureObject;

import edu.cornell.gdiac.physics2.BoxObstacle;
import edu.cornell.gdiac.physics2.WheelObstacle;

/**
 * Any object that can stick to a surface should inherit from this abstract class
 */
public abstract class StickyObject extends StructureObject implements StickyInterface {
	/**
	 * Reused for every weld; initialize() refills its bodies and anchor each time a joint is made.
	 */
	private WeldJointDef weldDef;                   // Weld joint definition, used to define the joint to bind objects to surfaces

	protected Joint joint;                          // Joint, which will be defined if an object is stuck to a surface
	protected StructureObject currentParent;        // The object the sticky object is currently stuck to

	/**
	 * Once the object sticks, this is kept in the object's local frame; getNormalX/getNormalY turn
	 * it back to world space.
	 */
	private float normalX;                          // The normal on the next surface the sticky object touches
	private float normalY;                          // The normal on the next surface the sticky object touches
	/**
	 * In physics units: the radius for a circle, or half the box height (height 32 with units 32
	 * gives 0.5).
	 */
	private float halfHeight;                       // How tall is the obstacle (or the radius if we are using a circle)

	/**
	 * Defaults to false, so setParent ignores every hit until setSticky(true) is called.
	 */
	private boolean sticky;							//Whether or not object sticks to surface when impacted
	protected boolean setOrientationOnStick = true; // Should this object set its orientation based on the normal of a structure it hits
	private Vector2 temp = new Vector2();           // A temporary object for storing calculation results
	private float hitDot;                           // The dot product of the velocity and the normal when first hitting a surface

	/**
	 * Creates a sticky object based on the given world, units, and constants
	 * @param world the world to create the body in
	 * @param units the scaling units of the world
	 * @param stickyConstants the JSON object containing game constants for construction
	 */
	public StickyObject(World world, float units, JsonValue stickyConstants) {
		super();

		//get the world data and create weld joint definition
		this.world = world;
		weldDef = new WeldJointDef();

		//Create the collider depending on what parameters are defined in the constants
		if (stickyConstants.has("radius")) {
			// A radius is already a half extent, so it is not halved like the box height.
			halfHeight = stickyConstants.getFloat("radius") / units;
			obstacle = new WheelObstacle(halfHeight);
			// These keep the unscaled constants, not divided by units.
			obstacleHalfWidth = stickyConstants.getFloat("radius");
			obstacleHalfHeight = stickyConstants.getFloat("radius");
		} else {
			halfHeight = stickyConstants.getFloat("height") / units;
			obstacle = new BoxObstacle(stickyConstants.getFloat("width") / units, halfHeight);
			obstacleHalfWidth = stickyConstants.getFloat("width");
			obstacleHalfHeight = stickyConstants.getFloat("height");
			// The box takes the full height above; only the stored value is halved.
			halfHeight /= 2;
		}

		//Set the physics properties of the collider
		obstacle.setBodyType(BodyDef.BodyType.DynamicBody);
		obstacle.setGravityScale(0.05f);
		obstacle.setPhysicsUnits(units);
		obstacle.activatePhysics(world);

		//Set the filter bits of the collider
		Filter filter = new Filter();
		// Subclasses OR extra category and mask bits into this filter after the base constructor,
		// so it must be set here first.
		filter.categoryBits = CollisionFilters.STICKY;
		filter.maskBits = CollisionFilters.STICKY_FILTER;
		obstacle.setFilterData(filter);
		// Lets the body be mapped back to this object.
		obstacle.getBody().setUserData(this);
	}

	/**
	 * Update position and ensure joint data is set properly
	 * @param dt current change in time
	 */
	public void update(float dt) {
		//If a parent structure is in dirty we delete it
		if (currentParent != null && currentParent.getDirty()) {
			// Forget a parent marked dirty so a later setParent call can attach to another
			// structure.
			joint = null;
			currentParent = null;
		}

		//If the joint hasn't been activated yet but the object just hit a valid structure
		if (joint == null && currentParent != null) {

			//We first see if this object sticks to surfaces. Entities that extend this class can have it to false to ignore a weld joint
			if (sticky) {

				//Create the weld joint definition
				weldDef.initialize(currentParent.getObstacle().getBody(), obstacle.getBody(), obstacle.getPosition());
				// The anchor is the object's current position, so it stays welded where it
				// touched.
				joint = world.createJoint(weldDef);
			}

			//Set the objects rotation to the normal
			if (setOrientationOnStick) {
				// Turns the object so its local +y axis points along the normal; normal (0,1)
				// gives 0 and normal (1,0) gives -PI/2.
				setRotation((float) (Math.atan2(normalY, normalX) - Math.PI / 2));
			}

			//Rotate the normal by the object's rotation. This is because the object rotation and normal don't match up
			//Hence the rotation that has been done across multiple frames need to be multiplied by the original normal
			temp.set(normalX * cosRotation + normalY * sinRotation, -normalX * sinRotation + normalY * cosRotation);
			temp.nor();

			normalX = temp.x;
			normalY = temp.y;
		}
		// Follows the parent's turning only while the parent's body is awake.
		if (currentParent != null && currentParent.getObstacle().isAwake())
			deltaRotation(currentParent.getRotationDirection());
	}

	/**
	 * Set the position of the object, keeping any active joint
	 * @param x x-pos of the object (in physics units)
	 * @param y y-pos of the object (in physics units)
	 */
	public void setPosition(float x, float y) {
		setPosition(x, y, true);
	}

	/**
	 * Sets the position of the obstacle and destroys the weld joint if joints are not allowed
	 * @param x x-pos of the object (in physics units)
	 * @param y y-pos of the object (in physics units)
	 * @param canCreateJoint whether the object may keep its joint
	 */
	public void setPosition(float x, float y, boolean canCreateJoint) {

		//Calls the superclass's setPosition method
		super.setPosition(x, y);

		//If we are not now allowed to create joints, so destroy the one we have (it we have one)
		if (!canCreateJoint && joint != null) {
			// Only acts when a joint exists; a parent recorded but not yet welded is kept.
			// Clearing the parent lets setParent accept a new hit.
			world.destroyJoint(joint);
			setRotation(0);
			joint = null;
			currentParent = null;
		}
	}

	/**
	 * Set the structure the object is currently attached to
	 *
	 * @param parent the structure the collision occurred with
	 * @param normalX normal x of the object the collision occurred with
	 * @param normalY normal y of the object the collision occurred with
	 * @param inputHitDot current dot product of velocity and normal
	 */
	public void setParent(StructureObject parent, float normalX, float normalY, float inputHitDot) {

		// Rejects near-zero normals: (0.05, 0.05) is ignored, while (0.05, 0.5) is accepted.
		if (Math.abs(normalX) < 0.1 && Math.abs(normalY) < 0.1)
			return;

		//If we already have a parent, we want to return so we don't recreate joints (which can create issues we have to fix).
		if (currentParent != null || !sticky)
			return;

		// Only the first accepted hit is kept until the parent is cleared by dirtiness or
		// setPosition(x, y, false).
		currentParent = parent;
		this.normalX = normalX;
		this.normalY = normalY;
		this.hitDot = inputHitDot;
	}

	/**
	 * Return the current structure
	 *
	 * @return the structure the object is stuck to, or null
	 */
	public StructureObject getCurrentStructure() {
		return currentParent;
	}

	/**
	 * Return the x-component of the normal (taking into account the rotation of the sticky object)
	 *
	 * @return x-component of the normal
	 */
	public float getNormalX() {
		// Rotates the stored local normal forward by the current rotation, giving the world-space
		// normal.
		return cosRotation * normalX - sinRotation * normalY;
	}

	/**
	 * Return the y-component of the normal (taking into account the rotation of the sticky object)
	 *
	 * @return y-component of the normal
	 */
	public float getNormalY() {
		return sinRotation * normalX + cosRotation * normalY;
	}

	/**
	 * Returns whether or not the object sticks
	 * @return sticky status of object
	 */
	public boolean getSticky(){
		return sticky;
	}

	/**
	 * Sets whether or not the object to sticks
	 */
	public void setSticky(boolean sticky){
		this.sticky = sticky;
	}
}
