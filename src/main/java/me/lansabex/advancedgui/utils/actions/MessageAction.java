/*
 * Sends the player a chat message after colour codes are converted and layout placeholders are
 * filled in.
 */
package me.lansabex.advancedgui.utils.actions;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonCreator;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

public class MessageAction implements Action {

    private final String message;

    @JsonCreator
    public MessageAction(String message) {
        this.message = message;
    }

    @Override
    public void execute(Interaction interaction, Player player, boolean primary) {
        // Every '&' becomes '§' before processing, so a literal ampersand in the message is also
        // converted.
        player.sendMessage(interaction.getLayout().processText(player, interaction, message.replace('&', '§')));
    }
}
