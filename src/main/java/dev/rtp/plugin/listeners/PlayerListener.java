package dev.rtp.plugin.listeners;

import dev.rtp.plugin.RandomTeleport;
import dev.rtp.plugin.managers.TeleportManager;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Cancels a running countdown when the player moves to another block, takes damage or types a
 * command, each as switched on in the teleport section of the config.
 */
public class PlayerListener implements Listener {

    private final RandomTeleport plugin;

    public PlayerListener(RandomTeleport plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        TeleportManager teleports = plugin.getTeleportManager();
        // Move events fire constantly, and most of them return here at once.
        if (!teleports.hasPendingTeleport(player) || !plugin.getConfigManager().isCancelOnMove()) return;

        // Only a change of block counts, so turning the head in place does not cancel.
        Location start = teleports.getPendingLocation(player);
        // Only block coordinates are compared, so a move from 0.2 to 0.7 inside one block keeps
        // the countdown.
        Location to = event.getTo();
        // Without both locations there is nothing to compare, and the countdown stays.
        if (start == null || to == null) return;
        if (start.getBlockX() != to.getBlockX() || start.getBlockY() != to.getBlockY()
                || start.getBlockZ() != to.getBlockZ()) {
            teleports.cancelCountdown(player, "cancelled-move");
        }
    }

    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // Any cause and any amount of damage cancels.
        if (plugin.getTeleportManager().hasPendingTeleport(player) && plugin.getConfigManager().isCancelOnDamage()) {
            plugin.getTeleportManager().cancelCountdown(player, "cancelled-damage");
        }
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        // Any command cancels, /rtp and /rtpadmin included.
        if (plugin.getTeleportManager().hasPendingTeleport(player) && plugin.getConfigManager().isCancelOnCommand()) {
            plugin.getTeleportManager().cancelCountdown(player, "cancelled-command");
        }
    }
}
