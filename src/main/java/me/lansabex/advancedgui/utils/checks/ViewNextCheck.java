/*
 * Tells whether a view component can step one view forward or backward from the view it shows now.
 * This lets navigation be offered only when a neighbouring view exists.
 */
package me.lansabex.advancedgui.utils.checks;

import java.util.List;
import java.util.stream.IntStream;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonCreator;
import me.lansabex.advancedgui.utils.components.Component;
import me.lansabex.advancedgui.utils.components.ViewComponent;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

public class ViewNextCheck implements Check {

    private final String targetId;
    private final boolean forward;

    @JsonCreator
    public ViewNextCheck(String targetId, boolean forward) {
        this.targetId = targetId;
        this.forward = forward;
    }

    @Override
    public boolean check(Interaction interaction, Player player, boolean primaryTrigger) {
        Component component = interaction.getComponentTree().locate(targetId);

        // If the ID is missing or belongs to a component of another type, the check fails and
        // writes a message to standard error.
        if (!(component instanceof ViewComponent)) {
            System.err.println("Component with ID " + targetId + " could not be found or is not an AdaptiveComponent!");
            return false;
        }

        String id = ((ViewComponent) component).getComponent().getId();
        List<Component> views = ((ViewComponent) component).getViews();

        // The current view is found by matching its ID in the views list. If no view matches,
        // index 0 is assumed, so backward fails and forward passes whenever there are two or more
        // views.
        int currentIndex = IntStream.range(0, views.size())
                .filter(i -> views.get(i).getId().equals(id))
                .findAny()
                .orElse(0);

        // With three views: index 0 allows only forward, index 1 allows both directions, and index
        // 2 allows only backward. A single view allows neither direction.
        return !forward && currentIndex > 0 || forward && currentIndex < views.size() - 1;
    }
}
