/*
 * An immutable description of one level in the selection graph: its id, display name, map
 * position, the ids of levels it requires, and the three progress states reported for it.
 */
package com.renribex.flikr.nodes.LevelSelection;

import com.badlogic.gdx.utils.Array;

public class LevelNode {
    public final String id;
    public final String displayName;
    public final float posX;
    public final float posY;
    public final Array<String> requires;

    public enum LevelStatus {
        UNLOCKED,
        COMPLETED,
        LOCKED,
    }

    public LevelNode(String id, String displayName, float posX, float posY, Array<String> requires) {
        this.id = id;
        this.displayName = displayName;
        this.posX = posX;
        this.posY = posY;
        this.requires = requires;
    }
}
