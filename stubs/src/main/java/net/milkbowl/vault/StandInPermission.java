// Stand-in for a Vault permission provider: changes the stand-in player's own permissions.
package net.milkbowl.vault;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class StandInPermission extends Permission {

    public boolean playerAdd(Player player, String permission) {
        ((CraftPlayer) player).addPermission(permission);
        return true;
    }

    public boolean playerRemove(Player player, String permission) {
        ((CraftPlayer) player).removePermission(permission);
        return true;
    }
}
