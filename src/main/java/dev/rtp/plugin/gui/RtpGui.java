/*
 * Builds a per-player chest menu of the worlds a player may random-teleport to and remembers which
 * slot holds which world. The constructor creates the inventory with this object as its holder and
 * fills it once: optional filler, optional close button, then one item per visible world placed
 * around the middle. Cooldown, uses, online count and radius are read when the item is built, so
 * the open menu is a snapshot. A click handler maps a slot back to a world through
 * getWorldForSlot.
 */
package dev.rtp.plugin.gui;

import dev.rtp.plugin.RandomTeleport;
import dev.rtp.plugin.utils.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RtpGui implements InventoryHolder {

    private final RandomTeleport plugin;
    private final Inventory inventory;
    /**
     * Slot index to world name, filled only in populate.
     */
    private final Map<Integer, String> slotWorldMap = new HashMap<>();

    public RtpGui(RandomTeleport plugin, Player player) {
        this.plugin    = plugin;
        ConfigManager cfg = plugin.getConfigManager();
        // Passing this as the holder makes inventory.getHolder() return this RtpGui, which lets
        // the menu be told apart from other inventories.
        this.inventory = Bukkit.createInventory(this, cfg.getGuiSize(), cfg.getGuiTitle());
        populate(player);
    }

    private void populate(Player player) {
        ConfigManager cfg = plugin.getConfigManager();
        boolean isAdmin   = player.hasPermission("rtp.admin");

        // Fill background
        if (cfg.isFillEmptySlots()) {
            // Later steps overwrite earlier ones: filler covers every slot, the close button
            // replaces its filler, and world items replace whatever sits in their slot.
            ItemStack filler = buildItem(cfg.getFillerItem(), cfg.getFillerName(), null);
            for (int i = 0; i < inventory.getSize(); i++) {
                inventory.setItem(i, filler);
            }
        }

        // Close button
        if (cfg.isCloseButtonEnabled()) {
            int slot = cfg.getCloseButtonSlot();
            if (slot >= 0 && slot < inventory.getSize()) {
                inventory.setItem(slot, buildItem(cfg.getCloseButtonIcon(), cfg.getCloseButtonName(), null));
            }
        }

        // Collect visible worlds
        List<ConfigManager.WorldConfig> visible = new ArrayList<>();
        for (ConfigManager.WorldConfig wc : cfg.getWorldConfigs().values()) {
            if (wc.enabled) {
                // Enabled worlds need rtp.world.<name> or the rtp.world.* wildcard; disabled
                // worlds appear only to rtp.admin holders and only when the config allows it.
                // Order follows the iteration order of getWorldConfigs().
                if (player.hasPermission("rtp.world." + wc.name) || player.hasPermission("rtp.world.*")) {
                    visible.add(wc);
                }
            } else if (isAdmin && cfg.isDisabledWorldVisibleToAdmin()) {
                visible.add(wc);
            }
        }

        // Auto-place items centered
        int[] worldSlots = computeWorldSlots(visible.size(), cfg.getGuiSize(),
                cfg.isCloseButtonEnabled() ? cfg.getCloseButtonSlot() : -1);

        for (int i = 0; i < visible.size() && i < worldSlots.length; i++) {
            ConfigManager.WorldConfig wc = visible.get(i);
            int slot = worldSlots[i];
            inventory.setItem(slot, buildWorldItem(player, wc, cfg, isAdmin));
            // Disabled worlds only reach the list for admins, so every placed world item gets a
            // slot mapping.
            if (wc.enabled || isAdmin) {
                slotWorldMap.put(slot, wc.name);
            }
        }
    }

    /**
     * Returns slot indices, starting from center, skipping reserved slots.
     */
    private int[] computeWorldSlots(int count, int size, int reserved) {
        // Build available slot order, skipping the reserved slot
        List<Integer> available = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            if (i != reserved) available.add(i);
        }
        if (count == 0) return new int[0];
        // Center start
        int center = available.size() / 2;
        // Centering works on positions in the available list, not raw slot numbers. Example: size
        // 27, reserved 22, count 3 gives 26 available, center 13, start 12, so positions 12 to 14
        // map to slots 12, 13 and 14; positions at or past 22 map one slot higher because 22 is
        // skipped.
        int start  = center - (count / 2);
        int[] slots = new int[count];
        for (int i = 0; i < count; i++) {
            // Clamping keeps every position inside the list, so a negative start or a run past the
            // end reuses the first or last available slot.
            int idx = Math.min(Math.max(start + i, 0), available.size() - 1);
            slots[i] = available.get(idx);
        }
        return slots;
    }

    private ItemStack buildWorldItem(Player player, ConfigManager.WorldConfig wc,
                                     ConfigManager cfg, boolean isAdmin) {
        boolean disabled = !wc.enabled;
        String name = wc.displayName + (disabled ? cfg.getDisabledWorldNameSuffix() : "");

        // Try player head for head_uuid
        ItemStack item;
        // A head with its own profile is built only for enabled worlds whose icon is PLAYER_HEAD
        // and that set headUuid; disabled worlds always take the configured disabled icon and
        // carry the disabled name suffix.
        if (!disabled && wc.icon == org.bukkit.Material.PLAYER_HEAD && wc.headUuid != null) {
            item = buildSkullItem(wc.headUuid, name, buildWorldLore(player, wc, cfg, isAdmin, disabled));
        } else {
            org.bukkit.Material icon = disabled ? cfg.getDisabledWorldIcon() : wc.icon;
            item = buildItem(icon, name, buildWorldLore(player, wc, cfg, isAdmin, disabled));
        }
        return item;
    }

    private List<String> buildWorldLore(Player player, ConfigManager.WorldConfig wc,
                                        ConfigManager cfg, boolean isAdmin, boolean disabled) {
        List<String> lore = new ArrayList<>();

        if (!disabled) {
            // Cooldown line
            if (plugin.getCooldownManager().isOnCooldown(player, wc.name)) {
                long remaining = plugin.getCooldownManager().getRemainingSeconds(player, wc.name);
                String cdLine = cfg.getCooldownActiveFormat()
                        .replace("{time}", plugin.getCooldownManager().formatTime(remaining));
                lore.add(cdLine);
            } else {
                lore.add(cfg.getCooldownReadyFormat());
            }

            // Uses line
            int max  = plugin.getUsesManager().getMax(player, wc.name);
            int used = plugin.getUsesManager().getUsed(player, wc.name);
            // A max of zero or below shows as unlimited; otherwise with 2 used of 5, {used}
            // becomes 2 and {max} becomes 5.
            if (max <= 0) {
                lore.add(cfg.getUsesUnlimitedFormat());
            } else {
                String usesLine = cfg.getUsesFormat()
                        .replace("{used}", String.valueOf(used))
                        .replace("{max}", String.valueOf(max));
                lore.add(usesLine);
            }

            lore.add("");
            // Bukkit.getWorld returns null for a world that is not loaded, and then the
            // online-count line is left out.
            World world = Bukkit.getWorld(wc.name);
            if (world != null) {
                lore.add(cfg.colorize("&7Players online: &f" + world.getPlayers().size()));
            }
            lore.add(cfg.colorize("&7Search radius: &f" + wc.minRadius + " &7— &f" + wc.maxRadius));
        } else {
            lore.add(cfg.colorize("&cThis world is currently disabled."));
            if (isAdmin) {
                lore.add("");
                lore.add(cfg.colorize("&7Admin view only"));
            }
        }
        return lore;
    }

    private ItemStack buildSkullItem(String uuidStr, String displayName, List<String> lore) {
        ItemStack skull = new ItemStack(org.bukkit.Material.PLAYER_HEAD);
        org.bukkit.inventory.meta.SkullMeta meta =
                (org.bukkit.inventory.meta.SkullMeta) skull.getItemMeta();
        if (meta == null) return skull;

        try {
            // An unparsable UUID throws IllegalArgumentException; the head then has no profile but
            // still gets its name, lore and flags.
            java.util.UUID uuid = java.util.UUID.fromString(uuidStr);
            com.destroystokyo.paper.profile.PlayerProfile profile =
                    Bukkit.createProfile(uuid);
            meta.setPlayerProfile(profile);
        } catch (IllegalArgumentException ignored) {}

        meta.setDisplayName(displayName);
        if (lore != null) meta.setLore(lore);
        addHideFlags(meta);
        skull.setItemMeta(meta);
        return skull;
    }

    private ItemStack buildItem(org.bukkit.Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta  = item.getItemMeta();
        if (meta == null) return item;
        meta.setDisplayName(name);
        if (lore != null) meta.setLore(lore);
        addHideFlags(meta);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Hides attribute, enchantment and extra tooltip lines so only the name and lore show.
     */
    private void addHideFlags(ItemMeta meta) {
        meta.addItemFlags(
                ItemFlag.HIDE_ATTRIBUTES,
                ItemFlag.HIDE_ENCHANTS,
                ItemFlag.HIDE_ADDITIONAL_TOOLTIP
        );
    }

    /**
     * Returns the world name assigned to a slot, or null if none.
     */
    public String getWorldForSlot(int slot) {
        // Filler, close button and empty slots have no entry and yield null.
        return slotWorldMap.get(slot);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void open(Player player) {
        player.openInventory(inventory);
    }
}
