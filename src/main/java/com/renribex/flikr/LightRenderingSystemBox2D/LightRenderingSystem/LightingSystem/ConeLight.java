/*
 * Computes a cone light's intensity at a point as the base quadratic distance falloff times an
 * angular factor. That factor eases from 1 along the facing direction to 0 at the half angle. The
 * facing comes from the rotation sine and cosine cached in LightWithRotation, and the half angle's
 * cosine and sine are cached here by the constructor and by setAngle.
 */
package com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;

public class ConeLight extends LightWithRotation {
    /**
     * Half of the cone's opening, in radians since it is passed to Math.cos and Math.sin.
     */
    private float angle;
    private float cosAngle;
    private float sinAngle;

    public ConeLight(float posX, float posY, float radius, Color tint, float intensity, float halfLightAngle, float initialRotation) {
        super(posX, posY, radius, tint, intensity, initialRotation);
        type = LMI.LightType.Cone;
        angle = halfLightAngle;
        cosAngle = (float) Math.cos(angle);
        sinAngle = (float) Math.sin(angle);
    }

    /**
     * Go through here rather than assigning angle directly, so the cached cosine and sine stay in
     * step with it.
     */
    public void setAngle(float angle) {
        this.angle = angle;
        cosAngle = (float) Math.cos(angle);
        sinAngle = (float) Math.sin(angle);
    }

    public float getAngle() {
        return angle;
    }

    public float getCosAngle() {
        return cosAngle;
    }

    public float getSinAngle() {
        return sinAngle;
    }

    @Override
    public float getIntensityAtPoint(float pointX, float pointY) {

        float displacementX = pointX - posX;
        float displacementY = pointY - posY;

        float distance = (float) Math.sqrt(displacementX * displacementX + displacementY * displacementY);

        float intensityRatio = 1f - (distance * distance) / (radius * radius);

        if (intensityRatio <= 0f) return 0f;
        // The light's own position has no direction to it, and gets the full intensity.
        if (distance == 0f) return intensity;

        float normalizedDisplacementX = displacementX / distance;
        float normalizedDisplacementY = displacementY / distance;
        // Cosine of the angle between the facing direction and the point, as the dot product of
        // two unit vectors.
        float cosAngleToPoint = normalizedDisplacementX * cosRotation + normalizedDisplacementY * sinRotation;

        // Maps cosines between cosAngle and 1 onto 0 to 1 with an eased curve. With a half angle
        // of 60 degrees, cosAngle is 0.5, so a point 41.4 degrees off axis (cosine 0.75) gets t =
        // 0.5 and a factor of 0.5. Anything at or past 60 degrees gets 0.
        float angularFalloffRatio = smoothstep(cosAngle, 1f, cosAngleToPoint);

        if (angularFalloffRatio <= 0f) return 0f;

        return intensity * intensityRatio * angularFalloffRatio;
    }

    private float smoothstep(float edge0, float edge1, float x) {
        float t = MathUtils.clamp((x - edge0) / (edge1 - edge0), 0f, 1f);
        return t * t * (3f - 2f * t);
    }
}
