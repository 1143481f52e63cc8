/*
 * Postpones a list of child actions by a fixed number of server ticks and then runs them in order
 * on the main server thread.
 */
package me.lansabex.advancedgui.utils.actions;

import java.util.List;

import me.lansabex.advancedgui.AdvancedGUI;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonCreator;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class DelayAction implements Action {

    private final int ticks;
    private final List<Action> children;

    @JsonCreator
    public DelayAction(int ticks, List<Action> children) {
        this.ticks = ticks;
        this.children = children;
    }

    @Override
    public void execute(Interaction interaction, Player player, boolean primary) {
        // The interaction, player and flag are captured now and used when the task fires; with
        // ticks = 40 the children run roughly two seconds later at 20 ticks per second.
        Bukkit.getScheduler().scheduleSyncDelayedTask(AdvancedGUI.getInstance(), () -> children.forEach(action -> action.execute(interaction, player, primary)), ticks);
    }
}
