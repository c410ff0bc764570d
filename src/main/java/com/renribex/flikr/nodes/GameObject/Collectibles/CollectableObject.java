package com.renribex.flikr.nodes.GameObject.Collectibles;

import com.renribex.flikr.nodes.GameObject.GameObject;

/**
 * Collectable Base Object.
 */
public abstract class CollectableObject extends GameObject implements CI {
    /*the collectable type*/
    protected CollectableType type;


    /**
     * return the collectable type of the object
     * @return
     */
    public CollectableType getType() {
        // Subclasses must set type in their constructor, or this returns null.
        return type;
    }
}
