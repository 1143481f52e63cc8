/*
 * Groups several actions into one so they can be stored wherever a single action is expected.
 */
package me.lansabex.advancedgui.utils.actions;

import java.util.List;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonCreator;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

public class ListAction implements Action {

    private final List<Action> actions;

    @JsonCreator
    public ListAction(List<Action> actions) {
        this.actions = actions;
    }

    @Override
    public void execute(Interaction interaction, Player player, boolean primary) {
        // Children run one after another in list order, each with the same arguments.
        actions.forEach(action -> action.execute(interaction, player, primary));
    }
}
