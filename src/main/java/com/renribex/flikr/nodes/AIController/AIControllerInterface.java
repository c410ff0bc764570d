/*
 * Declares the per-frame enemy update and integer move costs, 10 per straight step and 14 per
 * diagonal, about ten times root two.
 */
package com.renribex.flikr.nodes.AIController;

import com.badlogic.gdx.utils.Array;
import com.renribex.flikr.nodes.GameObject.Entity.Enemy.Enemy;
import com.renribex.flikr.nodes.GameObject.Entity.PlayerObject;

public interface AIControllerInterface {
    static final int STRAIGHT_COST = 10;
    static final int DIAGONAL_COST = 14;

    void updateEnemies(float delta, Array<Enemy> enemies, PlayerObject player);
}
