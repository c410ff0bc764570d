// Stands in for the GDIAC library (edu.cornell.gdiac), which no registry serves.
package edu.cornell.gdiac.backend;

/** Desktop start-up settings, read by {@link GDXApp}. */
public class GDXAppSettings {
    public String title = "";
    public int width = 640;
    public int height = 480;
    public boolean resizable = false;
    public boolean fullscreen = false;
    /** Asks for an OpenGL 3.2 context (libGDX GL30). */
    public boolean useGL30 = false;
    public int foregroundFPS = 60;
    public boolean vSyncEnabled = true;
    /** True: HDPI sizes in raw pixels; false: logical (scaled) sizes. */
    public boolean rawHDPI = false;
    /** Comma-separated internal paths of window icons; empty for none. */
    public String iconList = "";
}
