// Stands in for the GDIAC library (edu.cornell.gdiac), which no registry serves.
package edu.cornell.gdiac.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ShortArray;

import edu.cornell.gdiac.math.Path2;
import edu.cornell.gdiac.math.Poly2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * libGDX's SpriteBatch with the GDIAC additions: begin(Camera), affine draws, and
 * outline/fill of shapes with a chosen texture. Differences from libGDX that callers rely on:
 * - the origin-taking draws take the origin in absolute (world) coordinates, not relative to x,y;
 * - getColor() returns a copy, so a caller can save it, tint, and restore it;
 * - begin() turns GL_BLEND on and flush() leaves it off if the caller turned it off since.
 */
public class SpriteBatch extends com.badlogic.gdx.graphics.g2d.SpriteBatch {
    /** Width of outline lines, in the units of the projection. */
    private static final float LINE_WIDTH = 1f;

    private final TextureRegion scratch = new TextureRegion();
    private final float[] quad = new float[20];
    private Texture shapeTexture;
    private GL20 wrappedGL;
    private GL20 blendKeepingGL;

    /** Sets a = T(x,y) R(angle, radians) S(sx,sy) T(-ox,-oy): image point (ox,oy) lands on (x,y). */
    public static Affine2 computeTransform(Affine2 a, float ox, float oy, float x, float y,
                                           float angle, float sx, float sy) {
        return a.setToTrnRotRadScl(x, y, angle, sx, sy).translate(-ox, -oy);
    }

    public void begin(Camera camera) {
        setProjectionMatrix(camera.combined);
        begin();
    }

    /** As libGDX, but GL_BLEND is turned on here, so that a caller may turn it off for flush. */
    @Override
    public void begin() {
        super.begin();
        if (isBlendingEnabled()) Gdx.gl.glEnable(GL20.GL_BLEND);
    }

    @Override
    public Color getColor() {
        return new Color(super.getColor());
    }

    /** Draws the whole texture as a quad from (0,0) to its size, mapped by the affine. */
    public void draw(Texture texture, Affine2 transform) {
        scratch.setRegion(texture);
        draw(scratch, texture.getWidth(), texture.getHeight(), transform);
    }

    /**
     * Draws the region (a sprite sheet's current frame) at its size, mapped by the affine.
     * An empty sheet (no texture yet, as in unused after-image slots) draws nothing.
     */
    public void draw(TextureRegion region, Affine2 transform) {
        if (region.getTexture() == null) return;
        draw(region, region.getRegionWidth(), region.getRegionHeight(), transform);
    }

    /** As libGDX, but (originX, originY) is an absolute position, not an offset from (x, y). */
    @Override
    public void draw(TextureRegion region, float x, float y, float originX, float originY,
                     float width, float height, float scaleX, float scaleY, float rotation) {
        super.draw(region, x, y, originX - x, originY - y, width, height, scaleX, scaleY, rotation);
    }

    /** As libGDX, but (originX, originY) is an absolute position, not an offset from (x, y). */
    @Override
    public void draw(Texture texture, float x, float y, float originX, float originY, float width,
                     float height, float scaleX, float scaleY, float rotation, int srcX, int srcY,
                     int srcWidth, int srcHeight, boolean flipX, boolean flipY) {
        super.draw(texture, x, y, originX - x, originY - y, width, height, scaleX, scaleY,
                rotation, srcX, srcY, srcWidth, srcHeight, flipX, flipY);
    }

    /** Sets the texture used by outline and fill (the blank texture if none is set). */
    public void setTexture(Texture texture) {
        shapeTexture = texture;
    }

    /** Outlines a rectangle in the current colour. */
    public void outline(float x, float y, float w, float h) {
        line(x, y, x + w, y);
        line(x + w, y, x + w, y + h);
        line(x + w, y + h, x, y + h);
        line(x, y + h, x, y);
    }

    /** Draws the path as a line strip in the current colour, closing it if it is closed. */
    public void outline(Path2 path) {
        FloatArray v = path.vertices;
        int n = v.size / 2;
        for (int i = 0; i + 1 < n; i++) {
            line(v.get(2 * i), v.get(2 * i + 1), v.get(2 * i + 2), v.get(2 * i + 3));
        }
        if (path.closed && n > 2) {
            line(v.get(2 * n - 2), v.get(2 * n - 1), v.get(0), v.get(1));
        }
    }

    /** Fills the polygon's triangles in the current colour. */
    public void fill(Poly2 poly) {
        FloatArray v = poly.vertices;
        ShortArray t = poly.indices;
        for (int i = 0; i + 2 < t.size; i += 3) {
            int a = 2 * t.get(i), b = 2 * t.get(i + 1), c = 2 * t.get(i + 2);
            quad(v.get(a), v.get(a + 1), v.get(b), v.get(b + 1),
                 v.get(c), v.get(c + 1), v.get(c), v.get(c + 1));
        }
    }

    private void line(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1, dy = y2 - y1;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len == 0) return;
        float nx = -dy / len * LINE_WIDTH / 2, ny = dx / len * LINE_WIDTH / 2;
        quad(x1 + nx, y1 + ny, x1 - nx, y1 - ny, x2 - nx, y2 - ny, x2 + nx, y2 + ny);
    }

    private void quad(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float c = getPackedColor();
        float[] q = quad;
        q[0] = x1; q[1] = y1; q[2] = c; q[3] = 0; q[4] = 1;
        q[5] = x2; q[6] = y2; q[7] = c; q[8] = 0; q[9] = 0;
        q[10] = x3; q[11] = y3; q[12] = c; q[13] = 1; q[14] = 0;
        q[15] = x4; q[16] = y4; q[17] = c; q[18] = 1; q[19] = 1;
        draw(shapeTexture != null ? shapeTexture : Texture2D.getBlank(), q, 0, 20);
    }

    /**
     * libGDX's flush turns GL_BLEND on before it draws. The diffuse and emissive passes turn
     * it off after begin() to overwrite pixels, so while it is off the flush runs with a GL
     * that ignores glEnable(GL_BLEND). (begin() turned it on, so off means the caller's wish.)
     */
    @Override
    public void flush() {
        GL20 gl = Gdx.gl;
        if (gl == null || !isBlendingEnabled() || gl.glIsEnabled(GL20.GL_BLEND)) {
            super.flush();
            return;
        }
        if (wrappedGL != gl) {
            wrappedGL = gl;
            blendKeepingGL = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(),
                    new Class<?>[]{GL20.class}, (proxy, method, args) -> {
                        if (method.getName().equals("glEnable") && (Integer) args[0] == GL20.GL_BLEND) {
                            return null;
                        }
                        try {
                            return method.invoke(gl, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    });
        }
        Gdx.gl = blendKeepingGL;
        try {
            super.flush();
        } finally {
            Gdx.gl = gl;
        }
    }
}
