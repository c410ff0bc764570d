package com.renribex.flikr.nodes.LightGameSystem;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectSet;
import com.renribex.flikr.LightRenderingSystemBox2D.BaseLightCollisionRayCastCallback;
import com.renribex.flikr.LightRenderingSystemBox2D.LightColliderManagerBox2D;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.ConeLight;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.LMI;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.Light;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.LightManager;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.PointLight;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.QuadLight;

import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.math.PolyFactory;

/**
 * This class is used to associate a Light with some light objects. The system works like this:
 * 1. Create a LightGameManager(light manager, light collider manager, default masks)
 * 2. To add a light to the game, call createLightObject(Type, ...), passing in any parameters the light requires,
 * this will add a light into the system with the lightObject wrapper.
 * 3. Register a LightCollisionListener; when the light collisions are updated, it will be called for every fixture
 * that the light is touching.
 */
public class LightGameManager implements LGMI {
    private final float units;
    private final LightManager lightManager;
    private LightColliderManagerBox2D lightColliderManager;
    private final Array<LightObject> lightObjects;
    private final LightCollisionCallbackLightCollision lightCollisionCallBack;
    private LightCollisionListener lightCollisionListener;
    /**
     * @param lightManager           Light manager global
     * @param lightColliderManager   Bridging the gap between Box2D and the LightRenderingSystem
     * @param defaultTransparentMask Categories of fixtures that light should be able to pass through (fire, water, etc.).
     *                               Used for every light that has no custom transparent mask of its own.
     * @param defaultIgnoreLightCollisionsMask Categories of fixtures that light rays ignore entirely.
     *                                       Ex: Hitboxes, invisible walls.
     */
    public LightGameManager(LightManager lightManager, LightColliderManagerBox2D lightColliderManager, short defaultTransparentMask,
                            short defaultIgnoreLightCollisionsMask) {
        this.lightManager = lightManager;
        this.lightObjects = new Array<>();
        this.lightColliderManager = lightColliderManager;
        // Light positions are divided by this to get physics coordinates, and debug points are
        // multiplied by it to get back to light coordinates.
        this.units = lightColliderManager.getUnits();
        this.lightCollisionCallBack = new LightCollisionCallbackLightCollision(defaultTransparentMask, defaultIgnoreLightCollisionsMask);
    }

    /**
     * This is a function that triggers all lights to update for collisions. Note, you can use this function, or create a lightobject with the autoUpdate
     * flag set to false while calling
     * updateLightCollisions in the render loop.
     */
    @Override
    public void updateAllLightCollisions() {
        // Deletions are processed before the listener check, so marked lights are cleared even
        // when no listener is registered.
        checkForDeletion();
        if (lightCollisionListener == null)
            return;
        for (LightObject l : lightObjects) {
            if (l.autoUpdate) {
                updateLightCollisions(l);
            }
        }
    }

    /**
     * This adds an additional check to ensure that this light should be updating.
     * WARNING!!!! : this calls the callback <b>IMMEDIATELY</b>.
     *
     * @param l the light object whose collisions are reported
     */
    @Override
    public void updateLightCollisions(LightObject l) {
        if (!l.getLight().getActive() || lightCollisionListener == null) {
            return;
        }
        LMI.LightType type = l.getLight().getType();
        // Must run before detection: it resets the per-light hit set and overlap flag and picks
        // the transparent mask for this light.
        lightCollisionCallBack.prepPerLight(l);
        switch (type) {
            case Point:
                lightColliderManager.detectLightCollisions(lightCollisionCallBack, ((PointLight) l.getLight()));
                break;
            case Cone:
                lightColliderManager.detectLightCollisions(lightCollisionCallBack, ((ConeLight) l.getLight()));
                break;
            case Quad:
                lightColliderManager.detectLightCollisions(lightCollisionCallBack, ((QuadLight) l.getLight()));
                break;
        }
        // The listener is called once per distinct fixture, after every ray of the light has
        // finished, because the hits are collected in a set.
        for (Fixture f : lightCollisionCallBack.hitFixturesPerLight) {
            lightCollisionListener.onLightCollision(l, f);
        }
    }

    private static class HitData {
        public float fraction;
        public Fixture fixture;
    }

    /**
     * A single instance is reused for every light and ray, so its fields only hold the state of
     * the light currently being processed.
     */
    private class LightCollisionCallbackLightCollision extends BaseLightCollisionRayCastCallback {
        final short defaultTransparentMask;
        final short defaultIgnoreLightCollisionsMask;
        short transparentMask;
        LightObject l;
        private final ObjectSet<Fixture> hitFixturesPerLight;
        final HitData hitSolidFixture;
        boolean overlapped;
        float lightOriginX, lightOriginY;
        /**
         * Holds at most 100 transparent hits per ray. Further transparent hits on the same ray are
         * ignored.
         */
        final HitData[] hitTransparentFixturesPerRay = new HitData[100];
        int hitTransparentFixturesIndex;

        public LightCollisionCallbackLightCollision(short defaultTransparentMask, short defaultIgnoreLightCollisionsMask) {
            hitFixturesPerLight = new ObjectSet<>();
            hitSolidFixture = new HitData();
            for (int i = 0; i < hitTransparentFixturesPerRay.length; i++) {
                hitTransparentFixturesPerRay[i] = new HitData();
            }
            this.defaultTransparentMask = defaultTransparentMask;
            this.defaultIgnoreLightCollisionsMask = defaultIgnoreLightCollisionsMask;
        }

        @Override
        public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
            short category = fixture.getFilterData().categoryBits;
            if (((category & this.defaultIgnoreLightCollisionsMask) != 0) || fixture.isSensor() || category == 0)//ignored, sensor and uncategorized fixtures don't affect the ray
                return -1; // Ignore the fixture

            // A transparent hit only counts if no solid fixture turns out to be nearer, and that
            // is only known once the ray ends.
            if ((category & this.transparentMask) != 0) {
                //we may hit this fixture, or another that is solid, so store it and compare in end ray processing based on fraction.
                if (fraction > hitSolidFixture.fraction) {
                    return hitSolidFixture.fraction;//we ignore this result because we already found a solid fixture before this.
                }
                else {
                    if(hitTransparentFixturesIndex >= hitTransparentFixturesPerRay.length){
                        return -1;
                    }
                    drawDebugPoint(point);
                    hitTransparentFixturesPerRay[hitTransparentFixturesIndex].fixture = fixture;
                    hitTransparentFixturesPerRay[hitTransparentFixturesIndex].fraction = fraction;
                    hitTransparentFixturesIndex++;
                    return hitSolidFixture.fraction;//return fraction to put limit on what transparent fixtures may be collided with
                }
            }
            else {
                // A nearer solid fixture replaces the previous one and becomes the new clip point.
                if (fraction < hitSolidFixture.fraction) {

                    hitSolidFixture.fraction = fraction;
                    hitSolidFixture.fixture = fixture;
                    drawDebugPoint(point);
                }
                return hitSolidFixture.fraction;//returning fraction returns the fixture with smallest fraction
            }
        }


        @Override
        public boolean reportFixture(Fixture fixture) {
            short category = fixture.getFilterData().categoryBits;
            // Ignored, sensor and uncategorized fixtures are skipped, as in reportRayFixture. Both
            // values are in physics units, since prepPerLight divides the light origin by units.
            if (fixture.isSensor() || (category & this.defaultIgnoreLightCollisionsMask) != 0 || category == 0
                    || !fixture.testPoint(lightOriginX, lightOriginY))
                return true;
            hitFixturesPerLight.add(fixture);
            if ((category & this.transparentMask) == 0) {
                overlapped = true;
            }

            return true;
        }

        /**
         * Transparent mask precedence: the light object's filter first, then the light's own mask,
         * then the manager default.
         */
        public void prepPerLight(LightObject l) {
            this.l = l;
            Light light = l.getLight();
            hitFixturesPerLight.clear();
            if (l.getHasCustomTransparentFilter())//check if light object has transparent filter
                transparentMask = l.getTransparentMask();
            else if (light.hasCustomTransparentMask())
                transparentMask = light.getTransparentMask(); //check if light has custom transparent filter
            else
                transparentMask = defaultTransparentMask;
            overlapped = false;
            // For example, with units 32, x 64 and origin offset 0, the origin is 2 physics units.
            lightOriginX = (light.getX() + light.getOriginOffsetX()) / units;
            lightOriginY = (light.getY() + light.getOriginOffsetY()) / units;
        }

        @Override
        public void prepPerRay() {
            // A fraction of 1.0 is the full ray length, so any solid hit along the ray replaces
            // it.
            hitTransparentFixturesIndex = 0;
            hitSolidFixture.fixture = null;
            hitSolidFixture.fraction = 1.0f;
        }

        @Override
        public void endPerRay() {
            for (int i = 0; i < hitTransparentFixturesIndex; i++) {
                HitData h = hitTransparentFixturesPerRay[i];
                // Strictly closer only. A transparent fixture at the same fraction as the solid
                // hit is dropped.
                if (h.fraction < hitSolidFixture.fraction)//this fixture is closer to light source. This is the one we really hit
                    hitFixturesPerLight.add(h.fixture);
            }
            if (hitSolidFixture.fixture != null)
                hitFixturesPerLight.add(hitSolidFixture.fixture);
        }

        @Override
        public boolean getContinueIllumination() {
            // Illumination stops while the origin is inside a solid fixture, unless the light
            // object allows collisions while overlapped.
            return l.collisionWhileOverlapped || !overlapped;
        }
    }

    SpriteBatch batch;

    /**
     * Runs a full collision update, so listener callbacks fire here too. The batch stays stored,
     * so later updates also draw hit points whenever it is drawing.
     */
    public void drawDebug(SpriteBatch batch) {
        this.batch = batch;
        updateAllLightCollisions();
    }

    private void drawDebugPoint(Vector2 point) {
        if (batch == null || !batch.isDrawing())
            return;
        PolyFactory polyFactory = new PolyFactory();
        // Converts the hit point from physics units back to light coordinates. 5 is the circle
        // radius.
        batch.fill(polyFactory.makeCircle(point.x * units, point.y * units, 5));
    }

    @Override
    public boolean isPointIlluminated(Light l, float pointX, float pointY) {
        return switch (l.getType()) {
            case Point -> {
                PointLight pl = (PointLight) l;
                yield lightColliderManager.isPointIlluminated(pl, pointX, pointY);
            }
            case Cone -> {
                ConeLight cl = (ConeLight) l;
                yield lightColliderManager.isPointIlluminated(cl, pointX, pointY);
            }
            case Quad -> {
                QuadLight ql = (QuadLight) l;
                yield lightColliderManager.isPointIlluminated(ql, pointX, pointY);
            }
        };
    }

    @Override
    public void registerLightColliderListener(LightCollisionListener listener) {
        this.lightCollisionListener = listener;
    }

    @Override
    public LightObject createLightObject(LMI.LightType type, JsonValue lightConstants, float posX, float posY) {
        // Expects at least four entries, in red, green, blue, alpha order.
        float[] color = lightConstants.get("color").asFloatArray();
        Color tint = new Color(color[0], color[1], color[2], color[3]);
        return switch (type) {
            case Point ->
                createLightObject(posX, posY, lightConstants.getFloat("radius"), tint, lightConstants.getFloat("intensity"));
            case Cone ->
                createLightObject(posX, posY, lightConstants.getFloat("radius"), tint, lightConstants.getFloat("intensity"),
                        lightConstants.getFloat("angle"), lightConstants.getFloat("initialRotation"));
            case Quad ->
                createLightObject(posX, posY, lightConstants.getFloat("radius"), tint, lightConstants.getFloat("intensity"),
                        lightConstants.getFloat("b1posX"), lightConstants.getFloat("b1posY"),
                        lightConstants.getFloat("b2posX"), lightConstants.getFloat("b2posY"),
                        lightConstants.getFloat("b3posX"), lightConstants.getFloat("b3posY"),
                        lightConstants.getFloat("b4posX"), lightConstants.getFloat("b4posY"));
        };
    }

    @Override
    public LightObject createLightObject(float posX, float posY, float radius, Color tint, float intensity, float lightAngle, float initialRotation) {
        LightObject lo = new LightObject(lightManager.addConeLight(posX, posY, radius, tint, intensity, lightAngle, initialRotation));
        lightObjects.add(lo);
        return lo;
    }

    @Override
    public LightObject createLightObject(float posX, float posY, float radius, Color tint, float intensity) {
        LightObject lo = new LightObject(lightManager.addPointLight(posX, posY, radius, tint, intensity));
        lightObjects.add(lo);
        return lo;
    }

    @Override
    public LightObject createLightObject(float posX, float posY, float radius, Color tint, float intensity, float b1posX, float b1posY,
                                         float b2posX, float b2posY, float b3posX, float b3posY, float b4posX, float b4posY) {
        LightObject lo = new LightObject(lightManager.addQuadLight(posX, posY, radius, tint, intensity, b1posX, b1posY, b2posX, b2posY, b3posX, b3posY, b4posX, b4posY));
        lightObjects.add(lo);
        return lo;
    }

    /**
     * Iterates backwards so removeIndex does not skip the element after a removed one. The light
     * is only marked for deletion here, not removed from the light manager.
     */
    public void checkForDeletion() {
        for (int i = lightObjects.size - 1; i >= 0; i--) {
            if (lightObjects.get(i).getMarkedForDeletion()) {
                lightObjects.get(i).getLight().markForDeletion();
                lightObjects.removeIndex(i);
            }
        }
    }

    @Override
    public void removeLightObject(LightObject l) {
        for (int i = 0; i < lightObjects.size; i++) {
            if (lightObjects.get(i) == l) {
                lightManager.removeLight(lightObjects.get(i).getLight());
                lightObjects.removeIndex(i);
                break;
            }
        }
    }

    @Override
    public Array<LightObject> getLightObjects() {
        return lightObjects;
    }

    /**
     * Wraps a light that already exists. The light is not added to the light manager here.
     */
    public LightObject createLightObject(Light l) {
        LightObject lo = new LightObject(l);
        lightObjects.add(lo);
        return lo;
    }

    @Override
    public LightObject getLightObject(Light l) {
        for (LightObject lo : lightObjects) {
            if (lo.getLight() == l)
                return lo;
        }
        return null;
    }

    public LightManager getLightManager() {
        return lightManager;
    }


}
