/*
 * Passes when the placeholder text, resolved for the player through the interaction's layout,
 * equals the expected value.
 */
package me.lansabex.advancedgui.utils.checks;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonCreator;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

public class PlaceholderCheck implements Check {

    private final String placeholder;
    private final String value;

    @JsonCreator
    public PlaceholderCheck(String placeholder, String value) {
        this.placeholder = placeholder;
        this.value = value;
    }

    @Override
    public boolean check(Interaction interaction, Player player, boolean primaryTrigger) {
        // The comparison ignores case, so a resolved "TRUE" matches a configured "true". A null
        // expected value never matches, because equalsIgnoreCase returns false for null.
        return interaction.getLayout().processText(player, interaction, placeholder).equalsIgnoreCase(value);
    }
}
