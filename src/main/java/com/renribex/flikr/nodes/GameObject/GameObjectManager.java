/*
 * Owns every game object in one level: it builds the object generators from the game constants,
 * fills typed lists from level JSON, and runs the per-frame update, deletion, draw and dispose
 * passes over those lists. Positions read from level data are divided by units before they reach
 * setPosition, while rotations and offsets are passed through unchanged. The tile map given to
 * setTileMap is shared state: furniture added through addStructure stamps its tiles into it, and
 * deletion clears them again. setTileMap has to come before createGameObjects for furniture tiles
 * to be stamped, and dispose must be the last call because it nulls the lists that every other
 * pass walks.
 */
package com.renribex.flikr.nodes.GameObject;

import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.Helpers.TimeManager;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.GDFBI;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.LightManager;
import com.renribex.flikr.nodes.GameObject.Collectibles.Battery.BatteryObject;
import com.renribex.flikr.nodes.GameObject.Collectibles.CI;
import com.renribex.flikr.nodes.GameObject.Collectibles.CollectableObject;
import com.renribex.flikr.nodes.GameObject.Entity.Enemy.Enemy;
import com.renribex.flikr.nodes.GameObject.Entity.PlayerObject;
import com.renribex.flikr.nodes.GameObject.Structures.DialogueObject.DialogueObject;
import com.renribex.flikr.nodes.GameObject.Structures.FurnitureObjects.FurnitureGenerator;
import com.renribex.flikr.nodes.GameObject.Structures.FurnitureObjects.FurnitureObject;
import com.renribex.flikr.nodes.GameObject.Structures.Lights.BaseLightGameObject;
import com.renribex.flikr.nodes.GameObject.Structures.Lights.LightBulb;
import com.renribex.flikr.nodes.GameObject.Structures.Lights.LightFurnitureObject;
import com.renribex.flikr.nodes.GameObject.Structures.Lights.LightFurnitureObjectCreator;
import com.renribex.flikr.nodes.GameObject.Structures.Lights.Torch;
import com.renribex.flikr.nodes.GameObject.Structures.PlatformGenerator.PlatformGenerator;
import com.renribex.flikr.nodes.GameObject.Structures.PlatformGenerator.PlatformObject.PlatformObject;
import com.renribex.flikr.nodes.GameObject.Structures.StickyObjects.CrystalObject.CrystalObject;
import com.renribex.flikr.nodes.GameObject.Structures.StickyObjects.StickyObject;
import com.renribex.flikr.nodes.GameObject.Structures.StructureGenerator;
import com.renribex.flikr.nodes.GameObject.Structures.StructureObject;
import com.renribex.flikr.nodes.Global.DrawDepths;
import com.renribex.flikr.nodes.LightGameSystem.LightGameManager;
import com.renribex.flikr.nodes.levelScene.LSI;
import com.renribex.flikr.particleSystem.CPUParticleSystem;
import com.renribex.flikr.playerCamera.ScreenShake;

import edu.cornell.gdiac.graphics.SpriteBatch;

/**
 * Implements CreateGameObjectListener so the player can register this manager (see createPlayer)
 * and ask it to spawn objects through createGameObject.
 */
public class GameObjectManager implements GameObjectManagerInterface, CreateGameObjectListener{
    // World settings and Game Object Generators
    private final World world;
    /**
     * Divisor applied to each x and y taken from level data before it is handed to setPosition.
     */
    private final float units;
    /**
     * Its getSizeX and getSizeY feed enemy construction and furniture tile stamping.
     */
    private LSI.WorldType worldType;
    private int tileSize;
    /**
     * Furniture, frames and flat furniture all use FurnitureGenerator, each built from its own
     * constants group.
     */
    private FurnitureGenerator furnitureGenerator;
    private LightFurnitureObjectCreator lightFurnitureCreator;
    private PlatformGenerator platformGenerator;
    private StructureGenerator structureGenerator;
    private FurnitureGenerator framesGenerator;
    private FurnitureGenerator flatFurnitureGenerator;
    // Game Object Helpers
    private final GDFBI gameFBOs;
    private final LightGameManager lightGameManager;
    private final LightManager lightManager;
    private final TimeManager timeManager;
    private final ScreenShake screenShake;
    // Game Object Data Constants
    private JsonValue lumi;
    private JsonValue moth;
    private JsonValue battery;
    private JsonValue lightBulbConstants;
    private JsonValue torchConstants;
    private JsonValue furnitureListConstants;
    private final JsonValue lightFurnitureConstants;
    private JsonValue platformCrystalConstants;
    private JsonValue structureConstants;
    private JsonValue framesConstants;
    private JsonValue flatFurnitureConstants;
    // Game Objects
    private PlayerObject player;
    private Array<Enemy> enemies;
    private Array<CollectableObject> collectables;
    private Array<BaseLightGameObject> lights;
    /**
     * Holds platform and crystal pairs in fixed slots: platform at even indexes, crystal or null
     * at the next odd index.
     */
    private Array<GameObject> platformCrystal;
    private Array<StructureObject> structures;
    private Array<DialogueObject> dialogueObjects;
    /**
     * Null until setTileMap is called; addStructure stamps furniture tiles only while it is
     * non-null.
     */
    private byte[] tileMap;

    /**
     * The keys "tileSize" and "lightGameObjects" must exist, because getInt throws on a missing
     * name and the torch and bulb entries are read straight from the lightGameObjects child.
     */
    public GameObjectManager (JsonValue gameConstants,  World world, LSI.WorldType worldType, float units, LightGameManager lightGameManager, LightManager lightManager, GDFBI gameFBOs, ScreenShake screenShake, TimeManager timeManager) {
        this.world = world;
        this.worldType = worldType;
        this.units = units;
        this.gameFBOs = gameFBOs;
        this.lightGameManager = lightGameManager;
        this.lightManager = lightManager;
        this.screenShake = screenShake;
        this.timeManager = timeManager;
        this.tileSize = gameConstants.getInt("tileSize");
        this.lumi = gameConstants.get("lumi");
        this.moth = gameConstants.get("moth");
        this.battery = gameConstants.get("battery");
        this.furnitureListConstants = gameConstants.get("furniture");
        this.lightFurnitureConstants = gameConstants.get("lightFurnitures");
        this.platformCrystalConstants = gameConstants.get("platformCrystals");
        this.structureConstants = gameConstants.get("structures");
        this.framesConstants = gameConstants.get("frames");
        this.flatFurnitureConstants = gameConstants.get("flatFurniture");
        // A missing "lightGameObjects" entry gives null here, and the next two lines would then
        // fail.
        JsonValue lightGameObjectConstants = gameConstants.get("lightGameObjects");
        torchConstants = lightGameObjectConstants.get("torch");
        lightBulbConstants = lightGameObjectConstants.get("lightBulb");

         // Array of game objects
        enemies = new Array<>();
        collectables = new Array<>();
        structures = new Array<>();
        dialogueObjects = new Array<>();
        lights = new Array<>();
        platformCrystal = new Array<>();

        // Each generator receives the world and units, so the bodies it builds belong to the same
        // physics world as the rest of the level.
        furnitureGenerator = new FurnitureGenerator(furnitureListConstants, world, units);
        lightFurnitureCreator = new LightFurnitureObjectCreator(lightFurnitureConstants, world, units, lightGameManager);
        platformGenerator = new PlatformGenerator(platformCrystalConstants, world, units, lightManager);
        structureGenerator = new StructureGenerator(structureConstants, lightGameManager, lightManager, world, units);
        // Same generator class as furniture but fed the frames group, so names are resolved
        // against that list.
        framesGenerator = new FurnitureGenerator(framesConstants, world, units);
        flatFurnitureGenerator = new FurnitureGenerator(flatFurnitureConstants, world, units);
    }

    /**
     * Update the GameObjects:
     *      LightGameObjects
     *      Structures
     *      DialogueObjects
     *      Platforms and Crystals
     * @param dt Time step
     * @param cps Particle system used to spawn particles
     */
    @Override
    public void updateObjects(float dt, CPUParticleSystem cps) {

        // Each object spawns particles from its state before update advances it this frame.
        // Enemies and collectables are not stepped in this method.
        for(BaseLightGameObject l : lights) {
            l.spawnParticles(cps);
            l.update(dt);
        }

        for(StructureObject o : structures) {
            o.spawnParticles(cps);
            o.update(dt);
        }

        for(DialogueObject d : dialogueObjects) {
            d.spawnParticles(cps);
            d.update(dt);
        }

        // Odd slots hold null for platforms without a crystal. Platforms and crystals are updated
        // without spawning particles.
        for(GameObject go : platformCrystal) {
            if(go != null) {
                go.update(dt);
            }
        }
    }

    @Override
    public Array<Enemy> getEnemies() { return enemies; }

    @Override
    public Array<CollectableObject> getCollectables() { return collectables; }

    @Override
    public Array<StructureObject> getStructures() { return structures; }

    @Override
    public Array<DialogueObject> getDialogueObjects() { return dialogueObjects; }

    @Override
    public Array<GameObject> getPlatformCrystal() { return platformCrystal; }

    /**
     * Set the tileMap for this level
     *
     * @param tileMap Byte array with tile information
     */
    @Override
    public void setTileMap(byte[] tileMap) {
        // Stores the caller's array reference, so tiles stamped or cleared later change the
        // caller's array too.
        this.tileMap = tileMap;
    }

    /**
     * Create a player object using the constants in the gameConstants file.
     * Uses the localPosition from the json file.
     *
     * @return Return instance of PlayerObject
     */
    @Override
    public PlayerObject createPlayer() {
        // Falls back to the x and y stored under the lumi constants.
        return createPlayer(lumi.getFloat("x"), lumi.getFloat("y"));
    }

    public PlayerObject createPlayer(float initialPosX, float initialPosY){
        // Builds a new player on each call without storing it in the player field;
        // createGameObjects does that assignment.
        PlayerObject player = new PlayerObject(world, units, lumi, initialPosX, initialPosY, lightGameManager, screenShake);
        // Lets the player call back into createGameObject to spawn objects owned by this manager.
        player.registerGameObjectCreatorListener(this);
        return player;
    }

    @Override
    public BaseLightGameObject createLightGameObject(BaseLightGameObject.LightGameObjectsType type, float initialPosX, float initialPosY) {
        BaseLightGameObject light;
        // The created light is put into lights right here, so it is updated, drawn and deleted
        // with the others with no separate add call.
        switch (type) {
            case Torch:
                light =  new Torch(world, units, lightGameManager, torchConstants, initialPosX, initialPosY);
                break;
            case LightBulb:
                light = new LightBulb(world, units, lightGameManager, lightBulbConstants, initialPosX, initialPosY);
                break;
            default:
                light = null;
                break;
        }
        lights.add(light);
        return light;
    }

    /**
     * Return the player object
     *
     * @return PlayerObject created by the GameObjectManager
     */
    @Override
    public PlayerObject getPlayer() {
        // May return null before createGameObjects runs or after dispose.
        return player;
    }

    /**
     * Create an enemy object using the constants in the gameConstants file.
     * Creates a new enemy at the localPosition (0,0)
     *
     * @return Return an enemy object created by the GameObjectManager
     */
    @Override
    public Enemy createEnemy() {
        // The returned enemy is not tracked until it is passed to addEnemy.
        return createEnemy(0,0);
    }

    public Enemy createEnemy(float x, float y) {
        // The enemy receives the product of the world type's two sizes, for example 40 by 30 gives
        // 1200, along with tileSize and units.
        return new Enemy(world, moth, x, y, worldType.getSizeX() * worldType.getSizeY(), tileSize, units);
    }

    /**
     * Create a collectable object using the constants in the gameConstants file.
     * Creates a new collectable object at the localPosition (0,0)
     *
     * @return Return a collectable object created the GameObjectManager
     */
    @Override
    public CollectableObject createCollectable(CI.CollectableType type) {
        // Like createEnemy, the result is not tracked until addCollectable is called.
        return createCollectable(type,0,0);
    }

    public CollectableObject createCollectable(CI.CollectableType type, float x, float y) {

        // Battery and the default label share one branch, so every collectable type yields a
        // BatteryObject.
        switch (type) {
            case Battery:
            default:
                return new BatteryObject(world, x, y, battery, units);
        }
    }

    /**
     * Generate a structure Object at the origin with no rotation
     *
     * @param name Structure name
     * @return StructureObject
     */
    @Override
    public StructureObject createStructure(String name) {
        // Places the structure at the origin with rotation 0 by chaining to the four-argument
        // form.
        return createStructure(name, 0,0, 0);
    }


    /**
     * Generate a structure Object at localPosition with no rotation
     *
     * @param name Structure name
     * @param x Simulation x position of the structure
     * @param y Simulation y position of the structure
     * @return StructureObject
     */
    public StructureObject createStructure(String name, float x, float y) {
        return createStructure(name, x, y, 0);
    }

    /**
     * Generate a structure Object with localPosition and rotation
     *
     * @param name Structure name
     * @param x Simulation x position of the structure
     * @param y Simulation y position of the structure
     * @param rotation Rotation of the structure
     * @return structureObject
     */
    public StructureObject createStructure(String name, float x, float y, float rotation) {
        // The structure is looked up by name. With units 64, an x of 320 becomes 5 and a y of 128
        // becomes 2. The result is not added to structures until the caller calls addStructure.
        StructureObject so = structureGenerator.generateStructure(name);
        so.setPosition(x/units, y/units);
        so.setRotation(rotation);
        return so;
    }

    /**
     * Return Furniture object with name
     *
     * @param name Furniture name
     * @return FurnitureObject at the origin
     */
    @Override
    public FurnitureObject createFurniture(String name) {
        // Origin placement for each of the three furniture kinds is done by chaining to their
        // positioned overloads.
        return createFurniture(name, 0, 0);
    }

    @Override
    public FurnitureObject createFlatFurniture(String name) {
        return createFlatFurniture(name, 0, 0);
    }

    @Override
    public FurnitureObject createFrame(String name) {return createFrame(name, 0, 0);}

    @Override
    public PlatformObject createPlatform(String name) {
        // Sets no position; createGameObjects positions platforms afterwards.
        return platformGenerator.generatePlatform(name);
    }

    @Override
    public CrystalObject createCrystal(String name, PlatformObject platformObject) {
        // The crystal is generated against the given platform object.
        return platformGenerator.generateCrystal(name, platformObject);
    }

    /***
     * Return furniture object with name at localPosition(x,y)
     *
     * @param name Furniture name
     * @param x Simulation x position of the furniture
     * @param y Simulation y position of the furniture
     * @return FurnitureObject at the given position
     */
    public FurnitureObject createFurniture(String name, float x, float y) {
        // Resolved by name from the furniture constants, then placed at x and y divided by units.
        FurnitureObject furnitureObject =  furnitureGenerator.generateFurniture(name);
        furnitureObject.setPosition(x/units, y/units);

        return furnitureObject;
    }

    public FurnitureObject createFlatFurniture(String name, float x, float y) {
        FurnitureObject flatFurnitureObject = flatFurnitureGenerator.generateFurniture(name);
        // Flat furniture and frames are plain FurnitureObjects from different generators;
        // subtypeTag is the only field set here that tells them apart.
        flatFurnitureObject.subtypeTag = "flatFurniture";
        flatFurnitureObject.setPosition(x/units, y/units);
        return flatFurnitureObject;
    }

    public FurnitureObject createFrame(String name, float x, float y) {
        FurnitureObject frameObject = framesGenerator.generateFurniture(name);
        frameObject.subtypeTag = "frame";
        frameObject.setPosition(x/units, y/units);
        return frameObject;

    }

    @Override
    public LightFurnitureObject createLightFurniture(String name) {
        // Defaults to the origin, rotation 0 and scale 1.0.
        return createLightFurniture(name, 0, 0, 0, 1.0f);
    }

    public LightFurnitureObject createLightFurniture(String name, float x, float y) {
        return createLightFurniture(name, x, y, 0, 1.0f);
    }

    public LightFurnitureObject createLightFurniture(String name, float x, float y, float rotation, float scale) {
        // Rotation and scale are given to the creator when the object is built; only the position
        // is set afterwards and divided by units.
        LightFurnitureObject lightFurnitureObject = lightFurnitureCreator.createLightFurniture(name, rotation, scale);
        lightFurnitureObject.setPosition(x/units, y/units);
        return lightFurnitureObject;
    }

    /**
     * Add the passed enemy object to the GameManager.
     *
     * @param enemy Enemy object created externally
     */
    @Override
    public void addEnemy(Enemy enemy) {
        enemies.add(enemy);
    }

    /**
     * Add the passed collectable object to the GameManager.
     *
     * @param collectable Collectable to be added to the GameManager
     */
    @Override
    public void addCollectable(CollectableObject collectable) {
        collectables.add(collectable);
    }

    /**
     * Add the structure object to the GameManager
     *
     * @param structure Structure object to be added to the GameManager
     */
    @Override
    public void addStructure(StructureObject structure) {
        // Furniture stamps its tiles with true here; handleObjectDeletion calls the same method
        // with false when it removes the object. If no tile map has been set yet, the furniture is
        // still added but no tiles are stamped.
        if(tileMap != null && structure instanceof FurnitureObject) {
            ((FurnitureObject)structure).addFurnitureTiles(tileMap, worldType.getSizeX(), worldType.getSizeY(), tileSize, true);
        }
        // Every structure is added, whether or not tiles were stamped.
        structures.add(structure);
    }

    /**
     * Add the dialogue object to the GameManager
     *
     * @param dialogueObject Dialogue object to be added to the GameManager
     */
    @Override
    public void addDialogueObject(DialogueObject dialogueObject) {
        dialogueObjects.add(dialogueObject);
    }

    @Override
    public void addPlatformCrystal(PlatformObject platformObject, CrystalObject crystalObject) {

        // Always adds two entries, platform first and crystal second, even when the crystal is
        // null. handleObjectDeletion walks the list two slots at a time and casts by position, so
        // it depends on this order.
        platformCrystal.add(platformObject);
        platformCrystal.add(crystalObject);
    }

    /**
     * Create all game objects from JSON file
     * @param levelConstants Level data
     * @param sameAsSave Whether the level data is used beyond the player's position
     */
    @Override
    public void createGameObjects(JsonValue levelConstants, boolean sameAsSave) {
        // Saved player coordinates are used only when sameAsSave is true and the level has a lumi
        // entry; otherwise the constants position is used.
        if(levelConstants.has("lumi") && sameAsSave) {
            JsonValue lumi = levelConstants.get("lumi");
            player = createPlayer(lumi.getFloat("x"), lumi.getFloat("y"));
        }
        else{
            player = createPlayer();
        }

        // When sameAsSave is false, nothing else in levelConstants is read, so the level holds
        // only the player.
        if(!sameAsSave) {
            return;
        }

        if(levelConstants.has("enemies")) {
            JsonValue enemyConstants = levelConstants.get("enemies");
            // Each entry must carry numeric x and y; the enemy is built at those raw coordinates
            // and then tracked.
            for(int i = 0; i < enemyConstants.size; i++) {
                JsonValue enemy = enemyConstants.get(i);
                Enemy e = createEnemy(enemy.getFloat("x"), enemy.getFloat("y"));
                addEnemy(e);
            }
        }

        if(levelConstants.has("collectables")) {
            JsonValue collectableData = levelConstants.get("collectables");
            for(JsonValue b : collectableData) {
                // The "type" string must match a CollectableType constant name exactly, since
                // valueOf throws IllegalArgumentException otherwise.
                this.addCollectable(createCollectable(CI.CollectableType.valueOf(b.getString("type")), b.getFloat("x"), b.getFloat("y")));
            }
        }

        if(levelConstants.has("structures")){
            JsonValue structureData = levelConstants.get("structures");
            for(JsonValue s : structureData) {
                String name = s.getString("name");
                // The generator is called directly so the sticky flag can be set before placement;
                // when the "sticky" key is absent it defaults to true.
                StructureObject so = structureGenerator.generateStructure(name);
                if(so instanceof StickyObject) {
                    ((StickyObject)so).setSticky(s.getBoolean("sticky", true));
                }
                so.setPosition(s.getFloat("x")/units, s.getFloat("y")/units);
                // Rotation is read with getFloat(name), which throws if the key is missing, and it
                // is not scaled by units.
                so.setRotation(s.getFloat("rotation"));
                addStructure(so);
            }
        }

        if(levelConstants.has("furniture")){
            JsonValue furnitureData = levelConstants.get("furniture");
            for(JsonValue f : furnitureData) {
                // Position and rotation are both set before addStructure, the call where furniture
                // tiles are stamped into the tile map.
                FurnitureObject furnitureObject = createFurniture(f.getString("name"), f.getFloat("x"), f.getFloat("y"));
                furnitureObject.setRotation(f.getFloat("rotation"));
                addStructure(furnitureObject);
            }
        }

        if(levelConstants.has("flatFurniture")){
            JsonValue flatFurnitureData = levelConstants.get("flatFurniture");
            for(JsonValue f : flatFurnitureData) {
                // Same steps as plain furniture, but the object comes from the flat furniture
                // generator and is tagged "flatFurniture".
                FurnitureObject furnitureObject = createFlatFurniture(f.getString("name"), f.getFloat("x"), f.getFloat("y"));
                furnitureObject.setRotation(f.getFloat("rotation"));
                addStructure(furnitureObject);
            }
        }

        if(levelConstants.has("frames")) {
            JsonValue frameData = levelConstants.get("frames");
            for(JsonValue f : frameData) {
                // Frames follow the same steps, using the frames generator and the "frame" tag.
                FurnitureObject frameObject = createFrame(f.getString("name"), f.getFloat("x"), f.getFloat("y"));
                frameObject.setRotation(f.getFloat("rotation"));
                addStructure(frameObject);
            }
        }

        if(levelConstants.has("lights")) {
            JsonValue lightData = levelConstants.get("lights");
            for(JsonValue l: lightData) {
                // Entries under "lights" become light furniture placed in structures, not
                // BaseLightGameObjects in lights.
                LightFurnitureObject lf = createLightFurniture(l.getString("name"), l.getFloat("x"), l.getFloat("y"));
                lf.setRotation(l.getFloat("rotation"));
                addStructure(lf);
            }
        }

       if(levelConstants.has("platformCrystal")) {
            JsonValue platformData = levelConstants.get("platformCrystal");
            for(JsonValue p: platformData) {
                // Create the moving platform
                PlatformObject po = createPlatform(p.getString("name"));
                // The target offset is taken from offsetX and offsetY without dividing by units,
                // unlike x and y on the next line; setPosition also receives an extra true here.
                po.setTargetOffset(p.getFloat("offsetX"), p.getFloat("offsetY"));
                po.setPosition(p.getFloat("x")/units, p.getFloat("y")/units, true);
                po.setRotation(p.getFloat("rotation"));
                // Stays null when the entry has no "crystal" child, and the null is still added so
                // the pair layout holds.
                CrystalObject co = null;
                if(p.has("crystal")) {
                    JsonValue c = p.get("crystal");
                    // The crystal is generated from the platform's name and the platform object,
                    // then placed using its own x, y and rotation from the nested entry.
                    co = createCrystal(p.getString("name"), po);
                    co.setSticky(c.getBoolean("sticky", true));
                    co.setPosition(c.getFloat("x")/units, c.getFloat("y")/units);
                    co.setRotation(c.getFloat("rotation"));
                }

                addPlatformCrystal(po, co);
            }
        }

        if(levelConstants.has("text")) {
            JsonValue textData = levelConstants.get("text");
            for(JsonValue t: textData) {
                // The generated structure is cast to DialogueObject, so the name must resolve to a
                // dialogue structure or a ClassCastException is thrown. It is first placed at the
                // origin, and the setPosition below replaces that.
                DialogueObject d = (DialogueObject)createStructure(t.getString("name"));
                // The text offset is passed through unscaled, while the object position is divided
                // by units.
                d.getWizardTextObject().setOffset(t.getFloat("offsetX"), t.getFloat("offsetY"));
                d.setPosition(t.getFloat("x")/units, t.getFloat("y")/units);
                d.getWizardTextObject().setDialogue(t.getString("text"));
                // Goes into dialogueObjects rather than structures, so it is drawn by
                // finalDrawObjects and not by drawObjects.
                addDialogueObject(d);
            }
        }

    }

    /**
     * Remove or destroy all objects that are marked as dirty
     */
    @Override
    public void handleObjectDeletion() {
        // Remove the objects from the lists
        for(int i = enemies.size - 1; i >= 0; i--) {
            // Each list is walked from the end so removeIndex only shifts entries that were
            // already visited. With three entries, removing index 1 moves index 2 down to 1, which
            // has already been checked.
            Enemy e = enemies.get(i);
            if(e.getDirty()) {
                // The enemy is disposed before it leaves the list, and killMoth runs once for each
                // dirty enemy removed this call.
                e.dispose();
                enemies.removeIndex(i);
                if(player != null) {
                    player.killMoth();
                }
            }
        }

        for(int i = collectables.size - 1; i >= 0; i--) {
            CollectableObject c = collectables.get(i);
            if(c.getDirty()) {
                c.dispose();
                collectables.removeIndex(i);
                if(player != null) {
                    // collectItem runs once for each dirty collectable removed.
                    player.collectItem();
                }
            }
        }

        for(int i = structures.size - 1; i >= 0; i--) {
            StructureObject s = structures.get(i);
            if(s.getDirty()) {
                // Remove the tiles from the world
                if(s instanceof FurnitureObject) {
                    ((FurnitureObject)s).addFurnitureTiles(tileMap, worldType.getSizeX(), worldType.getSizeY(), tileSize, false);
                }
                s.dispose();
                structures.removeIndex(i);
            }
        }

        for(int i = dialogueObjects.size - 1; i >= 0; i--) {
            DialogueObject d = dialogueObjects.get(i);
            if(d.getDirty()) {
                d.dispose();
                dialogueObjects.removeIndex(i);
            }
        }

        // Lights created through createLightGameObject are removed here once they are dirty.
        for(int i = lights.size - 1; i >= 0; i--) {
            BaseLightGameObject l = lights.get(i);
            if(l.getDirty()) {
                l.dispose();
                lights.removeIndex(i);
            }
        }

        // Platforms and crystals are stored in pairs: platform at i, crystal (or null) at i+1
        for(int i = platformCrystal.size -2; i >= 0; i-=2) {
            // Starts at size minus 2 and steps by 2, so six entries visit i = 4, 2 and 0. The
            // casts depend on the platform-then-crystal order kept by addPlatformCrystal.
            PlatformObject p = (PlatformObject)platformCrystal.get(i);
            CrystalObject c = (CrystalObject)platformCrystal.get(i+1);

            // Only the platform's dirty flag is checked; the crystal in the same pair is removed
            // with it.
            if(p.getDirty()) {
                if(c != null) {
                    c.dispose();
                }
                p.dispose();
                // The crystal slot is removed before the platform slot. In the other order the
                // crystal would shift into i and the second removal would hit the next pair's
                // platform.
                platformCrystal.removeIndex(i+1);
                platformCrystal.removeIndex(i);
            }
        }
    }

    @Override
    public GameObject createGameObject(GOI.SpawnableObjects object, float x, float y, float rotation) {
        switch (object) {
            case LightBulb:
                return createLightGameObject(BaseLightGameObject.LightGameObjectsType.LightBulb, x, y);
            default:
                return null;
        }
    }

    @Override
    public void setEditing() {
        // Every held object and the player are switched to editing; null crystal slots are
        // skipped.
        for(Enemy e : enemies) {
            e.setEditing();
        }
        for(CollectableObject c : collectables) {
            c.setEditing();
        }
        for(StructureObject s : structures) {
            s.setEditing();
        }
        for(DialogueObject d : dialogueObjects) {
            d.setEditing();
        }
        for(BaseLightGameObject l : lights) {
            l.setEditing();
        }
        for(GameObject go : platformCrystal){
            if(go != null) {
                go.setEditing();
            }
        }

        if(player != null) {
            player.setEditing();
        }
    }

    /**
     * Draw Objects
     *
     * @param batch Sprite batch to be used inside of the camera.
     */
    @Override
    public void drawObjects(SpriteBatch batch) {
        // Groups are drawn in a fixed order, each after its own setDrawDepth: enemies,
        // collectables, structures, platform pairs, lights, then the player. Dialogue objects are
        // left to finalDrawObjects.
        gameFBOs.setDrawDepth(DrawDepths.ENEMY_DRAW_DEPTH);
        for(Enemy e : enemies) {
            e.draw(batch);

        }

        gameFBOs.setDrawDepth(DrawDepths.COLLECTABLE_DRAW_DEPTH);
        for(CollectableObject c : collectables) {
            c.draw(batch);
        }

        gameFBOs.setDrawDepth(DrawDepths.STRUCTURES_DRAW_DEPTH);
        for(StructureObject s : structures) {
            s.draw(batch);
        }

        // No depth change comes before this loop, so platforms and crystals share the structures
        // depth.
        for(GameObject go : platformCrystal){
            if(go != null) {
                go.draw(batch);
            }
        }


        gameFBOs.setDrawDepth(DrawDepths.LIGHTS_DRAW_DEPTH);
        for(BaseLightGameObject l : lights) {
            l.draw(batch);
        }
        gameFBOs.setDrawDepth(DrawDepths.PLAYER_DRAW_DEPTH);
        if(player != null) {
            player.draw(batch);
        }
    }

    /**
     * Should be called after all draw calls for the game have been made.
     *
     * @param batch Sprite batch to be used inside of the camera.
     */
    @Override
    public void finalDrawObjects(SpriteBatch batch) {
        // Sets no draw depth of its own, so it runs at whatever depth gameFBOs last received.
        for(DialogueObject d : dialogueObjects) {
            d.draw(batch);
        }
    }

    @Override
    public void drawObjectNormals(SpriteBatch batch) {
        // Uses the same groups, order and depths as drawObjects, and also leaves out dialogue
        // objects.
        gameFBOs.setDrawDepth(DrawDepths.ENEMY_DRAW_DEPTH);
        for(Enemy e : enemies) {
            e.drawNormals(batch);

        }

        gameFBOs.setDrawDepth(DrawDepths.COLLECTABLE_DRAW_DEPTH);
        for(CollectableObject c : collectables) {
            c.drawNormals(batch);
        }

        gameFBOs.setDrawDepth(DrawDepths.STRUCTURES_DRAW_DEPTH);
        for(StructureObject s : structures) {
            s.drawNormals(batch);
        }

        for(GameObject go : platformCrystal){
            if(go != null) {
                go.drawNormals(batch);
            }
        }

        gameFBOs.setDrawDepth(DrawDepths.LIGHTS_DRAW_DEPTH);
        for(BaseLightGameObject l : lights) {
            l.drawNormals(batch);
        }

        gameFBOs.setDrawDepth(DrawDepths.PLAYER_DRAW_DEPTH);
        if(player != null) {
            player.drawNormals(batch);
        }
    }

    @Override
    public void drawEmissive(SpriteBatch batch) {
        // The emissive pass follows the same groups, order and depths as the color and normal
        // passes.
        gameFBOs.setDrawDepth(DrawDepths.ENEMY_DRAW_DEPTH);
        for(Enemy e : enemies) {
            e.drawEmissive(batch);

        }

        gameFBOs.setDrawDepth(DrawDepths.COLLECTABLE_DRAW_DEPTH);
        for(CollectableObject c : collectables) {
            c.drawEmissive(batch);
        }

        gameFBOs.setDrawDepth(DrawDepths.STRUCTURES_DRAW_DEPTH);
        for(StructureObject s : structures) {
            s.drawEmissive(batch);
        }

        for(GameObject go : platformCrystal){
            if(go != null) {
                go.drawEmissive(batch);
            }
        }


        gameFBOs.setDrawDepth(DrawDepths.LIGHTS_DRAW_DEPTH);
        for(BaseLightGameObject l : lights) {
            l.drawEmissive(batch);
        }

        gameFBOs.setDrawDepth(DrawDepths.PLAYER_DRAW_DEPTH);
        if(player != null) {
            player.drawEmissive(batch);
        }
    }

    /**
     * Draw debug lines for the objects
     *
     * @param batch Debug Batch renderer that will be used
     */
    @Override
    public void drawDebugLines(SpriteBatch batch) {

        // No depths are set here. Enemies also draw their path, and unlike the other draw passes
        // this one includes dialogue objects.
        for(Enemy e : enemies) {
            e.drawDebug(batch);
            e.drawPathDebug(batch);
        }

        for(CollectableObject c : collectables) {
            c.drawDebug(batch);
        }

        for(StructureObject s : structures) {
            s.drawDebug(batch);
        }

        for(DialogueObject d : dialogueObjects) {
            d.drawDebug(batch);
        }

        for(BaseLightGameObject l : lights) {
            l.drawDebug(batch);
        }

        for(GameObject go : platformCrystal){
            if(go != null) {
                go.drawDebug(batch);
            }
        }

        if(player != null) {
            player.drawDebug(batch);
        }
    }


    @Override
    public void dispose() {
        // After dispose the lists and player are null, so any later update, draw or deletion call
        // on this manager would hit a null list.
        if(player != null) {
            player.dispose();
            player = null;
        }

        for(Enemy e : enemies) {
            e.dispose();
        }
        
        // Each list is nulled only after every entry in it has been disposed.
        enemies = null;

        for(CollectableObject c : collectables) {
            c.dispose();
        }
        
        collectables = null;

        for(StructureObject s : structures) {
            s.dispose();
        }
        
        structures = null;

        for(DialogueObject d : dialogueObjects) {
            d.dispose();
        }
        dialogueObjects = null;

        // Null crystal slots are skipped while disposing platform pairs.
        for(GameObject go : platformCrystal){
            if(go != null) {
                go.dispose();
            }
        }
        platformCrystal = null;

        for(BaseLightGameObject l : lights) {
            l.dispose();
        }
        lights = null;

        // The null checks keep a second dispose call from disposing a generator twice.
        if(furnitureGenerator != null) {
            furnitureGenerator.dispose();
            furnitureGenerator = null;
        }
        if(framesGenerator != null) {
            framesGenerator.dispose();
            framesGenerator = null;
        }
        if(flatFurnitureGenerator != null) {
            flatFurnitureGenerator.dispose();
            flatFurnitureGenerator = null;
        }
        // Class-level cleanup on LightBulb and Enemy, called last.
        LightBulb.finalDispose();
        Enemy.finalDispose();
    }
}
