/*
 * Finds air pockets bordered by water through flood fill. scanCaves walks each column of a square
 * around the centre, from world top to bottom. At each water block not seen before it calls
 * scanCaveBelow, which finds the water surface above that block, starts one block below it, and
 * explores air and submerged water breadth-first, stopping at solids, at water at or above the
 * surface, and at the Y limits. A scannedWater set shared across those calls lets later columns
 * skip water already reached. Results outside the configured volume range are dropped, at most
 * maxCaves are returned, and accepted caves are numbered from 1.
 */
package jp.evralio.terraintools.module.cave;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;

/**
 * 水面下の空洞を検索するクラス
 */
public class CaveScanner {

    private final CaveContext context;

    public CaveScanner(CaveContext context) {
        this.context = context;
    }

    /**
     * プレイヤー周辺の空洞をスキャン
     * @param center 中心位置（プレイヤー位置）
     * @param radius スキャン範囲（ブロック）
     * @param playerUUID プレイヤーUUID
     * @return 発見された空洞リスト
     */
    public List<Cave> scanCaves(Location center, int radius, UUID playerUUID) {
        List<Cave> caves = new ArrayList<>();
        // Lookups here rely on Location equality of exact coordinates. Entries come from clones of
        // locations built the same way as loc, so they match the same block.
        Set<Location> scannedWater = new HashSet<>();
        int minVolume = context.getConfigManager().getMinCaveVolume();
        int maxVolume = context.getConfigManager().getMaxCaveVolume();
        int maxCaves = context.getConfigManager().getMaxCavesPerPlayer();
        // Ids count only accepted caves and restart at 1 on every scan.
        int caveIdCounter = 1;

        // 中心から半径radiusの正方形範囲を走査
        int startX = center.getBlockX() - radius;
        int startZ = center.getBlockZ() - radius;
        int endX = center.getBlockX() + radius;
        int endZ = center.getBlockZ() + radius;

        // Example: radius 2 covers a 5 by 5 square of 25 columns, each read over the full world
        // height.
        for (int x = startX; x <= endX; x++) {
            for (int z = startZ; z <= endZ; z++) {
                // 最高位から最下位までスキャン
                for (int y = center.getWorld().getMaxHeight() - 1; y >= center.getWorld().getMinHeight(); y--) {
                    Location loc = new Location(center.getWorld(), x, y, z);
                    Block block = loc.getBlock();

                    // 水ブロックかつ未スキャンの場合
                    if (block.getType() == Material.WATER && !scannedWater.contains(loc)) {
                        // 空洞を検索（壁で囲まれたエリアを探す）
                        List<Location> caveBlocks = scanCaveBelow(loc, scannedWater);

                        // scanCaveBelow returns an empty list when a pocket goes over maxVolume or
                        // touches too little water, so such a pocket fails this check whenever
                        // minVolume is above zero.
                        if (caveBlocks.size() >= minVolume && caveBlocks.size() <= maxVolume) {
                            caves.add(new Cave(caveIdCounter++, playerUUID, calculateCenter(caveBlocks), caveBlocks));

                            // 上限数に達したら終了
                            if (caves.size() >= maxCaves) {
                                return caves;
                            }
                        }
                    }
                }
            }
        }

        return caves;
    }

    /**
     * 指定された水ブロックの下にある空洞をスキャン
     * 壁で囲まれたエリアを探す
     * 各AIR/CAVE_AIRブロックが近くの水から一定距離内にあるかをチェック
     * @param waterLoc 水ブロック位置
     * @param scannedWater スキャン済み水ブロックセット
     * @return 空洞ブロックリスト
     */
    private List<Location> scanCaveBelow(Location waterLoc, Set<Location> scannedWater) {
        List<Location> caveBlocks = new ArrayList<>();
        Queue<Location> queue = new LinkedList<>();
        Set<Location> visited = new HashSet<>();
        Set<Location> waterBlocks = new HashSet<>(); // 空洞に接している水ブロック

        // 水面の高さを特定
        int waterLevel = findWaterSurfaceLevel(waterLoc);

        // 水面より1ブロック下をスタートポイントに
        Location startLoc = waterLoc.clone();
        // Starting one block below the surface keeps the surface layer itself as a boundary.
        startLoc.setY(waterLevel - 1);
        queue.add(startLoc);
        visited.add(startLoc);

        int maxDistanceFromWater = context.getConfigManager().getMaxDistanceFromWater();
        int minY = context.getConfigManager().getScanMinY();
        int maxY = context.getConfigManager().getScanMaxY();
        boolean requireWaterConnection = context.getConfigManager().isRequireWaterConnection();
        int minWaterBlocks = context.getConfigManager().getMinWaterBlocks();
        int maxVolume = context.getConfigManager().getMaxCaveVolume();

        while (!queue.isEmpty()) {
            Location current = queue.poll();
            Material type = current.getBlock().getType();

            // Y座標範囲チェック
            if (current.getBlockY() < minY || current.getBlockY() > maxY) {
                continue;
            }

            if (type == Material.AIR || type == Material.CAVE_AIR) {
                // 空気ブロックの場合、空洞に追加（距離制限があれば適用）
                if (maxDistanceFromWater > 0) {
                    double distanceToWater = getMinDistanceToWater(current, waterBlocks);
                    if (distanceToWater > maxDistanceFromWater) {
                        // 距離が遠すぎる = 空洞の一部ではない
                        continue;
                    }
                }

                caveBlocks.add(current.clone());
                // Going past maxVolume rejects the whole pocket at once rather than truncating it.
                if (caveBlocks.size() > maxVolume) {
                    // 上限超過で空洞全体を棄却
                    return new ArrayList<>();
                }
            } else if (type == Material.WATER && current.getBlockY() < waterLevel) {
                // 水面より下の水 → 位置を記録（水抜き済みにする）
                scannedWater.add(current.clone());
                waterBlocks.add(current.clone());
            } else {
                // 岩などの固体ブロックや水面以上の水：境界として扱う
                // The surface water of this body is marked too, so other columns do not scan it again.
                if (type == Material.WATER) {
                    scannedWater.add(current.clone());
                }
                continue;
            }

            // 6方向隣接ブロックをキューに追加
            for (Location neighbor : getNeighbors(current)) {
                // The visited cap bounds the search. For example, with maxVolume 5000, no new
                // neighbours are queued after 15000 visited positions, and the search finishes
                // with what is already queued.
                if (!visited.contains(neighbor) && visited.size() < maxVolume + 10000) {
                    visited.add(neighbor);
                    queue.add(neighbor);
                }
            }
        }

        // 接している水ブロックが少なすぎる場合は空洞とみなさない
        if (waterBlocks.size() < minWaterBlocks) {
            return new ArrayList<>();
        }

        return caveBlocks;
    }

    /**
     * 指定位置から最も近い水ブロックまでの距離を計算
     * @param loc 位置
     * @param waterBlocks 水ブロックセット
     * @return 最短距離
     */
    private double getMinDistanceToWater(Location loc, Set<Location> waterBlocks) {
        // With no water recorded yet, this returns 0 so that the distance limit passes.
        if (waterBlocks.isEmpty()) {
            return 0;
        }

        double minDistance = Double.MAX_VALUE;
        for (Location waterLoc : waterBlocks) {
            // Each call compares against every recorded water block, so the cost grows with the
            // size of the water body.
            double distance = loc.distance(waterLoc);
            minDistance = Math.min(minDistance, distance);
        }
        return minDistance;
    }

    /**
     * 指定位置から上方向に水面の高さを特定
     * @param loc 開始位置
     * @return 水面のY座標
     */
    private int findWaterSurfaceLevel(Location loc) {
        int y = loc.getBlockY();
        Location checkLoc = loc.clone();

        // 上方向に水でなくなるまで探す
        while (y < loc.getWorld().getMaxHeight()) {
            checkLoc.setY(y);
            Block block = checkLoc.getBlock();
            if (block.getType() != Material.WATER) {
                // Example: water at y 62 and 63 with air at 64, starting from 62, returns 63.
                return y - 1; // 最上部の水ブロックのY座標
            }
            y++;
        }

        return y - 1;
    }

    /**
     * 6方向の隣接ブロックを取得
     */
    private List<Location> getNeighbors(Location loc) {
        List<Location> neighbors = new ArrayList<>();
        neighbors.add(loc.clone().add(1, 0, 0));
        neighbors.add(loc.clone().add(-1, 0, 0));
        neighbors.add(loc.clone().add(0, 1, 0));
        neighbors.add(loc.clone().add(0, -1, 0));
        neighbors.add(loc.clone().add(0, 0, 1));
        neighbors.add(loc.clone().add(0, 0, -1));
        return neighbors;
    }

    /**
     * ブロックリストの中心座標を計算
     */
    private Location calculateCenter(List<Location> blocks) {
        if (blocks.isEmpty()) {
            return null;
        }

        double sumX = 0, sumY = 0, sumZ = 0;
        for (Location loc : blocks) {
            sumX += loc.getX();
            sumY += loc.getY();
            sumZ += loc.getZ();
        }

        // Averages the block corner coordinates. For example, blocks at x 10 and 11 give a centre
        // x of 10.5.
        int size = blocks.size();
        return new Location(
                blocks.get(0).getWorld(),
                sumX / size,
                sumY / size,
                sumZ / size
        );
    }
}
