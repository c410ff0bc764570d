package com.renribex.flikr.nodes.AIController;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.renribex.flikr.nodes.GameObject.Entity.Enemy.Enemy;
import com.renribex.flikr.nodes.GameObject.Entity.PlayerObject;
import com.renribex.flikr.nodes.LightGameSystem.LightObject;

import java.util.Iterator;

/**
 * Steers each enemy toward a light goal using an 8-direction A* over the tile grid, capped at
 * MAX_EXPAND expansions per query. All queries share the search arrays, so findPath must not run
 * on two threads at once.
 */
public class AIController implements AIControllerInterface {

    /**
     * Upper bound on tiles closed per findPath call. When it is reached, the enemy is routed to
     * the closed tile nearest the goal by heuristic.
     */
    private static int MAX_EXPAND = 200;
    private static float units;

    // Tile grid for AI collision. 0 = walkable, anything else = blocked.
    private byte[] tileMap;
    private int mapHeight;
    private int mapWidth;

    // The size in units of a tile. Used for conversion from the physics world <-> the tile map.
    private int tileSize;

    // A* working arrays (allocated once, reused across queries).
    private final int[] gCost;
    private final int[] cameFrom;
    private final boolean[] closed;

    // Binary min-heap open set.
    private int[] openIndex;   // node indices
    private int[] openFCost;   // corresponding f-costs
    private int openSize;

    public AIController(byte[] tiles, int pixelWidth, int pixelHeight, int tileSize) {
        this.tileMap = tiles;
        this.mapHeight = pixelHeight;
        this.mapWidth = pixelWidth;
        this.tileSize = tileSize;
        // One slot per tile, indexed y * mapWidth + x, so tiles must hold at least mapWidth *
        // mapHeight bytes.
        this.gCost = new int[pixelHeight * pixelWidth];
        this.cameFrom = new int[pixelHeight * pixelWidth];
        this.closed = new boolean[pixelHeight * pixelWidth];
    }

    @Override
    public void updateEnemies(float delta, Array<Enemy> enemies, PlayerObject player) {
        // Order matters. The goal is chosen from lights gathered since the last update, then the
        // state may change, then a path is searched. Lights are cleared only after update, so the
        // next frame sees fresh ones.
        for (Enemy enemy : enemies) {
            float enemyX = enemy.getWorldPosX();
            float enemyY = enemy.getWorldPosY();
            setEnemyGoal(enemy);
            if (enemy.canChangeState()) {
                enemy.changeStateIfApplicable();
            }
            if (enemy.getGoal() != null) {
                if (enemy.needPath()) {
                    findPath(enemyX, enemyY, enemy.getGoal()[0], enemy.getGoal()[1], enemy);
                }
            }
            enemy.update(delta);
            enemy.clearLights();
        }
    }

    private void setEnemyGoal(Enemy enemy) {
        // Prefer lumi's light as the goal, otherwise the closest light
        LightObject lumi = null;
        LightObject closestLight = null;
        float minDist2 = Float.MAX_VALUE;
        // The lumi light is skipped in the distance search, so closestLight is always some other
        // light.
        for (LightObject l : enemy.getNearbyLights()) {
            if (l.getIsLumiLight()) {
                lumi = l;
                continue;
            }
            float dist2light = Vector2.dst2(l.getLight().getX(), l.getLight().getY(), enemy.getWorldPosX(), enemy.getWorldPosY());
            if (dist2light < minDist2) {
                closestLight = l;
                minDist2 = dist2light;
            }
        }
        // Set light goal
        if (lumi != null) {
            enemy.setGoal(new float[]{lumi.getLight().getX(), lumi.getLight().getY()});
            enemy.acquireLumiTarget();
        } else if (!enemy.isAggroOnLumi() || !(enemy.getAggroTimer() > 0f)) {
            enemy.setAggroOnLumi(false);
            enemy.setGoal(closestLight != null ? new float[]{
                closestLight.getLight().getX(), closestLight.getLight().getY()
            } : null);
        }
    }

    /**
     * Finds a path towards the goal position and stores it in the enemy's path array.
     * The path is written backwards from the end of the array, so the last point is at <b>[size - 2, size - 1]</b>.
     * If the goal is not reached within the search, the path leads to the closest tile found.
     * All positions are in physics world units.
     *
     * @param enemyX The enemy's x position in physics world coordinates.
     * @param enemyY THe enemy's y position in physics world coordinates.
     * @param goalX The goal x position in physics world coordinates.
     * @param goalY THe goal y position in physics world coordinates.
     * @param enemy The reference enemy object to set active path to
     * */
    public void findPath(float enemyX, float enemyY, float goalX, float goalY, Enemy enemy) {
        // convert to tile grid space
        int startX = toTileCoord(enemyX);
        int startY = toTileCoord(enemyY);
        int goalXi = toTileCoord(goalX);
        int goalYi = toTileCoord(goalY);

        // An out-of-bounds start or goal returns without touching the enemy's current path.
        if (!inBounds(startX, startY) || !inBounds(goalXi, goalYi)) {
            return; // either start or goal position out of bounds
        }

        int startIndex = toIndex(startX, startY);
        int goalIndex = toIndex(goalXi, goalYi);
        if (startIndex == goalIndex) {
            // Already at the goal: empty path.
            enemy.setPath(0, 0);
            return;
        }

        // dx: {1, -1, 0, 0, 1, 1, -1, -1}
        // dy: {0, 0, 1, -1, 1, -1, 1, -1}
        int[] dx = {1, -1, 0, 0, 1, 1, -1, -1};
        int[] dy = {0, 0, 1, -1, 1, -1, 1, -1};
        // The first four dx/dy entries are straight moves and the last four diagonal; the i >= 4
        // checks below depend on this order.
        int neighborCount = dx.length;

        // Reset per-call state in the arrays
        for (int i = 0; i < mapWidth * mapHeight; i++) {
            // Every cell is reset on each call, so the cost per query grows with map size even
            // though at most MAX_EXPAND tiles are expanded.
            gCost[i] = Integer.MAX_VALUE;
            cameFrom[i] = -1;
            closed[i] = false;
        }

        // Open set sized to its upper bound of mapWidth * mapHeight
        openIndex = new int[mapHeight * mapWidth];
        openFCost = new int[mapHeight * mapWidth];
        openSize = 0;

        gCost[startIndex] = 0;
        openPush(startIndex, heuristic(startX, startY, goalXi, goalYi));

        // Cap expansions.
        int expanded = 0;
        int bestIndex = startIndex;
        int bestDist = heuristic(startX, startY, goalXi, goalYi);

        while (openSize > 0) {
            int currentIndex = openPop();

            // The goal is tested when popped, before it is closed or counted, so reaching it never
            // uses an expansion.
            if (currentIndex == goalIndex) {
                reconstructPath(goalIndex, enemy);
                return;
            }

            // A tile can be pushed several times when a cheaper route to it is found. Older heap
            // entries are skipped here once the tile is closed.
            if (closed[currentIndex]) continue;
            closed[currentIndex] = true;
            expanded++;

            // Update best position approximating the goal position found so far (fallback).
            int cx = currentIndex % mapWidth;
            int cy = currentIndex / mapWidth;
            // Progress is measured by heuristic distance to the goal, not by path cost, so the
            // fallback is the closed tile that looks closest.
            int d = heuristic(cx, cy, goalXi, goalYi);
            if (d < bestDist) {
                bestDist = d;
                bestIndex = currentIndex;
            }

            // Early exit
            if (expanded >= MAX_EXPAND) {
                reconstructPath(bestIndex, enemy);
                return;
            }

            for (int i = 0; i < neighborCount; i++) {
                int nx = cx + dx[i];
                int ny = cy + dy[i];

                if (!inBounds(nx, ny) || !isWalkable(nx, ny)) continue;
                int neighborIndex = toIndex(nx, ny);

                if (closed[neighborIndex]) continue;

                if (i >= 4) {
                    // Corner-cutting prevention for diagonals
                    if (!isPassable(cx, cy, nx, ny)) continue;
                }

                int moveCost = (i >= 4) ? DIAGONAL_COST : STRAIGHT_COST;
                int tentativeG = gCost[currentIndex] + moveCost;

                if (tentativeG < gCost[neighborIndex]) {
                    gCost[neighborIndex] = tentativeG;
                    cameFrom[neighborIndex] = currentIndex;

                    int f = tentativeG + heuristic(nx, ny, goalXi, goalYi);
                    openPush(neighborIndex, f);
                }
            }
        }

        // No route to goal (wall in the way). Go to best position found so far (fallback).
        reconstructPath(bestIndex, enemy);
    }

    // Octile-ish heuristic in the same scaled units as move costs.
    // h = (10 * (dx+dy)) + ((14 - 2*10) * min(dx,dy)) == 10*(dx+dy) - 6*min(dx,dy)
    private int heuristic(int ax, int ay, int bx, int by) {
        int dx = Math.abs(ax - bx);
        int dy = Math.abs(ay - by);
        // Worked example: dx = 3, dy = 1 gives 40 - 6 = 34, which is one diagonal (14) plus two
        // straight steps (20).
        return STRAIGHT_COST * (dx + dy) + (DIAGONAL_COST - 2 * STRAIGHT_COST) * Math.min(dx, dy);
    }

    // Reconstruct the path backwards and correct the length
    private void reconstructPath(int endIndex, Enemy enemy) {
            // Tiles are written as x,y pairs from the end of the path array backwards, goal side
            // first, ending at the start tile whose cameFrom is -1. The array needs two floats per
            // tile in the chain, or the write throws.
            int i = enemy.getPath().length - 2;
            int length = 0;
            int currentIndex = endIndex;

            while (currentIndex != -1) {
                float[] path = enemy.getPath();
                int tx = currentIndex % mapWidth;
                int ty = currentIndex / mapWidth;

                path[i]     = toWorld(tx);
                path[i + 1] = toWorld(ty);

                i -= 2;
                length++;
                currentIndex = cameFrom[currentIndex];
            }
            // i + 2 is the offset of the start tile's pair. E.g. path length 10 with a 3-tile
            // chain writes at 8, 6 and 4, and i ends at 2, giving setPath(4, 3).
            enemy.setPath(i + 2, length);
    }

    /**
     * Appends at the end and sifts up; openIndex and openFCost always move in lockstep.
     */
    private void openPush(int nodeIndex, int fCost) {
        openIndex[openSize] = nodeIndex;
        openFCost[openSize] = fCost;
        siftUp(openSize);
        openSize++;
    }

    /**
     * Caller must ensure openSize > 0. The last entry replaces the root and sifts down.
     */
    private int openPop() {
        int best = openIndex[0];
        openSize--;
        openIndex[0] = openIndex[openSize];
        openFCost[0] = openFCost[openSize];
        siftDown(0);
        return best;
    }

    private void siftUp(int i) {
        while (i > 0) {
            int parent = (i - 1) / 2;
            // Stops on an equal cost, so a new entry never moves above an entry with the same
            // f-cost.
            if (openFCost[i] >= openFCost[parent]) break;
            swap(i, parent);
            i = parent;
        }
    }

    private void siftDown(int i) {
        while (true) {
            int left = 2 * i + 1;
            int right = 2 * i + 2;
            int smallest = i;

            if (left < openSize && openFCost[left] < openFCost[smallest]) {
                smallest = left;
            }
            if (right < openSize && openFCost[right] < openFCost[smallest]) {
                smallest = right;
            }

            if (smallest == i) break;
            swap(i, smallest);
            i = smallest;
        }
    }

    private void swap(int a, int b) {
        int tmpIdx = openIndex[a];
        openIndex[a] = openIndex[b];
        openIndex[b] = tmpIdx;

        int tmpCost = openFCost[a];
        openFCost[a] = openFCost[b];
        openFCost[b] = tmpCost;
    }

    private boolean inBounds(int tx, int ty) {
        return tx >= 0 && tx < mapWidth && ty >= 0 && ty < mapHeight;
    }

    private boolean isWalkable(int tx, int ty) {
        return inBounds(tx, ty) && (tileMap[ty * mapWidth + tx] == 0);
    }

    // Bitmask of walkable orthogonal neighbours (right, up, left, down).
    private boolean isPassable(int cx, int cy, int tx, int ty) {
        int bitmap = 0;
        // Bit values are right 1, up 2, left 4, down 8. The two neighbours of the target that face
        // the current tile are the orthogonal tiles the diagonal step passes between.
        bitmap |= (isWalkable(tx + 1, ty) ? 0b1 : 0);
        bitmap |= (isWalkable(tx, ty + 1) ? 0b1 : 0) << 1;
        bitmap |= (isWalkable(tx - 1, ty) ? 0b1 : 0) << 2;
        bitmap |= (isWalkable(tx, ty - 1) ? 0b1 : 0) << 3;
        int between = (cx < tx ? 0b100 : 0b1) | (cy < ty ? 0b1000 : 0b10);

        // Passable only if the tile itself is walkable and both tiles between are walkable
        return isWalkable(tx, ty) && (bitmap & between) == between;
    }

    /**
     * Truncates toward zero. With tileSize 32, x = 70 gives tile 2, and any x in (-32, 32) gives
     * tile 0.
     */
    private int toTileCoord(float physicsCoordinate) {
        return (int)(physicsCoordinate / tileSize);
    }

    // Center of a tile in physics world units
    private float toWorld(int tileCoordinate) {
        // E.g. with tileSize 32, tile 2 maps to 80, the centre of that tile.
        return (tileCoordinate + 0.5f) * tileSize;
    }

    private int toIndex(int tileCoordinateX, int tileCoordinateY) {
        return tileCoordinateY * mapWidth + tileCoordinateX;
    }
}
