/*
 * Runs an interactive level editor on top of the playable level scene, with a sidebar of scene2d
 * widgets on the right edge of the screen and the level to its left. The constructor reads every
 * editor setting from the "editor" section of the game defaults and builds the widgets, the
 * background thumbnails and the shader-drawn selection grid. Each frame, preUpdate turns clicks on
 * the grid into a selection, places the held object on clicks left of the sidebar, or picks up an
 * existing object through a physics query. update keeps the held object under the mouse and
 * rotates structures, and the draw methods render the held objects, the stage and then the grid.
 * The fields selection, selectionIndex, currentObject and secondaryObject are shared by these
 * steps; saveLevel writes the level back out as JSON.
 */
package com.renribex.flikr.nodes.LevelEditor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.renribex.flikr.InputController.ICI;
import com.renribex.flikr.InputController.InputController;
import com.renribex.flikr.nodes.CollisionHandling.CollisionFilters;
import com.renribex.flikr.nodes.GameObject.Collectibles.Battery.BatteryObject;
import com.renribex.flikr.nodes.GameObject.Collectibles.CI;
import com.renribex.flikr.nodes.GameObject.Collectibles.CollectableObject;
import com.renribex.flikr.nodes.GameObject.Entity.Enemy.Enemy;
import com.renribex.flikr.nodes.GameObject.GameObject;
import com.renribex.flikr.nodes.GameObject.Structures.DialogueObject.DialogueObject;
import com.renribex.flikr.nodes.GameObject.Structures.DialogueObject.WizardTextObject;
import com.renribex.flikr.nodes.GameObject.Structures.FurnitureObjects.FurnitureObject;
import com.renribex.flikr.nodes.GameObject.Structures.Lights.LightFurnitureObject;
import com.renribex.flikr.nodes.GameObject.Structures.PlatformGenerator.PlatformObject.PlatformObject;
import com.renribex.flikr.nodes.GameObject.Structures.StickyObjects.CrystalObject.CrystalObject;
import com.renribex.flikr.nodes.GameObject.Structures.StickyObjects.Hazards.HazardObject;
import com.renribex.flikr.nodes.GameObject.Structures.StickyObjects.StickyObject;
import com.renribex.flikr.nodes.GameObject.Structures.StructureObject;
import com.renribex.flikr.nodes.TileSystem.TileSystemEditor.TileSystemEditor;
import com.renribex.flikr.nodes.levelScene.LSI;
import com.renribex.flikr.nodes.levelScene.LevelScene;

import edu.cornell.gdiac.assets.AssetDirectory;
import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.graphics.VertexBuffer;

/**
 * Level editor screen that allows you to edit levels and set up a level
 */
public class LevelEditor extends LevelScene implements LevelEditorInterface {
    /**
     * GL handle that drawSelections uses to switch depth writes, depth testing and blending around
     * the grid draw.
     */
    GL20 gl;
    /**
     * What to get file to get the vertex and fragment for Tile Shader
     */
    private final String editorPath = "shaders/editor";
    /**
     * Handles the Tiles for this GameNode
     */
    private TileSystemEditor tse;
    /**
     * Receives keyboard input while a WizardTextObject is held. preUpdate hands the Gdx input to
     * it, and update copies its text into the dialogue every frame until input goes back to the
     * stage.
     */
    private TextInputProcessor textInputProcessor;
    /**
     * Entire atlas for the bitmap editor
     */
    private Texture objectAtlas;
    /**
     * Texture holding every background thumbnail. Each region is cut from it using the x, y, width
     * and height that the "backgroundAtlas" defaults give for a background name, and
     * changeWorldType cuts new regions from the same texture.
     */
    private Texture bgAtlas;
    /**
     * Source of the label, arrow and sidebar drawables cut in the constructor; it is kept open
     * because those drawables sample it for as long as the stage exists.
     */
    private Texture editorAtlas;
    /**
     * Generated once from the FreeType font and shared by all four "default" styles in theme; it
     * is released only by dispose(true).
     */
    private BitmapFont font;
    /**
     * Constants fetched from the entire gameDefaults
     */
    private JsonValue editorConstants;

    /**
     * Size of the cursor in pixels
     */
    private float cursorSize;

    /**
     * Number of grid columns for each TypeSelection, indexed by ordinal. Both the hit test in
     * preUpdate and the u_columns uniform in drawSelections read it, so the cells that are clicked
     * line up with the cells that are drawn.
     */
    private int[] columnSections;

    /**
     * Count of tile kinds, read straight from the constants rather than from a name list; it
     * bounds tile indexes in createObject and gives the grid length in drawSelections.
     */
    private short tileTypes;
    /**
     * These counts come from the lengths of the name lists. createObject uses them to reject
     * out-of-range grid cells, and drawSelections uses them as grid lengths and to size each
     * type's band in objectAtlas.
     */
    private short structureTypes;
    private short enemyTypes;
    private short lightTypes;
    private short platformTypes;
    private short collectableTypes;
    /**
     * Only the length of this list is read in this class, because createEnemy takes no name.
     */
    private String[] enemyNames;
    private String[] structureNames;
    /**
     * One text button is built per name. The button's position is the index that createObject
     * later uses to look the name up again for the object manager.
     */
    private String[] furnitureNames, flatFurnitureNames;
    private String[] frameNames;

    private String[] lightNames;
    private String[] platformNames;
    private String[] collectableNames;
    /**
     * Cell size in pixels of each type's thumbnails in objectAtlas. drawSelections divides the
     * atlas width by it to get the number of cells per row and the height of each band.
     */
    private short enemySize;
    private short structureSize;
    private short lightSize;
    private short platformSize;
    private short collectableSize;
    private short backgroundSize;
    /**
     * Height scaling for background grid cells, indexed by worldType.ordinal()/5 in both preUpdate
     * and drawSelections.
     */
    private float[] backgroundAspectRatios;
    /**
     * Scene2d stage with its own stretched viewport in screen pixels, separate from the game
     * camera. It shares the scene's SpriteBatch and is drawn over the level in finalDraw.
     */
    private Stage stage;
    /**
     * Gap in pixels used throughout the sidebar layout; every widget position is built from
     * padding and buttonSize.
     */
    private float padding;
    /**
     * Fraction of the screen width taken by the sidebar; the camera is told the same value.
     */
    private float editorWidth;
    private float buttonSize;
    private Table sideBar;
    /**
     * Both buttons sit in the third sidebar row. changeObject shows at most one of them: sticky
     * for Platforms and Structures, hide for Tiles.
     */
    private ImageTextButton hideButton,stickyButton;
    /**
     * Applied to new sticky structures and platform crystals when they are created; changeObject
     * sets it back to true.
     */
    private boolean sticky = true;
    /**
     * Passed to the tile system together with the selected tile index every time either of them
     * changes.
     */
    private boolean hideTiles = false;
    private Label typeLabel, objLabel;
    private Skin theme;
    private ShaderProgram shader;
    private VertexBuffer vertexBuffer;
    private float[] vertices;
    private short[] indices;
    /**
     * Category being edited. Its ordinal indexes columnSections, and it decides which grid, list
     * or toggle is active.
     */
    private LevelEditorInterface.TypeSelection selection = LevelEditorInterface.TypeSelection.Tiles;
    /**
     * Index of the item picked from the grid or a list, or -1 for none. When an object is held
     * with -1 here, the object was picked up from the level. That is why deleting or replacing it
     * only marks it dirty or drops it instead of disposing it.
     */
    private int selectionIndex = -1;
    /**
     * Background written to the save as "backgroundTexture". It stays -1 until a background is
     * chosen and goes back to -1 on a world change.
     */
    private int backGroundIndex = -1;
    private String[] backgrounds;
    /**
     * Current object being edited!
     */
    private GameObject currentObject, secondaryObject;

    /**
     * Plane that mouse pick rays are intersected with to turn screen positions into world
     * positions for picking and moving objects.
     */
    private final Plane worldPlane = new Plane(Vector3.Z, -5);
    /**
     * Scratch vectors reused every frame. temp holds the mouse's world point and is shared by the
     * pick query in preUpdate and the follow logic in update.
     */
    private Vector3 temp = new Vector3();
    private Vector2 temp2 = new Vector2();

    /**
     * Tables for the furniture menu. They should appear and disappear when entering and exiting
     * the furniture tables.
     */
    private ScrollPane furnitureScroll;
    private Table furnitureTable;
    /**
     * Each list sits inside a Container on the sidebar. changeObject toggles the visibility of
     * both the container and its scroll pane, so only the list for the current selection is shown.
     */
    private Container<ScrollPane> furnitureContainer;

    private ScrollPane frameScroll;
    private Table frameTable;
    private Container<ScrollPane> frameContainer;

    private ScrollPane flatFurnitureScroll;
    private Table flatFurnitureTable;
    private Container flatFurnitureContainer;

    private ScrollPane backgroundScroll;
    private Table backgroundTable;
    private Container<ScrollPane> backgroundContainer;

    /**
     * Regions of bgAtlas, one per name in backgrounds at the same index; changeWorldType replaces
     * the whole array.
     */
    private TextureRegion[] backgroundTextures;

    /**
     * Creates a new game world with the default values.
     */
    public LevelEditor(AssetDirectory levelDirectory, JsonValue gameDefaults, String prefix,
                       SpriteBatch batch) {
        // Inherited state read below (worldType, camera, tileSize, levelConstants, objectManager)
        // comes from the base scene, so it must be built first.
        super(levelDirectory, gameDefaults, prefix, batch);
        gl = Gdx.gl20;
        textInputProcessor = new TextInputProcessor();
        // Every editor setting below is read from this object, so a missing key fails the
        // constructor here.
        editorConstants = gameDefaults.get("editor");
        //Constant stuff
        cursorSize = editorConstants.getFloat("cursorSize");
        // Holds the grid thumbnails for all types, stacked in bands. drawSelections places the
        // bands in the order tiles, enemies, structures, lights, platforms, collectables.
        objectAtlas = new Texture(Gdx.files.internal(editorConstants.getString("objectAtlas")));
        columnSections = editorConstants.get("columns").asIntArray();
        enemyNames = editorConstants.get("enemies").asStringArray();
        structureNames = editorConstants.get("structures").asStringArray();
        furnitureNames = editorConstants.get("furniture").asStringArray();
        flatFurnitureNames = editorConstants.get("flatFurniture").asStringArray();
        frameNames = editorConstants.get("frames").asStringArray();
        lightNames = editorConstants.get("lights").asStringArray();
        platformNames = editorConstants.get("platforms").asStringArray();
        collectableNames = editorConstants.get("collectables").asStringArray();
        //Atlas numbers
        tileTypes = editorConstants.getShort("tiles");
        enemyTypes = (short) enemyNames.length;
        structureTypes = (short) structureNames.length;
        lightTypes = (short) lightNames.length;
        platformTypes = (short) platformNames.length;
        collectableTypes = (short) collectableNames.length;

        enemySize = editorConstants.getShort("enemySize");
        structureSize = editorConstants.getShort("structureSize");
        lightSize = editorConstants.getShort("lightSize");
        platformSize = editorConstants.getShort("platformSize");
        collectableSize = editorConstants.getShort("collectableSize");
        backgroundSize = editorConstants.getShort("backgroundSize");
        backgroundAspectRatios = editorConstants.get("backgroundAspectRatio").asFloatArray();

        //Widgets
        padding = editorConstants.getFloat("padding");
        editorWidth = editorConstants.getFloat("editorWidth");
        // Scaled by the screen height, so a fraction of 0.05 on a 1080-pixel-high screen gives
        // 54-pixel buttons.
        buttonSize = editorConstants.getFloat("buttonSize")
                * Gdx.graphics.getHeight();
        // The list is looked up under the current world type's name, so each world type offers its
        // own backgrounds; changeWorldType repeats this lookup.
        backgrounds = editorConstants.get(worldType.getName()).asStringArray();
        backgroundTextures = new TextureRegion[backgrounds.length];
        JsonValue backgroundData = gameDefaults.get("backgroundAtlas");
        bgAtlas = new Texture(Gdx.files.internal(backgroundData.getString("texture")));
        // Every background name must have a matching entry with x, y, width and height under
        // "backgroundAtlas", or the region cannot be built.
        for (int i = 0; i < backgrounds.length; i++) {
            JsonValue bgRegionData = backgroundData.get(backgrounds[i]);
            backgroundTextures[i] = new TextureRegion(bgAtlas,
                bgRegionData.getInt("x"),
                bgRegionData.getInt("y"),
                bgRegionData.getInt("width"),
                bgRegionData.getInt("height"));
        }
        // Tells the camera how much of the screen the sidebar covers.
        camera.setEditorWidth(editorWidth);



        /* Assets within the system */
        editorAtlas = new Texture(Gdx.files.internal(editorConstants.getString("editorAtlas")));
        // Regions of editorAtlas: the label plate at (0,0) is 128x64, the arrow at (0,64) is
        // 128x64, and the sidebar strip at (128,0) is 32x128.
        TextureRegionDrawable labelTexture = new TextureRegionDrawable(
                new TextureRegion(editorAtlas,0,0,128,64));
        TextureRegion buttonTRL = new TextureRegion(editorAtlas,0,64,128,64);
        TextureRegion buttonTRR = new TextureRegion(editorAtlas,0,64,128,64);
        // The arrow is cut into two separate regions so that flipping the left one leaves the
        // right one facing its own way.
        buttonTRL.flip(true,false);

        TextureRegionDrawable buttonLeftTexture = new TextureRegionDrawable(buttonTRL);
        TextureRegionDrawable buttonRightTexture = new TextureRegionDrawable(buttonTRR);
        TextureRegionDrawable sidebarTexture = new TextureRegionDrawable(
                new TextureRegion(editorAtlas,128,0,32,128));
        // The stage measures in screen pixels, so all sidebar sizes below are pixel values taken
        // from Gdx.graphics.
        stage = new Stage(new ScalingViewport(Scaling.stretch, Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight(), new OrthographicCamera()), batch);
        theme    = new Skin();
        // The generator is only needed to build the font, so it is disposed right after
        // generateFont while the font itself is kept.
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal(editorConstants.getString("textFont")));
        FreeTypeFontGenerator.FreeTypeFontParameter params = new FreeTypeFontGenerator.FreeTypeFontParameter();

        params.size = editorConstants.getInt("fontSize");
        font = generator.generateFont(params);
        generator.dispose();

        /* If we add different styles you can add more styles now */
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = font;
        theme.add("default",labelStyle);

        // up, down and checked share one drawable, so text buttons look the same whether pressed
        // or not.
        TextButton.TextButtonStyle tbStyle = new TextButton.TextButtonStyle();
        tbStyle.font = font;
        tbStyle.up = labelTexture;
        tbStyle.down = labelTexture;
        tbStyle.checked = labelTexture;
        theme.add("default",tbStyle);

        ImageTextButton.ImageTextButtonStyle itbStyle = new ImageTextButton.ImageTextButtonStyle(
                labelTexture,labelTexture,labelTexture,font
        );
        theme.add("default",itbStyle);

        TextField.TextFieldStyle tfStyle = new TextField.TextFieldStyle();
        tfStyle.font = font;
        tfStyle.fontColor = Color.WHITE;
        theme.add("default",tfStyle);
        //Widgets!
        sideBar = new Table();
        sideBar.setBackground(sidebarTexture);
        sideBar.setPosition(Gdx.graphics.getWidth() * (1-editorWidth), 0);
        sideBar.setSize(editorWidth * Gdx.graphics.getWidth(),Gdx.graphics.getHeight());
        sideBar.setTouchable(Touchable.enabled);
        // Pointer -1 marks mouse hover in scene2d. Entering the sidebar stops tile painting so
        // clicks there don't change tiles, and leaving turns painting back on only when Tiles is
        // selected with a tile chosen.
        sideBar.addListener(new InputListener(){
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if(pointer == -1){
                    getTS().setEditTiles(false);
                }
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                if(pointer == -1){
                    getTS().setEditTiles(selection == TypeSelection.Tiles && selectionIndex!=-1);
                }
            }
        });
        stage.addActor(sideBar);

        // When a list button is clicked, the selection is Furniture, Frames or FlatFurniture
        // because only that list is visible. The held object is deleted first, and then the named
        // item is created.
        furnitureTable = new Table();
        furnitureTable.pad(10);
        furnitureTable.setBackground(sidebarTexture);
        for(int i = 0; i < furnitureNames.length; i++){
            final int index = i;
            TextButton btn = new TextButton(furnitureNames[i],theme);
            btn.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if(currentObject!=null) deleteCurrentObjects();
                    createObject(selection,index);
                }
            });
            // Buttons fill the sidebar width minus padding on both sides, one per row.
            furnitureTable.add(btn).width(sideBar.getWidth() - 2*padding).height(buttonSize).pad(5);
            furnitureTable.row();
        }
        // Space left for the grid or list after the two selector rows at the top, the save/quit
        // row at the bottom and five paddings. For example, 1080 - 5*10 - 3*54 = 868 pixels.
        float selectionHeight = sideBar.getHeight() - 5 * padding - 3 * buttonSize;
        furnitureScroll = new ScrollPane(furnitureTable);
        furnitureScroll.setFadeScrollBars(false);
        furnitureScroll.setScrollingDisabled(true, false);
        furnitureScroll.setSize(sideBar.getWidth() - 2*padding,selectionHeight);
        // Lists start just above the save/quit row, at y = 2*padding + buttonSize.
        furnitureScroll.setPosition(padding,2*padding + buttonSize);
        furnitureScroll.setVisible(false);

        furnitureContainer = new Container<>(furnitureScroll);
        furnitureContainer.setSize(sideBar.getWidth() - 2*padding,selectionHeight);
        furnitureContainer.setPosition(padding,2*padding + buttonSize);
        furnitureContainer.setVisible(false);
        sideBar.addActor(furnitureContainer);

        frameTable = new Table();
        frameTable.pad(10);
        frameTable.setBackground(sidebarTexture);
        for(int i = 0; i < frameNames.length; i++){
            final int index = i;
            TextButton btn = new TextButton(frameNames[i],theme);
            btn.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if(currentObject!=null) deleteCurrentObjects();
                    createObject(selection,index);
                }
            });
            frameTable.add(btn).width(sideBar.getWidth() - 2*padding).height(buttonSize).pad(5);
            frameTable.row();
        }

        frameScroll = new ScrollPane(frameTable);
        frameScroll.setFadeScrollBars(false);
        frameScroll.setScrollingDisabled(true, false);

        frameContainer = new Container<>(frameScroll);
        frameContainer.setSize(sideBar.getWidth() - 2*padding,selectionHeight);
        frameContainer.setPosition(padding,2*padding + buttonSize);
        frameContainer.setVisible(false);
        sideBar.addActor(frameContainer);

          flatFurnitureTable = new Table();
        flatFurnitureTable.pad(10);
        flatFurnitureTable.setBackground(sidebarTexture);
        for(int i = 0; i < flatFurnitureNames.length; i++){
            final int index = i;
            TextButton btn = new TextButton(flatFurnitureNames[i],theme);
            btn.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if(currentObject!=null) deleteCurrentObjects();
                    createObject(selection,index);
                }
            });
            flatFurnitureTable.add(btn).width(sideBar.getWidth() - 2*padding).height(buttonSize).pad(5);
            flatFurnitureTable.row();
        }

        flatFurnitureScroll = new ScrollPane(flatFurnitureTable);
        flatFurnitureScroll.setFadeScrollBars(false);
        flatFurnitureScroll.setScrollingDisabled(true, false);

        flatFurnitureContainer = new Container<>(flatFurnitureScroll);
        flatFurnitureContainer.setSize(sideBar.getWidth() - 2*padding,selectionHeight);
        flatFurnitureContainer.setPosition(padding,2*padding + buttonSize);
        flatFurnitureContainer.setVisible(false);
        sideBar.addActor(flatFurnitureContainer);

        // Background buttons show the thumbnail itself and are twice as tall as text buttons.
        backgroundTable = new Table();
        backgroundTable.pad(10);
        backgroundTable.setBackground(sidebarTexture);
        for(int i = 0; i < backgrounds.length; i++){
            final int index = i;
            ImageButton btn = new ImageButton(new TextureRegionDrawable(backgroundTextures[i]));
            btn.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // No delete happens here; createObject disposes a held object made from a
                    // selection itself.
                    createObject(selection,index);
                }
            });
            backgroundTable.add(btn).width(sideBar.getWidth() - 2*padding).height(buttonSize*2).pad(5);
            backgroundTable.row();
        }

        backgroundScroll = new ScrollPane(backgroundTable);
        backgroundScroll.setFadeScrollBars(false);
        backgroundScroll.setScrollingDisabled(true, false);

        backgroundContainer = new Container<>(backgroundScroll);
        backgroundContainer.setSize(sideBar.getWidth() - 2*padding,selectionHeight);
        backgroundContainer.setPosition(padding,2*padding + buttonSize);
        backgroundContainer.setVisible(false);
        sideBar.addActor(backgroundContainer);


        // The top row holds the world-type arrows, which cycle worldType through changeWorldType.
        ImageButton leftWorld = new ImageButton(buttonLeftTexture);
        leftWorld.setPosition(padding,sideBar.getHeight() - (padding + buttonSize));
        leftWorld.setSize(buttonSize,buttonSize);
        leftWorld.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                changeWorldType(false);
            }
        });
        sideBar.addActor(leftWorld);

        ImageButton rightWorld = new ImageButton(buttonRightTexture);
        rightWorld.setPosition(sideBar.getWidth() - padding - buttonSize,sideBar.getHeight() - (padding + buttonSize));
        rightWorld.setSize(buttonSize,buttonSize);
        rightWorld.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                changeWorldType(true);
            }
        });
        sideBar.addActor(rightWorld);

        // The second row holds the object-type arrows, which cycle selection through changeObject.
        ImageButton leftObject = new ImageButton(buttonLeftTexture);
        leftObject.setPosition(padding,sideBar.getHeight() - 2 *(padding + buttonSize));
        leftObject.setSize(buttonSize,buttonSize);
        leftObject.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                changeObject(false);
            }
        });
        sideBar.addActor(leftObject);

        ImageButton rightObject = new ImageButton(buttonRightTexture);
        rightObject.setPosition(sideBar.getWidth() - padding - buttonSize,sideBar.getHeight() - 2 *(padding + buttonSize));
        rightObject.setSize(buttonSize,buttonSize);
        rightObject.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                changeObject(true);
            }
        });
        sideBar.addActor(rightObject);

        // The label shows [x] while tiles are hidden. A click sends the current tile index again
        // with the new flag; a selectionIndex of -1 is cast to byte -1.
        hideButton = new ImageTextButton("Hide Tile["+(hideTiles?"x":" ")+"]",theme);
        hideButton.setBackground(labelTexture);
        hideButton.setPosition(padding,sideBar.getHeight() - 3 * (padding + buttonSize));
        hideButton.setSize((sideBar.getWidth()-2*padding)/2,buttonSize);
        hideButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hideTiles = !hideTiles;
                hideButton.setText("Hide Tile["+(hideTiles?"x":" ")+"]");
                getTS().setTileType((byte)selectionIndex,hideTiles);
            }
        });

        // Starts hidden because the initial selection is Tiles, where hideButton uses the same
        // spot.
        stickyButton = new ImageTextButton("Sticky?[x]",theme);
        stickyButton.setBackground(labelTexture);
        stickyButton.setPosition(padding,sideBar.getHeight() - 3 * (padding + buttonSize));
        stickyButton.setSize((sideBar.getWidth()-2*padding)/2,buttonSize);
        stickyButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                sticky = !sticky;
                stickyButton.setText("Sticky?["+(sticky?"x":" ")+"]");
            }
        });
        stickyButton.setVisible(false);
        sideBar.addActor(stickyButton);
        sideBar.addActor(hideButton);
        // Shows the world type as text built from the tile size; changeWorldType refreshes it.
        typeLabel = new Label(worldType.getStringRep(tileSize),theme);
        Container<Label> typeContainer = new Container<>(typeLabel);
        typeContainer.setBackground(labelTexture);
        // Each label fills the space between its row's two arrows: the sidebar width minus two
        // buttons and four paddings.
        typeContainer.setSize(sideBar.getWidth()-4*padding-2*buttonSize,buttonSize);
        typeContainer.setPosition(2*padding + buttonSize,sideBar.getHeight()-padding-buttonSize);
        sideBar.addActor(typeContainer);

        objLabel = new Label(selection.getName(),theme);
        Container<Label> objContainer = new Container<>(objLabel);
        objContainer.setBackground(labelTexture);
        objContainer.setSize(sideBar.getWidth()-4*padding-2*buttonSize,buttonSize);
        objContainer.setPosition(2*padding + buttonSize,sideBar.getHeight()-2*(padding + buttonSize));
        sideBar.addActor(objContainer);

        // Save sits at the bottom left and Quit at the bottom right; each is two buttons wide.
        ImageTextButton saveButton = new ImageTextButton("Save",theme);
        saveButton.setBackground(labelTexture);
        saveButton.setPosition(padding,padding);
        saveButton.setSize(2*buttonSize,buttonSize);
        saveButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                saveLevel();
            }
        });
        sideBar.addActor(saveButton);

        ImageTextButton quitButton = new ImageTextButton("Quit",theme);
        quitButton.setBackground(labelTexture);
        quitButton.setPosition(sideBar.getWidth() - 2*buttonSize - padding,padding);
        quitButton.setSize(2*buttonSize,buttonSize);
        quitButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A full clear frees the editor's own textures, font, shader and stage as well as
                // the scene before the level selection screen is requested.
                dispose(true);
                listener.setLevelSelectionScreen();
            }
        });
        sideBar.addActor(quitButton);

        // Each float packs one vertex as four normalized bytes
        vertices = new float[]{
                Float.intBitsToFloat(0x7F810000),
                Float.intBitsToFloat(0x7F7F007F),
                Float.intBitsToFloat(0x81817F00),
                Float.intBitsToFloat(0x817F7F7F)
        };
        // Two triangles, 0-2-1 and 2-3-1, that share an edge and cover the four vertices as one
        // quad.
        indices = new short[]{
                0, 2, 1, 2, 3, 1
        };
        // Holds that single quad. setupAttribute feeds each vertex to the shader as a_vertexData,
        // four signed bytes normalized to floats.
        vertexBuffer = new VertexBuffer(4,4,6);
        vertexBuffer.setupAttribute("a_vertexData",4,GL20.GL_BYTE,true,0);
        // The compile log is only printed if the shader fails, so construction goes on with a
        // broken shader.
        shader = new ShaderProgram(
                Gdx.files.internal("shaders/editor.vert"),
                Gdx.files.internal("shaders/editor.frag")
        );
        if (!shader.isCompiled()) {
            System.out.println(shader.getLog());
        }
        vertexBuffer.attach(shader);
        // A saved background index is reused only when the level has one and the tile system
        // reports that it matches the save.
        if(levelConstants.has("backgroundTexture") && getTS().getSameAsSave()){
            backGroundIndex = levelConstants.getInt("backgroundTexture");
        }
    }

    /**
     * After the base scene builds the objects, the manager is switched to editing and the ambient
     * light is set to white, so the whole level is evenly lit while editing.
     */
    @Override
    protected void createGameObjects(){
        super.createGameObjects();
        objectManager.setEditing();
        lightManager.setAmbientLightColor(Color.WHITE);

    }

    @Override
    protected TileSystemEditor getTS(){
        return tse;
    }

    @Override
    protected void makeTileSystem(){
        tse = new TileSystemEditor(gameDefaults.get("tiles"),String.format("levels/%s/saveTiles.txt",prefix),
                tileSize, worldType, world, units);
    }

    @Override
    protected boolean preUpdate(float dt) {
        float selectionX = input.getMouseX() - (sideBar.getX() + padding);
        // offsetY is the number of button rows above the grid. It is 3 where the sticky or the
        // hide tile row is shown, and 2 otherwise.
        float offsetY = selection == TypeSelection.Structures || selection == TypeSelection.Platforms
                || selection == TypeSelection.Tiles ? 3 : 2;
        // Width of one grid cell. For example, a 460-pixel-wide area split into 4 columns gives
        // 115-pixel cells.
        float selectionSize = (sideBar.getWidth() - 2*padding) / columnSections[selection.ordinal()];
        // When BACKSPACE is pressed, the held object is deleted. With nothing held, the tile
        // selection is cleared instead. Input then returns to the stage either way.
        if((input.getInstantMask() & ICI.BACKSPACE)==ICI.BACKSPACE){
            if(currentObject!=null){
                deleteCurrentObjects();
            }else{
                getTS().setEditTiles(false);
                getTS().setTileType((byte) 0, false);
                selectionIndex = -1;
            }
            Gdx.input.setInputProcessor(stage);
            input.allowKeyInput(true);
        }
        if((input.getInstantMask() & ICI.LEFT_CLICK) == ICI.LEFT_CLICK
                && selectionX > 0 && input.getMouseY() > (offsetY + 1) * padding + offsetY * buttonSize
                && selectionX < sideBar.getWidth() - 2 * padding
                && input.getMouseY() <  sideBar.getHeight() - 2 * padding - buttonSize){//Over Area
            // Turns the click into a row-major cell index. With 115-pixel cells, 4 columns,
            // padding 10, buttons 54 and offsetY 3, a click 250 pixels across and 130 pixels into
            // the grid falls in column 2 and row 1, so index 1*4+2 = 6.
            int quantizedX = (int)(selectionX / selectionSize);
            float scaledQuantizedHeight = selectionSize / (
                selection == TypeSelection.Background ? backgroundAspectRatios[worldType.ordinal()/5] : 1
            );
            int quantizedY = (int) ((input.getMouseY() - (offsetY + 1) * padding - offsetY * buttonSize) / scaledQuantizedHeight);
            int index = quantizedY * columnSections[selection.ordinal()] + quantizedX;
            // List-driven types are handled by their own buttons. Grid clicks pass toggle = true,
            // so clicking the already selected cell deselects it.
            if(selection != TypeSelection.Furniture
                    && selection != TypeSelection.Frames
                    && selection != TypeSelection.FlatFurniture &&
                    selection != TypeSelection.Background)
            createObject(selection,index,true);
        }

        // Only clicks left of the sidebar act on the level.
        if((input.getInstantMask() & ICI.LEFT_CLICK) == ICI.LEFT_CLICK
            && input.getMouseX() < sideBar.getX()){
            // A held object made from a selection is handed to the object manager by type, and
            // then a fresh copy of the same item is created so it can be placed again. A held
            // object picked up from the level is simply released, and input returns to the stage.
            if(currentObject!=null){
                if(selectionIndex >= 0){
                    switch(selection){
                        case Enemies:
                            objectManager.addEnemy((Enemy) currentObject);
                            break;
                        case Platforms:
                            // The crystal now belongs to the manager with its platform. Clearing
                            // secondaryObject keeps the createObject call below from disposing it.
                            objectManager.addPlatformCrystal((PlatformObject)currentObject,(CrystalObject)secondaryObject);
                            secondaryObject = null;
                            break;
                        case Structures: case Furniture: case Lights: case Frames: case FlatFurniture:
                            if(currentObject instanceof DialogueObject){
                                objectManager.addDialogueObject((DialogueObject) currentObject);
                            }else{
                                objectManager.addStructure((StructureObject) currentObject);
                            }
                            break;
                        case Collectables:
                            // Only batteries are registered; any other collectable is dropped when
                            // currentObject is cleared below.
                            if(currentObject instanceof BatteryObject){
                                objectManager.addCollectable((BatteryObject) currentObject);
                            }
                            break;
                    }
                    // Clearing currentObject before createObject keeps the object just placed from
                    // being disposed as a held one.
                    currentObject = null;
                    createObject(selection,selectionIndex);
                }else{
                    currentObject = null;
                    Gdx.input.setInputProcessor(stage);
                    input.allowKeyInput(true);
                }
            }else if(selectionIndex == -1){
                float dist = Float.MAX_VALUE;
                // Turns the mouse position into a world point in temp by intersecting the pick ray
                // with worldPlane.
                Ray pickRay = camera.getPickRay(input.getMouseX(), input.getMouseY());
                Intersector.intersectRayPlane(pickRay, worldPlane, temp);
                //Attempting to pickup any other object!
                world.QueryAABB((fixture)->{
                    Filter filter = fixture.getFilterData();
                    // Fixtures with none of the EDITOR_FILTER category bits are skipped, but
                    // category 0 is never skipped.
                    if ((filter.categoryBits & CollisionFilters.EDITOR_FILTER)==0 && filter.categoryBits!=0x0) {
                        // Ignore fixtures outside the pickable categories
                        return true;
                    }
                    // Every accepted fixture's body is expected to carry its GameObject as user
                    // data.
                    GameObject obj = (GameObject) fixture.getBody().getUserData();
                    temp2.set(obj.getWorldPosX() - temp.x,obj.getWorldPosY() - temp.y);
                    // Don't want to be picking up things that are too far away
                    if(temp2.len2() >= dist){
                        return true;
                    }
                    currentObject = obj;
                    // The body is woken and its velocity zeroed so it follows the mouse instead of
                    // keeping its motion.
                    currentObject.getObstacle().getBody().setAwake(true);
                    // For dialogue text, game key input is paused and the keyboard goes to the
                    // text processor, preloaded with the current dialogue; BACKSPACE or dropping
                    // the object gives input back.
                    if(currentObject instanceof WizardTextObject){
                        input.allowKeyInput(false);
                        textInputProcessor.setText(((WizardTextObject) currentObject).getDialogue());
                        Gdx.input.setInputProcessor(textInputProcessor);
                    }
                    currentObject.getObstacle().setVX(0);
                    currentObject.getObstacle().setVY(0);
                    return false;
                }, (temp.x - cursorSize / 2)/units, (temp.y - cursorSize / 2)/units,
                        (temp.x + cursorSize / 2)/units, (temp.y + cursorSize / 2)/units);
            }
        }
        // The base scene's preUpdate still runs after the editor handling, and its result is
        // returned.
        return super.preUpdate(dt);
    }

    /**
     * Callers check that currentObject is not null first; secondaryObject may be null. The
     * selection is cleared at the end, so the next level click picks up instead of placing.
     */
    private void deleteCurrentObjects(){
        currentObject.setDirty();
        if(secondaryObject!=null)
            secondaryObject.setDirty();
        // Only an object created from a selection (selectionIndex not -1) is disposed; an object
        // picked up from the level is only marked dirty. A held platform's crystal is disposed with
        // it; a dialogue's text object is disposed by the dialogue itself.
        if(selectionIndex != -1) {
            currentObject.dispose();
            if(secondaryObject instanceof CrystalObject)
                secondaryObject.dispose();
        }
        currentObject = null;
        secondaryObject = null;
        selectionIndex = -1;
    }

    /**
     * Always passes toggle = false, so list buttons and repeated placement keep the same index
     * selected instead of turning it off.
     */
    private void createObject(LevelEditorInterface.TypeSelection selection, int index){
        createObject(selection,index,false);
    }

    /**
     * Each grid type rejects indexes past its count as -1. With toggle on, a repeat of the current
     * index also gives -1; with selectionIndex 2, clicking cell 2 again clears the selection,
     * while cell 9 with three enemy kinds also clears it.
     */
    private void createObject(LevelEditorInterface.TypeSelection selection, int index, boolean toggle){
        // A held object made from a selection is disposed; one picked up from the level stays in it.
        if(currentObject != null){
            if(selectionIndex != -1)
                currentObject.dispose();
            currentObject = null;
        }
        // A held crystal is disposed as well; a dialogue's text object went with the dialogue.
        if(secondaryObject instanceof CrystalObject)
            secondaryObject.dispose();
        secondaryObject = null;
        switch(selection){
            // createEnemy takes no name, so every valid enemy index creates the same kind of
            // object.
            case Enemies:
                int currentIndex = index < enemyTypes  ? index : -1;
                selectionIndex = selectionIndex == currentIndex && toggle ? -1 : currentIndex;
                if(selectionIndex != -1){
                    this.currentObject = objectManager.createEnemy();
                    currentObject.setEditing();
                }
                break;
            case Platforms:
                currentIndex = index < platformTypes
                        ? index
                        : -1;
                selectionIndex = selectionIndex == currentIndex && toggle ? -1 : currentIndex;
                if(selectionIndex != -1) {
                    this.currentObject = objectManager.createPlatform(platformNames[selectionIndex]);
                    ((PlatformObject)this.currentObject).setTargetOffset(0,32);
                    // A crystal is made for every platform index except those where index mod 4 is
                    // 3 (3, 7, ...); those leave secondaryObject null.
                    if(selectionIndex % 4 != 3) {
                        this.secondaryObject = objectManager.createCrystal(platformNames[selectionIndex],
                            ((PlatformObject)this.currentObject));
                        ((StickyObject)secondaryObject).setSticky(sticky);
                        secondaryObject.setEditing();
                    }
                    currentObject.setEditing();
                }
                break;
            case Structures:
                 currentIndex = index < structureTypes
                        ? index
                        : -1;
                selectionIndex = selectionIndex == currentIndex && toggle ? -1 : currentIndex;
                if(selectionIndex != -1) {
                    this.currentObject = objectManager.createStructure(structureNames[selectionIndex]);
                    this.currentObject.setEditing();
                    if(this.currentObject instanceof DialogueObject) {
                        // The dialogue's text object becomes the secondary object so that it
                        // follows the mouse and is drawn with it.
                        this.secondaryObject = ((DialogueObject)currentObject).getWizardTextObject();
                        this.secondaryObject.setEditing();
                    }
                    if(this.currentObject instanceof StickyObject) {
                        ((StickyObject)currentObject).setSticky(sticky);
                    }
                }
                break;
            // Furniture, Frames and FlatFurniture skip the range check and toggle, since their
            // index always comes from a list button's position.
            case Furniture:
                selectionIndex = index;
                this.currentObject = objectManager.createFurniture(furnitureNames[selectionIndex]);
                this.currentObject.setEditing();
                break;
            case Lights:
                currentIndex = index < lightTypes
                        ? index
                        : -1;
                selectionIndex = selectionIndex == currentIndex && toggle ? -1 : currentIndex;
                if(selectionIndex != -1) {
                    this.currentObject = objectManager.createLightFurniture(lightNames[selectionIndex]);
                    this.currentObject.setEditing();
                }
                break;
            case Frames:
                selectionIndex = index;
                this.currentObject = objectManager.createFrame(frameNames[selectionIndex]);
                this.currentObject.setEditing();
                break;
            case FlatFurniture:
                selectionIndex = index;
                this.currentObject = objectManager.createFlatFurniture(flatFurnitureNames[selectionIndex]);
                this.currentObject.setEditing();
                break;
            case Collectables:
                currentIndex = index < collectableTypes
                        ? index
                        : -1;
                selectionIndex = selectionIndex == currentIndex && toggle ? -1 : currentIndex;
                if(selectionIndex != -1) {
                    // The grid index picks the enum constant by ordinal, so the collectable
                    // thumbnails must follow CI.CollectableType's order.
                    this.currentObject = objectManager.createCollectable(CI.CollectableType.values()[selectionIndex]);
                    this.currentObject.setEditing();
                }
                break;
            // Tiles create no object; the tile system is told which type to paint, with -1 cast to
            // byte when deselected.
            case Tiles:
                currentIndex = index < tileTypes
                        ? index
                        : -1;
                selectionIndex = selectionIndex == currentIndex && toggle ? -1 : currentIndex;
                getTS().setTileType((byte) selectionIndex,hideTiles);
                break;
            // The previous bg texture is released before a new one loads. A deselect leaves bg
            // null but does not reset backGroundIndex.
            case Background:
                currentIndex = index < backgrounds.length
                        ? index
                        : -1;
                selectionIndex = selectionIndex == currentIndex && toggle ? -1 : currentIndex;
                if(bg != null){
                    bg.dispose();
                    bg = null;
                }
                if(selectionIndex != -1) {
                    bg = new Texture(Gdx.files.internal(String.format("Background/%s.png",backgrounds[selectionIndex])));
                    backGroundIndex = selectionIndex;
                }
                break;
        }
    }

    @Override
    protected void update(float dt) {
        super.update(dt);
        if(currentObject!=null){
            Ray pickRay = camera.getPickRay(input.getMouseX(), input.getMouseY());
            Intersector.intersectRayPlane(pickRay, worldPlane, temp);
            temp.x = MathUtils.clamp(temp.x,tileSize + currentObject.getWidth()/2, (worldType.getSizeX()-1)*tileSize - currentObject.getWidth()/2);
            temp.y = MathUtils.clamp(temp.y,tileSize + currentObject.getHeight()/2, (worldType.getSizeY()-1)*tileSize - currentObject.getHeight()/2);
            // Placed platforms appear in the platform-crystal array; a platform still being placed
            // does not, so it takes one of the other branches.
            int pIndex = objectManager.getPlatformCrystal().indexOf(currentObject,true);
            if(currentObject instanceof PlatformObject &&  pIndex != -1){
                ((PlatformObject)currentObject).setPosition(temp.x/units,temp.y/units,true);
                objectManager.getPlatformCrystal().get(pIndex).getObstacle().setAwake(true);
                // Only wake the following entry for platforms other than white and whiteLong
                String name = ((PlatformObject)currentObject).getName();
                if(!name.equals("white") &&
                    !name.equals("whiteLong")){
                    objectManager.getPlatformCrystal().get(pIndex+1).getObstacle().setAwake(true);
                }
            }else if(currentObject instanceof StickyObject){
                ((StickyObject) currentObject).setPosition(temp.x/units,temp.y/units,false);
            }else{
                currentObject.setPosition(temp.x/units,temp.y/units);
            }
            // The crystal or dialogue text is moved to the same point as the main object.
            if(secondaryObject!=null){
                secondaryObject.setPosition(temp.x/units,temp.y/units);
            }
            // The dialogue text is copied from the text processor every frame, so typing shows up
            // at once.
            if(currentObject instanceof WizardTextObject){
                ((WizardTextObject)currentObject).setDialogue(textInputProcessor.getText());
            }
        }
        // Only structures rotate, and a platform rotates only once it is in the platform-crystal
        // array, so a platform still being placed cannot turn.
        if(currentObject instanceof StructureObject){ //Checks if we can rotate!
            // LEFT adds +1 and RIGHT adds -1, so holding both cancels out.
            // Rotation uses the held mask, so it continues every frame while the input stays down.
            int direction = (((input.getInputMask() & ICI.LEFT)==ICI.LEFT) ? 1 : 0)
                    + (((input.getInputMask() & ICI.RIGHT)==ICI.RIGHT) ? -1 : 0);
            if(currentObject instanceof PlatformObject){
                int pIndex = objectManager.getPlatformCrystal().indexOf(currentObject,true);
                if(pIndex != -1)
                    currentObject.deltaRotation(direction);
            }else{
                currentObject.deltaRotation(direction);
            }
        }
    }

    @Override
    protected void draw(float dt) {
        super.draw(dt);
        batch.begin(camera);
        if(currentObject!=null)
            currentObject.draw(batch);
        if(secondaryObject!=null)
            secondaryObject.draw(batch);
        batch.end();
    }

    @Override
    protected void finalDraw(float dt) {
        super.finalDraw(dt);
        batch.begin(camera);
        if(debug && currentObject!=null)
            currentObject.drawDebug(batch);
        batch.end();

        stage.act(dt);
        stage.draw();
        drawSelections();
    }

    /**
     * Draws the selection grid for grid-based types as one shader quad over the sidebar;
     * list-based types return at once.
     */
    private void drawSelections(){
        if(selection == TypeSelection.Furniture
                || selection == TypeSelection.FlatFurniture
                || selection == TypeSelection.Frames
                || selection == TypeSelection.Background) return;
        shader.bind();
        vertexBuffer.bind();
        // Depth is turned off and alpha blending on so the grid overlays the stage; depth writes
        // and testing are turned back on at the end.
        gl.glDepthMask(false);
        gl.glDisable(GL20.GL_DEPTH_TEST);
        gl.glEnable(GL20.GL_BLEND);
        gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        // Each type's band height in atlas pixels is its number of rows times its cell size. For a
        // 512-pixel-wide atlas and 32-pixel tiles, 16 fit per row, so 20 tiles need ceil(1.25) = 2
        // rows, which is 64 pixels.
        float tileUVOffset = (float)Math.ceil((tileTypes) / (objectAtlas.getWidth() / (float)tileSize)) * tileSize;
        float enemyUVOffset = (float)Math.ceil((enemyTypes) / (objectAtlas.getWidth() / (float)enemySize)) * enemySize;
        float structureUVOffset = (float)Math.ceil((structureTypes) / (objectAtlas.getWidth() / (float)structureSize)) * structureSize;
        float lightUVOffset = (float)Math.ceil((lightTypes) / (objectAtlas.getWidth() / (float)lightSize)) * lightSize;
        float platformUVOffset = (float)Math.ceil((platformTypes) / (objectAtlas.getWidth() / (float)platformSize)) * platformSize;
        float collectableUVOffset = (float)Math.ceil((collectableTypes) / (objectAtlas.getWidth() / (float)collectableSize)) * collectableSize;
        // Default grid height for two selector rows. Tiles, Platforms and Structures shrink it by
        // one more row for their toggle, matching offsetY in preUpdate.
        float selectionHeight = sideBar.getHeight() - 5 * padding - 3 * buttonSize;
        switch(selection){
            case Tiles:
                shader.setUniformf("u_atlasOffset", 0);
                shader.setUniformf("u_atlasLength", tileTypes);
                shader.setUniformf("u_atlasSize",
                        (float)objectAtlas.getWidth() / tileSize, (float)objectAtlas.getHeight() / tileSize);
                // The hide tile toggle takes a row above the grid.
                selectionHeight = sideBar.getHeight() - 6 * padding - 4 * buttonSize;
                break;
            case Enemies:
                // Band offsets are sums of the band heights before this type, divided by the atlas
                // height to get texture coordinates.
                shader.setUniformf("u_atlasOffset", tileUVOffset/objectAtlas.getHeight());
                shader.setUniformf("u_atlasLength", enemyTypes);
                shader.setUniformf("u_atlasSize",
                        (float)objectAtlas.getWidth() / enemySize, (float)objectAtlas.getHeight() / enemySize);
                break;
            case Platforms:
                shader.setUniformf("u_atlasOffset", (tileUVOffset+enemyUVOffset+structureUVOffset + lightUVOffset)/objectAtlas.getHeight());
                shader.setUniformf("u_atlasLength", platformTypes);
                shader.setUniformf("u_atlasSize",
                        (float)objectAtlas.getWidth() / platformSize, (float)objectAtlas.getHeight() / platformSize
                        );
                selectionHeight = sideBar.getHeight() - 6 * padding - 4 * buttonSize;
                break;
            case Structures:
                shader.setUniformf("u_atlasOffset", (tileUVOffset+enemyUVOffset)/objectAtlas.getHeight());
                shader.setUniformf("u_atlasLength", structureTypes);
                shader.setUniformf("u_atlasSize",
                        (float)objectAtlas.getWidth() / structureSize, (float)objectAtlas.getHeight() / structureSize
                );
                selectionHeight = sideBar.getHeight() - 6 * padding - 4 * buttonSize;
                break;
            case Furniture:
                return;
            case Lights:
                shader.setUniformf("u_atlasOffset", (tileUVOffset+enemyUVOffset+structureUVOffset)/objectAtlas.getHeight());
                shader.setUniformf("u_atlasLength", lightTypes);
                shader.setUniformf("u_atlasSize",
                        (float)objectAtlas.getWidth() / lightSize, (float)objectAtlas.getHeight() / lightSize
                );
                break;
            case Frames:
            case FlatFurniture:
                return;
            case Collectables:
                shader.setUniformf("u_atlasOffset", (tileUVOffset+enemyUVOffset+structureUVOffset + lightUVOffset + platformUVOffset)/objectAtlas.getHeight());
                shader.setUniformf("u_atlasLength", collectableTypes);
                shader.setUniformf("u_atlasSize",
                        (float)objectAtlas.getWidth() / collectableSize, (float)objectAtlas.getHeight() / collectableSize
                );
                break;
            case Background:
                return;
        }

        shader.setUniformf("u_atlasAspectRatio",
                selection == TypeSelection.Background ? backgroundAspectRatios[worldType.ordinal()/5] : 1
        );
        shader.setUniformf("u_size", sideBar.getWidth() - 2*padding, selectionHeight);
        shader.setUniformf("u_screenSize", Gdx.graphics.getWidth(),Gdx.graphics.getHeight());
        shader.setUniformf("u_columns", columnSections[selection.ordinal()]);
        shader.setUniformf("u_padding", padding);
        shader.setUniformf("u_buttonSize", buttonSize);
        // The shader receives the current index to mark the chosen cell; -1 when nothing is
        // chosen.
        shader.setUniformf("u_selectionIndex", selectionIndex);
        // The atlas is bound to unit 0, and the sampler uniform is set to that unit.
        objectAtlas.bind(0);
        shader.setUniformi("u_objectAtlas",0);
        // The quad data is uploaded again on every draw.
        vertexBuffer.loadVertexData(vertices,4);
        vertexBuffer.loadIndexData(indices,6);
        vertexBuffer.draw(4,6,0);
        vertexBuffer.unbind();
        gl.glDepthMask(true);
        gl.glEnable(GL20.GL_DEPTH_TEST);
    }

    /**
     * Steps to the next or previous type, shows the matching toggle and list, and releases
     * whatever was held.
     */
    private void changeObject(boolean forward){
        if(forward){
            selection = selection.increment();
        }else{
            selection = selection.decrement();
        }

        objLabel.setText(selection.getName());
        // These visibility rules match the three-row layout that preUpdate and drawSelections use
        // for these types.
        stickyButton.setVisible(selection == TypeSelection.Platforms || selection == TypeSelection.Structures);
        hideButton.setVisible(selection == TypeSelection.Tiles);
        boolean showFurniture = selection == TypeSelection.Furniture;
        furnitureContainer.setVisible(showFurniture);
        furnitureScroll.setVisible(showFurniture);
        boolean showFrames = selection == TypeSelection.Frames;
        frameContainer.setVisible(showFrames);
        frameScroll.setVisible(showFrames);
        boolean showFlatFurniture = selection == TypeSelection.FlatFurniture;
        flatFurnitureContainer.setVisible(showFlatFurniture);
        flatFurnitureScroll.setVisible(showFlatFurniture);
        boolean showBackground = selection == TypeSelection.Background;
        backgroundContainer.setVisible(showBackground);
        backgroundScroll.setVisible(showBackground);
        if(currentObject != null){
            if(selectionIndex != -1)
                currentObject.dispose();
            currentObject = null;
        }
        if(secondaryObject instanceof CrystalObject)
            secondaryObject.dispose();
        secondaryObject = null;
        // Changing type resets sticky, tile painting and the selection, and disposes a held
        // object made from a selection.
        sticky = true;
        stickyButton.setText("Sticky?[x]");
        getTS().setEditTiles(false);
        getTS().setTileType((byte) 0, false);
        this.currentObject = null;
        this.objLabel.setText(selection.getName());
        selectionIndex = -1;
    }

    /**
     * Saves the tiles first, then builds one JSON object from the manager's contents, writes it to
     * the level's constants.json and registers it in the asset directory.
     */
    private void saveLevel(){
        getTS().saveTiles();
        JsonValue root = new JsonValue(JsonValue.ValueType.object);
        //Starting off with worldType
        root.addChild("worldType", new JsonValue(worldType.ordinal()));
        JsonValue worldI = new JsonValue(JsonValue.ValueType.array);
        // worldInfo is stored wrapped in a one-element array.
        worldI.addChild(new JsonValue(worldInfo));
        root.addChild("worldInfo",worldI);
        //Adding Lumi
        JsonValue lumi = new JsonValue(JsonValue.ValueType.object);
        lumi.addChild("x",new JsonValue(objectManager.getPlayer().getWorldPosX()));
        lumi.addChild("y",new JsonValue(objectManager.getPlayer().getWorldPosY()));
        root.addChild("lumi",lumi);
        //Adding Enemies
        JsonValue enemyJson = new JsonValue(JsonValue.ValueType.array);
        for(Enemy e : objectManager.getEnemies()){
            JsonValue enemy = new JsonValue(JsonValue.ValueType.object);
            // Every enemy is written with type "moth", matching createEnemy, which takes no type.
            enemy.addChild("type",new JsonValue("moth"));
            enemy.addChild("x",new JsonValue(e.getWorldPosX()));
            enemy.addChild("y",new JsonValue(e.getWorldPosY()));
            enemyJson.addChild(enemy);
        }
        root.addChild("enemies",enemyJson);
        //Adding Collectables
        JsonValue collectableJson = new JsonValue(JsonValue.ValueType.array);
        for(CollectableObject b : objectManager.getCollectables()){
            JsonValue collectable = new JsonValue(JsonValue.ValueType.object);
            collectable.addChild("type",new JsonValue(b.getType().getName()));
            collectable.addChild("x",new JsonValue(b.getWorldPosX()));
            collectable.addChild("y",new JsonValue(b.getWorldPosY()));
            collectableJson.addChild(collectable);
        }
        root.addChild("collectables",collectableJson);
        //Adding Structures and DialogueObjects
        JsonValue textJson = new JsonValue(JsonValue.ValueType.array);
        JsonValue structureJson = new JsonValue(JsonValue.ValueType.array);
        JsonValue furnitureJson = new JsonValue(JsonValue.ValueType.array);
        JsonValue flatFurnitureJson = new JsonValue(JsonValue.ValueType.array);
        JsonValue frameJson = new JsonValue(JsonValue.ValueType.array);
        JsonValue lightJson = new JsonValue(JsonValue.ValueType.array);
        // Structures are sorted into furniture, flat furniture, frames and lights by class and
        // subtypeTag. Those branches end in continue, so they skip the shared name field and the
        // structures array at the bottom.
        for(StructureObject s : objectManager.getStructures()){
            JsonValue structure = new JsonValue(JsonValue.ValueType.object);
            structure.addChild("rotation", new JsonValue(s.getObstacle().getAngle()));
            String tag = s.subtypeTag;
            if(s instanceof FurnitureObject){
                FurnitureObject f = (FurnitureObject) s;
                // Furniture is saved at its initial position, not its current world position.
                structure.addChild("x", new JsonValue(f.getInitialPosX()));
                structure.addChild("y", new JsonValue(f.getInitialPosY()));
                structure.addChild("name", new JsonValue(f.getName()));
                if("frame".equals(tag))
                    frameJson.addChild(structure);
                else if("flatFurniture".equals(tag))
                    flatFurnitureJson.addChild(structure);
                else
                    furnitureJson.addChild(structure);
                continue;
            }else if(s instanceof LightFurnitureObject){
                LightFurnitureObject l = (LightFurnitureObject) s;
                structure.addChild("x", new JsonValue(l.getWorldPosX()));
                structure.addChild("y", new JsonValue(l.getWorldPosY()));
                structure.addChild("name", new JsonValue(l.getName()));
                lightJson.addChild(structure);
                continue;
            }else if(s instanceof HazardObject){
                structure.addChild("x",new JsonValue(s.getWorldPosX()-((StickyObject)s).getNormalX()*5));
                structure.addChild("y",new JsonValue(s.getWorldPosY()-((StickyObject)s).getNormalY()*5));
                structure.addChild("sticky",new JsonValue(((HazardObject) s).getSticky()));
            }else if(s instanceof StickyObject){
                structure.addChild("x",new JsonValue(s.getWorldPosX()-((StickyObject)s).getNormalX()*7.5));
                structure.addChild("y",new JsonValue(s.getWorldPosY()-((StickyObject)s).getNormalY()*7.5));
                structure.addChild("sticky",new JsonValue(((StickyObject) s).getSticky()));
            }else{
                structure.addChild("x",new JsonValue(s.getWorldPosX()));
                structure.addChild("y",new JsonValue(s.getWorldPosY()));
            }
            structure.addChild("name", new JsonValue(s.getType().getName()));
            structureJson.addChild(structure);
        }
        root.addChild("structures",structureJson);
        root.addChild("furniture",furnitureJson);
        root.addChild("flatFurniture",flatFurnitureJson);
        root.addChild("frames",frameJson);
        root.addChild("lights",lightJson);
        // Dialogues go to the "text" array together with their wizard text and its offsets.
        for(DialogueObject d : objectManager.getDialogueObjects()){
            JsonValue dialogue = new JsonValue(JsonValue.ValueType.object);
            dialogue.addChild("x",new JsonValue(d.getWorldPosX()));
            dialogue.addChild("y",new JsonValue(d.getWorldPosY()));
            dialogue.addChild("name", new JsonValue(d.getType().getName()));
            dialogue.addChild("text", new JsonValue(d.getWizardTextObject().getDialogue()));
            dialogue.addChild("offsetX", new JsonValue(d.getWizardTextObject().getOffsetX()));
            dialogue.addChild("offsetY", new JsonValue(d.getWizardTextObject().getOffsetY()));
            textJson.addChild(dialogue);
        }
        root.addChild("text",textJson);
        //Adding Platforms and Crystals
        JsonValue platformJson = new JsonValue(JsonValue.ValueType.array);
        // platformCrystal holds pairs: even slots are platforms and the slot after each is its
        // crystal, which may be null. The step of 2 relies on this layout, so a size of 6 gives
        // platforms at 0, 2 and 4.
        for(int i  = 0; i < objectManager.getPlatformCrystal().size; i +=2){
            JsonValue platform = new JsonValue(JsonValue.ValueType.object);
            PlatformObject po = (PlatformObject)objectManager.getPlatformCrystal().get(i);
            platform.addChild("x",new JsonValue(po.getPlatformX()));
            platform.addChild("y",new JsonValue(po.getPlatformY()));
            platform.addChild("rotation", new JsonValue(po.getObstacle().getAngle()));
            platform.addChild("offsetX", new JsonValue(po.getOffsetX()));
            platform.addChild("offsetY", new JsonValue(po.getOffsetY()));
            platform.addChild("name", new JsonValue(po.getName()));
            CrystalObject co = (CrystalObject)objectManager.getPlatformCrystal().get(i + 1);
            if(co != null) {
                JsonValue crystal = new JsonValue(JsonValue.ValueType.object);
                // The crystal is pulled back 10 along its normal; its angle and sticky flag are
                // saved with it.
                crystal.addChild("x",new JsonValue(co.getWorldPosX() - co.getNormalX() * 10));
                crystal.addChild("y",new JsonValue(co.getWorldPosY() - co.getNormalY()*10));
                crystal.addChild("rotation",new JsonValue(co.getObstacle().getAngle()));
                crystal.addChild("sticky",new JsonValue(co.getSticky()));
                platform.addChild("crystal",crystal);
            }
            platformJson.addChild(platform);
        }
        root.addChild("platformCrystal",platformJson);
        //Background texture
        root.addChild("backgroundTexture",new JsonValue(backGroundIndex));
        root.addChild("results", new JsonValue(gameDefaults.get("results")));
        // Written to local storage under InputController.prefix, replacing any existing file
        // because append is false. addEntry then serves the new root to later lookups.
        FileHandle levelFH = Gdx.files.local(String.format("%slevels/%s/constants.json",InputController.prefix,prefix));
        levelFH.writeString(root.toJson(JsonWriter.OutputType.json),false);
        levelDirectory.addEntry(prefix+"-constant",JsonValue.class,root);
    }

    /**
     * Wraps within the first getWorldCount world types; floorMod makes stepping back from 0 land
     * on count-1, so with 10 worlds, 0 goes back to 9.
     */
    private void changeWorldType(boolean forward){
        if(forward)
            worldType =  LSI.WorldType.values()[(worldType.ordinal() + 1)% worldType.getWorldCount()];
        else
            worldType = LSI.WorldType.values()[Math.floorMod(worldType.ordinal() - 1, worldType.getWorldCount())];

        this.typeLabel.setText(worldType.getStringRep(tileSize));
        backGroundIndex = -1;
        // The background name list is switched to the new world's entry in the editor constants,
        // and the background buttons are built again from it.
        backgrounds = editorConstants.get(worldType.getName()).asStringArray();
        backgroundTextures = new TextureRegion[backgrounds.length];
        JsonValue backgroundData = gameDefaults.get("backgroundAtlas");
        // The background list is emptied and rebuilt for the new world, reusing bgAtlas for the
        // regions.
        backgroundTable.clearChildren();
        for(int i = 0; i < backgrounds.length; i++){
            final int index = i;
            JsonValue bgRegionData = backgroundData.get(backgrounds[i]);
            backgroundTextures[i] = new TextureRegion(bgAtlas,
                bgRegionData.getInt("x"),
                bgRegionData.getInt("y"),
                bgRegionData.getInt("width"),
                bgRegionData.getInt("height"));
            ImageButton btn = new ImageButton(new TextureRegionDrawable(backgroundTextures[i]));
            btn.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    createObject(selection,index);
                }
            });
            backgroundTable.add(btn).width(sideBar.getWidth() - 2*padding).height(buttonSize*2).pad(5);
            backgroundTable.row();
        }
        if(currentObject!=null){
            if(selectionIndex != -1)
                currentObject.dispose();
            currentObject = null;
        }
        // Cleared before the rebuild so no stale selection survives into the new world.
        selectionIndex = -1;
        if(secondaryObject instanceof CrystalObject)
            secondaryObject.dispose();
        secondaryObject = null;
        // Game objects are rebuilt for the new world type after the held object has been disposed;
        // an object picked up from the level goes with the rebuild.
        createGameObjects();
        // The rebuilt camera needs the sidebar width again.
        camera.setEditorWidth(editorWidth);
    }

    /**
     * Frees only the base scene's resources; the editor's stage, atlases, font, shader and buffer
     * stay alive.
     */
    @Override
    public void dispose() {
        dispose(false);
    }

    /**
     * Dispose of all (non-static) resources.
     */
    public void dispose(boolean fullClear) {
        if(fullClear){
            if(stage != null){
                stage.dispose();
                stage = null;
            }
            if(objectAtlas!=null){
                objectAtlas.dispose();
                objectAtlas = null;
            }
            if(bgAtlas!=null){
                bgAtlas.dispose();
                bgAtlas = null;
            }
            if(editorAtlas!=null){
                editorAtlas.dispose();
                editorAtlas = null;
            }
            if(font!=null){
                font.dispose();
                font = null;
            }
            if(shader!=null){
                shader.dispose();
                shader = null;
            }
            if(vertexBuffer!=null){
                vertexBuffer.dispose();
                vertexBuffer = null;
            }
            if(currentObject!=null){
                currentObject.dispose();
                currentObject=null;
            }
        }
        super.dispose();
    }

    @Override
    public void show() {
        super.show();
        // The sidebar gets the input again, also after a pause.
        setInputProcessor();
    }

    @Override
    public void setInputProcessor() {
        Gdx.input.setInputProcessor(stage);
    }
}
