// Stands in for the GDIAC library (edu.cornell.gdiac), which no registry serves.
package edu.cornell.gdiac.math;

import com.badlogic.gdx.math.MathUtils;

/** Makes solid shapes as triangle fans. Every call returns a new Poly2. */
public class PolyFactory {
    private static final int SEGMENTS = 32;

    /** A solid circle centred at (cx, cy). */
    public Poly2 makeCircle(float cx, float cy, float radius) {
        return makeEllipse(cx, cy, 2 * radius, 2 * radius);
    }

    /** A solid ellipse centred at (cx, cy) with full width and height. */
    public Poly2 makeEllipse(float cx, float cy, float width, float height) {
        Poly2 poly = fan(cx, cy, width / 2, height / 2, 0, MathUtils.PI2, SEGMENTS);
        // Close the fan: the last triangle joins the last rim point to the first.
        poly.indices.addAll((short) 0, (short) SEGMENTS, (short) 1);
        return poly;
    }

    /** A solid pie slice: the centre and an arc from start through sweep degrees. */
    public Poly2 makeArc(float cx, float cy, float radius, float start, float sweep) {
        int segments = Math.max(1, (int) Math.ceil(Math.abs(sweep) / 360f * SEGMENTS));
        return fan(cx, cy, radius, radius, start * MathUtils.degRad, sweep * MathUtils.degRad, segments);
    }

    /** Centre vertex 0, rim vertices 1..n (n = segments, or segments+1 for an open arc). */
    private static Poly2 fan(float cx, float cy, float rx, float ry, float start, float sweep, int segments) {
        Poly2 poly = new Poly2();
        boolean full = Math.abs(sweep) >= MathUtils.PI2;
        int rim = full ? segments : segments + 1;
        poly.vertices.addAll(cx, cy);
        for (int i = 0; i < rim; i++) {
            float a = start + sweep * i / segments;
            poly.vertices.addAll(cx + rx * MathUtils.cos(a), cy + ry * MathUtils.sin(a));
        }
        for (int i = 1; i < rim; i++) {
            poly.indices.addAll((short) 0, (short) i, (short) (i + 1));
        }
        return poly;
    }
}
