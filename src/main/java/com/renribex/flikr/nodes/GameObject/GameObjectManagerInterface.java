package com.renribex.flikr.nodes.GameObject;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.nodes.GameObject.Collectibles.CI;
import com.renribex.flikr.nodes.GameObject.Collectibles.CollectableObject;
import com.renribex.flikr.nodes.GameObject.Entity.Enemy.Enemy;
import com.renribex.flikr.nodes.GameObject.Entity.PlayerObject;
import com.renribex.flikr.nodes.GameObject.Structures.DialogueObject.DialogueObject;
import com.renribex.flikr.nodes.GameObject.Structures.FurnitureObjects.FurnitureObject;
import com.renribex.flikr.nodes.GameObject.Structures.Lights.BaseLightGameObject;
import com.renribex.flikr.nodes.GameObject.Structures.Lights.LightFurnitureObject;
import com.renribex.flikr.nodes.GameObject.Structures.PlatformGenerator.PlatformObject.PlatformObject;
import com.renribex.flikr.nodes.GameObject.Structures.StickyObjects.CrystalObject.CrystalObject;
import com.renribex.flikr.nodes.GameObject.Structures.StructureObject;
import com.renribex.flikr.particleSystem.CPUParticleSystem;

import edu.cornell.gdiac.graphics.SpriteBatch;

/**
 * The manager owns the level's game objects. It creates them, keeps them in per-kind arrays,
 * updates and draws them, and disposes them.
 */
public interface GameObjectManagerInterface {

    /**
     * Update all objects within dt
     *
     * @param dt
     */
    public void updateObjects(float dt, CPUParticleSystem cps);

    /**
     * Creates and returns the player for the level
     */
    public PlayerObject createPlayer();

    /**
     * Creates the proper LightGameobject based on the name
     *
     * @param name x   y
     */
    public BaseLightGameObject createLightGameObject(
            BaseLightGameObject.LightGameObjectsType name, float x, float y);

    /**
     * Returns the player for this level.
     *
     * @return
     */
    public PlayerObject getPlayer();

    /**
     * Returns an array of the enemies to be drawn/updated.
     *
     * @return
     */
    public Array<Enemy> getEnemies();

    /**
     * Returns an array of the collecatables to be drawn/updated
     *
     * @return
     */
    public Array<CollectableObject> getCollectables();

    /**
     * Returns an array of structures to be drawn/updated
     *
     * @return
     */
    public Array<StructureObject> getStructures();

    /**
     * Returns an array of dialogue objects to be drawn/updated
     *
     * @return
     */
    public Array<DialogueObject> getDialogueObjects();

    /**
     * Returns an array of platform and crystal objects to be drawn/updated
     *
     * @return
     */
    public Array<GameObject> getPlatformCrystal();

    /**
     * sets the tilemap for the GOM.
     *
     * @param tileMapValue
     */
    public void setTileMap(byte[] tileMapValue);


    /**
     * Creates enemies
     *
     * @return
     */
    public Enemy createEnemy();


    /**
     * Creates collectables
     *
     * @param name
     * @return
     */
    public CollectableObject createCollectable(CI.CollectableType name);


    /**
     * Creates structures
     *
     * @param name
     * @return
     */
    public GameObject createStructure(String name);

    /**
     * These factories look objects up by a name key; which names are valid is left to the
     * implementation.
     */
    public FurnitureObject createFurniture(String name);

    public FurnitureObject createFlatFurniture(String name);

    public FurnitureObject createFrame(String name);

    public PlatformObject createPlatform(String name);

    /**
     * The crystal is built against an existing platform, so that platform must be created first.
     */
    public CrystalObject createCrystal(String name, PlatformObject platform);

    public LightFurnitureObject createLightFurniture(String name);

        /**
         * Handles the adding (if there is any) of objects with the
         * game object manager (e.g. storing them to an array for bookkeeping
         */
    public void addEnemy(Enemy newEnemy);

    /**
     * Like addEnemy, this registers the object for bookkeeping.
     */
    public void addCollectable(CollectableObject newCollectable);

    /**
     * Like addEnemy, this registers the structure for bookkeeping.
     */
    public void addStructure(StructureObject newStructure);

    /**
     * Like addEnemy, this registers the dialogue object for bookkeeping.
     */
    public void addDialogueObject(DialogueObject dialogueObject);

    /**
     * A platform and its crystal are registered together; getPlatformCrystal returns both kinds in
     * one array.
     */
    public void addPlatformCrystal(PlatformObject newPlatform, CrystalObject newCrystal);

    /**
     * Create and add all objects.
     *
     * @param constants
     */
    public void createGameObjects(JsonValue constants, boolean sameAsSave);

    /**
     * Handles object deletion.
     */
    public void handleObjectDeletion();

    /**
     * Sets up the GOM for editor
     */
    public void setEditing();


    /**
     * Called to draw objects that are behind entities
     *
     * @param sb
     */
    public void drawObjects(SpriteBatch sb);

    /**
     * This is the counterpart of drawObjects, which draws what sits behind entities; the order of
     * the two calls decides layering.
     */
    public void finalDrawObjects(SpriteBatch sb);

    /**
     * Called to draw object normals.
     *
     * @param sb
     */
    public void drawObjectNormals(SpriteBatch sb);

    /**
     * Called to draw emissive textures.
     *
     * @param sb
     */
    public void drawEmissive(SpriteBatch sb);

    /**
     * Draws the object obstacles
     *
     * @param sb
     */
    public void drawDebugLines(SpriteBatch sb);

    /**
     * disposes of game objects.
     */
    public void dispose();
}
