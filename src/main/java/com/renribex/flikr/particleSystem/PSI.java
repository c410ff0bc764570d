package com.renribex.flikr.particleSystem;

import com.badlogic.gdx.graphics.Camera;

/** ## Particle System Engine (PSI) Interface
 *
 * A model particle system that reads in JSON files
 *
 * Data Constants for each particle:
 * - particleLifeData = (currentLife, maxLife)
 * - particleColorData = (startColor, endColor) (see packedHSV)
 * - particleSize = (sizeX, sizeY) from (0x00, 0xFF)
 * - particlePosition = (posX, posY)
 * - particleVelocity = (velX, velY)
 * - particleRotation = clamp(rotation / pi + 0.5, 0, 1)
 * - particleTextureData = (shaderType) | (textureIndex) | (animationTime) | (animationSize) (bits 0-7, 8-15, 16-23, 24-31)
 *  */
public interface PSI {
    // Skin: color, size, position, rotation, velocity, texture

    public static final int NOTDYING = 1<<0;
    /**
     * Flags combine with | and are tested with (type & FLAG) == FLAG.
     */
    public static final int GRAVITY = 1<<1;
    public static final int EXTERNAL = 1<<2;
    public static final int UNIFORM_EXTERNAL = 1<<3;
    public static final int DAMP = 1<<4;

    public static final int SHRINK = 1<<5;
    public static final int LERP_COLOR = 1<<6;
    public static final int TOON_SHADE = 1<<7;

    public static final int VELOCITY_ORIENT = 1<<8;
    public static final int COLLIDE_OBJECT = 1<<9;
    public static final int COLLIDE_FLOOR = 1<<10;
    public static final int ANIMATE = 1<<11;

    /**
     * The default update skips BACKGROUND and FOREGROUND but not MIDDLEGROUND.
     */
    public static final int BACKGROUND = 1<<12;
    public static final int MIDDLEGROUND = 1<<13;
    public static final int FOREGROUND = 1<<14;
    public static final int COLLIDE_N_DIE = 1<<15;
    public static final int OSCILLATE_GROWTH = 1<<16;
    // bit-flags used for setting particle data

    // maximum number of particles to render in a single draw call
    public static final int maxParticleBatch = 1<<14;
    //Maximum number of particles the particle Engine can support
    public static final int maxParticleCount = 1000000;

    // shader used to render a particle
    public enum ShaderType {
        /**
         * The ordinal is stored in the low byte of the texture data, so reordering changes
         * existing data. Zeroed texture data means Square.
         */
        Square,
        Circle,
        Texture;
    }

    public void setExternalForce(float posX, float posY, float mag);

    /** Update the particle system (allows for updating only certain particle types) */
    public void updateParticles(float dt, int ofType);

    /** Draw particles on the screen */
    public void drawParticles(Camera camera);

    /** initialize a single particle (default size for constant particles), only resets Velocity, Rotation, and Update constants (requires further updateParticles) */
    public void setBaseParticle(int type, float life, int sizeX, int sizeY);

    /** initialize a particle with a location, rotation, velocity */
    public void setParticleOrientation(float posX, float posY, float rotation, float velX, float velY);

    /** initialize a NON-base particle color */
    public void setParticleColor(float iColor, float fColor);

    public void setParticleTextureData(ShaderType type, int textureIndex, int animationTime, int animationSize);

    /** increment the particleSystem index */
    public void nextParticle();


    /** Clear and delete all particle data */
    public void clear();


    /** Return a Packed HSV colors as a float */
    public static float getPackedHSV(int h, int s, int v, int a) {
        // assertions
        assert 0 <= h && h < 0x100;
        assert 0 <= s && s < 0x100;
        assert 0 <= v && v < 0x100;
        assert 0 <= a && a < 0x100;

        // h is the low byte and a the high byte: (0x10, 0x20, 0x30, 0xFF) gives bits 0xFF302010.
        // The float only carries the bits.
        return Float.intBitsToFloat((a << 24) | (v << 16) | (s << 8) | h);
    }

    /** Lerp HSV encoded colors by an alpha value */
    public static float lerpPackedHSV(float color1, float color2, float alpha) {
        // int packed colors
        int c1 = Float.floatToIntBits(color1);
        int c2 = Float.floatToIntBits(color2);
        // hsv alpha linear interpolation (alpha [0, 1])
        float a = (((c1 >>> 24) & 0xFF) * (1 - alpha) + ((c2 >>> 24) & 0xFF) * alpha);
        float v = (((c1 >>> 16) & 0xFF) * (1 - alpha) + ((c2 >>> 16) & 0xFF) * alpha);
        float s = (((c1 >>> 8) & 0xFF) * (1 - alpha) + ((c2 >>> 8) & 0xFF) * alpha);
        float h = ((c1 & 0xFF) * (1 - alpha) + (c2 & 0xFF) * alpha);
        return Float.intBitsToFloat((int) a  << 24 | (int) v << 16 | (int) s << 8 | (int) h);
    }
    public byte normalizedRotation(float radians);

    public void dispose();
}
