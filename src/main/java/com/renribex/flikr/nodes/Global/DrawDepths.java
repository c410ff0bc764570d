/*
 * Depth constants for layering each kind of drawable: lights sit at 0 by default, while the
 * background goes lowest at -35.
 */
package com.renribex.flikr.nodes.Global;

public class DrawDepths {

    public static final float PARTICLE_DRAW_DEPTH = -0.5f;

    public static final float TILE_DRAW_DEPTH = -6f;
    public static final float BACKGROUND_DRAW_DEPTH = -35f;
    public static final float DEFAULT_LIGHT_DEPTH = 0f;
    public static final float PLAYER_DRAW_DEPTH = -1f;
    public static final float ENEMY_DRAW_DEPTH = -2f;
    public static final float COLLECTABLE_DRAW_DEPTH = -3f;
    public static final float LIGHTS_DRAW_DEPTH = -4f;
    public static final float STRUCTURES_DRAW_DEPTH = -5f;
}
