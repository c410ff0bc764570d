// Stands in for the GDIAC library (edu.cornell.gdiac), which no registry serves.
package edu.cornell.gdiac.graphics;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

/** A texture; the game only uses the shared blank (1x1 opaque white) one. */
public class Texture2D extends Texture {
    private static Texture2D blank;

    public Texture2D(Pixmap pixmap) {
        super(pixmap);
    }

    /** The shared 1x1 white texture, made on first use (needs a GL context). */
    public static Texture2D getBlank() {
        if (blank == null) {
            Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            p.setColor(1, 1, 1, 1);
            p.fill();
            blank = new Texture2D(p);
            p.dispose();
        }
        return blank;
    }
}
