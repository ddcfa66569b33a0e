// Stand-in for Paper's PotionEffectType (stubs/): the one effect the plug-in gives.
package org.bukkit.potion;

public final class PotionEffectType {

    public static final PotionEffectType BLINDNESS = new PotionEffectType("BLINDNESS");

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
