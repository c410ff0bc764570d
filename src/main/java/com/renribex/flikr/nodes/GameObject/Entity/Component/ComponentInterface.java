/*
 * Empty marker type shared by all components; it declares no methods.
 */
package com.renribex.flikr.nodes.GameObject.Entity.Component;

public interface ComponentInterface {
}
