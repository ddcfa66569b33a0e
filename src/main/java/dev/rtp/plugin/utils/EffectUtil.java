/*
 * Plays configured sound and particle effects at a player's current position, one set for
 * teleporting and one for landing. Each setting is read from ConfigManager on every call, and an
 * effect is skipped when it is disabled or its configured name is not a valid Sound or Particle
 * constant.
 */
package dev.rtp.plugin.utils;

import dev.rtp.plugin.RandomTeleport;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class EffectUtil {

    /**
     * The sound is played through the player, so only that player hears it; particles are spawned
     * in the world, so nearby players see them too.
     */
    public static void playTeleportEffect(RandomTeleport plugin, Player player) {
        Location loc = player.getLocation();

        if (plugin.getConfigManager().isTeleportSoundEnabled()) {
            try {
                // valueOf needs the exact constant name, case included; a name that does not match
                // throws IllegalArgumentException, which is caught here so only this one effect is
                // dropped.
                Sound sound = Sound.valueOf(plugin.getConfigManager().getTeleportSound());
                player.playSound(loc, sound,
                        plugin.getConfigManager().getTeleportSoundVolume(),
                        plugin.getConfigManager().getTeleportSoundPitch());
            } catch (IllegalArgumentException ignored) {}
        }

        if (plugin.getConfigManager().isTeleportParticleEnabled()) {
            try {
                Particle particle = Particle.valueOf(plugin.getConfigManager().getTeleportParticle());
                // Centered one block above the feet, about body height, using the configured
                // spread on each axis and speed.
                player.getWorld().spawnParticle(particle,
                        loc.clone().add(0, 1, 0),
                        plugin.getConfigManager().getTeleportParticleCount(),
                        plugin.getConfigManager().getTeleportParticleOffsetX(),
                        plugin.getConfigManager().getTeleportParticleOffsetY(),
                        plugin.getConfigManager().getTeleportParticleOffsetZ(),
                        plugin.getConfigManager().getTeleportParticleSpeed());
            } catch (IllegalArgumentException ignored) {}
        }
    }

    public static void playLandEffect(RandomTeleport plugin, Player player) {
        Location loc = player.getLocation();

        if (plugin.getConfigManager().isLandSoundEnabled()) {
            try {
                Sound sound = Sound.valueOf(plugin.getConfigManager().getLandSound());
                player.playSound(loc, sound,
                        plugin.getConfigManager().getLandSoundVolume(),
                        plugin.getConfigManager().getLandSoundPitch());
            } catch (IllegalArgumentException ignored) {}
        }

        if (plugin.getConfigManager().isLandParticleEnabled()) {
            try {
                Particle particle = Particle.valueOf(plugin.getConfigManager().getLandParticle());
                // Half a block up with a fixed 0.3, 0.5, 0.3 spread; only the type, count and
                // speed come from the configuration.
                player.getWorld().spawnParticle(particle,
                        loc.clone().add(0, 0.5, 0),
                        plugin.getConfigManager().getLandParticleCount(),
                        0.3, 0.5, 0.3,
                        plugin.getConfigManager().getLandParticleSpeed());
            } catch (IllegalArgumentException ignored) {}
        }
    }
}
