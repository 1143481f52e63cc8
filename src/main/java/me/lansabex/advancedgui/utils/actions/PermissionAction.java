/*
 * Grants or revokes one permission node for the player through the plugin's permission modifier.
 */
package me.lansabex.advancedgui.utils.actions;

import me.lansabex.advancedgui.AdvancedGUI;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonCreator;
import me.lansabex.advancedgui.utils.VaultPermissionModifier;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

public class PermissionAction implements Action {

    private final String permission;
    private final boolean add;

    @JsonCreator
    public PermissionAction(String permission, boolean add) {
        this.permission = permission;
        this.add = add;
    }

    @Override
    public void execute(Interaction interaction, Player player, boolean primary) {
        VaultPermissionModifier permissionModifier = AdvancedGUI.getInstance().getPermissionModifier();
        // Returns early when no permission modifier is registered, so the action quietly has no
        // effect.
        if (permissionModifier == null) {
            return;
        }
        // The add flag selects the direction: true calls addPermission and false calls
        // removePermission for the same node.
        if (add) {
            permissionModifier.addPermission(player, permission);
        } else {
            permissionModifier.removePermission(player, permission);
        }
    }
}
