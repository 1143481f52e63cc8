/*
 * Switches a view component, found by id in the component tree, to a named view once the current
 * click has been handled.
 */
package me.lansabex.advancedgui.utils.actions;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonCreator;
import me.lansabex.advancedgui.utils.components.Component;
import me.lansabex.advancedgui.utils.components.ViewComponent;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

public class ViewChangeAction implements Action {

    private final String targetId;
    private final String activate;

    @JsonCreator
    public ViewChangeAction(String targetId, String activate) {
        this.targetId = targetId;
        this.activate = activate;
    }

    @Override
    public void execute(Interaction interaction, Player player, boolean primary) {
        Component component = interaction.getComponentTree().locate(targetId);
        // A missing id also fails this type test, so both cases print the same error.
        if (component instanceof ViewComponent) {
            // The switch is queued with runAfterClick instead of being applied at once, and
            // activate is passed to setView as-is.
            interaction.runAfterClick(() -> ((ViewComponent) component).setView(activate));
        } else {
            System.err.println("Component with ID " + targetId + " could not be found or is not an AdaptiveComponent!");
        }
    }
}
