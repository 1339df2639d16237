// Paper API stand-in (stubs/): a stack of items with an optional meta, kept as a copy.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SimpleItemMeta;

public class ItemStack implements Cloneable {

    private final Material type;
    private int amount;
    private SimpleItemMeta meta;
    private Map<Enchantment, Integer> enchantments = new HashMap<>();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** A copy of the meta (a new empty one when the stack has none); null for air. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) {
            return null;
        }
        return meta == null ? new SimpleItemMeta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : ((SimpleItemMeta) itemMeta).clone();
        return true;
    }

    public int getEnchantmentLevel(Enchantment enchantment) {
        return enchantments.getOrDefault(enchantment, 0);
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    /** Same material, meta and enchantments, whatever the amount. */
    public boolean isSimilar(ItemStack other) {
        // Here a stack given an empty meta is not similar to one with none, while Bukkit treats
        // them alike.
        return other != null && other.type == type && Objects.equals(other.meta, meta)
                && other.enchantments.equals(enchantments);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        copy.enchantments = new HashMap<>(enchantments);
        return copy;
    }
}
