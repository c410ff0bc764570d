package com.renribex.flikr.nodes.GameObject.Structures;

/** Interface for the structure objects. */
public interface SI {
    /**
     * Returns the structure type this object was generated as.
     *
     * @return the structure type, or null when none was assigned
     */
    StructureGeneratorInterface.StructureTypes getType();
}
