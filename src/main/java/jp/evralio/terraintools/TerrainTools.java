/*
 * Entry point that passes the server's enable and disable calls to a fixed list of modules. Each
 * module is enabled in list order and its id is logged afterwards; on disable each module is
 * called in that same order.
 */
package jp.evralio.terraintools;

import java.util.List;

import jp.evralio.terraintools.common.TerrainModule;
import jp.evralio.terraintools.module.cave.CaveModule;
import jp.evralio.terraintools.module.seiti.SeitiModule;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * プラグイン本体。各モジュール（cave, seiti）を有効化・無効化する。
 */
public final class TerrainTools extends JavaPlugin {

    /**
     * Immutable, so the set of modules is fixed when the plugin is built; cave comes before seiti
     * in both loops.
     */
    private final List<TerrainModule> modules = List.of(new CaveModule(), new SeitiModule());

    @Override
    public void onEnable() {
        for (TerrainModule module : modules) {
            module.onEnable(this);
            getLogger().info("[" + module.getId() + "] モジュールを有効化しました。");
        }
    }

    @Override
    public void onDisable() {
        for (TerrainModule module : modules) {
            module.onDisable(this);
        }
    }
}
