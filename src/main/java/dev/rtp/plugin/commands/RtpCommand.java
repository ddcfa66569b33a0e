/*
 * Parses /rtp. With two or more arguments it teleports another player: it needs rtp.otherand
 * checks that the world exists and the target is online. Otherwise only a player may use it. With
 * no argument and the GUI enabled, it opens a fresh RtpGui. Otherwise the world comes from the
 * argument or the player's current world, is checked by canUse, and is handed to
 * TeleportManager.initiate with no initiator. Tab completion lists enabled configured worlds the
 * sender may use, then online players for senders with rtp.other.
 */
package dev.rtp.plugin.commands;

import dev.rtp.plugin.RandomTeleport;
import dev.rtp.plugin.gui.RtpGui;
import dev.rtp.plugin.utils.ConfigManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /rtp opens the world GUI (or teleports in the player's own world when the GUI is off),
 * /rtp <world> teleports the sender and /rtp <world> <player> teleports another player.
 */
public class RtpCommand implements CommandExecutor, TabCompleter {

    private final RandomTeleport plugin;

    public RtpCommand(RandomTeleport plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        ConfigManager cfg = plugin.getConfigManager();

        // Teleport another player
        if (args.length >= 2) {
            // This path checks only rtp.other and not the per-world nodes in canUse. It runs
            // before the player-only check, so the console can use it. Arguments after the second
            // are ignored.
            if (!sender.hasPermission("rtp.other")) {
                sender.sendMessage(cfg.getMessage("no-permission"));
                return true;
            }
            World world = Bukkit.getWorld(args[0]);
            if (world == null) {
                sender.sendMessage(cfg.getMessage("unknown-world").replace("{world}", args[0]));
                return true;
            }
            Player target = Bukkit.getPlayerExact(args[1]);
            if (target == null) {
                sender.sendMessage(cfg.getMessage("player-not-found").replace("{player}", args[1]));
                return true;
            }
            // The sender is passed as the initiator when it is a player. A console sender passes
            // null.
            plugin.getTeleportManager().initiate(target, world, sender instanceof Player p ? p : null);
            return true;
        }

        // From here on, the sender must be a player.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(cfg.getMessage("player-only"));
            return true;
        }

        // No world given: the GUI, or the player's own world
        if (args.length == 0 && cfg.isGuiEnabled()) {
            // A new RtpGui is built on every /rtp, so it reflects the current config and state.
            new RtpGui(plugin, player).open(player);
            return true;
        }
        // For example, "/rtp" typed in world_nether with the GUI off targets world_nether.
        String worldName = args.length == 0 ? player.getWorld().getName() : args[0];
        // Permission is checked before the world lookup. A name the player has no node for gets
        // no-permission, not unknown-world.
        if (!canUse(player, worldName)) {
            player.sendMessage(cfg.getMessage("no-permission"));
            return true;
        }
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            player.sendMessage(cfg.getMessage("unknown-world").replace("{world}", worldName));
            return true;
        }
        // A null initiator marks a self-teleport.
        plugin.getTeleportManager().initiate(player, world, null);
        return true;
    }

    /** The same check RtpGui makes: the per-world permission or the wildcard. */
    private boolean canUse(CommandSender sender, String worldName) {
        // Both nodes are checked by name, for example rtp.world.world_nether and the literal
        // rtp.world.*.
        return sender.hasPermission("rtp.world." + worldName) || sender.hasPermission("rtp.world.*");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        if (args.length == 1) {
            for (ConfigManager.WorldConfig wc : plugin.getConfigManager().getWorldConfigs().values()) {
                // Names come from the config's enabled world entries, not from the server's loaded
                // worlds.
                if (wc.enabled && canUse(sender, wc.name)) options.add(wc.name);
            }
        } else if (args.length == 2 && sender.hasPermission("rtp.other")) {
            // Player names are offered only to senders who may teleport others.
            Bukkit.getOnlinePlayers().forEach(p -> options.add(p.getName()));
        }
        // This guards an empty argument array before the case-insensitive prefix filter.
        String typed = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
        options.removeIf(option -> !option.toLowerCase().startsWith(typed));
        return options;
    }
}
