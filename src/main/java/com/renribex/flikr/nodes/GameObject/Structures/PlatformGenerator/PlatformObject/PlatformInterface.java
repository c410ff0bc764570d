package com.renribex.flikr.nodes.GameObject.Structures.PlatformGenerator.PlatformObject;

import com.badlogic.gdx.graphics.Color;

/**
 * PlatformObject picks movement by ordinal % 4, so each Long variant must sit exactly four places
 * after its base type. Constant names are also passed to valueOf and used as keys in the platform
 * constants. Renaming or reordering constants breaks both.
 */
public interface PlatformInterface {
    /**
     * Types of platforms currently implemented
     */
    public enum PlatformType{
        /** Moves to the offset position once and stays there */
        blue("blue", Color.BLUE),

        /** Returns to original position*/
        red("red", Color.RED),

        /** Moves between original position and offset position each time it is activated */
        yellow("yellow", Color.YELLOW),

        /** Keeps oscillating between original position and offset position*/
        white("white", Color.WHITE),

        /** Same movement as blue */
        blueLong("blueLong", Color.BLUE),

        /** Same movement as red */
        redLong("redLong", Color.RED),

        /** Same movement as yellow */
        yellowLong("yellowLong", Color.YELLOW),

        /** Same movement as white */
        whiteLong("whiteLong", Color.WHITE);

        /** name of platform type*/
        private String name;

        /** Associated color */
        private Color color;

        /** Constructor for PlatformType enum*/
        PlatformType(String name, Color color){
            // The name string matches the constant identifier, so getName can be used as the
            // constants key.
            this.name = name;
            this.color = color;
        }

        public String getName(){ return name;}

        public Color getColor() { return color; }
    }

    /**
     * Set the offset this platform will move to (final position). This sets it relative to its current world position
     *
     * @param x x axis in physics units
     * @param y y axis in physics units
     */
    void setTargetOffset(float x, float y);

    /**
     * Activates the platform. Platform starts to move and light comes on.
     *
     * @return if activating worked or not
     */
    boolean activate();

    /**
     * Get name of platform
     *
     * @return name as String
     */
    String getName();

    /**
     * Get platform x axis offset relative to parent platform
     *
     * @return float offset
     */
    float getOffsetX();

    /**
     * Get platform y axis offset relative to parent platform
     *
     * @return float offset
     */
    float getOffsetY();

    /**
     * Get platform x axis position
     *
     * @return float x position
     */
    float getPlatformX();

    /**
     * Get platform y axis position
     *
     * @return float y position
     */
    float getPlatformY();
}
