package com.renribex.flikr.StoryScene.StoryCamera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.JsonValue;

import edu.cornell.gdiac.graphics.VertexBuffer;

/**
 * Frame states run 0 (full start view), 1..delay.length (story frames), then delay.length + 1
 * (full end view). Story frame i reads data[4*(i-1)] to data[4*(i-1)+3] as x, y, width, height, so
 * data needs 4 * delay.length entries.
 */
public class StoryCamera extends OrthographicCamera implements StoryCameraInterface {

    //Reusable camera where delay and frame data must be preset
    private GL20 gl = Gdx.gl20;

    //Camera related variable
    private float initialWidth, initialHeight; //Initial width and height of the camera
    private float ratio; //Current ratio of the screen
    private int[] data; //Frame data
    private float[] delay; //Delay before changing frames
    private float transitionTime, initialDelay; //Transition time from a frame to the next, initial delay (delay before the first frame)
    private int currentFrame; //Driver for the state machine
    private float totalTime; //Total time spent in a state, to be used in state machine or interpolation
    private float fade; //Fade on the black background, should be between [0,1]
    private boolean toggleLight; //Controller to toggle the light after a frame has been set
    private float lightToggleOffset; //Delay before toggling the light when approaching the next frame

    private float currentX, currentY, currentWidth, currentHeight;
    private float targetX, targetY, targetWidth, targetHeight; //Parameters to be used in interpolation

    private ShaderProgram shaderProgram; //Main shader program
    private float[] verts; //Fragment vertices which should only be a single rectangle to contain everything behind should hole the shader
    private short[] indices; //Indices corresponding to the fragment vertices
    private VertexBuffer vertexBuffer; //Main vertex buffer to bind and supply data to the shader program

    //Other variables to be passed into the shaders
    private float[] ambientLight; //Ambient light in RGB format, [0,1] for each channel

    public StoryCamera(int width, int height, JsonValue storyJson) {
        super();
        initialWidth = width;
        initialHeight = height;
        // Must be set before setNextFrame below, because setTargetFrame sizes the target from
        // ratio.
        ratio = initialWidth / initialHeight;
        currentX = position.x;
        currentY = position.y;
        currentWidth = initialWidth;
        currentHeight = initialHeight;
        //Load all parameters in
        data = storyJson.get("data").asIntArray();
        delay = storyJson.get("delay").asFloatArray();
        transitionTime = storyJson.getFloat("transitionTime");
        initialDelay = storyJson.getFloat("initialDelay");
        ambientLight = storyJson.get("ambientLight").asFloatArray();
        lightToggleOffset = storyJson.getFloat("lightToggleOffset");
        //Setting camera to be on the first frame
        viewportWidth = width;
        viewportHeight = height;
        position.x = width / 2f;
        position.y = height / 2f;
        // Position already sits at the start target, so the first update rests on frame 0 instead
        // of moving.
        setNextFrame(0);
        // Recomputes the matrices after position and viewport were written directly.
        super.update();

        //Shader program related
        shaderProgram = new ShaderProgram(Gdx.files.internal(storyPath + ".vert"),Gdx.files.internal(storyPath + ".frag"));
        // A failed compile only prints the log; construction goes on.
        if(!shaderProgram.isCompiled()){
            System.out.println(shaderProgram.getLog());
        }

        vertexBuffer = new VertexBuffer(4,4,6);
        vertexBuffer.setupAttribute("a_position",2,GL20.GL_SHORT,false,0);
        vertexBuffer.attach(shaderProgram);

        // a_position is two GL_SHORTs (4 bytes), so each float here only carries the raw bits of
        // one vertex.
        verts = new float[]{Float.intBitsToFloat(131071),Float.intBitsToFloat(65537),Float.intBitsToFloat(-1),Float.intBitsToFloat(-65535), };
        // Two triangles sharing the edge 1-2 form one quad.
        indices = new short[]{0, 2, 1, 1, 2, 3};
    }

    /**
     * Update the camera position.
     * Each frame, update viewportWidth and viewportHeight as well as local position;
     * Set toggleLight to true when we need to turn on the light
     * While resting on a frame, toggleLight stays on until lightToggleOffset before the frame's delay runs out.
     * @param dt deltaTime
     */
    @Override
    public void update(float dt) {
        totalTime += dt;
        //Update interpolation data
        if(position.x == targetX && position.y == targetY){
            //Case we've entered the frame and stopped
            toggleLight = currentFrame != 0 && currentFrame != delay.length + 1 && (currentFrame <= 0 || currentFrame >= delay.length + 1 || !(totalTime >= delay[currentFrame - 1] - lightToggleOffset));
            // The end frame never advances by time; only deltaFrame or setNextFrame leave it.
            if((currentFrame == 0 && totalTime >= initialDelay) || (currentFrame > 0 && currentFrame < delay.length + 1 && totalTime >= delay[currentFrame-1])){
                currentFrame++;
                setTargetFrame();
                totalTime = 0f;
            }
            if(currentFrame == 0){
                // Fades from 0 to 1 over initialDelay; the end frame reuses initialDelay to fade
                // back out.
                fade = totalTime / initialDelay;
            }else if(currentFrame == delay.length + 1){
                fade = 1f - totalTime / initialDelay;
            }else fade = 1f;
        }else{
            //Case we're moving to the next frame
            float progress;
            // Leaving the start view and entering the end view take initialDelay; moves between
            // story frames take transitionTime.
            if(currentFrame == 1 || currentFrame == delay.length + 1){
                progress = MathUtils.clamp(totalTime / initialDelay,0f,1f);
            }else {
                progress = MathUtils.clamp(totalTime/transitionTime,0f,1f);
            }
            // Smoothstep 3p² − 2p³: p = 0.25 gives 0.15625, p = 0.5 gives 0.5, p = 1 gives exactly
            // 1.
            float ease = progress * progress * (3 - 2 * progress);
            viewportWidth = targetWidth * ease + currentWidth * (1f - ease);
            viewportHeight = targetHeight * ease + currentHeight * (1f - ease);
            position.x = targetX * ease + currentX * (1f - ease);
            position.y = targetY * ease + currentY * (1f - ease);
            toggleLight = false;
            //Cases when we've already arrived
            if(ease == 1f){
                // Restarts the timer so the rest on the new frame counts from arrival.
                totalTime = 0;
            }
        }

        super.update();
    }

    /**
     * <p>Set the camera to be at desired frame and reset all values</p>
     * @param frame desired frame coordinate where 0 is the original frame
     */
    @Override
    public void setNextFrame(int frame) {
        //Do clamping here
        currentFrame = MathUtils.clamp(frame,0,delay.length + 1);
        setTargetFrame();
    }

    /**
     * <p>Move the current frame of the camera by +-1</p>
     * @param positive boolean indicating direction
     */
    @Override
    public void deltaFrame(boolean positive) {
        //Math.floorMod is used to indicate that the modulo operation is indicating looping
        currentFrame = Math.floorMod(currentFrame + (positive?1:-1), delay.length + 2);
        setTargetFrame();
        // The timer restarts so the move begins at progress 0.
        totalTime = 0f;
    }

    @Override
    public void cameraRender() {
        // The overlay is drawn as one alpha-blended quad with no depth test.
        gl.glDisable(GL20.GL_DEPTH_TEST);
        gl.glEnable(GL20.GL_BLEND);
        gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        shaderProgram.bind();
        vertexBuffer.bind();

        shaderProgram.setUniformf("u_progress",fade);
        shaderProgram.setUniformf("u_ambientLight",ambientLight[0],ambientLight[1],ambientLight[2]);
        // Uses the live viewport, so the ratio follows the zoom during transitions.
        shaderProgram.setUniformf("u_ratio",viewportWidth/viewportHeight);
        shaderProgram.setUniformf("u_circleLight",toggleLight?1f:0f);

        // Vertex and index data are uploaded again on every call.
        vertexBuffer.loadVertexData(verts,4);
        vertexBuffer.loadIndexData(indices,6);

        vertexBuffer.draw(4,6,0);
        vertexBuffer.unbind();
    }

    @Override
    public void setRatio(float width, float height) {
        ratio = width / height;
        //Force resize at the beginning and ending frame
        if(currentFrame == 0 || currentFrame == delay.length + 1){
            // The view fits inside the initial rectangle. For 1280×720 and ratio 4/3 it becomes
            // 960×720; for ratio 2 it becomes 1280×640.
            if(initialWidth/initialHeight > ratio ){
                //Case the original ratio is too wide, vertical expansion
                viewportHeight = initialHeight;
                viewportWidth = initialHeight * ratio;
            }else{
                //Case the original ratio is too tall, horizontal expansion
                viewportWidth = initialWidth;
                viewportHeight = initialWidth / ratio;
            }
        }
    }

    /**
     * <p>Set target frame and reset interpolation related parameters</p>
     */
    private void setTargetFrame(){
        // The current view becomes the interpolation start, so a move begun mid-transition starts
        // from where the camera is.
        currentX = position.x;
        currentY = position.y;
        currentWidth = viewportWidth;
        currentHeight = viewportHeight;

        if(currentFrame == 0 || currentFrame == delay.length + 1){
            //Case start/end of story sequence
            targetX = initialWidth / 2f;
            targetY = initialHeight / 2f;
            //Apply resize in case the ending ratio has changed
            if(initialWidth / initialHeight > ratio ){
                //Case the original ratio is too wide, vertical expansion
                targetHeight = initialHeight;
                targetWidth = initialHeight * ratio;
            }else{
                //Case the original ratio is too tall, horizontal expansion
                targetWidth = initialWidth;
                targetHeight = initialWidth / ratio;
            }
        }else{
            //Case somewhere within the story sequence, index for frame data should be currentFrame - 1
            final int index = currentFrame - 1;
            float dataWidth = data[4*index+2];
            float dataHeight = data[4*index+3];

            // Widens whichever side is needed so the whole data rectangle stays visible. A 400×300
            // frame at ratio 16/9 becomes about 533×300.
            if(dataWidth / dataHeight < ratio){
                //Case the original ratio is too tall, horizontal expansion
                targetWidth = dataHeight * ratio;
                targetHeight = dataHeight;
            }else{
                //Case the original ratio is too wide, vertical expansion
                targetWidth = dataWidth;
                targetHeight = dataWidth / ratio;
            }

            //Along x direction, the left of the screen corresponds to left in data atlas
            //Along y direction, the origin occurs at the target's top left corner
            targetX = MathUtils.clamp(data[4*index] + dataWidth / 2f,targetWidth / 2f, initialWidth - targetWidth / 2f);
            targetY = MathUtils.clamp(initialHeight - (data[4*index+1] + dataHeight / 2f),targetHeight / 2f, initialHeight - targetHeight / 2f);
        }
    }
}
