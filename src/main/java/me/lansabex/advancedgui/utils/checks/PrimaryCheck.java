package me.lansabex.advancedgui.utils.checks;

import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

/**
 * Passes only if the primary trigger is executed
 */
public class PrimaryCheck implements Check {

    @Override
    public boolean check(Interaction interaction, Player player, boolean primaryTrigger) {
        // Ignores player and interaction; under a CheckComponent, which passes true, it always
        // passes.
        return primaryTrigger;
    }
}
