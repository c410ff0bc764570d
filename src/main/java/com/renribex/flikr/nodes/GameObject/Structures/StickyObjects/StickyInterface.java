/*
 * Contract for objects that attach to a structure on contact, exposing the parent, the stored
 * contact normal and whether attaching happens at all.
 */
package com.renribex.flikr.nodes.GameObject.Structures.StickyObjects;

import com.renribex.flikr.nodes.GameObject.Structures.StructureObject;

public interface StickyInterface {
	/**
	 * StickyObject ignores this call when both normal components are under 0.1, a parent is
	 * already set, or sticky is false.
	 */
	public void setParent(StructureObject parent, float normalX, float normalY, float hitDot);

	public StructureObject getCurrentStructure();

	/**
	 * StickyObject returns the stored normal rotated by the object's current rotation.
	 */
	public float getNormalX();

	public float getNormalY();

	public boolean getSticky();

	public void setSticky(boolean sticky);
}
