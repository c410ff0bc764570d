/*
 * Declares the enemy kinds, each with a numeric id and lowercase name, plus the AI states and
 * lifecycle modes that Enemy switches between.
 */
package com.renribex.flikr.nodes.GameObject.Entity.Enemy;

public interface EnemyInterface {
    public enum EnemyType{
        Spider(0, "spider"),
        Moth(1, "moth");

        private int id;
        private String name;

        private EnemyType(int type, String name) {
            this.id = type;
            this.name = name;
        }

        public int getType() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }
    }

    public enum State {
        // AI states
        Attack,
        Chase,
        Idle,
        Stunned,
        Dead,

        Respawning
    }

    /**
     * At zero HP, DEFAULT enemies are removed after the death animation, RESPAWN ones reset after
     * a delay, and IMMORTAL ones never die.
     */
    public enum EnemyMode{
        DEFAULT,
        IMMORTAL,
        RESPAWN,
    }

    public State getState();

    public boolean canAttack();
}
