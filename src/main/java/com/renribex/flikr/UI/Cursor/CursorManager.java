/*
 * Keeps one libGDX cursor for each CursorType, built from internal images, and applies one to the
 * window on request. A single lazily created instance holds the map and remembers which type is
 * active, so repeated requests for the same type do nothing. loadCursors must run before setCursor
 * has any effect, since an unloaded type is ignored. dispose frees every cursor and forgets the
 * active type, so loading again and setting any type applies it anew.
 */
package com.renribex.flikr.UI.Cursor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;
import java.util.Map;

public class CursorManager implements Disposable {
    private static CursorManager instance;
    public enum CursorType {
        Game,
        Menu
    }
    enum CursorHotSpotPlacement {
        TopLeft,
        Center
    }

    private final Map<CursorType, Cursor> cursors = new HashMap<>();
    private CursorType activeCursor;

    private static final String GAME_CURSOR_PATH = "UI/gameCursor.png";
    private static final String MENU_CURSOR_PATH = "UI/Cursor.png";

    private CursorManager() {}

    /**
     * Created on the first call; every later call returns that same object.
     */
    public static CursorManager getInstance() {
        if (instance == null) {
            instance = new CursorManager();
        }
        return instance;
    }

    public void setCursor(CursorType cursorType) {
        // activeCursor starts as null, so the first request for any type always goes through.
        if (cursorType == activeCursor) {
            return;
        }

        Cursor cursor = cursors.get(cursorType);
        // When the type is not loaded, activeCursor is left unchanged, so the same request still
        // applies once loadCursors has run.
        if (cursor != null) {
            Gdx.graphics.setCursor(cursor);
            activeCursor = cursorType;
        }
    }

    public void loadCursors() {
        cursors.put(CursorType.Game, createCursor(GAME_CURSOR_PATH, CursorHotSpotPlacement.Center));
        cursors.put(CursorType.Menu, createCursor(MENU_CURSOR_PATH, CursorHotSpotPlacement.TopLeft));
    }

    private Cursor createCursor(String path, CursorHotSpotPlacement hotspot) {
        Pixmap pixmap = new Pixmap(Gdx.files.internal(path));

        int xHotspot = 0;
        int yHotspot = 0;

        switch (hotspot) {
            case TopLeft:
                xHotspot = 0;
                yHotspot = 0;
                break;
            case Center:
                // Integer division: a 33 by 33 image puts the hotspot at (16, 16).
                xHotspot = pixmap.getWidth() / 2;
                yHotspot = pixmap.getHeight() / 2;
                break;
        }

        Cursor cursor = Gdx.graphics.newCursor(pixmap, xHotspot, yHotspot);
        // libGDX allows the pixmap to be disposed once the cursor has been created from it.
        pixmap.dispose();
        return cursor;
    }

    @Override
    public void dispose() {
        for (Cursor cursor : cursors.values()) {
            cursor.dispose();
        }
        cursors.clear();
        // Cleared so that a setCursor call after reloading is not skipped as already active.
        activeCursor = null;
    }
}
