// Paper API stand-in (stubs/): slots of item stacks; a stack is stored as a copy and then given out live.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final ItemStack[] slots;

    public Inventory(int size) {
        slots = new ItemStack[size];
    }

    public int getSize() {
        return slots.length;
    }

    /** The live stack in the slot, or null when it is empty. */
    public ItemStack getItem(int slot) {
        ItemStack stack = slots[slot];
        return stack == null || stack.getAmount() <= 0 ? null : stack;
    }

    public void setItem(int slot, ItemStack stack) {
        slots[slot] = stack;
    }

    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) {
            contents[i] = getItem(i);
        }
        return contents;
    }

    /** Fills similar stacks up to their maximum first, then empty slots; returns what did not fit, by argument index. */
    public Map<Integer, ItemStack> addItem(ItemStack... items) {
        Map<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack rest = items[i].clone();
            int max = rest.getType().getMaxStackSize();
            for (int pass = 0; pass < 2 && rest.getAmount() > 0; pass++) {
                for (int slot = 0; slot < slots.length && rest.getAmount() > 0; slot++) {
                    ItemStack in = getItem(slot);
                    if (pass == 0 ? in == null || !in.isSimilar(rest) : in != null) {
                        continue;
                    }
                    if (in == null) {
                        in = rest.clone();
                        in.setAmount(0);
                        slots[slot] = in;
                    }
                    int moved = Math.min(max - in.getAmount(), rest.getAmount());
                    in.setAmount(in.getAmount() + moved);
                    rest.setAmount(rest.getAmount() - moved);
                }
            }
            if (rest.getAmount() > 0) {
                leftover.put(i, rest);
            }
        }
        return leftover;
    }
}
