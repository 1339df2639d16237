package jp.evralio.terraintools.common;

import java.io.File;

import jp.evralio.terraintools.TerrainTools;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * モジュールごとの設定ファイル（データフォルダの &lt;id&gt;.yml）を扱うユーティリティ。
 */
public final class ConfigUtil {

    /**
     * Only static helpers; never instantiated.
     */
    private ConfigUtil() {
    }

    /**
     * Reads the module's file from the data folder each time it is called. On first use the file is
     * copied there from the jar, so later edits in the data folder are kept.
     */
    public static FileConfiguration loadModuleConfig(TerrainTools plugin, String id) {
        // The id must match a resource in the jar, e.g. "cave" gives cave.yml.
        String fileName = id + ".yml";
        File file = new File(plugin.getDataFolder(), fileName);
        if (!file.exists()) {
            plugin.saveResource(fileName, false);
        }
        // A new FileConfiguration on every call and nothing is cached, so a caller sees later
        // edits only by calling again.
        return YamlConfiguration.loadConfiguration(file);
    }
}
