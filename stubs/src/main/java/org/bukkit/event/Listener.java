// Stand-in for Paper's Listener (stubs/): a class whose @EventHandler methods get events.
package org.bukkit.event;

public interface Listener {
}
