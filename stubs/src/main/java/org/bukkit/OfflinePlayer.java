// Stand-in for Paper's OfflinePlayer (stubs/): what the Vault stand-in keys balances by.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();
}
