// Stand-in for Vault's Economy: the balance calls the plug-in makes (results reduced to success flags).
package net.milkbowl.vault.economy;

import org.bukkit.entity.Player;

public interface Economy {

    double getBalance(Player player);

    boolean depositPlayer(Player player, double amount);

    boolean withdrawPlayer(Player player, double amount);
}
