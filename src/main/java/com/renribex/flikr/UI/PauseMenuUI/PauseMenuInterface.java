package com.renribex.flikr.UI.PauseMenuUI;

import com.renribex.flikr.GameStateListener;

/**
 * Implemented by pause menus that report button actions to a GameStateListener.
 */
public interface PauseMenuInterface {
    
    /*
     * Sets the listener for the game state.
     * @param gameStateListener The listener for the game state.
     */
    public void setListener(GameStateListener gameStateListener);
}
