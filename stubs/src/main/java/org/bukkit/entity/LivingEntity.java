// Paper API stand-in (stubs/): an entity that picks up items; the stand-in's only one is the Player.
package org.bukkit.entity;

public interface LivingEntity {
}
