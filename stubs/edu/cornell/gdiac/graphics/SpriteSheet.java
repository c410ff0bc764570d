// Stands in for the GDIAC library (edu.cornell.gdiac), which no registry serves.
package edu.cornell.gdiac.graphics;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** A texture cut into rows x cols equal frames; the region is the current frame. */
public class SpriteSheet extends TextureRegion {
    private int rows = 1;
    private int cols = 1;

    public SpriteSheet() {
    }

    public SpriteSheet(Texture texture, int rows, int cols) {
        set(texture, rows, cols);
    }

    /** Splits the texture into rows x cols frames and selects frame 0. */
    public SpriteSheet set(Texture texture, int rows, int cols) {
        if (rows < 1 || cols < 1) {
            throw new IllegalArgumentException("SpriteSheet needs at least one row and column");
        }
        setTexture(texture);
        this.rows = rows;
        this.cols = cols;
        setFrame(0);
        return this;
    }

    /** Copies the texture, the grid and the current frame of another sheet. */
    public SpriteSheet set(SpriteSheet other) {
        setRegion(other);
        rows = other.rows;
        cols = other.cols;
        return this;
    }

    /** Selects a frame, counted row by row from the top left. */
    public void setFrame(int frame) {
        if (frame < 0 || frame >= getSize()) {
            throw new IndexOutOfBoundsException("frame " + frame + " of " + getSize());
        }
        int w = getTexture().getWidth() / cols;
        int h = getTexture().getHeight() / rows;
        setRegion((frame % cols) * w, (frame / cols) * h, w, h);
    }

    public int getSize() {
        return rows * cols;
    }
}
