package com.renribex.flikr.nodes.GameObject.Structures.PlatformGenerator;

import com.renribex.flikr.nodes.GameObject.Structures.PlatformGenerator.PlatformObject.PlatformObject;
import com.renribex.flikr.nodes.GameObject.Structures.StickyObjects.CrystalObject.CrystalObject;

/**
 * Creates game objects by name from shared resources. dispose frees what the generator holds, so
 * call it after the generated objects are finished with.
 */
public interface PlatformGeneratorInterface {

  /**
   * Generate platform with name
   *
   * @param name name of platform
   * @return PlatformObject
   */
  PlatformObject generatePlatform(String name);

  /**
   * Generate crystal by name attached to platformObject
   *
   * @param name name of crystal
   * @param platformObject parent PlatformObject
   * @return CrystalObject
   */
  CrystalObject generateCrystal(String name, PlatformObject platformObject);

  /**
   * Dispose of game object resources
   */
  void dispose();

}
