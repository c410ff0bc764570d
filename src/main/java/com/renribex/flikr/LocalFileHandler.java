/*
 * Resolves asset names to local files, prefixing "../" to every name when levels/assets.json is
 * missing from the local directory.
 */
package com.renribex.flikr;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

public class LocalFileHandler implements FileHandleResolver {

    @Override
    public FileHandle resolve(String fileName) {
        FileHandle fh = Gdx.files.local("levels/assets.json");
        // The check tests levels/assets.json, not fileName, so that one file decides the base
        // directory for all lookups.
        if (!fh.exists()) {
            return Gdx.files.local("../"+fileName);
        }
        return Gdx.files.local(fileName);
    }
}
