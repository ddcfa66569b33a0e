// Stand-in for Paper's ItemFlag (stubs/): the flags the GUI sets.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ATTRIBUTES, HIDE_ENCHANTS, HIDE_ADDITIONAL_TOOLTIP
}
