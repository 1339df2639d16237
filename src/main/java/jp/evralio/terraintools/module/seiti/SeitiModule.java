/*
 * Wires the seiti tools into the plugin. onEnable loads the module's config, builds four managers
 * from it, registers each as an event listener and binds the "sa" command to this class. onCommand
 * dispatches on the first argument to hand out tool items, run the wand's clean, open trash
 * settings, or reload, which reloads the config and passes it to all four managers. It also
 * provides the shared LEGACY serializer and legacyItem, which PickaxeManager uses for its names,
 * lore and action-bar text. The managers exist only after onEnable, so commands depend on it
 * having run first.
 */
package jp.evralio.terraintools.module.seiti;

import jp.evralio.terraintools.TerrainTools;
import jp.evralio.terraintools.common.ConfigUtil;
import jp.evralio.terraintools.common.TerrainModule;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public final class SeitiModule implements TerrainModule, CommandExecutor {

    /**
     * Used both as the name passed to ConfigUtil.loadModuleConfig and as the prefix of the warning
     * log line.
     */
    private static final String ID = "seiti";
    /**
     * Parses text using section-sign colour codes, as written in every message and item name here.
     */
    public static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private TerrainTools plugin;
    /**
     * Replaced on reload; the managers keep their own reference until updateConfig is called on
     * each.
     */
    private FileConfiguration moduleConfig;

    private WandManager wandManager;
    private TrashManager trashManager;
    private PickaxeManager pickaxeManager;
    private FluidManager fluidManager;

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public void onEnable(TerrainTools plugin) {
        this.plugin = plugin;

        // 設定ファイルのロード
        this.moduleConfig = ConfigUtil.loadModuleConfig(plugin, ID);

        // マネージャー初期化
        this.wandManager = new WandManager(plugin, moduleConfig);
        this.trashManager = new TrashManager(plugin, moduleConfig);
        // All four managers get the same config object, so they read the same settings.
        this.pickaxeManager = new PickaxeManager(plugin, moduleConfig);
        this.fluidManager = new FluidManager(plugin, moduleConfig);

        // Bukkitのイベントとして登録
        plugin.getServer().getPluginManager().registerEvents(wandManager, plugin);
        plugin.getServer().getPluginManager().registerEvents(trashManager, plugin);
        plugin.getServer().getPluginManager().registerEvents(pickaxeManager, plugin);
        plugin.getServer().getPluginManager().registerEvents(fluidManager, plugin);

        // コマンド登録
        PluginCommand sa = plugin.getCommand("sa");
        // getCommand returns null when "sa" is not declared in plugin.yml; then only a warning is
        // logged, and the listeners above still work without the command.
        if (sa != null) {
            sa.setExecutor(this);
        } else {
            plugin.getLogger().warning("[" + ID + "] コマンド 'sa' が plugin.yml に登録されていません。");
        }
    }

    @Override
    public void onDisable(TerrainTools plugin) {
        // 終了時の処理が必要であればここに記述
    }

    /**
     * Always returns true, so Bukkit never shows its own usage text; no arguments or an unknown
     * subcommand shows the help instead.
     */
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lower-cased, so subcommands match regardless of case.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "wand":
                if (!checkPerm(sender, "seitiassist.command.wand")) return true;
                // Null means getTarget has already told the sender why, so nothing more is sent.
                Player targetWand = getTarget(sender, args, 1);
                if (targetWand != null) {
                    targetWand.getInventory().addItem(wandManager.getWandItem());
                    targetWand.sendMessage(LEGACY.deserialize("§d[Seitiassist] §f範囲削除の杖を入手しました。"));
                    // The sender is told separately only when the item went to someone else.
                    if (!targetWand.equals(sender)) sender.sendMessage(LEGACY.deserialize("§a" + targetWand.getName() + " に杖を付与しました。"));
                }
                break;

            case "clean":
                if (!checkPerm(sender, "seitiassist.command.clean")) return true;
                if (sender instanceof Player p) {
                    wandManager.executeClean(p);
                } else {
                    sender.sendMessage(LEGACY.deserialize("§cこのコマンドはプレイヤーのみ実行可能です。"));
                }
                break;

            case "pickaxe":
                if (!checkPerm(sender, "seitiassist.command.pickaxe")) return true;
                Player targetPick = getTarget(sender, args, 1);
                if (targetPick != null) {
                    targetPick.getInventory().addItem(pickaxeManager.getSeichiPickaxe());
                    targetPick.sendMessage(LEGACY.deserialize("§6[Seitiassist] §f範囲採掘ツルハシを入手しました。"));
                    if (!targetPick.equals(sender)) sender.sendMessage(LEGACY.deserialize("§a" + targetPick.getName() + " にツルハシを付与しました。"));
                }
                break;

            case "megapickaxe":
            // Three names lead to the same handler, all guarded by the megapickaxe permission.
            case "mpickaxe":
            case "mp":
                if (!checkPerm(sender, "seitiassist.command.megapickaxe")) return true;
                Player targetMega = getTarget(sender, args, 1);
                if (targetMega != null) {
                    targetMega.getInventory().addItem(pickaxeManager.getMegaPickaxe());
                    targetMega.sendMessage(LEGACY.deserialize("§c§l[Seitiassist] §f§l超大範囲採掘ツルハシ §c§l✦ Mega Breaker ✦ §fを入手しました！"));
                    targetMega.sendMessage(LEGACY.deserialize("§7右クリックで範囲切り替え (9x9 ~ 21x21)"));
                    if (!targetMega.equals(sender)) {
                        sender.sendMessage(LEGACY.deserialize("§a" + targetMega.getName() + " にメガツルハシを付与しました。"));
                    }
                }
                break;

            case "trash":
                if (!checkPerm(sender, "seitiassist.command.trash")) return true;
                if (sender instanceof Player pTrash) {
                    trashManager.openSettings(pTrash);
                } else {
                    sender.sendMessage(LEGACY.deserialize("§cこのコマンドはプレイヤーのみ実行可能です。"));
                }
                break;

            case "fluid":
                if (!checkPerm(sender, "seitiassist.command.fluid")) return true;
                Player targetFluid = getTarget(sender, args, 1);
                if (targetFluid != null) {
                    targetFluid.getInventory().addItem(fluidManager.getFreezerItem());
                    targetFluid.sendMessage(LEGACY.deserialize("§b[Seitiassist] §f流体凝固用の氷塊を入手しました。"));
                    if (!targetFluid.equals(sender)) sender.sendMessage(LEGACY.deserialize("§a" + targetFluid.getName() + " に氷塊を付与しました。"));
                }
                break;

            case "reload":
                if (!checkPerm(sender, "seitiassist.admin")) return true;
                // The config is reloaded first and then handed to each manager; a manager left out
                // would keep using the old settings.
                moduleConfig = ConfigUtil.loadModuleConfig(plugin, ID);
                wandManager.updateConfig(moduleConfig);
                trashManager.updateConfig(moduleConfig);
                pickaxeManager.updateConfig(moduleConfig);
                fluidManager.updateConfig(moduleConfig);
                sender.sendMessage(LEGACY.deserialize("§a[Seitiassist] §f設定をリロードしました。"));
                break;

            default:
                sendHelp(sender);
                break;
        }
        return true;
    }

    /**
     * On refusal the sender is told before false is returned, so callers just stop.
     */
    private boolean checkPerm(CommandSender sender, String perm) {
        if (sender.hasPermission(perm)) return true;
        sender.sendMessage(LEGACY.deserialize("§c権限がありません。"));
        return false;
    }

    /**
     * With an argument at index, that name is looked up through Bukkit.getPlayer and a miss is
     * reported; with none, a player sender targets themself and anyone else, such as the console,
     * is asked to name a target.
     */
    private Player getTarget(CommandSender sender, String[] args, int index) {
        if (args.length > index) {
            Player target = Bukkit.getPlayer(args[index]);
            if (target == null) {
                sender.sendMessage(LEGACY.deserialize("§cプレイヤーが見つかりません: " + args[index]));
                return null;
            }
            return target;
        }
        if (sender instanceof Player player) return player;
        sender.sendMessage(LEGACY.deserialize("§cターゲットを指定してください。"));
        return null;
    }

    /**
     * The mega pickaxe and reload lines appear only for senders holding those permissions.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(LEGACY.deserialize("§6=== Seitiassist Help ==="));
        sender.sendMessage(LEGACY.deserialize("§e/sa pickaxe [player] §f- 範囲採掘ツルハシを入手"));
        sender.sendMessage(LEGACY.deserialize("§e/sa fluid [player]   §f- 流体凝固アイテム(氷塊)を入手"));
        sender.sendMessage(LEGACY.deserialize("§e/sa wand [player]    §f- 範囲削除の杖を入手"));
        sender.sendMessage(LEGACY.deserialize("§e/sa clean            §f- 選択範囲を削除"));
        sender.sendMessage(LEGACY.deserialize("§e/sa trash            §f- ゴミ箱設定を開く"));
        if (sender.hasPermission("seitiassist.command.megapickaxe")) {
            sender.sendMessage(LEGACY.deserialize("§c/sa megapickaxe [player] §f- §c【限定】§fメガツルハシを付与"));
        }
        if (sender.hasPermission("seitiassist.admin")) {
            sender.sendMessage(LEGACY.deserialize("§e/sa reload           §f- 設定リロード"));
        }
    }

    /**
     * アイテム名からイタリック（斜体）装飾を外すヘルパーメソッド
     */
    public static Component legacyItem(String legacy) {
        return LEGACY.deserialize(legacy).decoration(TextDecoration.ITALIC, false);
    }

    // 設定取得用ゲッター
    public FileConfiguration getModuleConfig() {
        // Returns the config last loaded by onEnable or reload.
        return moduleConfig;
    }
}
