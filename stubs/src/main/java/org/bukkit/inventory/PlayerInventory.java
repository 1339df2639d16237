// Paper API stand-in (stubs/): a player's 36 slots, the held slot and the off hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {

    private int heldItemSlot;
    private ItemStack offHand;

    public PlayerInventory() {
        // This stub counts storage only, while Paper's size is 41 with armour and off hand.
        super(36);
    }

    /** The live stack in the held slot, or an air stack when the hand is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack stack = getItem(heldItemSlot);
        return stack == null ? new ItemStack(Material.AIR) : stack;
    }

    public ItemStack getItemInOffHand() {
        return offHand == null || offHand.getAmount() <= 0 ? new ItemStack(Material.AIR) : offHand;
    }

    public void setItemInOffHand(ItemStack stack) {
        offHand = stack;
    }

    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    public void setHeldItemSlot(int slot) {
        heldItemSlot = slot;
    }
}
