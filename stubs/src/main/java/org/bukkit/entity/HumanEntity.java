// Stand-in for Paper's HumanEntity (stubs/): who clicks in an inventory.
package org.bukkit.entity;

public interface HumanEntity extends Entity {
}
