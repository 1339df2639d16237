// Paper API stand-in (stubs/): a FileConfiguration parsed by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    public YamlConfiguration(Map<?, ?> map) {
        super(map);
    }

    /** An unreadable or missing file gives an empty configuration, as on the server. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            return new YamlConfiguration(Map.of());
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        // Malformed YAML throws here, while Bukkit logs it and returns an empty configuration.
        Object root = new Yaml().load(reader);
        return new YamlConfiguration(root instanceof Map<?, ?> map ? map : Map.of());
    }
}
