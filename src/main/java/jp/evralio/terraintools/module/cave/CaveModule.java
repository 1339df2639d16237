/*
 * Module entry point: on enable it builds the shared CaveContext and binds one CaveEraseCommand to
 * the caveerase command as both executor and tab completer. On disable it asks the cave manager to
 * cancel its tasks.
 */
package jp.evralio.terraintools.module.cave;

import jp.evralio.terraintools.TerrainTools;
import jp.evralio.terraintools.common.TerrainModule;

import org.bukkit.command.PluginCommand;

/**
 * 空洞修復モジュール。/caveerase コマンドの登録と処理中タスクの取消を担う。
 */
public final class CaveModule implements TerrainModule {

    private static final String ID = "cave";
    private CaveContext context;

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public void onEnable(TerrainTools plugin) {
        this.context = new CaveContext(plugin);

        CaveEraseCommand executor = new CaveEraseCommand(context);
        PluginCommand cmd = plugin.getCommand("caveerase");
        // getCommand returns null when the command is not declared in plugin.yml; the module then
        // stays enabled with only a warning logged.
        if (cmd != null) {
            cmd.setExecutor(executor);
            cmd.setTabCompleter(executor);
        } else {
            plugin.getLogger().warning("[" + ID + "] コマンド 'caveerase' が plugin.yml に登録されていません。");
        }
    }

    @Override
    public void onDisable(TerrainTools plugin) {
        // context is still null if onDisable runs without a prior onEnable.
        if (context != null && context.getCaveManager() != null) {
            context.getCaveManager().cancelAllTasks();
        }
    }

    public CaveContext getContext() {
        return context;
    }
}
