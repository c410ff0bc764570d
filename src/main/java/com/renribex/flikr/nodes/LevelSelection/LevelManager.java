/*
 * Builds the level graph from the "level-graph" JSON asset when constructed and tracks per-level
 * completion in a persistent preferences store. The status of a level is derived on each call
 * rather than cached: completed levels report COMPLETED, otherwise a level is UNLOCKED once every
 * id in its requires list is marked completed, and LOCKED otherwise. markCompleted and
 * resetProgress write through to storage immediately.
 */
package com.renribex.flikr.nodes.LevelSelection;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import edu.cornell.gdiac.assets.AssetDirectory;

public class LevelManager {
    /**
     * Filled once by loadGraph in the order the levels appear in the JSON; findLevelById does a
     * linear search, so the first node with a matching id wins.
     */
    private final Array<LevelNode> nodes = new Array<>();
    private final Preferences prefs;

    private static final String PREFS_NAME = "flikr_progress";
    /**
     * Completion keys are the prefix plus the level id, so level "a1" is stored under
     * "completed_a1"; any id not yet written reads as false.
     */
    private static final String PREF_PREFIX = "completed_";

    public LevelManager(AssetDirectory directory) {
        prefs = Gdx.app.getPreferences(PREFS_NAME);
        loadGraph(directory);
    }

    public Array<LevelNode> getNodes() {
        return nodes;
    }

    public LevelNode findLevelById(String id) {
        for (LevelNode n : nodes) {
            if (n.id.equals(id)) {
                return n;
            }
        }
        return null;
    }

    public boolean isCompleted(String levelId) {
        return prefs.getBoolean(PREF_PREFIX + levelId, false);
    }

    /**
     * An unknown id is never unlocked. A node with an empty requires list is always unlocked, and
     * required ids are checked only against stored progress, not against the graph.
     */
    public boolean isUnlocked(String levelId) {
        LevelNode node = findLevelById(levelId);

        if (node == null) {
            return false;
        }

        for (String reqId : node.requires) {
            if (!isCompleted(reqId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Completion is checked first, so a completed level reports COMPLETED even if its
     * prerequisites are not completed.
     */
    public LevelNode.LevelStatus getStatus(String levelId) {
        if (isCompleted(levelId)) {
            return LevelNode.LevelStatus.COMPLETED;
        }

        if (isUnlocked(levelId)) {
            return LevelNode.LevelStatus.UNLOCKED;
        }

        return LevelNode.LevelStatus.LOCKED;
    }

    public void markCompleted(String levelId) {
        prefs.putBoolean(PREF_PREFIX + levelId, true);
        prefs.flush();
    }

    public void resetProgress() {
        // Removes every key in this preferences store, not just the completion keys.
        prefs.clear();
        prefs.flush();
    }

    private void loadGraph(AssetDirectory directory) {
        try {
            JsonValue root = directory.getEntry("level-graph", JsonValue.class);
            JsonValue levelsArray = root.get("levels");

            for (JsonValue entry = levelsArray.child; entry != null; entry = entry.next) {
                String id = entry.getString("id");
                String displayName = entry.getString("displayName");
                float posX = entry.getFloat("posX");
                float posY = entry.getFloat("posY");

                Array<String> requires = new Array<>();
                JsonValue reqArray = entry.get("requires");

                // The requires field is optional; without it the level starts unlocked.
                if (reqArray != null) {
                    for (JsonValue req = reqArray.child; req != null; req = req.next) {
                        requires.add(req.asString());
                    }
                }

                nodes.add(new LevelNode(id, displayName, posX, posY, requires));
            }

            Gdx.app.log("LevelManager", "Loaded " + nodes.size + " levels from " + directory);
        } catch (Exception e) {
            Gdx.app.error("LevelManager", "Failed to load level graph", e);
        }
    }
}
