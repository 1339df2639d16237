/*
 * Coordinates per-player cave scanning, single and bulk cave filling, and chunk replacement,
 * guarded by processingPlayers so each player runs one operation at a time. Scans run on an async
 * task, then switch back to the main thread with runTask to store results and message the player.
 * Fill paths check and withdraw the cost through the emerald bank manager before passing work to
 * CaveFiller or ChunkFiller, whose completion callbacks clear the player's flag. fillCave looks up
 * ids only in the list stored by scanCaves, and it removes each cave once it has been filled.
 */
package jp.evralio.terraintools.module.cave;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * 空洞検索と修復のマネージャー
 */
public class CaveManager {

    private final CaveContext context;
    private final CaveScanner scanner;
    private final CaveFiller filler;
    private final ChunkFiller chunkFiller;

    // プレイヤーごとの検索結果を保持
    private final Map<UUID, List<Cave>> playerCaves;

    // 処理中のタスクを管理
    private final Map<UUID, BukkitTask> activeTasks;
    /**
     * Every path below that adds a player here also removes it, on early return or in the
     * completion callback. Otherwise the player would stay blocked until cancelAllTasks clears the
     * set.
     */
    private final Set<UUID> processingPlayers;

    public CaveManager(CaveContext context) {
        this.context = context;
        this.scanner = new CaveScanner(context);
        this.filler = new CaveFiller(context);
        this.chunkFiller = new ChunkFiller(context);

        // Concurrent collections are used because the async scan task writes playerCaves and reads
        // processingPlayers state while the main thread uses them too.
        this.playerCaves = new ConcurrentHashMap<>();
        this.activeTasks = new ConcurrentHashMap<>();
        this.processingPlayers = ConcurrentHashMap.newKeySet();
    }

    /**
     * 空洞をスキャン（非同期）
     * @param player プレイヤー
     * @param radius 範囲（ブロック）
     * @param onComplete 完了時のコールバック
     */
    public void scanCaves(Player player, int radius, Runnable onComplete) {
        UUID uuid = player.getUniqueId();

        if (processingPlayers.contains(uuid)) {
            player.sendMessage(context.getConfigManager().formatMessage("error-already-processing"));
            return;
        }

        // The flag is set before the async scan starts, so a second command issued mid-scan is
        // rejected.
        processingPlayers.add(uuid);

        // 非同期で実行
        Bukkit.getScheduler().runTaskAsynchronously(context.getPlugin(), () -> {
            List<Cave> caves = scanner.scanCaves(player.getLocation(), radius, uuid);
            // The new list replaces any earlier one entirely. Because the scanner numbers caves
            // from 1 on every scan, ids from an older scan refer to the new caves.
            playerCaves.put(uuid, caves);

            // メインスレッドに戻してコールバック実行
            Bukkit.getScheduler().runTask(context.getPlugin(), () -> {
                // The flag is cleared on the main thread, before the messages and the callback.
                processingPlayers.remove(uuid);

                if (caves.isEmpty()) {
                    player.sendMessage(context.getConfigManager().formatMessage("scan-no-caves"));
                } else {
                    player.sendMessage(context.getConfigManager().formatMessage("scan-complete", "count", caves.size()));
                }

                if (onComplete != null) {
                    onComplete.run();
                }
            });
        });
    }

    /**
     * 指定された空洞を修復
     * @param player プレイヤー
     * @param caveId 空洞ID
     * @param material 埋める素材
     */
    public void fillCave(Player player, int caveId, Material material) {
        UUID uuid = player.getUniqueId();

        if (processingPlayers.contains(uuid)) {
            player.sendMessage(context.getConfigManager().formatMessage("error-already-processing"));
            return;
        }

        // Ids resolve only against the list stored by scanCaves; autoFillCaves never stores its
        // results here.
        Cave cave = getCave(uuid, caveId);
        if (cave == null) {
            player.sendMessage(context.getConfigManager().formatMessage("error-no-cave", "id", caveId));
            return;
        }

        // コスト計算と引き出し
        double cost = context.getConfigManager().calculateCost(cave.getVolume());
        // A charge is made only when costs are enabled and the bank is available; otherwise the
        // fill goes ahead without a balance check.
        if (context.getConfigManager().isCostEnabled() && context.getEmeraldBankManager().isAvailable()) {
            if (!context.getEmeraldBankManager().hasBalance(player, cost)) {
                player.sendMessage(context.getConfigManager().formatMessage("error-insufficient-funds",
                        "cost", String.format("%.2f", cost)));
                return;
            }

            // The withdrawal happens before any block changes, once the balance check has passed.
            context.getEmeraldBankManager().withdraw(player, cost);
        }

        // The flag is set only after every check has passed, so none of the early returns above
        // need to clear it.
        processingPlayers.add(uuid);

        player.sendMessage(context.getConfigManager().formatMessage("fill-start",
                "id", caveId, "blocks", cave.getVolume()));

        // This message depends only on the computed cost being above zero, not on whether a
        // withdrawal happened above.
        if (cost > 0) {
            player.sendMessage(context.getConfigManager().formatMessage("fill-cost",
                    "cost", String.format("%.2f", cost)));
        }

        // 修復
        filler.fillCave(cave, material, () -> {
            processingPlayers.remove(uuid);
            player.sendMessage(context.getConfigManager().formatMessage("fill-complete", "id", caveId));

            // 修復済みの空洞を削除
            removeCave(uuid, caveId);
        }, null);
    }

    /**
     * 検索された空洞をすべて修復
     * @param player プレイヤー
     * @param radius スキャン範囲（ブロック）
     * @param material 埋める素材
     */
    public void autoFillCaves(Player player, int radius, Material material) {
        UUID uuid = player.getUniqueId();

        if (processingPlayers.contains(uuid)) {
            player.sendMessage(context.getConfigManager().formatMessage("error-already-processing"));
            return;
        }

        // Here the flag is set before scanning, so every early return in the main-thread callback
        // below must remove it.
        processingPlayers.add(uuid);

        player.sendMessage(context.getConfigManager().formatMessage("scan-start", "radius", radius));

        // 非同期でスキャン
        Bukkit.getScheduler().runTaskAsynchronously(context.getPlugin(), () -> {
            // These results stay local to this call and are not put into playerCaves.
            List<Cave> caves = scanner.scanCaves(player.getLocation(), radius, uuid);

            Bukkit.getScheduler().runTask(context.getPlugin(), () -> {
                if (caves.isEmpty()) {
                    processingPlayers.remove(uuid);
                    player.sendMessage(context.getConfigManager().formatMessage("scan-no-caves"));
                    return;
                }

                // 総コスト計算
                int totalVolume = caves.stream().mapToInt(Cave::getVolume).sum();
                double totalCost = context.getConfigManager().calculateCost(totalVolume);

                if (context.getConfigManager().isCostEnabled() && context.getEmeraldBankManager().isAvailable()) {
                    if (!context.getEmeraldBankManager().hasBalance(player, totalCost)) {
                        processingPlayers.remove(uuid);
                        player.sendMessage(context.getConfigManager().formatMessage("error-insufficient-funds",
                                "cost", String.format("%.2f", totalCost)));
                        return;
                    }

                    context.getEmeraldBankManager().withdraw(player, totalCost);
                }

                player.sendMessage(context.getConfigManager().formatMessage("auto-start", "count", caves.size()));

                if (totalCost > 0) {
                    player.sendMessage(context.getConfigManager().formatMessage("fill-cost",
                            "cost", String.format("%.2f", totalCost)));
                }

                // すべて修復
                filler.fillCaves(caves, material, () -> {
                    processingPlayers.remove(uuid);
                    player.sendMessage(context.getConfigManager().formatMessage("auto-complete"));
                });
            });
        });
    }

    /**
     * プレイヤーの空洞リストを取得
     * @param playerUUID プレイヤーUUID
     * @return 空洞リスト
     */
    public List<Cave> getCaves(UUID playerUUID) {
        // For a player with no stored scan, a fresh empty list is returned and not stored, so
        // changes to it are lost.
        return playerCaves.getOrDefault(playerUUID, new ArrayList<>());
    }

    /**
     * 指定されたIDの空洞を取得
     * @param playerUUID プレイヤーUUID
     * @param caveId 空洞ID
     * @return 空洞（見つからない場合はnull）
     */
    public Cave getCave(UUID playerUUID, int caveId) {
        // Returns the first cave with a matching id, or null when there is no scan or no match.
        return getCaves(playerUUID).stream()
                .filter(c -> c.getId() == caveId)
                .findFirst()
                .orElse(null);
    }

    /**
     * 空洞を削除
     * @param playerUUID プレイヤーUUID
     * @param caveId 空洞ID
     */
    private void removeCave(UUID playerUUID, int caveId) {
        // removeIf mutates the list held in playerCaves in place. The scanner supplies an
        // ArrayList, so the list is mutable.
        getCaves(playerUUID).removeIf(c -> c.getId() == caveId);
    }

    /**
     * プレイヤーの空洞リストをクリア
     * @param playerUUID プレイヤーUUID
     */
    public void clearCaves(UUID playerUUID) {
        playerCaves.remove(playerUUID);
    }

    /**
     * 処理中かどうかを確認
     * @param playerUUID プレイヤーUUID
     * @return 処理中の場合true
     */
    public boolean isProcessing(UUID playerUUID) {
        return processingPlayers.contains(playerUUID);
    }

    /**
     * すべてのタスクをキャンセル
     */
    public void cancelAllTasks() {
        // Cancels the tasks in activeTasks, then clears every player's processing flag so no one
        // stays blocked.
        for (BukkitTask task : activeTasks.values()) {
            if (task != null) {
                task.cancel();
            }
        }
        activeTasks.clear();
        processingPlayers.clear();
    }

    /**
     * 周囲のチャンクの水・溶岩・空気を指定素材に置換
     * @param player プレイヤー
     * @param radius チャンクの範囲（0=1チャンク、1=3x3、2=5x5...）
     * @param material 変換先の素材
     */
    public void fillChunks(Player player, int radius, Material material) {
        UUID uuid = player.getUniqueId();

        if (processingPlayers.contains(uuid)) {
            player.sendMessage(context.getConfigManager().formatMessage("error-already-processing"));
            return;
        }

        processingPlayers.add(uuid);

        // The chunk and the player position are read once here. The count and the fill both run in
        // this same call on the calling thread, so the charged count matches the blocks selected
        // for filling.
        Chunk playerChunk = player.getLocation().getChunk();

        // まずブロック数をカウント
        int blockCount = chunkFiller.countBlocksToFill(playerChunk, radius, player.getLocation());

        // When nothing qualifies, this path builds its message from the prefix and fixed text
        // rather than from a configured message key.
        if (blockCount == 0) {
            processingPlayers.remove(uuid);
            player.sendMessage(context.getConfigManager().getPrefix()
                    .append(Component.text("変換対象のブロックがありません",
                            NamedTextColor.YELLOW)));
            return;
        }

        // コスト計算と引き出し
        double cost = context.getConfigManager().calculateCost(blockCount);
        if (context.getConfigManager().isCostEnabled() && context.getEmeraldBankManager().isAvailable()) {
            if (!context.getEmeraldBankManager().hasBalance(player, cost)) {
                processingPlayers.remove(uuid);
                player.sendMessage(context.getConfigManager().formatMessage("error-insufficient-funds",
                        "cost", String.format("%.2f", cost)));
                return;
            }

            context.getEmeraldBankManager().withdraw(player, cost);
        }

        if (cost > 0) {
            player.sendMessage(context.getConfigManager().formatMessage("fill-cost",
                    "cost", String.format("%.2f", cost)));
        }

        // 修復開始
        chunkFiller.fillChunks(player, playerChunk, radius, material, () -> {
            processingPlayers.remove(uuid);
        });
    }

    /**
     * ChunkFillerインスタンスを取得
     * @return ChunkFiller
     */
    public ChunkFiller getChunkFiller() {
        return chunkFiller;
    }
}
