/*
 * Callbacks a dash component fires when a dash starts and ends.
 */
package com.renribex.flikr.nodes.GameObject.Entity.Component.Abilities;

public interface IDashUser {
	void onDashBegin();
	void onDashEnd();
}
