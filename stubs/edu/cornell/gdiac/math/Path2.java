// Stands in for the GDIAC library (edu.cornell.gdiac), which no registry serves.
package edu.cornell.gdiac.math;

import com.badlogic.gdx.utils.FloatArray;

/** A path of (x, y) pairs, open unless closed is set. */
public class Path2 {
    public final FloatArray vertices = new FloatArray();
    public boolean closed;

    public Path2() {
    }

    /** An open path through a copy of the given (x, y) pairs. */
    public Path2(float[] points) {
        vertices.addAll(points);
    }
}
