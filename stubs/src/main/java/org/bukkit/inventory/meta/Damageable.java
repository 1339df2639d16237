// Paper API stand-in (stubs/): the damage an item has taken.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {

    int getDamage();

    void setDamage(int damage);
}
