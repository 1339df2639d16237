/*
 * Drives /caveerase end to end through PluginTest's server with one op player. Most tests build
 * water pools with air pockets inside, then check chat replies, blocks and emerald balances. Tests
 * about cost enable the bank plugin before TerrainTools loads. Message checks match pieces of the
 * default texts in cave.yml, and several tests edit that file and reload it before acting.
 */
package jp.evralio.terraintools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import jp.casinoplugin.api.EmeraldAPI;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class CaveEraseTest extends PluginTest {

    /** A 7x7 pool, 8 deep, in the stone, with a 3x3x3 air pocket in its middle. */
    private void buildPool(int x, int z) {
        // Water fills y 55 to 62 around (x, z), all below the player's feet at y 64.
        run("fill " + (x - 3) + " 55 " + (z - 3) + " " + (x + 3) + " 62 " + (z + 3) + " water");
        // Carves a 3x3x3 air pocket at y 57 to 59 with water on every side: volume 27, centre (x,
        // 58, z).
        run("fill " + (x - 1) + " 57 " + (z - 1) + " " + (x + 1) + " 59 " + (z + 1) + " air");
    }

    private int pocket(Material type, int x, int z) {
        // 27 means the whole pocket holds that type.
        return count(type, x - 1, 57, z - 1, x + 1, 59, z + 1);
    }

    @Test
    void scanFindsEachPocketUnderWaterOnce() throws Exception {
        start(false);
        // Before the pool is built the scan finds nothing, so the single cave found next comes
        // from the pool.
        assertTrue(run("caveerase scan 10").contains("空洞は見つかりませんでした"));

        buildPool(0, 0);
        String said = run("caveerase scan 10");

        assertTrue(said.contains("半径 10 ブロックの空洞を検索しています"), said);
        assertTrue(said.contains("1 個の空洞が見つかりました"), said);
    }

    @Test
    void listShowsTheKeptCavesWithVolumeAndCentre() throws Exception {
        start(false);
        assertTrue(run("caveerase list").contains("空洞リストは空です"));

        buildPool(0, 0);
        run("caveerase scan 10");

        // Ids start at 1, and (0, 58, 0) is the pocket's middle block.
        assertTrue(run("caveerase list").contains("#1 - 27 ブロック, 中心 (0, 58, 0)"));
    }

    @Test
    void fillFillsTheCaveAndDropsItFromTheList() throws Exception {
        start(false);
        buildPool(0, 0);
        run("caveerase scan 10");

        assertTrue(run("caveerase fill 1 cobblestone").contains("空洞 #1 を埋めました"));
        assertEquals(27, pocket(Material.COBBLESTONE, 0, 0));
        // A filled cave is removed from the kept list.
        assertTrue(run("caveerase list").contains("空洞リストは空です"));
    }

    @Test
    void fillRefusesAnUnknownCaveAndAMaterialThatIsNotAllowed() throws Exception {
        start(false);
        buildPool(0, 0);
        run("caveerase scan 10");

        assertTrue(run("caveerase fill 9").contains("ID 9 の空洞はありません"));
        // The id can't be parsed, yet the reply names it the same way as a missing id.
        assertTrue(run("caveerase fill one").contains("ID one の空洞はありません"));
        // obsidian is a real material outside the allowed fills, and "nothing" is no material at
        // all; after all four refusals the pocket is still air.
        assertTrue(run("caveerase fill 1 obsidian").contains("使用できない素材です: obsidian"));
        assertTrue(run("caveerase fill 1 nothing").contains("使用できない素材です: nothing"));
        assertEquals(27, pocket(Material.AIR, 0, 0));
    }

    @Test
    void aPlayerWhoseScanRunsIsRefusedAnotherOperation() throws Exception {
        start(false);
        buildPool(0, 0);
        // dispatch does not tick, so the scan is still processing when the next command arrives;
        // run then ticks until idle and the scan finishes.
        server.dispatch(player, "caveerase scan 10");

        assertTrue(run("caveerase auto 10").contains("処理中です"));
        assertTrue(player.messages.stream().anyMatch(m -> m.contains("1 個の空洞が見つかりました")));
    }

    @Test
    void autoFillsEveryCaveFoundForOneTotalCost() throws Exception {
        start(true);
        buildPool(0, 0);
        buildPool(20, 0);
        // With 100 deposited, the balance afterwards shows exactly what the fill took.
        EmeraldAPI.deposit(player.getUniqueId(), 100);

        String said = run("caveerase auto 30 dirt");

        assertTrue(said.contains("2 個の空洞を埋めています"), said);
        assertEquals(27, pocket(Material.DIRT, 0, 0));
        assertEquals(27, pocket(Material.DIRT, 20, 0));
        // 54 blocks at 0.1 are 5.4, rounded to 5 once; two charges of 2.7 would take 6.
        assertEquals(95, EmeraldAPI.getBalance(player.getUniqueId()));
    }

    @Test
    void chunkConvertsFluidsAndAirBelowTheFeetAndKeepsProtectedBlocks() throws Exception {
        start(false);
        // The chunk has nothing to convert before any fluids are placed.
        assertTrue(run("caveerase chunk").contains("変換対象のブロックがありません"));

        // A 2x2x4 water column, 16 blocks, all of which turn to stone.
        run("fill 2 60 2 3 63 3 water");
        run("fill 5 60 5 5 63 5 lava");
        // These blocks are at or above the player's feet at y 64, so they are left as water.
        run("fill 8 64 8 8 66 8 water");
        // The water below the player: 3 of its 4 blocks lie outside the 2-block protection radius,
        // so 16 + 3 gives the 19 reported.
        run("fill 0 60 0 0 63 0 water");
        // Protecting lava keeps all 4 blocks of the x=5 column.
        editConfig("cave.yml", "protected-blocks: []", "protected-blocks: [LAVA]");
        editConfig("cave.yml", "player-protection-radius: 0", "player-protection-radius: 2");
        // The edits take effect only after the reload.
        run("caveerase reload");
        String said = run("caveerase chunk 0 stone");

        assertTrue(said.contains("1 チャンクの 19 ブロックを変換します"), said);
        assertTrue(said.contains("19 ブロックの変換が完了しました"), said);
        assertEquals(16, count(Material.STONE, 2, 60, 2, 3, 63, 3));
        // Only y=63 of the column below the player at 0.5 64 0.5 is within 2 blocks.
        assertEquals(Material.WATER, server.getWorld().getType(0, 63, 0));
        assertEquals(3, count(Material.STONE, 0, 60, 0, 0, 62, 0));
        assertEquals(4, count(Material.LAVA, 5, 60, 5, 5, 63, 5));
        assertEquals(3, count(Material.WATER, 8, 64, 8, 8, 66, 8));
    }

    @Test
    void chunkReachesTheChunksAroundWithinTheRadiusAndReportsProgress() throws Exception {
        start(false);
        // Radius 1 around chunk (0, 0) covers chunks -1 to 1, which is blocks -16 to 31 on both
        // axes: 48x48.
        run("fill -16 63 -16 31 63 31 water");

        run("caveerase chunk 1 dirt");

        assertEquals(48 * 48, count(Material.DIRT, -16, 63, -16, 31, 63, 31));
        // 6 is above the chunk maximum of 5.
        assertTrue(run("caveerase chunk 6").contains("0 から 5 までの整数"));

        // Standing at y=120, the air from y=64 to 119 of the chunk is below the feet: 14336 blocks.
        run("tp 8 120 8");
        // 10000 of 14336 is 69.75%, which the test expects as 69.
        assertTrue(run("caveerase chunk 0 dirt").contains("進捗: 10000/14336 (69%)"));
        // 16 * 16 * 56 = 14336, every air block from y 64 to 119.
        assertEquals(16 * 16 * 56, count(Material.DIRT, 0, 64, 0, 15, 119, 15));
        // The block at the player's feet, y 120, is not converted.
        assertEquals(Material.AIR, server.getWorld().getType(8, 120, 8));
    }

    @Test
    void clearForgetsTheKeptCaves() throws Exception {
        start(false);
        buildPool(0, 0);
        run("caveerase scan 10");

        run("caveerase clear");

        assertTrue(run("caveerase list").contains("空洞リストは空です"));
    }

    @Test
    void reloadReadsCaveYmlAgain() throws Exception {
        start(false);
        buildPool(0, 0);
        // A minimum of 30 is above the pocket's 27, so once reloaded the pocket is no longer a
        // cave.
        editConfig("cave.yml", "min-cave-volume: 10", "min-cave-volume: 30");

        // The console can run reload, unlike the other subcommands.
        assertTrue(console("caveerase reload").contains("設定を再読み込みしました"));
        assertTrue(run("caveerase scan 10").contains("空洞は見つかりませんでした"));
    }

    @Test
    void tabCompletionOffersSubcommandsThenAllowedMaterials() throws Exception {
        start(false);

        assertEquals(List.of("scan"), server.tabComplete(player, "caveerase s"));
        assertEquals(List.of("chunk", "clear"), server.tabComplete(player, "caveerase c"));
        // The order follows the allowed-fill list in cave.yml.
        assertEquals(List.of("stone", "cobblestone", "dirt", "deepslate"), server.tabComplete(player, "caveerase fill 1 "));
        assertEquals(List.of("deepslate"), server.tabComplete(player, "caveerase chunk 2 de"));
        // Completion is only offered for the first and third words, so "scan " offers nothing.
        assertEquals(List.of(), server.tabComplete(player, "caveerase scan "));
    }

    @Test
    void costTakesTheLargestDiscountWhoseThresholdTheVolumeReaches() throws Exception {
        start(true);
        buildPool(0, 0);
        editConfig("cave.yml", "per-block: 0.1", "per-block: 1");
        // Thresholds become 10 at 50%, 20 at 10% and 28 at 90%; 27 reaches 10 and 20 but not 28,
        // and the expected cost uses 50%, the largest reached discount.
        editConfig("cave.yml", "1000: 0.1\n    10000: 0.2", "10: 0.5\n    20: 0.1\n    28: 0.9");
        run("caveerase reload");
        run("caveerase scan 10");
        EmeraldAPI.deposit(player.getUniqueId(), 20);

        // 27 blocks at 1 with 50% off are 13.5, withdrawn as 14.
        assertTrue(run("caveerase fill 1").contains("費用: 13.50 エメラルド"));
        // 20 - 14 = 6.
        assertEquals(6, EmeraldAPI.getBalance(player.getUniqueId()));
        assertEquals(27, pocket(Material.STONE, 0, 0));
    }

    @Test
    void aShortBalanceRefusesTheFillAndTakesNothing() throws Exception {
        start(true);
        buildPool(0, 0);
        run("caveerase scan 10");
        EmeraldAPI.deposit(player.getUniqueId(), 2);

        // 27 * 0.1 = 2.70 is more than the 2 held, so nothing is taken and the cave is kept.
        assertTrue(run("caveerase fill 1").contains("エメラルドが足りません（必要: 2.70）"));
        assertEquals(27, pocket(Material.AIR, 0, 0));
        assertEquals(2, EmeraldAPI.getBalance(player.getUniqueId()));
        assertTrue(run("caveerase list").contains("#1 - 27 ブロック"));
    }

    @Test
    void theCommandRefusesConsoleAndBadRadii() throws Exception {
        start(false);

        assertTrue(console("caveerase scan").contains("プレイヤーのみ実行可能です"));
        // The typed text is echoed and the maximum is 200.
        assertTrue(run("caveerase scan ten").contains("半径は 0 から 200 までの整数で指定してください: ten"));
        assertTrue(run("caveerase auto 201").contains("半径は 0 から 200 までの整数で指定してください: 201"));
        assertTrue(run("caveerase unknown").contains("/caveerase scan"));
    }
}
