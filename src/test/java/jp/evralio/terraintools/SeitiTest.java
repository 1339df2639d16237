/*
 * Exercises the seiti module's /sa command and its tools: pickaxe modes and area mining, the mega
 * pickaxe, the fluid freezer, the area-delete wand, trash settings, reload and the refusals. Each
 * test starts without the bank plugin. Actions go through helpers that tick until idle and return
 * the chat lines added meanwhile, and the checks look at blocks, inventory slots, tool damage and
 * experience.
 */
package jp.evralio.terraintools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.junit.jupiter.api.Test;

class SeitiTest extends PluginTest {

    /**
     * Collects only the main player's new messages.
     */
    private String act(Runnable action) {
        return said(player.messages, action);
    }

    /**
     * The freezer test passes a null face.
     */
    private String breakAt(int x, int y, int z, BlockFace face) {
        return act(() -> server.breakBlock(player, server.getWorld().getBlockAt(x, y, z), face));
    }

    /**
     * left picks a left click, otherwise a right click, on the given block.
     */
    private String click(boolean left, int x, int y, int z) {
        return act(() -> server.click(player, left, server.getWorld().getBlockAt(x, y, z)));
    }

    /**
     * Wear is read as the Damageable meta's damage value.
     */
    private static int damage(ItemStack item) {
        return ((Damageable) item.getItemMeta()).getDamage();
    }

    private static String name(ItemStack item) {
        // The plain serializer drops colour styling, so a name set from "§6Reloaded Breaker"
        // compares as "Reloaded Breaker".
        return PlainTextComponentSerializer.plainText().serialize(item.getItemMeta().displayName());
    }

    @Test
    void helpShowsTheMegapickaxeAndReloadLinesOnlyWithTheirPermissions() throws Exception {
        start(false);
        // Not an op, so Guest holds none of the module's permissions.
        Player guest = server.addPlayer("Guest", false);

        assertTrue(run("sa").contains("/sa megapickaxe"));
        assertTrue(run("sa unknown").contains("/sa reload"));
        String guestHelp = run(guest, "sa");
        assertTrue(guestHelp.contains("/sa pickaxe"));
        assertFalse(guestHelp.contains("/sa megapickaxe"));
        assertFalse(guestHelp.contains("/sa reload"));
        // This one permission is enough for the megapickaxe help line.
        guest.addPermission("seitiassist.command.megapickaxe");
        assertTrue(run(guest, "sa").contains("/sa megapickaxe"));
    }

    @Test
    void pickaxeCyclesItsSizeAndMinesTheSquareInThePlaneOfTheFaceHit() throws Exception {
        start(false);
        run("sa pickaxe");

        // A left click on no block changes the mode, and the reply names the new one: 1x1 first,
        // then 3x3.
        assertEquals("[action bar] 採掘モード: 1x1", act(() -> server.click(player, false, null)));
        assertEquals("[action bar] 採掘モード: 3x3", act(() -> server.click(player, false, null)));
        // The WEST face puts the 3x3 in the y-z plane at x=3: y 61 to 63, z -1 to 1.
        breakAt(3, 62, 0, BlockFace.WEST);

        assertEquals(9, count(Material.AIR, 3, 61, -1, 3, 63, 1));
        // Slot 0 holds the pickaxe, so the 9 stone gathered from the break land in slot 1.
        ItemStack drops = player.getInventory().getItem(1);
        assertEquals(Material.STONE, drops.getType());
        assertEquals(9, drops.getAmount());
        // Eight blocks beside the one the server breaks, plus pickaxe.durability-cost 1.
        assertEquals(9, damage(player.getInventory().getItemInMainHand()));

        // The NORTH face puts the square in the x-y plane at z=0, spanning y -64 to -62; the 3
        // bedrock blocks at y -64 stay, so 6 turn to air.
        breakAt(3, -63, 0, BlockFace.NORTH);
        assertEquals(3, count(Material.BEDROCK, 2, -64, 0, 4, -62, 0));
        assertEquals(6, count(Material.AIR, 2, -64, 0, 4, -62, 0));
        // Five blocks beside the centre, bedrock left out, plus 1.
        assertEquals(15, damage(player.getInventory().getItemInMainHand()));

        // While sneaking, only the block hit breaks and no extra wear is added.
        player.setSneaking(true);
        breakAt(6, 62, 0, BlockFace.WEST);
        assertEquals(1, count(Material.AIR, 6, 61, -1, 6, 63, 1));
        assertEquals(15, damage(player.getInventory().getItemInMainHand()));
    }

    @Test
    void pickaxeWearIsLoweredByUnbreakingAndBreaksTheToolAtItsMaximum() throws Exception {
        start(false);
        run("sa pickaxe");
        PlayerInventory inventory = player.getInventory();
        ItemStack pickaxe = inventory.getItemInMainHand();
        // At this Unbreaking level the test expects less than the 9 wear that a 3x3 break would
        // add.
        pickaxe.addUnsafeEnchantment(Enchantment.UNBREAKING, 1000);
        act(() -> server.click(player, false, null));
        act(() -> server.click(player, false, null));

        breakAt(3, 62, 0, BlockFace.WEST);
        assertTrue(damage(pickaxe) < 9);

        run("sa pickaxe");
        inventory.setHeldItemSlot(2);
        Damageable worn = (Damageable) inventory.getItemInMainHand().getItemMeta();
        // Only 5 uses are left, and the test expects the break to use them up and remove the tool
        // from slot 2.
        worn.setDamage(Material.DIAMOND_PICKAXE.getMaxDurability() - 5);
        inventory.getItemInMainHand().setItemMeta(worn);
        breakAt(6, 62, 0, BlockFace.WEST);
        assertNull(inventory.getItem(2));
    }

    /** Another plug-in's protection: refuses every break at y=61. */
    public static class Protection implements Listener {
        @EventHandler
        public void onBreak(BlockBreakEvent event) {
            // Every other break is allowed, so only the y 61 row is protected.
            event.setCancelled(event.getBlock().getY() == 61);
        }
    }

    @Test
    void pickaxeLeavesLiquidsAirAndTheBlocksAnotherPluginProtects() throws Exception {
        start(false);
        run("sa pickaxe");
        act(() -> server.click(player, false, null));
        act(() -> server.click(player, false, null));
        // Water beside the centre, which the pickaxe must leave.
        run("fill 3 62 1 3 62 1 water");
        run("fill 3 63 1 3 63 1 cave_air");
        // Registered under TerrainTools so that the listener hears the breaks made while the
        // pickaxe works.
        server.getPluginManager().registerEvents(new Protection(), server.getPluginManager().getPlugin("TerrainTools"));

        breakAt(3, 62, 0, BlockFace.WEST);

        assertEquals(Material.WATER, server.getWorld().getType(3, 62, 1));
        // The whole y 61 row is still stone.
        assertEquals(3, count(Material.STONE, 3, 61, -1, 3, 61, 1));
        // Only the three stone blocks at y=62 and 63 beside the centre go, plus pickaxe.durability-cost 1.
        assertEquals(4, damage(player.getInventory().getItemInMainHand()));
    }

    @Test
    void megaPickaxeStartsItsCycleAtNineByNine() throws Exception {
        start(false);
        // The short form mp gives the mega pickaxe.
        run("sa mp");

        assertEquals(Material.NETHERITE_PICKAXE, player.getInventory().getItemInMainHand().getType());
        // The mega cycle's first step is 9x9, not 1x1.
        assertTrue(act(() -> server.click(player, false, null)).contains("【MEGA】採掘モード: 9x9"));
        breakAt(3, 60, 0, BlockFace.EAST);
        // Centred on y 60, the 9x9 spans y 56 to 64 and z -4 to 4; the count stops at y 63, so 8
        // rows of 9 make 72.
        assertEquals(72, count(Material.AIR, 3, 56, -4, 3, 63, 4));
    }

    @Test
    void freezerTurnsLavaAndWaterForExperienceAndStopsWhenItRunsShort() throws Exception {
        start(false);
        run("sa fluid");
        PlayerInventory inventory = player.getInventory();
        // The freezer is moved from slot 0 to the off hand, and slot 0 is emptied.
        inventory.setItemInOffHand(inventory.getItem(0));
        inventory.setItem(0, null);
        run("fill 5 60 5 6 60 5 water");
        run("fill 5 60 6 6 60 6 lava");
        // The xp command grants experience points, so the player starts with 5.
        run("xp 5");

        // 5 points paid for two conversions and left 1, too few for the rest.
        assertTrue(breakAt(5, 61, 5, null).contains("経験値が足りず凍結できません"));
        assertEquals(1, player.getTotalExperience());
        assertEquals(2, count(Material.COBBLESTONE, 5, 60, 5, 6, 60, 6) + count(Material.OBSIDIAN, 5, 60, 5, 6, 60, 6));

        run("xp 10");
        // 1 + 10 = 11, minus the 4 reported, leaves 7.
        assertTrue(breakAt(5, 61, 6, null).contains("冷却発動: 消費経験値 4"));
        assertEquals(7, player.getTotalExperience());
        assertEquals(2, count(Material.COBBLESTONE, 5, 60, 5, 6, 60, 6));
        // All four fluid blocks are now converted: 2 cobblestone and 2 obsidian.
        assertEquals(2, count(Material.OBSIDIAN, 5, 60, 5, 6, 60, 6));
    }

    @Test
    void wandCornersSetTheSelectionThatCleanDeletesKeepingBedrock() throws Exception {
        start(false);
        run("sa wand");
        assertTrue(run("sa clean").contains("範囲が選択されていません"));

        // A left click sets corner 1, and a right click sets corner 2.
        assertTrue(click(true, 10, 60, 10).contains("地点1を設定しました: 10, 60, 10"));
        assertTrue(click(false, 11, 61, 11).contains("地点2を設定しました: 11, 61, 11"));
        // The box from (10,60,10) to (11,61,11) includes its corners: 2x2x2 = 8.
        assertTrue(run("sa clean").contains("8 ブロックを削除しました"));
        assertEquals(8, count(Material.AIR, 10, 60, 10, 11, 61, 11));

        click(true, 10, -64, 10);
        click(false, 11, -63, 11);
        // Of the 8 blocks from y -64 to -63, the 4 bedrock stay and are not counted.
        assertTrue(run("sa clean").contains("4 ブロックを削除しました"));
        assertEquals(4, count(Material.BEDROCK, 10, -64, 10, 11, -63, 11));
    }

    @Test
    void trashSettingsThrowAwayPickedUpItemsOfTheChosenKinds() throws Exception {
        start(false);
        run("sa trash");
        // A stack of 64 is placed, but only its kind is stored.
        player.getOpenInventory().addItem(new ItemStack(Material.STONE, 64));
        assertTrue(act(player::closeInventory).contains("ゴミ箱設定を保存しました（1 種類）"));

        // Both drops land at the player's feet; the stone is thrown away and the dirt is picked up
        // into slot 0, leaving slot 1 empty.
        server.getWorld().dropItemNaturally(player.getLocation(), new ItemStack(Material.STONE, 5));
        server.getWorld().dropItemNaturally(player.getLocation(), new ItemStack(Material.DIRT, 5));
        server.tickUntilIdle();

        assertEquals(Material.DIRT, player.getInventory().getItem(0).getType());
        assertNull(player.getInventory().getItem(1));
        run("sa trash");
        // Reopening shows a single stone, since only kinds are kept.
        assertEquals(1, player.getOpenInventory().getItem(0).getAmount());
        assertEquals(Material.STONE, player.getOpenInventory().getItem(0).getType());
    }

    @Test
    void reloadGivesTheNewSettingsToTheManagers() throws Exception {
        start(false);
        editConfig("seiti.yml", "§6Bedrock Breaker", "§6Reloaded Breaker");
        editConfig("seiti.yml", "§d範囲削除の杖", "§dReloaded Wand");
        // The freezer's trigger item, which later appears in slot 2.
        editConfig("seiti.yml", "trigger-item: PACKED_ICE", "trigger-item: OBSIDIAN");
        editConfig("seiti.yml", "drop-at-feet: true", "drop-at-feet: false");

        assertTrue(run("sa reload").contains("設定をリロードしました"));
        run("sa pickaxe");
        run("sa wand");
        run("sa fluid");

        PlayerInventory inventory = player.getInventory();
        assertEquals("Reloaded Breaker", name(inventory.getItem(0)));
        assertEquals("Reloaded Wand", name(inventory.getItem(1)));
        assertEquals(Material.OBSIDIAN, inventory.getItem(2).getType());
        breakAt(3, 62, 0, BlockFace.WEST);
        // Slots 0 to 2 hold the three tools, so 3 is the first free slot; with drop-at-feet off,
        // no mined stone reaches it.
        assertNull(inventory.getItem(3));
    }

    @Test
    void refusesWithoutPermissionAnUnknownPlayerAndConsoleWithoutTarget() throws Exception {
        start(false);
        Player guest = server.addPlayer("Guest", false);

        assertTrue(run(guest, "sa pickaxe").contains("権限がありません"));
        assertNull(guest.getInventory().getItem(0));
        assertTrue(run("sa wand Nobody").contains("プレイヤーが見つかりません: Nobody"));
        // Given by the console, wand needs a target player, while trash needs the sender to be a
        // player.
        assertTrue(console("sa wand").contains("ターゲットを指定してください"));
        assertTrue(console("sa trash").contains("プレイヤーのみ実行可能です"));
        // A named target lets the console give the wand, and it lands in Guest's first slot.
        assertTrue(console("sa wand Guest").contains("Guest に杖を付与しました"));
        assertEquals(Material.BLAZE_ROD, guest.getInventory().getItem(0).getType());
    }
}
