// Paper API stand-in (stubs/): the face of the block a player looks at.
package org.bukkit.util;

import org.bukkit.block.BlockFace;

public class RayTraceResult {

    private final BlockFace hitBlockFace;

    public RayTraceResult(BlockFace hitBlockFace) {
        this.hitBlockFace = hitBlockFace;
    }

    public BlockFace getHitBlockFace() {
        return hitBlockFace;
    }
}
