package com.renribex.flikr.Helpers;

import com.badlogic.gdx.graphics.Color;

public interface TrailFunction {
    /**
     * Returns the colour for a trail entry given its share of life left and index.
     */
    Color trailColor(float lifetimeRatio, int index);
}
