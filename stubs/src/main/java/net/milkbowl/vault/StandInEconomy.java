// Stand-in for a Vault economy provider: balances in memory by player UUID.
package net.milkbowl.vault;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;

public class StandInEconomy implements Economy {

    private final Map<UUID, Double> balances = new HashMap<>();

    public synchronized double getBalance(Player player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    public synchronized boolean depositPlayer(Player player, double amount) {
        setBalance(player, getBalance(player) + amount);
        return true;
    }

    /** Fails, changing nothing, when the balance is short of the amount. */
    public synchronized boolean withdrawPlayer(Player player, double amount) {
        if (getBalance(player) < amount) {
            return false;
        }
        setBalance(player, getBalance(player) - amount);
        return true;
    }

    public synchronized void setBalance(Player player, double balance) {
        balances.put(player.getUniqueId(), balance);
    }
}
