// Paper API stand-in (stubs/): a key made of the plug-in's name and a key string.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public record NamespacedKey(String namespace, String key) {

    /**
     * The key is kept as given. Bukkit lowercases it and checks its characters.
     */
    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }
}
