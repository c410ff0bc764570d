/*
 * Camera contract for a per-frame update with screen shake, stepped zoom, a puzzle-region flag,
 * and maximum viewport size from a 640 by 360 base.
 */
package com.renribex.flikr.playerCamera;

public interface PCI {

    public static final int resWidth = 640;
    public static final int resHeight = 360;

    void update(float dt, ScreenShake screenShake);
    void deltaZoom(boolean zoomIn);
    void setPuzzleRegion(boolean puzzleRegion);
    int maxViewportWidth();
    int maxViewportHeight();

}
