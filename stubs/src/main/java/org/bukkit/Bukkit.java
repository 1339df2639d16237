// Paper API stand-in (stubs/): the static access to the one running stand-in Server.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import net.kyori.adventure.text.Component;

public final class Bukkit {

    static Server server;

    private Bukkit() {
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static Player getPlayer(String name) {
        return server.getPlayer(name);
    }

    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        // This stub drops owner and title; a Paper inventory keeps both.
        return new Inventory(size);
    }
}
