// Paper API stand-in (stubs/): the materials the plug-in and its configuration name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, CAVE_AIR, WATER, LAVA, BEDROCK, STONE, DEEPSLATE, DIRT, COBBLESTONE, OBSIDIAN, PACKED_ICE, BLAZE_ROD,
    DIAMOND_PICKAXE(1561), NETHERITE_PICKAXE(2031);

    private final short maxDurability;

    Material() {
        this(0);
    }

    Material(int maxDurability) {
        this.maxDurability = (short) maxDurability;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR;
    }

    /** How long a block takes to break; -1 for a block that cannot be broken, 0 for items. */
    public float getHardness() {
        return switch (this) {
            case BEDROCK -> -1;
            case WATER, LAVA -> 100;
            case STONE -> 1.5f;
            case DEEPSLATE -> 3;
            case DIRT, PACKED_ICE -> 0.5f;
            case COBBLESTONE -> 2;
            case OBSIDIAN -> 50;
            default -> 0;
        };
    }

    /** Tools stack to one, everything else to 64. */
    public int getMaxStackSize() {
        return maxDurability > 0 ? 1 : 64;
    }

    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    /** Like getMaterial, but ignores case, a "minecraft:" prefix and spaces. */
    public static Material matchMaterial(String name) {
        return name == null ? null
                : getMaterial(name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replace(' ', '_'));
    }
}
