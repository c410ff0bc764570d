/*
 * Maps a particle's elapsed lifetime share, from 0 to 1, to its tint and scale.
 */
package com.renribex.flikr.Helpers;

import com.badlogic.gdx.graphics.Color;

public interface AnimatedParticleFunction {
    Color particleColor(float alpha);
    float scaleX(float alpha);
    float scaleY(float alpha);
}
