// Stands in for the GDIAC library (edu.cornell.gdiac), which no registry serves.
package edu.cornell.gdiac.math;

import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ShortArray;

/** A solid polygon: (x, y) vertex pairs and a triangle list of indices into them. */
public class Poly2 {
    public final FloatArray vertices = new FloatArray();
    public final ShortArray indices = new ShortArray();
}
