// Stands in for the GDIAC library (edu.cornell.gdiac), which no registry serves.
package edu.cornell.gdiac.backend;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.glutils.HdpiMode;

/** The desktop application: the constructor runs the game loop until the game exits. */
public class GDXApp extends Lwjgl3Application {

    public GDXApp(ApplicationListener listener, GDXAppSettings settings) {
        super(listener, configure(settings));
    }

    private static Lwjgl3ApplicationConfiguration configure(GDXAppSettings s) {
        Lwjgl3ApplicationConfiguration cfg = new Lwjgl3ApplicationConfiguration();
        cfg.setTitle(s.title);
        cfg.setResizable(s.resizable);
        if (s.fullscreen) {
            cfg.setFullscreenMode(Lwjgl3ApplicationConfiguration.getDisplayMode());
        } else {
            cfg.setWindowedMode(s.width, s.height);
        }
        if (s.useGL30) {
            cfg.setOpenGLEmulation(Lwjgl3ApplicationConfiguration.GLEmulation.GL30, 3, 2);
        }
        cfg.setForegroundFPS(s.foregroundFPS);
        cfg.useVsync(s.vSyncEnabled);
        cfg.setHdpiMode(s.rawHDPI ? HdpiMode.Pixels : HdpiMode.Logical);
        if (s.iconList != null && !s.iconList.isBlank()) {
            cfg.setWindowIcon(Files.FileType.Internal, s.iconList.split("\\s*,\\s*"));
        }
        return cfg;
    }
}
