// Stand-in for Paper's PotionEffect (stubs/): an effect type and its length in ticks.
package org.bukkit.potion;

public class PotionEffect {

    private final PotionEffectType type;
    private final int duration;

    /**
     * Drops amplifier and flags, which Paper keeps.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier,
                        boolean ambient, boolean particles, boolean icon) {
        this.type = type;
        this.duration = duration;
    }

    public PotionEffectType getType() {
        return type;
    }

    public int getDuration() {
        return duration;
    }
}
