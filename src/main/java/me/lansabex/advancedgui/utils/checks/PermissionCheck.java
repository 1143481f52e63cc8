/*
 * Passes when the player holds the configured permission, leaving the decision entirely to
 * Bukkit's Player.hasPermission. The interaction and trigger arguments are ignored, so the result
 * depends only on the player.
 */
package me.lansabex.advancedgui.utils.checks;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonCreator;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

public class PermissionCheck implements Check {

    private final String permission;

    @JsonCreator
    public PermissionCheck(String permission) {
        this.permission = permission;
    }

    @Override
    public boolean check(Interaction interaction, Player player, boolean primaryTrigger) {
        return player.hasPermission(permission);
    }
}
