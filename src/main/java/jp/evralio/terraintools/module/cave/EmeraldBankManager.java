/*
 * Connects block costs to an external emerald balance by looking up the EmeraldAPI class in the
 * CasinoPlugin plugin through reflection. Detection runs once, in the constructor, and caches the
 * Method handles, which are then invoked as static methods. Every public operation first calls
 * isAvailable, which checks that plugin is still enabled and that the API reports itself ready.
 * Amounts are rounded to whole longs before use. While the hook is unavailable, balance checks and
 * withdrawals succeed, and deposits fail.
 */
package jp.evralio.terraintools.module.cave;

import java.lang.reflect.Method;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * CasinoPlugin の EmeraldAPI をリフレクション経由で連携する。
 */
public class EmeraldBankManager {

    /**
     * Resolved by name at runtime, so this plugin loads whether or not that API is present.
     */
    private static final String API_CLASS_NAME = "jp.casinoplugin.api.EmeraldAPI";
    private static final String CASINO_PLUGIN_NAME = "CasinoPlugin";

    private final CaveContext context;
    private Plugin casinoPlugin;
    private Class<?> emeraldApiClass;
    private Method isReadyMethod;
    private Method getBalanceMethod;
    private Method withdrawMethod;
    private Method depositMethod;
    /**
     * Set to true only after isReady, getBalance and withdraw have all been resolved. Nothing
     * outside the constructor sets it, so a plugin enabled later is not detected.
     */
    private boolean hooked;

    public EmeraldBankManager(CaveContext context) {
        this.context = context;
        this.hooked = false;
        detectCasinoPlugin();
    }

    private void detectCasinoPlugin() {
        casinoPlugin = Bukkit.getPluginManager().getPlugin(CASINO_PLUGIN_NAME);

        if (casinoPlugin == null || !casinoPlugin.isEnabled()) {
            context.getLogger().info("CasinoPlugin not found. Cost features will be disabled.");
            return;
        }

        try {
            // Loading through the other plugin's class loader lets the lookup see classes that
            // exist only in that plugin's jar.
            emeraldApiClass = Class.forName(API_CLASS_NAME, true, casinoPlugin.getClass().getClassLoader());
            isReadyMethod = emeraldApiClass.getMethod("isReady");
            getBalanceMethod = emeraldApiClass.getMethod("getBalance", UUID.class);
            withdrawMethod = emeraldApiClass.getMethod("withdraw", UUID.class, long.class);

            // deposit is optional: its absence is caught here, so the hook remains active and only
            // deposit() returns false.
            try {
                depositMethod = emeraldApiClass.getMethod("deposit", UUID.class, long.class);
            } catch (NoSuchMethodException ignored) {
                depositMethod = null;
            }

            hooked = true;
            context.getLogger().info("CasinoPlugin (EmeraldAPI) integration enabled!");

        } catch (ClassNotFoundException e) {
            context.getLogger().warning("EmeraldAPI class not found in CasinoPlugin: " + e.getMessage());
            hooked = false;
        } catch (NoSuchMethodException e) {
            context.getLogger().warning("EmeraldAPI required method missing: " + e.getMessage());
            hooked = false;
        } catch (Exception e) {
            context.getLogger().warning("Failed to hook into CasinoPlugin: " + e.getMessage());
            hooked = false;
        }
    }

    /**
     * Rechecks every time, because the other plugin can be disabled after hooking. Only a Boolean
     * true from isReady counts as ready.
     */
    public boolean isAvailable() {
        if (!hooked) {
            return false;
        }
        if (casinoPlugin == null || !casinoPlugin.isEnabled()) {
            return false;
        }
        try {
            // A null receiver works because the EmeraldAPI methods are called as static methods.
            Object result = isReadyMethod.invoke(null);
            return result instanceof Boolean && (Boolean) result;
        } catch (Exception e) {
            context.getLogger().warning("EmeraldAPI.isReady() invocation failed: " + e.getMessage());
            return false;
        }
    }

    public double getBalance(Player player) {
        if (!isAvailable()) {
            return 0.0;
        }
        try {
            Object result = getBalanceMethod.invoke(null, player.getUniqueId());
            if (!(result instanceof Number)) {
                return 0.0;
            }
            return ((Number) result).doubleValue();
        } catch (Exception e) {
            context.getLogger().warning("Error getting balance: " + e.getMessage());
            return 0.0;
        }
    }

    /**
     * When unavailable, this returns true so that callers are not blocked. The balance is compared
     * with the rounded amount, so 480.4 requires 480 and 480.5 requires 481.
     */
    public boolean hasBalance(Player player, double amount) {
        if (!isAvailable()) {
            return true;
        }
        return getBalance(player) >= Math.round(amount);
    }

    public boolean withdraw(Player player, double amount) {
        if (!isAvailable()) {
            return true;
        }
        // Amounts that round to zero or below, such as 0.4 or any negative value, count as already
        // paid, and the API is not called.
        long longAmount = Math.round(amount);
        if (longAmount <= 0) {
            return true;
        }

        try {
            Object result = withdrawMethod.invoke(null, player.getUniqueId(), longAmount);
            if (!(result instanceof Boolean)) {
                return false;
            }
            return (Boolean) result;
        } catch (Exception e) {
            context.getLogger().warning("Error withdrawing balance: " + e.getMessage());
            return false;
        }
    }

    /**
     * Unlike withdraw, this returns false when unavailable, when deposit is missing, or when the
     * rounded amount is not positive.
     */
    public boolean deposit(Player player, double amount) {
        if (!isAvailable()) {
            return false;
        }
        if (depositMethod == null) {
            return false;
        }

        long longAmount = Math.round(amount);
        if (longAmount <= 0) {
            return false;
        }

        try {
            Object result = depositMethod.invoke(null, player.getUniqueId(), longAmount);
            if (!(result instanceof Boolean)) {
                return false;
            }
            return (Boolean) result;
        } catch (Exception e) {
            context.getLogger().warning("Error depositing balance: " + e.getMessage());
            return false;
        }
    }
}
