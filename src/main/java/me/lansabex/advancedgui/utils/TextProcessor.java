package me.lansabex.advancedgui.utils;

import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

/**
 * A TextProcessor processes text for display
 * within a interaction.
 */
@FunctionalInterface
public interface TextProcessor {

    /**
     * Process text for a specific interaction.
     *
     * @param player      The player the text will be displayed to.
     * @param interaction The interaction the text will be display within.
     * @param text        The text to be processed.
     * @return The processed text.
     */
    String processText(Player player, Interaction interaction, String text);

}
