/*
 * Passes only while the interaction being tested is equal to its layout's default interaction.
 */
package me.lansabex.advancedgui.utils.checks;

import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

public class StandbyCheck implements Check {

    @Override
    public boolean check(Interaction interaction, Player player, boolean primaryTrigger) {
        return interaction.getLayout().getDefaultInteraction().equals(interaction);
    }
}
