/*
 * Holds saturation, brightness and the lift, gamma and gain colors, and forwards changes to one
 * listener. Each setter stores its value first and then notifies the listener if one is set.
 * Changes made before registration reach the listener only when registerListener replays all
 * current values.
 */
package com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem;

import com.badlogic.gdx.graphics.Color;

/**
 * PostProcessManager：A class to manage the post-processing variables and notify the listener when they change.
 */
public class PostProcessManager implements PPMI {

    private float saturation;
    private float brightness;
    private Color lift, gamma, gain;

    private PostProcessListener listener;

    /**
     * The colors are copied into fresh Color objects, so later edits to the caller's instances do
     * not reach this manager.
     */
    public PostProcessManager(float saturation, float brightness, Color lift, Color gamma, Color gain) {
        this.saturation = saturation;
        this.brightness = brightness;
        this.gain = new Color();
        this.gamma = new Color();
        this.lift = new Color();
        this.gain.set(gain);
        this.gamma.set(gamma);
        this.lift.set(lift);
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
        if (listener != null) {
            listener.onSaturationChange(saturation);
        }
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
        if (listener != null) {
            listener.onBrightnessChange(brightness);
        }
    }

    public Color getGain() {
        return gain;
    }

    public Color getGamma() {
        return gamma;
    }

    public Color getLift() {
        return lift;
    }

    /**
     * Unlike the constructor, this keeps the passed references. A caller that later mutates them
     * changes what the getters return, and the listener is not notified.
     */
    public void setLiftGammaGain(Color lift, Color gamma, Color gain) {
        this.gain = gain;
        this.gamma = gamma;
        this.lift = lift;
        if (listener != null) {
            listener.onLiftGammaGainChange(lift, gamma, gain);
        }
    }

    /**
     * A later call replaces the previous listener, and the new one gets brightness, saturation and
     * then the colors at once.
     */
    @Override
    public void registerListener(PostProcessListener listener) {
        this.listener = listener;
        listener.onBrightnessChange(this.brightness);
        listener.onSaturationChange(this.saturation);
        listener.onLiftGammaGainChange(this.lift, this.gamma, this.gain);
    }

}
