// Paper API stand-in (stubs/): the enchantments the plug-in reads.
package org.bukkit.enchantments;

public final class Enchantment {

    public static final Enchantment UNBREAKING = new Enchantment();

    private Enchantment() {
    }
}
