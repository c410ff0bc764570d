package com.renribex.flikr.nodes.levelScene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ScreenUtils;
import com.renribex.flikr.GameStateListener;
import com.renribex.flikr.Helpers.TimeManager;
import com.renribex.flikr.InputController.ICI;
import com.renribex.flikr.InputController.InputController;
import com.renribex.flikr.LightRenderingSystemBox2D.LightColliderManagerBox2D;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.GDFBI;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.GameDepthFrameBuffers;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightRenderer;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.LightManager;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.PointLight;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.PostProcessManager;
import com.renribex.flikr.UI.Cursor.CursorManager;
import com.renribex.flikr.UI.EndScenes.DeathScreen;
import com.renribex.flikr.UI.EndScenes.ResultsScreen;
import com.renribex.flikr.UI.playerUI.PlayerUI;
import com.renribex.flikr.nodes.AIController.AIController;
import com.renribex.flikr.nodes.CollisionHandling.CollisionController;
import com.renribex.flikr.nodes.CollisionHandling.CollisionFilters;
import com.renribex.flikr.nodes.GameObject.Entity.PlayerObject;
import com.renribex.flikr.nodes.GameObject.GameObjectManager;
import com.renribex.flikr.nodes.GameObject.Structures.BorderObject.BorderObject;
import com.renribex.flikr.nodes.GameObject.Structures.Exit.Exit;
import com.renribex.flikr.nodes.GameObject.Structures.StructureObject;
import com.renribex.flikr.nodes.Global.DrawDepths;
import com.renribex.flikr.nodes.LevelEditor.LevelEditor;
import com.renribex.flikr.nodes.LevelSelection.LevelManager;
import com.renribex.flikr.nodes.LightGameSystem.LightGameManager;
import com.renribex.flikr.nodes.TileSystem.TileSystem;
import com.renribex.flikr.particleSystem.CPUParticleSystem;
import com.renribex.flikr.particleSystem.PSI;
import com.renribex.flikr.playerCamera.PlayerCamera;
import com.renribex.flikr.playerCamera.ScreenShake;

import edu.cornell.gdiac.assets.AssetDirectory;
import edu.cornell.gdiac.graphics.SpriteBatch;

import java.util.Iterator;

/**
 * Game mode for playing a level. Builds the physics world, tiles, objects, lighting
 * and particles for a level and runs the update/draw loop.
 */
public class LevelScene implements Screen, LSI {

	/**
	 * The GameStateListener of our application.
	 */
	protected GameStateListener listener;

	protected String prefix;

	// Box2D Stuff
	/* ------------------------------------------------------------------------------------------ */
	/** Physics velocity iteration count. */
	public static final int WORLD_VELOC = 6;
	/** Physics positon iteration count. */
	public static final int WORLD_POSIT = 8;
	/* ------------------------------------------------------------------------------------------ */

	// Asset Directory Stuff
	protected AssetDirectory levelDirectory;
	protected JsonValue gameDefaults;
	protected JsonValue levelConstants;
	private boolean active = false;
	protected World world;

	/* ------------------------------------------------------------------------------------------ */
	// Game Management Stuff
	protected WorldType worldType;
	protected final float worldPhysicsWidth,
			worldPhysicsHeight,
			units;

	protected byte tileSize;
	protected SpriteBatch batch; // This maps from map pixels to gl coords.
	protected InputController input;
	protected GameObjectManager objectManager;
	/** TileSystem and all of its functions are used here.*/
	private TileSystem ts;
	protected PlayerCamera camera;
	protected ScreenShake screenShake;
	protected TimeManager timeManager;
	protected CPUParticleSystem cps;
	protected AIController aiController;
	protected PlayerUI playerUI;
	protected BorderObject border;
	protected CollisionController collisionController;

	protected GameDepthFrameBuffers gameFBOs;
	protected LightManager lightManager;
	protected PostProcessManager postProcessManager;
	protected LightRenderer lightRenderer;
	protected LightColliderManagerBox2D lightColliderManager;
	protected LightGameManager lightGameManager;

	protected Texture bg;

	protected long worldInfo = 0;

	/**
	 * Keep track of total time spent in level (for keeping time based clock)
	 */
	private float totalTime = 0f;
	private float lastUpdateTime = totalTime;
	private long drawn;

	/** True once the level completion has been registered. */
	private boolean completionReported = false;

	/* ------------------------------------------------------------------------------------------ */
	// Death handling
	/** True if we've already reported death to avoid double-triggering. */
	private boolean deathReported = false;
	/** True if an end-of-level results screen has been shown. */
	private boolean endScreenShown = false;
	/** Death Field of View */
	private static final float deathWinFOV = 15;
	/** Used to mark the level as completed */
	private LevelManager levelManager;
	/** Results screen shown after winning a level */
	private ResultsScreen resultsScreen;
	private DeathScreen deathScreen;

	/* ------------------------------------------------------------------------------------------ */
	private static final float defaultMaskColor = 0.f;
	private static final float defaultShadowColor = 0.5f;
	/** Decide whether you want to use normals. */
	private static final boolean useNormals = false;
	/** Decide whether you want to use bloom. */
	private static final boolean useBloom = true;

	AssetDirectory assets;

	float saturation = 1.1f;
	float brightness = 1f;
	Color lift = new Color(0.02f, 0.f, 0.06f, 1f);
	Color gamma = new Color(1, 1, 1, 0.95f);
	Color gain = new Color(1, 1, 1, 0.95f);

	boolean neutralGrading; // param
	protected boolean debug;

	boolean wasDebug;

	/* ------------------------------------------------------------------------------------------ */
	// Constructor
	public LevelScene(AssetDirectory levelDirectory, JsonValue gameDefaults, String prefix, SpriteBatch batch) {
		// This means we are NEVER allowed to redraw onto the old batch. This should be safe.
		this.batch = batch;
		this.input = InputController.getInstance();

		this.levelDirectory = levelDirectory;
		this.gameDefaults = gameDefaults;
		this.prefix = prefix;

		if (levelDirectory.hasEntry((prefix + "-constant"), JsonValue.class)) {
			levelConstants = levelDirectory.getEntry((prefix + "-constant"), JsonValue.class);
		} else {
			System.err.println("Could not load the level data. Something is extremely fucked.");
		}

		worldPhysicsWidth = gameDefaults.getFloat("worldPhysicsWidth");
		worldPhysicsHeight = gameDefaults.getFloat("worldPhysicsHeight");
		// Screen units per Box2D unit, chosen so the world height maps to 360; for example, a
		// worldPhysicsHeight of 18 gives 20.
		units = 360f / worldPhysicsHeight; // From box2d to screen units
		tileSize = gameDefaults.getByte("tileSize");

		if (levelConstants.has("worldType")) {
			// The stored worldType is an enum ordinal, so only 0 (hSmall) and 1 (hMedium) are
			// valid, and any other value throws here. Levels without it fall back to hSmall and
			// get no worldInfo flags.
			worldType = WorldType.values()[levelConstants.getInt("worldType")];

			// Every listed flag is OR-ed in, so duplicates change nothing; for example, [1, 2]
			// yields 3, which turns on both dust and rain.
			for (long info : levelConstants.get("worldInfo").asLongArray()) {
				worldInfo |= info;
			}
		} else {
			worldType = WorldType.hSmall;
		}

		// These three must exist before createGameObjects, which hands them to the physics world,
		// the light manager and the object manager.
		this.screenShake = new ScreenShake();
		this.timeManager = new TimeManager();
		this.collisionController = new CollisionController(timeManager);
		createGameObjects();
	}

	protected void createGameObjects() {
		// Releases anything from an earlier build first. On the first call every field is still
		// null, and dispose skips those fields.
		dispose();

		input.resetPlayTime();

		// Fuck it this is plenty
		camera = new PlayerCamera(30, (worldType.getSizeY() * tileSize), gameDefaults.getFloat("cameraLerpTime"));

		// The world is created before makeTileSystem, which passes it in, and the tile system is
		// built before the object manager, which reads its tile map.
		world = new World(new Vector2(0, gameDefaults.getFloat("gravity")), true);
		makeTileSystem();

		float[] ambientLightArray = gameDefaults.get("ambientLight").asFloatArray();
		Color ambientLight = new Color(ambientLightArray[0], ambientLightArray[1], ambientLightArray[2], ambientLightArray[3]);

		lightColliderManager =
				new LightColliderManagerBox2D(world, units, CollisionFilters.DEFAULT_LIGHT_TRANSPARENT_FILTER);
		lightManager = new LightManager(ambientLight, 0f, defaultShadowColor, 0f);
		lightGameManager = new LightGameManager(lightManager, lightColliderManager, CollisionFilters.DEFAULT_LIGHT_COLLISION_TRANSPARENT_FILTER, CollisionFilters.DEFAULT_IGNORE_LIGHT_COLLISIONS_FILTER);

		/* Init everything */
		postProcessManager = new PostProcessManager(saturation, brightness, lift, gamma, gain);

		//for now ignore the batch Drawshader
		gameFBOs = new GameDepthFrameBuffers(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), batch.getShader());
		lightRenderer =
				new LightRenderer(lightManager, lightColliderManager, gameFBOs, postProcessManager, true, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), false, useBloom);
		// The same controller listens for light collisions and Box2D contacts.
		lightGameManager.registerLightColliderListener(collisionController);

		world.setContactListener(collisionController);

		//	will cause light collisions
		objectManager = new GameObjectManager(gameDefaults, world, worldType, units, lightGameManager,
				lightManager, gameFBOs, screenShake, timeManager);
		objectManager.setTileMap(getTS().getTileMap());
		objectManager.createGameObjects(levelConstants, getTS().getSameAsSave());

		playerUI = new PlayerUI(batch, objectManager.getPlayer());

		// A background is only loaded when the level names one and getSameAsSave is true. An index
		// outside this world type's background list leaves bg null, and draw then skips both
		// background passes.
		if(levelConstants.has("backgroundTexture") && getTS().getSameAsSave()) {
			JsonValue editorConstants = gameDefaults.get("editor");
			String[] backgrounds = editorConstants.get(worldType.getName()).asStringArray();
			int index = levelConstants.getInt("backgroundTexture");

			if(index >= 0 && index < backgrounds.length) {
				bg = new Texture(Gdx.files.internal(String.format("Background/%s.png", backgrounds[levelConstants.getInt("backgroundTexture")])));
			}
		}

		border = new BorderObject(world, worldType.getSizeX() * tileSize, worldType.getSizeY() * tileSize,
				tileSize, units);

		// The border reports Box2D units, and multiplying by units gives the screen coordinates
		// the camera works in.
		camera.setBorderBounds(
				border.getMinX() * units, border.getMinY() * units,
				border.getMaxX() * units, border.getMaxY() * units
		);

		aiController = new AIController(getTS().getTileMap(), worldType.getSizeX(), worldType.getSizeY(), tileSize);
		cps = new CPUParticleSystem(gameDefaults.get("particles"), world, units, CollisionFilters.PARTICLE_SYSTEM_SOLID_FILTER);

		// Only the level with this prefix gets this extra light, which casts no shadow.
		if (prefix.equals("level-15")) {
			PointLight light = lightManager.addPointLight(
					250f, 850f, 1500f, new Color(1f, 1f, 1f, 1f), 1f);
			light.setIsActive(true);
			light.setCastShadow(false);
		}

	}

	/**
	 * Runs one frame: updates the game with the time-scaled delta and draws with the real delta.
	 */
	@Override
	public void render(float delta) {
		// Level time advances only while active and stops once completion is registered, so the
		// clock freezes when the exit reports completion.
		if (active && !completionReported) {
			totalTime += delta;
		}
		// drawn holds the particle flags already spawned and is cleared after more than one second
		// of level time. Because totalTime stops while inactive or after completion, this reset
		// stops too.
		if(totalTime - lastUpdateTime > 1f) {
			drawn = 0;
			lastUpdateTime = totalTime;
		}

		// Game logic gets the time-scaled delta, which the death time effect slows, while drawing
		// gets the real frame delta.
		float gameDelta = timeManager.update(delta);

		// The order matters. preUpdate moves the camera before anything draws, and postUpdate
		// checks the end of the level against this frame's physics and animations.
		if (active && preUpdate(gameDelta)) {
			preDraw(delta);
			update(gameDelta);
			draw(delta);
			postUpdate(gameDelta);
			postDraw(delta);
			finalDraw(gameDelta);
		}

	}
	/**
	 * Sets the LevelManager reference (used for results screen)
	 */
	public void setLevelManager(LevelManager levelManager) {
		this.levelManager = levelManager;
	}

	protected boolean preUpdate(float dt) {
		// The depth buffer is cleared too: the foreground passes draw onto the screen with a depth test.
		ScreenUtils.clear(.39f, .58f, .93f, 1.0f, true);

		// These two instant-input bits each step the camera zoom, with opposite arguments.
		if((input.getInstantMask() & ICI.N) == ICI.N) {
			camera.deltaZoom(true);
		}

		if((input.getInstantMask() & ICI.M) == ICI.M) {
			camera.deltaZoom(false);
		}

		// Camera controls

		screenShake.update(dt);

		// Set the default target to the player
		if (objectManager.getPlayer() != null) {
			camera.setTarget(objectManager.getPlayer().getWorldPosX(), objectManager.getPlayer().getWorldPosY());
		} else {
			// focus on the center of the map
			camera.setTarget(camera.maxViewportWidth() / 2f * units, camera.maxViewportHeight() / 2f * units);
		}

		camera.update(dt, screenShake);

		/* ------------------------------------------------------------------------------------------ */
		// Particle stuff
		if ((worldInfo & DUST) == DUST && (drawn & DUST) == 0) {
			/* Add some amount of dust particles */
			addDustParticles();
			// Marking DUST in drawn limits dust to one batch of ten until the one-second reset
			// above.
			drawn = drawn | DUST;
		}

		// Rain has no drawn check, so it adds one particle every frame.
		if ((worldInfo & RAIN) == RAIN) {
			/* Add some amount of rain particles */
			addRainParticles();
		}

		/* update the particles here because certain particles are dependent on camera position, etc. */
		cps.updateParticles(dt, PSI.BACKGROUND);

		return true; // no pausing code yet
	}

	void TEST(float dt) {
		//<editor-fold desc="silly gui holds games nowadays are so bad">
		System.out.println("FPS: " + Gdx.app.getGraphics().getFramesPerSecond());


		//saturation + and - 0.25
		//brightness + and - 0.25
		//neutralGrading -- check seperately

		boolean change = false;
		if (Gdx.input.isKeyJustPressed(Input.Keys.T)) {
			saturation += 0.25f;
			change = true;
		}
		if (Gdx.input.isKeyJustPressed(Input.Keys.Y)) {
			saturation -= 0.25f;
			change = true;
		}

		if (Gdx.input.isKeyJustPressed(Input.Keys.G)) {
			brightness += 0.25f;
			change = true;
		}

		if (Gdx.input.isKeyJustPressed(Input.Keys.H)) {
			brightness -= 0.25f;
			change = true;
		}

		if (Gdx.input.isKeyJustPressed(Input.Keys.I)) {
			neutralGrading = !neutralGrading;
			if (neutralGrading) {
				postProcessManager.setLiftGammaGain(Color.BLACK, Color.WHITE, Color.WHITE);
			} else {
				postProcessManager.setLiftGammaGain(lift, gamma, gain);
			}
		}

		if (change) {
			postProcessManager.setSaturation(saturation);
			postProcessManager.setBrightness(brightness);
		}
		//</editor-fold>
	}

	/**
	 * The core gameplay loop of this world.
	 * Steps the physics, updates objects, tiles, the player, particles, light collisions and enemies.
	 */
	protected void update(float dt) {

		// Update stuff
		world.step(dt, WORLD_VELOC, WORLD_POSIT);
		objectManager.handleObjectDeletion();
		objectManager.updateObjects(dt, cps);
		getTS().updateTiles(camera, dt);
		PlayerObject player = objectManager.getPlayer();

		if (player != null) {
			player.updatePlayer(dt, camera);
			// The player is clamped inside the border after its own update, so its position stays
			// within the level bounds each frame.
			player.setPosition(border.constrainX(player.getBoxPosX()), border.constrainY(player.getBoxPosY()));
		}
		playerUI.updatePlayerUI();

		cps.updateParticles(dt, PSI.MIDDLEGROUND);

		/* with object updates, update lights are there are light collisions
		 * Really this will just make sure the light collisions are up to date, such that our lighting solution always executes with
		 * accurate collisions.
		 * */
		lightGameManager.updateAllLightCollisions();

		// Enemy AI is skipped in the LevelEditor subclass, which reuses this loop.
		if (!(this instanceof LevelEditor) && objectManager != null) {
			aiController.updateEnemies(dt, objectManager.getEnemies(), objectManager.getPlayer());
		}
	}


	/**
	 * Checks for level completion and player death and opens the matching end screen.
	 */
	protected void postUpdate(float dt) {
		cps.updateParticles(dt, PSI.FOREGROUND);
		for (Iterator<StructureObject> it = objectManager.getStructures().iterator(); it.hasNext(); ) {
			StructureObject s = it.next();
			if (s instanceof Exit exit) {
				/* Check if we're inside an exit */
				if (exit.isLevelComplete() && !completionReported) {
					completionReported = true;
					objectManager.getPlayer().beginWin();

					/* Can remove this if we don't like it */
					camera.changeFOV(deathWinFOV);
				}

				// The results screen waits for the win animation to finish. endScreenShown limits
				// onWin to a single call, even with several exits.
				if (completionReported && !endScreenShown && objectManager.getPlayer().getFinishedWinAnimation()) {
					onWin();
				}
			}
		}

		// This makes sure if we are dead, we are not complete
		if (objectManager.getPlayer() != null && objectManager.getPlayer().getIsDead() && !deathReported && !completionReported) {
			// Death is ignored once a win is registered, so a player who dies after reaching the
			// exit still gets the results screen.
			deathReported = true;
			camera.changeFOV(deathWinFOV);
			timeManager.addTimeEffect(1f, 0f, TimeManager.DefaultTimeEffectFunctions.LinearFallOff);
		}

		// The player is non-null here because deathReported is only set after a null check.
		if (deathReported && !endScreenShown && objectManager.getPlayer().getFinishedDeathAnimation()) {
			onDeath();
		}
	}

	protected void preDraw(float dt) {
		// The phase is opened and the batch ended before the particles draw, because they draw
		// through the camera rather than this batch.
		gameFBOs.setCurrentDrawPhase(GDFBI.DrawPhase.Diffuse, batch, camera);
		batch.end();
		cps.drawParticles(camera);
	}

	protected void draw(float dt) {
		
		/* All of the passes will be ordered depending on what we draw, all we do is draw what we see
		 *  and then our shader will take care of it
		 */

		getTS().drawTiles(camera);

		gameFBOs.resetSpriteBatch();
		objectManager.drawObjects(batch);
		batch.end();

		cps.drawParticles(camera);

		gameFBOs.endCurrentDrawPhase();

		if (bg != null) {
			// The background covers the whole world, sizeX by sizeY tiles times tileSize, and is
			// drawn in two passes with swapped preDrawBackground flags.
			gameFBOs.preDrawBackground(true, false);
			gameFBOs.setDrawDepth(DrawDepths.BACKGROUND_DRAW_DEPTH);
			batch.draw(bg, 0f, 0f, worldType.getSizeX() * tileSize, worldType.getSizeY() * tileSize);
			batch.end();

			gameFBOs.preDrawBackground(false, true);
			batch.draw(bg, 0f, 0f, worldType.getSizeX() * tileSize, worldType.getSizeY() * tileSize);
			batch.end();
			gameFBOs.endDrawBackground();
		}

		gameFBOs.setCurrentDrawPhase(GDFBI.DrawPhase.Emissive, batch, camera);
		objectManager.drawEmissive(batch);
		batch.end();
		gameFBOs.endCurrentDrawPhase();
		gameFBOs.resetState();

		// Lights are drawn after the diffuse, background and emissive passes above have been
		// written.
		lightRenderer.drawLights(camera);

	}

	protected void postDraw(float dt) {
		cps.drawParticles(camera);
	}

	protected void finalDraw(float dt) {
		// This runs after the lighting pass and postDraw particles.
		batch.begin(camera);
		objectManager.finalDrawObjects(batch);

		// Toggle debug drawing on the press of the debug input
		if ((input.getInputMask() & ICI.DEBUG) == ICI.DEBUG) {
			// Toggles only on the press edge. wasDebug stays true while the input is held, so
			// holding it does not flip debug every frame.
			if (!wasDebug) {
				wasDebug = true;
				debug = !debug;
			}
		} else {
			wasDebug = false;
		}

		if (debug) {
			getTS().drawDebug(batch);
			border.drawDebug(batch);
			lightGameManager.drawDebug(batch);
			objectManager.drawDebugLines(batch);
		}

		batch.end();

		// Now draw UI
		playerUI.render(dt);

		// End screens are drawn after the player UI, on top of it.
		if (completionReported && resultsScreen != null) {
			resultsScreen.render(dt);
		}

		if (deathReported && deathScreen != null) {
			deathScreen.render(dt);
		}
	}

	/**
	 * Handles death logic
	 */
	private void onDeath() {
		// Set first, so postUpdate never opens a second end screen.
		endScreenShown = true;
		playerUI.setActive(false);
		deathScreen = new DeathScreen(batch, assets, levelConstants, prefix);
		deathScreen.setListener(listener);
		Gdx.input.setInputProcessor(deathScreen.getStage());
	}

	/**
	 * Handles win screen
	 */
	private void onWin() {
		endScreenShown = true;
		playerUI.setActive(false);
		// Completion is only saved when a LevelManager was set. Without one, the results screen
		// still appears.
		if (levelManager != null) {
			levelManager.markCompleted(prefix);
		}
		resultsScreen = new ResultsScreen(batch, objectManager.getPlayer(), this, prefix, levelConstants, getTotalTime(), assetDirectory);
		resultsScreen.setListener(listener);

		// Force viewport update for new screen size
		resultsScreen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		// Set input to the results screen
		Gdx.input.setInputProcessor(resultsScreen.getStage());
	}

	protected TileSystem getTS() {
		return ts;
	}

	protected void makeTileSystem() {
		ts = new TileSystem(gameDefaults.get("tiles"), String.format("levels/%s/saveTiles.txt", prefix),
				tileSize, worldType, world, units);
	}

	public void setAssets(AssetDirectory assets) {
		this.assets = assets;
	}

	@Override
	public void show() {
		// Usefull if we come here (to the same prefix level) form level editor
		if (cps != null) {
			cps.clear();
		}
		active = true;

		CursorManager.getInstance().setCursor(CursorManager.CursorType.Game);

		// Set Input Processor based on which UI is active
		if (endScreenShown && resultsScreen != null) {
			// Results screen is active
			Gdx.input.setInputProcessor(resultsScreen.getStage());
		} else if (endScreenShown && deathScreen != null) {
			// death screen is active
			Gdx.input.setInputProcessor(deathScreen.getStage());
		} else {
			// Game is active
			Gdx.input.setInputProcessor(null);
		}

	}

	/**
	 * Resize the screen
	 */
	public void resize(int width, int height) {
		// Any of these may be null before it is built or after dispose, so each one is checked.
		if (playerUI != null) {
			playerUI.getStage().getViewport().update(width, height, true);
		}
		if (gameFBOs != null) {
			gameFBOs.rebuild(width, height);
		}
		if (lightRenderer != null) {
			lightRenderer.rebuild(width, height);
		}
		if (resultsScreen != null) {
			resultsScreen.getStage().getViewport().update(width, height, true);
		}
		if (deathScreen != null) {
			deathScreen.resize(width, height);
		}
	}

	/**
	 * Called when the Screen is paused.
	 * <p>
	 * This is usually when it's not active or visible on screen. An Application is
	 * also paused before it is destroyed.
	 */
	public void pause() {
		// This makes sure a touch performed on one menu is not performed on another
		input.forceClear(true);

		active = false;
	}

	/**
	 * Called when the Screen is resumed from a paused state.
	 * <p>
	 * This is usually when it regains focus.
	 */
	public void resume() {
		// This makes sure a touch performed on one menu is not performed on another
		input.forceClear(false);

		active = true;
	}

	@Override
	public void hide() {
		active = false;

		// Ends any open draw phase so the frame buffers are not left in one when another screen
		// takes over.
		if (gameFBOs != null) {
			gameFBOs.endCurrentDrawPhase();
			gameFBOs.resetState();
		}

	}


	/**
	 * Sets the ScreenListener for this mode
	 * <p>
	 * The ScreenListener will respond to requests to quit.
	 */
	public void setListener(GameStateListener listener) {
		this.listener = listener;
	}

	/** Get total time in seconds */
	public float getTotalTime() {
		return totalTime;
	}

	/** Check if level is completed */
	public boolean isLevelCompleted() {
		return completionReported;
	}

	public String getStringTime() {
		// Fractions are dropped and minutes are not capped; for example, 125.7 seconds gives
		// "02:05" and 6000 seconds gives "100:00".
		int secsTotal = (int) totalTime;
		int mins = secsTotal / 60;
		int secs = secsTotal % 60;
		return String.format("%02d:%02d", mins, secs);
	}

	/** Check if results screen is currently displayed */
	public boolean isShowingResults() {
		return completionReported && resultsScreen != null;
	}

	/** Check if death screen is currently displayed */
	public boolean isShowingDeath() {
		return deathReported && deathScreen != null;
	}


	/**
	 * Called when the Screen is destroyed.
	 * The screen should delete any resources it allocated.
	 */
	public void dispose() {
		// Dispose particles
		if (cps != null) {
			// Each resource is nulled after disposal, so a second dispose, or the call at the
			// start of createGameObjects, never frees it twice.
			cps.dispose();
			cps = null;
		}

		// Dispose background texture
		if (bg != null) {
			bg.dispose();
			bg = null;
		}

		// Dispose playerUI
		if (playerUI != null) {
			playerUI.dispose();
			playerUI = null;
		}

		// Dispose object manager
		if (objectManager != null) {
			objectManager.dispose();
			objectManager = null;
		}

		// Dispose world if any
		if (world != null) {
			world.dispose();
			world = null;
		}

		if (lightRenderer != null){
			lightRenderer.dispose();
			lightRenderer = null;
		}

		if (gameFBOs != null) {
			gameFBOs.dispose();
			gameFBOs = null;
		}
	}

	/* ---------------------------------------------------------------------------------------------- */
	/* Particle Effects */
	/* ---------------------------------------------------------------------------------------------- */
	private void addRainParticles() {
		cps.setBaseParticle(40706, 5f, 1, 10);
		// Spawn x is a random point from half a viewport left of the view to half a viewport right
		// of it (-0.5 to 1.5 widths). Spawn y lies 1 to 1.2 heights above the view's bottom, just
		// over the top, so particles fall into view.
		cps.setParticleOrientation(camera.position.x - camera.viewportWidth / 2 + camera.viewportWidth * (float) (Math.random() * 2 - 0.5),
				camera.position.y - camera.viewportHeight / 2 + camera.viewportHeight * (float) (Math.random() / 5 + 1),
				0,
				((float) Math.random() - 0.5f) * 100,
				-100);
		cps.setParticleColor(PSI.getPackedHSV(159, 125, 255, 255));
		cps.setParticleTextureData(PSI.ShaderType.Square, 0, 10, 5);
		cps.nextParticle();
	}

	private void addDustParticles() {
		// Ten dust particles per batch, spread above the view like rain but drifting straight
		// down.
		for (int i = 0; i < 10; i++) {
			cps.setBaseParticle(9248, 10f, 5, 5);
			cps.setParticleOrientation(camera.position.x - camera.viewportWidth / 2 + camera.viewportWidth * (float) (Math.random() * 2 - 0.5),
					camera.position.y - camera.viewportHeight / 2 + camera.viewportHeight * (float) (Math.random() / 5 + 1),
					0,
					0,
					-30);
			cps.setParticleColor(PSI.getPackedHSV(0, 0, 255, 125));
			cps.setParticleTextureData(PSI.ShaderType.Circle);
			cps.nextParticle();
		}
	}

	private void addFurnitureGlitter(float px, float py, float width, float height) {
		for (int i = 0; i < 10; i++) {
			cps.setBaseParticle(73824, 5f, 3, 3);
			double angle = Math.random();
			// Positions fall inside an ellipse with half-width width/2 and half-height height/2,
			// centred on (px, py).
			cps.setParticleOrientation(px + width / 2 * (float) (Math.random() * Math.cos(angle * 2 * Math.PI)),
					py + height / 2 * (float) (Math.random() * Math.sin(angle * 2 * Math.PI)));
			cps.setParticleColor(PSI.getPackedHSV(43, 255, 255, 62), PSI.getPackedHSV(43, 0, 255, 62));
			cps.setParticleTextureData(PSI.ShaderType.Circle);
			cps.nextParticle();
		}
	}

	/**
	 * Set the asset directory for themes
	 */
	public void setAssetDirectory(AssetDirectory directory) {
		this.assetDirectory = directory;
	}

	protected AssetDirectory assetDirectory;
}
