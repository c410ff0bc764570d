// Stands in for the GDIAC library (edu.cornell.gdiac), which no registry serves.
package edu.cornell.gdiac.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

/** A sound effect: a thin wrapper around a libGDX {@link Sound}. */
public class SoundEffect {
    private final Sound sound;

    public SoundEffect(FileHandle file) {
        sound = Gdx.audio.newSound(file);
    }

    /** Starts a new instance and returns its id (-1 if it could not play). */
    public long play(float volume) { return sound.play(volume); }

    public void setPitch(long id, float pitch) { sound.setPitch(id, pitch); }

    public void setLooping(long id, boolean loop) { sound.setLooping(id, loop); }

    /** Stops every instance of this sound. */
    public void stop() { sound.stop(); }

    public void dispose() { sound.dispose(); }
}
