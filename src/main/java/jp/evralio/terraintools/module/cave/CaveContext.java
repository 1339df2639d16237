package jp.evralio.terraintools.module.cave;

import java.util.logging.Logger;

import jp.evralio.terraintools.TerrainTools;
import jp.evralio.terraintools.common.ConfigUtil;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Cave モジュールの共有状態。設定・銀行連携・空洞管理の各マネージャーを保持する。
 */
public class CaveContext {

    /**
     * Names cave.yml, both in the data folder and in the jar.
     */
    private static final String ID = "cave";

    private final TerrainTools plugin;
    private final ConfigManager configManager;
    private final EmeraldBankManager emeraldBankManager;
    private final CaveManager caveManager;

    /**
     * One context holds one set of managers. Every manager gets this context, not the plugin.
     */
    public CaveContext(TerrainTools plugin) {
        this.plugin = plugin;
        // Each manager reads the ones created before it, so the order matters.
        this.configManager = new ConfigManager(this);
        this.emeraldBankManager = new EmeraldBankManager(this);
        this.caveManager = new CaveManager(this);
    }

    public TerrainTools getPlugin() {
        return plugin;
    }

    public Logger getLogger() {
        // Shares the plugin's logger; there is no separate cave logger.
        return plugin.getLogger();
    }

    /**
     * Reads cave.yml from the data folder again on every call, which is what lets
     * ConfigManager.reload() pick up edits.
     */
    public FileConfiguration getConfig() {
        return ConfigUtil.loadModuleConfig(plugin, ID);
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public EmeraldBankManager getEmeraldBankManager() {
        return emeraldBankManager;
    }

    public CaveManager getCaveManager() {
        return caveManager;
    }
}
