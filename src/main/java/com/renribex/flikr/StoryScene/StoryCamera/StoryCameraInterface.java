package com.renribex.flikr.StoryScene.StoryCamera;

public interface StoryCameraInterface {
    /**
     * Interface fields are implicitly public static final. The shaders load from storyPath plus
     * ".vert" and ".frag".
     */
    String storyPath = "shaders/story";

    /**
     * This method updates the camera's data with deltaTime
     * @param dt deltaTime
     */
    void update(float dt);

    /**
     * <p>Jumps to specified frame initially and update accordingly</p>
     * @param frame Desired frame
     */
    void setNextFrame(int frame);

    /**
     * <p>Move one frame in the indicated direction, change the index accordingly</p>
     * @param positive Indicator indicating forward or backward direction
     */
    void deltaFrame(boolean positive);

    /**
     * Render the camera.
     */
    void cameraRender();

    /**
     * Set aspect ratio to be width / height. Each screen resize should be accompanied by this.
     * @param width Width of the rectangle
     * @param height Height of the rectangle
     */
    void setRatio(float width, float height);
}
