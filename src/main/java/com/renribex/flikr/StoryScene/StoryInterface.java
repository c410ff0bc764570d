/*
 * Lets a story screen be handed a game state listener.
 */
package com.renribex.flikr.StoryScene;

import com.renribex.flikr.GameStateListener;

public interface StoryInterface {
    public void setListener(GameStateListener listener);
}
