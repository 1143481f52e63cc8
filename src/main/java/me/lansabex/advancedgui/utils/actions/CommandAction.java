/*
 * Runs a configured command line on the server, either from the console or as the player. The
 * player's name and the layout's text processing are applied to the command before it is
 * dispatched.
 */
package me.lansabex.advancedgui.utils.actions;

import me.lansabex.advancedgui.AdvancedGUI;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonCreator;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

public class CommandAction implements Action {

    private final String command;
    private final boolean asConsole;
    private final boolean asOperator;

    @JsonCreator
    public CommandAction(String command, boolean asConsole, boolean asOperator) {
        this.command = command;
        this.asConsole = asConsole;
        this.asOperator = asOperator;
    }

    @Override
    public void execute(Interaction interaction, Player player, boolean primary) {
        // The %player% placeholder is filled in before the layout processes the text, so the
        // processed result already contains the real name.
        String toExecute = command.replaceAll("%player%", player.getName());
        toExecute = interaction.getLayout().processText(player, interaction, toExecute);
        // Console dispatch ignores asOperator, because the console sender does not depend on the
        // player's op status.
        if (asConsole) {
            AdvancedGUI.getInstance().getServer().dispatchCommand(AdvancedGUI.getInstance().getServer().getConsoleSender(), toExecute);
        } else {
            // asOperator makes the player an operator for this one command only.
            boolean op = player.isOp();
            // A player who is already an operator stays one; otherwise op is granted only when
            // asOperator is set.
            player.setOp(op || asOperator);
            try {
                AdvancedGUI.getInstance().getServer().dispatchCommand(player, toExecute);
            } finally {
                // Runs in finally so the earlier op status is restored even if the command throws.
                player.setOp(op);
            }
        }
    }
}
