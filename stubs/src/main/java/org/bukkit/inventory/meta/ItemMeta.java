// Paper API stand-in (stubs/): an item's name, lore and persistent data.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta {

    Component displayName();

    void displayName(Component name);

    void lore(List<Component> lore);

    PersistentDataContainer getPersistentDataContainer();
}
