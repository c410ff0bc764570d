package com.renribex.flikr.AudioController;

/**
 * The interface to the audio controller that can be used to play sounds.
 *
 */
public interface ACI {
    /** The type of audio to be played */
    enum AudioType {
        /** Sounds with only one copy available, if a sound is played again, the old one ends. */
        Sync,
        /** Sounds that can be played ontop of each other. */
        Async,
        /** Sounds that loop until they are stopped. */
        Cyclic
    }


    /**
     * Plays the sound with the given key.
     *
     * @param key the sound's key
     * @param type the type of the sound
     */
    void play(String key, AudioType type);

    /**
     * Stops the playing sound with the given key.
     *
     * @param key the sound's key
     */
    void stop(String key);

    /**
     * Cleans up any audio resources held by the controller.
     */
    void dispose();

}
