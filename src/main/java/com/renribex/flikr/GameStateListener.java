/*
 * Declares the callbacks that screens use to ask the root game for scene changes, and the
 * GameState phases that decide which switches and pauses are allowed.
 */
package com.renribex.flikr;

public interface GameStateListener {
    void setLevelScene(String levelPrefix);
    void setPauseMenu();
    void setLevelSelectionScreen();
    void setLevelEditorScreen(String levelName);
    void setTitleScreen();
    void setOptionsScreen();

    enum GameState {
        Init("Init"),
        LevelSelection("LevelSelection"),
        LevelEditor("LevelEditor"),
        Loading("Loading"),
        Playing("Playing"),
        LevelCompleted("LevelCompleted");

        private String name;

        GameState(String name) {
            this.name = name;
        }

        /**
         * Returns the label given to the constructor, which matches the constant's own identifier.
         */
        public String getName() {
            return this.name;
        }
    }
}
