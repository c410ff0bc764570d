package com.renribex.flikr.Languages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import edu.cornell.gdiac.assets.AssetDirectory;

/**
 * Singleton that gives the texts and fonts of the current language and keeps the labels it made
 * in that language. Each entry of the "languages" array in languages.json holds a "font" file, six
 * font "sizes" and a "text" map from key to text.
 */
public class LanguageUIManager {
    private static LanguageUIManager instance;

    /** A label made by makeButtonLabel, with what is needed to build it again. */
    private static class ButtonLabel {
        Label label;
        Actor anchor;
        String key;
        int fontIdx;
        int align;
        float x, y;
    }

    private final JsonValue languages;
    /** Fonts per language, generated the first time the language is used. */
    private final BitmapFont[][] fonts;
    private final Array<ButtonLabel> labels = new Array<>();
    private int iLang;

    private LanguageUIManager(AssetDirectory directory) {
        languages = directory.getEntry("languages", JsonValue.class).get("languages");
        fonts = new BitmapFont[languages.size][];
        iLang = LanguageManager.getInstance().getLanguage();
    }

    /**
     * Only the first call uses the directory; later calls return the same instance.
     */
    public static LanguageUIManager getInstance(AssetDirectory directory) {
        if (instance == null) {
            instance = new LanguageUIManager(directory);
        }
        return instance;
    }

    public BitmapFont getLangFont(int idx) {
        if (fonts[iLang] == null) {
            JsonValue lang = languages.get(iLang);
            FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal(lang.getString("font")));
            FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
            int[] sizes = lang.get("sizes").asIntArray();
            fonts[iLang] = new BitmapFont[sizes.length];
            for (int i = 0; i < sizes.length; i++) {
                parameter.size = sizes[i];
                fonts[iLang][i] = generator.generateFont(parameter);
            }
            generator.dispose();
        }
        return fonts[iLang][idx];
    }

    /** Returns the text of the key in the current language, or the key itself when it has none. */
    public String getText(String key) {
        return languages.get(iLang).get("text").getString(key, key);
    }

    /**
     * Switches the language and rebuilds every label made so far that is still on a stage.
     */
    public void setLanguage(int lang) {
        iLang = lang;
        for (int i = labels.size - 1; i >= 0; i--) {
            ButtonLabel b = labels.get(i);
            if (b.label.getStage() == null) {
                labels.removeIndex(i);
            } else {
                layout(b);
            }
        }
    }

    /**
     * Makes a label for the key, placed at the anchor's position with the given alignment. The
     * anchor takes the label's bounds so it gets the clicks. The label is not added to any stage.
     */
    public Label makeButtonLabel(Actor anchor, String key, int fontIdx, int align) {
        ButtonLabel b = new ButtonLabel();
        b.label = new Label("", new Label.LabelStyle(getLangFont(fontIdx), Color.WHITE));
        b.anchor = anchor;
        b.key = key;
        b.fontIdx = fontIdx;
        b.align = align;
        b.x = anchor.getX();
        b.y = anchor.getY();
        layout(b);
        labels.add(b);
        return b.label;
    }

    private void layout(ButtonLabel b) {
        b.label.setStyle(new Label.LabelStyle(getLangFont(b.fontIdx), Color.WHITE));
        b.label.setText(getText(b.key));
        b.label.setSize(b.label.getPrefWidth(), b.label.getPrefHeight());
        b.label.setPosition(b.x, b.y, b.align);
        b.anchor.setBounds(b.label.getX(), b.label.getY(), b.label.getWidth(), b.label.getHeight());
    }
}
