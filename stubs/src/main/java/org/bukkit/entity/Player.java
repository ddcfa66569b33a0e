// Stand-in for Paper's Player (stubs/): one plain class holding what the stand-in server tracks
// (name, UUID, op, permissions, LuckPerms groups, location, open inventory, potion effects,
// online state) and printing what the player gets.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Keeps player state in plain fields and prints what Paper would send the client; the server's
 * ticks count potion effects down.
 */
public class Player implements HumanEntity, OfflinePlayer, CommandSender, Audience {

    private final Server server;
    private final String name;
    private final UUID uuid;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final Map<PotionEffectType, Integer> effects = new LinkedHashMap<>();
    private List<String> groups = List.of("default");
    private boolean op;
    private boolean online;
    private Location location;
    private Inventory openInventory;

    public Player(Server server, String name, UUID uuid) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
    }

    @Override
    public String getName() { return name; }
    @Override
    public UUID getUniqueId() { return uuid; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public void setOp(boolean op) { this.op = op; }
    public void setPermission(String node, boolean value) { permissions.put(node, value); }
    public List<String> getGroups() { return groups; }
    public void setGroups(List<String> groups) { this.groups = groups.isEmpty() ? List.of("default") : groups; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public void setLocation(Location location) { this.location = location.clone(); }
    public Inventory getOpenInventory() { return openInventory; }

    /** A node set for the player wins; else plugin.yml's default; an undeclared node is the op's. */
    @Override
    public boolean hasPermission(String node) {
        // Groups grant nothing here and plugin.yml child nodes are not expanded; only per-player
        // nodes and plugin.yml defaults count.
        Boolean value = permissions.get(node);
        return value != null ? value : server.permissionDefault(node, op);
    }

    @Override
    public void sendMessage(String message) {
        server.print(name, "chat: " + message);
    }

    @Override
    public void sendActionBar(Component message) {
        server.print(name, "action bar: " + text(message));
    }

    @Override
    public void showTitle(Title title) {
        server.print(name, "title: " + text(title.title()) + " / " + text(title.subtitle()));
    }

    private static String text(Component component) {
        return component instanceof TextComponent t ? t.content() : component.toString();
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print(name, "sound: " + sound);
    }

    /**
     * Moves at once and completes with true without calling a teleport event, where Paper calls
     * PlayerTeleportEvent first.
     */
    public CompletableFuture<Boolean> teleportAsync(Location destination) {
        location = destination.clone();
        server.print(name, "teleported to " + destination.getWorld().getName() + " ("
                + destination.getBlockX() + ", " + destination.getBlockY() + ", " + destination.getBlockZ() + ")");
        return CompletableFuture.completedFuture(true);
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect.getDuration());
        server.print(name, "effect: " + effect.getType() + " for " + effect.getDuration() + " ticks");
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        if (effects.remove(type) != null) server.print(name, "effect removed: " + type);
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    /** Called by the stand-in server once a tick: effects wear off after their ticks. */
    public void tickEffects() {
        for (PotionEffectType type : new ArrayList<>(effects.keySet())) {
            // A duration of 0 or less, including the infinite -1, gives left ≤ 0 and wears off on
            // the first tick, where Paper keeps -1 forever.
            int left = effects.get(type) - 1;
            if (left > 0) {
                effects.put(type, left);
            } else {
                effects.remove(type);
                server.print(name, "effect wore off: " + type);
            }
        }
    }

    /**
     * Calls no InventoryOpenEvent and replaces an already open inventory without a close event,
     * unlike Paper.
     */
    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        server.print(name, "opened inventory \"" + Server.strip(inventory.getTitle()) + "\" ("
                + inventory.getSize() + " slots)");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            ItemMeta meta = item == null ? null : item.getItemMeta();
            // Items with a blank name are the filler.
            if (meta == null || Server.strip(meta.getDisplayName()).isBlank()) continue;
            StringBuilder line = new StringBuilder("  slot " + slot + ": " + item.getType()
                    + " \"" + meta.getDisplayName() + "\"");
            for (String lore : meta.getLore()) line.append(" | ").append(lore);
            server.print(name, line.toString());
        }
    }

    public void closeInventory() {
        if (openInventory == null) return;
        openInventory = null;
        server.print(name, "closed inventory");
    }
}
