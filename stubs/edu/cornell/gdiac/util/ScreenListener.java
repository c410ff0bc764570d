// Stands in for the GDIAC library (edu.cornell.gdiac), which no registry serves.
package edu.cornell.gdiac.util;

import com.badlogic.gdx.Screen;

/** Receives a screen's request to exit, with a code saying why. */
public interface ScreenListener {
    void exitScreen(Screen screen, int exitCode);
}
