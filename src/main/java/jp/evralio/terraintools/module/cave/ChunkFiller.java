/*
 * Replaces water, lava, air and cave air in a square of chunks around a player with one material.
 * fillChunks collects the target blocks for each chunk through getBlocksToFill, which skips
 * protected materials, blocks near the player and anything at or above the player's feet. It then
 * announces the totals, and fillBlocksAsync changes the blocks over successive ticks.
 * countBlocksToFill runs the same selection without changing anything; CaveManager uses it for
 * pricing before it calls fillChunks.
 */
package jp.evralio.terraintools.module.cave;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * 周囲のチャンクの水・溶岩・空気を指定素材に置換するクラス
 * 保護ブロックは除外
 */
public class ChunkFiller {

    private final CaveContext context;

    public ChunkFiller(CaveContext context) {
        this.context = context;
    }

    /**
     * 指定範囲のチャンクの水・溶岩・空気を指定素材に置換（ティックごとに分割実行）
     * @param player プレイヤー
     * @param centerChunk 中心チャンク
     * @param radius チャンクの範囲（0=1チャンク、1=3x3、2=5x5...）
     * @param material 変換先の素材
     * @param onComplete 完了時のコールバック
     */
    public void fillChunks(Player player, Chunk centerChunk, int radius, Material material, Runnable onComplete) {
        // Example: radius 2 gives a 5 by 5 square, so 25 chunks.
        List<Chunk> chunksToFill = getChunksInRadius(centerChunk, radius);
        Set<Material> protectedBlocks = context.getConfigManager().getProtectedBlocks();
        int protectionRadius = context.getConfigManager().getPlayerProtectionRadius();

        // 対象ブロックの総数を計算
        int totalBlocks = 0;
        // The collected blocks are grouped by chunk; fillBlocksAsync later joins the groups in the
        // map's iteration order, which does not follow chunk position.
        Map<Chunk, List<Block>> blocksToChange = new HashMap<>();

        for (Chunk chunk : chunksToFill) {
            List<Block> blocks = getBlocksToFill(chunk, player.getLocation(), protectionRadius, protectedBlocks);
            blocksToChange.put(chunk, blocks);
            totalBlocks += blocks.size();
        }

        player.sendMessage(context.getConfigManager().formatMessage("chunkfill-start",
                "chunks", chunksToFill.size(), "blocks", totalBlocks));

        // 分割して処理を実行
        fillBlocksAsync(blocksToChange, material, totalBlocks, player, onComplete);
    }

    /**
     * 指定範囲内のチャンクを取得
     */
    private List<Chunk> getChunksInRadius(Chunk centerChunk, int radius) {
        List<Chunk> chunks = new ArrayList<>();
        World world = centerChunk.getWorld();
        int centerX = centerChunk.getX();
        int centerZ = centerChunk.getZ();

        for (int x = centerX - radius; x <= centerX + radius; x++) {
            for (int z = centerZ - radius; z <= centerZ + radius; z++) {
                chunks.add(world.getChunkAt(x, z));
            }
        }

        return chunks;
    }

    /**
     * チャンク内でブロック変換対象のブロックを取得
     */
    private List<Block> getBlocksToFill(Chunk chunk, Location playerLoc, int protectionRadius, Set<Material> protectedBlocks) {
        List<Block> blocks = new ArrayList<>();
        World world = chunk.getWorld();

        // The arithmetic shift also works for negative chunks: chunk -3 gives -48, the lowest
        // block x inside it.
        int chunkX = chunk.getX() << 4; // chunk.getX() * 16
        int chunkZ = chunk.getZ() << 4; // chunk.getZ() * 16

        // 設定から処理範囲を取得し、プレイヤーのY座標を超えない範囲に制限
        int minY = context.getConfigManager().getChunkFillMinY();
        int maxY = context.getConfigManager().getChunkFillMaxY();
        int playerY = playerLoc.getBlockY();
        // プレイヤーの足元より下までに制限
        if (maxY > playerY - 1) {
            maxY = playerY - 1;
        }

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = minY; y <= maxY; y++) {
                    Block block = world.getBlockAt(chunkX + x, y, chunkZ + z);
                    Material type = block.getType();

                    // 保護ブロックリストに含まれていないか確認
                    if (protectedBlocks.contains(type)) {
                        continue;
                    }

                    // 関係ないブロックはスキップ（水・溶岩・空気のみ対象）
                    if (type != Material.WATER && type != Material.LAVA
                        && type != Material.AIR && type != Material.CAVE_AIR) {
                        continue;
                    }

                    // プレイヤーの保護範囲内のブロックは除外
                    if (block.getLocation().distance(playerLoc) <= protectionRadius) {
                        continue;
                    }

                    blocks.add(block);
                }
            }
        }

        return blocks;
    }

    /**
     * ティックごとに分割してブロックを変換
     */
    private void fillBlocksAsync(Map<Chunk, List<Block>> blocksToChange, Material material,
                                  int totalBlocks, Player player, Runnable onComplete) {
        // The blocks are flattened into one list so that a single index can move across all
        // chunks.
        List<Block> allBlocks = new ArrayList<>();
        for (List<Block> blocks : blocksToChange.values()) {
            allBlocks.addAll(blocks);
        }

        int blocksPerTick = context.getConfigManager().getBlocksPerTick();

        new BukkitRunnable() {
            int index = 0;

            @Override
            public void run() {
                int processed = 0;
                while (index < allBlocks.size() && processed < blocksPerTick) {
                    Block block = allBlocks.get(index);
                    block.setType(material, false);
                    index++;
                    processed++;
                }

                // 進捗通知（10,000ブロックごと）
                if (index % 10000 == 0 && index > 0) {
                    player.sendMessage(context.getConfigManager().formatMessage("chunkfill-progress",
                            "current", index, "total", totalBlocks,
                            "percent", (int)((double)index / totalBlocks * 100)));
                }

                // An empty list completes on the first tick, so the completion message and
                // callback still fire.
                if (index >= allBlocks.size()) {
                    cancel();
                    player.sendMessage(context.getConfigManager().formatMessage("chunkfill-complete",
                            "blocks", totalBlocks));
                    if (onComplete != null) {
                        onComplete.run();
                    }
                }
            }
        }.runTaskTimer(context.getPlugin(), 0L, 1L);
    }

    /**
     * 指定範囲内のブロック数をカウント（実行前のプレビュー用）
     * @param centerChunk 中心チャンク
     * @param radius チャンクの範囲
     * @param playerLoc プレイヤー位置
     * @return ブロック数
     */
    public int countBlocksToFill(Chunk centerChunk, int radius, Location playerLoc) {
        // Uses the same selection as fillChunks, so the count priced beforehand matches what a
        // fill in the same tick would change.
        List<Chunk> chunks = getChunksInRadius(centerChunk, radius);
        Set<Material> protectedBlocks = context.getConfigManager().getProtectedBlocks();
        int protectionRadius = context.getConfigManager().getPlayerProtectionRadius();
        int count = 0;

        for (Chunk chunk : chunks) {
            count += getBlocksToFill(chunk, playerLoc, protectionRadius, protectedBlocks).size();
        }

        return count;
    }
}
