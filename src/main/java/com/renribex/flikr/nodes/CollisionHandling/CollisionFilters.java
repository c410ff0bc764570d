package com.renribex.flikr.nodes.CollisionHandling;

/**
 * Collision filter categories as 16 bit flags, plus the masks combining them.
 * A fixture can be given as many categories as necessary.
 */
public class CollisionFilters {

    // ENTITY TRIGGERS
    /** Player -> the main character */
    public static final short PLAYER = 0x0001;
    /** Enemy -> any enemy */
    public static final short ENEMY = 0x0002;

    // STATIC TRIGGERS
    /** Tiles are generic terrain */
    public static final short TILES = 0x0004;
    /** Hidden tiles */
    public static final short HIDDEN_TILES = 0x0008;
    /** Structures, such as light objects and mirrors */
    public static final short STRUCTURE = 0x0010;
    /** Collectibles such as batteries */
    public static final short COLLECTABLE = 0x0020;
    /** Objects that can be triggered by light, such as crystals */
    public static final short INTERACTIVE = 0x0040;
    /** Hazards that react to the player touching them */
    public static final short HAZARD = 0x0080;
    /** Objects that attach to the structure they touch */
    public static final short STICKY = 0x0100;
    /** Level exit; touching it completes the level */
    public static final short EXIT = 0x0200;

    /** Dialogue trigger box; shows the wizard text while the player is inside. */
    public static final short DIALOGUE = 0x0400;

    /**
     * Each mask is an int-valued constant OR of shorts, which Java narrows to short only while it
     * fits. That holds here since the highest bit in use is 0x0400. TILE_FILTER is 0x01B3 and
     * omits TILES itself.
     */
    public static final short TILE_FILTER = PLAYER | ENEMY | STRUCTURE | COLLECTABLE | HAZARD | STICKY;
    public static final short PARTICLE_SYSTEM_SOLID_FILTER = TILES | STRUCTURE;
    public static final short DEFAULT_LIGHT_TRANSPARENT_FILTER = PLAYER | ENEMY | HIDDEN_TILES | STRUCTURE | COLLECTABLE | INTERACTIVE | HAZARD;
    /**
     * Identical to DEFAULT_LIGHT_TRANSPARENT_FILTER except that STRUCTURE is left out.
     */
    public static final short ATTACK_LIGHT_TRANSPARENT_FILTER = PLAYER | ENEMY | HIDDEN_TILES | COLLECTABLE | INTERACTIVE | HAZARD;
    public static final short DEFAULT_LIGHT_COLLISION_TRANSPARENT_FILTER = ENEMY | HIDDEN_TILES | COLLECTABLE | INTERACTIVE | HAZARD;

    public static final short DEFAULT_IGNORE_LIGHT_COLLISIONS_FILTER = PLAYER | COLLECTABLE | HAZARD;

    public static final short PLAYER_FILTER = ENEMY | TILES | HIDDEN_TILES | STRUCTURE | COLLECTABLE | INTERACTIVE | HAZARD | EXIT | DIALOGUE;
    public static final short PLAYER_UNJUMPABLE_FILTER = PLAYER | ENEMY | COLLECTABLE | DIALOGUE;

    public static final short ENEMY_FILTER = PLAYER | ENEMY | TILES | HIDDEN_TILES | STRUCTURE;
    public static final short ENEMY_EDITING_FILTER = TILES | STRUCTURE;

    public static final short BATTERY_FILTER = TILES | STRUCTURE | HAZARD;
    public static final short BATTERY_SENSOR_FILTER = PLAYER;
    public static final short BATTERY_EDITING_FILTER = TILES | STRUCTURE | HAZARD;

    // Categories a sticky object can attach to
    public static final short STICKY_FILTER = TILES | STRUCTURE;

    /**
     * PLATFORM_FILTER, FURNITURE_FILTER and BORDER_FILTER all alias TILE_FILTER, so changing
     * TILE_FILTER changes all three.
     */
    public static final short PLATFORM_FILTER = TILE_FILTER;

    public static final short HAZARD_FILTER = PLAYER;

    public static final short EXIT_FILTER = PLAYER;

    public static final short FURNITURE_FILTER = TILE_FILTER;

    public static final short LIGHTBULB_FILTER = PLAYER | ENEMY | TILES | STRUCTURE;
    public static final short LIGHTBULB_COLLISION_FILTER = ATTACK_LIGHT_TRANSPARENT_FILTER;

    /**
     * Equals TILE_FILTER plus TILES, i.e. 0x01B7.
     */
    public static final short LIGHT_FURNITURE_FILTER = FURNITURE_FILTER | TILES;

    public static final short TORCH_FILTER = ENEMY | TILES | STRUCTURE;

    public static final short MIRROR_FILTER = PLAYER | ENEMY;
    public static final short BORDER_FILTER = TILE_FILTER;

    public static final short EDITOR_FILTER = PLAYER | ENEMY | STRUCTURE | COLLECTABLE | HAZARD | STICKY | EXIT | DIALOGUE;
}
