/*
 * A static box body with one point light whose intensity and tint come from a FlickeringEffect
 * each frame. The first constructor loads three shared textures (color, normals and emissive), and
 * the same drawing code places each of them around the body's position. The first hit that reaches
 * onRegisterHit marks the torch dirty. dispose destroys the body, disposes the shared textures and
 * nulls the color texture, so the next constructor reloads all three.
 */
package com.renribex.flikr.nodes.GameObject.Structures.Lights;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.Helpers.FlickeringEffect;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.LMI;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.Light;
import com.renribex.flikr.nodes.CollisionHandling.CollisionFilters;
import com.renribex.flikr.nodes.LightGameSystem.LightGameManager;

import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.physics2.BoxObstacle;

public class Torch extends BaseLightGameObject {

    /**
     * Shared by all torches. The null check on this field alone decides whether all three are
     * loaded.
     */
    private static Texture texture;
    private static Texture normalsTexture;
    private static Texture emissiveTexture;
    /**
     * In world units, this shifts the sprite 2 down from the body center.
     */
    private final Vector2 offset = new Vector2(0, -2);
    private final FlickeringEffect flicker;


    public Torch(World world, float units, LightGameManager lightGameManager, JsonValue torchConstants, float initialPosX, float initialPosY){
        this.lightGameManager = lightGameManager;
        this.world = world;
        // The light is placed at the initial position, and the body is then placed on the light.
        lightObject = lightGameManager.createLightObject(LMI.LightType.Point, torchConstants.get("lightConstants"), initialPosX, initialPosY);

        if (texture == null){
            texture = new Texture(torchConstants.getString("torchPath"));
            normalsTexture = new Texture(torchConstants.getString("torchNormalsPath"));
            emissiveTexture = new Texture(torchConstants.getString("torchEmissivePath"));
        }

        // The position and size are divided by units to get physics coordinates.
        obstacle = new BoxObstacle(
                lightObject.getLight().getX() / units,
                lightObject.getLight().getY() / units,
                torchConstants.getFloat("width") / units,
                torchConstants.getFloat("height") / units);

        Filter filter = new Filter();
        filter.categoryBits = CollisionFilters.STRUCTURE;
        filter.maskBits = CollisionFilters.TORCH_FILTER;
        obstacle.setFilterData(filter);
        // The body is static, so the torch never moves and update only re-pins the light to it.
        obstacle.setBodyType(BodyDef.BodyType.StaticBody);
        obstacle.setPhysicsUnits(units);

        obstacle.activatePhysics(world);
        obstacle.getBody().setUserData(this);

        JsonValue flickerConstants = torchConstants.get("flicker");
        // No decay is queued, so the flicker starts in whatever state its constants describe.
        this.flicker = new FlickeringEffect(flickerConstants);
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        flicker.update(dt);
        Light l = lightObject.getLight();
        l.setIntensity(flicker.getCurrentIntensity());
        l.setTint(flicker.getCurrentColor());
    }

    @Override
    public void draw(SpriteBatch batch) {
        drawTexture(batch, texture);
    }


    @Override
    public void drawNormals(SpriteBatch batch) { drawTexture(batch, normalsTexture); }

    @Override
    public void drawEmissive(SpriteBatch batch) {
        drawTexture(batch, emissiveTexture);
    }

    private void drawTexture(SpriteBatch batch, Texture texture) {
        // The texture is centered on the body, then shifted by the offset.
        float posX = getWorldPosX() - texture.getWidth() / 2f + offset.x;
        float posY = getWorldPosY() - texture.getHeight() / 2f + offset.y;
        batch.draw(texture, posX, posY, texture.getWidth(), texture.getHeight());
    }

    @Override
    public void drawDebug(SpriteBatch batch) {
        obstacle.draw(batch, Color.WHITE);
    }


    @Override
    public void onRegisterHit() {
        // hitCooldown is never set here, so it stays 0 and the base update clears invulnerability
        // on the next frame.
        dirty = true;
    }

    @Override
    public void setEditing() {

    }

    @Override
    public void dispose() {
        world.destroyBody(obstacle.getBody());
        if (texture != null) {
            texture.dispose();
        }
        // Only this field is nulled, and that is what makes the constructor reload.
        texture = null;
        if (emissiveTexture != null) {
            emissiveTexture.dispose();
        }
        if (normalsTexture != null) {
            normalsTexture.dispose();
        }
        if (lightObject != null) {
            lightObject.markForDeletion();
        }
    }

}
