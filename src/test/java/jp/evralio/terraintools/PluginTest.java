package jp.evralio.terraintools;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import jp.casinoplugin.CasinoPlugin;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server with TerrainTools loaded from its plugin.yml, as the server does, and
 * one op player at 0.5 64 0.5.
 */
abstract class PluginTest {

    @TempDir
    Path pluginsFolder;
    Server server;
    Player player;

    void start(boolean withCasino) throws Exception {
        server = new Server(pluginsFolder.toFile());
        if (withCasino) {
            // Enabled before TerrainTools is loaded, and only in the tests that charge emeralds.
            server.enable(new CasinoPlugin(), "CasinoPlugin", List.of());
        }
        server.load(getClass().getClassLoader());
        // true makes the player an op, so permission checks pass.
        player = server.addPlayer("Tester", true);
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    /** Runs the action, ticks until idle, and gives what was added to the messages meanwhile. */
    String said(List<String> messages, Runnable action) {
        // Only messages added after this point are returned, so output from earlier steps cannot
        // satisfy an assertion.
        int before = messages.size();
        action.run();
        // Ticking until idle lets scheduled work finish and send its messages before they are
        // collected.
        server.tickUntilIdle();
        return String.join("\n", messages.subList(before, messages.size()));
    }

    /** A command line typed by the sender, without its slash. */
    String run(Player sender, String line) {
        return said(sender.messages, () -> server.dispatch(sender, line));
    }

    String run(String line) {
        return run(player, line);
    }

    String console(String line) {
        return said(server.console.messages, () -> server.dispatch(server.console, line));
    }

    int count(Material type, int x1, int y1, int z1, int x2, int y2, int z2) {
        return server.getWorld().count(x1, y1, z1, x2, y2, z2).getOrDefault(type, 0);
    }

    /** Replaces text in the module's file in the data folder. */
    void editConfig(String file, String from, String to) throws IOException {
        // The data folder is pluginsFolder/TerrainTools. The file is only there after start has
        // copied it.
        Path path = pluginsFolder.resolve("TerrainTools").resolve(file);
        String text = Files.readString(path, StandardCharsets.UTF_8);
        // Fails when the text is absent, so a changed default file cannot leave a test quietly
        // running with the old value.
        if (!text.contains(from)) {
            throw new IllegalArgumentException(from + " is not in " + file);
        }
        // The new text takes effect only when something reads the file again, e.g. a reload
        // command.
        Files.writeString(path, text.replace(from, to), StandardCharsets.UTF_8);
    }
}
