// Stand-in for Paper's Sound (stubs/): the sounds config.yml names.
package org.bukkit;

public enum Sound {
    ENTITY_ENDERMAN_TELEPORT, ENTITY_PLAYER_LEVELUP
}
