/*
 * Branches on a check: the check is evaluated against the interaction, and exactly one of two
 * optional follow-up actions runs depending on the result.
 */
package me.lansabex.advancedgui.utils.actions;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonCreator;
import me.lansabex.advancedgui.utils.checks.Check;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

public class CheckAction implements Action {

    private final Check check;
    private final Action positiveAction;
    private final Action negativeAction;

    @JsonCreator
    public CheckAction(Check check, Action positiveAction, Action negativeAction) {
        this.check = check;
        this.positiveAction = positiveAction;
        this.negativeAction = negativeAction;
    }

    @Override
    public void execute(Interaction interaction, Player player, boolean primary) {
        // The check receives the same arguments as the action, so the branch follows whatever the
        // check decides for this player and click.
        if (check.check(interaction, player, primary)) {
            // Either branch may be left null to do nothing in that case.
            if (positiveAction != null)
                positiveAction.execute(interaction, player, primary);
        } else {
            if (negativeAction != null)
                negativeAction.execute(interaction, player, primary);
        }
    }
}
