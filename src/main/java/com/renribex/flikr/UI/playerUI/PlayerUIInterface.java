package com.renribex.flikr.UI.playerUI;

import edu.cornell.gdiac.graphics.SpriteBatch;

/**
 * Implemented by HUDs that build their actors onto a stage once.
 */
public interface PlayerUIInterface {
    /**
     * Creates and draws the player's UI.
     */
    public void drawPlayerUI(SpriteBatch spriteBatch);
}
