/*
 * Contract for a feature unit: an id and the hooks the plugin calls on enable and disable, each
 * given the plugin.
 */
package jp.evralio.terraintools.common;

import jp.evralio.terraintools.TerrainTools;

/**
 * TerrainTools の機能単位。プラグインの有効化・無効化に合わせて呼ばれる。
 */
public interface TerrainModule {

    String getId();

    void onEnable(TerrainTools plugin);

    void onDisable(TerrainTools plugin);
}
