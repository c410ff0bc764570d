package com.renribex.flikr.nodes.LightGameSystem;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.LMI;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.Light;

/**
 * Interface for the Light Game Manager that defines the contract for
 * managing lighting in the game.
 */
public interface LGMI {

    /**
     * Returns all light objects managed by the light game manager.
     *
     * @return Array of all light objects
     */
    public Array<LightObject> getLightObjects();

    /**
     * Creates a new light object with the specified type and configuration.
     *
     * @param type        The type of light to create
     * @param config      JSON config of a light object
     * @param screenWidth The screen width for scaling
     * @param screenHeight The screen height for scaling
     * @return The created light object
     */
    public LightObject createLightObject(LMI.LightType type, JsonValue config,
                                         float screenWidth, float screenHeight);

    /**
     * Creates and adds a new LightObject to the scene with the specified parameters.
     *
     * @param x         x-coordinate of the light position
     * @param y         y-coordinate of the light position
     * @param distance  Distance of the light rays
     * @param color     Color of the light
     * @param intensity intensity of the light
     * @return          The created LightObject
     */
    public LightObject createLightObject(float x, float y, float distance, Color color, float intensity);

    /**
     * Creates and adds a new spotlight (cone light) to the scene with specified parameters.
     *
     * @param x         x-coordinate of the spotlight position
     * @param y         y-coordinate of the spotlight position
     * @param distance  Distance of the light rays
     * @param color     Color of the spotlight beam
     * @param intensity Intensity of the light emission
     * @param coneAngle The angular spread of the cone
     * @param direction Direction of the cone light
     * @return          The created LightObject for the spotlight
     */
    public LightObject createLightObject(float x, float y, float distance, Color color, float intensity, float coneAngle, float direction);

    /**
     * Creates and adds a new laser light to the scene with specified parameters.
     * The laser is directed at target coordinates and has configurable beam properties.
     *
     * @param x               x-coordinate of the laser light position
     * @param y               y-coordinate of the laser light position
     * @param distance        Maximum distance the laser can travel
     * @param color           Color of the laser beam
     * @param intensity       Intensity of the laser beam
     * @param targetX         x-coordinate of the laser target location
     * @param targetY         y-coordinate of the laser target location
     * @param width           Width of the laser beam
     * @param height          Height (thickness) of the laser beam
     * @param offsetX         Horizontal offset of the beam start position
     * @param offsetY         Vertical offset of the beam start position
     * @param tiling          Tiling parameter for the laser light
     * @param extra           Additional beam parameter
     * @return                The created LightObject for the laser light
     */
    public LightObject createLightObject(float x, float y, float distance, Color color, float intensity, float targetX, float targetY, float width, float height, float offsetX, float offsetY, float tiling, float extra);

    /**
     * Retrieves the LightObject that wraps the given Light instance.
     *
     * @param light The Light instance to look up
     * @return The corresponding LightObject
     */
    public LightObject getLightObject(Light light);

    /**
     * Removes a light object from the game.
     *
     * @param lightObject The light object to remove
     */
    public void removeLightObject(LightObject lightObject);

    /**
     * Updates collision data for all light objects.
     */
    public void updateAllLightCollisions();

    /**
     * Updates collision data for a specific light object.
     *
     * @param lightObject The light object to update
     */
    public void updateLightCollisions(LightObject lightObject);

    /**
     * Checks if a point is illuminated by a specific light.
     *
     * @param light The light to check against
     * @param x     x-coordinate
     * @param y     y-coordinate
     * @return True if the point is illuminated by the light
     */
    public boolean isPointIlluminated(Light light, float x, float y);

    /**
     * Registers a collision listener for all light objects.
     *
     * @param listener The listener to register
     */
    public void registerLightColliderListener(LightCollisionListener listener);

}
