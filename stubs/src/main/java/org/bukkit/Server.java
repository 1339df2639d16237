// Paper server stand-in (stubs/): loads a plug-in from its plugin.yml, gives it its commands, hands it the
// players' commands, clicks and block breaks, and ticks its scheduler. The host's own part of a running server
// is kept here too: breaking a block after its BlockBreakEvent, picking up dropped items near a player, and
// the vanilla commands fill, tp and xp that build a test site.
package org.bukkit;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    /** The console: it holds every permission and keeps what it is told as plain text. */
    public static final class Console implements CommandSender {

        public final List<String> messages = new CopyOnWriteArrayList<>();

        @Override
        public void sendMessage(Component message) {
            messages.add(PlainTextComponentSerializer.plainText().serialize(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    }

    private static final int MAX_TICKS = 100_000;

    public final Console console = new Console();
    private final File pluginsFolder;
    private final World world = new World();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final Map<String, Player> players = new ConcurrentHashMap<>();

    /** Plug-ins get their data folders in pluginsFolder. This server becomes the one Bukkit gives out. */
    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        // A later Server replaces the earlier one here. Bukkit refuses to set a second server.
        Bukkit.server = this;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld() {
        return world;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /** Reads plugin.yml through the loader, creates the main class it names and enables it. */
    public Plugin load(ClassLoader loader) throws Exception {
        YamlConfiguration description;
        try (Reader reader = new InputStreamReader(loader.getResource("plugin.yml").openStream(), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(reader);
        }
        Plugin plugin = (Plugin) Class.forName(description.getString("main", null), true, loader)
                .getDeclaredConstructor().newInstance();
        ConfigurationSection declared = description.getConfigurationSection("commands");
        return enable(plugin, description.getString("name", null), declared == null ? List.of() : declared.getKeys(false));
    }

    /** Gives a plug-in its name, data folder and commands, then enables it. */
    public <T extends Plugin> T enable(T plugin, String name, Collection<String> commandNames) {
        plugin.init(this, name, new File(pluginsFolder, name));
        for (String command : commandNames) {
            commands.put(command, new PluginCommand(command, plugin));
        }
        pluginManager.addPlugin(plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    public void shutdown() {
        pluginManager.disablePlugins();
        scheduler.cancelTasks();
    }

    /** Puts a player at the surface of the world, above block 0 64 0. */
    public Player addPlayer(String name, boolean op) {
        Player player = new Player(name, new Location(world, 0.5, 64, 0.5));
        player.setOp(op);
        players.put(name.toLowerCase(Locale.ROOT), player);
        return player;
    }

    /**
     * Only an exact name matches here, ignoring case. Bukkit.getPlayer also takes the start of an
     * online player's name.
     */
    public Player getPlayer(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    /** Runs a command line as the sender typed it, without its slash. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        String label = words[0].toLowerCase(Locale.ROOT);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = commands.get(label);
        if (command != null) {
            command.execute(sender, label, args);
        } else if (label.equals("fill") && args.length == 7) {
            // Only plain numbers parse here. A real server also takes ~ relative coordinates and
            // selectors.
            int[] c = Arrays.stream(args, 0, 6).mapToInt(Integer::parseInt).toArray();
            Material type = Material.matchMaterial(args[6]);
            world.forEachBlock(c[0], c[1], c[2], c[3], c[4], c[5], block -> block.setType(type));
        } else if (label.equals("tp") && args.length == 3 && sender instanceof Player player) {
            player.teleport(new Location(world, Double.parseDouble(args[0]), Double.parseDouble(args[1]),
                    Double.parseDouble(args[2])));
        } else if (label.equals("xp") && args.length == 1 && sender instanceof Player player) {
            player.giveExp(Integer.parseInt(args[0]));
        } else {
            sender.sendMessage(Component.text("Unknown or incomplete command: " + line));
        }
    }

    /** The completions offered for a command line being typed, without its slash. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The player breaks the block, looking at its face (null: at nothing); the server breaks it after the listeners. */
    public void breakBlock(Player player, Block block, BlockFace face) {
        player.setTargetFace(face);
        BlockBreakEvent event = pluginManager.callEvent(new BlockBreakEvent(block, player));
        if (event.isCancelled()) {
            return;
        }
        // Unlike a Paper server, no experience drops and the tool takes no wear.
        if (event.isDropItems()) {
            block.breakNaturally(player.getInventory().getItemInMainHand());
        } else {
            block.setType(Material.AIR);
        }
    }

    /** The player clicks with the main hand, at a block or (null) at the air. */
    public void click(Player player, boolean left, Block block) {
        Action action = block == null ? left ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR
                : left ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK;
        ItemStack hand = player.getInventory().getItemInMainHand();
        pluginManager.callEvent(new PlayerInteractEvent(player, action, hand.getType() == Material.AIR ? null : hand, block));
    }

    /** One tick: the due main-thread tasks, then the pickups of dropped items within 2 blocks of a player. */
    public void tick() {
        scheduler.tick();
        for (Item item : world.items) {
            if (item.getPickupDelay() > 0) {
                item.setPickupDelay(item.getPickupDelay() - 1);
            }
            for (Player player : players.values()) {
                if (item.getPickupDelay() > 0 || item.isDead() || item.getLocation().distance(player.getLocation()) > 2
                        || pluginManager.callEvent(new EntityPickupItemEvent(player, item)).isCancelled()) {
                    continue;
                }
                Map<Integer, ItemStack> left = player.getInventory().addItem(item.getItemStack());
                if (left.isEmpty()) {
                    item.remove();
                } else {
                    item.setItemStack(left.get(0));
                }
            }
        }
        world.items.removeIf(Item::isDead);
    }

    /** Ticks at least once, then until no task waits or runs and no dropped item waits for its pickup delay. */
    public void tickUntilIdle() {
        for (int ticks = 0; ticks < MAX_TICKS; ticks++) {
            scheduler.awaitAsync();
            if (ticks > 0 && !scheduler.isBusy() && world.items.stream().allMatch(i -> i.getPickupDelay() == 0)) {
                return;
            }
            tick();
        }
        throw new IllegalStateException("The server did not become idle in " + MAX_TICKS + " ticks");
    }
}
