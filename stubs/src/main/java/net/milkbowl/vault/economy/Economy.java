// Stand-in for Vault's Economy service (stubs/): one plain, public, in-memory economy. Balances
// start at 0; a withdrawal larger than the balance fails.
package net.milkbowl.vault.economy;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.OfflinePlayer;

/**
 * Vault declares Economy as an interface for economy plugins to implement. This stub is a concrete
 * class that keeps the balances itself.
 */
public class Economy {

    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    public void setBalance(OfflinePlayer player, double amount) {
        balances.put(player.getUniqueId(), amount);
    }

    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        if (!has(player, amount)) return new EconomyResponse(false);
        setBalance(player, getBalance(player) - amount);
        return new EconomyResponse(true);
    }

    public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        setBalance(player, getBalance(player) + amount);
        return new EconomyResponse(true);
    }
}
