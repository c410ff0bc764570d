/*
 * Declares the kinds of collectable, each with a display name, and requires every collectable to
 * report its kind.
 */
package com.renribex.flikr.nodes.GameObject.Collectibles;

/**
 * Collectable Interface
 */
public interface CI {
    public enum CollectableType {
        Battery("Battery");

        private String name;

        private CollectableType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public CollectableType getType();
}
