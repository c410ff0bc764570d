/*
 * Makes a mirror structure that reflects light that strikes its front face. The constructor
 * creates two quad lights, both inactive: a reflected light owned by a light-game object, and an
 * inverse back light that casts no shadow. setRotation places the mirror's two edge points and
 * builds both light shapes and masks; until it runs, those edges stay at zero. activateLight
 * checks an incoming light, then copies its properties and damage or event flags onto the
 * reflection. update counts down those windows, fades both lights to zero and keeps them on the
 * body.
 */
package com.renribex.flikr.nodes.GameObject.Structures.StickyObjects.Mirror;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ShortArray;
import com.renribex.flikr.Helpers.HelperFunctions;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.Light;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.LightManager;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.QuadLight;
import com.renribex.flikr.nodes.CollisionHandling.CollisionFilters;
import com.renribex.flikr.nodes.GameObject.Structures.StickyObjects.StickyObject;
import com.renribex.flikr.nodes.GameObject.Structures.StructureGeneratorInterface;
import com.renribex.flikr.nodes.LightGameSystem.LightGameManager;
import com.renribex.flikr.nodes.LightGameSystem.LightObject;

import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.math.Poly2;
import edu.cornell.gdiac.math.PolyFactory;

public class Mirror extends StickyObject implements MirrorInterface {

    private final TextureRegion texture;
    private final float units;
    /**
     * True from a successful activateLight until the fade timer runs out in update.
     */
    private boolean isLit;
    private final LightObject lightObject;
    private final QuadLight reflectedLight;
    private final QuadLight backLight;

    private final PolyFactory polyFactory;

    /**
     * Intensity taken at the last activation; the fade in update scales down from this value.
     */
    private float mirrorInitialIntensity;
    private final float mirrorFadeTime = 0.15f;

    private float mirrorFadeTimeLeft;

    /**
     * Damage and event windows are counted separately, so an event-only source leaves damage off.
     */
    private float mirrorAttackTimeLeft;
    private final float mirrorAttackTime = 0.1f;
    private float mirrorTriggerEventsTimeLeft;
    private final float mirrorTriggerEventsTime = 0.1f;

    private final int textureOffsetX;

    private final float mirrorheight;
    private final float mirrorBackWidth;
    /**
     * Offsets from the centre to the mirror's two ends, half of mirrorheight each way, set in
     * setRotation.
     */
    private float mirrorEdge1X;
    private float mirrorEdge1Y;
    private float mirrorEdge2X;
    private float mirrorEdge2Y;

    public Mirror(Texture structureAtlas, LightGameManager lightGameManager, LightManager lightManager, World world, float units, JsonValue mirrorConstants) {
        super(world,units,mirrorConstants);

        this.setOrientationOnStick = false;
        this.obstacle.setGravityScale(0f);
        this.world = world;
        this.units=units;
        this.isLit=false;
        this.type = StructureGeneratorInterface.StructureTypes.mirror;

        // The atlas width and height size both the texture region and the drawn image.
        this.width = mirrorConstants.getInt("atlasWidth");
        this.height = mirrorConstants.getInt("atlasHeight");
        this.mirrorheight=mirrorConstants.getFloat("mirrorHeight");
        this.mirrorBackWidth=mirrorConstants.getFloat("mirrorBackWidth");
        this.textureOffsetX = mirrorConstants.getInt("textureOffsetX");

        this.texture = new TextureRegion(structureAtlas,
                mirrorConstants.getInt("atlasX"),
                mirrorConstants.getInt("atlasY"),
                width,
                height);

        //need mirror to get touched by light
        Filter filter = obstacle.getFilterData();
        // OR keeps the category bits the parent already set and adds STRUCTURE.
        filter.categoryBits |= CollisionFilters.STRUCTURE;
        obstacle.setFilterData(filter);

        //create light
        this.lightObject = lightGameManager.createLightObject(getWorldPosX(), getWorldPosY(), 0f, Color.WHITE, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f);
        this.lightObject.collisionWhileOverlapped=true;//need light to keep interacting with mirror
        this.reflectedLight = (QuadLight) this.lightObject.getLight();
        // Stays dark until a light hits the mirror, so nothing is reflected at spawn.
        this.reflectedLight.setIsActive(false);

        this.backLight = lightManager.addQuadLight(getWorldPosX(),getWorldPosY(),250,Color.WHITE,0f,0f,0f,0f,0f,0f,0f,0f,0f);
        this.backLight.setIsActive(false);
        this.backLight.setCastShadow(false);
        // Inverse with no shadow, so it lights the area around the mirror itself rather than
        // casting a beam.
        this.backLight.setIsInverse(true);

        this.polyFactory=new PolyFactory();
    }

    @Override
    public void setPosition(float x, float y, boolean canCreateJoint) {
        this.obstacle.setPosition(x,y);
        // With joints not allowed, moving the mirror also detaches it from whatever it was stuck
        // to.
        if(!canCreateJoint && this.joint!=null){
            this.world.destroyJoint(this.joint);
            this.joint=null;
            this.currentParent=null;
        }

        // The body takes physics units, while the lights take values scaled by units.
        this.reflectedLight.setPosition(x*units,y*units);
        this.backLight.setPosition(x*units,y*units);
    }

    @Override
    public void update(float dt){
        super.update(dt);

        if(this.lightObject.canDealDamage){
            this.mirrorAttackTimeLeft-=dt;
            // The window closes only once the time left drops below zero, about 0.1 s after the
            // last activation.
            if(this.mirrorAttackTimeLeft<0){
                this.lightObject.canDealDamage=false;
            }
        }
        if(this.lightObject.canTriggerLightEvents){
            this.mirrorTriggerEventsTimeLeft-=dt;
            if(this.mirrorTriggerEventsTimeLeft<0){
                this.lightObject.canTriggerLightEvents=false;
            }
        }

        if(this.isLit){
            this.mirrorFadeTimeLeft-=dt;
            if(this.mirrorFadeTimeLeft<0){
                this.isLit=false;
                this.reflectedLight.setIsActive(false);
                this.reflectedLight.setIntensity(0f);
                this.backLight.setIsActive(false);
            }else{
                // Linear fade: with an initial intensity of 0.8 and 0.05 s left of 0.15 s,
                // intensity is 0.8*0.05/0.15 ≈ 0.27.
                float intensity = this.mirrorInitialIntensity*this.mirrorFadeTimeLeft/this.mirrorFadeTime;
                this.reflectedLight.setIntensity(intensity);
                this.backLight.setIntensity(intensity);
            }
        }

        // Runs every frame, so both lights follow the body while it moves or is carried.
        this.reflectedLight.setPosition(getWorldPosX(),getWorldPosY());
        this.backLight.setPosition(getWorldPosX(),getWorldPosY());
    }

    @Override
    public void activateLight(LightObject l) {
        // Ignoring its own light stops the reflection from feeding itself.
        if(l==this.lightObject) return;//is from your own light
        Light light = l.getLight();
        float sourceX = light.getX();
        float sourceY = light.getY();
        float rayDirX = getWorldPosX()-sourceX;
        float rayDirY = getWorldPosY()-sourceY;
        // Projects the source-to-mirror ray onto the facing normal (cos, sin); a negative value
        // means the light strikes the front face, so zero or positive returns here.
        float dot = rayDirX*this.cosRotation+rayDirY*this.sinRotation;
        if(dot>=0) return;

        float lightIntensity = light.getIntensityAtPoint(getWorldPosX(),getWorldPosY());
        // Compared with the current, fading intensity, so a weaker source can take over once the
        // reflection has faded below it.
        if(lightIntensity<this.reflectedLight.getIntensity()) return;

        //flip rays
        float rayDir1X = rayDirX+this.mirrorEdge1X;
        float rayDir1Y = rayDirY+this.mirrorEdge1Y;
        float rayDir2X = rayDirX+this.mirrorEdge2X;
        float rayDir2Y = rayDirY+this.mirrorEdge2Y;
        rayDir1X -=2*dot*this.cosRotation;
        rayDir1Y -=2*dot*this.sinRotation;
        rayDir2X -=2*dot*this.cosRotation;
        rayDir2Y -=2*dot*this.sinRotation;
        //scale by the radius
        rayDir1X*=light.getRadius();
        rayDir1Y*=light.getRadius();
        rayDir2X*=light.getRadius();
        rayDir2Y*=light.getRadius();

        //set the light
        this.isLit=true;
        this.reflectedLight.setIsActive(true);
        // The quad starts at the two mirror ends and opens along the two reflected rays.
        this.reflectedLight.changeBoundaries(
                this.mirrorEdge1X,
                this.mirrorEdge1Y,
                this.mirrorEdge2X,
                this.mirrorEdge2Y,
                rayDir1X,
                rayDir1Y,
                rayDir2X,
                rayDir2Y);
        this.reflectedLight.setIntensity(lightIntensity);
        this.mirrorInitialIntensity = lightIntensity;
        this.reflectedLight.setRadius(light.getRadius());
        this.reflectedLight.setTint(light.getTint());
        this.reflectedLight.setEmissive(light.getEmissive());
        this.reflectedLight.setShadowColor(light.getShadowColor());
        this.reflectedLight.setMaskColor(light.getMaskColor());
        // Without a custom mask the reflection falls back to its default one rather than keeping a
        // stale mask.
        if(light.hasCustomTransparentMask()) this.reflectedLight.setTransparentMask(light.getTransparentMask());
        else this.reflectedLight.removeCustomTransparentMask();

        if(l.getHasCustomTransparentFilter()){
            this.lightObject.setTransparentFilter(l.getTransparentMask());
        }else this.lightObject.removeCustomTransparentFilter();

        // Each hit restarts the full fade, so a steady source keeps the mirror lit.
        this.mirrorFadeTimeLeft=this.mirrorFadeTime;

        if(l.canTriggerLightEvents){
            this.lightObject.canTriggerLightEvents=true;
            this.mirrorTriggerEventsTimeLeft=this.mirrorTriggerEventsTime;
        }
        if(l.canDealDamage){
            this.lightObject.canDealDamage=true;
            this.lightObject.damage=l.damage;
            this.lightObject.knockback=l.knockback;
            this.mirrorAttackTimeLeft=this.mirrorAttackTime;
        }

        // The back light copies intensity and tint only; its shape comes from setRotation.
        this.backLight.setIsActive(true);
        this.backLight.setIntensity(lightIntensity);
        this.backLight.setTint(light.getTint());
    }

    @Override
    public void setRotation(float angle) {
        super.setRotation(angle);
        this.mirrorEdge1X = -this.sinRotation*this.mirrorheight/2;
        this.mirrorEdge1Y = this.cosRotation*this.mirrorheight/2;
        this.mirrorEdge2X = -this.mirrorEdge1X;
        this.mirrorEdge2Y = -this.mirrorEdge1Y;

        // Offset along the normal; adding and subtracting it gives a rectangle that straddles the
        // mirror on both sides.
        float mirrorBackEdge1X = this.cosRotation*this.mirrorBackWidth;
        float mirrorBackEdge1Y = this.sinRotation*this.mirrorBackWidth;
        this.backLight.changeBoundaries(
                this.mirrorEdge1X+mirrorBackEdge1X,
                this.mirrorEdge1Y+mirrorBackEdge1Y,
                this.mirrorEdge2X+mirrorBackEdge1X,
                this.mirrorEdge2Y+mirrorBackEdge1Y,
                this.mirrorEdge1X-mirrorBackEdge1X,
                this.mirrorEdge1Y-mirrorBackEdge1Y,
                this.mirrorEdge2X-mirrorBackEdge1X,
                this.mirrorEdge2Y-mirrorBackEdge1Y
        );

        // The ellipse, sized by mirrorBackWidth and mirrorheight, is rotated to the mirror's
        // angle, and both lights share its vertices and indices.
        Poly2 mirrorMask = this.polyFactory.makeEllipse(getWorldPosX(),getWorldPosY(),this.mirrorBackWidth,this.mirrorheight);
        HelperFunctions.rotatePoly2AroundPoint(mirrorMask,getWorldPosX(),getWorldPosY(),this.cosRotation,this.sinRotation);
        FloatArray vertices = mirrorMask.vertices;
        ShortArray indices = mirrorMask.indices;
        this.backLight.setMask(vertices,indices,false);
        this.reflectedLight.setMask(vertices,indices,false);
    }

    @Override
    public void dispose() {
        this.world.destroyBody(this.obstacle.getBody());
    }

    @Override
    public void setEditing() {

    }

    @Override
    public void draw(SpriteBatch batch) {

        // textureOffsetX shifts only the image, and the rotation origin stays at the body centre.
        batch.draw(this.texture,
                getWorldPosX()-this.texture.getRegionWidth()/2f+this.textureOffsetX,
                getWorldPosY()-this.texture.getRegionHeight()/2f,
                getWorldPosX(),
                getWorldPosY(),
                this.texture.getRegionWidth(),
                this.texture.getRegionHeight(),
                1,
                1,
                MathUtils.radiansToDegrees*obstacle.getAngle());
    }

    @Override
    public void drawDebug(SpriteBatch batch) {

        obstacle.draw(batch, Color.WHITE);
    }
}
