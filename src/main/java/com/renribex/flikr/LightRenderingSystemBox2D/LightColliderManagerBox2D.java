/*
 * Answers lighting questions against a Box2D world for point, cone and quad lights.
 * updateShadowCastingData skips a light whose origin sits inside a solid fixture when the light
 * forbids that. Otherwise it queries the light's bounding box and fills edgeBuffer with the
 * polygon edges that face the light, which getEdges exposes until the next update.
 * detectLightCollisions passes a caller's callback first through a point query at the light
 * origin, then through a fan or quad outline of ray casts. isPointIlluminated casts one ray to a
 * point. Light coordinates are divided by units to reach Box2D space, and edge points are
 * multiplied back.
 */
package com.renribex.flikr.LightRenderingSystemBox2D;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.FloatArray;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LSMI;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.ConeLight;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.Light;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.PointLight;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.QuadLight;

/**
 * Light Manager used with {@link LightRenderingSystem} to query for walls and other objects and update a light's information on where there are edges/shadows, or which lumen coordinates have light passing through them.
 */

public class LightColliderManagerBox2D implements LSMI{
    /**
     * Replaced by updateWorld; every query and ray cast below goes to whichever world is set at
     * the time of the call.
     */
    private World world;

    /**
     * The units converting the light's coordinates to box2d's coordinate system.
     */
    private final float units;

    /**
     * Callback for window-query.
     */
    private final LightAABBQueryCallback queryCallback;
    /**
     * Reused for every overlap test; detectOverlap resets it through prep before each query.
     */
    private final OverlapQueryCallback overlapQueryCallback;
    /**
     * Reused by the private isPointIlluminated, which resets it before each ray.
     */
    private final LightHitRaycastCallback lightHitRaycastCallback;

    /**
     * Container of all the edges of walls that were found.
     */
    private final FloatArray edgeBuffer;

    /**
     * Max number of rays checked for walls.
     */
    private static final int MAXIMUM_RAYS_PER_LIGHT = 75;

    /**
     * Angle step in radians between neighbouring rays in rayCastAlongArc. 75 steps add up to about
     * 6.283 radians, so a point light's rays go round once. Cosine and sine are computed once, so
     * each step is a rotation done by multiplication alone.
     */
    private static final float CHANGE_IN_ANGLE_POINT_LIGHT = 0.0837758F;
    private static final float COS_CHANGE_IN_ANGLE = (float) Math.cos(CHANGE_IN_ANGLE_POINT_LIGHT);
    private static final float SIN_CHANGE_IN_ANGLE = (float) Math.sin(CHANGE_IN_ANGLE_POINT_LIGHT);

    /**
     * Categories whose bits overlap this mask count as see-through for lights without a custom
     * mask, and always in LightHitRaycastCallback.
     */
    private final short defaultTransparentMask;

    /**
     * Scratch vectors for polygon vertices in {@link LightAABBQueryCallback}.
     */
    private final Vector2 vA;
    private final Vector2 vB;

    public LightColliderManagerBox2D(World world, float units, short defaultTransparentMask) {
        vA = new Vector2();
        vB = new Vector2();
        this.world = world;
        this.units = units;
        this.defaultTransparentMask = defaultTransparentMask;

        queryCallback = new LightAABBQueryCallback();
        overlapQueryCallback = new OverlapQueryCallback();
        lightHitRaycastCallback = new LightHitRaycastCallback();
        edgeBuffer = new FloatArray();
    }

    /**
     * Point-in-fixture test for a light origin. Sensors, category 0 and transparent categories are
     * passed over. The first solid fixture that contains the point sets overlap and returns false,
     * which ends the Box2D query early.
     */
    private static class OverlapQueryCallback implements QueryCallback{

        boolean overlap;

        short ignoreFilterMask;
        float pointX;
        float pointY;

        @Override
        public boolean reportFixture(Fixture fixture) {
            if (fixture.isSensor()) return true;
            short category = fixture.getFilterData().categoryBits;
            if ((category & ignoreFilterMask) != 0 || category == 0) return true;

            // QueryAABB reports fixtures whose bounding boxes touch the point, so testPoint
            // confirms the point is really inside the shape.
            if (fixture.testPoint(pointX, pointY)){
                overlap = true;
                return false;
            }

            return true;
        }

        /**
         * Must be called before each query, because overlap is only ever set to true inside
         * reportFixture.
         */
        public void prep (short ignoreFilterMask, float pointX, float pointY){
            overlap = false;
            this.ignoreFilterMask = ignoreFilterMask;
            this.pointX = pointX;
            this.pointY = pointY;
        }
    }

    /**
     * Private.
     * Queries for and transfers edge data to {@link #edgeBuffer}
     */
    private class LightAABBQueryCallback implements QueryCallback {

        /**
         * Set by prepPerLight before each query; addEdges reads its position to decide which edges
         * face it.
         */
        Light l;
        short transparentFilter;

        @Override
        public boolean reportFixture(Fixture fixture) {
            if (fixture.isSensor()) return true;
            short category = fixture.getFilterData().categoryBits;
            // Sensors, category 0 and categories in the light's transparent mask cast no shadow.
            // Returning true keeps the query going over the remaining fixtures.
            if ((category & transparentFilter) != 0 || category == 0) return true;
            addEdges(fixture);
            return true;
        }

        /**
         * Only polygon shapes add edges; circle, edge and chain shapes are passed over. Each
         * vertex is turned into world coordinates and scaled by units back into light space. The
         * loop walks edge i to i+1 and wraps the last vertex back to vertex 0, so n vertices give
         * n edges.
         */
        private void addEdges(Fixture fixture) {
            Body body = fixture.getBody();
            Shape shape = fixture.getShape();
            if (shape.getType() == Shape.Type.Polygon) {
                PolygonShape poly = (PolygonShape) shape;
                int count = poly.getVertexCount();
                poly.getVertex(0, vA);
                Vector2 wA = body.getWorldPoint(vA);
                float p1x = wA.x*units;
                float p1y = wA.y*units;
                for (int i = 0; i < count; i++) {
                    poly.getVertex((i + 1) % count, vB);
                    Vector2 wB = body.getWorldPoint(vB);
                    float p2x = wB.x*units;
                    float p2y = wB.y*units;

                    // Edge vector
                    float edgeVecX = p2x - p1x;
                    float edgeVecY = p2y - p1y;

                    // Vector from the light to the edge start
                    float localPos1X = p1x - l.getX();
                    float localPos1Y = p1y - l.getY();

                    // Keep only edges facing the light
                    if (edgeVecY * localPos1X - edgeVecX * localPos1Y < 0) {
                        // Each kept edge takes four floats in the order x1, y1, x2, y2.
                        edgeBuffer.add(p1x);
                        edgeBuffer.add(p1y);
                        edgeBuffer.add(p2x);
                        edgeBuffer.add(p2y);
                    }

                    // The end vertex becomes the next edge's start, so after the first vertex each
                    // one is converted only once.
                    p1x = p2x;
                    p1y = p2y;
                }
            }
        }

        /**
         * Must run before each QueryAABB. It fixes the light and picks the light's own transparent
         * mask when it has one, else the manager default.
         */
        public void prepPerLight(Light l){
            this.l = l;
            transparentFilter = l.hasCustomTransparentMask() ? l.getTransparentMask() : defaultTransparentMask;
        }

    }

    /**
     * Processes proximate geometry and generates shadow-casting edges for
     * rendering shadows cast by light
     *
     * @param light The light to crunch the numbers for
     */
    @Override
    public void updateShadowCastingData(Light light) {
        // A light without shadow casting returns at once and leaves edgeBuffer as the previous
        // update filled it.
        if (!light.getCastShadow()) return;

        // If the light is overlapping and it is not allowed to illuminate while overlapping, ignore this update
        if (!light.getIlluminateWhileOverlapped() && detectOverlap(light)){
            // The light is marked not to render, and no edges are gathered for it.
            light.renderThisFrame = false;
            return;
        }

        // Each case casts to the concrete type so the matching overload computes the query box; a
        // type with no case gathers nothing.
        switch(light.getType()){
            case Cone:
                updateShadowCastingDataQuery((ConeLight) light);
                break;

            case Point:
                updateShadowCastingDataQuery((PointLight) light);
                break;

            case Quad:
                updateShadowCastingDataQuery((QuadLight) light);
                break;
        }
    }

    /**
     * Queries a zero-size box at the light origin, which is the position plus the origin offset in
     * Box2D units. It reports whether any solid fixture contains that point.
     */
    private boolean detectOverlap(Light l){
        short transparentMask = l.hasCustomTransparentMask() ? l.getTransparentMask() : defaultTransparentMask;
        float lightOriginX = (l.getX() + l.getOriginOffsetX())/units;
        float lightOriginY = (l.getY() + l.getOriginOffsetY())/units;
        overlapQueryCallback.prep(transparentMask, lightOriginX, lightOriginY);
        world.QueryAABB(overlapQueryCallback, lightOriginX, lightOriginY, lightOriginX, lightOriginY);
        return overlapQueryCallback.overlap;
    }

    private void updateShadowCastingDataQuery(PointLight light) {
        // Square box of side 2·radius around the light. Example: a light at (10,20) with radius 5
        // and units 10 gives (0.5,1.5) to (1.5,2.5).
        float boundsX1 = (light.getX()-light.getRadius())/units, boundsY1 = (light.getY()-light.getRadius())/units,
                boundsX2 = (light.getX()+light.getRadius())/units, boundsY2 = (light.getY()+light.getRadius())/units;
        updateShadowCastingDataQuery(light, boundsX1, boundsY1, boundsX2, boundsY2);
    }

    private void updateShadowCastingDataQuery(ConeLight light){
        float lightX = light.getX(), lightY = light.getY(), lightRadius = light.getRadius();
        float cosRotation = light.getCosRotation(), sinRotation = light.getSinRotation();
        float cosHalfAngle = light.getCosAngle(), sinHalfAngle = light.getSinAngle();
        // (x1,y1) and (x2,y2) are the arc's end points at rotation minus and plus the half angle,
        // built from the angle-difference and angle-sum formulas.
        float x1 = lightX + lightRadius*cosRotation*cosHalfAngle + lightRadius*sinRotation*sinHalfAngle, y1 = lightY + lightRadius*sinRotation*cosHalfAngle - lightRadius*cosRotation*sinHalfAngle;
        float x2 = lightX + lightRadius*cosRotation*cosHalfAngle - lightRadius*sinRotation*sinHalfAngle, y2 = lightY + lightRadius*sinRotation*cosHalfAngle + lightRadius*cosRotation*sinHalfAngle;

        // The box around the origin and both arc ends misses any part of the arc that bulges past
        // them, which the tests below correct.
        float boundsX1 = Math.min(lightX, Math.min(x1, x2));
        float boundsY1 = Math.min(lightY, Math.min(y1, y2));
        float boundsX2 = Math.max(lightX, Math.max(x1, x2));
        float boundsY2 = Math.max(lightY, Math.max(y1, y2));

        // Each test asks whether an axis direction lies inside the cone, meaning the cosine
        // between the rotation and that axis is at least the cosine of the half angle. If so, the
        // arc reaches a full radius that way. Example: rotation 0 and half angle 0.5 give 1 ≥
        // 0.878, so the right edge grows from lightX+0.878R to lightX+R.
        if (cosRotation >= cosHalfAngle) // right
            boundsX2 = lightX + lightRadius;
        if (sinRotation >= cosHalfAngle) // top
            boundsY2 = lightY + lightRadius;
        if (-cosRotation >= cosHalfAngle) // left
            boundsX1 = lightX - lightRadius;
        if (-sinRotation >= cosHalfAngle) // bottom
            boundsY1 = lightY - lightRadius;
        updateShadowCastingDataQuery(light, boundsX1/units, boundsY1/units, boundsX2/units, boundsY2/units);
    }

    private void updateShadowCastingDataQuery(QuadLight light){
        float x1 = light.getB1posX(), y1 = light.getB1posY();
        float x2 = light.getB2posX(), y2 = light.getB2posY();
        float x3 = light.getB3posX(), y3 = light.getB3posY();
        float x4 = light.getB4posX(), y4 = light.getB4posY();

        // The four corners give the box directly; they are in light units and are converted in the
        // call below.
        float boundsX1 = Math.min(Math.min(Math.min(x1, x2), x3), x4);
        float boundsY1 = Math.min(Math.min(Math.min(y1, y2), y3), y4);
        float boundsX2 = Math.max(Math.max(Math.max(x1, x2), x3), x4);
        float boundsY2 = Math.max(Math.max(Math.max(y1, y2), y3), y4);
        updateShadowCastingDataQuery(light, boundsX1/units, boundsY1/units, boundsX2/units, boundsY2/units);
    }

    private void updateShadowCastingDataQuery(Light light, float boundsX1, float boundsY1, float boundsX2, float boundsY2){
        // Clearing here makes edgeBuffer hold only this light's edges.
        edgeBuffer.clear();
        queryCallback.prepPerLight(light);
        world.QueryAABB(queryCallback, boundsX1, boundsY1, boundsX2, boundsY2);
    }

    @Override
    public FloatArray getEdges() {
        return edgeBuffer;
    }

    /**
     * Rays start along +x at full radius and turn by the fixed step 75 times. The callback first
     * sees the fixtures at the light origin as a query; if getContinueIllumination then returns
     * false, no rays are cast. The rays start at the light position without the origin offset that
     * the query uses.
     */
    public void detectLightCollisions(BaseLightCollisionRayCastCallback callback, PointLight light){
        float lightX = light.getX()/units, lightY = light.getY()/units;
        float startingVectorX = light.getRadius()/units, startingVectorY = 0;
        queryOverlapping(callback, light);
        if (!callback.getContinueIllumination()) return;
        rayCastAlongArc(callback, lightX, lightY, startingVectorX, startingVectorY,
                COS_CHANGE_IN_ANGLE, SIN_CHANGE_IN_ANGLE, MAXIMUM_RAYS_PER_LIGHT);
    }

    public void detectLightCollisions(BaseLightCollisionRayCastCallback callback, ConeLight light){
        float lightX = light.getX()/units, lightY = light.getY()/units;
        float radius = light.getRadius()/units;
        // MAXIMUM_RAYS_PER_LIGHT / PI rays per radian of half angle
        int numRays = (int)(23.873241F*light.getAngle());
        // Example: a half angle of 0.5 radians gives (int)11.94 = 11 rays, starting at rotation
        // minus 0.5 with the last about 0.84 radians past the first.
        float startingAngle = light.getRotation()-light.getAngle();
        float startingVectorX = radius * (float) Math.cos(startingAngle), startingVectorY = radius * (float) Math.sin(startingAngle);
        queryOverlapping(callback, light);
        if (!callback.getContinueIllumination()) return;
        rayCastAlongArc(callback, lightX, lightY, startingVectorX, startingVectorY,
                COS_CHANGE_IN_ANGLE, SIN_CHANGE_IN_ANGLE, numRays);
    }

    public void detectLightCollisions(BaseLightCollisionRayCastCallback callback, QuadLight light){
        // Integer division: 75/4 = 18 rays per side.
        final int raysPerBoundary = MAXIMUM_RAYS_PER_LIGHT/4;
        float lightX = light.getX()/units, lightY = light.getY()/units;
        float x1 = light.getB1posX()/units, y1 = light.getB1posY()/units;
        float x2 = light.getB2posX()/units, y2 = light.getB2posY()/units;
        float x3 = light.getB3posX()/units, y3 = light.getB3posY()/units;
        float x4 = light.getB4posX()/units, y4 = light.getB4posY()/units;
        float b1Tob2X = x2-x1, b1Tob2Y = y2-y1;
        float b2Tob3X = x3-x2, b2Tob3Y = y3-y2;
        float b3Tob4X = x4-x3, b3Tob4Y = y4-y3;
        float b4Tob1X = x1-x4, b4Tob1Y = y1-y4;

        queryOverlapping(callback, light);
        if (!callback.getContinueIllumination()) return;

        // Each side is walked from its start corner in 18 equal steps. Step i stops one short of
        // the far corner, which is the next side's start, so each corner gets exactly one ray.
        rayCastAlongLine(callback, lightX, lightY, x1, y1, b1Tob2X/raysPerBoundary, b1Tob2Y/raysPerBoundary, raysPerBoundary);
        rayCastAlongLine(callback, lightX, lightY, x2, y2, b2Tob3X/raysPerBoundary, b2Tob3Y/raysPerBoundary, raysPerBoundary);
        rayCastAlongLine(callback, lightX, lightY, x3, y3, b3Tob4X/raysPerBoundary, b3Tob4Y/raysPerBoundary, raysPerBoundary);
        rayCastAlongLine(callback, lightX, lightY, x4, y4, b4Tob1X/raysPerBoundary, b4Tob1Y/raysPerBoundary, raysPerBoundary);
    }

    private void rayCastAlongLine(BaseLightCollisionRayCastCallback callback, float originX, float originY,
                                  float lineStartX, float lineStartY,
                                  float changeX, float changeY, int rays){
        for (int i = 0; i < rays; i++){
            float endX = lineStartX + changeX*i;
            float endY = lineStartY + changeY*i;
            // A ray ending at the origin would have zero length, so it is skipped without calling
            // prepPerRay or endPerRay.
            if (endX == originX && endY == originY) continue;
            callback.prepPerRay();
            world.rayCast(callback, originX, originY, endX, endY);
            callback.endPerRay();
        }
    }

    private void rayCastAlongArc(BaseLightCollisionRayCastCallback callback, float originX, float originY,
                                 float startingVectorX, float startingVectorY,
                                 float cosAngle, float sinAngle, int rays){
        for (int i = 0; i < rays; i++){
            // The current vector is cast before it is rotated, so the first ray points exactly
            // along the starting vector.
            float endX = originX + startingVectorX, endY = originY + startingVectorY;
            // A zero-length ray, as with radius 0, is skipped, but the vector is still rotated.
            if (endX != originX || endY != originY) {
                callback.prepPerRay();
                world.rayCast(callback, originX, originY, endX, endY);
                callback.endPerRay();
            }

            // Rotate the ray vector by the angle step
            float newX = cosAngle * startingVectorX - sinAngle * startingVectorY;
            float newY = sinAngle * startingVectorX + cosAngle * startingVectorY;
            startingVectorX = newX;
            startingVectorY = newY;
        }
    }

    /**
     * The callback is used as a QueryCallback over a zero-size box at the light origin, so it can
     * record what the light starts inside.
     */
    private void queryOverlapping(QueryCallback callback, Light l){
        float lightOriginX = (l.getX() + l.getOriginOffsetX())/units;
        float lightOriginY = (l.getY() + l.getOriginOffsetY())/units;
        world.QueryAABB(callback, lightOriginX, lightOriginY,lightOriginX, lightOriginY);
    }

    /**
     * Returning -1 tells Box2D to ignore a transparent fixture and carry on; returning 0 ends the
     * ray cast at the first fixture that blocks.
     */
    private class LightHitRaycastCallback implements RayCastCallback{
        private boolean wasHit;

        @Override
        public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
            short category = fixture.getFilterData().categoryBits;
            // Transparency is judged by defaultTransparentMask alone; any other fixture on the ray
            // counts as a hit.
            if ((category & defaultTransparentMask) != 0){
                return -1;
            }
            wasHit = true;
            return 0;
        }

        public void reset(){
            wasHit = false;
        }

        public boolean getWasHit(){
            return wasHit;
        }
    }

    /**
     * Returns true if point is illuminated by the light
     */
    public boolean isPointIlluminated(PointLight light, float pointX, float pointY){
        // Coordinates are in light units. A point at the light is lit. A point beyond the radius
        // is not, compared in squares to avoid a square root: with radius 10, offset (6,8) gives
        // 100, which is not above 100, so a ray is cast, while (6,9) gives 117 and returns false.
        float lightX = light.getX(), lightY = light.getY();
        if (lightX == pointX && lightY == pointY) return true;
        float radius = light.getRadius();
        float vecX = pointX - lightX, vecY = pointY - lightY;
        float distanceSquaredToPoint = vecX*vecX + vecY*vecY;
        if (distanceSquaredToPoint == 0) return true;
        if (distanceSquaredToPoint > radius * radius) return false;
        return isPointIlluminated(lightX/units, lightY/units, pointX/units, pointY/units); // no need for angle calculation
    }

    /**
     * Returns true if point is illuminated by the light
     */
    public boolean isPointIlluminated(ConeLight light, float pointX, float pointY){
        float lightX = light.getX(), lightY = light.getY();
        if (lightX == pointX && lightY == pointY) return true;
        float radius = light.getRadius();
        float vecX = pointX - lightX, vecY = pointY - lightY;
        float distanceSquaredToPoint = vecX*vecX + vecY*vecY;
        if (distanceSquaredToPoint == 0) return true;
        if (distanceSquaredToPoint > radius * radius) return false;
        // The cone's unit direction. Its dot product with the offset, divided by the distance, is
        // the cosine of the angle to the point, squared here to avoid a square root.
        float vX = light.getCosRotation(), vY = light.getSinRotation();
        float dotProduct = vX*vecX + vY*vecY;
        float cosAngleLightConeSquared = light.getCosAngle() * light.getCosAngle(), cosAngleToPointSquared = (dotProduct*dotProduct)/distanceSquaredToPoint;
        // Squaring drops the sign. A point behind the light (dot < 0) can only be inside a cone
        // wider than 90°, where cos of the half angle is negative; a point in front is always
        // inside such a cone.
        if (dotProduct < 0) {
            if (light.getCosAngle() >= 0 || cosAngleToPointSquared > cosAngleLightConeSquared) return false;
        }
        else {
            // Example: rotation 0, half angle 60° (cos 0.5), offset (0.2,1): dot 0.2, distance²
            // 1.04, cos² ≈ 0.038 < 0.25, so the point is outside the cone.
            if (light.getCosAngle() >= 0 && cosAngleToPointSquared < cosAngleLightConeSquared) return false;
        }
        return isPointIlluminated(lightX/units, lightY/units, pointX/units, pointY/units);
    }

    /**
     * Returns true if point is illuminated by the light
     */
    public boolean isPointIlluminated(QuadLight light, float pointX, float pointY){
        // Only the distance against getRadius bounds the quad light here; its four corners are not
        // tested.
        float lightX = light.getX(), lightY = light.getY();
        if (lightX == pointX && lightY == pointY) return true;
        float radius = light.getRadius();
        float vecX = pointX - lightX, vecY = pointY - lightY;
        float distanceSquaredToPoint = vecX*vecX + vecY*vecY;
        if (distanceSquaredToPoint == 0) return true;
        if (distanceSquaredToPoint > radius * radius) return false;
        return isPointIlluminated(lightX/units, lightY/units, pointX/units, pointY/units);
    }

    /**
     * Arguments are already in Box2D units. The point is lit when the ray from the light to the
     * point meets no blocking fixture.
     */
    private boolean isPointIlluminated(float lightX, float lightY, float pointX, float pointY) {
        // reset is needed because wasHit is only ever set to true by the callback.
        lightHitRaycastCallback.reset();
        world.rayCast(lightHitRaycastCallback, lightX, lightY, pointX, pointY);
        return !lightHitRaycastCallback.getWasHit();
    }

    public void updateWorld(World world){
        // Later queries, ray casts and edge gathering use the new world; the callbacks hold no
        // world of their own.
        this.world = world;
    }

    public World getWorld(){
        return world;
    }

    public float getUnits(){
        return units;
    }

    public short getDefaultTransparentMask(){
        return defaultTransparentMask;
    }
}
