// Stand-in for Paper's SkullMeta (stubs/): a player head's profile.
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;

public class SkullMeta extends ItemMeta {

    private PlayerProfile profile;

    public void setPlayerProfile(PlayerProfile profile) {
        this.profile = profile;
    }
}
