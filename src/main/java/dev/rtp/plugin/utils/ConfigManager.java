/*
 * Reads the plugin's configuration into typed values for the rest of the plugin. Per-world
 * settings under "worlds" are parsed by load into WorldConfig snapshots, kept in configuration
 * order and rebuilt on reload. Every other getter reads the current configuration object on each
 * call and falls back to a built-in default when a key is missing. Text meant for players passes
 * through colorize, which turns '&' codes into section-sign color codes. WorldConfig then works
 * out a player's cooldown and daily use limit from bypass permissions, LuckPerms groups and group
 * permissions.
 */
package dev.rtp.plugin.utils;

import dev.rtp.plugin.RandomTeleport;
import dev.rtp.plugin.managers.LuckPermsManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class ConfigManager {

    private final RandomTeleport plugin;
    /**
     * Replaced on each load with plugin.getConfig(); every getter outside the world map reads from
     * it at call time, so those values need no parsing step.
     */
    private FileConfiguration config;
    /**
     * Keyed by the section name under "worlds"; the LinkedHashMap keeps configured order for
     * anyone iterating it. The same instance is cleared and refilled on each load, so a reference
     * from getWorldConfigs shows the reloaded contents.
     */
    private final Map<String, WorldConfig> worldConfigs = new LinkedHashMap<>();

    public ConfigManager(RandomTeleport plugin) {
        this.plugin = plugin;
        // load runs in the constructor, so world settings are available as soon as the manager
        // exists.
        load();
    }

    private void load() {
        config = plugin.getConfig();
        // Cleared first so a world removed from the configuration disappears after a reload
        // instead of lingering with its old settings.
        worldConfigs.clear();

        // With no "worlds" section the map stays empty and getWorldConfig returns null for every
        // name.
        if (!config.isConfigurationSection("worlds")) return;

        for (String world : config.getConfigurationSection("worlds").getKeys(false)) {
            String worldPath = "worlds." + world;

            Map<String, Integer> groupCooldowns = new LinkedHashMap<>();
            String cdPath = worldPath + ".cooldown.groups";
            if (config.isConfigurationSection(cdPath)) {
                for (String group : config.getConfigurationSection(cdPath).getKeys(false)) {
                    // Each key under cooldown.groups maps a group name to seconds; because the key
                    // is known to exist, the 300 fallback only applies when its value is not a
                    // number.
                    groupCooldowns.put(group, config.getInt(cdPath + "." + group, 300));
                }
            }

            Map<String, Integer> groupUses = new LinkedHashMap<>();
            String usePath = worldPath + ".uses.groups";
            if (config.isConfigurationSection(usePath)) {
                for (String group : config.getConfigurationSection(usePath).getKeys(false)) {
                    // Same shape as the cooldown groups; the 3 fallback only applies when a listed
                    // value is not a number.
                    groupUses.put(group, config.getInt(usePath + "." + group, 3));
                }
            }

            String iconStr = config.getString(worldPath + ".icon", "GRASS_BLOCK");
            Material icon;
            // PLAYER_HEAD is matched ignoring case and pairs with the optional head-uuid read
            // below; any other name goes through getMaterial, which gives GRASS_BLOCK for an
            // unknown name.
            if ("PLAYER_HEAD".equalsIgnoreCase(iconStr)) {
                icon = Material.PLAYER_HEAD;
            } else {
                icon = getMaterial(iconStr);
            }

            // Defaults when keys are absent: enabled, radius 1000 to 10000 around 0,0, world
            // border used, 300 seconds of cooldown and 3 uses. The display name defaults to the
            // world key and is colorized once here, and the group maps are handed over as built.
            WorldConfig wc = new WorldConfig(
                    world,
                    config.getBoolean(worldPath + ".enabled", true),
                    colorize(config.getString(worldPath + ".display-name", world)),
                    icon,
                    config.getString(worldPath + ".head-uuid", null),
                    config.getInt(worldPath + ".min-radius", 1000),
                    config.getInt(worldPath + ".max-radius", 10000),
                    config.getInt(worldPath + ".center-x", 0),
                    config.getInt(worldPath + ".center-z", 0),
                    config.getBoolean(worldPath + ".use-world-border", true),
                    config.getInt(worldPath + ".cooldown.default-seconds", 300),
                    groupCooldowns,
                    config.getInt(worldPath + ".uses.default-uses", 3),
                    groupUses
            );

            worldConfigs.put(world, wc);
        }
    }

    /**
     * Upper-cases before matching the enum, so "barrier" resolves to BARRIER; any unknown name
     * yields GRASS_BLOCK instead of an exception, which is also what the GUI icon getters below
     * return for a typo.
     */
    private Material getMaterial(String name) {
        try {
            return Material.valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return Material.GRASS_BLOCK;
        }
    }

    /**
     * Rebuilds the world map from whatever plugin.getConfig() returns at this moment and makes
     * that object the source for all other getters.
     */
    public void reload() {
        load();
    }

    /**
     * Prefix and message are joined before colorizing. A missing key still returns text: key
     * "no-world" gives the prefix followed by "&cMessage not found: no-world", both colorized.
     */
    public String getMessage(String key) {
        String prefix = config.getString("messages.prefix", "&8[&6RTP&8] &r");
        String msg = config.getString("messages." + key, "&cMessage not found: " + key);
        return colorize(prefix + msg);
    }

    /**
     * Same lookup and missing-key text as getMessage, without the prefix.
     */
    public String getMessageRaw(String key) {
        return colorize(config.getString("messages." + key, "&cMessage not found: " + key));
    }

    /**
     * Every '&' becomes '§', so "&cClose" becomes "§cClose"; this also changes an '&' that is not
     * part of a color code. Null yields an empty string, so callers can concatenate the result.
     */
    public String colorize(String text) {
        if (text == null) return "";
        return text.replace("&", "§");
    }

    /**
     * Returns null for a world not listed under "worlds"; the key is matched exactly, case
     * included.
     */
    public WorldConfig getWorldConfig(String world) {
        return worldConfigs.get(world);
    }

    public Map<String, WorldConfig> getWorldConfigs() {
        return worldConfigs;
    }

    // Teleport settings
    public int getMaxAttempts() { return config.getInt("teleport.max-attempts", 20); }
    public boolean isSafeLocationCheck() { return config.getBoolean("teleport.safe-location-check", true); }
    public boolean isAvoidLiquids() { return config.getBoolean("teleport.avoid-liquids", true); }
    public boolean isAvoidVoid() { return config.getBoolean("teleport.avoid-void", true); }
    /**
     * An empty list when the key is missing; entries come back as written, with no material lookup
     * here.
     */
    public List<String> getAvoidBlocks() { return config.getStringList("teleport.avoid-blocks"); }
    public boolean isCountdownEnabled() { return config.getBoolean("teleport.countdown-enabled", true); }
    public int getCountdownSeconds() { return config.getInt("teleport.countdown-seconds", 3); }
    public boolean isCancelOnMove() { return config.getBoolean("teleport.cancel-on-move", true); }
    public boolean isCancelOnDamage() { return config.getBoolean("teleport.cancel-on-damage", true); }
    public boolean isCancelOnCommand() { return config.getBoolean("teleport.cancel-on-command", false); }
    public int getChunkLoadTimeout() { return config.getInt("teleport.chunk-load-timeout", 10); }
    public boolean isBlindnessEnabled() { return config.getBoolean("teleport.blindness.enabled", true); }
    public int getBlindnessPostDuration() { return config.getInt("teleport.blindness.post-teleport-duration", 40); }

    // Cost settings
    public boolean isCostEnabled() { return config.getBoolean("cost.enabled", false); }
    public double getDefaultCost() { return config.getDouble("cost.default-amount", 500); }
    /**
     * Per-group price under cost.groups.<group>, else default-amount; with groups.vip set to 250,
     * "vip" costs 250 and any other group costs the default, 500 if that is unset too.
     */
    public double getCostForGroup(String group) {
        return config.getDouble("cost.groups." + group, getDefaultCost());
    }
    public boolean isRefundOnFail() { return config.getBoolean("cost.refund-on-fail", true); }

    // Effects
    public boolean isTeleportSoundEnabled() { return config.getBoolean("effects.teleport-sound.enabled", true); }
    /**
     * Returned as a raw name; EffectUtil turns it into a Sound with valueOf and drops the sound
     * when it does not match.
     */
    public String getTeleportSound() { return config.getString("effects.teleport-sound.sound", "ENTITY_ENDERMAN_TELEPORT"); }
    /**
     * Volume and pitch are read as doubles and narrowed to float for Bukkit's playSound.
     */
    public float getTeleportSoundVolume() { return (float) config.getDouble("effects.teleport-sound.volume", 1.0); }
    public float getTeleportSoundPitch() { return (float) config.getDouble("effects.teleport-sound.pitch", 1.0); }
    public boolean isLandSoundEnabled() { return config.getBoolean("effects.land-sound.enabled", true); }
    public String getLandSound() { return config.getString("effects.land-sound.sound", "ENTITY_PLAYER_LEVELUP"); }
    public float getLandSoundVolume() { return (float) config.getDouble("effects.land-sound.volume", 0.8); }
    public float getLandSoundPitch() { return (float) config.getDouble("effects.land-sound.pitch", 1.2); }
    public boolean isTeleportParticleEnabled() { return config.getBoolean("effects.teleport-particle.enabled", true); }
    public String getTeleportParticle() { return config.getString("effects.teleport-particle.type", "PORTAL"); }
    public int getTeleportParticleCount() { return config.getInt("effects.teleport-particle.count", 50); }
    public double getTeleportParticleSpeed() { return config.getDouble("effects.teleport-particle.speed", 0.1); }
    public double getTeleportParticleOffsetX() { return config.getDouble("effects.teleport-particle.offset-x", 0.5); }
    public double getTeleportParticleOffsetY() { return config.getDouble("effects.teleport-particle.offset-y", 1.0); }
    public double getTeleportParticleOffsetZ() { return config.getDouble("effects.teleport-particle.offset-z", 0.5); }
    public boolean isLandParticleEnabled() { return config.getBoolean("effects.land-particle.enabled", true); }
    public String getLandParticle() { return config.getString("effects.land-particle.type", "POOF"); }
    public int getLandParticleCount() { return config.getInt("effects.land-particle.count", 20); }
    public double getLandParticleSpeed() { return config.getDouble("effects.land-particle.speed", 0.1); }
    public boolean isTitleEnabled() { return config.getBoolean("effects.title.enabled", true); }
    public int getTitleFadeIn() { return config.getInt("effects.title.fade-in", 10); }
    public int getTitleStay() { return config.getInt("effects.title.stay", 40); }
    public int getTitleFadeOut() { return config.getInt("effects.title.fade-out", 10); }

    // Logging
    public boolean isLogTeleports() { return config.getBoolean("logging.log-teleports", true); }
    public boolean isLogFailedAttempts() { return config.getBoolean("logging.log-failed-attempts", false); }
    public boolean isLogCooldowns() { return config.getBoolean("logging.log-cooldowns", false); }
    public boolean isLogCostTransactions() { return config.getBoolean("logging.log-cost-transactions", true); }
    public boolean isLogAdminActions() { return config.getBoolean("logging.log-admin-actions", true); }

    // Performance
    public boolean isAsyncSearch() { return config.getBoolean("performance.async-search", true); }
    public int getMaxConcurrentSearches() { return config.getInt("performance.max-concurrent-searches", 5); }

    // GUI
    public boolean isGuiEnabled() { return config.getBoolean("gui.enabled", true); }
    public String getGuiTitle() { return colorize(config.getString("gui.title", "&8&lRandom Teleport")); }
    /**
     * Bukkit inventories need whole rows of 9, up to 6 rows; anything else falls back to 27. For
     * example, 45 is kept, while 30 (30 % 9 = 3), 0 and 63 all give 27.
     */
    public int getGuiSize() {
        int size = config.getInt("gui.size", 27);
        return (size % 9 == 0 && size >= 9 && size <= 54) ? size : 27;
    }
    public boolean isFillEmptySlots() { return config.getBoolean("gui.fill-empty-slots", true); }
    /**
     * An unknown name falls back to GRASS_BLOCK through getMaterial, not to the pane named in the
     * default.
     */
    public Material getFillerItem() {
        return getMaterial(config.getString("gui.filler-item", "GRAY_STAINED_GLASS_PANE"));
    }
    public String getFillerName() { return colorize(config.getString("gui.filler-name", " ")); }
    public boolean isDisabledWorldVisibleToAdmin() { return config.getBoolean("gui.disabled-world-visible-to-admin", true); }
    public Material getDisabledWorldIcon() {
        return getMaterial(config.getString("gui.disabled-world-icon", "RED_STAINED_GLASS_PANE"));
    }
    public String getDisabledWorldNameSuffix() { return colorize(config.getString("gui.disabled-world-name-suffix", " &7&o(Disabled)")); }
    public String getCooldownReadyFormat() { return colorize(config.getString("gui.cooldown-ready-format", "&aCooldown: &2Ready!")); }
    /**
     * {time}, {used} and {max} stay in the text for the caller to fill in; only the color codes
     * are converted here.
     */
    public String getCooldownActiveFormat() { return colorize(config.getString("gui.cooldown-active-format", "&cCooldown: &e{time}")); }
    public String getUsesFormat() { return colorize(config.getString("gui.uses-format", "&7Daily uses: &f{used}&7/&f{max}")); }
    public String getUsesUnlimitedFormat() { return colorize(config.getString("gui.uses-unlimited-format", "&7Daily uses: &aUnlimited")); }

    // Close button
    public boolean isCloseButtonEnabled() { return config.getBoolean("gui.close-button.enabled", true); }
    /**
     * The default, 26, is the last slot of the default 27-slot menu.
     */
    public int getCloseButtonSlot() { return config.getInt("gui.close-button.slot", 26); }
    public Material getCloseButtonIcon() {
        return getMaterial(config.getString("gui.close-button.icon", "BARRIER"));
    }
    public String getCloseButtonName() { return colorize(config.getString("gui.close-button.name", "&cClose")); }

    /**
     * A snapshot of one world's settings taken at load time. The fields are final, so a reload
     * builds new instances rather than changing these, and the two group maps keep configuration
     * order, which sets the order of the permission fallback below.
     */
    public static class WorldConfig {
        public final String name;
        public final boolean enabled;
        public final String displayName;
        public final Material icon;
        public final String headUuid;
        public final int minRadius;
        public final int maxRadius;
        public final int centerX;
        public final int centerZ;
        public final boolean useWorldBorder;
        public final int defaultCooldownSeconds;
        public final Map<String, Integer> groupCooldowns;
        public final int defaultUses;
        public final Map<String, Integer> groupUses;

        public WorldConfig(String name, boolean enabled, String displayName, Material icon,
                           String headUuid, int minRadius, int maxRadius, int centerX,
                           int centerZ, boolean useWorldBorder, int defaultCooldownSeconds,
                           Map<String, Integer> groupCooldowns, int defaultUses,
                           Map<String, Integer> groupUses) {
            this.name = name;
            this.enabled = enabled;
            this.displayName = displayName;
            this.icon = icon;
            this.headUuid = headUuid;
            this.minRadius = minRadius;
            this.maxRadius = maxRadius;
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.useWorldBorder = useWorldBorder;
            this.defaultCooldownSeconds = defaultCooldownSeconds;
            this.groupCooldowns = groupCooldowns;
            this.defaultUses = defaultUses;
            this.groupUses = groupUses;
        }

        /**
         * Stops at the first hit. A bypass permission, global or per world such as
         * rtp.bypass.cooldown.<name>, gives 0. With LuckPerms hooked, the primary group is tried,
         * then each group in getGroups order. Then any group.<key> permission in configuration
         * order, else the world default. With {vip: 60, mvp: 30} and primary group mvp the result
         * is 30; unhooked, a player holding both group.vip and group.mvp gets 60 because vip is
         * listed first.
         */
        public int getCooldownForPlayer(Player player, LuckPermsManager luckPerms) {
            // Bypass permission
            if (player.hasPermission("rtp.bypass.cooldown")
                    || player.hasPermission("rtp.bypass.cooldown." + name)) {
                return 0;
            }

            if (luckPerms.isHooked()) {
                String primary = luckPerms.getPrimaryGroup(player);
                if (primary != null && groupCooldowns.containsKey(primary)) {
                    return groupCooldowns.get(primary);
                }
                // Check all groups, return first match
                for (String group : luckPerms.getGroups(player)) {
                    if (groupCooldowns.containsKey(group)) {
                        return groupCooldowns.get(group);
                    }
                }
            }

            // Check permission-based groups as fallback
            for (Map.Entry<String, Integer> entry : groupCooldowns.entrySet()) {
                if (player.hasPermission("group." + entry.getKey())) {
                    return entry.getValue();
                }
            }

            return defaultCooldownSeconds;
        }

        /**
         * Same order as getCooldownForPlayer, except the bypass has no per-world permission. A
         * group configured with 0 uses returns the same value as the bypass.
         */
        public int getUsesForPlayer(Player player, LuckPermsManager luckPerms) {
            // Bypass permission
            if (player.hasPermission("rtp.bypass.uses")) {
                return 0; // 0 = unlimited
            }

            if (luckPerms.isHooked()) {
                String primary = luckPerms.getPrimaryGroup(player);
                if (primary != null && groupUses.containsKey(primary)) {
                    return groupUses.get(primary);
                }
                for (String group : luckPerms.getGroups(player)) {
                    if (groupUses.containsKey(group)) {
                        return groupUses.get(group);
                    }
                }
            }

            // Permission-based fallback
            for (Map.Entry<String, Integer> entry : groupUses.entrySet()) {
                if (player.hasPermission("group." + entry.getKey())) {
                    return entry.getValue();
                }
            }

            return defaultUses;
        }
    }
}
