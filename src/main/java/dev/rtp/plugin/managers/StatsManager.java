/*
 * Counts random teleports per player and in total, loading them from stats.yml in the plugin data
 * folder at construction and writing them back only when save is called; between those points the
 * counts live in memory.
 */
package dev.rtp.plugin.managers;

import dev.rtp.plugin.RandomTeleport;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class StatsManager {

    private final RandomTeleport plugin;
    private final File           statsFile;
    private FileConfiguration    statsConfig;

    private final Map<UUID, Integer> teleportCounts = new HashMap<>();
    private int totalTeleports = 0;

    public StatsManager(RandomTeleport plugin) {
        this.plugin    = plugin;
        this.statsFile = new File(plugin.getDataFolder(), "stats.yml");
        load();
    }

    private void load() {
        statsConfig    = YamlConfiguration.loadConfiguration(statsFile);
        totalTeleports = statsConfig.getInt("total", 0);
        // A missing file or missing players section leaves only the total loaded; keys that are
        // not valid UUIDs are skipped.
        if (!statsConfig.isConfigurationSection("players")) return;
        for (String key : statsConfig.getConfigurationSection("players").getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                teleportCounts.put(uuid, statsConfig.getInt("players." + key, 0));
            } catch (IllegalArgumentException ignored) {}
        }
    }

    public void save() {
        statsConfig.set("total", totalTeleports);
        // Writes into the same config object that was loaded, so entries not held in memory stay
        // in the file.
        for (Map.Entry<UUID, Integer> entry : teleportCounts.entrySet()) {
            statsConfig.set("players." + entry.getKey(), entry.getValue());
        }
        try {
            statsConfig.save(statsFile);
        } catch (IOException e) {
            plugin.getRtpLogger().severe("Failed to save stats.yml: " + e.getMessage());
        }
    }

    public void recordTeleport(Player player) {
        totalTeleports++;
        // merge starts an unseen player at 1 and adds 1 otherwise.
        teleportCounts.merge(player.getUniqueId(), 1, Integer::sum);
    }

    public int getTeleportCount(Player player) {
        return teleportCounts.getOrDefault(player.getUniqueId(), 0);
    }

    public int getTotalTeleports() {
        return totalTeleports;
    }
}
