// Stand-in for Paper's PlayerProfile (stubs/): the UUID a player head shows.
package com.destroystokyo.paper.profile;

import java.util.UUID;

/**
 * Holds only a UUID and has no getter, unlike Paper's PlayerProfile interface, which offers getId.
 */
public class PlayerProfile {

    private final UUID id;

    public PlayerProfile(UUID id) {
        this.id = id;
    }
}
