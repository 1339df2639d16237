// Paper API stand-in (stubs/): the one meta kind of the stand-in, as the server's every item meta is Damageable.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.persistence.PersistentDataContainer;

public class SimpleItemMeta implements Damageable {

    private Component displayName;
    private List<Component> lore;
    private PersistentDataContainer data = new PersistentDataContainer();
    private int damage;

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component name) {
        this.displayName = name;
    }

    @Override
    public void lore(List<Component> lore) {
        this.lore = lore == null ? null : List.copyOf(lore);
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    public SimpleItemMeta clone() {
        SimpleItemMeta copy = new SimpleItemMeta();
        copy.displayName = displayName;
        copy.lore = lore;
        copy.data = data.copy();
        copy.damage = damage;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SimpleItemMeta m && Objects.equals(m.displayName, displayName)
                && Objects.equals(m.lore, lore) && m.data.equals(data) && m.damage == damage;
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, data, damage);
    }
}
