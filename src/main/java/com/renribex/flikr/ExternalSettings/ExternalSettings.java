/*
 * Keeps the player's settings as one JSON tree read from the external-storage file at
 * externalSettingsPath, or uses the supplied default tree when that file does not exist. Getters
 * read a key from the tree and fall back to the default tree's value. Setters and some getters
 * change the tree only in memory. Nothing reaches the disk until save is called, which writes the
 * whole tree back to the file.
 */
package com.renribex.flikr.ExternalSettings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

public class ExternalSettings implements ExternalSettingsInterface {
    private FileHandle externalFile = Gdx.files.external(externalSettingsPath);
    private JsonValue settings;
    private JsonValue defaultSettings;


    public ExternalSettings(JsonValue defaultSettings) {
        this.defaultSettings = defaultSettings;
        if (externalFile.exists()) {
            JsonReader reader = new JsonReader();
            settings = reader.parse(externalFile);
        } else {
            // With no file on disk, settings and defaultSettings point to the same tree, so every
            // later setter or added entry also changes the default tree.
            settings = defaultSettings;
        }
    }

    @Override
    public int getLang() {
        // The default tree must hold each key read by these getters, because the fallback value is
        // looked up in it even when settings already has the key.
        return settings.getInt("language", defaultSettings.getInt("language"));
    }

    @Override
    public float getMusicVolume() {
        return settings.getFloat("musicVolume", defaultSettings.getFloat("musicVolume"));
    }

    @Override
    public float getSFXVolume() {
        return settings.getFloat("sfxVolume", defaultSettings.getFloat("sfxVolume"));
    }

    @Override
    public float getGamma() {
        return settings.getFloat("gamma", defaultSettings.getFloat("gamma"));
    }

    @Override
    public JsonValue getLevelData(String name) {
        JsonValue levelData;
        if (settings.has("levelData")) {
            levelData = settings.get("levelData");
        } else {
            // The default tree must contain "levelData", and that entry must hold a
            // "defaultLevelData" child, which the next step uses as the template for any level not
            // seen before.
            levelData = new JsonValue(defaultSettings.get("levelData"));
            settings.addChild("levelData", levelData);
        }

        if (!levelData.has(name)) {
            JsonValue defaultLevelData = levelData.get("defaultLevelData");

            levelData.addChild(name, new JsonValue(defaultLevelData));
        }
        // The child returned here is part of settings, so callers who change it in place have
        // those changes written by the next save.
        return levelData.get(name);
    }

    @Override
    public boolean getWatchedStory() {
        if (settings.has("watchedStory")) {
            return settings.getBoolean("watchedStory");
        }

        // The key is added so that the next save writes an explicit false.
        settings.addChild("watchedStory", new JsonValue(false));

        return false;
    }

    @Override
    public void setLang(int newValue) {
        if (settings.has("language")) {
            settings.get("language").set(new JsonValue(newValue));
        } else {
            settings.addChild("language", new JsonValue(newValue));
        }
    }

    @Override
    public void setMusicVolume(float newValue) {
        if (settings.has("musicVolume")) {
            settings.get("musicVolume").set(new JsonValue(newValue));
        } else {
            settings.addChild("musicVolume", new JsonValue(newValue));
        }
    }

    @Override
    public void setSFXVolume(float newValue) {
        if (settings.has("sfxVolume")) {
            settings.get("sfxVolume").set(new JsonValue(newValue));
        } else {
            settings.addChild("sfxVolume", new JsonValue(newValue));
        }
    }

    @Override
    public void setGamma(float newValue) {
        if (settings.has("gamma")) {
            settings.get("gamma").set(new JsonValue(newValue));
        } else {
            settings.addChild("gamma", new JsonValue(newValue));
        }
    }

    @Override
    public void setStorySeen(boolean storySeen) {
        if (settings.has("watchedStory")) {
            settings.get("watchedStory").set(storySeen);
        } else {
            settings.addChild("watchedStory", new JsonValue(storySeen));
        }
    }

    @Override
    public void save() {
        // Passing false overwrites the file instead of appending to it.
        externalFile.writeString(settings.toJson(JsonWriter.OutputType.json), false);
    }
}
