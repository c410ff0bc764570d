package com.renribex.flikr.UI.Cursor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;
import java.util.Map;

/**
 * Created on the first getInstance call. loadCursors must run before setCursor has any effect.
 */
public class CursorManager implements Disposable {

	//Singleton logic
	private static CursorManager instance;



	public enum CursorType{
		Game,
		Menu
	}

	enum CursorHotSpotPlacement{
		TopLeft,
		Center
	}

	private final Map<CursorType, Cursor> cursors;
	private CursorType activeCursor;


	private static final String GAME_CURSOR_PATH = "UI/gameCursor.png";
	private static final String MENU_CURSOR_PATH = "UI/Cursor.png";

	private CursorManager(){
		cursors = new HashMap<>();
	}

	public static CursorManager getInstance(){
		if(instance == null)
			instance = new CursorManager();

		return instance;
	}

	public void setCursor(CursorType type){
		if(type == activeCursor)
			return;

		Cursor cursor = cursors.get(type);

		// Types not yet loaded are ignored and activeCursor stays unchanged, so a later call can
		// still apply them.
		if(cursor != null){
			Gdx.graphics.setCursor(cursor);
			activeCursor = type;
		}
	}

	public void loadCursors(){
		//Game cursor
		cursors.put(CursorType.Game, createCursor(GAME_CURSOR_PATH, CursorHotSpotPlacement.Center));

		//Menu cursor
		cursors.put(CursorType.Menu, createCursor(MENU_CURSOR_PATH, CursorHotSpotPlacement.TopLeft));

	}

	private Cursor createCursor(String path, CursorHotSpotPlacement placement){
		Pixmap cursorPixMap = new Pixmap(Gdx.files.internal(path));

		// TopLeft keeps the hotspot at 0,0. Center uses half the image size, so 32x32 gives 16,16.
		int xHotspot = 0;
		int yHotspot = 0;

		switch (placement){
			case Center:
				xHotspot = cursorPixMap.getWidth() / 2;
				yHotspot = cursorPixMap.getHeight() / 2;
				break;
		}

		Cursor cursor = Gdx.graphics.newCursor(cursorPixMap, xHotspot, yHotspot);
		// The pixmap is only needed to build the cursor and is freed here.
		cursorPixMap.dispose();
		return cursor;
	}

	@Override
	public void dispose() {
		for (Cursor cursor : cursors.values()) {
			cursor.dispose();
		}
		// Cleared so setCursor finds nothing instead of handing out disposed cursors.
		this.cursors.clear();
	}
}
