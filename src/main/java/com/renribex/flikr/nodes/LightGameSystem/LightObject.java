package com.renribex.flikr.nodes.LightGameSystem;

import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.Light;

/**
 * This class is a wrapper around the Light object.
 * Use this wrapper to add game features to a light, such as light collision reporting,
 * damage and a custom transparent filter.
 */
public class LightObject {
    private final Light light;
    public boolean autoUpdate;//whether the engine system should update collisions for this light
    public boolean canTriggerLightEvents;
    public boolean canDealDamage;
    public float damage;
    public float knockback;
    /**
     * When false, collisions stop being reported while the light origin sits inside a solid
     * fixture.
     */
    public boolean collisionWhileOverlapped;
    private boolean hasCustomTransparentFilter;
    private short transparentFilter; //when set, this replaces the default transparent mask for this light.
    public boolean interactsWithMirrors;
    private boolean isLumiLight;
    private boolean markedForDeletion;

    /**
     * Defaults: collisions update automatically and the light interacts with mirrors. Damage and
     * knockback start at 0.
     */
    public LightObject(Light light){
        this.light = light;
        this.autoUpdate = true;
        this.canTriggerLightEvents = false;
        this.canDealDamage = false;
        this.hasCustomTransparentFilter = false;
        this.isLumiLight = false;
        this.markedForDeletion = false;
        interactsWithMirrors = true;
        collisionWhileOverlapped = false;
    }

    public boolean getHasCustomTransparentFilter() {
        return hasCustomTransparentFilter;
    }
    /**
     * Keeps the stored filter value, but the manager goes back to the light's own mask or the
     * default one.
     */
    public void removeCustomTransparentFilter(){
        hasCustomTransparentFilter = false;
    }

    public short getTransparentMask() {
        return transparentFilter;
    }

    public void setTransparentFilter(short transparentFilter) {
        this.hasCustomTransparentFilter = true;
        this.transparentFilter = transparentFilter;
    }

    public void setIsLumiLight(boolean isLumiLight) {
        this.isLumiLight = isLumiLight;
    }

    public boolean getIsLumiLight() {
        return isLumiLight;
    }

    public Light getLight() {
        return light;
    }

    /**
     * Deferred: the manager drops this object and marks its light on the next checkForDeletion.
     */
    public void markForDeletion() {
        this.markedForDeletion = true;
    }

    public boolean getMarkedForDeletion() {
        return markedForDeletion;
    }
}
