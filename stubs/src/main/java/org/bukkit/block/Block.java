// Stand-in for Paper's Block (stubs/): one block of a flat stand-in world.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

/**
 * Its type comes from its height alone; x and z never change it.
 */
public class Block {

    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return world.getTypeAt(y);
    }

    public Block getRelative(int dx, int dy, int dz) {
        return new Block(world, x + dx, y + dy, z + dz);
    }

    public boolean isPassable() {
        return getType().isPassable();
    }

    public boolean isLiquid() {
        return getType().isLiquid();
    }
}
