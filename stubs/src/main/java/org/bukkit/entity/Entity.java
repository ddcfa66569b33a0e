// Stand-in for Paper's Entity (stubs/): only players exist in the stand-in worlds.
package org.bukkit.entity;

public interface Entity {
}
