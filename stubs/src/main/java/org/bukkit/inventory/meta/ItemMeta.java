// Stand-in for Paper's ItemMeta (stubs/): an item's name, lore and flags.
package org.bukkit.inventory.meta;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.inventory.ItemFlag;

public class ItemMeta {

    private String displayName = "";
    private List<String> lore = List.of();
    private final Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public List<String> getLore() { return lore; }
    /**
     * A null list throws here, while Paper takes null to clear the lore.
     */
    public void setLore(List<String> lore) { this.lore = List.copyOf(lore); }

    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }
}
