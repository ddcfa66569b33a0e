/*
 * Counts each player's random teleports per world for the current local date, keeping them in
 * uses.yml under a date and a players section. Counts are loaded only when the stored date is
 * today. hasExhaustedUses, recordUse and save first call rolloverIfNeeded, which clears memory
 * when the date changes. save rewrites the players section entirely from memory.
 */
package dev.rtp.plugin.managers;

import dev.rtp.plugin.RandomTeleport;
import dev.rtp.plugin.utils.ConfigManager;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class UsesManager {

    private final RandomTeleport plugin;
    private final File usesFile;
    private FileConfiguration usesConfig;
    // playerUUID -> worldName -> uses today
    private final Map<UUID, Map<String, Integer>> uses = new HashMap<>();
    private String currentDate;
    private static final DateTimeFormatter DATE_FMT = DateTimeFormatter.ISO_LOCAL_DATE;

    public UsesManager(RandomTeleport plugin) {
        this.plugin = plugin;
        this.usesFile = new File(plugin.getDataFolder(), "uses.yml");
        load();
    }

    private void load() {
        usesConfig = YamlConfiguration.loadConfiguration(usesFile);
        currentDate = LocalDate.now().format(DATE_FMT);
        uses.clear();

        // Only load entries from today
        String savedDate = usesConfig.getString("date", currentDate);
        if (!savedDate.equals(currentDate)) {
            // New day — reset everything
            usesConfig.set("date", currentDate);
            // The reset happens in memory only; the file changes at the next save.
            usesConfig.set("players", null);
            return;
        }

        if (!usesConfig.isConfigurationSection("players")) return;
        for (String uuidStr : usesConfig.getConfigurationSection("players").getKeys(false)) {
            try {
                // Keys that are not valid UUIDs are skipped.
                UUID uuid = UUID.fromString(uuidStr);
                Map<String, Integer> worldMap = new HashMap<>();
                String base = "players." + uuidStr;
                if (usesConfig.isConfigurationSection(base)) {
                    for (String world : usesConfig.getConfigurationSection(base).getKeys(false)) {
                        // A non-integer count reads as 0.
                        worldMap.put(world, usesConfig.getInt(base + "." + world, 0));
                    }
                }
                uses.put(uuid, worldMap);
            } catch (IllegalArgumentException ignored) {}
        }
    }

    public void save() {
        rolloverIfNeeded();
        usesConfig.set("date", currentDate);
        // Rewrite from memory so rolled-over or reset entries don't linger
        usesConfig.set("players", null);
        for (Map.Entry<UUID, Map<String, Integer>> entry : uses.entrySet()) {
            String base = "players." + entry.getKey();
            for (Map.Entry<String, Integer> w : entry.getValue().entrySet()) {
                usesConfig.set(base + "." + w.getKey(), w.getValue());
            }
        }
        try {
            usesConfig.save(usesFile);
        } catch (IOException e) {
            plugin.getRtpLogger().severe("Failed to save uses.yml: " + e.getMessage());
        }
    }

    public boolean hasExhaustedUses(Player player, String worldName) {
        // The bypass permission is checked before any config lookup. A world without config is
        // never exhausted.
        if (player.hasPermission("rtp.bypass.uses")) return false;
        rolloverIfNeeded();

        ConfigManager.WorldConfig wc = plugin.getConfigManager().getWorldConfig(worldName);
        if (wc == null) return false;

        int max = wc.getUsesForPlayer(player, plugin.getLuckPermsManager());
        if (max <= 0) return false; // 0 = unlimited

        int used = getUsed(player, worldName);
        return used >= max;
    }

    public void recordUse(Player player, String worldName) {
        rolloverIfNeeded();
        // Adds one to the count: absent becomes 1, and 2 becomes 3.
        uses.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>())
            .merge(worldName, 1, Integer::sum);
    }

    public int getUsed(Player player, String worldName) {
        // Does not roll over, so right after midnight it can return yesterday's count until
        // another method triggers a rollover.
        return uses.getOrDefault(player.getUniqueId(), Map.of()).getOrDefault(worldName, 0);
    }

    public int getMax(Player player, String worldName) {
        ConfigManager.WorldConfig wc = plugin.getConfigManager().getWorldConfig(worldName);
        if (wc == null) return 0;
        return wc.getUsesForPlayer(player, plugin.getLuckPermsManager());
    }

    public void resetUses(Player player) {
        // Removes all worlds for this player; the file changes at the next save.
        uses.remove(player.getUniqueId());
    }

    private void rolloverIfNeeded() {
        // Compares ISO date strings in the system default time zone.
        String today = LocalDate.now().format(DATE_FMT);
        if (!today.equals(currentDate)) {
            currentDate = today;
            uses.clear();
        }
    }
}
