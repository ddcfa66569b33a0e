// Stand-in for Paper's Chunk (stubs/): the stand-in worlds load every chunk at once, so a chunk
// carries nothing.
package org.bukkit;

public class Chunk {
}
