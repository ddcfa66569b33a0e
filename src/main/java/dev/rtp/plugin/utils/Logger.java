/*
 * Wraps the plugin's java.util.logging logger with plain level methods and category methods that
 * write tagged lines such as "[TELEPORT] name -> world (10, 64, -20)". Each category checks its
 * ConfigManager switch at call time, so toggling one takes effect without creating a new logger.
 */
package dev.rtp.plugin.utils;

import dev.rtp.plugin.RandomTeleport;

import java.util.logging.Level;

public class Logger {

    private final RandomTeleport plugin;
    private final java.util.logging.Logger javaLogger;

    public Logger(RandomTeleport plugin) {
        this.plugin = plugin;
        this.javaLogger = plugin.getLogger();
    }

    public void info(String message) {
        javaLogger.log(Level.INFO, message);
    }

    public void warn(String message) {
        javaLogger.log(Level.WARNING, message);
    }

    public void severe(String message) {
        javaLogger.log(Level.SEVERE, message);
    }

    /**
     * Reads logging.debug straight from plugin.getConfig() on each call; debug lines go out at
     * INFO with a [DEBUG] tag, so they show without lowering the logger's level.
     */
    public void debug(String message) {
        if (plugin.getConfig().getBoolean("logging.debug", false)) {
            javaLogger.log(Level.INFO, "[DEBUG] " + message);
        }
    }

    public void teleport(String player, String world, int x, int y, int z) {
        if (plugin.getConfigManager().isLogTeleports()) {
            javaLogger.log(Level.INFO, "[TELEPORT] " + player + " -> " + world + " (" + x + ", " + y + ", " + z + ")");
        }
    }

    public void failed(String player, String world, int attempts) {
        if (plugin.getConfigManager().isLogFailedAttempts()) {
            // Logged at WARNING, while the other categories use INFO.
            javaLogger.log(Level.WARNING, "[FAILED] " + player + " in " + world + " after " + attempts + " attempts");
        }
    }

    public void cooldown(String player, long remaining) {
        if (plugin.getConfigManager().isLogCooldowns()) {
            javaLogger.log(Level.INFO, "[COOLDOWN] " + player + " must wait " + remaining + "s");
        }
    }

    /**
     * The flag only picks the label: true gives CHARGED and false gives REFUNDED; the amount is
     * printed as given.
     */
    public void cost(String player, double amount, boolean charged) {
        if (plugin.getConfigManager().isLogCostTransactions()) {
            String status = charged ? "CHARGED" : "REFUNDED";
            javaLogger.log(Level.INFO, "[ECONOMY] " + status + " " + amount + " from " + player);
        }
    }

    public void admin(String admin, String action) {
        if (plugin.getConfigManager().isLogAdminActions()) {
            javaLogger.log(Level.INFO, "[ADMIN] " + admin + " -> " + action);
        }
    }
}
