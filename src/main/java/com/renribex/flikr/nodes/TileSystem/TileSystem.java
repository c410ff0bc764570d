/*
 * Loads a tile map from a hex save file, gives solid tiles physics fixtures through TileStructure,
 * and renders the tiles near the camera with a tile shader. The constructor sizes every array to
 * the world, sets up the shader, a 16-byte vertex layout and a fixed quad index table, then loads
 * the save. updateTiles rebuilds the vertex data and numTiles for the visible area, and drawTiles
 * uploads and draws exactly that. updateTiles must therefore run before drawTiles on each frame.
 * Fixtures are tracked in fixtureTileIndices, whose positions stay aligned with the fixture
 * indices inside TileStructure.
 */
package com.renribex.flikr.nodes.TileSystem;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.InputController.InputController;
import com.renribex.flikr.nodes.TileSystem.TileObstacle.TileStructure;
import com.renribex.flikr.nodes.TileSystem.TileSystemEditor.TileSystemEditor;
import com.renribex.flikr.nodes.levelScene.LSI;

import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.graphics.VertexBuffer;

public class TileSystem implements TSI{
	private static final String tilesPath = "shaders/tiles";
	GL20 gl;
	protected LSI.WorldType worldType;
	protected Texture atlasTexture;
	protected byte tileSize;// Size in pixels of one square tile
	private byte textureSizeX;
	private byte textureSizeY;
	protected String savePath;
	protected byte maxTileLife;
	protected byte variations;
	
	
	private ShaderProgram shader;
	private VertexBuffer vertexBuffer;
	
	protected byte[] tileMap; // Contains Tile ID and whether the tile is fragile or not
	protected float[] tileLife; // Values for fragile tiles only
	
	private float[] vertices;
	private short[] indices;
	
	private short chunkWidth;
	private short chunkHeight;
	
	/**
	 * Map indices of tiles that own a fixture; a tile's position in this list is the index passed
	 * to TileStructure.removeTileFixture.
	 */
	Array<Integer> fixtureTileIndices;
	TileStructure tileStructure;
	
	private int numTiles;
	
	protected boolean sameAsSave = true;
	
	public TileSystem(JsonValue tileConstants, String savePath, byte tileSize, LSI.WorldType worldType, World world, float units) {
		gl = Gdx.gl20;
		
		this.savePath = savePath;
		this.atlasTexture = new Texture(Gdx.files.internal(tileConstants.getString("texture")));
		
		this.worldType = worldType;
		this.tileMap = new byte[worldType.getSizeX() * worldType.getSizeY()];
		this.tileLife = new float[worldType.getSizeX() * worldType.getSizeY()];
		this.tileSize = tileSize;
		JsonValue textureSize = tileConstants.get("textureSize");
		this.textureSizeX = textureSize.getByte(0);
		this.textureSizeY = textureSize.getByte(1);
		this.maxTileLife = tileConstants.getByte("maxTileLife");
		this.variations = tileConstants.getByte("variations");
		
		this.chunkWidth = (short)(640 / tileSize); // Dependent on viewport size - assuming these targets
		this.chunkHeight = (short)(360 / tileSize); // ^^^
		// Four vertices of four floats per tile, which is enough for every tile in the world.
		this.vertices = new float[(worldType.getSizeX() * worldType.getSizeY()) * 4 * 4];
		this.indices = new short[maxBatchSize * 6];
		
		shader = new ShaderProgram(Gdx.files.internal(tilesPath + ".vert"),
				Gdx.files.internal(tilesPath + ".frag"));
		if(!shader.isCompiled()) {
			System.out.println(shader.getLog());
		}
		// Each vertex is 16 bytes: four int-sized attributes at offsets 0, 4, 8 and 12, written
		// into the float array as raw bits.
		vertexBuffer = new VertexBuffer(16, maxBatchSize * 4, maxBatchSize * 6);
		vertexBuffer.setupAttribute("a_tilePosition", 2, GL20.GL_UNSIGNED_SHORT, false, 0);
		vertexBuffer.setupAttribute("a_data", 2, GL20.GL_UNSIGNED_SHORT, false, 4);
		vertexBuffer.setupAttribute("a_tileData", 4, GL20.GL_UNSIGNED_BYTE, false, 8);
		vertexBuffer.setupAttribute("a_lifeData", 4, GL20.GL_UNSIGNED_BYTE, false, 12);
		vertexBuffer.attach(shader);
		
		
		// Quad i uses vertices 4i to 4i+3 as triangles (0,3,1) and (1,3,2); values above 32767
		// wrap negative in a short but read back correctly as GL unsigned shorts.
		for(int i = 0; i < maxBatchSize; i++) {
			indices[i * 6] = (short)(i * 4);
			indices[i * 6 + 1] = (short)(i * 4 + 3);
			indices[i * 6 + 2] = (short)(i * 4 + 1);
			indices[i * 6 + 3] = (short)(i * 4 + 1);
			indices[i * 6 + 4] = (short)(i * 4 + 3);
			indices[i * 6 + 5] = (short)(i * 4 + 2);
		}
		
		this.fixtureTileIndices = new Array<Integer>();
		this.tileStructure = new TileStructure(tileSize, worldType.getSizeX(), worldType.getSizeY(), world, units);
		this.loadTiles();
	}
	
	/**
	 * The save format is one hex character for the world type ordinal, followed by two hex
	 * characters per tile.
	 */
	private void loadTiles() {
		FileHandle file = Gdx.files.internal(InputController.prefix + this.savePath);
		// Outside the editor the solid tiles are merged by greedyMesh; otherwise each nonzero tile
		// gets its own fixture through addFixture.
		boolean greedyMesh = !(this instanceof TileSystemEditor) && file.exists();
		if(file.exists()) 
			try {
				// Parse from hex string
				String data = file.readString().strip();
				// 2 characters per tile
				// Check world type
				if((Integer.parseInt(data.substring(0, 1), 16) & 0xFF) != this.worldType.ordinal()) {
					// Only a world type mismatch marks the map as differing from its save.
					this.sameAsSave = false;
					greedyMesh = false;
					throw new Exception();
				}
				// The header character makes the length odd, so for "0" followed by "0a81" the
				// length is 5, 5/2 gives 2 tiles, and they are read from substrings (1,3) and
				// (3,5); a save longer than the map throws and falls through to the catch.
				for(int i = 0; i < data.length() / 2; i++) {
					tileMap[i] = (byte)(Integer.parseInt(data.substring( 2 * i+1, 2 * i + 3 ), 16) & 0xFF);	
					if(greedyMesh && tileMap[i] != 0) 
						this.tileStructure.markBit(i);
					else if (tileMap[i] != 0)
						addFixture(i % worldType.getSizeX(), i / worldType.getSizeX(), (byte)0x00, tileMap[i]);
				}
			} catch (Exception e) {
				// Fall back to an empty map, dropping the fixtures of the tiles read so far
				this.tileMap = new byte[worldType.getSizeX() * worldType.getSizeY()];
				greedyMesh = false;
				// Removing from the last index to the first keeps the indices that are still to be
				// removed valid.
				for(int i = fixtureTileIndices.size - 1; i >= 0; i--)
					this.tileStructure.removeTileFixture(i);
				fixtureTileIndices.clear();
				System.err.println(String.format("There was an error in loading data from the save file for %s.\nAssume data has been corrupted or world size has been changed", savePath));
			}
		if(greedyMesh)
			this.tileStructure.greedyMesh(tileMap, worldType.getSizeX(), worldType.getSizeY());
	}
	
	@Override
	public void updateTiles(Camera camera, float dt) {
		// Converts the camera position in pixels to chunk units; with tileSize 16 a chunk is 40
		// tiles, or 640 px, so x 1000 gives 1.5625 and chunk 1.
		float pointChunkX = camera.position.x / (tileSize * chunkWidth);
		float pointChunkY = camera.position.y / (tileSize * chunkHeight);
		
		short chunkX = (short)Math.floor(pointChunkX);
		short chunkY = (short)Math.floor(pointChunkY);
		
		// Covers the camera's chunk plus one chunk on each side; the minimum is clamped to 1 so
		// the i-1 and j-1 neighbour reads stay inside the map.
		int tileMinX = Math.max((chunkX - 1) * chunkWidth, 1),
			tileMinY = Math.max((chunkY - 1) * chunkHeight, 1);
		int tileMaxX = Math.min((chunkX + 2) * chunkWidth, worldType.getSizeX()),
			tileMaxY = Math.min((chunkY + 2) * chunkHeight, worldType.getSizeY());
		
		numTiles = 0;
		
		for(int j = tileMinY; j < tileMaxY; j++) {
			for(int i = tileMinX; i < tileMaxX; i++) {
				// Mask with most significant bit
				if( (tileMap[j * worldType.getSizeX() + i] & 0b10000000) == 0b10000000){
					// Do something about tiles with crumbling background
					
				}
				// ToDo: Crumbling tiles through fragment shader
				
				int tileArray = 0;
				// Each quad is centred on a tile corner, and byte w of tileArray and lifeData
				// holds one of the four tiles around it: w0 (i-1,j), w1 (i,j), w2 (i,j-1), w3
				// (i-1,j-1).
				int lifeData = 0;
				for(int w = 0; w < 4; w++) {
					int x = (w == 0 || w == 3) ? i-1 : i;
					int y = ((w & 0b10) == 0b10) ? j-1 : j;
					// Check for negatives
					if(y >= tileMinY && x >= tileMinX) {
						byte tileData = tileMap[y * worldType.getSizeX() + x];
						
						tileArray |= (tileData & 0xFF) << (w * 8);
						
						// Fragile tiles use their current life and all others use maxTileLife; the
						// value is multiplied by 10 and the low byte is kept, so a life of 2.5
						// becomes 25.
						int scaledLife = (int)(((tileData & 0b10000000) == 0b10000000 ? 
								tileLife[y * worldType.getSizeX() + x] : maxTileLife) * 10);
						lifeData |= (scaledLife & 0xFF) << (w * 8);
					}
				}
				for(int v= 0; v < 4; v++) {
					int position = 0;
					// Corners are stored in half-tile units as 2i±1, with x in the low 16 bits and
					// y in the high 16; for i = 5, vertex 0 gives x 9 and vertex 1 gives x 11.
					position |= (i << 1) + ((v == 0 || v == 3) ? -1 : 1);
					position |= ((j << 1) + (((v & 0b10) == 0b10) ? -1 : 1)) << 16;
					vertices[numTiles * 16 + 4 * v] = Float.intBitsToFloat(position);
					int data = 0;
					// The corner's 0 or 1 coordinates on x (low half) and y (high half).
					data |= (v == 0 || v == 3) ? 0 : 1;
					data |= ((v & 0b10) == 0b10 ? 1 : 0) << 16;
					vertices[numTiles * 16 + 4 * v + 1] = Float.intBitsToFloat(data);
					vertices[numTiles * 16 + 4 * v + 2] = Float.intBitsToFloat(tileArray);
					vertices[numTiles * 16 + 4 * v + 3] = Float.intBitsToFloat(lifeData);
				}
				numTiles++;
			}
		}
	}

	@Override
	public void updateTileLife(int index, float dt) {
		
	}
	
	protected void addFixture(int tx, int ty, byte oldType, byte newType) {
		// oldType % 128 is 0 only for bytes 0 and 0x80, so a fixture is added only when a tile
		// with ID 0 changes type.
		if(oldType != newType && (oldType % 128 == 0)) {
			fixtureTileIndices.add(ty * this.worldType.getSizeX() + tx);
			this.tileStructure.addTileFixture(tx, ty, ((newType & 0b10000000) == 0b10000000));
		}
		int index = fixtureTileIndices.indexOf(ty * this.worldType.getSizeX() + tx, false);
		// Removes the fixture and its list entry at the same index, which keeps the list and
		// TileStructure aligned.
		if(oldType != newType && newType == 0 && index != -1) {
			fixtureTileIndices.removeIndex(index);
			this.tileStructure.removeTileFixture(index);
		}
	}
	
	@Override
	public void drawTiles(Camera camera) {
		gl.glEnable(GL20.GL_DEPTH_TEST);
		gl.glDepthMask(true);
		// LEQUAL lets fragments at equal depth still pass the depth test.
		gl.glDepthFunc(GL20.GL_LEQUAL);
		
		gl.glEnable (GL20.GL_BLEND);
		gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		
		shader.bind();
		vertexBuffer.bind();
		// Texture unit 5 matches the u_atlasTexture sampler uniform that is set next.
		atlasTexture.bind(5);
		shader.setUniformi("u_atlasTexture", 5);
		shader.setUniformMatrix("u_projectionMatrix", camera.combined);
		shader.setUniformf("u_tileSize", tileSize);
		shader.setUniformf("u_textureSize", textureSizeX, textureSizeY);
		// Uses the same ×10 scale as the life bytes packed in updateTiles.
		shader.setUniformf("u_maxTileLife", maxTileLife * 10);
		shader.setUniformf("u_variations", variations);
		
		// Uploads and draws only the quads that updateTiles filled, using the shared index table.
		vertexBuffer.loadVertexData(vertices, numTiles * 16);
		vertexBuffer.loadIndexData(indices, numTiles * 6);
		vertexBuffer.draw(GL20.GL_TRIANGLES, numTiles * 6, 0);
		vertexBuffer.unbind();
	}
	
	@Override
	public void drawDebug(SpriteBatch batch){
		this.tileStructure.drawDebug(batch);
	}
	
	/**
	 * Saving does nothing in this class.
	 */
	@Override
	public void saveTiles() {}
	
	public Texture getAtlas() {return this.atlasTexture;}
	
	/**
	 * False after a save with a different world type was found in loadTiles.
	 */
	public boolean getSameAsSave() {return this.sameAsSave;}
	
	@Override
	public void dispose() {
		this.shader.dispose();
		this.atlasTexture.dispose();
		this.vertexBuffer.dispose();
	}
	
	// Getters
	public byte[] getTileMap() {return tileMap;}
	public byte getTileSize() {return tileSize;}
	
}
