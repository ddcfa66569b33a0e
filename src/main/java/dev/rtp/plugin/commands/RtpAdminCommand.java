/*
 * Handles /rtpadmin. The sender's rtp.admin permission is checked first. "reload" and a bare
 * "stats" need no target. Every other subcommand must be one of the known names and be followed by
 * the name of an online player. Each action calls a manager obtained from the plugin and answers
 * with a message from ConfigManager whose {player}, {world} and {count} placeholders are filled
 * in. Tab completion suggests, in turn, subcommands, online player names and the config's world
 * keys, filtered by what has been typed.
 */
package dev.rtp.plugin.commands;

import dev.rtp.plugin.RandomTeleport;
import dev.rtp.plugin.utils.ConfigManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /rtpadmin reload | cooldown <player> [world] | bypass <player> | uses <player> | stats [player];
 * every subcommand needs rtp.admin and is logged as an admin action.
 */
public class RtpAdminCommand implements CommandExecutor, TabCompleter {

    /**
     * This list both validates args[0] and supplies the first-argument tab completions. A name
     * added here without its own switch case falls into the default branch, which answers with the
     * target's teleport count.
     */
    private static final List<String> SUBCOMMANDS = List.of("reload", "cooldown", "bypass", "uses", "stats");

    private final RandomTeleport plugin;

    public RtpAdminCommand(RandomTeleport plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        ConfigManager cfg = plugin.getConfigManager();
        if (!sender.hasPermission("rtp.admin")) {
            sender.sendMessage(cfg.getMessage("no-permission"));
            return true;
        }
        // Lower-casing makes subcommands case-insensitive. With no arguments, sub is "", which
        // fails the SUBCOMMANDS check below and gets the usage message.
        String sub = args.length == 0 ? "" : args[0].toLowerCase();

        // reload ignores any further arguments.
        if (sub.equals("reload")) {
            plugin.reload();
            sender.sendMessage(cfg.getMessage("reloaded"));
            plugin.getRtpLogger().admin(sender.getName(), "reload");
            return true;
        }
        // "stats" with exactly one argument is the server-wide total. "stats <player>" falls
        // through to the player lookup and is answered by the switch's default branch.
        if (sub.equals("stats") && args.length == 1) {
            sender.sendMessage(cfg.getMessage("admin-stats-total")
                    .replace("{count}", String.valueOf(plugin.getStatsManager().getTotalTeleports())));
            plugin.getRtpLogger().admin(sender.getName(), "stats");
            return true;
        }
        // For example, "/rtpadmin uses" with no name is answered with usage here, before any
        // player lookup.
        if (!SUBCOMMANDS.contains(sub) || args.length < 2) {
            sender.sendMessage(cfg.getMessage("admin-usage"));
            return true;
        }

        // getPlayerExact matches only the full name of an online player, so an offline player is
        // reported as not found.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(cfg.getMessage("player-not-found").replace("{player}", args[1]));
            return true;
        }

        switch (sub) {
            case "cooldown" -> {
                // The world name goes to clearCooldown exactly as typed and is echoed in the
                // reply. It is not checked against the configured worlds.
                if (args.length >= 3) {
                    plugin.getCooldownManager().clearCooldown(target, args[2]);
                    sender.sendMessage(cfg.getMessage("admin-cooldown-cleared")
                            .replace("{player}", target.getName()).replace("{world}", args[2]));
                } else {
                    plugin.getCooldownManager().clearAllCooldowns(target);
                    sender.sendMessage(cfg.getMessage("admin-cooldown-cleared-all")
                            .replace("{player}", target.getName()));
                }
            }
            case "bypass" -> {
                plugin.getCooldownManager().toggleBypass(target);
                // The state is read after the toggle, so the message reports the new setting.
                String key = plugin.getCooldownManager().isBypassed(target) ? "admin-bypass-on" : "admin-bypass-off";
                sender.sendMessage(cfg.getMessage(key).replace("{player}", target.getName()));
            }
            case "uses" -> {
                plugin.getUsesManager().resetUses(target);
                sender.sendMessage(cfg.getMessage("admin-uses-reset").replace("{player}", target.getName()));
            }
            // Only "stats" can reach this branch, because the check above limits sub to the five
            // known names.
            default -> sender.sendMessage(cfg.getMessage("admin-stats-player")
                    .replace("{player}", target.getName())
                    .replace("{count}", String.valueOf(plugin.getStatsManager().getTeleportCount(target))));
        }
        // The log line carries the full argument list, for example "cooldown Steve world".
        plugin.getRtpLogger().admin(sender.getName(), String.join(" ", args));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        // A sender without rtp.admin is offered nothing.
        if (!sender.hasPermission("rtp.admin")) return options;
        if (args.length == 1) {
            options.addAll(SUBCOMMANDS);
        } else if (args.length == 2 && !args[0].equalsIgnoreCase("reload")) {
            Bukkit.getOnlinePlayers().forEach(p -> options.add(p.getName()));
        } else if (args.length == 3 && args[0].equalsIgnoreCase("cooldown")) {
            // The third argument of cooldown completes to the config's world keys, such as
            // world_nether.
            options.addAll(plugin.getConfigManager().getWorldConfigs().keySet());
        }
        // Options are kept when they start with the last argument, ignoring case. An empty last
        // argument keeps them all.
        String typed = args[args.length - 1].toLowerCase();
        options.removeIf(option -> !option.toLowerCase().startsWith(typed));
        return options;
    }
}
