// Paper API stand-in (stubs/): a block position in a stand-in World; its type is read from and written to the world.
package org.bukkit.block;

import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public record Block(World world, int x, int y, int z) {

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Material getType() {
        return world.getType(x, y, z);
    }

    public void setType(Material type) {
        world.setType(x, y, z, type);
    }

    /** The stand-in has no physics, so applyPhysics changes nothing. */
    public void setType(Material type, boolean applyPhysics) {
        setType(type);
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public boolean isLiquid() {
        return getType() == Material.WATER || getType() == Material.LAVA;
    }

    public Block getRelative(int dx, int dy, int dz) {
        return new Block(world, x + dx, y + dy, z + dz);
    }

    /** A block drops one item of its own material; air, fluids and unbreakable blocks such as bedrock drop nothing. */
    public Collection<ItemStack> getDrops(ItemStack tool) {
        Material type = getType();
        // The tool is ignored here. In Paper, stone drops cobblestone with a pickaxe and nothing
        // by hand.
        return type.isAir() || isLiquid() || type.getHardness() < 0 ? List.of() : List.of(new ItemStack(type));
    }

    public boolean breakNaturally(ItemStack tool) {
        for (ItemStack drop : getDrops(tool)) {
            world.dropItemNaturally(new Location(world, x + 0.5, y + 0.5, z + 0.5), drop);
        }
        setType(Material.AIR);
        return true;
    }
}
