package com.renribex.flikr.Helpers;

import com.badlogic.gdx.graphics.Color;

public interface TrailFunction {
    /**
     * Returns the colour for a trail entry given its size and index.
     */
    Color trailColor(float size, int index);
}
