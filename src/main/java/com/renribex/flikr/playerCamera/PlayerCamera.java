/*
 * Drives a libGDX perspective camera, fixed at z 1000, that glides toward a target point and field
 * of view over lerpTime seconds. setTarget, changeFOV and deltaZoom each take the current position
 * and FOV as the start of a new glide and reset the shared timer, which update advances every
 * frame. update then clamps the unshaken position inside optional border bounds, adds shake
 * offsets, and rebuilds the camera matrices.
 */
package com.renribex.flikr.playerCamera;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class PlayerCamera extends PerspectiveCamera implements PCI {

    // True position of cam
    private float trueX, trueY;
    private float startX, startY;
    private float targetX, targetY;
    private final float lerpTime;
    /**
     * Seconds since the last glide started, shared by position and FOV, so any restart resets
     * both.
     */
    private float timeAccumulator;
    private float baseZ;

    private float startFov, endFov;

    // Scaling ratio of world height to base resolution
    private final float ratio;

    // Border bounding coordinates (optional) in world coordinates
    private float borderMinX, borderMinY, borderMaxX, borderMaxY;
    /**
     * Extra room past borderMaxX as a fraction of one full visible width; the default 0 adds none.
     */
    private float editorWidth;
    /**
     * Set by setBorderBounds; nothing in this class sets it back to false.
     */
    private boolean hasBorderBounds = false;

    public PlayerCamera(float FOV, float worldHeight, float lerpTime) {
        super(FOV, PCI.resWidth, PCI.resHeight);
        this.lerpTime = lerpTime;
        // The clip range 750 to 1250 around baseZ 1000 keeps the z = 0 plane, 1000 units ahead,
        // inside the frustum.
        this.near = 750;
        this.far = 1250;
        this.baseZ = 1000;
        this.position.set(0, 0, baseZ);
        this.lookAt(0, 0, 0);
        trueX = 0;
        trueY = 0;
        this.startX = trueX;
        this.startY = trueY;
        this.targetX = trueX;
        this.targetY = trueY;
        this.startFov = this.fieldOfView;
        this.endFov = this.fieldOfView;
        // For example, worldHeight 720 gives ratio 2, so maxViewportWidth returns 1280 and
        // maxViewportHeight returns 720.
        ratio = worldHeight / resHeight;
        this.update();
    }

    public void setTarget(Vector2 pos) {
        setTarget(pos.x, pos.y);
    }

    public void setTarget(float x, float y) {
        // Starting from the current true position and FOV lets a new target given mid-glide
        // continue smoothly instead of jumping.
        this.startX = trueX;
        this.startY = trueY;
        this.targetX = x;
        this.targetY = y;
        this.startFov = this.fieldOfView;
        this.timeAccumulator = 0f;
    }

    @Override
    public void update(float dt, ScreenShake screenShake) {
        timeAccumulator += dt;
        // Progress stops at 1, so once lerpTime has passed the camera rests on its target.
        float progress = Math.min(1f, timeAccumulator / lerpTime);
        trueX = MathUtils.lerp(startX, targetX, progress);
        trueY = MathUtils.lerp(startY, targetY, progress);
        fieldOfView = MathUtils.lerp(startFov, endFov, progress);
        float shakeX = screenShake.isShaking() ? screenShake.getShakeX() : 0;
        float shakeY = screenShake.isShaking() ? screenShake.getShakeY() : 0;
        if (hasBorderBounds) {
            // Calculate half the view frustum size at given z
            float halfHeight = baseZ * MathUtils.tan(fieldOfView * MathUtils.degreesToRadians / 2f);
            float aspect = viewportWidth / viewportHeight;
            // Despite its name this is half the visible width; at the 640 by 360 aspect with
            // halfHeight 1000 it is about 1778.
            float frustumWidth = halfHeight * aspect;
            float frustumHeight = halfHeight;
            // Calculate allowed camera center bounds
            float minX = borderMinX + frustumWidth;
            float minY = borderMinY + frustumHeight;

            // editorWidth times twice the half width lets the view scroll that fraction of a full
            // screen past the right border, so 0.25 adds a quarter screen.
            float maxX = borderMaxX - frustumWidth + (editorWidth * frustumWidth * 2);
            float maxY = borderMaxY - frustumHeight;
            // If the level is smaller than the frustum, center the camera
            if (minX > maxX) {
                // Borders 0 to 1000 with half width 1778 give minX 1778 and maxX -778, so the
                // camera sits at 500.
                trueX = (minX + maxX) / 2f;
            } else {
                trueX = MathUtils.clamp(trueX, minX, maxX);
            }
            if (minY > maxY) {
                trueY = (minY + maxY) / 2f;
            } else {
                trueY = MathUtils.clamp(trueY, minY, maxY);
            }
        }
        // Shake is added after clamping and kept out of trueX, so the next glide starts from the
        // steady point.
        position.set(trueX + shakeX, trueY + shakeY, baseZ);
        // Rebuilds projection, view and frustum from the new position and FOV.
        update(true);
    }

    public void changeFOV(float FOV) {
        this.startFov = this.fieldOfView;
        this.endFov = FOV;
        // Resetting the start and timer also replays any unfinished pan over a full lerpTime.
        this.startX = trueX;
        this.startY = trueY;
        this.timeAccumulator = 0f;
    }

    public void setBorderBounds(float minX, float minY, float maxX, float maxY) {
        this.hasBorderBounds = true;
        this.borderMinX = minX;
        this.borderMinY = minY;
        this.borderMaxX = maxX;
        this.borderMaxY = maxY;
    }

    @Override
    public void deltaZoom(boolean zoomIn) {
        // Degrees of FOV per step. Zooming in narrows the FOV. It stays a step inside the 0 to 180
        // degrees that a perspective projection can show.
        float delta = 10f;
        if (zoomIn) {
            delta = -delta;
        }
        // Steps from the current interpolated FOV rather than endFov; at 165, zooming out gives
        // 175, which is clamped to 170.
        this.startFov = this.fieldOfView;
        this.endFov = MathUtils.clamp(this.fieldOfView + delta, 10f, 170f);
        this.startX = trueX;
        this.startY = trueY;
        this.timeAccumulator = 0f;
    }

    @Override
    public void setPuzzleRegion(boolean puzzleRegion) {/* Do nothing here*/}

    public void setEditorWidth(float editorWidth) {
        this.editorWidth = editorWidth;
    }

    @Override
    public int maxViewportWidth() {
        // Rounds up, so a ratio of 1.01 gives 647 here and 364 for the height.
        return (int) Math.ceil(PCI.resWidth * ratio);
    }

    @Override
    public int maxViewportHeight() {
        return (int) Math.ceil(PCI.resHeight * ratio);
    }
}
