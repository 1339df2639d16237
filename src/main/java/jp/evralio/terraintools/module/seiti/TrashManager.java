package jp.evralio.terraintools.module.seiti;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import jp.evralio.terraintools.TerrainTools;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Listener for the trash settings: /sa trash opens an inventory holding one item of each kind the
 * player throws away, what lies in it on closing becomes the new choice, and items of those kinds are
 * thrown away instead of being picked up. The choices are kept per player while the server runs.
 */
public class TrashManager implements Listener {

    private final TerrainTools plugin;
    private FileConfiguration config;
    /**
     * A player with no entry throws nothing away. After closing an empty settings inventory, the
     * empty set does the same.
     */
    private final Map<UUID, Set<Material>> trashTypes = new HashMap<>();
    /**
     * The settings inventory each player has open, so that closing another inventory changes nothing.
     */
    private final Map<UUID, Inventory> openSettings = new HashMap<>();

    public TrashManager(TerrainTools plugin, FileConfiguration config) {
        this.plugin = plugin;
        this.config = config;
    }

    public void updateConfig(FileConfiguration newConfig) {
        this.config = newConfig;
    }

    // ゴミ箱設定を開く
    public void openSettings(Player player) {
        // 27 slots, so at most 27 kinds can be chosen.
        Inventory inventory = Bukkit.createInventory(null, 27,
                SeitiModule.legacyItem(config.getString("trash.title", "§8ゴミ箱設定")));
        for (Material type : trashTypes.getOrDefault(player.getUniqueId(), Set.of())) {
            // One item per kind, whatever amount was placed there before.
            inventory.addItem(new ItemStack(type));
        }
        openSettings.put(player.getUniqueId(), inventory);
        player.openInventory(inventory);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // Compared by identity, so only the exact inventory opened by openSettings counts.
        if (event.getInventory() != openSettings.get(uuid)) return;
        // Removed before the contents are read, so a second close event for this inventory changes
        // nothing.
        openSettings.remove(uuid);

        // Only the kinds are kept; the items placed in the settings are thrown away with it.
        Set<Material> types = EnumSet.noneOf(Material.class);
        for (ItemStack item : event.getInventory().getContents()) {
            // Empty slots may come as null or as AIR; both are skipped.
            if (item != null && item.getType() != Material.AIR) {
                types.add(item.getType());
            }
        }
        // Replaces the earlier choice entirely, so closing the inventory empty clears it.
        trashTypes.put(uuid, types);
        event.getPlayer().sendMessage(SeitiModule.LEGACY.deserialize("§8[Seitiassist] §fゴミ箱設定を保存しました（" + types.size() + " 種類）。"));
    }

    @EventHandler
    public void onPickup(EntityPickupItemEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        Set<Material> types = trashTypes.get(player.getUniqueId());
        // Matched by material only; name, lore and other meta are ignored.
        if (types == null || !types.contains(event.getItem().getItemStack().getType())) return;

        // The item is removed from the world rather than left lying there.
        event.setCancelled(true);
        event.getItem().remove();
    }
}
