// Stand-in for Paper's World (stubs/): a flat world, the surface block at the surface height,
// STONE below and AIR above; chunks load at once. As Paper's API is not thread-safe, block reads
// off the main thread are refused.
package org.bukkit;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class World {

    private final Server server;
    private final String name;
    private final Material surface;
    private final int surfaceHeight;
    private final WorldBorder border;

    public World(Server server, String name, Material surface, int surfaceHeight, double borderSize) {
        this.server = server;
        this.name = name;
        this.surface = surface;
        this.surfaceHeight = surfaceHeight;
        this.border = new WorldBorder(borderSize, new Location(this, 0, 0, 0));
    }

    public String getName() {
        return name;
    }

    public List<Player> getPlayers() {
        return server.getOnlinePlayers().stream().filter(p -> p.getWorld() == this).toList();
    }

    public WorldBorder getWorldBorder() {
        return border;
    }

    public CompletableFuture<Chunk> getChunkAtAsync(int x, int z) {
        return CompletableFuture.completedFuture(new Chunk());
    }

    public int getHighestBlockYAt(int x, int z) {
        checkMainThread();
        return surfaceHeight;
    }

    public int getMinHeight() {
        // Fixed at -64 for every world, whereas Paper gives 0 in the nether and the end.
        return -64;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    /** The block type at height y; the same at every x and z. */
    public Material getTypeAt(int y) {
        checkMainThread();
        return y == surfaceHeight ? surface : y < surfaceHeight ? Material.STONE : Material.AIR;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0, surfaceHeight + 1, 0);
    }

    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double speed) {
        for (Player player : getPlayers()) {
            server.print(player.getName(), "particles: " + count + " " + particle + " at "
                    + location.getBlockX() + ", " + location.getBlockY() + ", " + location.getBlockZ());
        }
    }

    private void checkMainThread() {
        if (!server.isPrimaryThread()) throw new IllegalStateException("Asynchronous world access!");
    }
}
