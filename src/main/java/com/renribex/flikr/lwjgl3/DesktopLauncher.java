/*
 * Starts the desktop game: unless the startup helper reports that a new JVM was launched, it
 * builds a windowed, resizable 1280x720 settings object and passes it with the game root to the
 * backend app.
 */
package com.renribex.flikr.lwjgl3;

import com.renribex.flikr.GDXRoot;

import edu.cornell.gdiac.backend.GDXApp;
import edu.cornell.gdiac.backend.GDXAppSettings;

/** Launches the desktop (LWJGL3) application. */
public class DesktopLauncher {
    public static void main (String[] arg) {
        // When the helper returns true, main ends here without creating the app.
        if (StartupHelper.startNewJvmIfRequired()) return;
        new GDXApp(new GDXRoot(), configureApplication());
    }

    /** Configures application settings for the desktop form. */
    private static GDXAppSettings configureApplication() {
        GDXAppSettings config = new GDXAppSettings();
        config.title = "Flikr";
        config.fullscreen = false;
        config.resizable = true;

        config.useGL30 = true;

        config.foregroundFPS = 60;
        config.width =  1280;
        config.height = 720;

        config.rawHDPI = false;
        config.iconList = "";
        config.vSyncEnabled = true;

        return config;
    }
}
