package com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem;

import com.badlogic.gdx.graphics.Color;

/**
 * A light shaped as a four-vertex polygon. Its vertices are stored in local coordinates relative
 * to posX/posY, and the inherited rotation turns them into world positions.
 */
public class QuadLight extends LightWithRotation {

    private float b1posX, b1posY, b2posX, b2posY, b3posX, b3posY, b4posX, b4posY;

    public QuadLight(float posX, float posY, float radius, Color tint, float intensity, float b1posX, float b1posY, float b2posX, float b2posY, float b3posX, float b3posY, float b4posX, float b4posY) {
        super(posX, posY, radius, tint, intensity, 0);
        this.type = LMI.LightType.Quad;
        // Must run after the super call, because clamping reads radius.
        changeBoundaries(b1posX, b1posY, b2posX, b2posY, b3posX, b3posY, b4posX, b4posY);
    }

    /**
     * Each getter rotates its local vertex by the cached cos/sin and adds the light position. For
     * example, local (1, 0) at a rotation of 90° (cos 0, sin 1) gives (posX, posY + 1).
     */
    public float getB1posX(){return posX + b1posX * cosRotation - b1posY * sinRotation;}
    public float getB1posY(){return posY + b1posX * sinRotation + b1posY * cosRotation;}
    public float getB2posX() {
        return posX + b2posX * cosRotation - b2posY * sinRotation;
    }
    public float getB2posY() {
        return posY + b2posX * sinRotation + b2posY * cosRotation;
    }
    public float getB3posX() {
        return posX + b3posX * cosRotation - b3posY * sinRotation;
    }
    public float getB3posY() {
        return posY + b3posX * sinRotation + b3posY * cosRotation;
    }
    public float getB4posX() {
        return posX + b4posX * cosRotation - b4posY * sinRotation;
    }
    public float getB4posY() {
        return posY + b4posX * sinRotation + b4posY * cosRotation;
    }

    /**
     * Scratch buffers shared by every QuadLight. They only hold meaningful data during a single
     * changeBoundaries call.
     */
    private static final float[] pointsX = new float[4];
    private static final float[] pointsY = new float[4];
    /**
     * Sets the local positions of the four vertices of the light
     *
     * @param boundary new local position of the four vertices of the light
     */
    public void changeBoundaries(float[] boundary) {
        // Reads eight values as x/y pairs, vertex 1 first. A shorter array throws
        // ArrayIndexOutOfBoundsException.
        changeBoundaries(boundary[0], boundary[1], boundary[2], boundary[3], boundary[4], boundary[5], boundary[6], boundary[7]);
    }

    /**
     * Sets the local positions of the four vertices of the light and resets its rotation
     *
     * @param b1posX new x-local position of the first vertex of the light
     * @param b1posY new y-local position of the first vertex of the light
     * @param b2posX new x-local position of the second vertex of the light
     * @param b2posY new y-local position of the second vertex of the light
     * @param b3posX new x-local position of the third vertex of the light
     * @param b3posY new y-local position of the third vertex of the light
     * @param b4posX new x-local position of the fourth vertex of the light
     * @param b4posY new y-local position of the fourth vertex of the light
     */
    public void changeBoundaries(float b1posX, float b1posY, float b2posX, float b2posY, float b3posX, float b3posY, float b4posX, float b4posY) {
        // Clears the rotation so the stored vertices are the unrotated frame.
        rotation = 0;
        cosRotation = 1;
        sinRotation = 0;
        // These are multipliers, not distances. Any vertex farther than radius is pulled onto the
        // circle, e.g. radius 10 and (12, 16) gives distance 20, factor 0.5, stored as (6, 8).
        float scale1 = scaleToWithinRadius(b1posX, b1posY);
        float scale2 = scaleToWithinRadius(b2posX, b2posY);
        float scale3 = scaleToWithinRadius(b3posX, b3posY);
        float scale4 = scaleToWithinRadius(b4posX, b4posY);
        pointsX[0] = b1posX * scale1;
        pointsX[1] = b2posX * scale2;
        pointsX[2] = b3posX * scale3;
        pointsX[3] = b4posX * scale4;
        pointsY[0] = b1posY * scale1;
        pointsY[1] = b2posY * scale2;
        pointsY[2] = b3posY * scale3;
        pointsY[3] = b4posY * scale4;
        // Orders the vertices so the two diagonals cross, which makes the outline simple. Order
        // 0,1,2,3 is tried first, then 0,2,1,3. If neither has crossing diagonals, 0,1,3,2 is
        // used.
        if (segmentCorrectlyIntersects(0, 1, 2, 3)) {
            this.b1posX = pointsX[0];
            this.b1posY = pointsY[0];
            this.b2posX = pointsX[1];
            this.b2posY = pointsY[1];
            this.b3posX = pointsX[2];
            this.b3posY = pointsY[2];
            this.b4posX = pointsX[3];
            this.b4posY = pointsY[3];
        } else if (segmentCorrectlyIntersects(0, 2, 1, 3)) {
            this.b1posX = pointsX[0];
            this.b1posY = pointsY[0];
            this.b2posX = pointsX[2];
            this.b2posY = pointsY[2];
            this.b3posX = pointsX[1];
            this.b3posY = pointsY[1];
            this.b4posX = pointsX[3];
            this.b4posY = pointsY[3];
        } else {
            this.b1posX = pointsX[0];
            this.b1posY = pointsY[0];
            this.b2posX = pointsX[1];
            this.b2posY = pointsY[1];
            this.b3posX = pointsX[3];
            this.b3posY = pointsY[3];
            this.b4posX = pointsX[2];
            this.b4posY = pointsY[2];
        }
    }


    private float scaleToWithinRadius(float x, float y) {
        float distance = (float) Math.sqrt(x * x + y * y);
        if (distance < radius) return 1;
        return radius / distance;
    }

    /**
     * True when segment vertex1–vertex3 strictly crosses segment vertex2–vertex4. Touching or
     * collinear points count as no crossing.
     */
    private boolean segmentCorrectlyIntersects(int vertex1, int vertex2, int vertex3, int vertex4) {
        double cp1 = crossProductLine(vertex1, vertex3, vertex4);
        double cp2 = crossProductLine(vertex1, vertex3, vertex2);
        double cp3 = crossProductLine(vertex2, vertex4, vertex1);
        double cp4 = crossProductLine(vertex2, vertex4, vertex3);
        return ((cp1 > 0 && cp2 < 0) || (cp1 < 0 && cp2 > 0)) && ((cp3 > 0 && cp4 < 0) || (cp3 < 0 && cp4 > 0));
    }

    /**
     * Z of (p2 − p1) × (p3 − p1). It is positive when p3 lies left of p1→p2 and zero when the
     * three points are collinear.
     */
    private float crossProductLine(int point1, int point2, int point3) {
        return (pointsX[point2] - pointsX[point1]) * (pointsY[point3] - pointsY[point1]) - (pointsY[point2] - pointsY[point1]) * (pointsX[point3] - pointsX[point1]);
    }

    /**
     * Returns a fresh array of local, unrotated vertices after clamping and reordering. It is in
     * the layout changeBoundaries(float[]) accepts.
     */
    public float[] getLocalBounds() {
        return new float[]{b1posX, b1posY, b2posX, b2posY, b3posX, b3posY, b4posX, b4posY};
    }
}
