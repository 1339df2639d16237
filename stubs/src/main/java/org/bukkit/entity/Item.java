// Paper API stand-in (stubs/): an item dropped in the world, picked up by a near player once its delay is over.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item {

    private final Location location;
    private ItemStack stack;
    private int pickupDelay = 10;
    private boolean removed;

    public Item(Location location, ItemStack stack) {
        this.location = location;
        this.stack = stack;
    }

    public Location getLocation() {
        return location.clone();
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public void setItemStack(ItemStack stack) {
        this.stack = stack;
    }

    public int getPickupDelay() {
        return pickupDelay;
    }

    public void setPickupDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    public void remove() {
        removed = true;
    }

    public boolean isDead() {
        return removed;
    }
}
