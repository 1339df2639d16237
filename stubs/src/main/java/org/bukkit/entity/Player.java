// Paper API stand-in (stubs/): a player with a location, inventory, experience and permissions (op or granted).
// What it is told, chat and action bar, is kept as plain text in messages.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.RayTraceResult;

public class Player implements CommandSender, LivingEntity, InventoryHolder {

    public final List<String> messages = new CopyOnWriteArrayList<>();
    private final String name;
    private final UUID uuid = UUID.randomUUID();
    private final PlayerInventory inventory = new PlayerInventory();
    private final Set<String> permissions = new HashSet<>();
    private Location location;
    private boolean op;
    private boolean sneaking;
    private int totalExperience;
    private BlockFace targetFace;
    private Inventory openInventory;

    public Player(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public Location getLocation() {
        return location.clone();
    }

    public void teleport(Location location) {
        this.location = location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(PlainTextComponentSerializer.plainText().serialize(message));
    }

    public void sendActionBar(Component message) {
        messages.add("[action bar] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    /** The stand-in has no audio. */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    @Override
    public boolean hasPermission(String permission) {
        // An op has every permission here, where on the server a permission whose default is false
        // is not given to ops.
        return op || permissions.contains(permission);
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public int getTotalExperience() {
        return totalExperience;
    }

    /** A negative amount takes experience away, never below 0. */
    public void giveExp(int amount) {
        totalExperience = Math.max(0, totalExperience + amount);
    }

    /** The face of the block the player is looking at, or null when nothing is targeted. */
    public void setTargetFace(BlockFace face) {
        this.targetFace = face;
    }

    /**
     * The distance is ignored: the result depends only on the face set through setTargetFace.
     */
    public RayTraceResult rayTraceBlocks(double maxDistance) {
        return targetFace == null ? null : new RayTraceResult(targetFace);
    }

    public void openInventory(Inventory inventory) {
        this.openInventory = inventory;
    }

    /**
     * Gives the stored Inventory, or null when none is open, where Paper gives an InventoryView
     * that is never null.
     */
    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void closeInventory() {
        if (openInventory != null) {
            Inventory closed = openInventory;
            openInventory = null;
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this, closed));
        }
    }
}
