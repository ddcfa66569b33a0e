package dev.rtp.plugin.managers;

import dev.rtp.plugin.RandomTeleport;
import dev.rtp.plugin.utils.ConfigManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Tracks per-world cooldown start times and bypass toggles in memory only, so both are lost on
 * restart.
 */
public class CooldownManager {

    private final RandomTeleport plugin;

    // player UUID → (world name → last use timestamp ms)
    private final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();

    // Players who toggled a cooldown bypass (in memory only)
    private final Map<UUID, Boolean> bypassed = new HashMap<>();

    public CooldownManager(RandomTeleport plugin) {
        this.plugin = plugin;
    }

    public void reload() {
        // Cooldowns are kept in memory only; a reload clears them
        cooldowns.clear();
    }

    /**
     * Returns true if player is currently on cooldown for this world.
     */
    public boolean isOnCooldown(Player player, String worldName) {
        // Permission-based bypass
        if (player.hasPermission("rtp.bypass.cooldown")) return false;
        // A per-world node skips the cooldown for that world alone.
        if (player.hasPermission("rtp.bypass.cooldown." + worldName)) return false;
        if (isBypassed(player)) return false;

        UUID uuid = player.getUniqueId();
        // A player with no recorded use of this world is never on cooldown.
        if (!cooldowns.containsKey(uuid)) return false;
        Long lastUse = cooldowns.get(uuid).get(worldName);
        if (lastUse == null) return false;

        ConfigManager.WorldConfig wc = plugin.getConfigManager().getWorldConfig(worldName);
        if (wc == null) return false;

        // The configured cooldown is in seconds; for example, 60 becomes 60000 ms.
        long cdMs = wc.getCooldownForPlayer(player, plugin.getLuckPermsManager()) * 1000L;
        return (System.currentTimeMillis() - lastUse) < cdMs;
    }

    /**
     * Returns remaining cooldown in seconds, 0 if not on cooldown.
     */
    public long getRemainingSeconds(Player player, String worldName) {
        UUID uuid = player.getUniqueId();
        if (!cooldowns.containsKey(uuid)) return 0;
        Long lastUse = cooldowns.get(uuid).get(worldName);
        if (lastUse == null) return 0;

        ConfigManager.WorldConfig wc = plugin.getConfigManager().getWorldConfig(worldName);
        if (wc == null) return 0;

        long cdMs    = wc.getCooldownForPlayer(player, plugin.getLuckPermsManager()) * 1000L;
        long elapsed = System.currentTimeMillis() - lastUse;
        long remaining = cdMs - elapsed;
        // Rounded up, so the last part of a second still shows as 1 while the cooldown holds.
        return Math.max(0, (remaining + 999) / 1000L);
    }

    /**
     * Sets a cooldown for the player on a world, starting now.
     */
    public void setCooldown(Player player, String worldName) {
        // Overwrites any earlier timestamp, which restarts the cooldown.
        cooldowns
                .computeIfAbsent(player.getUniqueId(), k -> new HashMap<>())
                .put(worldName, System.currentTimeMillis());
    }

    // --- Admin helpers ---

    public void clearCooldown(Player player, String worldName) {
        if (cooldowns.containsKey(player.getUniqueId())) {
            cooldowns.get(player.getUniqueId()).remove(worldName);
        }
    }

    public void clearAllCooldowns(Player player) {
        cooldowns.remove(player.getUniqueId());
    }

    /**
     * Toggles the stored state; reload() does not clear bypasses.
     */
    public void toggleBypass(Player player) {
        UUID uuid = player.getUniqueId();
        boolean current = bypassed.getOrDefault(uuid, false);
        bypassed.put(uuid, !current);
    }

    public boolean isBypassed(Player player) {
        return bypassed.getOrDefault(player.getUniqueId(), false);
    }

    /** Format seconds into a human-readable string. */
    public String formatTime(long seconds) {
        // Example: 3725 → "1h 2m 5s"; 125 → "2m 5s"; 59 → "59s".
        if (seconds >= 3600) {
            long h = seconds / 3600;
            long m = (seconds % 3600) / 60;
            long s = seconds % 60;
            return h + "h " + m + "m " + s + "s";
        } else if (seconds >= 60) {
            long m = seconds / 60;
            long s = seconds % 60;
            return m + "m " + s + "s";
        }
        return seconds + "s";
    }
}
