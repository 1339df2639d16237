// Stand-in for CasinoPlugin (stubs/), another plug-in that cannot be had here: it keeps each player's emerald
// balance while the server runs, starting at 0, for its EmeraldAPI. The stand-in server loads it only when asked.
package jp.casinoplugin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.java.JavaPlugin;

public class CasinoPlugin extends JavaPlugin {

    private final Map<UUID, Long> balances = new ConcurrentHashMap<>();

    public Map<UUID, Long> getBalances() {
        return balances;
    }
}
