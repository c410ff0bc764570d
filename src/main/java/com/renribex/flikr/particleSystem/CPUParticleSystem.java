package com.renribex.flikr.particleSystem;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;

import edu.cornell.gdiac.graphics.VertexBuffer;

/** ## Particle System Engine (PSI) CPU Implementation
 *
 * A model particle system that reads in json files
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
public class CPUParticleSystem implements PSI {
    // base path of the particle shader files
    private static final String particlePath = "shaders/particles";
    // reference to the texture to read from
    private Texture atlasTexture;
    // Dampening Factor
    private float DAMP_FACTOR;
    // Constants for the particle system (Not Dependent on init)
    private Vector2 G;
    // floor height
    private float FLOOR_HEIGHT;
    // number of cells in [atlasTexture] arranged horizontally (changing frames)
    private int hCells;
    // number of cells in [atlasTexture] arranged vertically (changing the types)
    private int vCells;
    /** (color: HSV) -> 0 - 255 **/
    private float COLOR;
    private byte SIZEX;
    private byte SIZEY;
    private Vector2 POSITION;
    private Vector2 VELOCITY;
    private float ROTATION;
    // Reference to OpenGL ES 2.0
    private GL20 gl;
    // reference to a vertex buffer to fill for the gpu
    private VertexBuffer vertexBuffer;
    // buffer of vertices to copy data from the VBO
    private float[] vertices;
    // buffer of vertex indices to draw to the screen
    private short[] indices;
    // vertex shaders for particle
    private ShaderProgram shader;

    //// End Model Vector Data Members (Do not modify past this point at runtime) ////

    /** Particle Data is stored in parallel arrays **/
    // reference to the types of particles for each particle (for renderer changes)
    private int[] particleTypes;
    // reference to the per particle life data (age and lifetime)
    private float[] particleLifeData;
    // reference to the per particle color data (initial and final color)
    private float[] particleColorData;
    // reference to the per particle size data (sizeX and sizeY)
    private byte[] particleSize;
    // reference to the per particle translation data (translationX and translationY)
    private float[] particlePosition;
    // reference to the per particle velocity data (velocityX and velocityY)
    private float[] particleVelocity;
    // reference to the per particle rotation data (leftOrRight)
    private byte[] particleRotation;
    // reference to the per particle texture data
    private float[] particleTextureData;
    // External force data
    private float extPosX;
    private float extPosY;
    private float extForceMag;
    // Maximum number of particles this particle system can support
    private int maxQuantity;
    // where to push the next particle
    private int next = 0;
    // Number of particles this frame
    private int numParticles;
    // Scratch vector for the external force
    private Vector2 temp = new Vector2();
    // reference to the current buffer that initializes each particles data
    private float[] vbuffer;
    //world of objects to collide with
    private World world;
    private float units;
    private short solidMask;

    /**
     * Reads gravity, particleCount, dampFactor, floor, texture (atlas, hCells, vCells), color,
     * sizeX, sizeY, position, velocity and rotation from the JSON. It creates a Texture and a
     * ShaderProgram, so it has to run on the libGDX render thread.
     */
    public CPUParticleSystem(JsonValue particleConstants, World world, float units, short solidMask) {
        this.world = world;
        this.units = units;
        this.solidMask = solidMask;

        JsonValue gravity = particleConstants.get("gravity");
        G = new Vector2(gravity.getFloat(0), gravity.getFloat(1));
        // The count is clamped to [0, maxParticleCount], so 2,000,000 becomes 1,000,000; every
        // per-particle array is sized from this value.
        maxQuantity = MathUtils.clamp(particleConstants.getInt("particleCount"), 0, PSI.maxParticleCount);

        DAMP_FACTOR = particleConstants.getFloat("dampFactor");
        FLOOR_HEIGHT = particleConstants.getFloat("floor");
        JsonValue texture = particleConstants.get("texture");
        atlasTexture = new Texture(Gdx.files.internal(texture.getString("atlas")));
        hCells = texture.getInt("hCells");
        vCells = texture.getInt("vCells");
        JsonValue color = particleConstants.get("color");
        COLOR = PSI.getPackedHSV(color.getInt(0), color.getInt(1), color.getInt(2), color.getInt(3));
        SIZEX = particleConstants.getByte("sizeX");
        SIZEY = particleConstants.getByte("sizeY");
        JsonValue position = particleConstants.get("position");
        POSITION = new Vector2(position.getFloat(0), position.getFloat(1));
        JsonValue velocity = particleConstants.get("velocity");
        VELOCITY = new Vector2(velocity.getFloat(0), velocity.getFloat(1));
        ROTATION = particleConstants.getFloat("rotation");

        gl = Gdx.gl20;
        // set every array to the appropriate size
        particleTypes = new int[maxQuantity];
        // Two-component data is interleaved: particle i uses slots 2*i and 2*i+1.
        particleLifeData = new float[maxQuantity * 2];
        particleColorData = new float[maxQuantity * 2];
        particleSize = new byte[maxQuantity * 2];
        particlePosition = new float[maxQuantity * 2];
        particleVelocity = new float[maxQuantity * 2];
        particleRotation = new byte[maxQuantity];
        particleTextureData = new float[maxQuantity];
        // 4 vertices of 6 floats each, so 24 floats per particle, for every particle at once.
        vertices = new float[maxQuantity * 24];
        // indices and vbuffer cover one batch only and are reused for each draw call.
        indices = new short[maxParticleBatch * 6];// 6 indices per set of particles
        vbuffer = new float[maxParticleBatch * 24]; // 24 floats per particle (drawn in batches)
        // Load Shaders
        shader = new ShaderProgram(Gdx.files.internal(particlePath + ".vert"), Gdx.files.internal(particlePath + ".frag"));
        if(!shader.isCompiled()) System.out.println(shader.getLog());
        // The 24-byte stride is the six 4-byte floats per vertex written in
        // insertParticleVertexData; the attribute offsets 0, 4, 8, 16 and 20 line up with float
        // slots 0, 1, 2-3, 4 and 5.
        vertexBuffer = new VertexBuffer(24, maxQuantity * 4, maxQuantity * 6);
        vertexBuffer.setupAttribute("a_vertexData", 4, gl.GL_BYTE, true, 0);
        vertexBuffer.setupAttribute("a_color", 4, gl.GL_UNSIGNED_BYTE, true, 4);
        vertexBuffer.setupAttribute("a_offset", 2, gl.GL_FLOAT, false, 8);
        vertexBuffer.setupAttribute("a_data", 4, gl.GL_UNSIGNED_BYTE, true, 16);
        vertexBuffer.setupAttribute("a_textureData", 4, gl.GL_UNSIGNED_BYTE, false, 20);
        vertexBuffer.attach(shader);
        // setup the indices buffer
        for (int i = 0; i < (maxParticleBatch); i++) {
            indices[i * 6] = (short) (i * 4);
            indices[i * 6 + 1] = (short) (i * 4 + 1);
            indices[i * 6 + 2] = (short) (i * 4 + 2);
            indices[i * 6 + 3] = (short) (i * 4 + 1);
            indices[i * 6 + 4] = (short) (i * 4 + 3);
            indices[i * 6 + 5] = (short) (i * 4 + 2);
        }
    }

    @Override
    public void setExternalForce(float posX, float posY, float mag) {
        extPosX = posX;
        extPosY = posY;
        extForceMag = mag;
    }

    /** Update with default Predicate: None */
    public void updateParticles(float dt) {
        // -1 applies no type filter but still skips BACKGROUND and FOREGROUND particles.
        updateParticles(dt, -1);
    }

    @Override
    public void updateParticles(float dt, int ofType) {
        // Life is decremented before the dead check, so a particle whose life reaches 0 this frame
        // is not drawn.
        numParticles = 0;
        // go through every particle
        for (int i = 0; i < particleTypes.length; i++) {
            // check if we should keep updating
            if((ofType == -1 || (ofType & particleTypes[i]) == ofType) &&
                    (ofType != -1 || (particleTypes[i] & (PSI.BACKGROUND | PSI.FOREGROUND)) <= 0)) {
                // update the life data of the particle (0 <= t <= lifeTime)
                particleLifeData[2 * i] = Math.max(particleLifeData[2 * i] - dt, 0);

                // if the particle is dead, we can ignore further computations
                if((particleTypes[i] & NOTDYING) != NOTDYING && particleLifeData[2 * i] == 0) continue;

                // add acceleration (gravity) to a particles velocity
                if((particleTypes[i] & GRAVITY) == GRAVITY) {
                    particleVelocity[2 * i] += G.x * dt;
                    particleVelocity[2 * i + 1] += G.y * dt;
                }
                // add a boost of acceleration (in a direction) particle based on their location
                if((particleTypes[i] & EXTERNAL) == EXTERNAL) {
                    // Falloff example: mag 100 with the particle 5 units from the force point
                    // gives 100 / 25 = 4 added per second.
                    temp.set(particlePosition[2 * i], particlePosition[2 * i + 1]);
                    temp.sub(extPosX, extPosY);
                    float displacement2 = temp.len2();
                    temp.nor();
                    temp.scl(extForceMag);
                    // unless the force is uniform, it falls off with the squared distance
                    if((particleTypes[i] & UNIFORM_EXTERNAL) != UNIFORM_EXTERNAL) {
                        temp.scl(1 / displacement2);
                    }
                    particleVelocity[2 * i] += temp.x * dt;
                    particleVelocity[2 * i + 1] += temp.y * dt;
                }
                // Dampen  a particles velocity over time
                if((particleTypes[i] & DAMP) == DAMP) {
                    // Applied once per call, independent of dt.
                    particleVelocity[2 * i] *= DAMP_FACTOR;
                    particleVelocity[2 * i + 1] *= DAMP_FACTOR;
                }
                // change a particles orientation based on its velocity
                if((particleTypes[i] & VELOCITY_ORIENT) == VELOCITY_ORIENT) {
                    particleRotation[i] = normalizedRotation(
                            (float) Math.atan(particleVelocity[2 * i + 1] / particleVelocity[2 * i]));
                }

                // add velocity to a particle to change its location
                particlePosition[2 * i] += particleVelocity[2 * i] * dt;
                // Velocity was changed above first, so this move already uses this frame's
                // velocity.
                particlePosition[2 * i + 1] += particleVelocity[2 * i + 1] * dt;

                // collide with the floor
                if((particleTypes[i] & COLLIDE_FLOOR) == COLLIDE_FLOOR
                        && particlePosition[2 * i + 1] <= FLOOR_HEIGHT) {
                    // kill the particle
                    if((particleTypes[i] & COLLIDE_N_DIE) == COLLIDE_N_DIE) {
                        // COLLIDE_N_DIE takes precedence over ANIMATE. The particle is still
                        // written this frame and dropped on the next update.
                        particleLifeData[2 * i] = 0;
                        // animate the particle
                    } else if((particleTypes[i] & ANIMATE) == ANIMATE) {
                        // setAnimatedParticle clears COLLIDE_FLOOR, so this fires once per
                        // particle.
                        setAnimatedParticle(i);
                    }
                }

                // collide with objects in the world
                if((particleTypes[i] & COLLIDE_OBJECT) == COLLIDE_OBJECT) {
                    // The lambda needs an effectively final copy of i.
                    final int index = i;
                    // The box is the particle's extent divided by units. Position (320, 64), size
                    // 16 and units 32 give (9.75, 1.75)-(10.25, 2.25).
                    world.QueryAABB(fixture -> {
                        if ((fixture.getFilterData().categoryBits & solidMask) > 0) {
                            // kill the particle
                            if ((particleTypes[index] & COLLIDE_N_DIE) == COLLIDE_N_DIE) {
                                particleLifeData[2 * index] = 0;
                                // animate the particle
                            } else if ((particleTypes[index] & ANIMATE) == ANIMATE) {
                                setAnimatedParticle(index);
                            }
                            // Returning false ends the query at the first solid fixture; others
                            // are passed over.
                            return false;
                        }
                        return true;
                    },
                    (particlePosition[2 * i] - (particleSize[2 * i] & 0xFF) / 2.0f)/units,
                    (particlePosition[2 * i + 1] - (particleSize[2 * i + 1] & 0xFF) / 2.0f)/units,
                    (particlePosition[2 * i] + (particleSize[2 * i] & 0xFF) / 2.0f)/units,
                    (particlePosition[2 * i + 1]+ (particleSize[2 * i + 1] & 0xFF) / 2.0f)/units);
                }

                // The dense counter is used, not i, so the particles written for drawing stay
                // contiguous.
                insertParticleVertexData(i, numParticles);
                numParticles++;
            }
        }
    }

    @Override
    public void drawParticles(Camera camera) {
        // LEQUAL lets particles at equal depth drawn later still pass.
        gl.glEnable(gl.GL_DEPTH_TEST);
        gl.glDepthMask(true);
        gl.glDepthFunc(gl.GL_LEQUAL);
        gl.glEnable(gl.GL_BLEND);
        gl.glBlendFunc(gl.GL_SRC_ALPHA, gl.GL_ONE_MINUS_SRC_ALPHA); // usual blending
        shader.bind();
        vertexBuffer.bind();
        // set constants
        shader.setUniformMatrix("u_projTrans", camera.combined);
        shader.setUniformf("a_atlasSize", hCells, vCells);
        // Integer division gives cell size in pixels: a 512-pixel-wide atlas with 8 columns gives
        // 64.
        shader.setUniformf("a_textureSize", atlasTexture.getWidth() / hCells, atlasTexture.getHeight() / vCells);
        atlasTexture.bind(0);
        shader.setUniformi("a_textureAtlas", 0);
        // Full-batch indices are loaded once and reloaded shorter only for the remainder.
        vertexBuffer.loadIndexData(indices, maxParticleBatch * 6);
        // find the number of full draw calls
        int totalDrawCalls = numParticles / (maxParticleBatch);
        // find the number of particles to render in the last drawCall
        int remainder = numParticles % (maxParticleBatch);
        // 40000 particles give 2 full batches of 16384 and a remainder of 7232.
        for(int i = 0; i < totalDrawCalls; i++) {
            // reload all of the vertex data into the buffer
            System.arraycopy(vertices, maxParticleBatch * 24 * i, vbuffer, 0, maxParticleBatch * 24);
            // draw a chunk of the overall vertices
            vertexBuffer.loadVertexData(vbuffer, maxParticleBatch * 24);
            vertexBuffer.draw(gl.GL_TRIANGLES, maxParticleBatch * 6, 0);
        }
        // conclude the draw call with the remainder vertices
        if (remainder > 0) {
            System.arraycopy(vertices, maxParticleBatch * 24 * totalDrawCalls, vbuffer, 0, remainder * 24);
            vertexBuffer.loadVertexData(vbuffer, remainder * 24);
            vertexBuffer.loadIndexData(indices, remainder * 6);
            vertexBuffer.draw(gl.GL_TRIANGLES, remainder * 6, 0);
        }
        gl.glDisable(gl.GL_BLEND);
        gl.glDepthMask(true);
        vertexBuffer.unbind();
    }

    /** Add the vertex data for a single particle */
    private void insertParticleVertexData(int index, int particleCount) {
        // 1 at spawn and 0 at death; the color lerp uses 1 - lifeRatio, so it runs from start
        // color to end color.
        float lifeRatio = particleLifeData[2 * index] / particleLifeData[2 * index + 1];
        for (int i = 0; i < 4; i++) {
            // generate the vertex offset specifier for the vertex shader
            int vertexData = 0;
            // Byte 0 is the x offset and byte 1 the y offset, ±0x40, about ±0.5 as normalized
            // signed bytes, so the quad is centered on the position. Bytes 2 and 3 are 0 or 0x7F,
            // giving texture coordinates 0 or 1, with v = 1 on the lower edge.
            vertexData |= (((i&1) == 1) ? (0x40) : (-0x40)) & 0xFF; // id: x offset
            vertexData |= ((((i&2) == 2) ? (0x40) : (-0x40)) & 0xFF) << 8; // id: y offset
            vertexData |= ((((i&1) == 1) ? 0x7F : 0x00) & 0xFF) << 16; // uniform x
            vertexData |= ((((i&2) == 2) ? 0x00 : 0x7F) & 0xFF) << 24; // uniform y
            // The packed ints go in through intBitsToFloat so their bytes reach the buffer
            // unchanged; arithmetic on these floats would corrupt them.
            vertices[24 * particleCount + 6 * i] = Float.intBitsToFloat(vertexData);
            // color
            if((particleTypes[index] & LERP_COLOR) == LERP_COLOR) {
                vertices[24 * particleCount + 6 * i + 1] = PSI.lerpPackedHSV(particleColorData[2 * index], particleColorData[2 * index + 1], 1-lifeRatio);
            } else {
                vertices[24 * particleCount + 6 * i + 1] = particleColorData[2 * index];
            }
            // position data
            vertices[24 * particleCount + 6 * i + 2] = particlePosition[2 * index];
            vertices[24 * particleCount + 6 * i + 3] = particlePosition[2 * index + 1];
            // a generate the vertex offset specifier for the vertex shader
            // data: rotation, sizeX, sizeY
            int addData = 0;
            // Byte 0 is sizeX, byte 1 sizeY, byte 2 rotation, byte 3 the alpha flag.
            addData |= (getParticleSizeY(index) << 8) | (getParticleSizeX(index));
            addData |= (particleRotation[index] & 0xFF) << 16;
            // if it is a toon shader set the alpha value to 1 (254, not 255, so that a rotation of
            // 128 or more does not make the bits a NaN, whose bits the runtime need not keep)
            if((particleTypes[index] & TOON_SHADE) == TOON_SHADE) {
                addData |= 0xFE000000;
            }
            vertices[24 * particleCount + 6 * i + 4] = Float.intBitsToFloat(addData);
            // add additional texture data
            // if the particle should be animating, we update the last vertex field
            if((particleTypes[index] & ANIMATE) == ANIMATE
                    && (particleTypes[index] & COLLIDE_FLOOR) != COLLIDE_FLOOR
                    && (particleTypes[index] & COLLIDE_OBJECT) != COLLIDE_OBJECT){
                // The texture-index byte becomes row * hCells + frame. With hCells 8, row 2 and
                // 30% of life left, frame is (int)(8 * 0.7) = 5 and ti = 21. ti must stay below
                // 256 or it spills into the animationTime byte.
                int textureData = Float.floatToIntBits(particleTextureData[index]);
                int ti = ((textureData >> 8) & 0xFF) * hCells + (int ) (hCells * (1-particleLifeData[2 * index]/ particleLifeData[2 * index + 1]));
                vertices[24 * particleCount + 6 * i + 5] = Float.intBitsToFloat((textureData & ~0xFF00) | (ti << 8));
            } else {
                vertices[24 * particleCount + 6 * i + 5] = particleTextureData[index];
            }
        }
    }

    /** By default, reset the velocity and rotation of the particle when animating */
    private void setAnimatedParticle(final int index) {
        setAnimatedParticle(index, true, true);
    }
    private void setAnimatedParticle(final int index, boolean resetV) {
        setAnimatedParticle(index, resetV, true);
    }
    /** method contains shared miniProgram to set up a particle for animation */
    private void setAnimatedParticle(final int index, boolean resetV, boolean resetR) {
        int textureData = Float.floatToIntBits(particleTextureData[index]);
        // remove the immortality, shrinking and collision actions from the particle
        particleTypes[index] &= ~(NOTDYING | SHRINK | COLLIDE_OBJECT | COLLIDE_FLOOR);
        if(resetV) {
            particleTypes[index] &= ~(GRAVITY | EXTERNAL | UNIFORM_EXTERNAL | VELOCITY_ORIENT);
            particleVelocity[index * 2] = 0;
            particleVelocity[index * 2 + 1] = 0;
        }
        if(resetR) {
            particleRotation[index] = normalizedRotation(ROTATION);
        }
        // reset the life data
        particleLifeData[index * 2] = ((textureData >> 16) & 0xFF) / 10f;
        particleLifeData[index * 2 + 1] = ((textureData >> 16) & 0xFF) / 10f;
        // set the new size based on the size specifier (if supplied)
        particleSize[index * 2] = (byte) ((textureData >> 24) & 0xFF);
        particleSize[index * 2 + 1] = (byte) ((textureData >> 24) & 0xFF);
        // destroy information about what type of shader it was, and set it to the texture shader
        particleTextureData[index] = Float.intBitsToFloat((textureData & ~0xFF) | PSI.ShaderType.Texture.ordinal());
    }

    /** if scale is on, return the scaled size, else return the initial size */
    private int getParticleSizeX(final int index) {
        int size = particleSize[2 * index] & 0xFF;
        if((particleTypes[index] & SHRINK) == SHRINK) {
            // Linear in remaining life: size 40 at half life gives 20.
            size = (int) ((particleSize[2 * index] & 0xFF) * particleLifeData[2 * index] / particleLifeData[2 * index + 1]);
        }
        if((particleTypes[index] & OSCILLATE_GROWTH) == OSCILLATE_GROWTH) {
            // The factor runs from 0.25 to 1.25 with a period of 2 units of elapsed life; size 40
            // at 0.5 elapsed gives 50.
            size = (int) Math.ceil(size * ((Math.sin((particleLifeData[2 * index + 1] - particleLifeData[2 * index]) * Math.PI) - 0.5) * 0.5 + 1));
        }
        return size;
    }

    /** if scale is on, return the scaled size, else return the initial size */
    private int getParticleSizeY(final int index) {
        int size = particleSize[2 * index + 1] & 0xFF;
        if((particleTypes[index] & SHRINK) == SHRINK) {
            size = (int) ((particleSize[2 * index + 1] & 0xFF) * particleLifeData[2 * index] / particleLifeData[2 * index + 1]);
        }
        if((particleTypes[index] & OSCILLATE_GROWTH) == OSCILLATE_GROWTH) {
            size = (int) Math.ceil(size * ((Math.sin((particleLifeData[2 * index + 1] - particleLifeData[2 * index]) * Math.PI) - 0.5) * 0.5 + 1));
        }
        return size;
    }

    // initialize a single particle (default size for constant particles), only resets Velocity, Rotation, and Update constants (requires further updateParticles)
    public void setBaseParticle(int type, float life) {
        setBaseParticle(type, life, SIZEX, SIZEY);
    }

    @Override
    public void setBaseParticle(int type, float life, int sizeX, int sizeY) {
        // Sizes are stored as bytes, so they must fit 0-255.
        assert sizeX >= 0 && sizeX < 256;
        assert sizeY >= 0 && sizeY < 256;
        // Writes slot next, overwriting whatever was there. The setParticle* calls target the same
        // slot until nextParticle advances it.
        particleTypes[next] = type;
        // start and final life are the same
        particleLifeData[2 * next] = life;
        particleLifeData[2 * next + 1] = life;
        // set the particle size
        particleSize[2 * next] = (byte) sizeX;
        particleSize[2 * next + 1] = (byte) sizeY;
        // set the position to the initial particle position
        particlePosition[2 * next] = POSITION.x;
        particlePosition[2 * next + 1] = POSITION.y;
        // set rotation to the initial rotation of the particle
        particleRotation[next] = normalizedRotation(ROTATION);
        // set the velocity with the base particles orientation
        particleVelocity[2 * next] = VELOCITY.x;
        particleVelocity[2 * next + 1] = VELOCITY.y;
        // same color for the start and end lifetime (ASSERT: packedHSV <= floatBits.max)
        particleColorData[2 * next] = COLOR;
        particleColorData[2 * next + 1] = COLOR;
        // create the texture data from the input parameters (default square shader)
        particleTextureData[next] = 0;
    }

    @Override
    public void setParticleOrientation(float posX, float posY, float rotation, float velX, float velY) {
        setParticleOrientation(posX, posY, rotation);
        // set the velocity with the base particles orientation
        particleVelocity[2 * next] = velX;
        particleVelocity[2 * next + 1] = velY;
    }
    /** update the particle orientation to a new location and rotation */
    public void setParticleOrientation(float posX, float posY, float rotation) {
        setParticleOrientation(posX, posY);
        particleRotation[next] = normalizedRotation(rotation);
    }

    /** only update the position of the particle array */
    public void setParticleOrientation(float posX, float posY) {
        particlePosition[2 * next] = posX;
        particlePosition[2 * next + 1] = posY;
    }

    /** initialize a base particle color with a constant packedHSV color */
    public void setParticleColor(float iColor) {
        setParticleColor(iColor, iColor);
    }

    @Override
    public void setParticleColor(float iColor, float fColor) {
        particleColorData[2 * next] = iColor;
        particleColorData[2 * next + 1] = fColor;
    }

    public void setParticleTextureData(PSI.ShaderType type) {
        setParticleTextureData(type, 0, 0, 1);
    }

    @Override
    public void setParticleTextureData(PSI.ShaderType type, int textureIndex, int animationTime, int animationSize) {
        // textureIndex is the atlas row, so it must be below vCells.
        assert textureIndex < vCells && textureIndex >= 0;
        assert animationTime >= 0 && animationTime < 256;
        int data = 0;
        data |= type.ordinal(); // 00-07
        data |= (textureIndex << 8); // 08-15
        data |= (animationTime << 16); // 16-23
        data |= (animationSize << 24); // 24-31
        particleTextureData[next] = Float.intBitsToFloat(data);
    }

    /** increment the index */
    @Override
    public void nextParticle() {
        // The slots form a ring: once full, new particles overwrite the oldest.
        next = (next + 1) % particleTypes.length;
    }

    @Override
    public void clear() {
        // Fresh zeroed arrays; next is left where it was.
        particleTypes = new int[maxQuantity];
        particleLifeData = new float[maxQuantity * 2];
        particleColorData = new float[maxQuantity * 2];
        particleSize = new byte[maxQuantity * 2];
        particlePosition = new float[maxQuantity * 2];
        particleVelocity = new float[maxQuantity * 2];
        particleRotation = new byte[maxQuantity];
        particleTextureData = new float[maxQuantity];
    }

    @Override
    public byte normalizedRotation(float radians) {
        return (byte) (MathUtils.clamp(radians / Math.PI + 0.5, 0.0, 1.0) * 255);
    }

    @Override
    public void dispose() {
        if(shader != null) {
            shader.dispose();
        }
        if(vertexBuffer != null) {
            vertexBuffer.dispose();
        }
        if(atlasTexture != null) {
            atlasTexture.dispose();
        }
    }
}
