/*
 * Plugin entry point that builds every manager once on enable, wires the /rtp and /rtpadmin
 * commands and the two listeners, and writes stats and uses to disk on disable. Managers reach
 * each other through this object's getters, so construction order is the one dependency rule: the
 * logger first, then the config wrapper, then LuckPerms, cooldowns, economy, stats, uses and
 * teleport. A static instance lets code without a reference reach the same plugin and its
 * managers.
 */
package dev.rtp.plugin;

import dev.rtp.plugin.commands.RtpAdminCommand;
import dev.rtp.plugin.commands.RtpCommand;
import dev.rtp.plugin.listeners.GuiListener;
import dev.rtp.plugin.listeners.PlayerListener;
import dev.rtp.plugin.managers.CooldownManager;
import dev.rtp.plugin.managers.EconomyManager;
import dev.rtp.plugin.managers.LuckPermsManager;
import dev.rtp.plugin.managers.StatsManager;
import dev.rtp.plugin.managers.TeleportManager;
import dev.rtp.plugin.managers.UsesManager;
import dev.rtp.plugin.utils.ConfigManager;
import dev.rtp.plugin.utils.Logger;

import org.bukkit.plugin.java.JavaPlugin;

public final class RandomTeleport extends JavaPlugin {

    /**
     * Assigned at the start of onEnable, so it is null before the plugin is enabled.
     */
    private static RandomTeleport instance;

    private ConfigManager configManager;
    private CooldownManager cooldownManager;
    private TeleportManager teleportManager;
    private EconomyManager economyManager;
    private StatsManager statsManager;
    private UsesManager usesManager;
    private LuckPermsManager luckPermsManager;
    private Logger rtpLogger;

    @Override
    public void onEnable() {
        instance = this;

        // Save default config
        saveDefaultConfig();

        // Init logger
        rtpLogger = new Logger(this);

        // Init managers (order matters)
        configManager    = new ConfigManager(this);
        // LuckPermsManager logs through getRtpLogger() while hooking, and EconomyManager reads
        // isCostEnabled() from the config wrapper in its constructor, so rtpLogger and
        // configManager must already be assigned at this point.
        luckPermsManager = new LuckPermsManager(this);
        cooldownManager  = new CooldownManager(this);
        economyManager   = new EconomyManager(this);
        statsManager     = new StatsManager(this);
        usesManager      = new UsesManager(this);
        teleportManager  = new TeleportManager(this);

        // Register commands
        registerCommands();

        // Register listeners
        registerListeners();

        // Print startup banner
        printBanner();
    }

    @Override
    public void onDisable() {
        // Save all state
        if (teleportManager != null) teleportManager.cancelAll();
        // Each manager is null-checked because onEnable may not have reached its assignment;
        // running teleports are cancelled before stats and uses are written out.
        if (statsManager    != null) statsManager.save();
        if (usesManager     != null) usesManager.save();
        rtpLogger.info("RandomTeleport v" + getDescription().getVersion() + " disabled.");
    }

    private void registerCommands() {
        RtpCommand rtpCmd = new RtpCommand(this);
        RtpAdminCommand adminCmd = new RtpAdminCommand(this);

        // getCommand returns null for a name not declared in the plugin descriptor, so both names
        // must be listed there; each command object serves as both executor and tab completer.
        getCommand("rtp").setExecutor(rtpCmd);
        getCommand("rtp").setTabCompleter(rtpCmd);
        getCommand("rtpadmin").setExecutor(adminCmd);
        getCommand("rtpadmin").setTabCompleter(adminCmd);
    }

    private void registerListeners() {
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new GuiListener(this), this);
    }

    private void printBanner() {
        String yellow = "\033[33m";
        String reset  = "\033[0m";

        String line = "*************************************";
        getLogger().info(yellow + line + reset);
        getLogger().info(yellow + "  RandomTeleport v" + getDescription().getVersion() + reset);
        getLogger().info(yellow + "  Author  : sample_author" + reset);
        // Reads the hook state, so the banner must print after luckPermsManager is built.
        getLogger().info(yellow + "  LuckPerms: " + (luckPermsManager.isHooked() ? "Hooked" : "Not found") + reset);
        getLogger().info(yellow + line + reset);
    }

    /**
     * Re-reads the configuration and refreshes the managers that depend on it.
     */
    public void reload() {
        // config.yml is re-read from disk first so configManager.reload() sees the new values. The
        // cooldown reload clears every recorded cooldown, and the LuckPerms reload only retries
        // the hook if it had not succeeded; economy, stats, uses and teleport managers are not
        // refreshed here.
        reloadConfig();
        configManager.reload();
        cooldownManager.reload();
        luckPermsManager.reload();
        rtpLogger.info("Configuration reloaded successfully.");
    }

    // -------------------------------------------------------------------------
    // Static accessor
    // -------------------------------------------------------------------------

    public static RandomTeleport getInstance() {
        return instance;
    }

    // -------------------------------------------------------------------------
    // Manager accessors
    // -------------------------------------------------------------------------

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public CooldownManager getCooldownManager() {
        return cooldownManager;
    }

    public TeleportManager getTeleportManager() {
        return teleportManager;
    }

    public EconomyManager getEconomyManager() {
        return economyManager;
    }

    public StatsManager getStatsManager() {
        return statsManager;
    }

    public UsesManager getUsesManager() {
        return usesManager;
    }

    public LuckPermsManager getLuckPermsManager() {
        return luckPermsManager;
    }

    public Logger getRtpLogger() {
        return rtpLogger;
    }
}
