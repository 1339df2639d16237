// Paper API stand-in (stubs/): the six faces of a block.
package org.bukkit.block;

public enum BlockFace {
    /**
     * Only six of Bukkit's faces. It also has SELF and the diagonals.
     */
    NORTH, EAST, SOUTH, WEST, UP, DOWN
}
