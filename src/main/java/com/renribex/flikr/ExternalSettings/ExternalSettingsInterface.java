package com.renribex.flikr.ExternalSettings;

import com.badlogic.gdx.utils.JsonValue;

/**
 * The interface to the external settings that are used for settings
 */
public interface ExternalSettingsInterface {

    /**
     * The path to the external settings file, relative to the external storage root.
     */
    String externalSettingsPath = "RenriBexFlicker/settings.json";

    /**
     * Setters change only the settings held in memory. save() writes them to the file.
     */
    int getLang();

    float getMusicVolume();

    float getSFXVolume();

    float getGamma();

    JsonValue getLevelData(String name);

    boolean getWatchedStory();

    void setLang(int newValue);

    void setMusicVolume(float newValue);

    void setSFXVolume(float newValue);

    void setGamma(float newValue);

    void setStorySeen(boolean storySeen);

    void save();
}
