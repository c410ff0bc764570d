package com.renribex.flikr.AudioController;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import edu.cornell.gdiac.audio.SoundEffect;

/**
 * Basic singleton audio controller class.
 */
public class AudioController implements ACI {
    /**
     * Singleton instance.
     */
    public static AudioController controller;


    /**
     * sounds map (used for SFX)
     */
    private final ObjectMap<String, SoundEffect> sounds = new ObjectMap<>();

    /**
     * Audio Universal Controls
     * masterVolume - overall volume controller (scalar), used in both SFX and music
     * masterPitch - overall pitch controller (scalar), used in SFX
     * sfxVolume - volume controller (scalar) for sound effects
     * volumeVar - volume variation (percentage), so that sound volume doesn't disappear when played repeatedly
     * pitchVar - pitch variation (percentage), so that sounds don't sound repetitive
     */
    private float masterVolume = 1f;
    private float masterPitch = 1f;
    private float sfxVolume = 1f;
    private float volumeVar = 0.15f;
    private float pitchVar = 0.15f;


    /**
     * Audio Scene (no sound type for music, so all music)
     * music - the background music by key
     * musicStack - music stack when change between scenes
     * musicVolume - the current background music's volume (linear scalar)
     */
    private final ObjectMap<String, Music> music = new ObjectMap<>();
    private final Array<Music> musicStack = new Array<Music>();
    private Music currentMusic;
    private float musicVolume = 1f;

    /**
     * Returns the singleton instance of the audio controller
     * <p>
     * This method represents a factory method for the singleton pattern. It guarantees that there is only
     * one audio controller in any application.
     *
     * @return the singleton instance of the audio controller
     */
    public static AudioController getInstance() {
        // The first call creates the instance and every later call returns that same object.
        if (controller == null) {
            controller = new AudioController();
        }
        return controller;
    }

    /**
     * Set the master volume of the sounds (min: 0)
     *
     * @param volume The target master volume (0 min)
     */
    public void setMasterVolume(float volume) {
        // Read only when a sound plays or when music starts or resumes.
        masterVolume = Math.max(0, volume);
    }

    /**
     * Set the master pitch of the sounds (min: 0.1)
     *
     * @param pitch The target master pitch (0.1 min)
     */
    public void setMasterPitch(float pitch) {
        // The floor keeps the final pitch above zero even after random variation.
        masterPitch = Math.max(0.1f, pitch);
    }

    /**
     * Set the SFX volume (min: 0)
     *
     * @param volume The target clip volume (0 min)
     */
    public void setSFXVolume(float volume) {
        sfxVolume = Math.max(0, volume);
    }

    /**
     * Adds the sound to the pool of sounds
     *
     * @param key   the sound key
     * @param sound the sound
     */
    public void addSound(String key, SoundEffect sound) {
        sounds.put(key, sound);
    }

    /**
     * Helper: plays a sound using the master and sfx properties,
     * with a random variation of pitch and volume.
     *
     * @param sound the sound to play
     * @param loop  whether the sound loops
     * @return the id of the played sound instance
     */
    private long playSound(SoundEffect sound, boolean loop) {
        //Compute the volume and position based on the volume, pitch variance, and volume variance
        float vol = masterVolume * sfxVolume;
        float pitch = masterPitch;
        // Math.random() * 2 - 1 lies in [-1, 1), so with pitchVar 0.15 the factor is in [0.85,
        // 1.15); a random value of 0.75 gives 1.075.
        float pVar = 1 + ((float) (Math.random() * 2 - 1)) * pitchVar;
        float vVar = 1 + ((float) (Math.random() * 2 - 1)) * volumeVar;

        // Pitch and looping are applied to the returned instance id, after playback has started.
        long id = sound.play(vol * vVar);
        sound.setPitch(id, pitch * pVar);
        sound.setLooping(id, loop);

        return id;
    }

    /**
     * Immediately plays the sound by the given key.
     *
     * @param key  the sound's key
     * @param type the type of the sound
     */
    @Override
    public void play(String key, AudioType type) {
        // Unknown keys are ignored without error.
        SoundEffect sound = sounds.get(key);
        if (sound == null) {
            return;
        }

        switch (type) {
            case Cyclic:
                playSound(sound, true);
                break;
            case Async:
                playSound(sound, false);
                break;
            // Any other type is handled like Sync.
            case Sync:
            default:
                // Ends the earlier copies of this sound first, so only one copy is heard.
                sound.stop();
                playSound(sound, false);
                break;
        }
    }

    /**
     * Immediately plays the sound by the given key of given (custom) properties.
     *
     * @param key    the sound's key
     * @param type   the type of the sound
     * @param volume the volume of the sound
     * @param pitch  the pitch of the sound
     */
    public void play(String key, AudioType type, float volume, float pitch) {
        SoundEffect sound = sounds.get(key);
        if (sound == null) {
            return;
        }

        // No random variation is applied here, and only Cyclic changes the behaviour (looping).
        // Volume 0.5 with master 0.8 and sfx 1 plays at 0.4.
        float finalVolume = volume * masterVolume * sfxVolume;
        float finalPitch = pitch * masterPitch;

        long id = sound.play(finalVolume);
        sound.setPitch(id, finalPitch);
        if (type == AudioType.Cyclic) {
            sound.setLooping(id, true);
        }
    }

    /**
     * Stops the playing sound with the given key.
     *
     * @param key the sound's key
     */
    @Override
    public void stop(String key) {
        // Stops every playing copy of the key, including Cyclic loops.
        SoundEffect sound = sounds.get(key);
        if (sound != null) {
            sound.stop();
        }
    }

    /**
     * Adds a background music to the controller.
     *
     * @param key the music key
     * @param m   the music
     */
    public void addMusic(String key, Music m) {
        music.put(key, m);
    }

    /**
     * Push a music onto the music stack.
     *
     * @param key  the music key
     * @param loop whether the music loops
     */
    public void pushMusic(String key, boolean loop) {
        Music next = music.get(key);
        if (next == null) return;

        // Pushing the music already on top does nothing, so it is neither stacked twice nor
        // restarted. Only the top entry is checked.
        if (!musicStack.isEmpty() && musicStack.peek() == next) return;


        // Paused rather than stopped, so popMusic can resume it from the same position.
        if (currentMusic != null) {
            currentMusic.pause();
        }

        musicStack.add(next);
        currentMusic = next;
        currentMusic.setLooping(loop);
        currentMusic.setVolume(masterVolume * musicVolume);
        currentMusic.play();
    }

    /**
     * Pop the top music off the stack, resume the previous one.
     */
    public void popMusic() {
        if (musicStack.isEmpty()) return;

        Music top = musicStack.pop();
        top.pause();

        if (!musicStack.isEmpty()) {
            // The volume is set again because the music volume may have changed while this entry
            // was under the top.
            currentMusic = musicStack.peek();
            currentMusic.setVolume(masterVolume * musicVolume);
            currentMusic.play();
        } else {
            currentMusic = null;
        }
    }

    /**
     * Clears stack and plays a single music immediately.
     */
    public void playMusic(String key, boolean loop) {
        Music m = music.get(key);
        if (m == null) return;

        // clearStack stops everything, so if m was already on the stack it starts again from the
        // beginning.
        clearStack();
        currentMusic = m;
        musicStack.add(m);
        currentMusic.setLooping(loop);
        currentMusic.setVolume(masterVolume * musicVolume);
        currentMusic.play();
    }

    /**
     * Stops all the music from playing.
     */
    public void stopMusic() {
        if (currentMusic != null) {
            currentMusic.stop();
            currentMusic = null;
        }

        for (Music m : musicStack) {
            m.stop();
        }

        musicStack.clear();
    }


    /**
     * Set the music volume (min: 0)
     *
     * @param volume The target music volume (0 min)
     */
    public void setMusicVolume(float volume) {
        musicVolume = Math.max(0, volume);
        // Only the current music gets the new volume now. Paused stack entries pick it up when
        // popMusic resumes them.
        if (currentMusic != null) {
            currentMusic.setVolume(masterVolume * musicVolume);
        }
    }

    /**
     * Stops all music on the stack and clears it.
     */
    public void clearStack() {
        for (Music m : musicStack) {
            m.stop();
        }
        musicStack.clear();
        currentMusic = null;
    }

    /**
     * Disposes of all the sounds and music added to the controller.
     */
    @Override
    public void dispose() {
        // Entries stay in the maps after they are disposed, so nothing may be played after this
        // call.
        for (SoundEffect sound : sounds.values()) {
            sound.dispose();
        }
        for (Music m : music.values()) {
            m.dispose();
        }
    }
}
