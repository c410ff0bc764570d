package com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ShortArray;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.AmbientLightListener;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.ConeLight;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.LMI;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.Light;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.PointLight;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.QuadLight;

import edu.cornell.gdiac.graphics.VertexBuffer;

import java.util.Arrays;

/**
 * Renderer to draw all the lights/shadows each frame, as well as the ambient light, and render all lit objects to the screen.
 * Requires the LightManager, GDFBI, and LightColliderManagerBox2D classes from the Light Rendering System.
 * Registers itself as a listener for ambient light changes.*/
public class LightRenderer implements  LRI, AmbientLightListener, PostProcessListener, Disposable{
    /** Internal class for caching index data for a light, used when drawing the shadow map */
    private static class ShadowIndicesData{
        final int channel;
        final int indexInChannel;
        final int xCellIndex;
        final int yCellIndex;
        final float halfCell;
        final float cellCenterX;
        final float cellCenterY;
        final float shadowPosL;
        final float shadowPosB;
        final float shadowPosR;
        final float shadowPosT;
        final float[] channelMask = new float[4];

        public ShadowIndicesData(int index ) {
            // Each channel holds 16 cells in a 4x4 grid. Index 22 gives channel 1, cell (2,1),
            // center (2560,1536), and texture bounds L 0.5, B 0.25, R 0.75, T 0.5. Only indices 0
            // to 63 are valid.
            this.channel = index/16;
            this.indexInChannel = index%16;
            this.xCellIndex = indexInChannel % LIGHT_CELL_LENGTH;
            this.yCellIndex = indexInChannel / LIGHT_CELL_LENGTH;
            // Half of a 1024-texel cell, which is 512. A light's radius maps onto this distance.
            this.halfCell = LIGHT_CELL_SIZE >> 1;
            this.cellCenterX = xCellIndex * LIGHT_TEXTURE_DIMENSION / LIGHT_CELL_LENGTH + halfCell;
            this.cellCenterY = yCellIndex * LIGHT_TEXTURE_DIMENSION / LIGHT_CELL_LENGTH + halfCell;
            this.shadowPosL = (float) (xCellIndex * LIGHT_TEXTURE_DIMENSION / LIGHT_CELL_LENGTH)/LIGHT_TEXTURE_DIMENSION;
            this.shadowPosB = (float) (yCellIndex * LIGHT_TEXTURE_DIMENSION / LIGHT_CELL_LENGTH)/LIGHT_TEXTURE_DIMENSION;
            // 0.25 is one cell width (1/LIGHT_CELL_LENGTH) in texture coordinates.
            this.shadowPosR = shadowPosL + 0.25f;
            this.shadowPosT = shadowPosB + 0.25f;
            this.channelMask[0] = channel == 0 ? 1f : 0f;
            this.channelMask[1] = channel == 1 ? 1f : 0f;
            this.channelMask[2] = channel == 2 ? 1f : 0f;
            this.channelMask[3] = channel == 3 ? 1f : 0f;
        }
    }

    /** The LightManager. Responsible for lights and lighting effects in game world. */
    private final LMI lightManager;
    /** The game draw frame buffer objects used as inputs to the light and coloring shaders. */
    private final GDFBI gameFBOs;

    /** Creates a lightmap from the Point Lights, Quad Lights and Cone Lights in the game world */
    private final ShaderProgram drawLightShader;
    private static final String drawLightShaderPath = "lightRendering/DrawLight";
    /** Draws the combined light map to the screen */
    private final ShaderProgram renderLightShader;
    private static final String lightPath = "lightRendering/LightingShader";
    /** Vertex buffer for full screen effect */
    private final VertexBuffer fullScreenVertexBuffer;
    /** VertexBuffer for binding all Point Light data in a single draw call. */
    private final  VertexBuffer pointLightVertexBuffer;
    /** The max floats in buffer is #Lights * #verts per point light quad * #components  */
    private final float[] pointLightBuffer = new float[MAXIMUM_NUMBER_LIGHTS*4*POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT];
    /**
     * Floats per vertex: x, y, u, v, center x, y, depth, radius, packed color, intensity, packed
     * flags, which is 44 bytes.
     */
    private static final int POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT = 11;
    private static final int POINT_LIGHT_STRIDE_LENGTH = POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT*4;
    /** VertexBuffer for binding all Cone Light data in a single draw call. */
    private final  VertexBuffer coneLightVertexBuffer;
    /** The max floats in buffer is #Lights * #verts per cone light * #components  */
    private final float[] coneLightBuffer = new float[MAXIMUM_NUMBER_LIGHTS*6*CONE_LIGHT_VERTEX_DATA_FLOAT_COUNT];
    /**
     * The point layout plus cos angle and rotation cos/sin, which is 14 floats or 56 bytes.
     */
    private static final int CONE_LIGHT_VERTEX_DATA_FLOAT_COUNT = 14;
    private static final int CONE_LIGHT_STRIDE_LENGTH = CONE_LIGHT_VERTEX_DATA_FLOAT_COUNT*4;
    private static final int CONE_LIGHT_SECTIONS = 4;

    /** Used for collision detection and shadow mask creation for all Lights */
    private final LSMI lightColliderManager;
    /** Dimension of the square light shadow map texture */
    static final int LIGHT_TEXTURE_DIMENSION = 4096;
    static final int NUM_CHANNELS = 4;
    static final int LIGHT_CELL_LENGTH = 4;
    static final int LIGHT_CELL_SIZE = LIGHT_TEXTURE_DIMENSION / LIGHT_CELL_LENGTH;
    /** Number of shadow triangles reserved per light in the shadow buffers. */
    static final int MAXIMUM_SHADOW_POLY_PER_LIGHT = 170;
    static final int MAXIMUM_NUMBER_LIGHTS = NUM_CHANNELS*LIGHT_CELL_LENGTH*LIGHT_CELL_LENGTH;
    /**
     * Per channel: 170 triangles × 9 floats × 16 cells = 24480 floats.
     */
    private final float[][] shadowVertexData = new float[NUM_CHANNELS][MAXIMUM_SHADOW_POLY_PER_LIGHT * 9 * LIGHT_CELL_LENGTH * LIGHT_CELL_LENGTH];
    private final int[] numShadowVertexDataCountPerChannel = new int[NUM_CHANNELS];
    /** Cached data structure for Index data */
    private final ShadowIndicesData[] shadowIndicesData = new ShadowIndicesData[MAXIMUM_NUMBER_LIGHTS];
    /**
     * Measured in texels after scaling. An endpoint this close to the light cannot be projected
     * outward.
     */
    private static final float DEGENERATE_EDGE_THRESHOLD = 1E-4f;
    /**
     * This clockwise numbering (top 1, right 2, bottom 3, left 4) is what the parity and max tests
     * in calculateShadowGeometries rely on.
     */
    private static final int TOP_WALL = 1;
    private static final int RIGHT_WALL = 2;
    private static final int BOTTOM_WALL = 3;
    private static final int LEFT_WALL = 4;

    /** Renders the shadow geometry of each light into its cell of the shadow map */
    private final ShaderProgram shadowDrawShader;
    private static final String shadowDrawShaderPath = "lightRendering/DrawShadow";
    /** Frame buffer which draws the shadow map to */
    private final  FrameBuffer lightShadowMapFBO;
    /** Vertex buffer for all shadow geometries, Three vertices each with their own shadow strength */
    private final  VertexBuffer shadowVertexBuffer;
    /**
     * Three floats per vertex: x, y and shadow strength.
     */
    private static final int SHADOW_STRIDE_LENGTH = 12;
    /** Whether to render the lights as emissive objects */
    private boolean useBloom;
    /** Bloom blurring shader paths and CPU-side objects/flags/variables */
    private static final String bloomBlurShaderPath = "lightRendering/bloomBlur";
    private final ShaderProgram bloomBlurShader;
    /** Vertices and indices data for blurring shader */
    private final  VertexBuffer bloomBlurVertexBuffer;
    /** Horizontal and vertical frame buffers for ping pong blurring of light emissive objects */
    private  FrameBuffer bloomBlurHFBO;
    private  FrameBuffer bloomBlurVFBO;
    /** Width of bloom frame buffers */
    private  int bloomWidth;
    /** Height of bloom frame buffers */
    private  int bloomHeight;
    private static final int BLOOM_FRAME_BUFFER_FACTOR = 2;
    private static final int BLOOM_ITERATIONS = 2;
    private static final float BLOOM_STRENGTH = 5f;
    private static final float BLOOM_TEXEL_DISTANCE = 4f;
    /** Scratch drawing variables */
    private static float pointOnCellBoundaryX;
    /**
     * These static fields carry calculatePointOnBoundaryVector's result and are shared by all
     * instances. Read them right after the call that sets them.
     */
    private static float pointOnCellBoundaryY;

    /**
     * Creates a new Light renderer with the given settings
     * @param lightManager The light manager controlling the lights and ambient lighting
     * @param lightColliderManager The light collider manager controlling collision data for lights that cast shadows
     * @param gameFBOs The game draw frame buffer objects which need to be sent to the coloring shader
     * @param postProcessManager The post processing manager to register this instance as a listener
     * @param isPerspective Whether the game draw is using a perspective projection or orthogonal
     * @param screenWidth The expected screen width
     * @param screenHeight The expected screen height
     * @param useNormals Whether rendered objects utilize normal mappings
     * @param useBloom Whether to render lights as emissive objects
     * */
    public LightRenderer(LMI lightManager, LSMI lightColliderManager, GDFBI gameFBOs, PPMI postProcessManager, boolean isPerspective, int screenWidth, int screenHeight, boolean useNormals, boolean useBloom) {
        this.lightManager = lightManager;
        this.lightColliderManager = lightColliderManager;
        this.gameFBOs = gameFBOs;

        /** Setup Full Screen shader, buffer data and attribute locations */
        renderLightShader = new ShaderProgram(Gdx.files.internal(lightPath+".vert"),Gdx.files.internal(lightPath+".frag"));
        // A failed compile only prints the log, and construction continues with that program.
        if (!renderLightShader.isCompiled())System.out.println(renderLightShader.getLog());
        // Uniforms apply to the bound program, so each shader is bound before its uniforms are
        // set.
        renderLightShader.bind();
        renderLightShader.setUniformi("u_diffuse",0);
        renderLightShader.setUniformi("u_light",1);
        renderLightShader.setUniformi("u_bloom",2);
        renderLightShader.setUniformi("u_background",3);

        /** Setup Shadow Drawing shader*/
        shadowDrawShader = new ShaderProgram(Gdx.files.internal(shadowDrawShaderPath+".vert"),Gdx.files.internal(shadowDrawShaderPath+".frag"));
        if (!shadowDrawShader.isCompiled())System.out.println(shadowDrawShader.getLog());
        shadowDrawShader.bind();
        shadowDrawShader.setUniformf("u_shadowMapTextureSize",LIGHT_TEXTURE_DIMENSION);

        /** Setup Light Drawing shader and attribute locations */
        drawLightShader = new ShaderProgram(Gdx.files.internal(drawLightShaderPath+".vert"),Gdx.files.internal(drawLightShaderPath+".frag"));
        if (!drawLightShader.isCompiled())System.out.println(drawLightShader.getLog());
        drawLightShader.bind();
        drawLightShader.setUniformi("u_shadowMap",0);
        drawLightShader.setUniformi("u_normalMap",1);
        drawLightShader.setUniformi("u_depthBuffer",2);
        drawLightShader.setUniformi("u_diffuse",3);
        drawLightShader.setUniformf("u_isPerspective", isPerspective ? 1F : 0F);

        /** Setup Bloom blur shader */
        bloomBlurShader = new ShaderProgram(Gdx.files.internal(bloomBlurShaderPath+".vert"),Gdx.files.internal(bloomBlurShaderPath+".frag"));
        if (!bloomBlurShader.isCompiled())System.out.println(bloomBlurShader.getLog());
        bloomBlurShader.bind();
        bloomBlurShader.setUniformi("u_bloomExtract",0);
        bloomBlurShader.setUniformf("u_encodeStrength",BLOOM_STRENGTH);

        /** Create light shadow map frame buffer */
        this.lightShadowMapFBO = new FrameBuffer(Pixmap.Format.RGBA4444, LIGHT_TEXTURE_DIMENSION, LIGHT_TEXTURE_DIMENSION, false);
        /** Create bloom frame buffers */
        rebuild(screenWidth,screenHeight);

        /** Full screen data */
        short[] singleQuadIndices = {0,1,2,0,2,3};
        float[] fullScreenVertices = {
                -1,-1,0,0,
                1,-1,1,0,
                1,1,1,1,
                -1,1,0,1
        };

        /** Setup full screen vertex data and uniforms */
        fullScreenVertexBuffer = new VertexBuffer(16, 4, 6);
        // Each vertex is x, y in clip space then u, v, 16 bytes total. The two triangles cover the
        // screen.
        fullScreenVertexBuffer.setupAttribute("a_position", 2, GL20.GL_FLOAT, false, 0);
        fullScreenVertexBuffer.setupAttribute("a_texCoord", 2, GL20.GL_FLOAT, false, 8);
        fullScreenVertexBuffer.attach(renderLightShader);
        fullScreenVertexBuffer.loadIndexData(singleQuadIndices, singleQuadIndices.length);
        fullScreenVertexBuffer.loadVertexData(fullScreenVertices, fullScreenVertices.length);

        /** Setup shadow vertex data and uniforms */
        this.shadowVertexBuffer =
                new VertexBuffer(
                        SHADOW_STRIDE_LENGTH,
                        MAXIMUM_SHADOW_POLY_PER_LIGHT * MAXIMUM_NUMBER_LIGHTS * 3, MAXIMUM_SHADOW_POLY_PER_LIGHT * MAXIMUM_NUMBER_LIGHTS * 3);
        this.shadowVertexBuffer.setupAttribute("a_position", 2, GL20.GL_FLOAT, false, 0);
        this.shadowVertexBuffer.setupAttribute("a_shadowStrength", 1, GL20.GL_FLOAT, false, 8);
        this.shadowVertexBuffer.attach(shadowDrawShader);
        // 170 × 64 × 3 = 32640 indices, which fits in a short (max 32767). Indices are 0,1,2,…
        // because each triangle's vertices are already stored in order.
        short[] shadowIndices = new short[MAXIMUM_SHADOW_POLY_PER_LIGHT * MAXIMUM_NUMBER_LIGHTS * 3];
        for (int i = 0; i < shadowIndices.length; i++) shadowIndices[i] = (short) i;
        this.shadowVertexBuffer.loadIndexData(shadowIndices,shadowIndices.length);

        /** Setup point light vertex data and uniforms */
        pointLightVertexBuffer = new VertexBuffer(POINT_LIGHT_STRIDE_LENGTH, MAXIMUM_NUMBER_LIGHTS*4, MAXIMUM_NUMBER_LIGHTS*6);
        pointLightVertexBuffer.setupAttribute("a_position",2, GL20.GL_FLOAT,false,0);
        pointLightVertexBuffer.setupAttribute("a_shadowTexCoord",2,GL20.GL_FLOAT,false,8);
        pointLightVertexBuffer.setupAttribute("a_center",3, GL20.GL_FLOAT,false,16);
        pointLightVertexBuffer.setupAttribute("a_radius",1, GL20.GL_FLOAT,false,28);
        // Four normalized unsigned bytes unpack the color and shadow flag packed in
        // loadBaseLightVertexData.
        pointLightVertexBuffer.setupAttribute("a_colorAndDoesCastShadows",4, GL20.GL_UNSIGNED_BYTE,true,32);
        pointLightVertexBuffer.setupAttribute("a_intensity",1, GL20.GL_FLOAT,false,36);
        pointLightVertexBuffer.setupAttribute("a_flags",4, GL20.GL_BYTE,false,40);
        pointLightVertexBuffer.attach(drawLightShader);
        short[] pointLightIndices = new short[MAXIMUM_NUMBER_LIGHTS*6];
        for(int i = 0; i < MAXIMUM_NUMBER_LIGHTS; i++) {
            // Light i uses vertices 4i to 4i+3. Light 3 gives 12,13,14,12,14,15.
            pointLightIndices[i * 6] = (short) (i * 4);
            pointLightIndices[i * 6 + 1] = (short) (i * 4 + 1);
            pointLightIndices[i * 6 + 2] = (short) (i * 4 + 2);
            pointLightIndices[i * 6 + 3] = (short) (i * 4);
            pointLightIndices[i * 6 + 4] = (short) (i * 4 + 2);
            pointLightIndices[i * 6 + 5] = (short) (i * 4 + 3);
        }
        pointLightVertexBuffer.loadIndexData(pointLightIndices,pointLightIndices.length);

        /** Setup cone light vertex data and uniforms */
        coneLightVertexBuffer = new VertexBuffer(CONE_LIGHT_STRIDE_LENGTH, 6*MAXIMUM_NUMBER_LIGHTS, 12*MAXIMUM_NUMBER_LIGHTS);
        coneLightVertexBuffer.setupAttribute("a_position",2, GL20.GL_FLOAT, false, 0);
        coneLightVertexBuffer.setupAttribute("a_shadowTexCoord",2,GL20.GL_FLOAT,false,8);
        coneLightVertexBuffer.setupAttribute("a_center",3, GL20.GL_FLOAT,false,16);
        coneLightVertexBuffer.setupAttribute("a_radius",1, GL20.GL_FLOAT,false,28);
        coneLightVertexBuffer.setupAttribute("a_colorAndDoesCastShadows",4, GL20.GL_UNSIGNED_BYTE,true,32);
        coneLightVertexBuffer.setupAttribute("a_intensity",1, GL20.GL_FLOAT,false,36);
        coneLightVertexBuffer.setupAttribute("a_flags",4, GL20.GL_BYTE,false,40);
        coneLightVertexBuffer.setupAttribute("a_cosAngle",1, GL20.GL_FLOAT,false,44);
        coneLightVertexBuffer.setupAttribute("a_rotation",2, GL20.GL_FLOAT,false,48);
        coneLightVertexBuffer.attach(drawLightShader);
        short[] coneLightIndices = new short[12*MAXIMUM_NUMBER_LIGHTS];
        // Map 4 polygons using 6 vertices in a fan configuration
        // Pack the indices in order based on the vertex configuration
        for(int i = 0; i < MAXIMUM_NUMBER_LIGHTS; i++) {
            // Light i has 6 vertices and 12 indices. The fan triangles are (b,b+1,b+2) through
            // (b,b+4,b+5).
            int originIndex = i * 3 * 4;
            int vertexBase = i * 6;
            for(int j = 0; j < 4; j++) {
                coneLightIndices[originIndex + j*3] = (short) vertexBase;
                coneLightIndices[originIndex + j*3+1] = (short) (vertexBase+j+1);
                coneLightIndices[originIndex + j*3+2] = (short) (vertexBase+j+2);
            }
        }
        coneLightVertexBuffer.loadIndexData(coneLightIndices,coneLightIndices.length);

        /** Setup full screen vertex data and uniforms for bloom blurring shader */
        bloomBlurVertexBuffer = new VertexBuffer(16, 4, 6);
        bloomBlurVertexBuffer.setupAttribute("a_position", 2, GL20.GL_FLOAT, false, 0);
        bloomBlurVertexBuffer.setupAttribute("a_texCoord", 2, GL20.GL_FLOAT, false, 8);
        bloomBlurVertexBuffer.attach(bloomBlurShader);
        bloomBlurVertexBuffer.loadIndexData(singleQuadIndices, singleQuadIndices.length);
        bloomBlurVertexBuffer.loadVertexData(fullScreenVertices, fullScreenVertices.length);

        /** Create the shadow indices */
        for (int i = 0; i < shadowIndicesData.length; i++) {
            shadowIndicesData[i] = new ShadowIndicesData(i);
        }

        lightManager.registerAmbientLightListener(this);
        postProcessManager.registerListener(this);
        // Applied after every shader exists so the initial flags reach their uniforms.
        setUseBloom(useBloom);
        setUseNormals(useNormals);
    }

    @Override
    public void rebuild(int screenWidth, int screenHeight) {
        // Create bloom frame buffers for full screen effect

        disposeFBOs();

        // Half resolution: 1920x1080 becomes 960x540.
        GLFrameBuffer.FloatFrameBufferBuilder fb = new GLFrameBuffer.FloatFrameBufferBuilder(screenWidth/BLOOM_FRAME_BUFFER_FACTOR, screenHeight/BLOOM_FRAME_BUFFER_FACTOR);
        // A 16-bit float format holds values above 1 from additive emissive light. GL_RGB16F
        // requires GL 3.0.
        fb.addColorTextureAttachment(GL30.GL_RGB16F, GL20.GL_RGB, GL20.GL_FLOAT);
        bloomBlurHFBO = fb.build();
        bloomBlurVFBO = fb.build();
        bloomWidth = bloomBlurHFBO.getWidth();
        bloomHeight = bloomBlurHFBO.getHeight();

        // The blur shader must exist before this runs, so the constructor creates it first.
        bloomBlurShader.bind();
        // One texel in texture coordinates, for example 1/960 by 1/540.
        bloomBlurShader.setUniformf("u_texelSize", 1f/bloomWidth,1f/bloomHeight);
    }


    @Override
    public void setUseBloom(boolean useBloom) {
        this.useBloom = useBloom;
        if(renderLightShader != null) {
            renderLightShader.bind();
            renderLightShader.setUniformf("u_useBloom",useBloom ? 1f : 0f);
        }
    }

    @Override
    public void setUseNormals(boolean useNormals) {
        if(drawLightShader != null) {
            drawLightShader.bind();
            drawLightShader.setUniformf("u_useNormals", useNormals ? 1f : 0f);
        }
    }

    @Override
    public void onSaturationChange(float saturation) {
        if(renderLightShader != null) {
            renderLightShader.bind();
            renderLightShader.setUniformf("u_saturation", saturation);
        }
    }

    @Override
    public void onBrightnessChange(float brightness) {
        if(renderLightShader != null) {
            renderLightShader.bind();
            renderLightShader.setUniformf("u_brightness", brightness);
        }
    }

    @Override
    public void onLiftGammaGainChange(Color lift, Color gamma, Color gain) {
        if(renderLightShader != null) {
            renderLightShader.bind();
            renderLightShader.setUniformf("u_gain", gain.r,gain.g,gain.b);
            // The shader receives 1/gamma, so gamma 2.2 becomes about 0.4545. A zero component
            // gives an infinite value.
            renderLightShader.setUniformf("u_inverseGamma", 1/gamma.r, 1/gamma.g, 1/gamma.b);
            renderLightShader.setUniformf("u_lift", lift.r,lift.g,lift.b);
        }
    }

    @Override
    public void onAmbientLightChange(Color color) {
        if(renderLightShader != null) {
            renderLightShader.bind();
            // The uniform comes from the manager's current color, not from the argument.
            Color ambientLight = lightManager.getAmbientLightColor();
            renderLightShader.setUniformf("u_ambientLight",ambientLight.r,ambientLight.g,ambientLight.b);
        }
    }

    /**
     * The shadow map is drawn before the light pass that samples it. Bloom follows the light pass,
     * and the final composite comes last.
     */
    @Override
    public void drawLights(Camera camera){
        /** Update relevant light data */
        lightManager.updateLights();
        /** Find visible and active lights */
        lightManager.updateActiveAndVisibleLights(camera);
        /** Draw shadow map */
        drawShadowMap();
        /** Draw lights */
        drawLightPass(camera, false);
        /** Draw emissive objects and blur the result */
        if(useBloom){
            drawLightPass(camera,true);
            blurBloomPass();
        }
        /** Draw the lit scene to the screen */
        renderLights();
    }

    /** Draw lighting shader using finished lighting frame buffer and game draw frame buffer */
    private void renderLights(){
        // Binds the default frame buffer so the final image reaches the screen.
        Gdx.gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER,0);
        Gdx.gl.glViewport(0,0,Gdx.graphics.getBackBufferWidth(),Gdx.graphics.getBackBufferHeight());
        Gdx.gl.glClearColor(0,0,0,1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Blending is off so the full-screen quad replaces the cleared color.
        Gdx.gl.glDisable(GL20.GL_BLEND);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);

        renderLightShader.bind();
        fullScreenVertexBuffer.bind();

        // Units must match the sampler indices set in the constructor: 0 diffuse, 1 light, 2
        // bloom, 3 background.
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
        gameFBOs.getDiffuse().getColorBufferTexture().bind(); // diffuse

        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE1);
        gameFBOs.getLight().getColorBufferTexture().bind(); // light

        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE2);
        // Bound even with bloom off; the shader's u_useBloom decides whether it is used.
        bloomBlurVFBO.getColorBufferTexture().bind(); // bloom

        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE3);
        gameFBOs.getBackground().getColorBufferTexture().bind(); // background

        fullScreenVertexBuffer.draw(GL20.GL_TRIANGLES,6,0);

        fullScreenVertexBuffer.unbind();
    }

    /** Blur the emissive objects from the light pass */
    private void blurBloomPass(){
        // Ping-pong: horizontal into H, then vertical into V. V holds the final result that
        // renderLights samples.
        for (int i = 0; i < BLOOM_ITERATIONS; i++) {

            bloomBlurHFBO.begin();

            // The viewport is set explicitly because these buffers are smaller than the screen.
            Gdx.gl.glViewport(0,0,bloomWidth,bloomHeight);
            Gdx.gl.glClearColor(0,0,0,1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);

            bloomBlurShader.bind();
            bloomBlurVertexBuffer.bind();

            // The step widens each iteration: 1 texel, then 5.
            bloomBlurShader.setUniformf("u_direction",1f + i*BLOOM_TEXEL_DISTANCE,0f);


            Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
            // The first pass reads the emissive lights; later passes reread the last vertical
            // result.
            if(i==0){
                gameFBOs.getEmissive().getColorBufferTexture().bind();
                bloomBlurShader.setUniformf("u_encode",1f);
            }
            else bloomBlurVFBO.getColorBufferTexture().bind();


            bloomBlurVertexBuffer.draw(GL20.GL_TRIANGLES,6,0);

            bloomBlurVertexBuffer.unbind();

            bloomBlurHFBO.end();


            bloomBlurVFBO.begin();

            Gdx.gl.glViewport(0,0,bloomWidth,bloomHeight);
            Gdx.gl.glClearColor(0,0,0,1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

            bloomBlurShader.bind();
            bloomBlurVertexBuffer.bind();

            bloomBlurShader.setUniformf("u_direction",0f,1f + i*BLOOM_TEXEL_DISTANCE);

            // u_encode stays 0 for every later pass because uniforms persist on the program.
            if(i==0)bloomBlurShader.setUniformf("u_encode",0f);
            Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
            bloomBlurHFBO.getColorBufferTexture().bind();

            bloomBlurVertexBuffer.draw(GL20.GL_TRIANGLES,6,0);

            bloomBlurVertexBuffer.unbind();

            bloomBlurVFBO.end();
        }
    }

    /**
     * Draw all light sources to the coloring FB0.
     *
     * @param camera The game draw camera for bounding lights
     * @param emissiveLights Whether to draw the lights as emissive or not
     * */
    private void drawLightPass(Camera camera, boolean emissiveLights) {
        /** Bind light frame buffer and clear to black */
        if(emissiveLights){
            // The emissive target is not cleared, so emissive lights add onto what it already
            // holds.
            gameFBOs.getEmissive().begin();
            Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
        }
        else {
            gameFBOs.getLight().begin();
            // Depth is tested but not written, so overlapping lights all pass and add together.
            Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
            Gdx.gl.glDepthMask(false);
            Gdx.gl.glDepthFunc(GL20.GL_LEQUAL);
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        }

        /** Enable additive blending */
        Gdx.gl.glEnable(GL20.GL_BLEND);
        // Additive blending sums every light's contribution.
        Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE);

        drawLightShader.bind();
        drawLightShader.setUniformMatrix("u_projTrans", camera.combined);
        drawLightShader.setUniformf("u_cameraZ", camera.position.z);
        drawLightShader.setUniformf("u_near", camera.near);
        drawLightShader.setUniformf("u_far", camera.far);
        drawLightShader.setUniformf("u_emissive", emissiveLights ? 1f:0f);

        /** Bind light shadow map, diffuse textures and depth buffer */
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
        lightShadowMapFBO.getColorBufferTexture().bind(); // light shadow map
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE1);
        gameFBOs.getNormals().getColorBufferTexture().bind(); // normals
        // The diffuse frame buffer must hold the depth texture at attachment 1.
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE2);
        gameFBOs.getDiffuse().getTextureAttachments().get(1).bind(); // depth
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE3);
        gameFBOs.getDiffuse().getColorBufferTexture().bind(); // diffuse

        /** Lights to draw this pass */
        Array<PointLight> pointLights = lightManager.getActiveAndVisiblePointLights();
        Array<QuadLight> quadLights = lightManager.getActiveAndVisibleQuadLights();
        Array<ConeLight> coneLights = lightManager.getActiveAndVisibleConeLights();
        int lightsDrawn = 0;

        /** Load Point Lights to GPU  */
        pointLightVertexBuffer.bind();
        for(int i = 0; i < pointLights.size; i++) {
            PointLight l = pointLights.get(i);
            if(l.renderThisFrame&&(!emissiveLights||l.getEmissive())){
                loadPointLightVertexData(l,lightsDrawn,i);
                lightsDrawn++;
            }
        }
        /** Load Quad Lights to GPU  */
        for(int i = 0; i < quadLights.size; i++) {
            QuadLight l = quadLights.get(i);
            if(l.renderThisFrame&&(!emissiveLights||l.getEmissive())){
                // The cell index is the light's position in the combined visible list (points,
                // then quads, then cones), not the draw count. This matches drawShadowMap, so a
                // light samples the same cell even when the emissive pass skips others.
                int lightIndex =  i + pointLights.size;
                loadQuadLightVertexData(l,lightsDrawn,lightIndex);
                lightsDrawn++;
            }
        }
        if(lightsDrawn!=0) { // dont draw if all the Point Lights or Quad Lights are not visible
            drawLightShader.setUniformf("u_isCone", 0F);
            pointLightVertexBuffer.loadVertexData(pointLightBuffer, lightsDrawn * POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT * 4);
            pointLightVertexBuffer.draw(GL20.GL_TRIANGLES, lightsDrawn * 6, 0);
            // Reset so cone lights fill their own buffer from slot 0.
            lightsDrawn = 0;
        }
        pointLightVertexBuffer.unbind();


        /** Load Cone Lights to GPU  */
        coneLightVertexBuffer.bind();
        for(int i = 0; i < coneLights.size; i++) {
            ConeLight l = coneLights.get(i);
            if(l.renderThisFrame&&(!emissiveLights||l.getEmissive())){
                int lightIndex =  i + pointLights.size + quadLights.size;
                loadConeLightVertexData(l,lightsDrawn,lightIndex);
                lightsDrawn++;
            }
        }
        if(lightsDrawn!=0){
            drawLightShader.setUniformf("u_isCone",1F);
            coneLightVertexBuffer.loadVertexData(coneLightBuffer, lightsDrawn*CONE_LIGHT_VERTEX_DATA_FLOAT_COUNT*6);
            // Each cone is a fan of CONE_LIGHT_SECTIONS triangles, which is 12 indices per light.
            coneLightVertexBuffer.draw(GL20.GL_TRIANGLES, lightsDrawn*3*CONE_LIGHT_SECTIONS, 0);
        }
        coneLightVertexBuffer.unbind();


        if(emissiveLights)gameFBOs.getEmissive().end();
        else gameFBOs.getLight().end();


    }

    private static void loadBaseLightVertexData(float[] buffer, Light l, int vertexIndex, int channelMask){
        float lightX = l.getX();
        float lightY = l.getY();
        float depth = l.getDepth();
        float radius = l.getRadius();

        int packedColorCastShadowData = 0;

        packedColorCastShadowData |= Math.round(l.getR() * 255);
        packedColorCastShadowData |= Math.round(l.getG() * 255) << 8;
        packedColorCastShadowData |= Math.round(l.getB() * 255) << 16;
        // The top byte is 254 when the light casts shadows or has a mask, and 0 otherwise. 254, not
        // 255, keeps the bits from forming a NaN, whose bits the runtime need not keep.
        packedColorCastShadowData |= (l.getCastShadow() || l.hasMask()) ?254<<24 : 0;

        // The int bits are carried unchanged in a float slot so one 4-byte attribute holds R, G, B
        // and the shadow flag as unsigned bytes. R is in the lowest byte.
        float colorShadowCast = Float.intBitsToFloat(packedColorCastShadowData);

        float intensity = l.getIntensity();

        int packedFlagData = 0;
        packedFlagData |= l.getIsInverse() ? 1 : 0;
        // The second byte holds the shadow map channel index (0 to 3). The attribute is read as
        // GL_BYTE without normalizing, so the shader receives the integer values themselves.
        packedFlagData |= channelMask<<8;
        packedFlagData |= l.getCastBackgroundShadow() ? 1<<16 : 0<<16;
        float flags = Float.intBitsToFloat(packedFlagData);

        buffer[vertexIndex+4] = lightX;
        buffer[vertexIndex+5] = lightY;
        buffer[vertexIndex+6] = depth;
        buffer[vertexIndex+7] = radius;
        buffer[vertexIndex+8] = colorShadowCast;
        buffer[vertexIndex+9] = intensity;
        buffer[vertexIndex+10] = flags;
    }

    private void loadPointLightVertexData(PointLight l, int drawIndex, int lightIndex) {
        int startingIndex = drawIndex*POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT*4;
        float lightX = l.getX();
        float lightY = l.getY();
        float lightRadius = l.getRadius();

        // Buffer order: x, y, u, v
        float Bpos = lightY - lightRadius;
        float Tpos = lightY + lightRadius;

        float Rpos = lightX + lightRadius;
        float Lpos = lightX - lightRadius;

        // Corners go counter-clockwise (LB, RB, RT, LT) to match index pattern 0,1,2 / 0,2,3. The
        // 2*radius square covers exactly the light's cell.
        pointLightBuffer[startingIndex] = Lpos;
        pointLightBuffer[startingIndex + 1] = Bpos;

        pointLightBuffer[startingIndex + POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT] = Rpos;
        pointLightBuffer[startingIndex + POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT + 1] = Bpos;

        pointLightBuffer[startingIndex + POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT*2] = Rpos;
        pointLightBuffer[startingIndex + POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT*2 + 1] = Tpos;

        pointLightBuffer[startingIndex + POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT*3] = Lpos;
        pointLightBuffer[startingIndex + POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT*3 + 1] = Tpos;

        ShadowIndicesData data = shadowIndicesData[lightIndex];

        pointLightBuffer[startingIndex + 2] = data.shadowPosL;
        pointLightBuffer[startingIndex + 3] = data.shadowPosB;

        pointLightBuffer[startingIndex + POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT + 2] = data.shadowPosR ;
        pointLightBuffer[startingIndex + POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT + 3] = data.shadowPosB;

        pointLightBuffer[startingIndex + POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT*2 + 2] = data.shadowPosR;
        pointLightBuffer[startingIndex + POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT*2 + 3] = data.shadowPosT;

        pointLightBuffer[startingIndex + POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT*3 + 2] = data.shadowPosL;
        pointLightBuffer[startingIndex + POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT*3 + 3] = data.shadowPosT;


        // For each vert in this quad, load some additional data
        for(int i = 0; i < 4; i++) {
            loadBaseLightVertexData(pointLightBuffer,l,startingIndex + POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT * i, shadowIndicesData[lightIndex].channel);
        }
    }

    private void loadQuadLightVertexData(QuadLight l, int drawIndex, int lightIndex) {
        int startingIndex = drawIndex*POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT*4;
        float lightX = l.getX();
        float lightY = l.getY();

        float bound1X = l.getB1posX();
        float bound1Y = l.getB1posY();
        float bound2X = l.getB2posX();
        float bound2Y = l.getB2posY();
        float bound3X = l.getB3posX();
        float bound3Y = l.getB3posY();
        float bound4X = l.getB4posX();
        float bound4Y = l.getB4posY();

        // Buffer order: x, y, u, v
        pointLightBuffer[startingIndex] = bound1X;
        pointLightBuffer[startingIndex + 1] = bound1Y;

        pointLightBuffer[startingIndex + POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT] = bound2X;
        pointLightBuffer[startingIndex + POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT + 1] = bound2Y;

        pointLightBuffer[startingIndex + POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT*2] = bound3X;
        pointLightBuffer[startingIndex + POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT*2 + 1] = bound3Y;

        pointLightBuffer[startingIndex + POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT*3] = bound4X;
        pointLightBuffer[startingIndex + POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT*3 + 1] = bound4Y;

        ShadowIndicesData data = shadowIndicesData[lightIndex];

        // Maps world offsets to texels so the radius spans halfCell. With radius 4, a bound 2
        // units away lands 256 texels from the cell center. A zero radius makes this infinite.
        float worldToShadowCoordinatesFactor = data.halfCell/l.getRadius();

        float shadow1X = (bound1X - lightX) * worldToShadowCoordinatesFactor + data.cellCenterX;
        float shadow1Y = (bound1Y - lightY) * worldToShadowCoordinatesFactor + data.cellCenterY;
        float shadow2X =  (bound2X - lightX) * worldToShadowCoordinatesFactor + data.cellCenterX;
        float shadow2Y =  (bound2Y - lightY) * worldToShadowCoordinatesFactor + data.cellCenterY;
        float shadow3X =  (bound3X - lightX) * worldToShadowCoordinatesFactor + data.cellCenterX;
        float shadow3Y =  (bound3Y - lightY) * worldToShadowCoordinatesFactor + data.cellCenterY;
        float shadow4X =  (bound4X - lightX) * worldToShadowCoordinatesFactor + data.cellCenterX;
        float shadow4Y =  (bound4Y - lightY) * worldToShadowCoordinatesFactor + data.cellCenterY;

        pointLightBuffer[startingIndex + 2] = (shadow1X)/LIGHT_TEXTURE_DIMENSION;
        pointLightBuffer[startingIndex + 3] = (shadow1Y)/LIGHT_TEXTURE_DIMENSION;

        pointLightBuffer[startingIndex + POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT + 2] = (shadow2X)/LIGHT_TEXTURE_DIMENSION;
        pointLightBuffer[startingIndex + POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT + 3] = (shadow2Y)/LIGHT_TEXTURE_DIMENSION;

        pointLightBuffer[startingIndex + POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT*2 + 2] = (shadow3X)/LIGHT_TEXTURE_DIMENSION;
        pointLightBuffer[startingIndex + POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT*2 + 3] = (shadow3Y)/LIGHT_TEXTURE_DIMENSION;

        pointLightBuffer[startingIndex + POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT*3 + 2] = (shadow4X)/LIGHT_TEXTURE_DIMENSION;
        pointLightBuffer[startingIndex + POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT*3 + 3] = (shadow4Y)/LIGHT_TEXTURE_DIMENSION;

        for(int i = 0; i < 4; i++) {
            loadBaseLightVertexData(pointLightBuffer,l,startingIndex + POINT_LIGHT_VERTEX_DATA_FLOAT_COUNT * i, shadowIndicesData[lightIndex].channel);
        }

    }

    private void loadConeLightVertexData(ConeLight l, int drawIndex, int lightIndex) {
        int startingIndex = drawIndex*CONE_LIGHT_VERTEX_DATA_FLOAT_COUNT*6;
        float lightX = l.getX();
        float lightY = l.getY();
        float lightRadius = l.getRadius();
        float lightAngle = l.getAngle();
        float lightRotation = l.getRotation();

        // Vertex 0 is the fan center and samples the cell center.
        coneLightBuffer[startingIndex] = lightX;
        coneLightBuffer[startingIndex+1] = lightY;

        ShadowIndicesData data = shadowIndicesData[lightIndex];

        coneLightBuffer[startingIndex + 2] = data.cellCenterX/LIGHT_TEXTURE_DIMENSION;
        coneLightBuffer[startingIndex + 3] = data.cellCenterY/LIGHT_TEXTURE_DIMENSION;

        // Angles are in radians, and the fan spans rotation ± angle. With angle 0.6, each section
        // is 0.3 and the first rim vertex is at rotation − 0.6.
        float sectionAngle = 2*lightAngle/CONE_LIGHT_SECTIONS;
        float startingAngle = lightRotation - (float)CONE_LIGHT_SECTIONS/2*sectionAngle;
        float cosStep = (float)Math.cos(sectionAngle);
        float sinStep = (float)Math.sin(sectionAngle);
        float cosA = (float)Math.cos(startingAngle);
        float sinA = (float)Math.sin(startingAngle);
        // Runs CONE_LIGHT_SECTIONS+1 times, writing rim vertices 1 to 5 after the center. Sine and
        // cosine are advanced by rotation rather than recomputed per vertex.
        for (int i = 0; i <= CONE_LIGHT_SECTIONS; i++) {
            float posX = lightX + cosA*lightRadius;
            float posY = lightY + sinA*lightRadius;

            coneLightBuffer[startingIndex+CONE_LIGHT_VERTEX_DATA_FLOAT_COUNT*(i+1)] = posX;
            coneLightBuffer[startingIndex+CONE_LIGHT_VERTEX_DATA_FLOAT_COUNT*(i+1)+1] = posY;

            // Rim texture coordinates lie on a circle of radius halfCell around the cell center,
            // matching the radius-to-halfCell scale used for shadows.
            float shadowX = (data.cellCenterX + cosA*data.halfCell)/LIGHT_TEXTURE_DIMENSION;
            float shadowY =  (data.cellCenterY + sinA*data.halfCell)/LIGHT_TEXTURE_DIMENSION;
            coneLightBuffer[startingIndex+CONE_LIGHT_VERTEX_DATA_FLOAT_COUNT*(i+1)+2] = shadowX;
            coneLightBuffer[startingIndex+CONE_LIGHT_VERTEX_DATA_FLOAT_COUNT*(i+1)+3] = shadowY;

            // Rotate the sine and cosine by the angle sum identities
            // sin(a+b) = sin a cos b + sin b cos a
            // cos(a+b) = cos a cos b - sin a sin b
            float newCos = cosA*cosStep - sinA*sinStep;
            float newSin = sinA*cosStep + cosA*sinStep;
            cosA = newCos;
            sinA = newSin;
        }
        for(int i = 0; i < 6; i++) {
            loadBaseLightVertexData(coneLightBuffer,l,startingIndex + CONE_LIGHT_VERTEX_DATA_FLOAT_COUNT * i, shadowIndicesData[lightIndex].channel);

            // Floats 11 to 13 are extra per-vertex cone data at byte offsets 44 and 48.
            coneLightBuffer[startingIndex + CONE_LIGHT_VERTEX_DATA_FLOAT_COUNT * i + 11] = l.getCosAngle();
            coneLightBuffer[startingIndex + CONE_LIGHT_VERTEX_DATA_FLOAT_COUNT * i + 12] = l.getCosRotation();
            coneLightBuffer[startingIndex + CONE_LIGHT_VERTEX_DATA_FLOAT_COUNT * i + 13] = l.getSinRotation();
        }


    }

    /** Collects the shadow geometries of all active and visible lights and renders them into the shadow map
     * frame buffer using {@code this.shadowDrawShader}, one color channel at a time.
     * */
    private void drawShadowMap(){
        // Per-channel counts restart every frame, so each frame's shadow data replaces the last.
        Arrays.fill(numShadowVertexDataCountPerChannel,0);
        /** Draw each light into a channel based on the position assigned and add the shadow geometries to the vertex data */

        Array<PointLight> pointLights = lightManager.getActiveAndVisiblePointLights();
        Array<QuadLight> quadLights = lightManager.getActiveAndVisibleQuadLights();
        Array<ConeLight> coneLights = lightManager.getActiveAndVisibleConeLights();

        //Collect the shadow geometry data
        for (int i = 0; i < pointLights.size; i++) {
            PointLight l = pointLights.get(i);
            // getEdges is read right after updateShadowCastingData for the same light, so these
            // two calls stay paired and in this order.
            lightColliderManager.updateShadowCastingData(l);
            addShadowGeometries(l, lightColliderManager.getEdges(), i);
        }
        for (int i = 0; i < quadLights.size; i++) {
            // Quad and cone cells are offset by the lights before them. drawLightPass uses the
            // same order and offsets, so both must change together. The combined count must stay
            // at or below MAXIMUM_NUMBER_LIGHTS (64), the size of shadowIndicesData.
            int shadowMapIndex = i + pointLights.size;
            QuadLight l = quadLights.get(i);
            lightColliderManager.updateShadowCastingData(l);
            addShadowGeometries(l, lightColliderManager.getEdges(), shadowMapIndex);
        }
        for (int i = 0; i < coneLights.size; i++) {
            int shadowMapIndex =i + pointLights.size + quadLights.size;
            ConeLight l = coneLights.get(i);
            lightColliderManager.updateShadowCastingData(l);
            addShadowGeometries(l, lightColliderManager.getEdges(), shadowMapIndex);
        }
        //Render the shadow map
        lightShadowMapFBO.begin();

        // White means unshadowed. RGBA4444 stores 4 bits per channel, so strengths are quantized
        // to 16 levels.
        Gdx.gl.glClearColor(1,1,1,1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        Gdx.gl.glEnable(GL20.GL_BLEND);
        // MIN blending keeps the darkest strength written to each texel, so overlapping shadows
        // never brighten one another and texels with no shadow stay at the cleared 1.
        Gdx.gl.glBlendEquation(GL30.GL_MIN);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
        shadowDrawShader.bind();
        shadowVertexBuffer.bind();

        //Render each channel
        int numOfLights = coneLights.size+pointLights.size+quadLights.size;
        int numChannels = 0;
        if (numOfLights != 0) {
            // Only channels up to the last light's channel are drawn. With 20 lights, index 19 is
            // in channel 1, so channels 0 and 1 are drawn. With no lights, channel 0 is still
            // drawn with zero vertices.
            numChannels = shadowIndicesData[numOfLights-1].channel;
        }
        for (int i = 0; i <= numChannels; i++) {
            // The color mask confines each channel's triangles to that channel, since every
            // channel uses the same 4x4 cell layout.
            switch(i) {
                case 0:
                    Gdx.gl.glColorMask(true,false,false,false);
                    break;
                case 1:
                    Gdx.gl.glColorMask(false,true,false,false);
                    break;
                case 2:
                    Gdx.gl.glColorMask(false,false,true,false);
                    break;
                case 3:
                    Gdx.gl.glColorMask(false,false,false,true);
                    break;
            }
            // The count is in floats, and dividing by 3 gives the vertex count at 3 floats per
            // vertex.
            shadowVertexBuffer.loadVertexData(shadowVertexData[i], numShadowVertexDataCountPerChannel[i]);
            shadowVertexBuffer.draw(GL20.GL_TRIANGLES,numShadowVertexDataCountPerChannel[i]/3,0);
        }
        shadowVertexBuffer.unbind();
        lightShadowMapFBO.end();
        // Color mask and blend equation are restored after the pass; otherwise later draws would
        // write one channel with MIN blending.
        Gdx.gl.glColorMask(true,true,true,true);
        Gdx.gl.glBlendEquation(GL20.GL_FUNC_ADD);

    }


    /**
     * Collects all the shadow geometry points for a given light
     * @param l The light casting the shadows
     * @param edges The Float Array of the edges the collide with the source light to create shadows given as groups of four values (x1,y1,x2,y2)
     * @param index The index of the light's cell in the shadow map
     */
    private void addShadowGeometries(Light l, FloatArray edges, int index) {
        ShadowIndicesData data = shadowIndicesData[index];
        float lightX = l.getX();
        float lightY = l.getY();
        float lightRadius = l.getRadius();
        if(l.hasMask()){
            FloatArray vertices = l.getMaskVertices();
            ShortArray indices = l.getMaskIndices();
            for (int i = 0; i < indices.size; i++) {
                // A full channel buffer ends this light entirely, including its shadow geometry.
                // Each index adds one vertex, so mask indices should come in threes to form whole
                // triangles.
                if (numShadowVertexDataCountPerChannel[data.channel]+3  >= shadowVertexData[data.channel].length) return;
                int vi = indices.get(i) * 2;
                // Mask vertices are world x,y pairs, so the index is doubled. They are mapped into
                // the cell with the same radius-to-halfCell scale.
                float maskLocalX = vertices.get(vi) - lightX;
                float maskLocalY = vertices.get(vi + 1) - lightY;
                float maskCellX = (maskLocalX / lightRadius * data.halfCell) + data.cellCenterX;
                float maskCellY = (maskLocalY / lightRadius * data.halfCell) + data.cellCenterY;
                shadowVertexData[data.channel][numShadowVertexDataCountPerChannel[data.channel]] = maskCellX;
                numShadowVertexDataCountPerChannel[data.channel]++;
                shadowVertexData[data.channel][numShadowVertexDataCountPerChannel[data.channel]] = maskCellY;
                numShadowVertexDataCountPerChannel[data.channel]++;
                shadowVertexData[data.channel][numShadowVertexDataCountPerChannel[data.channel]] = l.getMaskColor(); // shadow strength
                numShadowVertexDataCountPerChannel[data.channel]++;


            }
        }
        // Mask triangles are added even when the light casts no shadow; only edge shadows depend
        // on getCastShadow.
        if(!l.getCastShadow())return;
        calculateShadowGeometries(data.channel,edges, lightX, lightY, lightRadius, l.getShadowColor(), data.cellCenterX, data.cellCenterY);
    }

    /**
     * Helper function which add the geometry for the shadow vertex data,
     * ASSUMES that the shadow radius addressed in the texture map = the given light radius
     *
     * @param channel Which rgba channel to address in the shadow map
     * @param edges  Geometry of the shadow, given as edge segments of the source light area (x1,y1,x2,y2)
     * @param lightPosX The x position of the light
     * @param lightPosY The y position of the light
     * @param lightRadius The radius of the light
     * @param shadowStrength The strength of the shadows made from this light
     * @param cellCenterX The x center of the light's cell on the light shadow map
     * @param cellCenterY The y center of the light's cell on the light shadow map
     * */
    private void calculateShadowGeometries(int channel,FloatArray edges, float lightPosX, float lightPosY, float lightRadius, float shadowStrength, float cellCenterX, float cellCenterY) {
        float[] geometries = shadowVertexData[channel];
        /** Scale down the radius into the light shadow map cell, (The source light has a cell partitioned from the light map) */
        float halfCell = LIGHT_CELL_SIZE >> 1;

        // Converts world units to shadow-map texels, so the radius maps to 512. The radius must be
        // nonzero.
        float scaleFactor = halfCell/(lightRadius);
        // Local means centered at the light origin, while shadow is centered on in the shadow map
        for (int i = 0; i < edges.size; i+=4) {

            /** Local x and y coordinates of points relative to light */
            float p1x = edges.get(i);
            float p1y = edges.get(i+1);
            float p2x = edges.get(i+2);
            float p2y = edges.get(i+3);
            float localPos1X = (p1x - lightPosX )  * scaleFactor;
            float localPos1Y = (p1y - lightPosY )  * scaleFactor;
            float localPos2X = (p2x - lightPosX )  * scaleFactor;
            float localPos2Y = (p2y - lightPosY )  * scaleFactor;
            /** Calc relative shadow points that go off screen */
            float ax1 = Math.abs(localPos1X);
            float ay1 = Math.abs(localPos1Y);
            float ax2 = Math.abs(localPos2X);
            float ay2 = Math.abs(localPos2Y);
            // If this isnt a regular edge segment, dont calculate
            if (ax1 < DEGENERATE_EDGE_THRESHOLD && ay1 < DEGENERATE_EDGE_THRESHOLD  ||
                ax2 < DEGENERATE_EDGE_THRESHOLD && ay2 < DEGENERATE_EDGE_THRESHOLD ) continue;
            // t scales a point out to the cell square's boundary using its larger axis. For
            // example, local (128, 64) gives t = 512/128 = 4, so the far point is (512, 256). A t
            // below 1 means the point already lies outside the light's radius. The degenerate
            // check above keeps the divisor away from zero.
            float t1 = (ax1>=ay1) ? halfCell/ ax1 : halfCell/ ay1;
            float t2 = (ax2>=ay2) ? halfCell/ ax2 : halfCell/ ay2;
            boolean near1OutOfBounds = t1 < 1;
            boolean near2OutOfBounds = t2 < 1;
            float near1X, near1Y,far1X,far1Y,near2X,near2Y,far2X,far2Y;
            if (near1OutOfBounds) {
                // An endpoint outside the cell is clipped to where the segment leaves the square.
                // If there is no forward hit, the whole edge is skipped. Near and far collapse to
                // that boundary point, so only the second triangle is emitted.
                if (calculatePointOnBoundaryVector(halfCell,localPos1X, localPos1Y, localPos2X, localPos2Y)) continue;


                near1X = pointOnCellBoundaryX+cellCenterX;
                near1Y = pointOnCellBoundaryY+cellCenterY;
                far1X = near1X;
                far1Y = near1Y;
            } else {
                near1X = cellCenterX + localPos1X;
                near1Y = cellCenterY + localPos1Y;
                far1X = cellCenterX + localPos1X * t1;
                far1Y = cellCenterY + localPos1Y * t1;
            }
            if (near2OutOfBounds) {
                if (calculatePointOnBoundaryVector(halfCell,localPos2X, localPos2Y, localPos1X, localPos1Y)) continue;

                near2X = pointOnCellBoundaryX+cellCenterX;
                near2Y = pointOnCellBoundaryY+cellCenterY;
                far2X = near2X;
                far2Y = near2Y;
            } else {
                near2X = cellCenterX + localPos2X;
                near2Y = cellCenterY + localPos2Y;
                far2X = cellCenterX + localPos2X * t2;
                far2Y = cellCenterY + localPos2Y * t2;
            }
            // The shadow quad near1, near2, far2, far1 is split into two triangles. The one
            // anchored at near1 is dropped when near1 was clipped.
            if (!near1OutOfBounds)  {
                if (addVertex(geometries, numShadowVertexDataCountPerChannel[channel], shadowStrength, near1X, near1Y, near2X, near2Y, far1X, far1Y))  return;
                numShadowVertexDataCountPerChannel[channel]+= 9;
            }
            if (!near2OutOfBounds) {
                if (addVertex(geometries, numShadowVertexDataCountPerChannel[channel], shadowStrength, near2X, near2Y, far2X, far2Y, far1X, far1Y)) return;
                numShadowVertexDataCountPerChannel[channel]+=9;
            }
            // Between the two points, find what walls the segment intersects
            // Used to find which walls are crossed, local means relative not in world coordinates
            float shadowLocalFar1X = far1X-cellCenterX;
            float shadowLocalFar1Y = far1Y-cellCenterY;
            float shadowLocalFar2X = far2X-cellCenterX;
            float shadowLocalFar2Y = far2Y-cellCenterY;
            int far1WallHit = findWallOfPoint(shadowLocalFar1X,shadowLocalFar1Y);
            int far2WallHit = findWallOfPoint(shadowLocalFar2X,shadowLocalFar2Y);
            // Both far points lie on the cell boundary. When they are on different walls, the
            // region between them must also cover the cell corner(s) in between, or a wedge of
            // light would remain.
            if (far1WallHit != far2WallHit) {
                int wall = Math.max(far1WallHit,far2WallHit);
                // Walls are numbered clockwise from 1, so opposite walls differ by 2 (even) and
                // need two corners, while adjacent walls differ by 1 or 3 (odd) and need one. For
                // opposite walls, max is BOTTOM_WALL for a top/bottom pair and LEFT_WALL for a
                // right/left pair.
                if (Math.abs(far1WallHit-far2WallHit)%2 == 0) {
                    float corner1x, corner1y,corner2x,corner2y;
                    if (wall == BOTTOM_WALL) {
                        // For a top/bottom pair, the sign of the summed x picks which side's two
                        // corners close the shadow.
                        float middleX = shadowLocalFar1X+shadowLocalFar2X;
                        if (middleX > 0) {
                            corner1x = halfCell;
                            corner1y = halfCell;
                            corner2x = halfCell;
                            corner2y = -halfCell;
                        } else {
                            corner1x = -halfCell;
                            corner1y = -halfCell;
                            corner2x = -halfCell;
                            corner2y = halfCell;
                        }
                    } else  {
                        // For a right/left pair, the sign of the summed y picks the top or bottom
                        // corners.
                        float middleY = shadowLocalFar1Y+shadowLocalFar2Y;
                        if (middleY > 0) {
                            corner1x = -halfCell;
                            corner1y = halfCell;
                            corner2x = halfCell;
                            corner2y = halfCell;
                        } else {
                            corner1x = halfCell;
                            corner1y = -halfCell;
                            corner2x = -halfCell;
                            corner2y = -halfCell;
                        }
                    }
                    corner1x+=cellCenterX;
                    corner1y+=cellCenterY;
                    corner2x+=cellCenterX;
                    corner2y+=cellCenterY;
                    if(addVertex(geometries,numShadowVertexDataCountPerChannel[channel],shadowStrength,far1X,far1Y,far2X,far2Y,corner1x,corner1y)) return;
                    numShadowVertexDataCountPerChannel[channel]+=9;
                    if(addVertex(geometries,numShadowVertexDataCountPerChannel[channel],shadowStrength,far2X,far2Y,corner2x,corner2y,corner1x,corner1y)) return;
                    numShadowVertexDataCountPerChannel[channel]+=9;
                }
                else {
                    float cornerx,cornery;
                    // Adjacent pairs: max RIGHT means top+right (corner +,+), and max BOTTOM means
                    // right+bottom (+,-). Max LEFT is top+left or bottom+left, which the min test
                    // separates. Example: far1 (100, 512) on top and far2 (512, -50) on right give
                    // corner (512, 512) before the cell offset.
                    if (wall == RIGHT_WALL) {
                        cornerx = halfCell;
                        cornery = halfCell;
                    } else  if (wall == BOTTOM_WALL) {
                        cornerx = halfCell;
                        cornery = -halfCell;
                    } else {
                        if (Math.min(far1WallHit,far2WallHit) == TOP_WALL) {
                            cornerx = -halfCell;
                            cornery = halfCell;
                        }  else {
                            cornerx = -halfCell;
                            cornery = -halfCell;
                        }
                    }
                    cornerx+=cellCenterX;
                    cornery+=cellCenterY;
                    if(addVertex(geometries,numShadowVertexDataCountPerChannel[channel],shadowStrength,far1X,far1Y,far2X,far2Y,cornerx,cornery)) return;
                    numShadowVertexDataCountPerChannel[channel]+=9;
                }

            }

        }

    }

    /**
     * Helper function to find which of the four boundary walls of the shadow map cell the given point is on
     * @param x local x point relative to center
     * @param y local y point relative to center
     * @return an integer representing the given boundary wall:
     * returns Top = 1, Right = 2, Bottom = 3, Left = 4*/
    private static int findWallOfPoint(float x, float y) {
        // Points on a diagonal go to a side wall, and zero coordinates go to the positive wall.
        // For example, (512, 512) is RIGHT_WALL.
        boolean xDominant = Math.abs(x) >= Math.abs(y);
        if (xDominant) {
            return x >= 0 ? RIGHT_WALL:LEFT_WALL;
        }
        else return y >= 0 ? TOP_WALL:BOTTOM_WALL;
    }

    /** Intersects the ray from p2 towards p1 with the boundary of the cell square centered at the origin.
     * Stores the hit point in the scratch variables; returns true when there is no valid intersection. */
    private boolean calculatePointOnBoundaryVector(float halfCell, float p1x, float p1y, float p2x, float p2y) {
        float vx = p1x - p2x;
        float vy = p1y - p2y;
        float dtx,dty; // ray parameter to the nearest vertical and horizontal wall respectively
        // With no x motion, the ray never crosses a vertical wall. If it already runs outside
        // them, -1 marks it as having no valid hit.
        if (vx == 0) {
            if (Math.abs(p1x) > halfCell) dtx = -1f;
            else dtx = Float.MAX_VALUE;
        }else dtx = vx > 0 ? (halfCell-p2x)/vx : (-halfCell-p2x)/vx;

        if (vy == 0) {
            if (Math.abs(p1y) > halfCell) dty = -1f;
            else dty = Float.MAX_VALUE;
        }
        else dty = vy > 0 ? (halfCell-p2y)/vy : (-halfCell-p2y)/vy;
        float t = Math.min(dtx,dty);
        // The nearer wall along the ray from p2 to p1 wins. A non-positive parameter means no
        // forward hit. Example: halfCell 512, p2 (100,0), p1 (800,0) gives t = 412/700 ≈ 0.589 and
        // the point (512, 0).
        if (t <= 0f) return true;

        pointOnCellBoundaryX = p2x+vx*t;
        pointOnCellBoundaryY = p2y+vy*t;
        return false;

    }

    private boolean addVertex(float[] vertexData, int index, float strength, float a1,float a2, float b1, float b2, float c1, float c2) {
        // Returns true without writing when 9 more floats would not fit. Callers then return and
        // drop the rest of that light's edges. The index is passed by value, so callers advance
        // the per-channel count by 9 themselves.
        if (index+8 >= vertexData.length) return true;
        vertexData[index] = a1;
        vertexData[index+1] = a2;
        vertexData[index+2] = strength;
        vertexData[index+3] = b1;
        vertexData[index+4] = b2;
        vertexData[index+5] = strength;
        vertexData[index+6] = c1;
        vertexData[index+7] = c2;
        vertexData[index+8] = strength;
        return false;
    }

    /**
     * Null checks let the first rebuild run before any bloom buffer exists.
     */
    private void disposeFBOs() {
        // Dispose bloom frame buffers
        if(bloomBlurVFBO != null)bloomBlurVFBO.dispose();
        if(bloomBlurHFBO != null) bloomBlurHFBO.dispose();
    }

    @Override
    public void dispose() {
        disposeFBOs();
        if(drawLightShader != null)drawLightShader.dispose();
        if(pointLightVertexBuffer != null)pointLightVertexBuffer.dispose();
        if(coneLightVertexBuffer  != null)coneLightVertexBuffer.dispose();
        if(shadowVertexBuffer != null)shadowVertexBuffer.dispose();
        if(shadowDrawShader != null)shadowDrawShader.dispose();
        if(bloomBlurVertexBuffer != null)bloomBlurVertexBuffer.dispose();
        if(bloomBlurShader != null)bloomBlurShader.dispose();
        if(renderLightShader != null )renderLightShader.dispose();
        if(fullScreenVertexBuffer != null)fullScreenVertexBuffer.dispose();
        if(lightShadowMapFBO != null)lightShadowMapFBO.dispose();
    }

}
