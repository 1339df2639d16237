/*
 * Checks the TerrainTools lifecycle: a first start enables the plugin, writes cave.yml and
 * seiti.yml to its data folder and answers both commands, shutdown disables it, and a later start
 * reads an edited seiti.yml.
 */
package jp.evralio.terraintools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.junit.jupiter.api.Test;

class TerrainToolsTest extends PluginTest {

    @Test
    void startRegistersBothCommandsAndWritesTheModuleFiles() throws Exception {
        start(false);

        assertTrue(server.getPluginManager().getPlugin("TerrainTools").isEnabled());
        assertTrue(Files.isRegularFile(pluginsFolder.resolve("TerrainTools/cave.yml")));
        assertTrue(Files.isRegularFile(pluginsFolder.resolve("TerrainTools/seiti.yml")));
        // Each command run without arguments is expected to reply with usage text that names a
        // subcommand.
        assertTrue(run("caveerase").contains("/caveerase scan"));
        assertTrue(run("sa").contains("/sa pickaxe"));

        server.shutdown();
        assertFalse(server.getPluginManager().getPlugin("TerrainTools").isEnabled());
    }

    @Test
    void aLaterStartReadsTheFilesInTheDataFolder() throws Exception {
        start(false);
        // Shutting down first means the second start must load seiti.yml from disk again rather
        // than reuse anything kept in memory.
        server.shutdown();
        editConfig("seiti.yml", "§6Bedrock Breaker", "§6Edited Breaker");

        start(false);
        run("sa pickaxe");

        // The expected name omits the §6 code written into the file, because the plain-text
        // serializer keeps only the text.
        assertEquals("Edited Breaker", PlainTextComponentSerializer.plainText()
                .serialize(player.getInventory().getItem(0).getItemMeta().displayName()));
    }
}
