// Stand-in for Paper's Material (stubs/): the constants the plug-in, its config.yml and the
// stand-in worlds name. Passable blocks can be stood in; liquids are WATER and LAVA.
package org.bukkit;

public enum Material {
    AIR(true), VOID_AIR(true), CAVE_AIR(true), WATER(true), LAVA(true), FIRE(true),
    STONE(false), GRASS_BLOCK(false), SAND(false), NETHERRACK(false), END_STONE(false),
    MAGMA_BLOCK(false), CACTUS(false), PLAYER_HEAD(false), BARRIER(false),
    GRAY_STAINED_GLASS_PANE(false), RED_STAINED_GLASS_PANE(false);

    private final boolean passable;

    Material(boolean passable) {
        this.passable = passable;
    }

    public boolean isPassable() {
        return passable;
    }

    public boolean isLiquid() {
        return this == WATER || this == LAVA;
    }
}
