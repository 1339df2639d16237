// Paper API stand-in (stubs/): a configuration read from a file.
package org.bukkit.configuration.file;

import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public class FileConfiguration extends ConfigurationSection {

    public FileConfiguration(Map<?, ?> map) {
        super(map);
    }
}
