/*
 * Holds the app's one language selection. init builds the instance from the stored language index
 * in the external settings and loads the bundled languages.json. getInstance hands the instance
 * out, and setLanguage writes each change back to those settings and saves them.
 */
package com.renribex.flikr.Languages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.ExternalSettings.ExternalSettings;

/**
 * Singleton class that manages languages.
 */
public class LanguageManager {
    private int iLang;

    private static LanguageManager instance;

    /**
        Internal languages file.
     */
    private static JsonValue langData;

    private ExternalSettings externalSettings;

    public void setExternalSettings(ExternalSettings externalSettings){this.externalSettings = externalSettings;}

    /**
     * Only the first call has any effect; later calls are ignored even when they pass other
     * settings. getInstance returns null until this has run.
     */
    public static void init(ExternalSettings externalSettings){
        if (instance == null){
            instance = new LanguageManager();
            instance.externalSettings = externalSettings;
            instance.iLang = externalSettings.getLang();
            langData = new JsonReader().parse(Gdx.files.internal("languages.json"));
        }
    }

    public static LanguageManager getInstance() {
        return instance;
    }

    public int getLanguage() {
        return iLang;
    }

    public void setLanguage(int newLang) {
        iLang = newLang;
        if (externalSettings != null) {
            externalSettings.setLang(newLang);
            externalSettings.save();
        }
    }

    public int getLanguageCount() {
        // Counts the entries under the "languages" key and gives 0 when that key is absent. It
        // needs init to have loaded langData first.
        JsonValue languages = langData.get("languages");
        return languages == null ? 0 : languages.size;
    }
}
