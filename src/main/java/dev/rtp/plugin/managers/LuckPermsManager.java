/*
 * Optional LuckPerms hook that looks up a player's primary and inherited groups. The hook is tried
 * in the constructor and again on reload only while it has not succeeded; when unhooked, lookups
 * return null or an empty list.
 */
package dev.rtp.plugin.managers;

import dev.rtp.plugin.RandomTeleport;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.user.User;

import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

public class LuckPermsManager {

    private final RandomTeleport plugin;
    private LuckPerms api;
    private boolean hooked;

    public LuckPermsManager(RandomTeleport plugin) {
        this.plugin = plugin;
        hook();
    }

    private void hook() {
        if (plugin.getServer().getPluginManager().getPlugin("LuckPerms") == null) {
            hooked = false;
            // Logs through getRtpLogger(), so the plugin's logger must exist before this manager
            // is built.
            plugin.getRtpLogger().info("[LuckPerms] Not found — using permission-node fallback.");
            return;
        }

        RegisteredServiceProvider<LuckPerms> provider =
                plugin.getServer().getServicesManager().getRegistration(LuckPerms.class);
        if (provider == null) {
            hooked = false;
            plugin.getRtpLogger().warn("[LuckPerms] Service provider not available.");
            return;
        }

        api    = provider.getProvider();
        hooked = true;
        plugin.getRtpLogger().info("[LuckPerms] Successfully hooked.");
    }

    public void reload() {
        if (!hooked) hook();
    }

    public boolean isHooked() {
        return hooked;
    }

    /**
     * Returns the primary LuckPerms group name of the player,
     * or null if not hooked / player has no group.
     */
    public String getPrimaryGroup(Player player) {
        if (!hooked) return null;
        // getUser only returns users LuckPerms has loaded, so an unloaded player yields null.
        User user = api.getUserManager().getUser(player.getUniqueId());
        if (user == null) return null;
        return user.getPrimaryGroup();
    }

    /**
     * Returns all groups (inherited) of the player as a list.
     */
    public java.util.List<String> getGroups(Player player) {
        // The empty fallback from List.of is immutable while the hooked path returns a new
        // ArrayList, so callers should not modify the result.
        if (!hooked) return java.util.List.of();
        User user = api.getUserManager().getUser(player.getUniqueId());
        if (user == null) return java.util.List.of();

        java.util.List<String> groups = new java.util.ArrayList<>();
        user.getInheritedGroups(user.getQueryOptions()).forEach(g -> groups.add(g.getName()));
        return groups;
    }
}
