// Stands in for the GDIAC library (edu.cornell.gdiac), which no registry serves.
package edu.cornell.gdiac.assets;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

import edu.cornell.gdiac.audio.SoundEffect;

/**
 * An asset manager filled from a JSON directory file and looked up by (key, type).
 *
 * Directory format (every section optional; paths go through the file handle resolver,
 * internal by default):
 * <pre>
 * {
 *   "textures": { "key": "path.png",
 *                 "key2": { "file": "path.png", "regions": { "name": [x, y, width, height] } } },
 *   "jsons":    { "key": "path.json" },
 *   "sounds":   { "key": "path.wav" },
 *   "music":    { "key": "path.mp3" }
 * }
 * </pre>
 * Textures load as {@link Texture} (linear filtering); each "regions" entry is a {@link TextureRegion}
 * under the key "key2.name", in pixels from the texture's top left. JSON files load as
 * {@link JsonValue}, sounds as {@link SoundEffect}, music as libGDX {@link Music}.
 * A sound's asset file name is "path:key" and a music's is its plain path (see getAssetFileName).
 */
public class AssetDirectory extends AssetManager {
    /** type -> key -> asset file name, as declared in the directory. */
    private final ObjectMap<Class<?>, ObjectMap<String, String>> declared = new ObjectMap<>();
    /** type -> key -> value, added at run time with addEntry. */
    private final ObjectMap<Class<?>, ObjectMap<String, Object>> added = new ObjectMap<>();
    /** Asset file name -> loading parameters, for the entries that need them. */
    private final ObjectMap<String, AssetLoaderParameters<?>> parameters = new ObjectMap<>();

    public AssetDirectory(String file) {
        this(file, new InternalFileHandleResolver());
    }

    public AssetDirectory(String file, FileHandleResolver resolver) {
        super(resolver);
        setLoader(SoundEffect.class, new SoundEffectLoader(resolver));
        setLoader(JsonValue.class, new JsonValueLoader(resolver));
        setLoader(TextureRegion.class, new RegionLoader(resolver));
        JsonValue root = new JsonReader().parse(resolver.resolve(file));
        for (JsonValue entry = child(root, "textures"); entry != null; entry = entry.next) {
            TextureLoader.TextureParameter params = new TextureLoader.TextureParameter();
            params.minFilter = Texture.TextureFilter.Linear;
            params.magFilter = Texture.TextureFilter.Linear;
            String path = entry.isString() ? entry.asString() : entry.getString("file");
            declare(Texture.class, entry.name, path, params);
            for (JsonValue r = child(entry, "regions"); r != null; r = r.next) {
                int[] rect = r.asIntArray();
                if (rect.length != 4) {
                    throw new GdxRuntimeException(file + ": region " + r.name + " needs [x, y, width, height]");
                }
                declare(TextureRegion.class, entry.name + "." + r.name, path + ":" + r.name,
                        new RegionParameters(path, params, rect));
            }
        }
        for (JsonValue e = child(root, "jsons"); e != null; e = e.next) {
            declare(JsonValue.class, e.name, e.asString(), null);
        }
        for (JsonValue e = child(root, "sounds"); e != null; e = e.next) {
            declare(SoundEffect.class, e.name, e.asString() + ":" + e.name, null);
        }
        for (JsonValue e = child(root, "music"); e != null; e = e.next) {
            declare(Music.class, e.name, e.asString(), null);
        }
    }

    private static JsonValue child(JsonValue value, String name) {
        JsonValue section = value.isObject() ? value.get(name) : null;
        return section == null ? null : section.child;
    }

    private void declare(Class<?> type, String key, String fileName, AssetLoaderParameters<?> params) {
        if (!declared.containsKey(type)) declared.put(type, new ObjectMap<>());
        declared.get(type).put(key, fileName);
        if (params != null) parameters.put(fileName, params);
    }

    /** Queues every declared entry; load them with update(millis) or finishLoading(). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void loadAssets() {
        for (ObjectMap.Entry<Class<?>, ObjectMap<String, String>> byType : declared) {
            for (String fileName : byType.value.values()) {
                load(fileName, (Class) byType.key, (AssetLoaderParameters) parameters.get(fileName));
            }
        }
    }

    /** Unloads every asset (the directory can be loaded again). */
    public void unloadAssets() {
        clear();
    }

    /** The asset under the key, or null if there is none of that type or it is not loaded yet. */
    public <T> T getEntry(String key, Class<T> type) {
        ObjectMap<String, Object> extra = added.get(type);
        if (extra != null && extra.containsKey(key)) return type.cast(extra.get(key));
        ObjectMap<String, String> files = declared.get(type);
        String fileName = files == null ? null : files.get(key);
        return fileName == null ? null : get(fileName, type, false);
    }

    public <T> boolean hasEntry(String key, Class<T> type) {
        return getEntry(key, type) != null;
    }

    /** Adds or replaces an entry at run time; later getEntry and hasEntry calls see it. */
    public <T> void addEntry(String key, Class<T> type, T value) {
        if (!added.containsKey(type)) added.put(type, new ObjectMap<>());
        added.get(type).put(key, value);
    }

    /** Loading parameters of a region: its texture and rectangle. */
    private static class RegionParameters extends AssetLoaderParameters<TextureRegion> {
        final String texture;
        final TextureLoader.TextureParameter textureParams;
        final int[] rect;

        RegionParameters(String texture, TextureLoader.TextureParameter textureParams, int[] rect) {
            this.texture = texture;
            this.textureParams = textureParams;
            this.rect = rect;
        }
    }

    /** Cuts a region ("texture path:name") from its texture, loaded first as a dependency. */
    private static class RegionLoader extends SynchronousAssetLoader<TextureRegion, RegionParameters> {
        RegionLoader(FileHandleResolver resolver) {
            super(resolver);
        }

        @Override
        public FileHandle resolve(String fileName) {
            return super.resolve(fileName.substring(0, fileName.lastIndexOf(':')));
        }

        @Override
        @SuppressWarnings("rawtypes")
        public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, RegionParameters p) {
            return Array.with(new AssetDescriptor<>(p.texture, Texture.class, p.textureParams));
        }

        @Override
        public TextureRegion load(AssetManager manager, String fileName, FileHandle file, RegionParameters p) {
            return new TextureRegion(manager.get(p.texture, Texture.class), p.rect[0], p.rect[1], p.rect[2], p.rect[3]);
        }
    }

    /** Loads a SoundEffect from "path:key". */
    private static class SoundEffectLoader extends SynchronousAssetLoader<SoundEffect, AssetLoaderParameters<SoundEffect>> {
        SoundEffectLoader(FileHandleResolver resolver) {
            super(resolver);
        }

        @Override
        public FileHandle resolve(String fileName) {
            return super.resolve(fileName.substring(0, fileName.lastIndexOf(':')));
        }

        @Override
        @SuppressWarnings("rawtypes")
        public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file,
                                                      AssetLoaderParameters<SoundEffect> p) {
            return null;
        }

        @Override
        public SoundEffect load(AssetManager manager, String fileName, FileHandle file,
                                AssetLoaderParameters<SoundEffect> p) {
            return new SoundEffect(file);
        }
    }

    /** Parses a JSON file into a JsonValue. */
    private static class JsonValueLoader extends SynchronousAssetLoader<JsonValue, AssetLoaderParameters<JsonValue>> {
        JsonValueLoader(FileHandleResolver resolver) {
            super(resolver);
        }

        @Override
        @SuppressWarnings("rawtypes")
        public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file,
                                                      AssetLoaderParameters<JsonValue> p) {
            return null;
        }

        @Override
        public JsonValue load(AssetManager manager, String fileName, FileHandle file,
                              AssetLoaderParameters<JsonValue> p) {
            return new JsonReader().parse(file);
        }
    }
}
