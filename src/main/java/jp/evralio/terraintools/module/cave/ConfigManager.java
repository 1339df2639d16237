/*
 * Reads the cave module's settings from the configuration that the context supplies, returning the
 * built-in default whenever a key is absent. The configuration is read again on every call, so
 * values change as soon as reload picks up the context's current config. Material names are
 * resolved to Material values, and any name that cannot be resolved is dropped or comes back as
 * null. Block cost is computed as volume times the per-block price, reduced by the best
 * volume-discount tier. Messages are fetched by key, their placeholders are filled in, the prefix
 * is prepended, and the result is parsed from legacy colour codes into an Adventure Component.
 */
package jp.evralio.terraintools.module.cave;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Cave モジュールの設定値を提供するユーティリティ。
 */
public class ConfigManager {

    /**
     * Both serializers hold no state and are shared. parseLegacy picks between them depending on
     * whether the text contains '&'.
     */
    private static final LegacyComponentSerializer LEGACY_AMPERSAND = LegacyComponentSerializer.legacyAmpersand();
    private static final LegacyComponentSerializer LEGACY_SECTION = LegacyComponentSerializer.legacySection();

    private final CaveContext context;
    /**
     * Not final, because reload swaps in the context's current configuration. Every getter reads
     * this field on each call instead of caching values.
     */
    private FileConfiguration config;

    public ConfigManager(CaveContext context) {
        this.context = context;
        this.config = context.getConfig();
    }

    public void reload() {
        this.config = context.getConfig();
    }

    public int getMaxScanRadius() {
        return config.getInt("settings.max-scan-radius", 200);
    }

    public int getDefaultScanRadius() {
        return config.getInt("settings.default-scan-radius", 50);
    }

    public Material getDefaultFillMaterial() {
        String materialName = config.getString("settings.default-fill-material", "STONE");
        // matchMaterial returns null for a name it cannot resolve, so callers may receive null
        // here.
        return Material.matchMaterial(materialName);
    }

    public boolean isAsyncProcessing() {
        return config.getBoolean("settings.async-processing", true);
    }

    public int getBlocksPerTick() {
        return config.getInt("settings.blocks-per-tick", 1000);
    }

    public int getMinCaveVolume() {
        return config.getInt("settings.min-cave-volume", 10);
    }

    public int getMaxCaveVolume() {
        return config.getInt("settings.max-cave-volume", 100000);
    }

    public int getMaxCavesPerPlayer() {
        return config.getInt("settings.max-caves-per-player", 50);
    }

    public int getMaxDistanceFromWater() {
        return config.getInt("detection.max-distance-from-water", -1);
    }

    public int getScanMinY() {
        return config.getInt("detection.scan-min-y", -64);
    }

    public int getScanMaxY() {
        return config.getInt("detection.scan-max-y", 320);
    }

    public boolean isRequireWaterConnection() {
        return config.getBoolean("detection.require-water-connection", false);
    }

    public int getMinWaterBlocks() {
        return config.getInt("detection.min-water-blocks", 1);
    }

    public int getChunkFillMaxRadius() {
        return config.getInt("chunk-fill.max-radius", 5);
    }

    public int getChunkFillDefaultRadius() {
        return config.getInt("chunk-fill.default-radius", 0);
    }

    public int getChunkFillMinY() {
        return config.getInt("chunk-fill.min-y", -64);
    }

    public int getChunkFillMaxY() {
        return config.getInt("chunk-fill.max-y", 320);
    }

    public int getPlayerProtectionRadius() {
        return config.getInt("chunk-fill.player-protection-radius", 0);
    }

    /**
     * A new set is built on each call. Names that do not match a Material are skipped silently,
     * and duplicate names collapse into one entry.
     */
    public Set<Material> getProtectedBlocks() {
        Set<Material> materials = new HashSet<>();
        List<String> materialNames = config.getStringList("chunk-fill.protected-blocks");
        for (String name : materialNames) {
            Material material = Material.matchMaterial(name);
            if (material != null) {
                materials.add(material);
            }
        }
        return materials;
    }

    public boolean isCostEnabled() {
        return config.getBoolean("cost.enabled", true);
    }

    public double getCostPerBlock() {
        return config.getDouble("cost.per-block", 0.1);
    }

    /**
     * Each key under cost.volume-discount is a volume threshold and its value is a discount
     * fraction. Keys must parse as integers, otherwise NumberFormatException escapes. For example,
     * with tiers 1000: 0.1 and 5000: 0.2, a volume of 6000 gives 0.2, and a volume of 500 gives
     * 0.0.
     */
    public double getVolumeDiscount(int volume) {
        double discount = 0.0;
        ConfigurationSection section = config.getConfigurationSection("cost.volume-discount");
        if (section == null) {
            return discount;
        }

        for (String key : section.getKeys(false)) {
            int threshold = Integer.parseInt(key);
            if (volume >= threshold) {
                // Taking the maximum makes the result independent of the order in which the keys
                // are returned. The highest qualifying fraction wins, even if a larger threshold
                // carries a smaller value.
                discount = Math.max(discount, config.getDouble("cost.volume-discount." + key, 0.0));
            }
        }
        return discount;
    }

    /**
     * Example: 6000 blocks at 0.1 each give 600, and with a 0.2 discount the cost is 600 × 0.8 =
     * 480. A discount of 1.0 makes the cost zero.
     */
    public double calculateCost(int volume) {
        if (!isCostEnabled()) {
            return 0.0;
        }

        double baseCost = volume * getCostPerBlock();
        double discount = getVolumeDiscount(volume);
        return baseCost * (1.0 - discount);
    }

    public List<Material> getAllowedFillMaterials() {
        List<Material> materials = new ArrayList<>();
        List<String> materialNames = config.getStringList("materials.allowed-fills");

        for (String name : materialNames) {
            Material material = Material.matchMaterial(name);
            if (material != null) {
                materials.add(material);
            }
        }

        return materials;
    }

    public boolean isAllowedFillMaterial(Material material) {
        // Rebuilds the whole list from the config on every check.
        return getAllowedFillMaterials().contains(material);
    }

    public String getMessage(String key) {
        // A missing key yields an empty string, which parseLegacy turns into Component.empty().
        return config.getString("messages." + key, "");
    }

    public Component getPrefix() {
        return parseLegacy(getMessage("prefix"));
    }

    /**
     * Replacements are read as name/value pairs, and an odd trailing element is ignored. For
     * example, ("count", 42) replaces every "{count}" in the message with "42".
     */
    public Component formatMessage(String key, Object... replacements) {
        String raw = getMessage(key);
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            String placeholder = "{" + replacements[i] + "}";
            String value = String.valueOf(replacements[i + 1]);
            raw = raw.replace(placeholder, value);
        }

        // The prefix is joined to the text before parsing, so colour codes left open in the prefix
        // carry over into the message.
        return parseLegacy(getMessage("prefix") + raw);
    }

    private Component parseLegacy(String input) {
        if (input == null || input.isEmpty()) {
            return Component.empty();
        }
        // If the text contains any '&', it is parsed in ampersand format. Otherwise it is read as
        // section-sign codes.
        if (input.indexOf('&') >= 0) {
            return LEGACY_AMPERSAND.deserialize(input);
        }
        return LEGACY_SECTION.deserialize(input);
    }

    public Component legacy(String input) {
        return parseLegacy(input);
    }
}
