/*
 * Listens for block breaks and, when the player's off-hand item is of the configured trigger type,
 * turns every lava and water block in a cube around the broken block into obsidian or cobblestone.
 * Each block it converts costs a fixed amount of experience. The settings are read from the
 * current configuration on each event, and updateConfig swaps that configuration in.
 * getFreezerItem builds a named, described item of the trigger type to hand out.
 */
package jp.evralio.terraintools.module.seiti;

import java.util.List;

import jp.evralio.terraintools.TerrainTools;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class FluidManager implements Listener {

    private final TerrainTools plugin;
    private FileConfiguration config;

    public FluidManager(TerrainTools plugin, FileConfiguration config) {
        this.plugin = plugin;
        this.config = config;
    }

    public void updateConfig(FileConfiguration newConfig) {
        this.config = newConfig;
    }

    /**
     * Builds a new stack on each call. The name and lore are for display only, because the trigger
     * check looks at the material alone.
     */
    public ItemStack getFreezerItem() {
        String triggerName = config.getString("fluid.trigger-item", "PACKED_ICE");
        Material triggerMat = Material.getMaterial(triggerName);
        // getMaterial needs the exact enum name. An unknown name falls back to PACKED_ICE here,
        // and onBlockBreak uses the same fallback.
        if (triggerMat == null) triggerMat = Material.PACKED_ICE;

        ItemStack item = new ItemStack(triggerMat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(SeitiModule.legacyItem("§b流体凍結の氷"));
            meta.lore(List.of(
                    SeitiModule.legacyItem("§7オフハンドに持って採掘すると"),
                    SeitiModule.legacyItem("§7周囲の溶岩・水を凍結します"),
                    SeitiModule.legacyItem("§7コスト: 経験値")
            ));
            item.setItemMeta(meta);
        }
        return item;
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();

        ItemStack offhand = player.getInventory().getItemInOffHand();

        String triggerName = config.getString("fluid.trigger-item", "PACKED_ICE");
        Material triggerMat = Material.getMaterial(triggerName);
        if (triggerMat == null) triggerMat = Material.PACKED_ICE;

        // Only the material type is compared, so any stack of that type triggers, whatever its
        // name or lore.
        if (offhand.getType() != triggerMat) return;

        int radius = config.getInt("fluid.radius", 2);
        int expCost = config.getInt("fluid.exp-cost", 2);

        Block center = event.getBlock();
        boolean activated = false;
        int totalCost = 0;

        // The loop covers a cube of side 2 × radius + 1. With the default radius of 2 that is 125
        // blocks, so up to 250 experience at the default cost of 2.
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    Block target = center.getRelative(x, y, z);

                    if (isLiquid(target.getType())) {
                        // Experience is checked before each block. Returning here leaves earlier
                        // conversions and charges in place, with no sound and no cost summary.
                        if (getTotalExp(player) < expCost) {
                            player.sendActionBar(SeitiModule.LEGACY.deserialize("§c経験値が足りず凍結できません！"));
                            return;
                        }

                        if (target.getType() == Material.LAVA) {
                            target.setType(Material.OBSIDIAN);
                        } else if (target.getType() == Material.WATER) {
                            target.setType(Material.COBBLESTONE);
                        }

                        // A negative amount passed to giveExp removes experience.
                        giveExp(player, -expCost);
                        totalCost += expCost;
                        activated = true;
                    }
                }
            }
        }

        // The sound and summary appear only if at least one liquid was converted and the loop ran
        // to the end.
        if (activated) {
            player.playSound(player.getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 0.5f, 1.0f);
            player.sendActionBar(SeitiModule.LEGACY.deserialize("§b冷却発動: §f消費経験値 " + totalCost));
        }
    }

    private boolean isLiquid(Material mat) {
        return mat == Material.LAVA || mat == Material.WATER;
    }

    private int getTotalExp(Player player) {
        return player.getTotalExperience();
    }

    private void giveExp(Player player, int amount) {
        player.giveExp(amount);
    }
}
