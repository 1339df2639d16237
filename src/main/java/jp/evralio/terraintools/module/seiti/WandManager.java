package jp.evralio.terraintools.module.seiti;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jp.evralio.terraintools.TerrainTools;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Listener for the area-delete wand: a left click on a block sets the first corner of the player's
 * selection and a right click the second; /sa clean then deletes every block in the box between them.
 * Like the pickaxes, an item counts as the wand only when both its material and its marker key match.
 */
public class WandManager implements Listener {

    private final TerrainTools plugin;
    private FileConfiguration config;
    /**
     * Namespaced to this plugin, so a rod marked by another plugin under the same key name does
     * not count.
     */
    private final NamespacedKey wandKey;
    /**
     * The two corners of each player's selection, kept while the server runs. A corner that has not
     * been clicked yet is null.
     */
    private final Map<UUID, Block[]> selections = new HashMap<>();

    public WandManager(TerrainTools plugin, FileConfiguration config) {
        this.plugin = plugin;
        this.config = config;
        this.wandKey = new NamespacedKey(plugin, "seiti_wand");
    }

    public void updateConfig(FileConfiguration newConfig) {
        this.config = newConfig;
    }

    // 範囲削除の杖
    public ItemStack getWandItem() {
        ItemStack item = new ItemStack(Material.BLAZE_ROD);
        ItemMeta meta = item.getItemMeta();

        meta.displayName(SeitiModule.legacyItem(config.getString("wand.name", "§d範囲削除の杖")));
        // When wand.lore is absent, getStringList gives an empty list, so the wand has no lore
        // lines.
        meta.lore(config.getStringList("wand.lore").stream().map(SeitiModule::legacyItem).toList());
        // Only the key's presence is checked on use; the value 1 is never read.
        meta.getPersistentDataContainer().set(wandKey, PersistentDataType.INTEGER, 1);

        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        ItemStack item = event.getItem();
        // A plain blaze rod without meta stops here. Clicks into the air also stop here, because
        // they have no clicked block.
        if (block == null || item == null || item.getType() != Material.BLAZE_ROD || !item.hasItemMeta()) return;
        if (!item.getItemMeta().getPersistentDataContainer().has(wandKey, PersistentDataType.INTEGER)) return;

        int corner;
        // Other actions with a block, such as PHYSICAL from stepping on a plate, leave the
        // selection unchanged.
        if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
            corner = 0;
        } else if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            corner = 1;
        } else {
            return;
        }
        // Cancelling keeps the left click from breaking the block and the right click from using it.
        event.setCancelled(true);

        Player player = event.getPlayer();
        // The pair is created on the first click. The other corner stays null until it is clicked,
        // and executeClean refuses an incomplete pair.
        selections.computeIfAbsent(player.getUniqueId(), uuid -> new Block[2])[corner] = block;
        // Stored at index 0 and 1, but shown to the player as points 1 and 2.
        player.sendMessage(SeitiModule.LEGACY.deserialize("§d[Seitiassist] §f地点" + (corner + 1) + "を設定しました: "
                + block.getX() + ", " + block.getY() + ", " + block.getZ()));
    }

    /**
     * Deletes every block in the player's selection, corners included. Bedrock stays, as it does for
     * the pickaxes, and air is not counted.
     */
    public void executeClean(Player player) {
        Block[] corners = selections.get(player.getUniqueId());
        if (corners == null || corners[0] == null || corners[1] == null) {
            player.sendMessage(SeitiModule.LEGACY.deserialize("§c範囲が選択されていません。杖で2地点をクリックしてください。"));
            return;
        }

        // The box is built in the world of corners[0]. A corner clicked in another world adds only
        // its coordinates.
        World world = corners[0].getWorld();
        int count = 0;
        // Bounds run from min to max inclusive, so the corners can be clicked in either order.
        // Example: 10,60,10 and 11,61,11 give 2 x 2 x 2 = 8 blocks.
        for (int x = Math.min(corners[0].getX(), corners[1].getX()); x <= Math.max(corners[0].getX(), corners[1].getX()); x++) {
            for (int y = Math.min(corners[0].getY(), corners[1].getY()); y <= Math.max(corners[0].getY(), corners[1].getY()); y++) {
                for (int z = Math.min(corners[0].getZ(), corners[1].getZ()); z <= Math.max(corners[0].getZ(), corners[1].getZ()); z++) {
                    Block block = world.getBlockAt(x, y, z);
                    // CAVE_AIR and VOID_AIR are not Material.AIR, so they are set to AIR and
                    // counted.
                    if (block.getType() == Material.BEDROCK || block.getType() == Material.AIR) continue;
                    // Set directly, so no break event fires and nothing drops.
                    block.setType(Material.AIR);
                    count++;
                }
            }
        }
        // The selection is kept afterwards, so running /sa clean again uses the same box.
        player.sendMessage(SeitiModule.LEGACY.deserialize("§d[Seitiassist] §f" + count + " ブロックを削除しました。"));
    }
}
