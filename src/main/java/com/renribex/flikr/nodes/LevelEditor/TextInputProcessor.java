package com.renribex.flikr.nodes.LevelEditor;

import com.badlogic.gdx.InputAdapter;

/**
 * Collects typed text for the editor while a dialogue object is held. Printable characters are
 * appended, backspace removes the last one and Enter starts a new line.
 */
public class TextInputProcessor extends InputAdapter {
    private final StringBuilder text = new StringBuilder();

    public void setText(String text) {
        this.text.setLength(0);
        this.text.append(text);
    }

    public String getText() {
        return text.toString();
    }

    @Override
    public boolean keyTyped(char character) {
        if (character == '\b') {
            if (text.length() > 0) {
                text.setLength(text.length() - 1);
            }
        } else if (character == '\r' || character == '\n') {
            text.append('\n');
        } else if (character >= ' ' && character != 127) {
            text.append(character);
        } else {
            return false;
        }
        return true;
    }
}
