// Paper API stand-in (stubs/): a 16x16 column of a stand-in World, by chunk coordinates.
package org.bukkit;

public record Chunk(World world, int x, int z) {

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }
}
