package com.renribex.flikr.nodes.GameObject.Structures;

/**
 * This interface is purely here to mark objects that are destructible.
 */
public interface DestructibleInterface {}
