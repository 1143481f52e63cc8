/*
 * Shows or hides a component, found by id, once the current click has been handled.
 */
package me.lansabex.advancedgui.utils.actions;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonCreator;
import me.lansabex.advancedgui.utils.components.Component;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

public class VisibilityAction implements Action {

    private final String targetId;
    private final boolean visibility;

    @JsonCreator
    public VisibilityAction(String targetId, boolean visibility) {
        this.targetId = targetId;
        this.visibility = visibility;
    }

    @Override
    public void execute(Interaction interaction, Player player, boolean primary) {
        Component component = interaction.getComponentTree().locate(targetId);
        // Only a null lookup is rejected; any component type can have its visibility changed.
        if (component != null) {
            // The flag is inverted because the component stores a hidden state, so visibility =
            // true unhides it.
            interaction.runAfterClick(() -> component.setHidden(!visibility));
        } else {
            System.err.println("Component with ID " + targetId + " could not be found!");
        }
    }
}
