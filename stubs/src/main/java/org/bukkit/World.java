// Paper API stand-in (stubs/): a flat world (bedrock at the bottom, stone below y=64, air above) that keeps
// the blocks set in it and the items dropped in it. Thread-safe, because the plug-in reads it from async tasks.
package org.bukkit;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {

    private static final int MIN_HEIGHT = -64;
    private static final int MAX_HEIGHT = 320;

    private final Map<Long, Material> blocks = new ConcurrentHashMap<>();
    final List<Item> items = new CopyOnWriteArrayList<>();

    public int getMinHeight() {
        return MIN_HEIGHT;
    }

    public int getMaxHeight() {
        return MAX_HEIGHT;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Chunk getChunkAt(int x, int z) {
        return new Chunk(this, x, z);
    }

    public Material getType(int x, int y, int z) {
        Material set = blocks.get(key(x, y, z));
        if (set != null) {
            return set;
        }
        return y == MIN_HEIGHT ? Material.BEDROCK : y >= MIN_HEIGHT && y < 64 ? Material.STONE : Material.AIR;
    }

    public void setType(int x, int y, int z, Material type) {
        if (y >= MIN_HEIGHT && y < MAX_HEIGHT) {
            blocks.put(key(x, y, z), type);
        }
    }

    private static long key(int x, int y, int z) {
        return ((long) x << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    public Item dropItemNaturally(Location location, ItemStack stack) {
        // The item lands exactly at the location. Bukkit scatters a natural drop a little.
        Item item = new Item(location.clone(), stack.clone());
        items.add(item);
        return item;
    }

    /** Hands every block of the box between two corners to the action. */
    public void forEachBlock(int x1, int y1, int z1, int x2, int y2, int z2, Consumer<Block> action) {
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    action.accept(getBlockAt(x, y, z));
                }
            }
        }
    }

    /** The blocks of each material in the box between two corners. */
    public Map<Material, Integer> count(int x1, int y1, int z1, int x2, int y2, int z2) {
        Map<Material, Integer> counts = new TreeMap<>();
        forEachBlock(x1, y1, z1, x2, y2, z2, block -> counts.merge(block.getType(), 1, Integer::sum));
        return counts;
    }
}
