/*
 * Grants and revokes a player's permission nodes by delegating each call to the Vault Permission
 * handler passed to the constructor.
 */
package me.lansabex.advancedgui.utils;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.entity.Player;

/**
 * The VaultPermissionModifier is responsible for managing
 * permission states using Vault.
 */
public class VaultPermissionModifier {

    private final Permission permissionHandler;

    /**
     * The handler is stored as given; with a null handler both methods throw NullPointerException.
     */
    public VaultPermissionModifier(Permission permissionHandler) {
        this.permissionHandler = permissionHandler;
    }

    /**
     * Add a permission to a specific player.
     *
     * @param player     The player to give the permission to.
     * @param permission The permission node.
     */
    public void addPermission(Player player, String permission) {
        permissionHandler.playerAdd(player, permission);
    }

    /**
     * Remove a permission to a specific player.
     *
     * @param player     The player to remove the permission to.
     * @param permission The permission node.
     */
    public void removePermission(Player player, String permission) {
        permissionHandler.playerRemove(player, permission);
    }

}
