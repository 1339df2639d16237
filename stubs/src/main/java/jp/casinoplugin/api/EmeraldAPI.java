// Stand-in for CasinoPlugin's EmeraldAPI (stubs/): static access to the balances of the loaded CasinoPlugin
// replacement. Only deposit raises a balance; withdraw refuses a short one.
package jp.casinoplugin.api;

import java.util.Map;
import java.util.UUID;

import jp.casinoplugin.CasinoPlugin;

import org.bukkit.Bukkit;

public final class EmeraldAPI {

    private EmeraldAPI() {
    }

    private static Map<UUID, Long> balances() {
        return ((CasinoPlugin) Bukkit.getPluginManager().getPlugin("CasinoPlugin")).getBalances();
    }

    public static boolean isReady() {
        return Bukkit.getPluginManager().getPlugin("CasinoPlugin") instanceof CasinoPlugin casino && casino.isEnabled();
    }

    public static long getBalance(UUID player) {
        return balances().getOrDefault(player, 0L);
    }

    public static synchronized boolean withdraw(UUID player, long amount) {
        if (amount <= 0 || getBalance(player) < amount) {
            return false;
        }
        balances().merge(player, -amount, Long::sum);
        return true;
    }

    public static synchronized boolean deposit(UUID player, long amount) {
        if (amount <= 0) {
            return false;
        }
        balances().merge(player, amount, Long::sum);
        return true;
    }
}
