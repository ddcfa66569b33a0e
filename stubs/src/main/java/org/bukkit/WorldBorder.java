// Stand-in for Paper's WorldBorder (stubs/): a square of the setup file's size around (0, 0).
package org.bukkit;

public class WorldBorder {

    private final double size;
    private final Location center;

    public WorldBorder(double size, Location center) {
        this.size = size;
        this.center = center;
    }

    public double getSize() {
        return size;
    }

    public Location getCenter() {
        return center.clone();
    }
}
