/*
 * Steps a view component to the view before or after its active one. The index is clamped at both
 * ends of the list, and the change is applied after the click completes.
 */
package me.lansabex.advancedgui.utils.actions;

import java.util.List;
import java.util.stream.IntStream;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonCreator;
import me.lansabex.advancedgui.utils.components.Component;
import me.lansabex.advancedgui.utils.components.ViewComponent;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

public class ViewNextAction implements Action {

    private final String targetId;
    private final boolean forward;

    @JsonCreator
    public ViewNextAction(String targetId, boolean forward) {
        this.targetId = targetId;
        this.forward = forward;
    }

    @Override
    public void execute(Interaction interaction, Player player, boolean primary) {
        Component component = interaction.getComponentTree().locate(targetId);
        if (component instanceof ViewComponent) {
            // The id of the currently shown component is used to find its position among the
            // views.
            String activeId = ((ViewComponent) component).getComponent().getId();
            List<Component> views = ((ViewComponent) component).getViews();

            // Finds the active view's position and falls back to 0 if no view matches; for views
            // [a, b, c] with b active, the index is 1.
            int targetIndex = IntStream.range(0, views.size()).filter(index -> views.get(index).getId().equals(activeId)).findAny().orElse(0);
            // Movement stops at the ends and does not wrap; in the example, forward from index 2
            // stays at 2 and backward from index 0 stays at 0.
            if (!forward && targetIndex > 0) targetIndex--;
            else if (forward && targetIndex < views.size() - 1) targetIndex++;

            // An effectively final copy is needed because the lambda cannot capture the reassigned
            // variable.
            int finalTargetIndex = targetIndex;
            // Forward from b gives index 2, so view c is adapted once the click has finished.
            interaction.runAfterClick(() -> ((ViewComponent) component).adapt(views.get(finalTargetIndex)));
        } else {
            System.err.println("Component with ID " + targetId + " could not be found or is not an AdaptiveComponent!");
        }
    }
}
