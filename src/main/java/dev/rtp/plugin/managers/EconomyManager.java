/*
 * Optional Vault economy bridge that charges a per-player teleport cost. The hook runs once in the
 * constructor and only succeeds when cost is enabled in config and Vault with a registered
 * provider is present; every Vault call goes through reflection on class and method names, so this
 * class loads without Vault on the classpath. When not hooked, balance checks and charges succeed
 * and refunds do nothing, which makes teleports free.
 */
package dev.rtp.plugin.managers;

import dev.rtp.plugin.RandomTeleport;

import java.util.logging.Level;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

public class EconomyManager {

    private final RandomTeleport plugin;
    /**
     * Kept as a plain Object because the Vault type is only reached by reflection.
     */
    private Object economy; // net.milkbowl.vault.economy.Economy
    private boolean hooked;

    public EconomyManager(RandomTeleport plugin) {
        this.plugin = plugin;
        hook();
    }

    private void hook() {
        // Reads the config wrapper, so configManager must be built before this manager.
        if (!plugin.getConfigManager().isCostEnabled()) {
            hooked = false;
            return;
        }
        if (plugin.getServer().getPluginManager().getPlugin("Vault") == null) {
            plugin.getLogger().log(Level.WARNING, "[Economy] Vault not found — economy features disabled.");
            hooked = false;
            return;
        }
        try {
            Class<?> ecoClass = Class.forName("net.milkbowl.vault.economy.Economy");
            RegisteredServiceProvider<?> rsp = plugin.getServer()
                    .getServicesManager()
                    .getRegistration(ecoClass);
            if (rsp == null) {
                plugin.getLogger().log(Level.WARNING, "[Economy] No economy provider registered.");
                hooked = false;
                return;
            }
            economy = rsp.getProvider();
            hooked  = true;
            plugin.getRtpLogger().info("[Economy] Successfully hooked into Vault.");
        } catch (ClassNotFoundException e) {
            plugin.getLogger().log(Level.WARNING, "[Economy] Vault API class not found.");
            hooked = false;
        }
    }

    public boolean isHooked() {
        return hooked;
    }

    /**
     * Returns true if economy is not hooked, cost is 0, or player can afford it.
     */
    public boolean hasBalance(Player player) {
        if (!hooked) return true;
        double required = getCost(player);
        if (required <= 0) return true;
        try {
            // Any reflection or provider failure is treated as not enough money.
            java.lang.reflect.Method m = economy.getClass().getMethod("has", OfflinePlayer.class, double.class);
            return (boolean) m.invoke(economy, player, required);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deducts cost from player. Returns true if successful (or no cost needed).
     */
    public boolean charge(Player player) {
        if (!hooked) return true;
        double amount = getCost(player);
        if (amount <= 0) return true;
        try {
            java.lang.reflect.Method withdraw = economy.getClass()
                    .getMethod("withdrawPlayer", OfflinePlayer.class, double.class);
            Object result = withdraw.invoke(economy, player, amount);
            // withdrawPlayer returns a response object whose transactionSuccess method reports the
            // outcome; only successful withdrawals are logged.
            java.lang.reflect.Method success = result.getClass().getMethod("transactionSuccess");
            boolean ok = (boolean) success.invoke(result);
            if (ok) {
                plugin.getRtpLogger().cost(player.getName(), amount, true);
            }
            return ok;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Refunds cost to player.
     */
    public void refund(Player player) {
        if (!hooked) return;
        // The cost is worked out again at refund time, so it matches what was charged only if the
        // player's permissions have not changed in between; deposit errors are swallowed.
        double amount = getCost(player);
        if (amount <= 0) return;
        try {
            java.lang.reflect.Method deposit = economy.getClass()
                    .getMethod("depositPlayer", OfflinePlayer.class, double.class);
            deposit.invoke(economy, player, amount);
            plugin.getRtpLogger().cost(player.getName(), amount, false);
        } catch (Exception ignored) {}
    }

    /**
     * Returns cost for the player (group-based, then default).
     * 0 = free for this player.
     */
    public double getCost(Player player) {
        // The bypass permission makes the cost 0 before any group is checked.
        if (player.hasPermission("rtp.bypass.cost")) return 0;

        // Check cost groups from config
        double cost = plugin.getConfigManager().getDefaultCost();
        if (plugin.getConfig().isConfigurationSection("cost.groups")) {
            // The first group key, in the order the section returns them, whose group.<name>
            // permission the player holds sets the cost and ends the search. Example: with keys
            // vip then mvp and both permissions held, the vip cost applies.
            for (String group : plugin.getConfig().getConfigurationSection("cost.groups").getKeys(false)) {
                if (player.hasPermission("group." + group)) {
                    cost = plugin.getConfigManager().getCostForGroup(group);
                    break;
                }
            }
        }
        return cost;
    }
}
