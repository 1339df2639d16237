/*
 * Replaces every air location recorded in a cave with one material, either all in one call or
 * spread across server ticks, depending on configuration. fillCave either loops over the cave's
 * air list directly, or starts a repeating task that moves a shared index forward by up to
 * blocksPerTick each tick and then fires the completion callback. fillCaves chains caves through
 * that callback, so each cave starts only after the previous one has finished, in list order.
 */
package jp.evralio.terraintools.module.cave;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * 空洞を修復するクラス
 */
public class CaveFiller {

    private final CaveContext context;

    public CaveFiller(CaveContext context) {
        this.context = context;
    }

    /**
     * 空洞を修復（設定により分割実行）
     * @param cave 修復する空洞
     * @param material 埋める素材
     * @param onComplete 完了時のコールバック
     * @param onProgress 進捗状況のコールバック（current, total）
     */
    public void fillCave(Cave cave, Material material, Runnable onComplete, Consumer<int[]> onProgress) {
        List<Location> airBlocks = cave.getAirBlocks();
        int totalBlocks = airBlocks.size();
        int blocksPerTick = context.getConfigManager().getBlocksPerTick();

        if (context.getConfigManager().isAsyncProcessing()) {
            // ティックごとに分割して処理
            new BukkitRunnable() {
                // The index lives in the anonymous runnable, so it carries over between ticks and
                // marks where the next tick resumes.
                int index = 0;

                @Override
                public void run() {
                    int processed = 0;
                    // Example: 250 air blocks with blocksPerTick 100 are set as 100, 100, then 50,
                    // and the third tick ends the task. An empty cave finishes on its first tick.
                    while (index < totalBlocks && processed < blocksPerTick) {
                        Location loc = airBlocks.get(index);
                        // Passing false sets the block without applying physics to it.
                        loc.getBlock().setType(material, false);
                        index++;
                        processed++;
                    }

                    if (onProgress != null) {
                        onProgress.accept(new int[]{index, totalBlocks});
                    }

                    // The task cancels itself before the callback runs, so a chained fill started
                    // from the callback runs alongside no leftover timer.
                    if (index >= totalBlocks) {
                        cancel();
                        if (onComplete != null) {
                            onComplete.run();
                        }
                    }
                }
            }.runTaskTimer(context.getPlugin(), 0L, 1L);
        } else {
            // 同期処理（一度に実行）
            for (Location loc : airBlocks) {
                loc.getBlock().setType(material, false);
            }
            if (onComplete != null) {
                onComplete.run();
            }
        }
    }

    /**
     * 複数の空洞を修復
     * @param caves 修復する空洞リスト
     * @param material 埋める素材
     * @param onComplete 完了時のコールバック
     */
    public void fillCaves(List<Cave> caves, Material material, Runnable onComplete) {
        if (caves.isEmpty()) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }

        // 最初の空洞から順に処理
        fillCaveRecursive(caves, 0, material, onComplete);
    }

    /**
     * Each next cave is started from the previous cave's completion callback. In tick mode this
     * returns to the scheduler between caves. In synchronous mode the callback runs inside
     * fillCave, so call depth grows with the number of caves.
     */
    private void fillCaveRecursive(List<Cave> caves, int index, Material material, Runnable onComplete) {
        if (index >= caves.size()) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }

        // No progress callback is passed for chained fills, so only completion is observed.
        fillCave(caves.get(index), material, () -> {
            // 次の空洞を処理
            fillCaveRecursive(caves, index + 1, material, onComplete);
        }, null);
    }
}
