/*
 * Passes when the component with the configured ID, looked up in the interaction's component tree,
 * is not hidden.
 */
package me.lansabex.advancedgui.utils.checks;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonCreator;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

public class VisibilityCheck implements Check {

    private final String targetId;

    @JsonCreator
    public VisibilityCheck(String targetId) {
        this.targetId = targetId;
    }

    @Override
    public boolean check(Interaction interaction, Player player, boolean primaryTrigger) {
        // locate returns null when no component has the ID, so the target must exist in the tree
        // whenever this check runs.
        return !interaction.getComponentTree().locate(targetId).isHidden();
    }
}
