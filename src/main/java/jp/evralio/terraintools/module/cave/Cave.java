/*
 * Holds one cave found by a scan: its numeric id, the player it belongs to, its centre and the air
 * block locations. The volume is simply how many of those locations there are.
 */
package jp.evralio.terraintools.module.cave;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;

/**
 * スキャンで見つかった空洞（水面下の空気ブロックのまとまり）
 */
public class Cave {

    private final int id;
    private final UUID playerUUID;
    private final Location center;
    private final List<Location> airBlocks;

    public Cave(int id, UUID playerUUID, Location center, List<Location> airBlocks) {
        this.id = id;
        this.playerUUID = playerUUID;
        this.center = center;
        // The list passed in is kept as it is, not copied, so the volume follows any change made
        // to it.
        this.airBlocks = airBlocks;
    }

    public int getId() {
        return id;
    }

    public Location getCenter() {
        return center;
    }

    public List<Location> getAirBlocks() {
        return airBlocks;
    }

    /**
     * 空洞の体積（空気ブロック数）
     */
    public int getVolume() {
        // The 3x3x3 pocket the tests build gives 27.
        return airBlocks.size();
    }
}
