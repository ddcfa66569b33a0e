package dev.rtp.plugin.listeners;

import dev.rtp.plugin.RandomTeleport;
import dev.rtp.plugin.gui.RtpGui;
import dev.rtp.plugin.utils.ConfigManager;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Answers clicks in the world GUI: every click there is cancelled so no item leaves it; the close
 * button closes it and a world slot starts a teleport into that world.
 */
public class GuiListener implements Listener {

    private final RandomTeleport plugin;

    public GuiListener(RandomTeleport plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // RtpGui is its inventory's holder, which tells this GUI apart from every other inventory.
        if (!(event.getInventory().getHolder() instanceof RtpGui gui)) return;
        // This is cancelled before any other check, so a filler slot or a non-player click moves
        // nothing. getInventory is the top inventory, so the player's own inventory is locked too
        // while the GUI is open.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;

        ConfigManager cfg = plugin.getConfigManager();
        // Raw slots count the GUI first, so clicks in the player's inventory get numbers past the
        // GUI's size.
        int slot = event.getRawSlot();
        if (cfg.isCloseButtonEnabled() && slot == cfg.getCloseButtonSlot()) {
            player.closeInventory();
            return;
        }

        String worldName = gui.getWorldForSlot(slot);
        if (worldName == null) return;
        // The GUI closes before the world lookup, so it also closes when the world is gone.
        player.closeInventory();
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            player.sendMessage(cfg.getMessage("unknown-world").replace("{world}", worldName));
            return;
        }
        plugin.getTeleportManager().initiate(player, world, null);
    }
}
