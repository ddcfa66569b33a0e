// Stand-in for Paper's InventoryHolder (stubs/): what owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
