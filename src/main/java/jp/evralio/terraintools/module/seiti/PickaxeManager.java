/*
 * Creates two tagged pickaxe items and turns one block break by either of them into a square area
 * break. A right-click cycles a side length stored in the item's persistent data through that
 * pickaxe's own list of sizes. A later break reads that size, picks the plane from the face the
 * player is looking at, and breaks the square around the struck block, firing a separate break
 * event for each extra block. The areaBreaking flag is shared between onBlockBreak and the events
 * it fires. Wear for all extra blocks is then applied in one call, scaled by Unbreaking.
 */
package jp.evralio.terraintools.module.seiti;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import jp.evralio.terraintools.TerrainTools;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.RayTraceResult;

public class PickaxeManager implements Listener {

    private final TerrainTools plugin;
    /**
     * Not final so updateConfig can swap it on reload; it is read when items are made and again on
     * every area break.
     */
    private FileConfiguration config;
    /**
     * The two marker keys tell the tools apart, and only their presence is checked, never their
     * value; modeKey holds the current side length; renaming any key string leaves items already
     * handed out unrecognised.
     */
    private final NamespacedKey pickaxeKey;
    private final NamespacedKey megaPickaxeKey;
    private final NamespacedKey modeKey;
    /**
     * Drives the per-point Unbreaking rolls in damageItem.
     */
    private final Random random = new Random();
    /**
     * True while the surrounding blocks' own break events are handed out, so this listener does
     * not widen those events again.
     */
    private boolean areaBreaking;

    /**
     * Side lengths in cycle order; they are odd so the struck block sits in the middle, e.g. 7
     * gives radius 3 and offsets -3..3. Size 1 makes onBlockBreak return early, so that mode mines
     * normally.
     */
    private static final int[] DIAMOND_MODES = {1, 3, 5, 7};
    /**
     * The last entry, 21, is also the default written on new items, so the first right-click wraps
     * round to 9.
     */
    private static final int[] NETHERITE_MODES = {9, 11, 13, 15, 17, 19, 21};

    public PickaxeManager(TerrainTools plugin, FileConfiguration config) {
        this.plugin = plugin;
        this.config = config;
        this.pickaxeKey = new NamespacedKey(plugin, "seichi_pickaxe");
        this.megaPickaxeKey = new NamespacedKey(plugin, "mega_pickaxe");
        this.modeKey = new NamespacedKey(plugin, "pickaxe_mode");
    }

    /**
     * Items already handed out keep the name and lore they were made with; only new items and
     * later breaks see the new values.
     */
    public void updateConfig(FileConfiguration newConfig) {
        this.config = newConfig;
    }

    // --- アイテム生成メソッド ---

    // 通常のダイヤピッケル（1x1 ～ 7x7）
    public ItemStack getSeichiPickaxe() {
        // Mode starts at 7, the last diamond size, so the first right-click goes to 1.
        ItemStack item = new ItemStack(Material.DIAMOND_PICKAXE);
        ItemMeta meta = item.getItemMeta();

        String name = config.getString("pickaxe.name", "§6Bedrock Breaker");
        meta.displayName(SeitiModule.legacyItem(name));
        meta.lore(List.of(
                SeitiModule.legacyItem("§7右クリック: 範囲切り替え (1x1 - 7x7)"),
                SeitiModule.legacyItem("§7スニーク: 通常採掘(1x1)")
        ));

        PersistentDataContainer data = meta.getPersistentDataContainer();
        data.set(pickaxeKey, PersistentDataType.INTEGER, 1);
        data.set(modeKey, PersistentDataType.INTEGER, 7);

        item.setItemMeta(meta);
        return item;
    }

    // メガピッケル（9x9 ～ 21x21）【イベント限定】
    public ItemStack getMegaPickaxe() {
        // Same tagging as the diamond tool but with the mega marker and a starting mode of 21.
        ItemStack item = new ItemStack(Material.NETHERITE_PICKAXE);
        ItemMeta meta = item.getItemMeta();

        String name = config.getString("mega-pickaxe.name", "§c§l✦ Mega Breaker ✦");
        meta.displayName(SeitiModule.legacyItem(name));
        meta.lore(List.of(
                SeitiModule.legacyItem("§5§l【イベント限定】"),
                SeitiModule.legacyItem(""),
                SeitiModule.legacyItem("§7右クリック: 範囲切り替え"),
                SeitiModule.legacyItem("§7  §f9x9 → 11x11 → 13x13 → 15x15"),
                SeitiModule.legacyItem("§7  §f→ 17x17 → 19x19 → 21x21"),
                SeitiModule.legacyItem(""),
                SeitiModule.legacyItem("§7スニーク: 通常採掘(1x1)"),
                SeitiModule.legacyItem(""),
                SeitiModule.legacyItem("§8超大範囲の整地を可能にする伝説の道具")
        ));

        PersistentDataContainer data = meta.getPersistentDataContainer();
        data.set(megaPickaxeKey, PersistentDataType.INTEGER, 1);
        data.set(modeKey, PersistentDataType.INTEGER, 21);

        item.setItemMeta(meta);
        return item;
    }

    // --- イベント処理 ---

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Left clicks are ignored here, so block breaking is left to onBlockBreak.
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        if (item == null || !item.hasItemMeta()) return;

        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer data = meta.getPersistentDataContainer();

        // 通常のダイヤピッケルの処理
        if (item.getType() == Material.DIAMOND_PICKAXE && data.has(pickaxeKey, PersistentDataType.INTEGER)) {
            // The event is cancelled so the click only switches mode and does not also act on the
            // clicked block.
            event.setCancelled(true);
            // A missing mode tag counts as 7, the diamond default, which getNextMode turns into 1.
            int currentSize = data.getOrDefault(modeKey, PersistentDataType.INTEGER, 7);
            int nextSize = getNextMode(currentSize, DIAMOND_MODES);

            data.set(modeKey, PersistentDataType.INTEGER, nextSize);
            // Writes the changed meta back onto the held stack; without this the new mode would
            // not be kept.
            item.setItemMeta(meta);

            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.5f);
            player.sendActionBar(SeitiModule.LEGACY.deserialize("§e採掘モード: §f" + nextSize + "x" + nextSize));
        }

        // メガピッケルの処理
        else if (item.getType() == Material.NETHERITE_PICKAXE && data.has(megaPickaxeKey, PersistentDataType.INTEGER)) {
            event.setCancelled(true);
            int currentSize = data.getOrDefault(modeKey, PersistentDataType.INTEGER, 21);
            int nextSize = getNextMode(currentSize, NETHERITE_MODES);

            data.set(modeKey, PersistentDataType.INTEGER, nextSize);
            item.setItemMeta(meta);

            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.2f);
            player.sendActionBar(SeitiModule.LEGACY.deserialize("§c§l【MEGA】§e採掘モード: §f" + nextSize + "x" + nextSize));
        }
    }

    /**
     * Returns the entry after current, wrapping at the end: for 7 in DIAMOND_MODES the index is 3
     * and (3+1)%4 gives 0, so the result is 1. A value not in the list, such as 9 on a diamond
     * tool, restarts at the first entry.
     */
    private int getNextMode(int current, int[] modes) {
        for (int i = 0; i < modes.length; i++) {
            if (modes[i] == current) {
                return modes[(i + 1) % modes.length];
            }
        }
        return modes[0];
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();

        // Break events fired by the loop below land here too; returning while areaBreaking is set
        // stops each of them from starting another area break.
        if (areaBreaking || !item.hasItemMeta()) return;

        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer data = meta.getPersistentDataContainer();

        // どちらのピッケルかを判定
        boolean isDiamond = item.getType() == Material.DIAMOND_PICKAXE && data.has(pickaxeKey, PersistentDataType.INTEGER);
        boolean isNetherite = item.getType() == Material.NETHERITE_PICKAXE && data.has(megaPickaxeKey, PersistentDataType.INTEGER);

        if (!isDiamond && !isNetherite) return;

        // Sneaking gives a plain single-block break.
        if (player.isSneaking()) return;

        // Mode 1 or any smaller stored value falls back to normal mining.
        int size = data.getOrDefault(modeKey, PersistentDataType.INTEGER, isDiamond ? 7 : 21);
        if (size <= 1) return;

        Block centerBlock = event.getBlock();
        // The face hit within 5 blocks decides the plane; with no hit the default UP gives a
        // horizontal layer.
        RayTraceResult trace = player.rayTraceBlocks(5);
        BlockFace face = BlockFace.UP;
        if (trace != null && trace.getHitBlockFace() != null) {
            face = trace.getHitBlockFace();
        }

        List<Block> blocks = getSurroundingBlocks(centerBlock, face, size);

        // 耐久消費設定の取得（ピッケルの種類によって切り替え）
        String configKey = isNetherite ? "mega-pickaxe.durability-cost" : "pickaxe.durability-cost";
        // A flat extra amount added once per area break, not per block: 3 by default for the mega
        // tool and 1 for the diamond one.
        int extraDurability = config.getInt(configKey, isNetherite ? 3 : 1);
        boolean dropAtFeet = config.getBoolean("pickup.drop-at-feet", true);

        int count = 0;
        // Set just before the loop and cleared right after it, so only events fired from this loop
        // are skipped by the guard above.
        areaBreaking = true;
        for (Block b : blocks) {
            // The event's own block is skipped here because the server breaks it and applies the
            // tool's normal wear for it. Unbreakable blocks such as bedrock, any air and liquids
            // are never counted.
            if (b.getType().getHardness() < 0 || b.getType().isAir() || b.isLiquid() || b.equals(centerBlock)) continue;

            // Each block gets its own break event, so protection plugins can refuse it.
            BlockBreakEvent blockEvent = new BlockBreakEvent(b, player);
            Bukkit.getPluginManager().callEvent(blockEvent);
            if (blockEvent.isCancelled()) continue;

            // With drops at the feet, the block's drops are spawned by the player and the block
            // turned to air; otherwise it breaks in place with normal drops.
            if (dropAtFeet) {
                breakBlockAndDropAtFeet(b, item, player);
            } else {
                b.breakNaturally(item);
            }
            // Only blocks that were actually broken are counted, so cancelled or skipped ones cost
            // no wear.
            count++;
        }
        areaBreaking = false;

        // The struck block is still in place while the event runs, so its drops can be computed
        // here; the event's own drops are turned off so they are not spawned twice.
        if (dropAtFeet && centerBlock.getType() != Material.BEDROCK) {
            event.setDropItems(false);
            dropItemsAtFeet(centerBlock.getDrops(item), player);
        }

        // Example: a full 7x7 layer of stone breaks 48 extra blocks, plus the diamond cost of 1,
        // giving 49 wear rolls.
        if (count > 0) {
            damageItem(item, count + extraDurability, player);
        }
    }

    /**
     * Drops are taken before the block becomes air, since afterwards there is nothing left to
     * drop.
     */
    private void breakBlockAndDropAtFeet(Block block, ItemStack tool, Player player) {
        dropItemsAtFeet(block.getDrops(tool), player);
        block.setType(Material.AIR);
    }

    /**
     * Each drop is spawned at the player's location with pickup delay 0, so it can be collected at
     * once.
     */
    private void dropItemsAtFeet(Collection<ItemStack> drops, Player player) {
        for (ItemStack drop : drops) {
            Item droppedItem = player.getWorld().dropItemNaturally(player.getLocation(), drop);
            droppedItem.setPickupDelay(0);
        }
    }

    /**
     * Builds the size-by-size square through the center in the plane across the hit face, center
     * included; for 21 the radius is 10 and the list has 441 blocks. A face outside the six listed
     * returns an empty list.
     */
    private List<Block> getSurroundingBlocks(Block center, BlockFace face, int size) {
        List<Block> blocks = new ArrayList<>();
        int radius = size / 2;

        if (face == BlockFace.UP || face == BlockFace.DOWN) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    blocks.add(center.getRelative(x, 0, z));
                }
            }
        } else if (face == BlockFace.NORTH || face == BlockFace.SOUTH) {
            for (int x = -radius; x <= radius; x++) {
                for (int y = -radius; y <= radius; y++) {
                    blocks.add(center.getRelative(x, y, 0));
                }
            }
        } else if (face == BlockFace.EAST || face == BlockFace.WEST) {
            for (int z = -radius; z <= radius; z++) {
                for (int y = -radius; y <= radius; y++) {
                    blocks.add(center.getRelative(0, y, z));
                }
            }
        }
        return blocks;
    }

    /**
     * Each of the amount points is kept with chance 1 in (Unbreaking level + 1): with Unbreaking
     * III that is 1 in 4, so 49 rolls keep about 12 on average. Nothing happens if the item's meta
     * is not Damageable.
     */
    private void damageItem(ItemStack item, int amount, Player player) {
        if (item.getItemMeta() instanceof Damageable damageable) {
            int unbreakingLevel = item.getEnchantmentLevel(Enchantment.UNBREAKING);
            int damageToApply = 0;
            for (int i = 0; i < amount; i++) {
                if (random.nextInt(unbreakingLevel + 1) == 0) {
                    damageToApply++;
                }
            }

            if (damageToApply == 0) return;

            int newDamage = damageable.getDamage() + damageToApply;
            damageable.setDamage(newDamage);
            item.setItemMeta(damageable);

            // Once damage reaches the material's maximum durability the stack is emptied and the
            // break sound plays.
            if (newDamage >= item.getType().getMaxDurability()) {
                item.setAmount(0);
                player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 1f, 1f);
            }
        }
    }
}
