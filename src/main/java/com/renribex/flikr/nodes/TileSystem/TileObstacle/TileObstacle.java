/*
 * Keeps one static Box2D body holding rectangular tile fixtures, built either one per tile through
 * addTileFixture or as merged rectangles by greedyMesh from the per-row bitsets that markBit
 * fills. Every fixture is made from the same reusable shape, fixture definition and vertex array,
 * so each one is set up and created before the next overwrites them. Fixtures are kept in creation
 * order, with tile coordinates or rectangle bounds stored alongside for drawing outlines.
 * greedyMesh clears the bits it merges, so markBit calls must come before it.
 */
package com.renribex.flikr.nodes.TileSystem.TileObstacle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.renribex.flikr.nodes.CollisionHandling.CollisionFilters;
import com.renribex.flikr.nodes.TileSystem.Bitset.Bitset;

import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.graphics.Texture2D;
import edu.cornell.gdiac.physics2.Obstacle;

public class TileObstacle extends Obstacle implements TileObstacleInterface {
	
	/** The physics body associated with these tiles*/
	private Body tileBody;

	/**
	 * Shares the reusable shape, so each createFixture call uses whatever vertices the shape holds
	 * at that moment.
	 */
	private FixtureDef fixtureDef;
	/** The reusable shape for tiles*/
	private PolygonShape shape;
	
	/**
	 * Four corners as x,y pairs in physics units, in the order (x0,y0), (x1,y0), (x1,y1), (x0,y1).
	 */
	private float[] vertices;
	
	/**
	 * Fixtures in creation order; removeTileFixture addresses them by their position here.
	 */
	private Array<Fixture> fixtureArray;
	
	/**
	 * Two entries (tile x, tile y) per fixture added by addTileFixture, so fixture i's tile sits
	 * at entries 2i and 2i+1.
	 */
	private Array<Integer> outlines;
	
	/**
	 * Four entries per merged rectangle, in tiles: left column, first row, width, height; replaced
	 * by a new list on each greedyMesh call.
	 */
	private Array<Float> greedyOutlines;
	
	/** Tile size*/
	private int tileSize;
	/** Dimensions of the map*/
	private int worldWidth;
	private int worldHeight;
	
	/**
	 * Divisor turning pixel lengths (tile index times tileSize) into physics units.
	 */
	private float units;
	
	/**
	 * Once greedyMesh has set this, draw uses greedyOutlines instead of outlines.
	 */
	private boolean greedyMeshed;
	
	/**
	 * One bitset per row, worldWidth bits wide, marking tiles still to be merged.
	 */
	private Bitset[] bitset;
	
	public TileObstacle(int tileSize, int worldWidth, int worldHeight, World world, float units) {
		this.tileSize = tileSize;
		this.worldWidth = worldWidth;
		this.worldHeight = worldHeight;
		this.units = units;
		shape = new PolygonShape();
		fixtureArray = new Array<Fixture>();
		outlines = new Array<Integer>();
		vertices = new float[8];
		BodyDef bodyDef = new BodyDef();
		bodyDef.active = true;
		tileBody = world.createBody(bodyDef);
		tileBody.setType(BodyDef.BodyType.StaticBody);
		fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		bitset = new Bitset[worldHeight];
		for(int i=0; i < worldHeight; i++) {
			bitset[i] = new Bitset(worldWidth);
		}
	}
	
	/**
	 * Destroys every tracked fixture, then empties the list so no destroyed fixture is destroyed a
	 * second time.
	 */
	private void deleteFixtures() {
		for(Fixture f: fixtureArray) {
			tileBody.destroyFixture(f);
		}
		fixtureArray.clear();
	}

	@Override
	public Body getBody() {
		return tileBody;
	}
	
	@Override
	public void greedyMesh(byte[] tileMap, int width, int height) {
		greedyMeshed = true;
		greedyOutlines = new Array<Float>();
		for(int y = 0; y < worldHeight; y++) {
			Bitset bits = bitset[y];
			int start = -1, end = -1;
			if(bits.getCount() == 0) {
				continue;
			}
			// Find the first run of set bits in this row
			for(int x = 0; x < worldWidth; x++) {
				// A run ends at the first clear bit after its start: row bits 0011100 give start 2
				// and end 5, and end stays -1 if the run reaches the row's last bit.
				if(start != -1 && !bits.getBit(x)) {
					end = x;
					break;
				}
				if(start == -1 && bits.getBit(x)) {
					start = x;
				}
			}
			if(start != -1) {
				if(end == -1) {
					end = worldWidth;
				}
				Bitset range = bits.getRange(start, end);
				Bitset nrange = range.bnot();
				// Extend the run downwards while following rows contain it, clearing the covered bits
				int h;
				// h stops at the first row missing part of the run, so the rectangle covers rows y
				// through h-1.
				for(h = y; h < worldHeight && bitset[h].band(range).equals(range); h++) {
					bitset[h] = bitset[h].band(nrange);
				}
				// For start 2, end 5, y 0 and h 3 with tileSize 32 and units 32, the rectangle
				// spans x from 2 to 5 and y from 0 to 3.
				vertices[0] = start*tileSize/units;
				vertices[1] = y*tileSize/units;
				vertices[2] = end*tileSize/units;
				vertices[3] = y*tileSize/units;
				vertices[4] = end*tileSize/units;
				vertices[5] = h*tileSize/units;
				vertices[6] = start*tileSize/units;
				vertices[7] = h*tileSize/units;
				shape.set(vertices);
				Fixture fix = tileBody.createFixture(fixtureDef);
				Filter filter = fix.getFilterData();
				// Merged fixtures get the normal tile mask; greedyMesh has no hidden case.
				filter.categoryBits = CollisionFilters.TILES;
				filter.maskBits = CollisionFilters.TILE_FILTER;
				fix.setFilterData(filter);
				fixtureArray.add(fix);
				greedyOutlines.add((float) start);
				greedyOutlines.add((float) y);
				// The cast applies to end before subtracting; width and height are stored in
				// tiles.
				greedyOutlines.add((float) end-start);
				greedyOutlines.add((float) h-y);
				// Revisit this row, it may contain further runs
				y--;
			}
		}
	}
	
	@Override
	public void addTileFixture(int tx, int ty, boolean hidden) {
		vertices[0] = tx*tileSize/units;
		vertices[1] = ty*tileSize/units;
		vertices[2] = (tx+1)*tileSize/units;
		vertices[3] = ty*tileSize/units;
		vertices[4] = (tx+1)*tileSize/units;
		vertices[5] = (ty+1)*tileSize/units;
		vertices[6] = tx*tileSize/units;
		vertices[7] = (ty+1)*tileSize/units;
		shape.set(vertices);
		Fixture fix = tileBody.createFixture(fixtureDef);
		Filter filter = fix.getFilterData();
		filter.categoryBits = CollisionFilters.TILES;
		// Hidden tiles get an empty mask, so the fixture sits on the body but collides with
		// nothing.
		filter.maskBits = hidden ? (short) 0 : CollisionFilters.TILE_FILTER;
		fix.setFilterData(filter);
		// Row-major tile index: tile (3,2) on a 10-wide map stores 23.
		fix.setUserData(ty*worldWidth + tx);
		fixtureArray.add(fix);
		outlines.add(tx, ty);
	}
	
	@Override
	public void markBit(int index) {
		// Splits a row-major index into row and column: index 23 on a 10-wide map sets bit 3 of
		// row 2.
		bitset[index / worldWidth].setBit(index % worldWidth, true);
	}
	
	@Override
	public void removeTileFixture(int index) {
		// index is a position in fixtureArray, so later fixtures and their outline pairs shift
		// down by one.
		tileBody.destroyFixture(fixtureArray.removeIndex(index));
		// Removing the higher entry first keeps the lower one at 2*index; for index 3 this removes
		// entry 7, then entry 6.
		outlines.removeIndex(2*index+1);
		outlines.removeIndex(2*index); //This order is CRITICAL
	}
	
	@Override
	public void updateHiddenTile(int index, boolean hidden) {
	}

	@Override
	public void draw(SpriteBatch batch, Color color) {
		// The batch's previous color is put back at the end.
		Color c = batch.getColor();
		batch.setTexture(Texture2D.getBlank());
		batch.setColor(color);
		if(greedyMeshed) {
			// Stored values are in tiles, so multiplying by tileSize gives pixel bounds.
			for(int i = 0; i < greedyOutlines.size/4; i++) {
				batch.outline(greedyOutlines.get(4*i)*tileSize, greedyOutlines.get(4*i+1)*tileSize, greedyOutlines.get(4*i+2)*tileSize, greedyOutlines.get(4*i+3)*tileSize);
			}
		}
		else {
			// Loops over the fixture count and reads one outline pair per fixture.
			for(int i = 0; i < fixtureArray.size; i++) {
				int tx = outlines.get(2*i);
				int ty = outlines.get(2*i+1);
				batch.outline(tx*tileSize, ty*tileSize, tileSize, tileSize);
			}
		}
		batch.setColor(c);
	}
	
	@Override
	protected void createFixtures() {
	}
	
	@Override
	protected void releaseFixtures() {
	}
	
	@Override
	public void dispose() {
		shape.dispose();
		deleteFixtures();
	}
}
