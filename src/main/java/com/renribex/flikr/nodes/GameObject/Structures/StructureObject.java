package com.renribex.flikr.nodes.GameObject.Structures;

import com.badlogic.gdx.physics.box2d.Fixture;
import com.renribex.flikr.nodes.GameObject.GameObject;

/**a GameObject class for the object classes who need to use the Structure states*/

public abstract class StructureObject extends GameObject implements SI {
    /** Half of the obstacle Width and height */
    protected float obstacleHalfWidth, obstacleHalfHeight;

    protected StructureGeneratorInterface.StructureTypes type;

    /** Indicates wheter the  object is placed in the world  */
    protected boolean placedInWorld;

    public String subtypeTag = null;

    /**
     * This method allows one to change the damping on the base obstacle object
     *
     * @param damp
     */
    public void setDamping(float damp) {
        // Changes the body's linear damping, which is independent of its fixtures.
        obstacle.getBody().setLinearDamping(damp);
    }

    /**
     * This method allows one to change friction on the base obstacle object
     *
     * @param friction
     */
    public void setFriction(float friction) {
        // Applies only to fixtures already on the body. Fixtures created later keep their own
        // friction.
        for (Fixture f :obstacle.getBody().getFixtureList()) {
            f.setFriction(friction);
        }
    }

    /**
     * This method allows one to change restitution on the base obstacle object
     *
     * @param res
     */
    public void setRestitution(float res) {
        for (Fixture f : obstacle.getBody().getFixtureList()) {
            f.setRestitution(res);
        }
    }

    /**
     * This is null unless a subclass assigns type. BorderObject never does.
     */
    @Override
    public StructureGeneratorInterface.StructureTypes getType() {
        return type;
    }

    public float getHalfWidth() { return obstacleHalfWidth; }

    public float getHalfHeight() { return obstacleHalfHeight;}

}
