package com.renribex.flikr.Helpers;

/**
 * One link in a chain held as a doubly linked list. Calling update on the head moves every later
 * link in order, and recursion depth grows with chain length.
 */
public class Chain {

    // connectivity
    private final Chain prevChain;
    private Chain nextChain;

    // flags and stuff
    private boolean isAnchor;
    private final boolean hasGravity;

    // parameters
    private final float gravity;
    private final float distanceLimitFromPrev;
    private final float clampPositionInfluence;
    private final float constantBounceFactor;
    private final float scalingBounceFactor;

    // kinematics
    private float posX;
    private float posY;
    private float velX;
    private float velY;

    public Chain(Chain prevChain, boolean hasGravity, float gravity, float clampPositionInfluence,
                 float distanceLimitFromPrev, float constantBounceFactor, float scalingBounceFactor,
                 float posX, float posY){
        this.prevChain = prevChain;
        // A chain node has only one next. Building a second child of the same prevChain replaces
        // the first, which then stops being updated through it.
        if (prevChain != null)
            prevChain.nextChain = this;
        this.hasGravity = hasGravity;
        this.gravity = gravity;
        this.clampPositionInfluence = clampPositionInfluence;
        this.distanceLimitFromPrev = distanceLimitFromPrev;
        this.constantBounceFactor = constantBounceFactor;
        this.scalingBounceFactor = scalingBounceFactor;
        this.posX = posX;
        this.posY = posY;
    }

    /** update chain position and velocity (for non-anchors), then the following chains */
    public void update(float dt){
        // Anchors skip movement and clamping but still pass the update on, so an anchored head
        // still drives the rest.
        if (!isAnchor) {
            // linear kinematics movement
            posX += velX * dt;
            posY += velY * dt;

            // apply gravity if enabled
            if (hasGravity) velY -= gravity * dt;

            // bounce velocity update
            if (prevChain != null) {
                // get the delta vector between current and parent chain
                float dX = posX - prevChain.posX;
                float dY = posY - prevChain.posY;
                float distance = (float) Math.sqrt(dX * dX + dY * dY);
                // Strictly greater, so a link sitting exactly at the limit feels no force. Below
                // the limit a link moves freely, like slack rope.
                if (distance > distanceLimitFromPrev) {
                    // This is the ratio that scales the offset back onto the limit circle. For
                    // example, a limit of 2 at a distance of 4 gives 0.5.
                    float clampDistance = distanceLimitFromPrev / distance;
                    // normalize current chain delta vector
                    float xDistNorm = dX / distance;
                    float yDistNorm = dY / distance;
                    // find the delta vector that represents the delta outside the limit distance
                    float xOut = dX - xDistNorm * distanceLimitFromPrev;
                    float yOut = dY - yDistNorm * distanceLimitFromPrev;
                    // find the total constant and linear inward bounce force
                    float xForceCon = xDistNorm * constantBounceFactor;
                    float yForceCon = yDistNorm * constantBounceFactor;
                    float xForceLin = xOut * scalingBounceFactor;
                    float yForceLin = yOut * scalingBounceFactor;
                    // find the total bounce force and multiply by deltaTime to find the delta velocity magnitude
                    float xForce = xForceCon + xForceLin;
                    float yForce = yForceCon + yForceLin;
                    float xDeltaVel = xForce * dt;
                    float yDeltaVel = yForce * dt;
                    // pull the position toward the distance limit, weighted by clampPositionInfluence
                    posX = posX * (1-clampPositionInfluence) + (prevChain.posX + dX * clampDistance) * clampPositionInfluence;
                    posY = posY * (1-clampPositionInfluence) + (prevChain.posY + dY * clampDistance) * clampPositionInfluence;
                    // apply full or half of the force depending on if the parent chain is anchored
                    if (prevChain.isAnchor) {
                        velX -= xDeltaVel;
                        velY -= yDeltaVel;
                    } else{
                        velX -= xDeltaVel/2;
                        velY -= yDeltaVel/2;
                        prevChain.applyDeltaVelocity(xDeltaVel/2, yDeltaVel/2);
                    }
                }
            }
        }

        // update next chain recursively
        if (nextChain != null)
            nextChain.update(dt);
    }

    /** set a chain to a particular position (for use with anchors) */
    public void setFixedPosition(float x, float y){
        posX = x;
        posY = y;

        // reset velocity
        velX = 0;
        velY = 0;
    }

    /** increase the current velocity by a certain value */
    public void applyDeltaVelocity(float velX, float velY){
        this.velX += velX;
        this.velY += velY;
    }

    /** update anchoring */
    public void setIsAnchor(boolean isAnchor){
        this.isAnchor = isAnchor;
    }

    public float getX(){
        return posX;
    }
    public float getY(){
        return posY;
    }
}
