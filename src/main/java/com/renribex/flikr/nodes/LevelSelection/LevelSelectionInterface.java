package com.renribex.flikr.nodes.LevelSelection;

import com.renribex.flikr.GameStateListener;

public interface LevelSelectionInterface {
    /** Sets the GameStateListener for handling state changes. */
    public void setListener(GameStateListener listener);

    /**
     * Routes input to this screen's stage.
     */
    public void setInputProcessor();
}
