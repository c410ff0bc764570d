/*
 * Rotates a Poly2's vertex array in place, given the cosine and sine of the angle, either about
 * the origin or about a chosen pivot point.
 */
package com.renribex.flikr.Helpers;

import com.badlogic.gdx.utils.FloatArray;

import edu.cornell.gdiac.math.Poly2;

public class HelperFunctions {
 public static void rotatePoly2AroundOrigin(Poly2 poly, float cos, float sin) {
     FloatArray vert = poly.vertices;
     // Vertices are flat x,y pairs, so each step reads both coordinates before overwriting either
     // one.
     for (int i = 0; i < vert.size; i+=2) {
         float x = vert.get(i);
         float y = vert.get(i+1);
         vert.set(i, x * cos - y * sin);
         vert.set(i+1, x * sin + y * cos);
     }
 }
 public static void rotatePoly2AroundPoint(Poly2 poly, float x0, float y0, float cos, float sin) {
     FloatArray vertices = poly.vertices;
     for (int i = 0; i < vertices.size; i += 2) {
         float dx = vertices.get(i)   - x0;
         float dy = vertices.get(i+1) - y0;
         vertices.set(i,     dx * cos - dy * sin + x0);
         vertices.set(i + 1, dx * sin + dy * cos + y0);
     }
 }

}
