/*
 * Parses /caveerase input and sends it on. A missing or unknown subcommand gets the help, reload
 * rereads the settings for any sender, and every other subcommand needs a player and goes to
 * CaveManager. Radius and material are checked here against ConfigManager's limits first. The two
 * parse helpers send their own error and return null, which tells onCommand to stop without a
 * further message. Tab completion offers subcommands for the first word and, for the three fill
 * subcommands, the allowed materials for the third.
 */
package jp.evralio.terraintools.module.cave;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * /caveerase コマンドの実行とタブ補完
 */
public class CaveEraseCommand implements CommandExecutor, TabCompleter {

    /**
     * This order is the order tab completion offers, so "c" gives chunk before clear.
     */
    private static final List<String> SUBCOMMANDS = List.of("scan", "list", "fill", "auto", "chunk", "clear", "reload");
    /**
     * Subcommands whose third word (args[2]) is a fill material.
     */
    private static final List<String> MATERIAL_SUBCOMMANDS = List.of("fill", "auto", "chunk");

    private final CaveContext context;

    public CaveEraseCommand(CaveContext context) {
        this.context = context;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        ConfigManager config = context.getConfigManager();
        // Locale.ROOT lower-casing lets "SCAN" match; with no arguments sub is the empty string,
        // which no subcommand matches.
        String sub = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);

        // No or an unknown subcommand shows the help, to any sender.
        if (!SUBCOMMANDS.contains(sub)) {
            sender.sendMessage(config.formatMessage("help"));
            return true;
        }
        // Reload is the only subcommand that the console can run.
        if (sub.equals("reload")) {
            config.reload();
            sender.sendMessage(config.formatMessage("reload-complete"));
            return true;
        }
        if (!(sender instanceof Player player)) {
            sender.sendMessage(config.formatMessage("error-player-only"));
            return true;
        }

        CaveManager caveManager = context.getCaveManager();
        UUID uuid = player.getUniqueId();
        // Only clear reaches the default branch, since unknown subcommands and reload have already
        // returned.
        switch (sub) {
            case "scan" -> {
                Integer radius = parseRadius(player, args, config.getDefaultScanRadius(), config.getMaxScanRadius());
                if (radius == null) return true;
                // scanCaves refuses a player who is already processing, so scan-start is only sent when
                // the scan will run.
                if (!caveManager.isProcessing(uuid)) {
                    player.sendMessage(config.formatMessage("scan-start", "radius", radius));
                }
                caveManager.scanCaves(player, radius, null);
            }
            case "list" -> {
                List<Cave> caves = caveManager.getCaves(uuid);
                if (caves.isEmpty()) {
                    player.sendMessage(config.formatMessage("list-empty"));
                    return true;
                }
                player.sendMessage(config.formatMessage("list-header", "count", caves.size()));
                for (Cave cave : caves) {
                    Location center = cave.getCenter();
                    // getBlockX and the like floor the centre to block coordinates for display.
                    player.sendMessage(config.formatMessage("list-entry", "id", cave.getId(), "volume", cave.getVolume(),
                            "x", center.getBlockX(), "y", center.getBlockY(), "z", center.getBlockZ()));
                }
            }
            case "fill" -> {
                // The id is required, but the material is optional, so "fill 1" uses the default
                // material.
                if (args.length < 2) {
                    player.sendMessage(config.formatMessage("error-usage-fill"));
                    return true;
                }
                int caveId;
                try {
                    caveId = Integer.parseInt(args[1]);
                } catch (NumberFormatException e) {
                    // A non-numeric id like "one" gets the same message as an id with no cave.
                    player.sendMessage(config.formatMessage("error-no-cave", "id", args[1]));
                    return true;
                }
                Material material = parseMaterial(player, args);
                if (material == null) return true;
                // Whether a cave with this id exists is left to fillCave; the tests expect "fill
                // 9" to get the no-cave message.
                caveManager.fillCave(player, caveId, material);
            }
            case "auto" -> {
                // The radius is args[1] and the material args[2], so a material can only be given
                // after an explicit radius.
                Integer radius = parseRadius(player, args, config.getDefaultScanRadius(), config.getMaxScanRadius());
                if (radius == null) return true;
                Material material = parseMaterial(player, args);
                if (material == null) return true;
                caveManager.autoFillCaves(player, radius, material);
            }
            case "chunk" -> {
                // chunk takes its default and maximum radius from the chunk-fill settings rather
                // than the scan ones.
                Integer radius = parseRadius(player, args, config.getChunkFillDefaultRadius(), config.getChunkFillMaxRadius());
                if (radius == null) return true;
                Material material = parseMaterial(player, args);
                if (material == null) return true;
                caveManager.fillChunks(player, radius, material);
            }
            default -> {
                caveManager.clearCaves(uuid);
                player.sendMessage(config.formatMessage("clear-complete"));
            }
        }
        return true;
    }

    /**
     * Reads the radius from args[1], or gives the default when it is absent. A radius that is not a
     * whole number from 0 to the maximum is refused with a message, and null is returned.
     */
    private Integer parseRadius(Player player, String[] args, int defaultRadius, int maxRadius) {
        // The default is returned without the range check below.
        if (args.length < 2) {
            return defaultRadius;
        }
        try {
            int radius = Integer.parseInt(args[1]);
            // Zero is accepted; a negative value or one above the maximum falls through, e.g. 201
            // when the maximum is 200.
            if (radius >= 0 && radius <= maxRadius) {
                return radius;
            }
        } catch (NumberFormatException ignored) {
            // Refused below, like a radius out of range.
        }
        // The raw text is echoed, so "ten" is shown as typed.
        player.sendMessage(context.getConfigManager().formatMessage("error-invalid-radius",
                "radius", args[1], "max", maxRadius));
        return null;
    }

    /**
     * Reads the material from args[2], or gives the configured default when it is absent. An unknown
     * material, or one that is not in materials.allowed-fills, is refused with a message, and null is
     * returned.
     */
    private Material parseMaterial(Player player, String[] args) {
        ConfigManager config = context.getConfigManager();
        // matchMaterial accepts lower-case names such as "cobblestone"; both a typed and a default
        // material must still pass the allowed-fill check.
        Material material = args.length > 2 ? Material.matchMaterial(args[2]) : config.getDefaultFillMaterial();
        if (material != null && config.isAllowedFillMaterial(material)) {
            return material;
        }
        // When nothing was typed, the default material that failed the check is the one named in
        // the message.
        player.sendMessage(config.formatMessage("error-invalid-material",
                "material", args.length > 2 ? args[2] : material));
        return null;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // args holds the words typed so far, the last one possibly empty; a single word means the
        // subcommand itself is being typed.
        if (args.length == 1) {
            return startingWith(SUBCOMMANDS, args[0]);
        }
        // For "fill 1 " args is [fill, 1, ""], so all allowed materials match the empty prefix;
        // other argument positions get nothing.
        if (args.length == 3 && MATERIAL_SUBCOMMANDS.contains(args[0].toLowerCase(Locale.ROOT))) {
            // Names are lower-cased to meet the lower-cased prefix, and they keep the order of the
            // allowed list.
            List<String> materials = context.getConfigManager().getAllowedFillMaterials().stream()
                    .map(material -> material.name().toLowerCase(Locale.ROOT))
                    .toList();
            return startingWith(materials, args[2]);
        }
        return List.of();
    }

    private static List<String> startingWith(List<String> options, String typed) {
        // Both sides are lower case, so this is a case-insensitive prefix test.
        String prefix = typed.toLowerCase(Locale.ROOT);
        return options.stream().filter(option -> option.startsWith(prefix)).toList();
    }
}
