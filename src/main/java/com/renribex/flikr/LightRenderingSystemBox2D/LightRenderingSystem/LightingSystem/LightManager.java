/*
 * Keeps the lights in one master list per type and, on request, narrows them into active and then
 * active-and-visible subsets that a renderer reads through the getters. Lights enter through the
 * add methods, which stamp this manager's default depth, mask and shadow values on them, or
 * through registerLight. They leave through removeLight, or by being marked for deletion and swept
 * out by updateLights. The derived subsets change only when updateActiveLights or
 * updateActiveAndVisibleLights runs, so one of these must follow any addition, removal or flag
 * change before the getters show it. The ambient color is held apart and pushed to at most one
 * listener.
 */
package com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

/**
 * Three per-type master lists plus derived subsets rebuilt on request. The getters return the live
 * internal arrays, which later update calls clear and refill.
 */
public class LightManager implements LMI {
    /**
     * An internal copy; setAmbientLightColor copies values into it.
     */
    private final Color ambientLightColor = new Color();
    /**
     * A single optional observer of ambient color changes. While it is null, changes are stored
     * without any notification.
     */
    private AmbientLightListener ambientLightListener;
    private final Array<PointLight> pointLights;
    private final Array<ConeLight> coneLights;
    private final Array<QuadLight> quadLights;
    /**
     * Active subsets, filled by updateActiveLights from the master lists in reverse order.
     */
    private final Array<PointLight> activePointLights;
    private final Array<ConeLight> activeConeLights;
    private final Array<QuadLight> activeQuadLights;
    /**
     * Active lights that pass the camera frustum test, capped in total across all three types.
     */
    private final Array<PointLight> activeAndVisiblePointLights;
    private final Array<ConeLight> activeAndVisibleConeLights;
    private final Array<QuadLight> activeAndVisibleQuadLights;
    /**
     * Scratch array reused by getAllLights.
     */
    private final Array<Light> lights;

    /**
     * Applied only by setDefaultSettings, so only to lights built by the add methods.
     */
    private final float defaultLightDepth, defaultShadowColor, defaultMaskColor;

    /**
     * Uses zero for the default depth, shadow color and mask color.
     */
    public LightManager(Color ambientLightColor) {
        this(ambientLightColor, 0f, 0f, 0f);
    }

    public LightManager(Color ambientLightColor, float defaultLightDepth, float defaultShadowColor, float defaultMaskColor) {
        this.defaultLightDepth = defaultLightDepth;
        this.defaultShadowColor = defaultShadowColor;
        this.defaultMaskColor = defaultMaskColor;
        // This runs before the lists exist. It only touches the color, and the listener is still
        // null, so no callback fires.
        setAmbientLightColor(ambientLightColor);
        pointLights = new Array<>();
        coneLights = new Array<>();
        quadLights = new Array<>();
        activePointLights = new Array<>();
        activeConeLights = new Array<>();
        activeQuadLights = new Array<>();
        activeAndVisiblePointLights = new Array<>();
        activeAndVisibleConeLights = new Array<>();
        activeAndVisibleQuadLights = new Array<>();
        lights = new Array<>();
    }

    @Override
    public PointLight addPointLight(float posX, float posY, float radius, Color tint, float intensity) {
        // No duplicate check is needed for a brand-new instance. The light is returned so the
        // caller can keep adjusting it, and it joins the derived lists only at the next update
        // pass.
        PointLight light = new PointLight(posX, posY, radius, tint, intensity);
        setDefaultSettings(light);
        pointLights.add(light);
        return light;
    }

    @Override
    public ConeLight addConeLight(float posX, float posY, float radius, Color tint, float intensity, float lightAngle, float initialRotation) {
        ConeLight light = new ConeLight(posX, posY, radius, tint, intensity, lightAngle, initialRotation);
        setDefaultSettings(light);
        coneLights.add(light);
        return light;
    }

    @Override
    public QuadLight addQuadLight(float posX, float posY, float radius, Color tint, float intensity, float b1posX, float b1posY, float b2posX, float b2posY, float b3posX, float b3posY, float b4posX, float b4posY) {
        QuadLight light = new QuadLight(posX, posY, radius, tint, intensity, b1posX, b1posY, b2posX, b2posY, b3posX, b3posY, b4posX, b4posY);
        setDefaultSettings(light);
        quadLights.add(light);
        return light;
    }

    /**
     * Overrides the zero defaults from the Light constructor. Lights passed to registerLight do
     * not get these values.
     */
    private void setDefaultSettings(Light l) {
        l.setDepth(defaultLightDepth);
        l.setMaskColor(defaultMaskColor);
        l.setShadowColor(defaultShadowColor);
    }

    @Override
    public void registerLight(Light light) {
        // Duplicates are found by identity, so registering the same instance twice still leaves
        // one entry. A type outside these three cases matches no branch and is ignored.
        switch (light.getType()) {
            case Point:
                PointLight pl = (PointLight) light;
                if (!pointLights.contains(pl, true)) pointLights.add(pl);
                break;

            case Cone:
                ConeLight cl = (ConeLight) light;
                if (!coneLights.contains(cl, true)) coneLights.add(cl);
                break;

            case Quad:
                QuadLight ql = (QuadLight) light;
                if (!quadLights.contains(ql, true)) quadLights.add(ql);
                break;
        }
    }

    @Override
    public void removeLight(Light light) {
        // Removal is by identity, and a light that is not in its list leaves that list unchanged.
        // The derived lists keep the light until they are next rebuilt.
        switch (light.getType()) {
            case Point:
                PointLight pl = (PointLight) light;
                pointLights.removeValue(pl, true);
                break;

            case Cone:
                ConeLight cl = (ConeLight) light;
                coneLights.removeValue(cl, true);
                break;

            case Quad:
                QuadLight ql = (QuadLight) light;
                quadLights.removeValue(ql, true);
                break;
        }
    }

    @Override
    public void updateLights() {
        // Iterates backwards so removeIndex does not shift an unvisited element into the current
        // slot.
        for (int i = pointLights.size - 1; i >= 0; --i) {
            PointLight l = pointLights.get(i);
            // Marked lights are dropped from the master list here, and every survivor gets its
            // renderThisFrame flag set to true.
            if (l.getMarkedForDeletion())
                pointLights.removeIndex(i);
            else
                l.renderThisFrame = true;
        }
        for (int i = coneLights.size - 1; i >= 0; --i) {
            ConeLight l = coneLights.get(i);
            if (l.getMarkedForDeletion())
                coneLights.removeIndex(i);
            else
                l.renderThisFrame = true;
        }
        for (int i = quadLights.size - 1; i >= 0; --i) {
            QuadLight l = quadLights.get(i);
            if (l.getMarkedForDeletion())
                quadLights.removeIndex(i);
            else
                l.renderThisFrame = true;
        }
    }

    @Override
    public void updateActiveAndVisibleLights(Camera camera) {
        activeAndVisiblePointLights.clear();
        activeAndVisibleConeLights.clear();
        activeAndVisibleQuadLights.clear();

        // Also refreshes the active lists, so the active getters reflect this call.
        updateActiveLights();

        // One counter is shared across the three loops, so point lights claim the cap first, then
        // cone lights, then quad lights. Reaching the cap returns at once and leaves the later
        // lists empty. For example, if the cap were 6 and 5 point lights were visible, only the
        // first visible cone light would be kept and no quad light would be.
        int i = 0;
        for (PointLight pl : activePointLights) {
            if (i >= LMI.MAXIMUM_NUMBER_LIGHTS)
                return;
            // Treats the light as a sphere centred at (x, y, depth) with the light's radius. A
            // light whose sphere is outside the frustum is skipped and does not count toward the
            // cap.
            if (!camera.frustum.sphereInFrustum(pl.getX(), pl.getY(), pl.getDepth(), pl.getRadius()))
                continue;

            activeAndVisiblePointLights.add(pl);
            i++;
        }

        for (ConeLight cl : activeConeLights) {
            if (i >= LMI.MAXIMUM_NUMBER_LIGHTS)
                return;
            if (!camera.frustum.sphereInFrustum(cl.getX(), cl.getY(), cl.getDepth(), cl.getRadius()))
                continue;

            activeAndVisibleConeLights.add(cl);
            i++;
        }

        for (QuadLight ql : activeQuadLights) {
            if (i >= LMI.MAXIMUM_NUMBER_LIGHTS)
                return;
            if (!camera.frustum.sphereInFrustum(ql.getX(), ql.getY(), ql.getDepth(), ql.getRadius()))
                continue;

            activeAndVisibleQuadLights.add(ql);
            i++;
        }
    }

    @Override
    public Array<PointLight> getActiveAndVisiblePointLights() {
        // The contents are valid only after updateActiveAndVisibleLights. The next such call
        // clears and refills this same array, so a caller holding it across frames sees the new
        // contents.
        return activeAndVisiblePointLights;
    }

    @Override
    public Array<ConeLight> getActiveAndVisibleConeLights() {
        return activeAndVisibleConeLights;
    }

    @Override
    public Array<QuadLight> getActiveAndVisibleQuadLights() {
        return activeAndVisibleQuadLights;
    }

    @Override
    public void updateActiveLights() {
        // Clearing first means a light made inactive since the last call drops out, rather than
        // staying from an earlier pass.
        activePointLights.clear();
        activeConeLights.clear();
        activeQuadLights.clear();
        // Backward iteration leaves the active lists in reverse insertion order, so the cap
        // favours the most recently added lights of each type.
        for (int i = pointLights.size - 1; i >= 0; --i) {
            PointLight l = pointLights.get(i);
            if (l.getActive())
                activePointLights.add(l);
        }
        for (int i = coneLights.size - 1; i >= 0; --i) {
            ConeLight l = coneLights.get(i);
            if (l.getActive())
                activeConeLights.add(l);
        }
        for (int i = quadLights.size - 1; i >= 0; --i) {
            QuadLight l = quadLights.get(i);
            if (l.getActive())
                activeQuadLights.add(l);
        }
    }

    @Override
    public Array<PointLight> getActivePointLights() {
        return activePointLights;
    }

    @Override
    public Array<ConeLight> getActiveConeLights() {
        return activeConeLights;
    }

    @Override
    public Array<QuadLight> getActiveQuadLights() {
        return activeQuadLights;
    }

    @Override
    public Array<PointLight> getPointLights() {
        return pointLights;
    }

    @Override
    public Array<ConeLight> getConeLights() {
        return coneLights;
    }

    @Override
    public Array<QuadLight> getQuadLights() {
        return quadLights;
    }

    @Override
    public Array<Light> getAllLights() {
        // Rebuilt on every call into one shared array, in point, cone, quad order.
        lights.clear();
        for (Light l : pointLights)
            lights.add(l);
        for (Light l : coneLights)
            lights.add(l);
        for (Light l : quadLights)
            lights.add(l);

        // The next call clears and refills this same array, so a caller that must keep the result
        // across calls has to copy it.
        return lights;
    }

    @Override
    public Color getAmbientLightColor() {
        // This is the live instance. Mutating it directly skips the listener.
        return ambientLightColor;
    }

    @Override
    public void setAmbientLightColor(Color color) {
        // Copies the components, so later changes to the caller's Color object do not reach the
        // stored color.
        ambientLightColor.set(color);
        // The listener receives the caller's Color, not the internal copy.
        if (ambientLightListener != null)
            ambientLightListener.onAmbientLightChange(color);
    }

    @Override
    public void registerAmbientLightListener(AmbientLightListener listener) {
        // Replaces any earlier listener and notifies the new one at once with the current color. A
        // null listener throws here; use removeAmbientLightListener instead.
        ambientLightListener = listener;
        ambientLightListener.onAmbientLightChange(ambientLightColor);
    }

    @Override
    public void removeAmbientLightListener() {
        // The stored color stays as it is. Later setAmbientLightColor calls still update it but
        // skip any notification.
        ambientLightListener = null;
    }

}
