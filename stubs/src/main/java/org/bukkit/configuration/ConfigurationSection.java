// Paper API stand-in (stubs/): values by dotted path over nested maps whose keys are strings.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    private final Map<String, Object> values;

    /** Copies a parsed YAML map; every key becomes a string, as YAML number keys do in Bukkit. */
    public ConfigurationSection(Map<?, ?> map) {
        values = new LinkedHashMap<>();
        map.forEach((k, v) -> values.put(String.valueOf(k), v instanceof Map<?, ?> m ? new ConfigurationSection(m) : v));
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        return values.get(path.substring(0, dot)) instanceof ConfigurationSection s ? s.get(path.substring(dot + 1)) : null;
    }

    /**
     * The deep flag is ignored and only this section's own keys come back, where Bukkit with true
     * also gives nested keys as dotted paths.
     */
    public Set<String> getKeys(boolean deep) {
        return values.keySet();
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            values.forEach(v -> list.add(String.valueOf(v)));
        }
        return list;
    }
}
