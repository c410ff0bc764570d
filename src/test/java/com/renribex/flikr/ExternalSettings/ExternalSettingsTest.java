/*
 * Checks that ExternalSettings takes its values from a JSON of defaults overlaid with a settings
 * file in external storage, and that save writes changes back for a later instance to read. A
 * headless application is started once so Gdx.files works without a window. Each test begins with
 * the file deleted, so it sees no file or only what it wrote. Every check builds a fresh
 * ExternalSettings after writing or saving, which is how reading from disk is tested.
 */
package com.renribex.flikr.ExternalSettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ExternalSettingsTest {
    static FileHandle file;

    @BeforeAll
    static void start() {
        // The headless backend is what sets up Gdx.files; an empty ApplicationAdapter is enough
        // because nothing is drawn.
        new HeadlessApplication(new ApplicationAdapter() {});
        file = Gdx.files.external(ExternalSettingsInterface.externalSettingsPath);
    }

    @BeforeEach
    void noFile() {
        // Deleting before each test, not after, also clears a file left by an earlier run that
        // stopped midway.
        file.delete();
    }

    static JsonValue defaults() {
        // Each call parses a new tree, so no two instances share one defaults object.
        return new JsonReader().parse("{language:0,musicVolume:0.5,sfxVolume:0.4,gamma:0.3}");
    }

    @Test
    void missingFileAndMissingKeysFallBackToTheDefaults() {
        ExternalSettings none = new ExternalSettings(defaults());
        assertEquals(0, none.getLang());
        assertEquals(0.5f, none.getMusicVolume());
        assertEquals(0.4f, none.getSFXVolume());
        assertEquals(0.3f, none.getGamma());

        // false overwrites rather than appends; with only two keys given, sfxVolume and gamma must
        // come from the defaults.
        file.writeString("{\"musicVolume\":0.2,\"language\":1}", false);
        ExternalSettings partial = new ExternalSettings(defaults());
        assertEquals(0.2f, partial.getMusicVolume());
        assertEquals(1, partial.getLang());
        assertEquals(0.4f, partial.getSFXVolume());
        assertEquals(0.3f, partial.getGamma());
    }

    @Test
    void savedSettingsAreReadBackOverTheDefaults() {
        ExternalSettings first = new ExternalSettings(defaults());
        first.setSFXVolume(0.9f);
        first.setLang(2);
        first.save();
        assertTrue(file.exists());

        ExternalSettings second = new ExternalSettings(defaults());
        assertEquals(0.9f, second.getSFXVolume());
        assertEquals(2, second.getLang());
        // musicVolume was never set, so the default 0.5 comes back.
        assertEquals(0.5f, second.getMusicVolume());

        // A key the file lacks is added, and the file's other values are kept.
        file.writeString("{\"musicVolume\":0.2}", false);
        ExternalSettings third = new ExternalSettings(defaults());
        third.setGamma(0.8f);
        third.save();
        ExternalSettings fourth = new ExternalSettings(defaults());
        assertEquals(0.8f, fourth.getGamma());
        assertEquals(0.2f, fourth.getMusicVolume());
    }

    @Test
    void levelDataChangedWhenTheFileLacksItIsSaved() {
        file.writeString("{\"musicVolume\":0.2}", false);
        String levels = "{levelData:{defaultLevelData:{results:{best:0}}}}";
        ExternalSettings first = new ExternalSettings(new JsonReader().parse(levels));
        // level-1 has no entry of its own; set(3, null) stores the number 3 in the tree
        // getLevelData returns.
        first.getLevelData("level-1").get("results").get("best").set(3, null);
        first.save();

        ExternalSettings second = new ExternalSettings(new JsonReader().parse(levels));
        // This passes only if save wrote that changed tree to the file.
        assertEquals(3, second.getLevelData("level-1").get("results").getInt("best"));
    }
}
