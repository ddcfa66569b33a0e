// Stand-in for Paper's Particle (stubs/): the particles config.yml names.
package org.bukkit;

public enum Particle {
    PORTAL, POOF
}
