/*
 * Changes the player's balance by a fixed amount through the money modifier the plugin provides.
 */
package me.lansabex.advancedgui.utils.actions;

import java.util.function.BiConsumer;

import me.lansabex.advancedgui.AdvancedGUI;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonCreator;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

public class MoneyAction implements Action {

    private final int amount;

    @JsonCreator
    public MoneyAction(int amount) {
        this.amount = amount;

    }

    @Override
    public void execute(Interaction interaction, Player player, boolean primary) {
        // Without a registered money modifier, the action does nothing at all.
        BiConsumer<Player, Double> moneyModifier = AdvancedGUI.getInstance().getMoneyModifier();
        // The int amount is widened to double and passed on with its sign intact, so a negative
        // amount is handed over as-is.
        if (moneyModifier != null)
            moneyModifier.accept(player, (double) amount);
    }
}
