/*
 * Renders a scene into five offscreen framebuffers (diffuse, normals, emissive, background, and a
 * float light buffer) that all share one 16-bit depth texture. The diffuse buffer owns that
 * texture, and rebuild attaches it to the other four. A caller starts a phase with
 * setCurrentDrawPhase. That binds the phase's buffer, clears it, begins the batch with the depth
 * shader and sets the phase's depth and blend state. setDrawDepth then sets the depth the next
 * sprites are written at, and endCurrentDrawPhase ends the batch and unbinds the buffer.
 * resetState puts the batch shader and GL state back to the defaults used outside these phases.
 */
package com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;

import edu.cornell.gdiac.graphics.Shader;
import edu.cornell.gdiac.graphics.SpriteBatch;

/**
 * Manages the game depth frame buffers for rendering.
 * This class encapsulates the setup and management of frame buffers for diffuse, normals, and emissive textures.
 * It provides methods to set the current drawing phase and manage the OpenGL state accordingly.
 *
 * <p>A depth test is used during the rendering phase to ensure that objects are drawn in the correct order based
 * on their depth values. If the depth value of a fragment is less than or equal to the existing depth value in
 * the depth buffer, the fragment is drawn. This allows for proper layering of objects in the scene.</p>
 */
public class GameDepthFrameBuffers implements GDFBI, Disposable {

    /**
     * Holds an RGBA8 color texture plus the depth texture that every other buffer here reads
     * through attachSharedDepth.
     */
    private FrameBuffer diffuseFBO;

    private FrameBuffer normalsFBO;

    private FrameBuffer emissiveFBO;

    /**
     * Never bound or cleared in this class; it is created with the shared depth attached and
     * exposed only through getLight.
     */
    private FrameBuffer lightFBO;

    private FrameBuffer backgroundFBO;

    /**
     * Base path only; ".vert" and ".frag" are appended to load the two shader stages.
     */
    private static final String depthShaderPath = "lightRendering/SpriteBatchDepthShaders/depth";

    /**
     * Compiled at field initialization, before the constructor body runs; a failed compile only
     * prints the shader log and construction continues.
     */
    private final Shader depthShader = new Shader(Gdx.files.internal(depthShaderPath + ".vert"),
            Gdx.files.internal(depthShaderPath + ".frag") );

    /**
     * The shader resetState puts back on the batch when the phase passes are done.
     */
    private final ShaderProgram defaultSpriteBatchShader;

    /**
     * Last value sent as u_depth; it starts at 0, so a first setDrawDepth(0f) returns early
     * without a flush or uniform upload.
     */
    private float currentDepth;

    /**
     * Null until the first setCurrentDrawPhase; resetSpriteBatch and endCurrentDrawPhase switch on
     * it, so a phase must be set before either is called.
     */
    private DrawPhase currentPhase;

    /**
     * Batch and camera from the last setCurrentDrawPhase, reused by the reset helpers,
     * setDrawDepth and preDrawBackground.
     */
    private SpriteBatch currentBatch;

    private Camera currentCamera;

    public GameDepthFrameBuffers(int screenWidth, int screenHeight, ShaderProgram defaultSpriteBatchShader) {

        if (!depthShader.isCompiled()) {
            System.out.println(depthShader.getLog());
        }

        this.defaultSpriteBatchShader = defaultSpriteBatchShader;

        currentDepth = 0;

        // Builds every buffer right away, so the getters return live framebuffers once
        // construction ends.
        rebuild(screenWidth, screenHeight);
    }

    /**
     * Rebuilds the frame buffers with the specified width and height.
     * This method disposes of any existing frame buffers and creates new ones.
     *
     * @param screenWidth  the width of the frame buffers
     * @param screenHeight the height of the frame buffers
     */
    public void rebuild(int screenWidth, int screenHeight) {

        // Frees the old GPU buffers on a resize; on the first call every field is null and nothing
        // is disposed.
        disposeFBOs();

        // diffuse
        GLFrameBuffer.FrameBufferBuilder diffuseFBB = new GLFrameBuffer.FrameBufferBuilder(screenWidth, screenHeight);

        diffuseFBB.addColorTextureAttachment(
                GL30.GL_RGBA8,
                GL20.GL_RGBA,
                GL20.GL_UNSIGNED_BYTE
        );

        // Depth is a texture rather than a renderbuffer so its handle can be attached to the other
        // framebuffers below.
        diffuseFBB.addDepthTextureAttachment(GL30.GL_DEPTH_COMPONENT16, GL20.GL_UNSIGNED_SHORT);

        diffuseFBO = diffuseFBB.build();

        // Built with no depth of their own (last argument false); they get the shared diffuse
        // depth texture instead.
        normalsFBO = new FrameBuffer(Pixmap.Format.RGB888, screenWidth, screenHeight, false);

        emissiveFBO = new FrameBuffer(Pixmap.Format.RGB888, screenWidth, screenHeight, false);

        backgroundFBO = new FrameBuffer(Pixmap.Format.RGBA8888, screenWidth, screenHeight, false);

        // lightmap for not confined to 0.0f - 1.0f values
        GLFrameBuffer.FloatFrameBufferBuilder fbb = new GLFrameBuffer.FloatFrameBufferBuilder(screenWidth, screenHeight);

        fbb.addColorTextureAttachment(
                GL30.GL_RGB16F,
                GL20.GL_RGB,
                GL20.GL_FLOAT
        );

        lightFBO = fbb.build();

        // Index 1 is the depth texture because it was added after the single color attachment.
        int depthTextureHandle = diffuseFBO.getTextureAttachments().get(1).getTextureObjectHandle();

        // Sharing one depth texture lets later passes test against the depth laid down in the
        // diffuse pass.
        attachSharedDepth(normalsFBO.getFramebufferHandle(), depthTextureHandle);

        attachSharedDepth(emissiveFBO.getFramebufferHandle(), depthTextureHandle);

        attachSharedDepth(lightFBO.getFramebufferHandle(), depthTextureHandle);

        attachSharedDepth(backgroundFBO.getFramebufferHandle(), depthTextureHandle);

    }

    /**
     * Uses the batch and camera from the last setCurrentDrawPhase. It never clears depth, so it
     * tests against whatever the shared texture holds. With colorPass false, color writes are
     * masked so only depth can change, and endDrawBackground turns them back on.
     */
    public void preDrawBackground(boolean colorPass, boolean depthPass) {
        backgroundFBO.begin();

        if (colorPass) {
            Gdx.gl.glClearColor(0f, 0f, 0f, 0f);

            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        } else {
            Gdx.gl.glColorMask(false, false, false, false);
        }

        // The shader is set before begin so the whole batch runs with the depth shader.
        currentBatch.setShader(depthShader);

        currentBatch.begin(currentCamera);

        currentBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        if (depthPass) {
            Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
            Gdx.gl.glDepthMask(true);
            Gdx.gl.glDepthFunc(GL20.GL_LEQUAL);
        } else {
            Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
        }
    }

    /**
     * Unbinds the background buffer and unmasks color writes, but leaves the batch drawing.
     */
    public void endDrawBackground() {
        backgroundFBO.end();
        Gdx.gl.glColorMask(true, true, true, true);
    }

    public FrameBuffer getBackground() {
        return backgroundFBO;
    }

    /**
     * Attaches mip level 0 of the texture as the target's depth, then binds framebuffer 0, so no
     * offscreen buffer stays bound afterwards.
     */
    private void attachSharedDepth(int targetFBOHandle, int sourceDepthTextureHandle) {
        Gdx.gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, targetFBOHandle);

        Gdx.gl.glFramebufferTexture2D(
                GL20.GL_FRAMEBUFFER,
                GL20.GL_DEPTH_ATTACHMENT,
                GL20.GL_TEXTURE_2D,
                sourceDepthTextureHandle,
                0
        );

        Gdx.gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, 0);
    }

    /**
     * To be used with SpriteBatch objects. Mimics the setting of a shader to a SpriteBatch object.
     * @param phase the current drawing phase
     * @param batch the SpriteBatch object to be used for rendering
     * @param camera the Camera object associated with the SpriteBatch
     */
    @Override
    public void setCurrentDrawPhase(DrawPhase phase, SpriteBatch batch, Camera camera) {
        // Stored before the switch because the begin helpers read currentBatch and currentCamera.
        currentPhase = phase;
        currentBatch = batch;
        currentCamera = camera;

        switch (phase) {
            case Diffuse: {
                beginDrawDiffuse();
                break;
            }

            case Normals: {
                beginDrawNormals();
                break;
            }

            case Emissive: {
                beginDrawEmissive();
                break;
            }
        }
    }

    /**
     * Re-begins the batch and reapplies the current phase's GL state without rebinding or clearing
     * that phase's buffer.
     */
    public void resetSpriteBatch() {
        switch (currentPhase) {
            case Diffuse: {
                resetSpriteBatchDiffuse();
                break;
            }

            case Normals: {
                resetSpriteBatchNormals();
                break;
            }

            case Emissive: {
                resetSpriteBatchEmissive();
                break;
            }
        }
    }

    public void endCurrentDrawPhase() {

        // The batch is ended first so queued sprites flush into the still-bound buffer before it
        // is unbound.
        if (currentBatch != null && currentBatch.isDrawing()) {
            currentBatch.end();
        }

        // Also reached from dispose, which skips it before any phase is set.
        switch (currentPhase) {
            case Diffuse: {
                endDrawDiffuse();
                break;
            }

            case Normals: {
                endDrawNormals();
                break;
            }

            case Emissive: {
                endDrawEmissive();
                break;
            }
        }
    }

    /**
     * Works without a phase; when no batch was ever given, it only resets GL state: depth writes
     * on, LESS compare, depth test off, alpha blending on.
     */
    public void resetState() {
        if (currentBatch != null) {
            currentBatch.setShader(defaultSpriteBatchShader);
            currentBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }

        Gdx.gl.glDepthMask(true);
        Gdx.gl.glDepthFunc(GL20.GL_LESS);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * The batch is flushed before the uniform changes. That way, sprites queued at the old depth
     * are drawn with it. For example, sprites queued at 0.3 followed by setDrawDepth(0.5f) are
     * drawn at 0.3 first. It needs a set batch and should run while a phase's batch is active.
     */
    public void setDrawDepth(float newDepth) {
        if (currentDepth == newDepth) {
            return;
        }

        currentDepth = newDepth;
        currentBatch.flush();
        depthShader.setUniformf("u_depth", newDepth);
    }

    private void beginDrawDiffuse() {
        diffuseFBO.begin();

        Gdx.gl.glClearColor(0,0,0,0);

        // Only the diffuse pass clears depth, to 1, the farthest value, so the first sprite at any
        // depth up to 1 passes LEQUAL; the other passes reuse these values.
        Gdx.gl.glClearDepthf(1f);

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        resetSpriteBatchDiffuse();
    }

    private void resetSpriteBatchDiffuse() {
        currentBatch.setShader(depthShader);

        currentBatch.begin(currentCamera);

        currentBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        // With blending off and depth writes on, a later sprite at equal or nearer depth
        // overwrites the diffuse color outright.
        Gdx.gl.glDisable(GL20.GL_BLEND);
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthFunc(GL20.GL_LEQUAL);
        Gdx.gl.glDepthMask(true);
    }

    private void endDrawDiffuse() {
        diffuseFBO.end();
    }

    private void beginDrawNormals() {
        normalsFBO.begin();

        // Pixels that no sprite covers keep this clear color in the normals buffer.
        Gdx.gl.glClearColor(0.5f, 0.5f, 1f, 0f);

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        resetSpriteBatchNormals();
    }

    private void resetSpriteBatchNormals() {
        currentBatch.setShader(depthShader);

        currentBatch.begin(currentCamera);

        // ONE, ZERO replaces the destination color. With depth writes off, normals are only tested
        // against the diffuse depth, and LEQUAL lets sprites at the same depth pass.
        currentBatch.setBlendFunction(GL20.GL_ONE, GL20.GL_ZERO);

        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthMask(false);
        Gdx.gl.glDepthFunc(GL20.GL_LEQUAL);
    }

    private void endDrawNormals() {
        normalsFBO.end();
    }

    private void beginDrawEmissive() {
        emissiveFBO.begin();

        // Emissive starts as opaque black, so uncovered pixels add no light.
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        resetSpriteBatchEmissive();
    }

    private void resetSpriteBatchEmissive() {
        currentBatch.setShader(depthShader);

        currentBatch.begin(currentCamera);

        currentBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        // As in the normals pass, depth is read-only, but here blending is off, so covering
        // sprites replace the color.
        Gdx.gl.glDisable(GL20.GL_BLEND);
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthMask(false);
        Gdx.gl.glDepthFunc(GL20.GL_LEQUAL);
    }

    private void endDrawEmissive() {
        emissiveFBO.end();
    }

    public FrameBuffer getDiffuse() {
        return diffuseFBO;
    }

    public FrameBuffer getNormals() {
        return normalsFBO;
    }

    public FrameBuffer getEmissive() {
        return emissiveFBO;
    }

    public FrameBuffer getLight() {
        return lightFBO;
    }

    /**
     * Disposes of the frame buffers.
     */
    private void disposeFBOs() {
        // Each field is nulled after disposal, so a later call, or rebuild, skips buffers that are
        // already gone.
        if (diffuseFBO != null) {
            diffuseFBO.dispose();
            diffuseFBO = null;
        }

        if (normalsFBO != null) {
            normalsFBO.dispose();
            normalsFBO = null;
        }

        if (emissiveFBO != null) {
            emissiveFBO.dispose();
            emissiveFBO = null;
        }

        if (lightFBO != null) {
            lightFBO.dispose();
            lightFBO = null;
        }

        if (backgroundFBO != null) {
            backgroundFBO.dispose();
            backgroundFBO = null;
        }
    }

    @Override
    public void dispose() {
        if (currentPhase != null) endCurrentDrawPhase();
        // Runs even when no phase was set, leaving GL with blending on and the depth test off
        // before the buffers are freed.
        resetState();
        disposeFBOs();

        if (depthShader != null) {
            depthShader.dispose();
        }
    }

}
