// Stand-in host (stubs/): starts the stand-in Paper server with the plug-in jar named on the command line
// (and the CasinoPlugin replacement first with --casino), puts one op player in the world, then reads lines
// from standard input, ticks until idle after each, and prints what the player and the console are told.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jp.casinoplugin.CasinoPlugin;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.SimpleItemMeta;

/**
 * Each input line is either a slash command that the player dispatches, or a keyword whose
 * space-separated words give integer coordinates, slots or switches, with "console" sending the
 * rest of the line as a console command. A line that throws prints its exception and does not stop
 * the loop. The two counters make each pass print only the player and console messages added since
 * the previous line.
 */
public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        if (Arrays.asList(args).contains("--casino")) {
            server.enable(new CasinoPlugin(), "CasinoPlugin", List.of());
        }
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Main.class.getClassLoader()));
        Player player = server.addPlayer("Player", true);
        int playerShown = 0;
        int consoleShown = 0;
        System.out.println("Ready: " + player.getName() + " stands at 0.5 64 0.5.");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            try {
                run(server, player, line.trim());
                server.tickUntilIdle();
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            for (; playerShown < player.messages.size(); playerShown++) {
                System.out.println(player.messages.get(playerShown));
            }
            for (; consoleShown < server.console.messages.size(); consoleShown++) {
                System.out.println("[console] " + server.console.messages.get(consoleShown));
            }
        }
        server.shutdown();
    }

    private static void run(Server server, Player player, String line) {
        if (line.startsWith("/")) {
            server.dispatch(player, line.substring(1));
            return;
        }
        String[] w = line.split("\\s+");
        World world = server.getWorld();
        PlayerInventory inventory = player.getInventory();
        switch (w[0]) {
            case "break" -> server.breakBlock(player, world.getBlockAt(i(w[1]), i(w[2]), i(w[3])),
                    w.length > 4 ? BlockFace.valueOf(w[4].toUpperCase(Locale.ROOT)) : null);
            case "click" -> server.click(player, w[1].equals("left"),
                    w.length > 4 ? world.getBlockAt(i(w[2]), i(w[3]), i(w[4])) : null);
            case "slot" -> inventory.setHeldItemSlot(i(w[1]));
            case "offhand" -> {
                ItemStack off = inventory.getItemInOffHand();
                inventory.setItemInOffHand(inventory.getItem(i(w[1])));
                inventory.setItem(i(w[1]), off);
            }
            case "sneak" -> player.setSneaking(w[1].equals("on"));
            case "put" -> {
                Inventory open = player.getOpenInventory();
                if (open != null && inventory.getItem(i(w[1])) != null) {
                    open.addItem(inventory.getItem(i(w[1])));
                    inventory.setItem(i(w[1]), null);
                }
            }
            case "close" -> player.closeInventory();
            case "console" -> server.dispatch(server.console, line.substring("console".length()));
            case "inv" -> {
                for (int slot = 0; slot < inventory.getSize(); slot++) {
                    describe("slot " + slot, inventory.getItem(slot));
                }
                describe("offhand", inventory.getItemInOffHand());
            }
            case "count" -> world.count(i(w[1]), i(w[2]), i(w[3]), i(w[4]), i(w[5]), i(w[6]))
                    .forEach((type, n) -> System.out.println(type + " " + n));
            default -> System.out.println("unknown line: " + line);
        }
    }

    private static void describe(String where, ItemStack stack) {
        if (stack == null || stack.getType() == Material.AIR) {
            return;
        }
        StringBuilder text = new StringBuilder(where + ": " + stack.getType() + " x" + stack.getAmount());
        if (stack.hasItemMeta() && stack.getItemMeta() instanceof SimpleItemMeta meta) {
            if (meta.displayName() != null) {
                text.append(" \"").append(PlainTextComponentSerializer.plainText().serialize(meta.displayName())).append('"');
            }
            text.append(" damage ").append(meta.getDamage());
        }
        System.out.println(text);
    }

    private static int i(String number) {
        return Integer.parseInt(number);
    }
}
